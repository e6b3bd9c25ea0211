package com.eltator.core;

import android.content.res.Resources;

/**
 * Keeps the resources of the loaded sandbox plugin: the resources over the host's asset manager
 * with the plugin apk added (and the cookie addAssetPath answered), and the merged resources
 * (plugin first, host as fallback) the activity uses while the plugin runs.
 */
public final class ResourceHolder {

    private static volatile ResourceHolder sInstance;

    private volatile Resources assetResources;
    private volatile Integer assetCookie;
    private volatile Resources mergedResources;

    private ResourceHolder() {
    }

    public static ResourceHolder getInstance() {
        if (sInstance == null) {
            synchronized (ResourceHolder.class) {
                if (sInstance == null) {
                    sInstance = new ResourceHolder();
                }
            }
        }
        return sInstance;
    }

    public Resources getAssetResources() {
        return assetResources;
    }

    public void setAssetResources(Resources assetResources) {
        this.assetResources = assetResources;
    }

    /**
     * The cookie addAssetPath returned for the plugin apk (0 or null: the path was not added).
     */
    public Integer getAssetCookie() {
        return assetCookie;
    }

    public void setAssetCookie(Integer assetCookie) {
        this.assetCookie = assetCookie;
    }

    public Resources getMergedResources() {
        return mergedResources;
    }

    public void setMergedResources(Resources mergedResources) {
        this.mergedResources = mergedResources;
    }
}
