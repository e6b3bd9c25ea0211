package com.eltator.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StoredFilesTest {

    @Test
    public void loginInfoIsWrittenReadBackAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        LoginInfoUtils.addLoginInfoToSDCard(context, "a1", "p1", "account", true);
        LoginInfoUtils.addLoginInfoToSDCard(context, "a2", "p2", "phone", false);
        LoginInfoUtils.addLoginInfoToSDCard(context, "a1", "p3", "account", true);
        assertEquals("a1 p3 account,a2 p2 phone,", names(context));
        LoginInfoUtils.removeLoginInfo(context, "a1");
        assertEquals("a2 p2 phone,", names(context));
        assertTrue(TextUtils.isEmpty(TwUtils.getStringKeyForValue(context, LoginInfoUtils.KEY_LAST_ACCOUNT)));
    }

    private static String names(Context context) {
        String names = "";
        for (LoginInfoUtils.LoginInfo info : LoginInfoUtils.getLoginInfoList(context)) {
            names += info.account + " " + info.password + " " + info.loginType + ",";
        }
        return names;
    }

    @Test
    public void crashLogIsReadAndDeletedWhereItIsLookedFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "crash_log.ini");
        FileOutputStream out = new FileOutputStream(file);
        out.write("NullPointerException\nat Game.run".getBytes("UTF-8"));
        out.close();
        assertEquals("NullPointerExceptionat Game.run", TwCrashHandlerInfoUtils.getCrashHandlerInfo(context));
        TwCrashHandlerInfoUtils.delCrashHandlerInfo(context);
        assertFalse(file.exists());
        assertNull(TwCrashHandlerInfoUtils.getCrashHandlerInfo(context));
    }
}
