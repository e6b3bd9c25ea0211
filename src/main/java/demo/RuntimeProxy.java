package demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * The host side of the engine: answers the values the engine asks for and stops the game when the
 * engine asks to.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    private static final String TAG = "RuntimeProxy";
    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean laya_set_value(String key, Object value) {
        Log.i(TAG, "laya_set_value " + key + "=" + value);
        return true;
    }

    @Override
    public Object laya_get_value(String key) {
        if ("CacheDir".equalsIgnoreCase(key)) {
            return mActivity.getCacheDir().toString();
        } else if ("ExpansionMainPath".equalsIgnoreCase(key) || "ExpansionPatchPath".equalsIgnoreCase(key)) {
            // No expansion files are shipped with this app.
            return "";
        }
        return null;
    }

    @Override
    public void laya_stop_game_engine() {
        Log.i(TAG, "laya_stop_game_engine");
        mActivity.finish();
    }

    @Override
    public Object laya_invoke_Method(String method, Bundle param) {
        Log.i(TAG, "laya_invoke_Method " + method);
        return null;
    }
}
