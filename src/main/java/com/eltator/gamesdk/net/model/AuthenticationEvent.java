package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/** Posted on the EventBus when the server asks for real-name verification or limits play. */
public class AuthenticationEvent {
    @SerializedName("anti_oauth_content")
    private AntiOauthContent antiOauthContent;
    @SerializedName("msg")
    private String msg;

    public AuthenticationEvent() {
    }

    public AuthenticationEvent(AntiOauthContent antiOauthContent, String msg) {
        this.antiOauthContent = antiOauthContent;
        this.msg = msg;
    }

    public AntiOauthContent getAntiOauthContent() {
        return antiOauthContent;
    }

    public String getMsg() {
        return msg;
    }
}
