package com.eltator.testing;

import android.app.Activity;

import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.stub.server.SdkStubServer;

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
