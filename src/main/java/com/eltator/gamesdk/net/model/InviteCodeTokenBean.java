/*
 * Maps the invite token reply: data carries one string token, null when its key is absent, and
 * data is null when the reply has no data object.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class InviteCodeTokenBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("invite_test_token")
        private String inviteTestToken;

        public String getInviteTestToken() {
            return inviteTestToken;
        }
    }
}
