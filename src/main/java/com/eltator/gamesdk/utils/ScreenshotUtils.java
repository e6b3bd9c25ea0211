/*
 * Captures the current screen and writes it as a PNG to the shared Pictures/eltator album. The
 * public entry point draws the activity's decor view into a bitmap, overlays any showing framework
 * DialogFragment dialogs at their on-screen offsets, then hands the bitmap to a saver that uses
 * MediaStore on Android 10 and later or a direct file plus a media-scan broadcast before that. The
 * bitmap is recycled after saving whether it succeeds or throws. The window must already be laid
 * out, or nothing is saved and false is returned.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 截屏并保存到系统相册（如注册成功后保存账号密码截图）。
 */
public class ScreenshotUtils {

    private static final String ALBUM_DIR = "eltator";

    private ScreenshotUtils() {
    }

    /**
     * 把当前界面（Activity 窗口及其上正在显示的对话框）截图保存到相册。
     *
     * @return 保存成功返回 true
     */
    public static boolean copytocustompicturelib(Activity activity) throws IOException {
        // A finishing activity is skipped, so no capture starts while its window is going away.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Bitmap bitmap = capture(activity);
        if (bitmap == null) {
            LogUtil.e("ScreenshotUtils: window not laid out, nothing saved");
            return false;
        }
        try {
            // The millisecond timestamp keeps successive screenshots from overwriting each other.
            String fileName = "eltator_" + System.currentTimeMillis() + ".png";
            return save(activity, bitmap, fileName);
        } finally {
            // Recycling in finally frees the pixel memory even when save throws an IOException.
            bitmap.recycle();
        }
    }

    private static Bitmap capture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A decor view with zero width or height has not been laid out yet and cannot be drawn, so
        // null signals the caller to give up.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        int[] rootLoc = new int[2];
        root.getLocationOnScreen(rootLoc);
        // 对话框在各自的窗口里，按屏幕位置叠加到截图上
        for (Dialog dialog : showingDialogs(activity)) {
            View dialogView = dialog.getWindow().getDecorView();
            if (dialogView.getWidth() <= 0 || dialogView.getHeight() <= 0) {
                continue;
            }
            int[] loc = new int[2];
            dialogView.getLocationOnScreen(loc);
            int saveCount = canvas.save();
            // Offsets are relative to the activity window; for example, a dialog at screen (120,
            // 600) over a root at (0, 0) is drawn at (120, 600) in the bitmap.
            canvas.translate(loc[0] - rootLoc[0], loc[1] - rootLoc[1]);
            dialogView.draw(canvas);
            // Restoring drops this dialog's translation so the next dialog starts again from the
            // root's origin.
            canvas.restoreToCount(saveCount);
        }
        return bitmap;
    }

    private static List<Dialog> showingDialogs(Activity activity) {
        List<Dialog> dialogs = new ArrayList<>();
        // FragmentManager.getFragments exists only from API 26, so older systems capture the
        // activity window without dialogs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return dialogs;
        }
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                    dialogs.add(dialog);
                }
            }
        }
        return dialogs;
    }

    private static boolean save(Activity activity, Bitmap bitmap, String fileName) throws IOException {
        // From Android 10 the image is inserted through MediaStore with a relative path under
        // Pictures, so no file path is written directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_DIR);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                return false;
            }
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even when compress fails or throws.
                out.close();
            }
        }
        // Before Android 10 the file goes straight into the public Pictures directory, creating
        // the album folder on first use.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        boolean ok;
        try {
            ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // 通知相册扫描新图片
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // The scan broadcast is sent even if compress returned false; the result reports only
        // whether the PNG was written.
        return ok;
    }
}
