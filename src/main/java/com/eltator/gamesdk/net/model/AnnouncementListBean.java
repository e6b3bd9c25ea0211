package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnnouncementListBean extends BaseDataV2 {
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;
        @SerializedName("push_time")
        private String pushTime;
        @SerializedName("read")
        private boolean read;
        @SerializedName("url")
        private String url;
        @SerializedName("content")
        private String content;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPushTime() {
            return pushTime;
        }

        public boolean isRead() {
            return read;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
