/*
 * Maps the VIP info reply: data holds the points, the level name, a progress value, what the next
 * level needs and that level's name. Data implements Serializable with a fixed id, so it can be
 * handed on by itself apart from the wrapping bean.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipInfoBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** bar: progress to the next level as a fraction 0..1; pointsDesc: the rules page address. */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("points")
        private int points;
        @SerializedName("points_desc")
        private String pointsDesc;
        @SerializedName("vip_name")
        private String vipName;
        /**
         * A caller scales it as needed, for example 0.35 times 100 gives 35 percent.
         */
        @SerializedName("bar")
        private float bar;
        /**
         * An int taken as sent; 0 when missing.
         */
        @SerializedName("vip_up_need")
        private int vipUpNeed;
        @SerializedName("vip_next_level")
        private String vipNextLevel;

        public int getPoints() {
            return points;
        }

        public String getPointsDesc() {
            return pointsDesc;
        }

        public String getVipName() {
            return vipName;
        }

        public float getBar() {
            return bar;
        }

        public int getVipUpNeed() {
            return vipUpNeed;
        }

        public String getVipNextLevel() {
            return vipNextLevel;
        }
    }
}
