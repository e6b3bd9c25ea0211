/*
 * Downloads, verifies and opens a payment sandbox plugin packaged as an APK. launchSandbox keeps
 * the caller's Bundle and downloads version.json from the URL it carries. handleVersionConfig
 * reads apk_md5 and download_url from that file, then either hands an existing APK to Md5CheckTask
 * on a new thread or downloads a fresh one. A download is accepted only if its MD5 matches the
 * stored apk_md5. loadSandbox then builds a DexClassLoader and merged Resources once, installs
 * them into the activity, and shows the plugin's dialog fragment with the saved Bundle.
 */
package com.eltator.core;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class SandboxLoader {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile SandboxLoader INSTANCE;
    public static final String PLUGIN_INFO_KEY = "KEY_PLUGIN_INFO";
    public static final String PAY_PARAMS_TAG = "TWPayParams";
    /**
     * Both paths are appended to the activity's getFilesDir() and share the sandbox directory that
     * downloadVersionConfig creates.
     */
    private String sandboxApkPath = "/sandbox/sandboxPay-release.apk"; // 内部存储路径
    private String versionJsonPath = "/sandbox/version.json"; // version json路径
    /**
     * Written by handleVersionConfig and read by the download success callback. If it is empty or
     * null, every downloaded APK fails verification.
     */
    private volatile String sandboxApkMd5; // version json中的沙箱插件md5
    /**
     * Passed unchanged as the dialog's arguments on every load until the next launchSandbox call.
     */
    private Bundle pluginArgs;

    private SandboxLoader() {
    }

    /**
     * 双重校验法单例模式
     */
    public static SandboxLoader getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (INSTANCE == null) {
            synchronized (SandboxLoader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SandboxLoader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 控制是否要下载 version.json 文件，获得远程apk地址
     */
    public void launchSandbox(Activity activity, Bundle args) {
        // args must be non-null. A missing or empty plugin info entry ends the launch before any
        // download or dialog.
        this.pluginArgs = args;
        String pluginInfo = args.getString(SandboxLoader.PLUGIN_INFO_KEY, "");
        if (TextUtils.isEmpty(pluginInfo)) {
            LogUtil.e("沙箱配置链接为null，无法加载沙箱");
            return;
        }
        downloadVersionConfig(pluginInfo);
    }

    /**
     * 执行加载沙箱
     */
    void loadSandbox(Activity activity, File sandboxFile) {
        // Android 9.0 上预加载ICU相关类
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            // Called only on API 28, before any plugin class or resource is loaded.
            preloadIcuClasses();
        }

        if (sandboxFile.exists()) {
            // 设置文件只读
            sandboxFile.setReadOnly();
            LogUtil.e("sdkcore", "内部存储中的sandbox 存在  size = " + sandboxFile.length() + " name = " + sandboxFile.getName());
            // dex解压路径
            File dexOutputDir = activity.getDir("twsandbox_dex_output", Context.MODE_PRIVATE);
            if (!dexOutputDir.exists()) {
                dexOutputDir.mkdirs();
            }
            try {
                // 首次加载时创建插件的classLoader和资源
                if (PluginLoaderHolder.getInstance().getPluginClassLoader() == null) {
                    DexClassLoader dexClassLoader =
                            new DexClassLoader(
                                    sandboxFile.getAbsolutePath(), // 插件本地路径：一般是放在内部存储里然后写路径
                                    dexOutputDir.getAbsolutePath(), // dex解压到目录的路径
                                    null,           // native库路径
                                    activity.getClassLoader());     // 父加载器，将宿主的classloader设置进去，可以在插件中使用宿主的core代码

                    // 下面是获取插件的resource
                    AssetManager assetManager = activity.getResources().getAssets();
                    // addAssetPath is a hidden AssetManager method reached by reflection. It adds
                    // the APK to the activity's own AssetManager and returns a cookie, which is
                    // kept in ResourceHolder.
                    Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                    addAssetPath.setAccessible(true);
                    Integer cookie = (Integer) addAssetPath.invoke(assetManager, sandboxFile.getAbsolutePath());
                    //保存插件的classLoader
                    PluginLoaderHolder.getInstance().setPluginClassLoader(dexClassLoader);
                    // 保存插件资源及assetManager的cookie
                    ResourceHolder.getInstance().setAssetResources(new Resources(assetManager, activity.getResources().getDisplayMetrics(), activity.getResources().getConfiguration()));
                    ResourceHolder.getInstance().setAssetCookie(cookie);

                    PackageManager pm = activity.getPackageManager();
                    // Briefly points the host's applicationInfo at the plugin APK so the package
                    // manager builds Resources for the plugin. The original values are restored
                    // right after.
                    PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    String publicSourceDir = packageInfo.applicationInfo.publicSourceDir;//备份宿主下applicationInfo的publicSourceDir
                    String sourceDir = packageInfo.applicationInfo.sourceDir;//备份宿主下applicationInfo的sourceDir
                    String packageName = packageInfo.packageName;//备份宿主下的包名
                    //将宿主applicationInfo的地址改为插件路径
                    packageInfo.applicationInfo.publicSourceDir = sandboxFile.getAbsolutePath();
                    packageInfo.applicationInfo.sourceDir = sandboxFile.getAbsolutePath();
                    //加载插件资源
                    Resources pluginResources = pm.getResourcesForApplication(packageInfo.applicationInfo);
                    //将宿主的applicationInfo恢复成原来的publicSourceDir和sourceDir
                    packageInfo.applicationInfo.publicSourceDir = publicSourceDir;
                    packageInfo.applicationInfo.sourceDir = sourceDir;
                    packageInfo.packageName = packageName;

                    //合并资源
                    ResourceHolder.getInstance().setMergedResources(new PluginResources(pluginResources, ResourceHolder.getInstance().getAssetResources()));
                    //设置ContextThemeWrapper的resource
                    Field resourcesField = ContextThemeWrapper.class.getDeclaredField("mResources");
                    resourcesField.setAccessible(true);
                    resourcesField.set(activity, ResourceHolder.getInstance().getMergedResources());

                }
                // Runs on every load, with either a new or a cached loader. The plugin class needs
                // a no-argument constructor and must be a DialogFragment, or the cast throws.
                Class sandboxDialog = PluginLoaderHolder.getInstance().getPluginClassLoader().loadClass("com.eltator.sandboxpay.SandBoxPayDialog");
                DialogFragment dialogFragment = (DialogFragment) sandboxDialog.getDeclaredConstructor().newInstance();
                dialogFragment.setArguments(pluginArgs);
                dialogFragment.show(activity.getFragmentManager(), "sandboxPay");
                LogUtil.e("sdkcore", "sandbox 加载完成");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("sdkcore", "sandbox 加载异常 error = " + e.toString());
            }

        } else {
            LogUtil.e("sdkcore", "sandbox 不存在设备中");
        }
    }

    /**
     * Reads the file line by line, adding a newline after each line. A read error caught by the
     * inner try still passes the partial text to handleVersionConfig, where bad JSON shows a
     * toast.
     */
    private void parseVersionFile(File versionFile) {
        if (versionFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(versionFile);
                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handleVersionConfig(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.toastShow(TwConnectSDK.getInstance().getActivity(), "version.json读取异常");
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            ToastUtils.toastShow(TwConnectSDK.getInstance().getActivity(), "version.json没找到");
        }
    }

    void downloadSandboxPlugin(String downloadUrl) {
        LogUtil.e("开始下载沙箱插件");
        // The old APK is deleted before downloading. After a failed or rejected download no file
        // exists, so the next launch downloads again instead of checking MD5.
        String sandboxApkFilePath = TwConnectSDK.getInstance().getActivity().getFilesDir() + sandboxApkPath;
        File sandboxFile = new File(sandboxApkFilePath);
        if (sandboxFile.exists()) {
            sandboxFile.delete(); // 删除旧的沙箱文件
            LogUtil.e("存在旧沙箱插件，删掉");
        }

        SDKPlugin.getInstance().showLoadingDialog(TwConnectSDK.getInstance().getActivity(), "沙箱下载中...");

        new FileDownloader().download(TwConnectSDK.getInstance().getActivity(),
                downloadUrl, sandboxApkFilePath, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        LogUtil.e("下载沙箱插件-progress=" + progress);
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtil.e("下载沙箱插件-成功");
                        SDKPlugin.getInstance().dismissLoadingDialog(TwConnectSDK.getInstance().getActivity());
                        String expectedMd5 = sandboxApkMd5;
                        // Rejects the file when the expected MD5 is empty, the file is null, or
                        // the hashes differ. The bad file is deleted so it is never loaded later.
                        if (TextUtils.isEmpty(expectedMd5) || file == null || !verifyMd5(expectedMd5, file)) {
                            LogUtil.e("下载沙箱插件-md5校验失败");
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            ToastUtils.toastShow(TwConnectSDK.getInstance().getActivity(), "沙箱插件校验失败");
                            return;
                        }
                        // 新下载的插件需重新创建classLoader和资源
                        PluginLoaderHolder.getInstance().setPluginClassLoader(null);
                        loadSandbox(TwConnectSDK.getInstance().getActivity(), file);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LogUtil.e("下载沙箱插件-失败 error = " + errorMsg);
                        SDKPlugin.getInstance().dismissLoadingDialog(TwConnectSDK.getInstance().getActivity());
                        ToastUtils.toastShow(TwConnectSDK.getInstance().getActivity(), "沙箱插件下载失败 error=" + errorMsg);
                    }
                });
    }

    /**
     * Hashes the file in 8 KB chunks and compares it with md5, ignoring case. Any exception, such
     * as a missing file, returns false and counts as a mismatch.
     */
    boolean verifyMd5(String md5, File sandboxFile) {
        byte[] buffer = new byte[8192];
        int len;
        FileInputStream digestIS = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digestIS = new FileInputStream(sandboxFile);
            while ((len = digestIS.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] localMd5 = digest.digest();
            // 转换为16进制字符串
            StringBuilder hexString = new StringBuilder();
            // Masking with 0xFF turns signed bytes into 0 to 255, and one hex digit is
            // zero-padded. For example, byte -1 becomes "ff" and byte 10 becomes "a", which is
            // padded to "0a", giving 32 characters in total.
            for (byte b : localMd5) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            String localMd5Str = hexString.toString().toLowerCase(Locale.ROOT); // 转成小写
            LogUtil.e("已存在沙箱插件MD5 = " + localMd5Str);
            LogUtil.e("最新沙箱插件MD5 = " + md5.toLowerCase(Locale.ROOT));
            return localMd5Str.equals(md5.toLowerCase(Locale.ROOT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (digestIS != null) {
                try {
                    digestIS.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 预加载ICU相关类
    private void preloadIcuClasses() {
        // Class.forName initializes each ICU class, and the two format calls build default
        // instances. Any Throwable is logged, and loading continues.
        try {
            // 预加载ICU类
            Class.forName("android.icu.impl.ICUResourceBundle");
            Class.forName("android.icu.impl.ICUResourceBundleReader");
            Class.forName("android.icu.util.ULocale");
            Class.forName("android.icu.util.UResourceBundle");

            // 初始化ICU实例
            NumberFormat.getInstance().format(0);
            DateFormat.getDateInstance();

            LogUtil.e("sdkcore", "ICU classes preloaded successfully for Android 9");
        } catch (Throwable e) {
            LogUtil.e("sdkcore", "Failed to preload ICU classes: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 下载version.json配置文件
     *
     * @param downloadUrl
     */
    private void downloadVersionConfig(String downloadUrl) {
        // Without a current activity the launch ends silently, with no dialog or toast.
        if (TwConnectSDK.getInstance().getActivity() == null) {
            return;
        }
        LogUtil.e("开始下载沙箱配置");
        String versionJsonFilePath = TwConnectSDK.getInstance().getActivity().getFilesDir() + versionJsonPath;
        File versionFile = new File(versionJsonFilePath);
        // Deleting the old copy means a later parse can only see a freshly downloaded file.
        if (versionFile.exists()) {
            versionFile.delete(); // 删除旧的沙箱配置文件
            LogUtil.e("旧沙箱配置存在，删掉");
        }
        // 确保目录存在
        File parentDir = versionFile.getParentFile();
        if (null != parentDir && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        // This loading dialog is dismissed in both onSuccess and onError.
        SDKPlugin.getInstance().showLoadingDialog(TwConnectSDK.getInstance().getActivity(), "沙箱加载中...");
        // 创建下载器
        new FileDownloader().download(
                TwConnectSDK.getInstance().getActivity(),
                downloadUrl,
                versionJsonFilePath,
                new FileDownloader.DownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        LogUtil.e("下载沙箱配置-progress=" + progress);
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtil.e("下载沙箱配置-成功");
                        SDKPlugin.getInstance().dismissLoadingDialog(TwConnectSDK.getInstance().getActivity());
                        // 下载成功后解析配置文件
                        parseVersionFile(file);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LogUtil.e("下载沙箱配置-失败 error = " + errorMsg);
                        SDKPlugin.getInstance().dismissLoadingDialog(TwConnectSDK.getInstance().getActivity());
                        ToastUtils.toastShow(TwConnectSDK.getInstance().getActivity(), "沙箱配置加载失败 error=" + errorMsg);
                    }
                });
    }

    /**
     * optString returns an empty string for missing keys. A missing apk_md5 therefore makes any
     * later download fail verification, and a missing download_url is passed on as is.
     */
    private void handleVersionConfig(String versionJson) {
        try {
            LogUtil.e("最新沙箱配置 json = " + versionJson);
            JSONObject jsonObject = new JSONObject(versionJson);
            String md5 = jsonObject.optString("apk_md5");
            String downloadUrl = jsonObject.optString("download_url");
            // Stored before branching, so the download callback compares against this version's
            // MD5.
            sandboxApkMd5 = md5;
            File sandboxFile = new File(TwConnectSDK.getInstance().getActivity().getFilesDir(), sandboxApkPath);
            if (sandboxFile.exists()) {
                //开启新线程去校验file的本地md5和md5是否相同。
                new Thread(new Md5CheckTask(this, md5, sandboxFile, downloadUrl)).start();
            } else {
                LogUtil.e("不存在沙箱插件，直接下载");
                downloadSandboxPlugin(downloadUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastShow(TwConnectSDK.getInstance().getActivity(), "version.json数据异常");
        }
    }
}
