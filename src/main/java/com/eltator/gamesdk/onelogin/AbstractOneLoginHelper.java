package com.eltator.gamesdk.onelogin;

import android.content.Context;

import com.eltator.gamesdk.utils.LogUtil;

/**
 * One-tap (carrier) login. TwOneLoginManager loads the implementation class
 * com.eltator.onelogin.TwOneLoginHelper when it is in the app; without it, this base is used as is,
 * and it reports one-tap login as unavailable so the normal login screens are shown.
 */
public abstract class AbstractOneLoginHelper {

    private boolean initialized;

    /**
     * Prepares one-tap login with the app id from meta-data ELTATOR_ONELOGIN_APPID.
     */
    public void init(Context context, String appId) {
        initialized = false;
        LogUtil.e("onelogin", "one-tap login is not available in this build (app id " + appId + ")");
    }

    /**
     * True when one-tap login can be offered.
     */
    public boolean isAvailable() {
        return initialized;
    }

    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
