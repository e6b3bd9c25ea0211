package com.eltator.testing;

import android.app.Activity;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.sql.MyDatabaseHelper;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import com.eltator.gamesdk.dialog.DialogShowManager;
import com.eltator.gamesdk.status.LoginReturnWrap;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.ui.FloatWindow;
import com.eltator.ui.LoginManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

import demo.MainActivity;
import launcher.Launcher;

/** Starts the app as the start command does, against a fresh stand-in server. */
public final class App {

    private App() {
    }

    /** Builds MainActivity through create, start and resume, and lets its first requests finish. */
    public static Activity launch() throws InterruptedException {
        SdkStubServer.start();
        SdkStubServer.reset();
        MainActivity.isLoad = false;
        // A fresh start, as a new process: the lifecycle observers register again and get onCreate; the clock
        // starts again, so an earlier last click would swallow clicks; each test has its own database; the dialog
        // queue, the login popup, the float button and the game's role belong to the earlier activity and player.
        FloatWindow.getInstance().destroy();
        set(FrameworkLifecycleProxy.class, null, "sInstance", null);
        set(IsFastClickUtils.class, null, "lastClickTime", 0L);
        set(MyDatabaseHelper.class, null, "sInstance", null);
        set(DialogShowManager.class, null, "mInstance", null);
        set(LoginManager.class, null, "instance", null);
        set(FloatWindow.class, null, "instance", null);
        set(TwConnectSDK.class, TwConnectSDK.getInstance(), "userExtraDataString", "");
        TwBaseInfo.gContext = null;
        TwBaseInfo.gSessionObj = new LoginReturnWrap();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.settle(Duration.ofSeconds(1));
        return activity;
    }

    private static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches and accepts the privacy and service agreements, so that init runs to the engine. */
    public static Activity start() throws Exception {
        Activity activity = launch();
        Launcher.step("click eltator_agreement_tv_agree");
        Launcher.step("click eltator_btn_accept");
        await("\"game\"");
        return activity;
    }

    /** Settles until the screen shows that text (a slow host needs more than a step's half second), at most 20 s. */
    public static void await(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !Launcher.screen().contains(text); i++) {
            Launcher.settle(Duration.ofMillis(200));
        }
    }
}
