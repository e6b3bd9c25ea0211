package com.eltator.game.sdk;

import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.gamesdk.net.model.TwUser;

/**
 * The game's callbacks from the SDK, passed to TwAPI.initSDK. All run on the main thread.
 */
public interface TwSDKCallBack {

    /**
     * Init finished; resultCode 1 = success.
     */
    void onInitResult(int resultCode);

    /**
     * The player answered the exit dialog; true = exit.
     */
    void onExitResult(boolean resultCode);

    /**
     * A login (or account switch) succeeded.
     */
    void onLoginResult(TwUser twUser);

    /**
     * The player logged out; resultCode 1 = success.
     */
    void onLogoutResult(int resultCode);

    /**
     * A payment ended: 10 success, 11 failure, 33 cancelled.
     */
    void onPayResult(int resultCode);

    /**
     * Extra data for the game (e.g. after a game action).
     */
    void onExtension(ExtensionBean extensionBean);

    /**
     * The account was deleted (true) or the deletion failed (false).
     */
    void onDeleteAccountResult(boolean resultCode);
}
