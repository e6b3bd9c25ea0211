package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Common reply of the SDK API: error_code (0 = success), error_message, request_id, session_id. */
public class BaseDataV2 implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_message")
    private String errorMessage;
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("session_id")
    private String sessionId;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
