/*
 * Robolectric tests of the app's start. They cover the engine being loaded and MainActivity.isLoad
 * set, moving on to another SDK API host when one fails, and offering a retry when all fail. They
 * also cover the privacy agreement showing once, the agreement texts and links, the splash calls,
 * and lifecycle, back and exit. `App.start` brings the app all the way to the engine. `App.launch`
 * stops before the agreement, so a test can change SdkStubServer first. Static state such as
 * BaseService.HOST_SDKAPI, MainActivity.isLoad and the FrameworkLifecycleProxy observers outlives
 * a single activity, so tests restore or re-check it.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleObserver;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.testing.App;
import com.eltator.testing.Calls;
import com.eltator.ui.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import launcher.Launcher;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheEngine() throws Exception {
        App.start();
        assertTrue("onInitResult starts the engine", MainActivity.isLoad);
        assertTrue(TwConnectSDK.getInstance().isInitSuccess());
        assertTrue(Launcher.screen(), Launcher.screen().contains("\"game\""));
        // A second launch into the task finishes at once and goes away without touching the engine.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        second.destroy();
    }

    /** The first host fails: the start goes on at the next one, whose init data gives the privacy page. */
    @Test
    public void failingHostMovesToTheNext() throws Exception {
        Activity activity = App.launch();
        // The host list is read before any host fails. hosts.get(1) is then expected as the base
        // of the agreement URL after moving on.
        List<String> hosts = BaseService.getSdkApiHostList(activity);
        SdkStubServer.failHost("127.0.0.1");
        try {
            Launcher.step("click eltator_agreement_tv_agree");
            Launcher.step("click eltator_btn_accept");
            App.await("\"game\"");
            assertTrue(MainActivity.isLoad);
            assertEquals(hosts.get(1) + "h5/privacy.html", JSBridge.getAgreement());
        } finally {
            // The start leaves the static HOST_SDKAPI on the second host, so it is put back to the
            // first one for later tests.
            BaseService.HOST_SDKAPI = hosts.get(0);
        }
    }

    @Test
    public void everyHostFailingOffersRetry() throws Exception {
        App.launch();
        SdkStubServer.failHost("127.0.0.1");
        SdkStubServer.failHost("localhost");
        Launcher.step("click eltator_agreement_tv_agree");
        // With both hosts failing, a retry offer appears whose text includes "Host:", and the
        // engine stays unloaded.
        App.await("重试");
        assertTrue(Launcher.screen(), Launcher.screen().contains("Host:"));
        assertFalse(MainActivity.isLoad);
        SdkStubServer.clearFailHosts();
        // Once the failures are cleared, the right-hand button retries and the start continues to
        // the accept button and the engine.
        Launcher.step("click eltator_common_btn_right");
        Launcher.step("click eltator_btn_accept");
        App.await("\"game\"");
        assertTrue(MainActivity.isLoad);
    }

    @Test
    public void privacyAgreementShowsOnce() throws Exception {
        App.start();
        App.launch();
        // Polls up to 50 × 200 ms = 10 s for the second launch to set isLoad.
        for (int i = 0; i < 50 && !MainActivity.isLoad; i++) {
            Launcher.settle(Duration.ofMillis(200));
        }
        assertTrue("second launch reaches the engine unasked", MainActivity.isLoad);
        assertFalse(Launcher.screen().contains("eltator_agreement_tv_agree="));
    }

    /** Init data without a keyword list still shows the agreement text; a message ending with its link text links it. */
    @Test
    public void agreementTextsShowWithTheirLinks() throws Exception {
        Activity activity = App.launch();
        // The field is omitted before "agree" is clicked, so the init reply that follows carries
        // no keyword list.
        SdkStubServer.omitFields("keyword");
        Launcher.step("click eltator_agreement_tv_agree");
        App.await("eltator_btn_accept");
        assertTrue(Launcher.screen(), Launcher.screen().contains("eltator_tv_content=\"欢迎使用本游戏。"));
        Launcher.step("click eltator_btn_accept");
        App.await("\"game\"");
        PrivacyDialog dialog = new PrivacyDialog();
        // The message "请阅读《隐私政策》" ends with the link text given as the third argument, so exactly
        // one clickable span is expected.
        dialog.setContent("隐私政策", "请阅读《隐私政策》", "《隐私政策》", JSBridge.getAgreement());
        dialog.show(activity, "privacy");
        Launcher.step("wait 0");
        Spanned message = (Spanned) ((TextView) Launcher.find("eltator_agreement_tv_message")).getText();
        assertEquals(1, message.getSpans(0, message.length(), ClickableSpan.class).length);
    }

    @Test
    public void splashCallsChangeTheSplash() throws Exception {
        App.launch();
        // The tip shows 42.7 as "42%", with the fraction dropped and not rounded up.
        Launcher.step("loading 42.7");
        Launcher.step("setFontColor #00FF00");
        Launcher.step("setTips [\"first\",\"second\"]");
        assertTrue(Launcher.screen(), Launcher.screen().contains("tipsView=\"first 42%\""));
        // Color.GREEN is the opaque #00FF00 set just before.
        assertEquals(Color.GREEN, ((TextView) Launcher.find("tipsView")).getCurrentTextColor());
        // A tip shows for a second; the step above let half of it pass.
        Launcher.step("wait 0.2");
        assertTrue(Launcher.screen(), Launcher.screen().contains("tipsView=\"second 42%\""));
        Launcher.step("showTextInfo false");
        // `showTextInfo false` hides the percentage text.
        assertFalse(Launcher.screen().contains("42%"));
        Launcher.step("hideSplash");
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }

    /** Lifecycle calls reach the registered observers; back asks, and confirming tells the game and closes. */
    @Test
    public void backThenConfirmExits() throws Exception {
        MainActivity activity = (MainActivity) App.start();
        List<String> seen = new CopyOnWriteArrayList<>();
        // Every call on the proxy observer is recorded. Since && binds before ||, it answers true
        // for onSelf, and true for equals only when compared with itself; every other call gets
        // false.
        FrameworkLifecycleProxy.of().register((FrameworkLifecycleObserver) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FrameworkLifecycleObserver.class}, (proxy, method, args) -> {
                    seen.add(method.getName());
                    return method.getName().equals("onSelf") || method.getName().equals("equals") && proxy == args[0];
                }));
        Calls calls = new Calls();
        // Calls records TwSDKCallBack invocations in order. Init with a null second argument must
        // first report onInitResult.
        TwAPI.getInstance().initSDK(activity, null, calls.of(TwSDKCallBack.class));
        assertEquals("onInitResult", calls.next().method);
        activity.onPause();
        activity.onResume();
        // Back opens the exit dialog; clicking "sure" sends onExitResult with true to the game and
        // finishes the activity.
        activity.onBackPressed();
        Launcher.step("click eltator_exit_sure");
        Calls.Call exit = calls.next();
        assertEquals("onExitResult", exit.method);
        assertEquals(true, exit.arg(0));
        assertTrue(activity.isFinishing());
        // containsAll only checks presence, so other lifecycle calls may appear in `seen` in any
        // order.
        assertTrue(seen.toString(), seen.containsAll(List.of("onPause", "onResume", "onExit")));
        // Launched again in the same process, the game starts anew.
        ViewGroup content = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
        for (int i = 0; i < 50 && content.getChildCount() == 0; i++) {
            Launcher.settle(Duration.ofMillis(200));
        }
        assertEquals(1, content.getChildCount());
    }
}
