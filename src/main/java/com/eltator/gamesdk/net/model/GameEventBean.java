package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class GameEventBean {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("event_info")
        private EventInfo eventInfo;

        public EventInfo getEventInfo() {
            return eventInfo;
        }

        public static class EventInfo {
            @SerializedName("address")
            private String address;

            public String getAddress() {
                return address;
            }
        }
    }
}
