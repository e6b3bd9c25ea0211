package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class BoxSymbolBean extends BaseDataV2 {
}
