/*
 * Shows a web page in a dialog. The address comes from the fragment's "path" argument and the
 * window shape from "aspect_ratio". The page's JavaScript reaches NoticeJsBridge as "centerTwSDK"
 * to read common parameters and encoded role info, open links in an external browser or in
 * TwCommonWebActivity, and reload. Links opened through the bridge pass through addSessionParams,
 * except non-http links opened externally. addSessionParams adds app and session ids only for SDK
 * API hosts. onDestroy destroys the WebView and clears the field, which reload checks before
 * touching it.
 */
package com.eltator.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mrljdx.security.SecurityUtils;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NoticeDialog extends AbsDialogFragmentViewController {

    /**
     * Set in initView and cleared in onDestroy. Bridge calls must check it for null.
     */
    private WebView webView;
    private String path;
    private ImageView closeButton;

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_activity";
    }


    @Override
    public void initView(View viewRoot) {
        // View ids are looked up from their resource names at runtime.
        webView = viewRoot.findViewById(TwUtils.addRInfo("id", "eltator_webview_notice"));
        closeButton = viewRoot.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoticeDialog.this.dismiss();
            }
        });
        webView.getSettings().setUseWideViewPort(true);//自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // This later call replaces the SINGLE_COLUMN setting above, so NARROW_COLUMNS is the
        // layout in effect.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Only works because JavaScript was enabled above. Pages call the methods as
        // window.centerTwSDK.
        webView.addJavascriptInterface(new NoticeJsBridge(getActivity()), "centerTwSDK");
        path = getArguments().getString("path");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);//设置透明
        webView.loadUrl(path);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        Log.e("eltator", tag);
    }

    /**
     * 销毁时释放 WebView
     */
    @Override
    public void onDestroy() {
        // If initView never ran, webView is null here. The try lets the NullPointerException be
        // caught rather than crash.
        super.onDestroy();
        try {
            webView.setOnKeyListener(null);
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.destroy();
            // Clearing the field lets reload see that the WebView is gone.
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A missing argument reads as 0.0, which makes one side of the window collapse to just
            // the margin or to zero.
            double aspectRatio = getArguments().getFloat("aspect_ratio");
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(outMetrics);
            if (getDialog() != null && getDialog().getWindow() != null) {
                // The margin is subtracted from the height before the landscape width is derived,
                // and added to the height in portrait.
                float margin = getActivity().getResources().getDimension(TwUtils.addRInfo(getActivity(), "dimen", "eltator_dialog_activity_close_button_size"));
                final int width;
                final int height;
                // Worked examples with margin 60 and ratio 1.5. Landscape 1920×1080 gives height
                // 972 and width (972-60)×1.5 = 1368. Portrait 1080×1920 gives width 972 and height
                // 972×1.5+60 = 1518.
                if (outMetrics.widthPixels > outMetrics.heightPixels) {
                    height = (int) (outMetrics.heightPixels * 0.9);
                    width = (int) ((height - margin) * aspectRatio);
                } else {
                    width = (int) (outMetrics.widthPixels * 0.9);
                    height = (int) (width * aspectRatio + margin);
                }
                getDialog().getWindow().setLayout(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Host names are compared case-insensitively. A url with no host, such as a non-http scheme,
     * never matches and comes back unchanged. The session id is sent twice, as sessionid and as
     * phpsessid.
     */
    private String addSessionParams(String orgUrl) {
        // The session goes only to the SDK's own hosts; any other address stays as it is.
        boolean sdkHost = false;
        for (String host : BaseService.getSdkApiHostList(getActivity())) {
            String own = Uri.parse(host).getHost();
            if (own != null && own.equalsIgnoreCase(Uri.parse(orgUrl).getHost())) {
                sdkHost = true;
            }
        }
        if (!sdkHost) {
            return orgUrl;
        }
        int wenhao = orgUrl.indexOf("?");
        int jinghao = orgUrl.indexOf("#");
        if (orgUrl.contains("#")) {
            if (wenhao != -1 && wenhao < jinghao) {
                orgUrl = orgUrl.split("#")[0] + "&appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid() +
                        "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "#" + orgUrl.split("#")[1];
            } else {
                orgUrl = orgUrl.split("#")[0] + "?appid=" + TwBaseInfo.gAppId +
                        "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid()
                        + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "#" + orgUrl.split("#")[1];
            }
            return orgUrl;
        }
        // With no '#' and no '?', the parameters start with '?'. With a '?' and no '#', jinghao is
        // -1, so they are joined with '&'.
        if (wenhao == -1) {
            orgUrl = orgUrl + "?appid=" + TwBaseInfo.gAppId
                    + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid()
                    + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid();
            return orgUrl;
        } else {
            int wenhao1 = orgUrl.lastIndexOf("?");
            if (wenhao1 == -1 || wenhao1 < jinghao) {
                orgUrl = orgUrl + "?appid=" + TwBaseInfo.gAppId
                        + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid()
                        + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid();
            } else {
                orgUrl = orgUrl + "&appid=" + TwBaseInfo.gAppId
                        + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid()
                        + "&phpsessid=" + TwBaseInfo.gSessionObj.getSessionid();
            }

        }
        return orgUrl;
    }

    /**
     * An inner, non-static class, so its methods can reach the dialog's webView, addSessionParams
     * and startActivity.
     */
    public class NoticeJsBridge {

        public NoticeJsBridge(Context context) {
        }

        @JavascriptInterface
        public String getCommonParams() {
            // Returns an empty string when there is no parameter map. If a put fails, the JSON
            // built so far is still returned.
            Map<String,String> params =  TwHttpUtils.getInstance().getCommonParams();
            if (params == null){
                return "";
            }
            JSONObject commonObject = new JSONObject();
            Set<String> keys = params.keySet();
            try {
                for (String key :keys){
                    commonObject.put(key,params.get(key));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return commonObject.toString();
        }

        @JavascriptInterface
        public String getRoleInfo() {
            try {
                // Returns the fixed prefix, then the MD5 of the role JSON, then nativeAes output
                // of the same JSON text. It returns "" when there is no stored extra data, when
                // parsing gives null, or on any exception.
                String temp = TwConnectSDK.getInstance().getUserExtraDataString();
                if (!TextUtils.isEmpty(temp)) {
                    TWUserExtraData data = JsonUtils.fromJson(temp, TWUserExtraData.class);
                    if (data == null) {
                        return "";
                    }
                    JSONObject jsonObject = new JSONObject();
                    // parseInt throws on a non-numeric app id or uid. The outer catch then makes
                    // the method return "".
                    jsonObject.put("appid", Integer.parseInt(TwBaseInfo.gAppId));
                    jsonObject.put("role_server_id", data.getServerID());
                    jsonObject.put("role_id", data.getRoleID());
                    jsonObject.put("role_level", data.getRoleLevel());
                    jsonObject.put("username", TwBaseInfo.gSessionObj.getUname());
                    jsonObject.put("uid", Integer.parseInt(TwBaseInfo.gSessionObj.getUid()));
                    String secret = MD5.getMD5String(jsonObject.toString());
                    String roleInfo = "abcdefghijklmnop" + secret
                            + SecurityUtils.nativeAes(jsonObject.toString(), "abcdefghijklmnop", 0);
                    return roleInfo;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";

        }

        /**
         * 在外置浏览器打开
         *
         * @param url
         */
        @JavascriptInterface
        public void openExternalBrowser(String url) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            LogUtil.e("eltator", "openExternalBrowser = " + url);
            // Only addresses starting with "http" get session parameters. Other schemes go to the
            // VIEW intent as given.
            if (url.startsWith("http") || url.startsWith("https")) {
                url = addSessionParams(url);
            }
            LogUtil.e("eltator", "打开外部浏览器 = " + url);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }

        /**
         * 在内部h5打开
         *
         * @param url
         */
        @JavascriptInterface
        public void openInnerBrowser(String url) {
            LogUtil.e("eltator", "openInnerBrowser = " + url);
            // Unlike the external case, every address goes through addSessionParams here, whatever
            // its scheme.
            url = addSessionParams(url);
            LogUtil.e("eltator", "打开内部webview = " + url);
            Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
        }


        @JavascriptInterface
        public void reload() {
            // Bridge methods run on a background thread; the WebView is called on its own thread.
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the Runnable, because onDestroy can clear the field
                        // between posting and running.
                        if (webView != null) {
                            webView.reload();
                        }
                    }
                });
            }
        }
    }
}
