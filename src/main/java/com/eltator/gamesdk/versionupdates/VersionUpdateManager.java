/*
 * Decides from the server's version-check result whether to show an update dialog, then opens the
 * download URL in a browser on request. Nothing happens unless isUpdate is 1 and the context is a
 * live Activity. forceUpdate 1 builds a single-button dialog whose button opens the download
 * without dismissing the dialog; otherwise a two-button dialog lets the player dismiss or dismiss
 * and download. The URL is checked for an http or https scheme and a handling activity before
 * starting the browser, with a toast for each failed check.
 */
package com.eltator.gamesdk.versionupdates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;

/**
 * Acts on the server's update check (after init): when a newer version exists the player is told
 * and can open its download page. A forced update offers no "later": the dialog stays until the
 * player goes to the download.
 */
public final class VersionUpdateManager {

    private static final String TAG = "VersionUpdate";
    private static final String DIALOG_TAG = "TwVersionUpdateDialog";
    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile VersionUpdateManager sInstance;

    private VersionUpdateManager() {
    }

    public static VersionUpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (VersionUpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new VersionUpdateManager();
                }
            }
        }
        return sInstance;
    }

    public void handleUpdate(Context context, com.eltator.gamesdk.net.model.VersionUpdateBean bean) {
        // Any isUpdate value other than 1, or missing data, means no dialog.
        if (bean == null || bean.getData() == null || bean.getData().getIsUpdate() != 1) {
            LogUtil.i(TAG, "no update");
            return;
        }
        // The dialog needs a running Activity to attach to; an application context or a finishing
        // activity gets no prompt.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Activity activity = (Activity) context;
        final String url = bean.getData().getUrl();
        final boolean force = bean.getData().getForceUpdate() == 1;
        String version = bean.getData().getVersion();
        String content = bean.getData().getContent();
        final TwCommomDialog dialog = new TwCommomDialog();
        // An empty version or content falls back to default title and message text.
        dialog.setTitle(TextUtils.isEmpty(version) ? "发现新版本" : "发现新版本 " + version)
                .setContent(TextUtils.isEmpty(content) ? "有新版本可以更新" : content)
                .setDisplayType(1)
                .setDiaCancelable(false);
        if (force) {
            // The forced path's only button opens the download but never calls dismiss, so the
            // dialog remains after returning from the browser.
            dialog.setShowOneBtn(true)
                    .setLeftBtnText("立即更新")
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDownload(activity, url);
                        }
                    });
        } else {
            dialog.setShowOneBtn(false)
                    .setLeftBtnText("稍后再说")
                    .setRightBtnText("立即更新")
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing before starting the browser means the dialog is gone when
                            // the player returns.
                            dialog.dismiss();
                            openDownload(activity, url);
                        }
                    });
        }
        dialog.show(activity, DIALOG_TAG);
    }

    private void openDownload(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(activity, "更新地址为空");
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only http and https URLs are opened; any other scheme, or none, shows an invalid-address
        // toast.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            ToastUtils.toastShow(activity, "更新地址无效");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checking for a handling activity first avoids ActivityNotFoundException on devices
        // without a browser.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtils.toastShow(activity, "未找到可用的浏览器");
        }
    }
}
