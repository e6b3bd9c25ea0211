/*
 * Maps the platform switch reply: data carries one int, 0 when the platform key is missing, and
 * data is null when the reply has no data object.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class SwitchPlatformBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("platform")
        private int platform;

        public int getPlatform() {
            return platform;
        }
    }
}
