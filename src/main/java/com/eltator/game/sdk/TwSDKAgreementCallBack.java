package com.eltator.game.sdk;

/**
 * Told when the player has accepted the privacy agreement (at once when it was accepted before).
 * Refusing ends the app, so there is no refuse callback.
 */
public interface TwSDKAgreementCallBack {

    void onAccept();
}
