/*
 * Stand-in for the LayaAir native runtime's layaair.game.Market.GameEngine. The real engine runs the
 * game script in a GL view; this one shows a plain view with the text "game", keeps the options
 * demo.MainActivity gives it and logs the lifecycle calls.
 */
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static final String TAG = "GameEngine";
    private final Context mContext;
    private final Map<String, String> mOptions = new HashMap<>();
    private IPluginRuntimeProxy mProxy;
    private FrameLayout mView;

    public GameEngine(Context context) {
        mContext = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    @Override
    public void game_plugin_init(int downloadThreadNum) {
        Object cacheDir = mProxy != null ? mProxy.laya_get_value("CacheDir") : null;
        Log.i(TAG, "init threads=" + downloadThreadNum + " gameUrl=" + mOptions.get("gameUrl") + " cacheDir=" + cacheDir);
        mView = new FrameLayout(mContext);
        mView.setBackgroundColor(Color.BLACK);
        TextView gameView = new TextView(mContext);
        gameView.setText("game");
        gameView.setTextColor(Color.WHITE);
        gameView.setTextSize(24);
        gameView.setGravity(Gravity.CENTER);
        mView.addView(gameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View game_plugin_get_view() {
        return mView;
    }

    @Override
    public void game_plugin_onResume() {
        Log.i(TAG, "resume");
    }

    @Override
    public void game_plugin_onPause() {
        Log.i(TAG, "pause");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.i(TAG, "destroy");
        mView = null;
    }
}
