/*
 * Maps the version check reply: two int flags, a version string, its text and a url, all under
 * data and read through getters only.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class VersionUpdateBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Both flags are ints taken as sent, 0 when missing; nothing here ties forceUpdate to
         * isUpdate, so each must be checked.
         */
        @SerializedName("is_update")
        private int isUpdate;
        @SerializedName("force_update")
        private int forceUpdate;
        @SerializedName("version")
        private String version;
        @SerializedName("content")
        private String content;
        @SerializedName("url")
        private String url;

        public int getIsUpdate() {
            return isUpdate;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public String getVersion() {
            return version;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
