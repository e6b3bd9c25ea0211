package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class ExtensionBean {
    @SerializedName("type")
    private String type;
    @SerializedName("data")
    private String data;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
