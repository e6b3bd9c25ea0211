/*
 * Drives the sandbox plugin path end to end on a logged-in session with a pay started. The version
 * broadcast makes the SDK fetch the plugin apk from SdkStubServer, store it in the files dir and
 * load it through a DexClassLoader. A second broadcast must reuse the stored file, and a version
 * answer whose checksum fails must delete it and show the failure toast.
 */
package com.eltator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.eltator.stub.server.SdkStubServer;
import com.eltator.ui.PayDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
public class SandboxLoaderTest {

    @Test
    public void sandboxPluginIsFetchedCheckedAndLoaded() throws Exception {
        Activity activity = PayDialogTest.login(null);
        PayDialogTest.pay(6);
        SdkStubServer.putFile("sandbox/p1.apk", "plugin".getBytes());
        Intent broadcast = new Intent("com.eltator.LogSandBoxReceiver").putExtra("version", SdkStubServer.baseUrl() + "sandbox/version.json");
        File apk = new File(activity.getFilesDir(), "sandbox/sandboxPay-release.apk");
        // Broadcasts twice: the apk must exist after each, and the request count below proves the
        // second broadcast did not download again.
        for (int i = 0; i < 2; i++) {
            activity.sendBroadcast(broadcast);
            PayDialogTest.steps("wait 1");
            assertTrue(apk.exists());
        }
        assertEquals(1, SdkStubServer.requestCount("sandbox/p1.apk"));
        assertTrue(PluginLoaderHolder.getInstance().getPluginClassLoader() instanceof DexClassLoader);
        // An apk_md5 of "00" cannot equal the digest of the served bytes, so the next check must
        // fail.
        SdkStubServer.putFile("sandbox/version.json", ("{\"apk_md5\":\"00\",\"download_url\":\"" + SdkStubServer.baseUrl() + "sandbox/p1.apk\"}").getBytes());
        activity.sendBroadcast(broadcast);
        PayDialogTest.steps("wait 1");
        assertFalse(apk.exists());
        assertEquals("沙箱插件校验失败", ShadowToast.getTextOfLatestToast());
    }
}
