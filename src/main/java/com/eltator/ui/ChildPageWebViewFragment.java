/*
 * Shows one web page inside the user centre. pageArguments decides whether the title bar is shown
 * and what to load. initWebView configures the WebView and its clients, and onCreateView then
 * loads the URL or, failing that, the inline HTML. The WebViewClient keeps http and https
 * navigation in this view, hands other schemes to the system, and shows or hides the progress bar
 * on page start and finish. Back walks the WebView history before leaving the fragment.
 * onDestroyView stops, detaches and destroys the WebView, then clears the field.
 */
package com.eltator.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 个人中心内嵌网页页（WebFragment 是它的另一个名字）。参数：
 * "url" 要打开的地址；"html_content" 无地址时直接显示的 HTML；"title" 标题栏文字；
 * "hide_titleBar" 为 true 时不显示标题栏（菜单页直接占满内容区）。
 */
public class ChildPageWebViewFragment extends AbsFragmentController<AbsViewModel> implements View.OnClickListener {

    public static final String KEY_URL = "url";
    public static final String KEY_HTML_CONTENT = "html_content";
    public static final String KEY_TITLE = "title";
    public static final String KEY_HIDE_TITLE_BAR = "hide_titleBar";

    private WebView webView;
    private View titleBar;
    private View backButton;
    private TextView titleText;
    private ProgressBar loadingBar;

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_child_page_webview"), container, false);
        titleBar = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_title_bar"));
        backButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        titleText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"));
        loadingBar = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_loading"));
        webView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_webview"));
        backButton.setOnClickListener(this);

        // Never null: missing arguments become an empty Bundle, so the lookups below fall back to
        // their defaults (title bar shown, empty title, nothing to load).
        Bundle args = pageArguments();
        if (args.getBoolean(KEY_HIDE_TITLE_BAR, false)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            // Leaving the title empty here is what lets onReceivedTitle fill in the page's own
            // title later.
            titleText.setText(args.getString(KEY_TITLE, ""));
        }

        // Settings and clients are installed before any load, so the first page already goes
        // through the link handling and progress callbacks.
        initWebView();
        String url = args.getString(KEY_URL);
        String html = args.getString(KEY_HTML_CONTENT);
        // The URL wins when both are given; the HTML is used only when the URL is null or empty.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(html)) {
            // The HTML string is loaded directly with utf-8 encoding, so the page text itself
            // needs no request.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            // With nothing loaded, no page events fire, so the bar has to be hidden here or it
            // would stay visible.
            loadingBar.setVisibility(View.GONE);
            LogUtil.e("ChildPageWebViewFragment: no url and no html content");
        }
        return rootView;
    }

    /**
     * 本页的参数（见类说明）；子类可以自己给出要打开的页面。
     */
    protected Bundle pageArguments() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport plus overview mode lays pages out at their declared width, then zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页地址在本页打开，其他协议（拉起支付、客服等 App）交给系统处理
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load http and https pages itself, keeping
                    // them in this view.
                    return false;
                }
                try {
                    // Any other scheme goes to the system as a VIEW intent. If no app takes it,
                    // the exception is only logged, and returning true still stops the WebView
                    // from loading it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogUtil.e("no app for url " + url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title is filled only while it is empty, so a title passed in the arguments
                // is never replaced. Once a page title is set, later pages do not change it.
                super.onReceivedTitle(view, title);
                // 没传标题时用网页自己的标题
                if (titleText != null && TextUtils.isEmpty(titleText.getText()) && !TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Back first steps through the page history; only when there is nothing left does it
            // pop the fragment.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            try {
                webView.stopLoading();
                // The WebView is taken out of the view tree before it is destroyed.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so the null check in onClick skips the destroyed WebView.
            webView = null;
        }
    }
}
