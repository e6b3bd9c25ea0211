/*
 * Validates the arguments, then runs doDownload on a new daemon thread that streams the response
 * into destPath plus ".part", deletes any old file at destPath and renames the part file onto it.
 * Every callback, errors included, is posted through mainHandler, so the caller's callback runs on
 * the main thread in the order the posts were made, even when download rejects its arguments at
 * once. The context argument is not read by the shown code.
 */
package com.eltator.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP(S) on its own thread into the given path (through a ".part" file,
 * renamed when complete). Progress (0-100, when the length is known), success and failure are
 * reported on the main thread.
 */
public class FileDownloader {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Bound to the main looper when the downloader is created; progress, success and error posts
     * all go through this one handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(File file);

        void onError(String errorMsg);
    }

    public void download(Context context, final String url, final String destPath, final DownloadCallback callback) {
        if (url == null || url.length() == 0 || destPath == null || destPath.length() == 0) {
            postError(callback, "下载地址或保存路径为空");
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doDownload(url, destPath, callback);
            }
        }, "eltator-file-downloader");
        // A daemon thread does not keep the process alive if it exits while the download is still
        // running.
        thread.setDaemon(true);
        thread.start();
    }

    private void doDownload(String url, String destPath, final DownloadCallback callback) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // The directory is created only when it is missing; if that fails, nothing is fetched from
        // the network.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            postError(callback, "无法创建目录 " + parent);
            return;
        }
        File part = new File(destPath + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            // Redirects are followed first (see above), so only the final status counts; any code
            // other than 200, 206 included, ends the download before the part file is opened.
            if (code != HttpURLConnection.HTTP_OK) {
                postError(callback, "HTTP " + code);
                return;
            }
            // This is -1 when the server sends no length; then total > 0 fails and no progress is
            // posted, only success or error.
            long total = connection.getContentLengthLong();
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // done is a long, so done * 100 cannot overflow for large files. For example,
                    // with total 1,000,000 and done 8,192, this gives 819,200 / 1,000,000 = 0; a
                    // post is made only when the whole percent changes, so there are at most 101
                    // progress posts.
                    final int progress = (int) (done * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress);
                            }
                        });
                    }
                }
            }
            out.flush();
            out.close();
            // The stream is closed before the rename so the data is on disk, and it is set to null
            // so the finally block does not close it again.
            out = null;
            // The old file is removed first because File.renameTo may fail when the target already
            // exists.
            if (dest.exists() && !dest.delete()) {
                postError(callback, "无法替换旧文件 " + dest);
                return;
            }
            if (!part.renameTo(dest)) {
                postError(callback, "无法保存文件 " + dest);
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(dest);
                }
            });
        } catch (IOException e) {
            // On an I/O failure the partial file is removed, so the next attempt starts from an
            // empty part file.
            part.delete();
            postError(callback, e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postError(final DownloadCallback callback, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }

    /**
     * A failure to close is ignored here, so it cannot replace the success or error that was
     * already posted.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
