/*
 * Logs bob in with a role, opens the activity pop from the float button and takes the centerTwSDK
 * interface of its notice WebView. It checks that external links start an activity with the url as
 * data, that inner links get appid and session parameters, that the role info never reaches the
 * log, and that a reload asked from another thread waits for the main looper.
 */
package com.eltator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.webkit.WebView;

import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.SdkStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import launcher.Launcher;

/** The activity pop's notice page and what its script asks of the bridge. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

    @Test
    public void bridgeKeepsTheSessionAndRoleInfoToTheSdk() throws Exception {
        PersonalCentreTest.login("bob", "13800138000");
        PersonalCentreTest.role("5");
        PersonalCentreTest.steps("click img_floatwindows", "wait 1", "click eltator_iv_pop_image");
        WebView web = (WebView) Launcher.find("eltator_webview_notice");
        NoticeDialog.NoticeJsBridge bridge = (NoticeDialog.NoticeJsBridge) Shadows.shadowOf(web).getJavascriptInterface("centerTwSDK");
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        String session = TwBaseInfo.gSessionObj.getSessionid();
        bridge.openExternalBrowser("https://example.com/page");
        assertEquals("https://example.com/page", app.getNextStartedActivity().getDataString());
        bridge.openInnerBrowser(SdkStubServer.baseUrl() + "h5/service.html#faq");
        // The parameters go before the fragment: base "h5/service.html#faq" becomes
        // "h5/service.html?appid=A&sessionid=S&phpsessid=S#faq", the session id given twice.
        assertEquals(SdkStubServer.baseUrl() + "h5/service.html?appid=" + TwBaseInfo.gAppId + "&sessionid=" + session
                + "&phpsessid=" + session + "#faq", app.getNextStartedActivity().getStringExtra("url"));
        String info = bridge.getRoleInfo();
        // Every log line is scanned; none may contain the role info string the bridge returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(info));
        }
        // The page script calls the bridge on a thread of its own; the reload waits for the WebView's thread.
        Thread script = new Thread(bridge::reload);
        script.start();
        script.join();
        // No reload yet once the script thread has ended; the zero wait turns the main looper,
        // which performs exactly one.
        assertEquals(0, Shadows.shadowOf(web).getReloadInvocations());
        Launcher.step("wait 0");
        assertEquals(1, Shadows.shadowOf(web).getReloadInvocations());
    }
}
