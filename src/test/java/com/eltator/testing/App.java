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
        // A fresh start registers the lifecycle observers again and calls their onCreate.
        try {
            Field proxy = FrameworkLifecycleProxy.class.getDeclaredField("sInstance");
            proxy.setAccessible(true);
            proxy.set(null, null);
            // The clock starts again, so an earlier last click would swallow clicks; each test has its own database.
            Field click = IsFastClickUtils.class.getDeclaredField("lastClickTime");
            click.setAccessible(true);
            click.set(null, 0L);
            Field db = MyDatabaseHelper.class.getDeclaredField("sInstance");
            db.setAccessible(true);
            db.set(null, null);
            // The dialog queue, the login popup and the float button belong to the earlier activity.
            FloatWindow.getInstance().destroy();
            for (Class<?> c : new Class<?>[]{DialogShowManager.class, LoginManager.class, FloatWindow.class}) {
                Field single = c.getDeclaredField(c == DialogShowManager.class ? "mInstance" : "instance");
                single.setAccessible(true);
                single.set(null, null);
            }
            // The game's role belongs to the earlier player.
            Field role = TwConnectSDK.class.getDeclaredField("userExtraDataString");
            role.setAccessible(true);
            role.set(TwConnectSDK.getInstance(), "");
            TwBaseInfo.gContext = null;
            TwBaseInfo.gSessionObj = new LoginReturnWrap();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.settle(Duration.ofSeconds(1));
        return activity;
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
