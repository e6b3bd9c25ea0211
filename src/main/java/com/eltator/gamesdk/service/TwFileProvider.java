package com.eltator.gamesdk.service;

import android.support.v4.content.FileProvider;

/**
 * The SDK's own FileProvider, so its manifest entry (authority "<package>.eltator.FileProvider",
 * paths xml/eltator_paths) does not clash with a FileProvider the game declares.
 * FileProviderChecker checks that entry at init.
 */
public class TwFileProvider extends FileProvider {

    /** The authority this provider is registered under for the package. */
    public static String getAuthority(String packageName) {
        return packageName + ".eltator.FileProvider";
    }
}
