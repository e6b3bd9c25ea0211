/*
 * Robolectric tests for the file-provider and package checks. The first starts the test app and
 * reads the debug log for the check's finish message, a note about a missing asset, and no error
 * messages. The second breaks the manifest and resources one part at a time on the shadow package
 * manager. It then reruns the check and expects a matching log message for each fault.
 */
package com.eltator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;

import com.eltator.gamesdk.service.TwFileProvider;
import com.eltator.gamesdk.utils.CheckNeedPackageInfoUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileProviderCheckerTest {

    @Test
    public void initChecksTheAppQuietlyAndNamesMissingParts() throws Exception {
        ShadowLog.clear();
        // Debug logging must be on before start, because the assertions read what the check writes
        // to the log.
        LogUtil.DEBUG = true;
        App.start();
        String log = log();
        assertTrue(log, log.contains("Provider 检测结束") && log.contains("assets not in the app: supplierconfig.json;"));
        assertFalse(log, log.contains("监测到错误") || log.contains("Provider注册信息有误") || log.contains("activities missing"));
    }

    @Test
    public void eachBrokenPartIsLogged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo pkg = spm.getInternalMutablePackageInfo(app.getPackageName());
        // Keeping only the first two activities leaves one required activity unregistered, which
        // checkNeedActivity then names.
        pkg.activities = Arrays.copyOf(pkg.activities, 2);
        assertEquals("com.eltator.gamesdk.activity.TwWebReActivity;", CheckNeedPackageInfoUtils.checkNeedActivity(app));
        ComponentName cn = new ComponentName(app, TwFileProvider.class);
        ProviderInfo info = app.getPackageManager().getProviderInfo(cn, PackageManager.GET_META_DATA);
        // Authority, exported and grantUriPermissions are all changed together, and a single check
        // run must report each of the three.
        info.authority = "x";
        info.exported = true;
        info.grantUriPermissions = false;
        spm.addOrUpdateProvider(info);
        assertErrors(app, "FileProvider配置错误", "exported值错误", "grantUriPermissions值错误");
        // An id of 0 makes the paths resource lookup fail as if the XML were gone; the layout id
        // makes it resolve to an unrelated file.
        assertErrors(paths(app, 0), "xml文件被删除", "属性被更改");
        assertErrors(paths(app, app.getResources().getIdentifier("eltator_exit_fragment", "layout", app.getPackageName())), "xml文件被更改");
        // Removed last, because the earlier assertions expect messages about the registered
        // provider's attributes.
        spm.removeProvider(cn);
        assertErrors(app, "Provider注册信息有误");
    }

    private static void assertErrors(Context context, String... errors) {
        // Clearing first ties each assertion to this run's output only.
        ShadowLog.clear();
        FileProviderChecker.checkProviderConfig(context);
        for (String error : errors) {
            assertTrue(error + " in " + log(), log().contains(error));
        }
    }

    private static Context paths(Context base, final int id) {
        Resources r = base.getResources();
        // Overrides only the eltator_paths lookup, so the checker sees the chosen id while every
        // other resource resolves normally.
        final Resources res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return "eltator_paths".equals(name) ? id : super.getIdentifier(name, type, pkg);
            }
        };
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    private static String log() {
        return ShadowLog.getLogs().toString();
    }
}
