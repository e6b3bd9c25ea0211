package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

/** Reply of the bind-phone check before a payment; only its error code is read. */
public class CheckBindPhoneBean extends BaseDataV2 {
}
