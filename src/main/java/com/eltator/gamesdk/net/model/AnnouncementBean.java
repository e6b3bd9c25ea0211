package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnnouncementBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("pop_info")
        private PopInfo popInfo;

        public PopInfo getPopInfo() {
            return popInfo;
        }

        public static class PopInfo implements Serializable {
            private static final long serialVersionUID = 1L;

            @SerializedName("content_title")
            private String contentTitle;
            @SerializedName("content_body")
            private String contentBody;
            @SerializedName("content_buttons")
            private List<Button> contentButtons;

            public String getContentTitle() {
                return contentTitle;
            }

            public String getContentBody() {
                return contentBody;
            }

            public List<Button> getContentButtons() {
                return contentButtons;
            }

            /** meaning: copy, userBack, bindPhone, userLogout, appLogout or onFile; meaningExt: its text or address. */
            public static class Button implements Serializable {
                private static final long serialVersionUID = 1L;

                @SerializedName("name")
                private String name;
                @SerializedName("meaning")
                private String meaning;
                @SerializedName("meaning_ext")
                private String meaningExt;

                public String getName() {
                    return name;
                }

                public String getMeaning() {
                    return meaning;
                }

                public String getMeaningExt() {
                    return meaningExt;
                }
            }
        }
    }
}
