/*
 * Checks two lifecycle paths. One-tap login setup logs under the onelogin tag only once the
 * manifest meta-data carries ELTATOR_ONELOGIN_APPID. An activity result without extras must reach
 * the game as a cancel with the cancel toast.
 */
package com.eltator.gamesdk.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.testing.App;
import com.eltator.ui.PayDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import demo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TwLifecycleListenerTest {

    @Test
    public void oneTapLoginIsSetUpOnlyWithItsAppId() throws Exception {
        // Debug logging on and the log cleared, so a onelogin line could only come from this
        // start.
        LogUtil.DEBUG = true;
        ShadowLog.clear();
        App.start();
        assertTrue(ShadowLog.getLogsForTag("onelogin").isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // Writes the app id into the package's meta-data and launches again; launch resets the
        // lifecycle proxy, so setup runs anew and reads the id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ELTATOR_ONELOGIN_APPID", "ol-7");
        App.launch();
        App.await("\"game\"");
        assertTrue(ShadowLog.getLogsForTag("onelogin").get(0).msg.contains("app id ol-7"));
    }

    /** A pay activity answers the game's activity with a result that carries no extras, as when the player backs out. */
    @Test
    public void payResultWithoutExtrasIsACancel() throws Exception {
        MainActivity activity = (MainActivity) PayDialogTest.login(null);
        PayDialogTest.pay(6);
        PayDialogTest.steps("click eltator_dialog_pay_ll_zfbpay");
        // Fed straight to MainActivity: RESULT_CANCELED with an empty Intent, so the result has no
        // extras.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        PayDialogTest.steps("wait 1");
        assertTrue(PayDialogTest.results().startsWith("cancel"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }
}
