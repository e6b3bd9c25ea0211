package com.eltator.gamesdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.eltator.gamesdk.model.bo.Intention;

/**
 * Receives the SDK's lifecycle and business events from {@link FrameworkLifecycleProxy}.
 */
public interface FrameworkLifecycleObserver {

    /**
     * True when this observer takes part in dispatch; an observer answering false is skipped.
     */
    boolean onSelf();

    void onCreate();

    void attachBaseContext(Context base);

    void onApp(Application application);

    void onInit(Activity activity);

    /**
     * Called before SDK init goes on; the proxy runs the runnable after every observer has seen it.
     */
    void onInterceptInit(Activity activity, Runnable runnable);

    void onRequestLogin(Activity activity);

    void onLogin(Intention loginParam);

    void onLogout(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRegister(Intention registerParam);

    void onRequestPurchase(Activity activity, Intention payParam);

    void onPurchase(Intention payParam);

    void onConfigurationChanged(Activity activity);

    void onIntent(Intention intention);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCheckout(Intention intention);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onGameAction(Intention intention);

    void onExit(Activity activity);
}
