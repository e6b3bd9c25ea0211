/*
 * Writes a crash log file where TwCrashHandlerInfoUtils reads it, crash_log.ini in the external
 * documents dir. It checks the text read back, that delete removes the file, and that a read after
 * deletion returns null.
 */
package com.eltator.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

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
    public void crashLogIsReadAndDeletedWhereItIsLookedFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // External storage is set mounted before the external files dir is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "crash_log.ini");
        FileOutputStream out = new FileOutputStream(file);
        out.write("NullPointerException\nat Game.run".getBytes("UTF-8"));
        out.close();
        // The line break is dropped in the read text: "NullPointerException\nat Game.run" comes
        // back as "NullPointerExceptionat Game.run", the lines joined with nothing between them.
        assertEquals("NullPointerExceptionat Game.run", TwCrashHandlerInfoUtils.getCrashHandlerInfo(context));
        TwCrashHandlerInfoUtils.delCrashHandlerInfo(context);
        assertFalse(file.exists());
        assertNull(TwCrashHandlerInfoUtils.getCrashHandlerInfo(context));
    }
}
