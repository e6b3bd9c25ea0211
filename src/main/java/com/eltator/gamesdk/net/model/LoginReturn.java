package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/** The login result handed to the plugin listener (LoginManager builds it as JSON): account, session, device and channel ids. */
public class LoginReturn {
    @SerializedName("openid")
    private String openid;
    @SerializedName("sessionid")
    private String sessionid;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("agent_id")
    private String agentId;
    @SerializedName("site_id")
    private String siteId;
    @SerializedName("platflag")
    private String platflag;

    public String getOpenid() {
        return openid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getPlatflag() {
        return platflag;
    }
}
