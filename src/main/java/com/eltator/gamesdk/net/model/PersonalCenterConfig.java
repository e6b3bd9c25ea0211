/*
 * Maps the personal center reply: one entry under hd_config and a list of menu entries under
 * ui_config_list, both of the same UiConfig type. The list and each entry's activity flag have
 * setters, so a holder can swap the list or change an entry in place after parsing. The other
 * fields stay as read.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonalCenterConfig extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Uses the same UiConfig type as the list entries, so it carries label, url and
         * third-party fields too; null when absent.
         */
        @SerializedName("hd_config")
        private UiConfig hdConfig;
        @SerializedName("ui_config_list")
        private List<UiConfig> uiConfigList;

        public UiConfig getHdConfig() {
            return hdConfig;
        }

        public List<UiConfig> getUiConfigList() {
            return uiConfigList;
        }

        /**
         * Stores the given reference as is; no copy of the items is made.
         */
        public void setUiConfigList(List<UiConfig> uiConfigList) {
            this.uiConfigList = uiConfigList;
        }

        /** One menu entry; activity marks the marketing page that needs the role appended to its url; isThird 1 = a third-party page, shown after the thirdTips notice. */
        public static class UiConfig {
            @SerializedName("label")
            private String label;
            @SerializedName("icon")
            private String icon;
            @SerializedName("url")
            private String url;
            @SerializedName("activity")
            private boolean activity;
            /**
             * An int taken as sent; a missing key reads as 0.
             */
            @SerializedName("is_third")
            private int isThird;
            @SerializedName("third_tips")
            private String thirdTips;

            public String getLabel() {
                return label;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }

            public boolean isActivity() {
                return activity;
            }

            public void setActivity(boolean activity) {
                this.activity = activity;
            }

            public int getIsThird() {
                return isThird;
            }

            public String getThirdTips() {
                return thirdTips;
            }
        }
    }
}
