/*
 * Carries the signed-in user's id, name, token and channel id, filled either by Gson through the
 * empty constructor or by copying a token reply.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/** The signed-in user the game receives in onLoginResult. */
public class TwUser {
    @SerializedName("user_id")
    private int userID;
    @SerializedName("username")
    private String username;
    @SerializedName("token")
    private String token;
    @SerializedName("channel_id")
    private int channelID;

    public TwUser() {
    }

    /**
     * Builds the user from a confirmed login (the token reply of login_confirm).
     */
    public TwUser(GetTokenResult tokenResult, int channelID) {
        // Set before the null check, so the channel id is kept even when the token reply or its
        // data is missing; id, name and token then stay 0 or null.
        this.channelID = channelID;
        if (tokenResult != null && tokenResult.getData() != null) {
            this.userID = tokenResult.getData().getUserId();
            this.username = tokenResult.getData().getUserName();
            this.token = tokenResult.getData().getToken();
        }
    }

    public int getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public int getChannelID() {
        return channelID;
    }
}
