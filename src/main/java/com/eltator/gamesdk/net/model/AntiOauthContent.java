package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Buttons of an anti-addiction notice: name_fcm (real-name check) and user_back (go back). */
public class AntiOauthContent implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("name_fcm")
    private String nameFcm;
    @SerializedName("user_back")
    private String user_back;

    public String getNameFcm() {
        return nameFcm;
    }

    public String getUser_back() {
        return user_back;
    }
}
