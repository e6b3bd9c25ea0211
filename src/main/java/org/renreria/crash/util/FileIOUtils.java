/*
 * Reads, writes and deletes a single file named by a FileIODriver, through one shared instance
 * from getInstance. Each operation first resolves a directory through getPath, which prefers the
 * driver's own parent path and otherwise picks shared external storage, the app's external files
 * directory or internal storage. write stores either a serialized object or the driver's text
 * content, and read returns the file's whole text.
 */
package org.renreria.crash.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;

import org.renreria.crash.PermissionUtil;

public class FileIOUtils {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static FileIOUtils fileIOUtils = new FileIOUtils();

    public static FileIOUtils getInstance() {
        return fileIOUtils;
    }


    /**
     * Every returned path ends with "/", so callers append the file name directly. For example, on
     * API 28 an app targeting 28 with storage permission gets the external storage root plus its
     * package name, while the same app without permission, or one targeting 29 or later, gets its
     * app-specific external files directory.
     */
    private String getPath(Context context, FileIODriver driver) {
        if (!TextUtils.isEmpty(driver.getFileParentPath())) {
            return driver.getFileParentPath() + "/";
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
                // Legacy shared storage is only used before scoped storage and with permission granted
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
                    boolean isGranted = PermissionUtil.checkStoragePermissionGranted(context);
                    if (isGranted) {
                        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/";
                    } else {
                        return context.getExternalFilesDir(null).getPath() + "/";
                    }
                } else {
                    return context.getExternalFilesDir(null).getPath() + "/";
                }
            } else {
                // Reached only when external storage is not mounted and is removable.
                return context.getFilesDir().getPath() + "/";
            }

        }

    }

    public void delete(Context context, FileIODriver driver) {
        String path = getPath(context, driver);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File fileDir = new File(path);
        File file = new File(path + driver.getFileName());
        // A missing directory or file counts as nothing to delete, and the result of delete is not
        // reported.
        if (!fileDir.exists() || !file.exists()) {
            return;
        }
        file.delete();
    }

    public String read(Context context, FileIODriver driver) {
        String content = "";
        String path = getPath(context, driver);
        if (TextUtils.isEmpty(path)) {
            return content;
        }
        File fileDir = new File(path);
        File file = new File(path + driver.getFileName());
        if (!fileDir.exists()) {
            // The missing directory is created for later writes, and null is returned just as for
            // a missing file.
            fileDir.mkdirs();
            return null;
        }
        if (!file.exists()) {
            return null;
        }

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            StringBuffer sb = new StringBuffer();
            char[] buffer = new char[1024];
            int n;
            // Read as characters, so line breaks come back as they were written.
            while ((n = bufferedReader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            content = sb.toString();
            bufferedReader.close();
        } catch (Exception e) {
            // Any read failure yields null rather than partial content.
            return null;
        }
        return content;
    }

    public boolean write(Context context, FileIODriver driver) {
        try {
            String fileName = driver.getFileName();
            String path = getPath(context, driver);
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File fileDir = new File(path);
            File file = new File(path + fileName);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            if (!file.exists()) {
                // FileOutputStream truncates an existing file when it opens, so earlier content is
                // replaced, not appended.
                file.createNewFile();
            }
            // A non-null object takes precedence over the text content, and it must be
            // Serializable or writeObject throws.
            if (driver.getObject() != null) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                     ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream)) {
                    oos.writeObject(driver.getObject());
                }
            } else {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // getBytes uses the platform default charset, and a null content throws here.
                    fileOutputStream.write(driver.getContent().getBytes());
                }
            }
            return true;
        } catch (Exception e) {
            // Every failure, including directory or file creation, ends here and the method
            // returns false.
            e.printStackTrace();
        }
        return false;
    }

}
