/*
 * Stand-in for the LayaAir native runtime's layaair.game.IMarket.IPluginRuntimeProxy: the host
 * side the engine asks for values (cache directory, expansion paths) and for stopping the game.
 */
package layaair.game.IMarket;

import android.os.Bundle;

public interface IPluginRuntimeProxy {
    boolean laya_set_value(String key, Object value);

    Object laya_get_value(String key);

    void laya_stop_game_engine();

    Object laya_invoke_Method(String method, Bundle param);
}
