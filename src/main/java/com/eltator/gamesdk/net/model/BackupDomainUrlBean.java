package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BackupDomainUrlBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** Backup SDK API hosts (http(s) addresses). */
    public static class Data {
        @SerializedName("domain_list")
        private List<String> domainList;

        public List<String> getDomainList() {
            return domainList;
        }
    }
}
