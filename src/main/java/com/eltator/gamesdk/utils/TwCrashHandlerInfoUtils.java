/*
 * Reads and deletes a crash log file, crash_log.ini, kept on external storage. Both public methods
 * first require mounted external storage, then resolve the directory and file through CrashFiles.
 * CrashFiles.invoke() must run before its getters, or they return null. The reader and the deleter
 * agree on the file's location only because they share this resolution.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TwCrashHandlerInfoUtils {

    /**
     * Returns the file's lines joined with no separators. Returns null when storage is unmounted,
     * the directory or file is missing, or reading throws. A missing directory is created as a
     * side effect.
     */
    public static String getCrashHandlerInfo(Context context) {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return null;

        CrashFiles crashFiles = new CrashFiles(context).invoke();

        File dirFile = crashFiles.getDirFile();
        File outFile = crashFiles.getOutFile();

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        } else {
            if (outFile.exists()) {

                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(outFile));

                    StringBuilder content = new StringBuilder();

                    String line = null;

                    while ((line = bufferedReader.readLine()) != null) {

                        content.append(line);

                    }

                    String crashInfo = content.toString();

                    bufferedReader.close();

                    return crashInfo;

                } catch (Exception e) {

                }
            }
        }

        return null;
    }

    /**
     * Deletes only the log file and keeps the directory; a missing directory or file is simply
     * skipped.
     */
    public static void delCrashHandlerInfo(Context context) {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;

        CrashFiles crashFiles = new CrashFiles(context).invoke();

        File dirFile = crashFiles.getDirFile();
        File outFile = crashFiles.getOutFile();

        if (dirFile.exists()) {
            if (outFile.exists()) {
                outFile.delete();
            }
        }

    }

    private static class CrashFiles {
        private final Context context;
        private File dirFile;
        private File outFile;

        CrashFiles(Context context) {
            this.context = context;
        }

        File getDirFile() {
            return dirFile;
        }

        File getOutFile() {
            return outFile;
        }

        /**
         * Uses a package-named folder at the external storage root only when the device runs Q or
         * lower, the app targets below Q, and checkNeedStoragePermissionState returns false. Every
         * other case uses the app-specific Documents directory.
         */
        public CrashFiles invoke() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(context)) {

                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
                dirFile = new File(dirPath);
                outFile = new File(dirPath + "/crash_log.ini");

            } else {
                dirFile = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                // getExternalFilesDir can return null when storage is unavailable, and then
                // dirFile.getPath() throws here.
                outFile = new File(dirFile.getPath() + "/crash_log.ini");
            }
            return this;
        }
    }
}
