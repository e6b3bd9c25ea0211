/*
 * Maps the invite check reply: data holds one int, which is 0 when need_invite_test_code is
 * missing, and data itself is null when the reply has no data key.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class InviteCodeCheckBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** needInviteTestCode 1: init waits for an invite code. */
    public static class Data {
        @SerializedName("need_invite_test_code")
        private int needInviteTestCode;

        public int getNeedInviteTestCode() {
            return needInviteTestCode;
        }
    }
}
