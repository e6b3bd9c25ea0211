/*
 * Maps the user overview reply down to one flag at data.ui_config.notice_has_unread; a missing
 * data or ui_config object gives null at that level, and a missing flag reads as false.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class UserOverviewBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("ui_config")
        private UiConfig uiConfig;

        public UiConfig getUiConfig() {
            return uiConfig;
        }

        public static class UiConfig {
            @SerializedName("notice_has_unread")
            private boolean noticeHasUnread;

            public boolean isNoticeHasUnread() {
                return noticeHasUnread;
            }
        }
    }
}
