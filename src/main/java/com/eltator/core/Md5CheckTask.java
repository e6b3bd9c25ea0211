package com.eltator.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Compares the MD5 of an already downloaded sandbox plugin with the one version.json names, off
 * the main thread; the answer goes back to the main thread as an Md5ResultTask (load the plugin
 * when it matches, download it again when not).
 */
class Md5CheckTask implements Runnable {
    final SandboxLoader owner;
    final String md5;
    final File file;
    final String downloadUrl;

    Md5CheckTask(SandboxLoader owner, String md5, File file, String downloadUrl) {
        this.owner = owner;
        this.md5 = md5;
        this.file = file;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run() {
        boolean matches = md5 != null && md5.length() > 0 && owner.verifyMd5(md5, file);
        new Handler(Looper.getMainLooper()).post(new Md5ResultTask(this, matches));
    }
}
