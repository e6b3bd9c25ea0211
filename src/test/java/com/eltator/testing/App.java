package com.eltator.testing;

import android.app.Activity;

import com.eltator.stub.server.SdkStubServer;

import org.robolectric.Robolectric;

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
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.settle(Duration.ofSeconds(1));
        return activity;
    }

    /** Launches and accepts the privacy and service agreements, so that init runs to the engine. */
    public static Activity start() throws Exception {
        Activity activity = launch();
        Launcher.step("click eltator_agreement_tv_agree");
        Launcher.step("click eltator_btn_accept");
        return activity;
    }
}
