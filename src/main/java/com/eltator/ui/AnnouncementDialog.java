/*
 * Shows an announcement pop-up whose title, body and action buttons come from a serializable
 * PopInfo passed in the fragment arguments under POP_INFO. initView binds the layout views, sets
 * up the WebView and then calls showPopInfo, which has to run after binding because it writes into
 * those views. Each generated button maps its meaning string to one action: copy text, close, bind
 * a phone, log out, quit the app or open a web link. onStart sizes the window, and onDestroy
 * releases the WebView that initView set up.
 */
package com.eltator.ui;

import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.AnnouncementBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

//公告弹窗
public class AnnouncementDialog extends AbsDialogFragmentViewController implements View.OnClickListener {

    /**
     * Argument key under which the caller stores the PopInfo; showPopInfo reads it with
     * getSerializable, so the arguments bundle has to be set before the view is created.
     */
    public static final String POP_INFO = "popInfo";
    private WebView webView;
    private ImageView closeButton;

    private AnnouncementBean.Data.PopInfo popInfo;

    private TextView titleView;
    private TextView contentView;
    private LinearLayout buttonList;
    /**
     * Link that shouldOverrideUrlLoading lets load inside this WebView; any other link is handed
     * to a separate activity.
     */
    private String url;


    public void showPopInfo() {
        // When the argument is missing the method returns with the title, body and buttons left as
        // the layout defines them.
        popInfo = (AnnouncementBean.Data.PopInfo) getArguments().getSerializable(POP_INFO);
        if (popInfo != null) {
            contentView.setVisibility(View.VISIBLE);
            titleView.setText(popInfo.getContentTitle());
            contentView.setText(popInfo.getContentBody());
            List<AnnouncementBean.Data.PopInfo.Button> list = popInfo.getContentButtons();
            // An absent or empty button list leaves buttonList at its layout visibility and adds
            // no buttons.
            if (list != null && list.size() > 0) {
                buttonList.setVisibility(View.VISIBLE);
                for (int i = 0; i < list.size(); i++) {
                    Button button = (Button) LayoutInflater.from(getActivity()).inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_view_announcement_button"), null, false);
                    if (button != null) {
                        // Zero width with weight 1 splits the row equally: with three buttons each
                        // gets a third of the row, less the margins.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        // Only buttons after the first get a left margin, so gaps fall between
                        // buttons and not before the first one.
                        if (i > 0) {
                            params.setMargins((int) getActivity().getResources().getDimension(TwUtils.addRInfo(getActivity(), "dimen", "tw_dp_5")), 0, 0, 0);
                        }
                        button.setLayoutParams(params);
                        final AnnouncementBean.Data.PopInfo.Button buttonInfo = list.get(i);
                        button.setText(buttonInfo.getName());
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Meanings are matched exactly and case-sensitively; each handled
                                // case returns early. The copy action puts meaningExt on the
                                // clipboard and leaves the dialog open.
                                if ("copy".equals(buttonInfo.getMeaning())) {
                                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("label", buttonInfo.getMeaningExt());
                                    clipboardManager.setPrimaryClip(clipData);
                                    ToastUtils.toastShow(getActivity(),"文本已复制到剪贴板");
                                    return;
                                }
                                if ("userBack".equals(buttonInfo.getMeaning())) {
                                    dismiss();
                                    return;
                                }
                                // The bind-phone view opens on top while this dialog stays open.
                                if ("bindPhone".equals(buttonInfo.getMeaning())) {
                                    TwConnectSDK.getInstance().showBindPhoneView(getActivity());
                                    return;
                                }
                                if ("userLogout".equals(buttonInfo.getMeaning())) {
                                    TwConnectSDK.getInstance().sdkLogout(getActivity());
                                    dismiss();
                                    return;
                                }
                                // Dismisses first, then finishes every activity in the task of the
                                // SDK's activity and ends the process, so nothing after
                                // System.exit runs.
                                if ("appLogout".equals(buttonInfo.getMeaning())) {
                                    dismiss();
                                    TwConnectSDK.getInstance().getActivity().finishAffinity();
                                    System.exit(0);
                                    return;
                                }
                                if ("onFile".equals(buttonInfo.getMeaning())) {
                                    Intent gotoBrowser = new Intent();
                                    gotoBrowser.setAction(Intent.ACTION_VIEW);
                                    LogUtil.e("eltator","打开外部浏览器 = "+buttonInfo.getMeaningExt());
                                    Uri browserUri = Uri.parse(buttonInfo.getMeaningExt());
                                    String scheme = browserUri.getScheme();
                                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                                        return;
                                    }
                                    gotoBrowser.setData(browserUri);
                                    gotoBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
                                    getActivity().startActivity(gotoBrowser);
                                    return;
                                }
                                // Reached for any unrecognised meaning, including a null one,
                                // which simply closes the dialog.
                                dismiss();
                            }
                        });
                        buttonList.addView(button);
                    }
                }
            }
        }
    }
    /**
     * Logs after the normal dismissal; the close icon and the button actions all close the dialog
     * through this method.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("eltator", "news dialog dismiss");
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_announcement";
    }

    @Override
    public void initView(View view) {
        // A null layout leaves nothing to fill, so the dialog closes at once.
        if (view == null) {
            dismiss();
            return;
        }
        webView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_webview"));
        closeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        titleView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"));
        this.contentView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_content"));
        buttonList = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_button_list"));
        closeButton.setOnClickListener(this);
        this.contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // NARROW_COLUMNS replaces the SINGLE_COLUMN set a few lines up, since the later call wins.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Once the host activity is gone or finishing, the navigation is swallowed rather
                // than starting anything.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return true;
                }
                // Returning true in both branches keeps the WebView from following links on its
                // own: a link equal to the url field loads here, and any other opens
                // TwCommonWebActivity with the link as its url extra.
                if (!url.equals(AnnouncementDialog.this.url)) {
                    getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Back presses and outside touches do not close the dialog; only the close icon or a
        // button action does.
        setCancelable(false);
        showPopInfo();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            dismiss();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears, stops and destroys the WebView to release it; the catch covers cases such as
        // webView never having been bound because initView returned early.
        try {
            webView.setOnKeyListener(null);
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        try {
            // A fixed dialog size comes from two dimension resources when both exist and are
            // positive; a missing resource throws, the exception is ignored and the fallback below
            // applies.
            float width = getResources().getDimension(TwUtils.addRInfo(getActivity(), "dimen", "eltator_announcement_dialog_width"));
            float height = getResources().getDimension(TwUtils.addRInfo(getActivity(), "dimen", "eltator_announcement_dialog_height"));
            if (width > 0 && height > 0) {
                getDialog().getWindow().setLayout((int) width, (int) height);
                return;
            }
        } catch (Exception e) {
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The fallback is a square of 80% of the shorter screen side: on a 1920 by 1080
            // landscape screen that is 0.8 × 1080 = 864, giving 864 by 864 pixels.
            int size = dm.widthPixels > dm.heightPixels ? (int) (0.8f * dm.heightPixels) : (int) (0.8f * dm.widthPixels);
            getDialog().getWindow().setLayout(size, size);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Logs the tag each time the dialog is shown.
        Log.e("eltator", tag);
    }

    @Override
    public AbsViewModel provide() {
        return null;
    }

}
