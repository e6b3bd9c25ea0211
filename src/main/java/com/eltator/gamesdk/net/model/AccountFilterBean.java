package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the account filter: the saved account names the server still knows. */
public class AccountFilterBean extends BaseDataV2 {
    @SerializedName("data")
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
