/*
 * Builds the arguments for the personal-center customer-service page. It reads the address from
 * the current init data, or from the cached init JSON stored under INITLOGINDATA, loads it in the
 * child web page, and hides the title bar. When no address is found, it shows a short inline HTML
 * notice instead.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

/**
 * 个人中心的“客服”页：在内容区打开初始化数据里的客服页面（customer.onkf）。
 */
public class ServerFragment extends ChildPageWebViewFragment {

    @Override
    protected Bundle pageArguments() {
        Bundle args = new Bundle();
        String url = customerServiceUrl();
        // An empty result means no init data, no customer block, or a blank onkf; the page then
        // gets inline HTML instead of a URL.
        if (TextUtils.isEmpty(url)) {
            args.putString(KEY_HTML_CONTENT, "<p style=\"text-align:center;margin-top:40px\">暂无客服信息</p>");
        } else {
            args.putString(KEY_URL, url);
        }
        args.putBoolean(KEY_HIDE_TITLE_BAR, true);
        return args;
    }

    /**
     * 客服页地址：优先用本次初始化的数据，没有时用缓存的初始化数据。
     */
    private String customerServiceUrl() {
        InitBean initBean = TwConnectSDK.getInstance().getInitBean();
        if (initBean == null) {
            String cached = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
            if (!TextUtils.isEmpty(cached)) {
                initBean = JsonUtils.fromJson(cached, InitBean.class);
            }
        }
        // Each level is checked because either the live or the cached bean may lack data or
        // customer; any missing level yields the empty string.
        if (initBean != null && initBean.getData() != null && initBean.getData().getCustomer() != null) {
            return initBean.getData().getCustomer().getOnkf();
        }
        return "";
    }
}
