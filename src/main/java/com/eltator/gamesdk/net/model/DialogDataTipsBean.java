package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DialogDataTipsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("button")
    private AntiOauthContent button;
    @SerializedName("msge")
    private String msge;

    public AntiOauthContent getButton() {
        return button;
    }

    public String getMsge() {
        return msge;
    }
}
