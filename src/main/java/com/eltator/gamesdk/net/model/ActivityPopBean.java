package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ActivityPopBean extends BaseDataV2 {
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("pop_id")
        private int popId;
        @SerializedName("min_level")
        private int minLevel;
        @SerializedName("trigger_delay")
        private int triggerDelay;
        @SerializedName("trigger_icon_url")
        private String triggerIconUrl;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("jump_url")
        private String jumpUrl;

        public int getPopId() {
            return popId;
        }

        public int getMinLevel() {
            return minLevel;
        }

        public int getTriggerDelay() {
            return triggerDelay;
        }

        public String getTriggerIconUrl() {
            return triggerIconUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
