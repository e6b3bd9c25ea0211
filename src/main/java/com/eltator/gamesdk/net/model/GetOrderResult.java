package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class GetOrderResult extends BaseDataV2 {
    @SerializedName("data")
    private TWOrder data;

    public TWOrder getData() {
        return data;
    }
}
