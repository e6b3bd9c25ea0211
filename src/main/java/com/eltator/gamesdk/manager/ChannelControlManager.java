package com.eltator.gamesdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TWHttpUtils;

/**
 * Which kind of channel this build runs in, read once at SDK init from the manifest meta-data:
 * ELTATOR_CHANNEL_CONFIGURED (int, 1 = the channel is configured to take the SDK's own pay results
 * from activity results, as the own channels "1" and "68" do) and ELTATOR_IS_ELTATOR (boolean, the
 * build is the SDK maker's own package and may use native pay). The own channel id "1" counts as
 * the maker's own package as well.
 */
public final class ChannelControlManager {

    public static final String META_CHANNEL_CONFIGURED = "ELTATOR_CHANNEL_CONFIGURED";
    public static final String META_IS_ELTATOR = "ELTATOR_IS_ELTATOR";
    private static final String OWN_CHANNEL_ID = "1";

    private static volatile int channelConfigured = 0;
    private static volatile boolean eltatorPackage = false;

    private ChannelControlManager() {
    }

    /**
     * Reads the settings from the manifest meta-data; called by the SDK init.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // The lookup answers -1 / 1000 for a missing meta-data block or a failure: only 1 counts.
        channelConfigured = TWHttpUtils.getIntFromMetaData(context, META_CHANNEL_CONFIGURED) == 1 ? 1 : 0;
        eltatorPackage = TWHttpUtils.getBooleanFromMetaData(context, META_IS_ELTATOR);
    }

    /**
     * 1 when the channel is configured to receive pay results from activity results, else 0.
     */
    public static int getChannelConfigured() {
        return channelConfigured;
    }

    /**
     * True for the SDK maker's own package (meta-data, or the own channel id).
     */
    public static boolean isEltator() {
        return eltatorPackage || (!TextUtils.isEmpty(TwBaseInfo.gChannelId) && OWN_CHANNEL_ID.equals(TwBaseInfo.gChannelId));
    }
}
