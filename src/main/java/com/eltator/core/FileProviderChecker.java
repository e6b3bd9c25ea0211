/*
 * Checks at run time that the app manifest declares TwFileProvider the way the SDK expects and
 * that its paths XML is unchanged, writing one error log for each mismatch through
 * logResourceError. checkProviderConfig reads the provider entry twice from PackageManager and
 * compares its name, authority, exported flag, grantUriPermissions flag and meta-data, then calls
 * checkXmlPaths. Exceptions inside the check are caught and logged, and the end-of-check log line
 * is written afterwards in either case.
 */
package com.eltator.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.eltator.gamesdk.service.TwFileProvider;
import com.eltator.gamesdk.utils.TwUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class FileProviderChecker {

    private static final String LOG_TAG = "eltator";

    public static void checkProviderConfig(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName providerCn = new ComponentName(context.getPackageName(), TwFileProvider.class.getName());
        ProviderInfo info = null;
        try {
            // This lookup, without GET_META_DATA, reads the entry's name, authority and flags. An
            // unregistered provider makes it throw, which lands in the catch with the general
            // message.
            info = pm.getProviderInfo(providerCn, 0);
            String name = info.name;
            String authority = info.authority;
            boolean isExport = info.exported;
            boolean grantUriPermissions = info.grantUriPermissions;
            // A second lookup with GET_META_DATA is needed because metaData is filled in only when
            // that flag is requested.
            info = pm.getProviderInfo(providerCn, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // A result of 0 is taken to mean the paths XML has been removed.
                int pathsXmlId = TwUtils.addRInfo(context, "xml", "eltator_paths");
                if (pathsXmlId == 0) {
                    logResourceError(context, "xml文件被删除", "xml/eltator_path.xml文件被删除，请恢复", true);
                }
                // getInt returns 0 for a missing key, so when the XML id is also 0 this comparison
                // passes and only the removal message is logged.
                if (metaData.getInt("android.support.FILE_PROVIDER_PATHS") != pathsXmlId) {
                    logResourceError(context, "属性被更改", "android.support.FILE_PROVIDER_PATHS或其值被更改，请恢复", true);
                }
            }

            // The registered class name is compared with a fixed, fully qualified name string.
            if (!name.equals("com.eltator.gamesdk.service.TwFileProvider")) {
                logResourceError(context, "provide尚未注册", "provider全路径未在Manifest.xml注册", true);
            }
            // The expected authority is the package name plus ".eltator.FileProvider", for example
            // "com.example.game.eltator.FileProvider".
            if (!authority.equals(context.getPackageName() + ".eltator.FileProvider")) {
                Log.e(LOG_TAG, authority);
                logResourceError(context, "FileProvider配置错误", "FileProvider的authority值错误，应为provider的authority", true);
            }
            // The provider must not be exported and must grant URI permissions; each wrong value
            // gets its own log line.
            if (isExport) {
                logResourceError(context, "exported值错误", "FileProvider的exported值应为false", true);
            }
            if (!grantUriPermissions) {
                logResourceError(context, "grantUriPermissions值错误", "FileProvider的grantUriPermissions值应为true", true);
            }
            // Reached only when every lookup above has succeeded; exceptions that escape the XML
            // check are also caught below.
            checkXmlPaths(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Provider注册信息有误，请按照文档要求进行注册");
        }
        Log.e(LOG_TAG, "Provider 检测结束");
    }

    /**
     * 引导资源错误日志
     *
     * @param context
     * @param title
     * @param message
     * @param isFinish
     */
    public static void logResourceError(Context context, final String title, String message, final boolean isFinish) {
        // Writes a single error-level entry made of the title followed by the message in
        // parentheses.
        Log.e(LOG_TAG, "资源文件监测到错误:" + title + "(" + message + ")");
    }

    /**
     * Flattens the XML into tag names, plus the attribute names and values of external-path, then
     * compares the result with expected in order; any difference, length included, is logged once.
     */
    public static void checkXmlPaths(Context context) {
        // The expected flattened sequence: tag names in document order, with external-path
        // followed by its two attribute names and values.
        List<String> expected = new ArrayList<>();
        expected.add("resource");
        expected.add("paths");
        expected.add("external-path");
        expected.add("name");
        expected.add("TwDownload");
        expected.add("path");
        expected.add("TwDownload/");

        List<String> actual = new ArrayList<>();


        int pathsXmlId = TwUtils.addRInfo(context, "xml", "eltator_paths");
        // This lookup sits outside the try, so a missing resource throws to the caller; when
        // called from checkProviderConfig, it is caught there.
        XmlResourceParser parser = context.getResources().getXml(pathsXmlId);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // 文档开始事件，可以进行数据初始化处理
                    case XmlPullParser.START_DOCUMENT:
                        Log.i(LOG_TAG, "xml解析开始");
                        break;
                    // 开始元素事件
                    case XmlPullParser.START_TAG:
                        Log.i(LOG_TAG, "当前标签为：" + parser.getName());
                        actual.add(parser.getName());
                        // The first three entries are read by attribute position and the last by
                        // the name "path", so attribute order matters. With path written before
                        // name, actual gets path, TwDownload/, name, TwDownload/ and the
                        // comparison fails.
                        if (parser.getName().equals("external-path")) {
                            actual.add(parser.getAttributeName(0));
                            actual.add(parser.getAttributeValue(0));
                            actual.add(parser.getAttributeName(1));
                            actual.add(parser.getAttributeValue(null, "path"));
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        break;
                    default:
                        break;
                }
                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }
            // List.equals compares the length and then each element in order, so an extra tag also
            // counts as a change.
            if (!actual.equals(expected)) {
                logResourceError(context, "xml文件被更改1", "xml/eltator_paths.xml文件被更改", true);
            }
        } catch (Exception e) {
            // Parse errors are logged with the exception text under a second title, which tells
            // them apart from a content mismatch.
            logResourceError(context, "xml文件被更改2", "xml/eltator_paths.xml文件被更改 " + e.toString(), true);
        } finally {
            // The parser is closed on every path, whether parsing succeeded or threw.
            parser.close();
        }
    }
}
