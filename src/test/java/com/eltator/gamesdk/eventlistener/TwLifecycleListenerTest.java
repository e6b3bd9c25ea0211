package com.eltator.gamesdk.eventlistener;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TwLifecycleListenerTest {

    @Test
    public void oneTapLoginIsSetUpOnlyWithItsAppId() throws Exception {
        LogUtil.DEBUG = true;
        ShadowLog.clear();
        App.start();
        assertTrue(ShadowLog.getLogsForTag("onelogin").isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ELTATOR_ONELOGIN_APPID", "ol-7");
        App.launch();
        App.await("\"game\"");
        assertTrue(ShadowLog.getLogsForTag("onelogin").get(0).msg.contains("app id ol-7"));
    }
}
