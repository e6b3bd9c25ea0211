package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/** Reply of the real-name submission; error code 0 = accepted. */
public class FcmBean extends BaseDataV2 {
}
