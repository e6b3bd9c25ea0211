/*
 * A dialog fragment showing a user menu: a close button, three tabs (account, announcement,
 * server) that swap a child fragment into one content frame, and a list of configurable entries
 * that open web pages in that same frame. initView wires the views, shows the account page first,
 * registers a listener for unread notices, builds the empty list and asks the presenter for menu
 * config and user overview. loadMenuConfig(PersonalCenterConfig) then fills the list and may open
 * the activity entry by default. Tabs and list selection are kept exclusive: checking a tab clears
 * the list highlight, and opening a list item unchecks every tab.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.internal.usercenter.view.HorizontalListView;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.net.model.UserOverviewBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.MobileInfoUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeMenuDialog extends AbsDialogFragmentViewController<MenuPresenter> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Argument key whose value initView forwards to AccountFragment as "jump"; when any arguments
     * are present, loadMenuConfig also skips opening the activity page by default.
     */
    public static final String CHILD_JUMP_KEY = "child_jump";

    public ImageView closeButton;

    public RadioGroup menuRadioGroup;
    public RadioButton accountRadio;

    public RadioButton announcementRadio;

    public RadioButton serverRadio;

    public FrameLayout contentFrame;

    public TextView userNameText;

    /**
     * Typed as AdapterView because the layout may supply either a ListView or a
     * HorizontalListView; initMenuList branches on which one it got.
     */
    public AdapterView menuListView;
    public MenuAdapter menuAdapter;

    public LinearLayout menuLayout;
    public View noticeView;

    /**
     * Held so onDestroy can remove the same instance from the UserOverviewManager singleton it was
     * added to.
     */
    public UnreadNoticeListener noticeListener;

    // 获取状态栏高度
    private int getStatusBarHeight(Activity activity) {
        // Looks the platform dimension up by name; getIdentifier gives 0 when it is absent, and
        // then 0 is returned as the height.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    //获取虚拟菜单的高度，若无则返回0
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Appends every pair as "&key=value", URL-encoding only the value as UTF-8, so the url should
     * already carry a query part, e.g. "page?a=1" becomes "page?a=1&game_id=..."; pair order
     * follows HashMap iteration, not insertion. Values go through "" + so a null field becomes the
     * text "null". The url is reassigned only after the loop ends, so any exception returns it
     * unchanged.
     */
    private String appendUserParams(TWUserExtraData data, String url) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("role_id", data.getRoleID());
            params.put("role_name", data.getRoleName());
            params.put("server_id", data.getServerID());
            params.put("server_name", data.getServerName());
            params.put("userid", TwBaseInfo.gSessionObj.getUid());
            params.put("game_id", TwBaseInfo.gAppId);
            params.put("platform", "pc");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> me : params.entrySet()) {
                String key = "" + me.getKey();
                String value = "" + me.getValue();
                sb.append("&").append(key).append("=").append(URLEncoder.encode(value, "utf-8"));
            }
            url = url + sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * 刘海屏横屏且旋转90度时，将对话框按状态栏高度偏移
     */
    private void applyBangScreenOffset(View view) {
        // Everything sits in a Throwable catch, so a failure here only prints and leaves the
        // window where it was; the offset applies only in landscape, on a bang screen as
        // MobileInfoUtil reports it, with rotation 90.
        try {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (MobileInfoUtil.isBangScreen(getActivity())) {
                    WindowManager windowManager = getDialog().getWindow().getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    int rotation = display.getRotation();
                    if (Surface.ROTATION_90 == rotation) {

                        int statusHeight = getStatusBarHeight(getActivity());

                        LogUtil.e("状态栏高度 = " + statusHeight);
                        if (getDialog() != null && getDialog().getWindow() != null) {
                            // A height of 0 means the dimension was not found, so the window
                            // position is left untouched.
                            if (statusHeight > 0) {
                                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                                params.x = statusHeight;
                                getDialog().getWindow().setAttributes(params);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the dialog and its window exist and the display is wider than tall.
     */
    private boolean isLandscapeScreen() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (metrics.widthPixels > metrics.heightPixels) {
                return true;
            }
        }

        return false;
    }

    @Override
    public MenuPresenter provide() {
        return new MenuPresenter(this);
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_home_menu";
    }

    @Override
    public void initView(View view) {

        // Each view id is resolved at run time from its resource name through TwUtils.addRInfo
        // rather than a generated R constant.
        closeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        menuRadioGroup = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rg_account_menu"));
        accountRadio = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rb_account"));
        announcementRadio = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rb_announcement"));
        serverRadio = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rb_server"));
        contentFrame = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_fl_content"));
        userNameText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_user_name"));
        menuListView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "twanan_list_view_menu"));
        noticeView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_view_announcement_notice"));

        closeButton.setOnClickListener(this);

        // The first page is always AccountFragment; when arguments exist, the child_jump value
        // (null if the key is missing) goes in as "jump". commitAllowingStateLoss avoids an
        // exception if the state is already saved.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        AccountFragment fragment = new AccountFragment();
        if (getArguments() != null) {
            Bundle args = new Bundle();
            args.putString("jump", getArguments().getString(CHILD_JUMP_KEY));
            fragment.setArguments(args);
        }
        transaction
                .replace(contentFrame.getId(), fragment)
                .commitAllowingStateLoss();

        applyBangScreenOffset(view);

        // Checked before the listeners are attached, so onCheckedChanged does not fire and replace
        // the AccountFragment just added, which would drop its jump argument.
        accountRadio.setChecked(true);
        accountRadio.setOnCheckedChangeListener(this);
        announcementRadio.setOnCheckedChangeListener(this);
        serverRadio.setOnCheckedChangeListener(this);

        //设置用户名
        if (TwBaseInfo.gSessionObj != null) {
            userNameText.setText(TwBaseInfo.gSessionObj.getUname());
        }

        // Keeps the unread badge noticeView in step with each user overview update.
        noticeListener = new UnreadNoticeListener();
        UserOverviewManager.getInstance().addListener(noticeListener);

        // The adapter must exist before the config requests below, because loadMenuConfig writes
        // into menuAdapter.
        initMenuList();

        viewModel.loadMenuConfig();
        viewModel.loadUserOverview();

        LogReportUtils.getDefault().onIntervalReport("160");
    }

    public void initMenuList() {
        // Starts empty; loadMenuConfig supplies the items later.
        menuAdapter = new MenuAdapter(getActivity(), new ArrayList<>());
        if (menuListView instanceof ListView) {

            ListView listView = (ListView) menuListView;
            listView.setVerticalScrollBarEnabled(false);
            listView.setAdapter(menuAdapter);

            //去除分割线
            listView.setDivider(null);
        } else if (menuListView instanceof HorizontalListView) {
            ((HorizontalListView) menuListView).setAdapter(menuAdapter);
        } else {
            // Any other view type gets a toast and dismisses the dialog, and no item click
            // listener is attached.
            ToastUtils.toastShow(getActivity(), "当前资源不适配该设备");
            dismiss();
            return;
        }
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the entry that is already selected does nothing, so its page is not
                // reloaded.
                if (menuAdapter.getSelectedPosition() == position) {
                    //重复点击
                    return;
                }

                // Entries flagged with isThird == 1 open only after the user agrees in the tips
                // dialog.
                if (menuAdapter.getItems().get(position).getIsThird() == 1) {
                    //需要提示第三方
                    showThirdPartyTipsDialog(position, menuAdapter.getItems().get(position).getThirdTips());
                } else {
                    openMenuItem(position);
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button that became checked acts; the unchecked calls that follow from clearing
        // other buttons fall through.
        if (isChecked) {

            // Clears the list highlight so a tab and a list entry never look selected together.
            menuAdapter.setSelectedPosition(-1);
            if (buttonView == accountRadio) {
                LogReportUtils.getDefault().onIntervalReport("190");
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(contentFrame.getId(), new AccountFragment())
                        .commitAllowingStateLoss();

                // Without a RadioGroup the buttons do not exclude each other, so the other two are
                // unchecked here by hand; those calls re-enter this method with isChecked false
                // and do nothing.
                if (null == menuRadioGroup) {
                    announcementRadio.setChecked(false);
                    serverRadio.setChecked(false);
                }
            } else if (buttonView == announcementRadio) {
                LogReportUtils.getDefault().onIntervalReport("460");
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(contentFrame.getId(), new AnnouncementFragment())
                        .commitAllowingStateLoss();
                if (null == menuRadioGroup) {
                    accountRadio.setChecked(false);
                    serverRadio.setChecked(false);
                }
            } else if (buttonView == serverRadio) {
                LogReportUtils.getDefault().onIntervalReport("530");
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(contentFrame.getId(), new ServerFragment())
                        .commitAllowingStateLoss();
                if (null == menuRadioGroup) {
                    accountRadio.setChecked(false);
                    announcementRadio.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Counterpart of hideFloatIfAllowed in show, so the floating window returns once the
        // dialog is gone.
        FloatWindow.getInstance().showFloatIfAllowed();

        // Null when initView never ran, so there is nothing to remove.
        if (noticeListener != null) {
            UserOverviewManager.getInstance().removeListener(noticeListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Ratios come from string resources; a missing, unparsable or non-positive value falls
        // back to 1.6 for width and 1.5 for height.
        float ratioW, ratioH;
        try {
            String wSStr = getResources().getString(TwUtils.addRInfo(getActivity(), "string", "eltator_home_menu_fragemnt_w_radio"));
            String hSStr = getResources().getString(TwUtils.addRInfo(getActivity(), "string", "eltator_home_menu_fragemnt_h_radio"));
            ratioW = Float.parseFloat(wSStr);
            ratioH = Float.parseFloat(hSStr);

            if (ratioW > 0 && ratioH > 0) {
            } else {
                ratioW = 1.6f;
                ratioH = 1.5f;
            }
        } catch (Throwable e) {
            ratioW = 1.6f;
            ratioH = 1.5f;
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Landscape: height fills the screen and width is height times ratioW, lowered by 0.1
            // until it fits. On a 1600x1080 screen, 1.6 gives 1728, too wide; 1.5 gives 1620,
            // still too wide; 1.4 gives 1512, which fits.
            if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels) {
                //横屏
                while (mDisplayMetrics.heightPixels * ratioW * 1.0 > mDisplayMetrics.widthPixels) {
                    ratioW -= 0.1;

                    if (ratioW == 1.0) {
                        break;
                    }
                }
                getDialog().getWindow().setLayout(
                        (int) ((mDisplayMetrics.heightPixels) * ratioW),
                        (int) ((mDisplayMetrics.heightPixels) * (1.0F)));

                int styleId = TwUtils.addRInfo(getActivity(), "style", "eltator_home_menu_dialog_anim_land");
                getDialog().getWindow().setWindowAnimations(styleId);
                getDialog().getWindow().setGravity(Gravity.LEFT);
            } else {
                //竖屏
                while (mDisplayMetrics.widthPixels * ratioH * 1.2 > mDisplayMetrics.heightPixels) {
                    ratioH -= 0.1;

                    if (ratioH <= 1.0) {
                        ratioH = 1.0f;
                        break;
                    }
                }
                getDialog().getWindow().setLayout(
                        (int) ((mDisplayMetrics.widthPixels) * (1.0F)),
                        (int) ((mDisplayMetrics.widthPixels) * ratioH));

                int styleId = TwUtils.addRInfo(getActivity(), "style", "eltator_home_menu_dialog_anim");
                getDialog().getWindow().setWindowAnimations(styleId);
                getDialog().getWindow().setGravity(Gravity.BOTTOM);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

        // Hidden once the dialog is shown; onDestroy shows it again.
        FloatWindow.getInstance().hideFloatIfAllowed();
    }

    public void clearMenuSelection() {
        // Without a RadioGroup each button is unchecked on its own; either way, onCheckedChanged
        // ignores unchecking, so the current child page stays.
        if (null == menuRadioGroup) {
            accountRadio.setChecked(false);
            announcementRadio.setChecked(false);
            serverRadio.setChecked(false);
        } else {
            menuRadioGroup.clearCheck();
        }
    }

    /**
     * Activity entries need role data parsed from the SDK's extra-data JSON; without a role id and
     * name, a toast asks the user to enter the game and nothing changes. If appendUserParams
     * throws through the outer catch, url stays empty and the page still opens. Other entries use
     * their url as it is.
     */
    public void openMenuItem(int position) {
        String url = "";
        if (menuAdapter.getItems().get(position).isActivity()) {
            TWUserExtraData data = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
            try {
                if (data != null && !TextUtils.isEmpty(data.getRoleID()) && !TextUtils.isEmpty(data.getRoleName())) {

                } else {
                    ToastUtils.toastShow(getActivity(), "请先进入游戏");
                    return;
                }
                url = appendUserParams(data, menuAdapter.getItems().get(position).getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            url = menuAdapter.getItems().get(position).getUrl();
        }
        // Tabs are cleared first, then this entry is highlighted, keeping the two selections
        // exclusive.
        clearMenuSelection();
        menuAdapter.setSelectedPosition(position);
        ChildPageWebViewFragment fragment = new ChildPageWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("hide_titleBar", true);
        fragment.setArguments(args);

        getChildFragmentManager()
                .beginTransaction()
                .replace(contentFrame.getId(), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Cannot be cancelled from outside; "reject" only closes it and keeps the current page, and
     * "agree" closes it and then opens the entry at the captured position.
     */
    public void showThirdPartyTipsDialog(int position, String content) {
        TwCommomDialog dialog = new TwCommomDialog();
        dialog.setTitle("温馨提示");
        dialog.setShowOneBtn(false);
        dialog.setContent(content);
        dialog.setDiaCancelable(false);
        dialog.setLeftBtnText("拒绝");
        dialog.setRightBtnText("同意");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openMenuItem(position);
            }
        });
        dialog.show(getActivity(), "ThirdTipsDialog");
    }

    /**
     * Code 500 with desc "x" and requestId "abc" shows "错误码：500 x[requestId=abc]".
     */
    public void showErrorToast(int code, String desc, String requestId) {
        ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + desc + "[requestId=" + requestId + "]");
    }


    /**
     * An hdConfig with a non-empty url is marked as an activity and put at index 0 of the entry
     * list, creating the list if it was null. If the list ends up empty, the list view is hidden
     * only when the adapter holds nothing yet; items from an earlier call stay visible.
     */
    public void loadMenuConfig(PersonalCenterConfig config) {
        boolean customActivity = false;
        if (config.getData().getHdConfig() != null && !TextUtils.isEmpty(config.getData().getHdConfig().getUrl())) {
            customActivity = true;
            config.getData().getHdConfig().setActivity(true);

            if (config.getData().getUiConfigList() == null) {
                config.getData().setUiConfigList(new ArrayList<>());
            }

            config.getData().getUiConfigList().add(0, config.getData().getHdConfig());
        }

        if (config.getData().getUiConfigList() != null && config.getData().getUiConfigList().size() > 0) {
            menuAdapter.setItems(config.getData().getUiConfigList());
            menuAdapter.notifyDataSetChanged();
        } else {
            if (menuAdapter.getCount() <= 0) {
                menuListView.setVisibility(View.GONE);
            }
        }

        //默认进入营销活动 (not over a page asked for with child_jump)
        if (customActivity && getArguments() == null) {
            // Index 0 is selected because hdConfig was inserted there above; without a role id and
            // name the account page stays.
            TWUserExtraData data = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
            if (data != null) {
                try {
                    if (!TextUtils.isEmpty(data.getRoleID()) && !TextUtils.isEmpty(data.getRoleName())) {
                        String url = appendUserParams(data, config.getData().getHdConfig().getUrl());
                        clearMenuSelection();
                        menuAdapter.setSelectedPosition(0);
                        ChildPageWebViewFragment fragment = new ChildPageWebViewFragment();
                        Bundle args = new Bundle();
                        args.putString("url", url);
                        args.putBoolean("hide_titleBar", true);
                        fragment.setArguments(args);

                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(contentFrame.getId(), fragment)
                                .commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Shows noticeView when the overview reports unread notices and hides it otherwise; a null
     * bean or a missing view leaves it unchanged.
     */
    public class UnreadNoticeListener implements UserOverviewManager.UserOverviewListener {

        @Override
        public void onUserOverviewChanged(UserOverviewBean userOverviewBean) {
            if (noticeView != null && userOverviewBean != null) {
                if (userOverviewBean.getData().getUiConfig().isNoticeHasUnread()) {
                    noticeView.setVisibility(View.VISIBLE);
                } else {
                    noticeView.setVisibility(View.GONE);
                }
            }
        }
    }
}
