/*
 * Shows a draggable floating button over an activity, as a single shared PopupWindow. attach binds
 * an activity, builds the view once, starts a timer that swaps in the edge icon after about three
 * seconds, and reloads the user overview and the activity pop. Touch handling drags the window,
 * keeps it inside the screen height, snaps it to the nearer side on release and restarts the
 * timer; a tap goes on to the click listener. The click opens an H5 page, a delayed activity pop
 * dialog, or the home menu. Config flags, a shake sensor and login state decide visibility, and
 * destroy undoes what attach set up.
 */
package com.eltator.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.dialog.DialogShowManager;
import com.bumptech.glide.Glide;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.ActivityPopBean;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.net.model.AuthenticationEvent;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.net.model.UserOverviewBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility")
public class FloatWindow extends PopupWindow implements View.OnTouchListener {

    /**
     * Created lazily by getInstance and kept after destroy, so a later attach reuses the same
     * window object.
     */
    private static FloatWindow instance = null;
    private Activity activity;

    // 基于屏幕左上角的位置

    private int baseY = 0; // 窗口基准 y
    /**
     * baseX and baseY hold the window's resting position. baseX is only ever 0 or the real screen
     * width, and drag deltas are added to both.
     */
    private int baseX = 0;

    /**
     * Raw screen coordinates of the press, so drag deltas do not depend on the button's own
     * offset.
     */
    private int touchDownX; // 按下 x 坐标


    private int touchDownY; // 按下 y 坐标



    /**
     * Current dragged position; windowY becomes baseY on release, while baseX is updated only by
     * snapToEdge.
     */
    private int windowY; // 移动的y
    private int windowX; // 移动的x

    /**
     * Stays 0 until the first layout pass, so until then a drag may go down to the full screen
     * height.
     */
    private int buttonHeight; // 按钮的高度

    private ImageButton floatButton;

    private int screenHeight; // 屏幕的高度

    /**
     * When true, taps are ignored by the click listener.
     */
    private boolean eventPending;  // 事件挂起时不响应点击
    /**
     * Set shortly before the edge icon appears, so the next press restores the full icon instead
     * of opening anything.
     */
    private boolean pendingReset;   // 默认图标待恢复标记

    /**
     * True when the window rests on the right edge; the x position is then the screen width minus
     * the content width.
     */
    private boolean rightSide = false;  // 右侧
    /**
     * When it carries a non-empty event address, a press skips the icon restore.
     */
    private GameEventBean gameEvent; // 自定义事件

    /**
     * Doubles as the built flag: attach runs initView only while this is null, and destroy clears
     * it.
     */
    private View floatView;
    /**
     * When useMixSdk is 1, a click opens mixSdkUrl in the web activity, taken from the cached
     * ui_config.
     */
    private int useMixSdk;
    private String mixSdkUrl;

    // 配置要求隐藏浮球（meta-data 或 ui_config.show_buoy == 0）
    private boolean hiddenByConfig = false;

    /**
     * Held while the authentication event picks and shows a dialog.
     */
    public final Object dialogLock = new Object();
    private  Timer timer;
    private  TimerTask timerTask;
    private int tickCount; // 定时器计数 (100ms * 30 = 3s)
    private   View contentRoot; // 根节点

    private View noticeView; // 通知红点

    /**
     * Registered once with UserOverviewManager in initView and removed in destroy.
     */
    private NoticeDotListener overviewListener;

    // 手动触发入口配置（setManualPop 注入；null 表示走默认 HomeMenuDialog）
    private ActivityPopBean.Data manualPopData = null;


    /**
     * Cancels both the Timer and its task and zeroes the tick count; safe to call when nothing is
     * scheduled.
     */
    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        tickCount = 0;
    }

    /**
     * An empty or null value means drawable icons are used; otherwise the timer and touch code
     * load this URL with Glide.
     */
    private String iconUrl = "";

    /**
     * The instance is built under the class lock, and the second null check stops two threads from
     * both building one.
     */
    public static FloatWindow getInstance() {

        if (instance == null) {
            synchronized (FloatWindow.class) {
                if (instance == null) {
                    instance = new FloatWindow();
                }
            }
        }

        return instance;
    }


    /**
     * 判断是否支持摇一摇
     *
     * @return true是 false否
     */
    private boolean isSensorEnabled() {
        // True only when the device supports the sensor and the stored preference enables it; the
        // show and hide helpers defer to the sensor in that case.
        boolean enable = false;
        if (TurnHideSensorUtils.getInstance().isSupportSensor(activity)) {
            enable = (boolean) SPUtils.get(activity, SPUtils.SUPPORTSENSOR, false);
        }
        return enable;
    }


    /**
     * Builds the button once per attach cycle: registers for events, inflates the layout, wires
     * touch and click, applies the hide config, sizes the window and shows it.
     */
    private void initView() {

        // The guard keeps this instance from being registered twice when initView runs again after
        // destroy and attach.
        if (!EventBus.getDefault().isRegistered(FloatWindow.this)) {
            EventBus.getDefault().register(FloatWindow.this);
        }


        LayoutInflater inflater = LayoutInflater.from(activity);
        // Layout, view ids, drawables and dimens are all looked up by type and name through
        // TwUtils.addRInfo.
        floatView = inflater.inflate(TwUtils.addRInfo(activity, "layout", "eltator_service_floatwindow"), null, false);
        noticeView = floatView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_view_point_notice"));
        floatButton = floatView.findViewById(TwUtils.addRInfo(activity, "id", "img_floatwindows"));
        floatButton.setBackgroundResource(TwUtils.addRInfo(activity, "drawable", getDefaultIconName()));
        // 根节点
        contentRoot = (((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0));

        // 为了计算按钮的高度
        floatButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The height is only known after layout; the listener removes itself so it runs
                // once.
                buttonHeight = floatButton.getHeight();
                floatButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // The touch listener sees events first; the click listener only fires when onTouch leaves
        // the gesture to the view.
        floatButton.setOnTouchListener(this);

        /*** 浮球点击入口：H5 地址、手动触发活动弹窗或默认菜单 ***/
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReportUtils.getDefault().onIntervalReport("150");
                if (!eventPending) {
                    // use_mix_sdk == 1 时直接打开 H5 地址
                    if (useMixSdk == 1) {
                        // The H5 entry takes priority over both the activity pop and the menu.
                        activity.startActivity(new Intent(activity, TwCommonWebActivity.class).putExtra("url", mixSdkUrl));
                        return;
                    }
                    // 存在手动触发配置时弹出活动弹窗
                    if (manualPopData != null) {
                        // The role level comes from the user extra data JSON; a missing object or
                        // empty level counts as not meeting a minimum.
                        TWUserExtraData userExtraData = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
                        String level = userExtraData!=null?userExtraData.getRoleLevel(): null;
                        // A minimum of 0 or below means no level check. Example: minLevel 10 with
                        // level "8" falls back to the menu, and level "12" goes on to the popup.
                        if (manualPopData.getMinLevel()>0 && (TextUtils.isEmpty(level) || Integer.parseInt(level) < manualPopData.getMinLevel())) { // 等级不符 → 回落默认菜单
                            showHomeMenuDialog();
                            return;
                        }
                        // The data is captured now, so a reset before the delay ends does not
                        // change the dialog about to be shown.
                        ActivityPopBean.Data selected = manualPopData;
                        // Negative delays are clamped to 0 ms before posting to the main looper.
                        int delay = Math.max(selected.getTriggerDelay(), 0);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityPopDialogFragment dialog = new ActivityPopDialogFragment();
                                dialog.setData(selected);
                                dialog.setCallback(new ActivityPopDialogFragment.ActivityPopCallback() {
                                    @Override
                                    public void onHandled(ActivityPopBean.Data data) {
                                        // 回调后恢复默认图标
                                        resetIcon();
                                    }
                                });
                                // Queued through DialogShowManager with the pop id in the tag. The
                                // activity comes from TwConnectSDK, not the field.
                                DialogShowManager.getInstance().enqueue(TwConnectSDK.getInstance().getActivity(), dialog, "ActivityPopDialogFragment" + selected.getPopId());
                            }
                        }, delay);
                        // The handled callback clears manualPopData through resetIcon, so the next
                        // click opens the home menu.
                        return;
                    }
                    // 无手动触发配置 → 走默认 HomeMenuDialog。
                    showHomeMenuDialog();
                }
            }
        });

        // meta-data 配置隐藏浮球时直接置 GONE
        if (TWSDK.getInstance().getMetaData() != null && TWSDK.getInstance().getMetaData().getBoolean("ELTATOR_HIDE_FLOAT_VIEW")) {
            // The meta-data flag wins over ui_config, and hiddenByConfig keeps the show and hide
            // helpers from making the button visible again.
            hiddenByConfig = true;
            floatButton.setVisibility(View.GONE);
        } else {
            // 按缓存的初始化数据（ui_config）决定浮球显隐
            InitBean initBean = JsonUtils.fromJson((String) SPUtils.get(activity, "INITLOGINDATA", ""), InitBean.class);
            if (initBean != null) {
                // H5 入口配置，点击浮球时使用
                useMixSdk = initBean.getData().getUiConfig().getUseMixSdk();
                mixSdkUrl = initBean.getData().getUiConfig().getMixSdkUrl();
                if (initBean.getData().getUiConfig().getShowBuoy() == 0) {
                    hiddenByConfig = true;
                    floatButton.setVisibility(View.GONE);
                } else {
                    floatButton.setVisibility(View.VISIBLE);
                }
            }
        }


        //屏幕高度(逻辑高度)
        screenHeight = (int) TwUtils.getScreenHeight(activity);

        //宽高自适应
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wrap-content size means the window is exactly the button plus the notice dot.
        setContentView(floatView);
        // 让popupwindow浮于应用之上
        setLayoutInScreen(true);
        // From API 28, if the activity draws into the cutout, clipping is turned off so the window
        // can be placed there too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            int mode = attributes.layoutInDisplayCutoutMode;
            // 内容延伸到刘海区时关闭裁剪
            if (mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    || mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                setClippingEnabled(false);
            }
        }

        // Registered only once, even across repeated initView calls before destroy.
        if (null == overviewListener) {
            overviewListener = new NoticeDotListener();
            // 通知红点数据消费者统一注册
            UserOverviewManager.getInstance().addListener(overviewListener);
        }


        // Shows the window now, at a position read from meta-data.
        showPop();

    }


    @Deprecated
    private void loadPersonalCenterConfig() {
        // On success with a non-empty hd icon, loads it at 55dp square and clears the background
        // drawable; any other result empties iconUrl.
        BusinessRepository.provide().loadPersonalCenterConfig(new Contract.GetPersonalCenterConfigCallback() {
            @Override
            public void onDataNotAvailable(int ret, String message, String requestId) {
                iconUrl = "";
            }

            @Override
            public void onPersonalCenterConfigSuccess(PersonalCenterConfig config) {
                if (config.getData() != null && config.getData().getHdConfig() != null
                        && !TextUtils.isEmpty(config.getData().getHdConfig().getIcon())) {
                    iconUrl = config.getData().getHdConfig().getIcon();
                    Glide.with(activity).load(iconUrl)
                            .override(DisplayUtil.dip2px(activity, 55.0F), DisplayUtil.dip2px(activity, 55.0F))
                            .into(floatButton);
                    floatButton.setBackground(null);
                    return;
                }
                iconUrl = "";
            }
        });
    }


    /**
     * Hands a fresh overview to UserOverviewManager; failures are ignored and leave the dot as it
     * was.
     */
    private void loadUserOverview() {
        BusinessRepository.provide().loadUserOverview(new Contract.GetUserOverviewCallback() {
            @Override
            public void onUserOverviewSuccess(UserOverviewBean userOverviewBean) {
                UserOverviewManager.getInstance().setUserOverview(userOverviewBean);
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
            }
        });
    }



    /**
     * A configured class name is loaded and built through its no-argument constructor. Any
     * failure, such as a missing class or a cast error, falls back to the default HomeMenuDialog.
     */
    private void showHomeMenuDialog() {
        String className = LoginClassConfig.getInstance().getMenuClassName();
        AbsDialogFragmentViewController menuDialog = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> clazz = Class.forName(className);
                menuDialog = (HomeMenuDialog) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                menuDialog = new HomeMenuDialog();
            }
        } else {
            menuDialog = new HomeMenuDialog();
        }
        menuDialog.show(activity, "HomeMenuDialogFragment");
    }

    /**
     * Restarts the countdown from zero and clears pendingReset. Any previous Timer is cancelled
     * first, so only one countdown runs.
     */
    private void startTimer() {
        pendingReset = false;  // 提前清标志
        tickCount = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, every 100 ms from time 0. The first run makes the
                // count 1, so count 30 arrives at about 2.9 s.
                tickCount++;

                // Flagging two ticks early means a press in the last moments still restores the
                // full icon.
                if (tickCount == 28) {  // 2.8s：提前打标志
                    pendingReset = true;
                }

                if (tickCount >= 30) { // 3s 到，切换为贴边图标
                    // View changes must run on the UI thread, so they are posted to the button.
                    floatButton.post(new Runnable() {
                        @Override
                        public void run() {
                            // No remote icon gives the left-edge drawable. Otherwise the remote
                            // image is shrunk to 20dp.
                            if (TextUtils.isEmpty(iconUrl)) {
                               floatButton.setBackgroundResource(TwUtils.addRInfo(getContentView().getContext(), "drawable", getLeftIconName()));
                            } else {
                                ViewGroup.LayoutParams layoutParams = floatButton.getLayoutParams();
                                layoutParams.width = (int) activity.getResources().getDimension(TwUtils.addRInfo(activity, "dimen", "tw_dp_20"));
                                layoutParams.height = (int) activity.getResources().getDimension(TwUtils.addRInfo(activity, "dimen", "tw_dp_20"));
                                floatButton.setLayoutParams(layoutParams);
                                Glide.with(activity).load(iconUrl).fitCenter().into(floatButton);
                            }

                            // On the right edge, the window is re-aligned to the new width so the
                            // smaller icon still touches the edge.
                            if (rightSide) {
                                getContentView().measure(0, 0);
                                update((int) TwUtils.getRealScreenWidth(activity) - floatButton.getMeasuredWidth(), baseY, -1, -1);
                            }
                        }
                    });
                    // Stops the countdown from within its own task, so the swap happens once per
                    // startTimer.
                    stopTimers();
                }
            }
        };
        timer.schedule(timerTask, 0, 100); // 100ms 一跳
    }



    /**
     * The activity is replaced on every call, but the view, timer and sensor are set up only when
     * not already built.
     */
    public void attach(Activity activity) {

        this.activity = activity;
        LogUtil.e("悬浮球创建");
        if (floatView == null) {
            initView(); // 初始化窗口

            // The edge-icon countdown starts as soon as the window is first shown.
            startTimer(); // 开启定时器


            updateSensorHide(false);    // 摇一摇监听
        }

        // Also on the attach after a login: the unread dot and the activity pop are that user's.
        loadUserOverview();
        // Reloaded on each attach, so after a login the dot and the pop belong to the current
        // user.
        loadActivityPop();
    }

    private void loadActivityPop() {
        // Without a logged-in user there is no pop to load, and any previous manual config stays.
        if (TWSDK.getInstance().getUser() == null) {
            return;
        }
        BusinessRepository.provide().loadActivityPop(new Contract.GetActivityPopCallBack() {
            @Override
            public void onActivityPopSuccess(ActivityPopBean activityPopBean) {
                if (activityPopBean.getData() != null && !activityPopBean.getData().isEmpty()) {
                    // Only the first entry of the returned list is used.
                    setManualPop(activityPopBean.getData().get(0));
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
            }
        });
    }

    public void setManualPop(ActivityPopBean.Data data) {
        manualPopData = data;
        // 浮球图标改显该活动配置的 trigger_icon_url
        String icon = data.getTriggerIconUrl();
        // Stored before the view check, so a call before attach still sets what later clicks and
        // icon swaps use.
        iconUrl = icon;   // 同时刷新 iconUrl，供后续恢复图标时使用
        if (floatButton == null || activity == null) return;
        if (TextUtils.isEmpty(icon)) {
            floatButton.setBackgroundResource(TwUtils.addRInfo(getContentView().getContext(), "drawable", getDefaultIconName()));
        } else {
            // A remote trigger icon replaces the background and is shown at 35dp, the same size
            // the touch code restores.
            floatButton.setBackground(null);
            ViewGroup.LayoutParams lp = floatButton.getLayoutParams();
            lp.width = (int) activity.getResources().getDimension(TwUtils.addRInfo(activity, "dimen", "tw_dp_35"));
            lp.height = (int) activity.getResources().getDimension(TwUtils.addRInfo(activity, "dimen", "tw_dp_35"));
            floatButton.setLayoutParams(lp);
            Glide.with(activity).load(icon).fitCenter().into(floatButton);
        }
    }

    /**
     *摇一摇显示隐藏
     * @param isHide
     */
    public void updateSensorHide(boolean isHide){

        // Does nothing unless the device supports the sensor and the preference is on. The
        // callback hides the button, and shows it again only when a user name is present in the
        // session.
        if (TurnHideSensorUtils.getInstance().isSupportSensor(activity) && (boolean) SPUtils.get(activity, SPUtils.SUPPORTSENSOR,false)) {
            TurnHideSensorUtils.getInstance().registerSensor(new TurnHideSensorUtils.SensorCallback() {
                @Override
                public void onReverseUp(boolean isHide) {
                    Log.e("eltator", "isHide:" + isHide);

                    if (isHide && floatButton != null) {
                        floatButton.setVisibility(View.INVISIBLE);
                    } else {
                        if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getUname()) && floatButton != null) {
                            floatButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // The requested state is passed to the sensor helper and also applied at once when
            // hiding.
            TurnHideSensorUtils.getInstance().setHideValue(isHide);
            if (isHide && floatButton != null){
                floatButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 恢复浮标默认图标，并清除手动触发配置。
     */
    public void resetIcon() {
        // A null iconUrl is empty to TextUtils.isEmpty, so the timer and touch code fall back to
        // drawable icons; the loaded trigger image and its 35dp size go with it.
        manualPopData = null;
        iconUrl = null;
        // Cancels any Glide load on the button, so a trigger image still loading cannot land after
        // the reset.
        Glide.clear(floatButton);
        ViewGroup.LayoutParams lp = floatButton.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        floatButton.setLayoutParams(lp);
        floatButton.setBackgroundResource(TwUtils.addRInfo(getContentView().getContext(), "drawable", getDefaultIconName()));
    }

    /**
     * Sets PopupWindow's private mLayoutInScreen field through reflection; reflection errors are
     * printed and the window keeps its default.
     */
    public void setLayoutInScreen(boolean flag) {
        Field mLayoutInScreen = null;
        try {
            mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            // The same flag also opens access to the private field; it is called with true in this
            // file.
            mLayoutInScreen.setAccessible(flag);
            mLayoutInScreen.set(this, flag);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the window was never built or the activity is finishing or destroyed.
     * Otherwise it moves to whichever side the window's left edge is nearer.
     */
    public void snapToEdge() {
        if (floatView == null || activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        int[] location = new int[2];
        getContentView().getLocationOnScreen(location);
        // Half the real width is the split. Example: width 1080 gives 540, so a window at x 600
        // goes right and one at x 300 goes left.
        if (location[0] < ((int)TwUtils.getRealScreenWidth(activity) >> 1)) {
            baseX = 0;
            update(baseX, baseY, -1, -1);
            rightSide = false;
        } else {
            getContentView().measure(0,0);
            // baseX is the full width, and the window is placed one content width in from it,
            // matching the drag math.
            baseX = (int) TwUtils.getRealScreenWidth(activity);
            update(baseX - getContentView().getWidth(), baseY, -1, -1);
            rightSide = true;
        }
    }

    public String getDefaultIconName(){
       // gEltatorLogo "1" selects the alternate drawable set; any other value, null included,
       // selects the standard one.
       return  "1".equals(TwBaseInfo.gEltatorLogo)?"eltator_toolbar_normalbtn_qudao":"eltator_toolbar_normalbtn";
    }

    /**
     * Uses the same gEltatorLogo choice as getDefaultIconName, giving the edge icon of the
     * matching set.
     */
    public String getLeftIconName(){
       return  "1".equals(TwBaseInfo.gEltatorLogo)?"eltator_toolbar_normalbtn_left_qudao":"eltator_toolbar_normalbtn_left";
    }

    /**
     * Dismisses on the UI thread, stops the timer, clears the built flag, manual config and dot
     * listener, unregisters the sensor and EventBus, and drops the activity.
     */
    public void destroy() {
        if (activity != null) {
            if (isShowing()) {
                // Dismiss is posted to the UI thread so destroy can be called from another thread;
                // any exception from dismiss is printed and ignored.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
							dismiss();
                        }catch (Exception e){
							e.printStackTrace();
						}
                    }
                });
            }
            stopTimers();
            // Clearing the view makes the next attach rebuild everything through initView.
            floatView = null;
            manualPopData = null;

            // 通知红点监听释放
            if (null != overviewListener) {
                UserOverviewManager.getInstance().removeListener(overviewListener);
                overviewListener = null;
            }

        }
        if (TurnHideSensorUtils.getInstance().isSupportSensor(activity)) {
            TurnHideSensorUtils.getInstance().unRegisterSensor();
        }
        activity = null;
        EventBus.getDefault().unregister(FloatWindow.this);
    }

    public void hideButton(){
        if(floatButton !=null){
            floatButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showButtonIfLoggedOut(){
        // Shows the button only when no user name is in the session and the sensor is not
        // controlling visibility.
        if(TextUtils.isEmpty(TwBaseInfo.gSessionObj.getUname()) && !isSensorEnabled()){
            if(floatButton !=null) {
                floatButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * hideFloatIfAllowed and showFloatIfAllowed change nothing while the sensor or the hide config
     * is in charge.
     */
    public void hideFloatIfAllowed() {
        if (floatButton != null && !isSensorEnabled() && !hiddenByConfig) {
            floatButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showFloatIfAllowed() {
        if (floatButton != null && !isSensorEnabled() && !hiddenByConfig) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name.
     */
    public void onEventMainThread(AuthenticationEvent authenticationEvent) {
        synchronized (dialogLock) {
            // An authentication dialog already showing means the event is dropped.
            if (activity.getFragmentManager().findFragmentByTag("authenticationDialog") != null) {
                return;
            }
            AntiOauthContent antiOauthContent = authenticationEvent.getAntiOauthContent();
            // A non-empty name field selects the authentication dialog; otherwise the anti-oauth
            // dialog gets the content, which may be null, and the message.
            if (antiOauthContent != null && !TextUtils.isEmpty(antiOauthContent.getNameFcm())) {
                AuthenticationDialogFragment.newInstance("").show(activity.getFragmentManager(), "authenticationDialog");
            } else {
                AntiOauthDialog.show(activity, antiOauthContent, authenticationEvent.getMsg());
            }
        }
    }

    /**
     * Does nothing without a content root or while already showing. The FLOATVIEWSTATE meta-data
     * chooses the position by substring: "top", "bottom" or neither for y, and "right" for x.
     */
    public void showPop() {
        Log.i("eltator", "showPop");
        if (contentRoot == null || isShowing()) {
            return;
        }
        String floatViewState = TWHttpUtils.getStringFromMetaData(activity,"FLOATVIEWSTATE");
        if (floatViewState.contains("top")){
            baseY =0;
            windowY=0;

        } else if (floatViewState.contains("bottom")){
            // Integer division comes first. Example: height 1920 gives 1920/5*4 = 1536 for bottom,
            // and 1920/3*2 = 1280 otherwise.
            baseY = (int) TwUtils.getScreenHeight(activity)/5*4;
            windowY = baseY;
        } else {
            baseY = (int) TwUtils.getScreenHeight(activity)/3*2;
            windowY = baseY;
        }

        if (floatViewState.contains("right")){
            // The x is the full real width, and rightSide makes later drags and snaps subtract the
            // content width.
            baseX =  (int) TwUtils.getRealScreenWidth(activity);
            rightSide = true;
        } else {
            baseX =0;
        }

        showAtLocation(contentRoot, Gravity.TOP | Gravity.LEFT, baseX, baseY);
        LogUtil.e("悬浮球 showPop");
        LogUtil.e("mScreenX = " + baseX);
        LogUtil.e("mScreenY = " + baseY);
        LogUtil.e("悬浮球是否展示 = " + (floatButton.getVisibility() == View.VISIBLE));
    }

    /**
     * Returning false lets the button's own touch handling run, which is what turns a short tap
     * into a click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing cancels the countdown, so the icon does not change mid-drag; release
                // starts it again.
                stopTimers();  // 按下时停止定时器
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                // A game event with an address wins, and the press goes on as a normal tap.
                if(gameEvent!=null&&gameEvent.getData().getEventInfo()!=null&& !TextUtils.isEmpty(gameEvent.getData().getEventInfo().getAddress())){
                    eventPending = false;
                } else if (pendingReset) {
                    // Restores the full icon, either the default drawable or the remote image at
                    // 35dp.
                    if (TextUtils.isEmpty(iconUrl)) {
                        floatButton.setBackgroundResource(TwUtils.addRInfo(getContentView().getContext(), "drawable", getDefaultIconName()));
                    } else {
                        ViewGroup.LayoutParams layoutParams = floatButton.getLayoutParams();
                        layoutParams.width = (int) activity.getResources().getDimension(TwUtils.addRInfo(activity, "dimen", "tw_dp_35"));
                        layoutParams.height = (int) activity.getResources().getDimension(TwUtils.addRInfo(activity, "dimen", "tw_dp_35"));
                        floatButton.setLayoutParams(layoutParams);
                        Glide.with(activity).load(iconUrl).fitCenter().into(floatButton);
                    }
                    eventPending = false;
                    if (rightSide){// 贴右侧时按完整图标宽度重新对齐
                        getContentView().measure(0,0);
                        update((int) TwUtils.getRealScreenWidth(activity) - floatButton.getMeasuredWidth(), baseY, -1, -1);
                    }
                    // Consuming the press keeps the view from seeing it, so this tap only restores
                    // the icon and does not open anything.
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:


                // Deltas from the press are applied to the resting position. On the right edge the
                // content width is subtracted. Example: width 1080, button 100, dragged 200 left
                // gives 1080 − 200 − 100 = 780.
                windowX = ((int) event.getRawX() - touchDownX) + baseX;

                if(rightSide){
                    windowX = windowX - getContentView().getWidth();
                }
                windowY = ((int) event.getRawY() - touchDownY) + baseY;
                // 限制 x y;
                if (windowY < 0) {
                    windowY = 0;
                }
                // y is clamped to 0 through screenHeight − buttonHeight. Example: 1920 and 120
                // allow at most 1800.
                if (windowY > screenHeight - buttonHeight) {
                    windowY = screenHeight - buttonHeight;
                }
                update(windowX, windowY, -1, -1);
                break;

            case MotionEvent.ACTION_UP:
                // The vertical position is kept even for a tap; snapToEdge later settles the
                // horizontal one.
                baseY = windowY;
                startTimer();   // 松手后重启 3s 自动恢复定时器
                int offsetX = Math.abs((int) event.getRawX() - touchDownX);
                int offsetY = Math.abs((int) event.getRawY() - touchDownY);
                // Movement under 10 px on both axes counts as a tap. Returning false lets the
                // click fire, and the window is not snapped.
                if (offsetX < 10 && offsetY < 10) {
                    return false;
                }
                // A real drag snaps to the nearer edge, and returning true keeps it from also
                // counting as a click.
                snapToEdge();

                return true;

        }
        return false;
    }

    /**
     * Shows the notice dot when the overview reports unread notices and hides it otherwise. A null
     * bean, or a dot not yet inflated, is ignored.
     */
    public class NoticeDotListener implements UserOverviewManager.UserOverviewListener {
        @Override
        public void onUserOverviewChanged(UserOverviewBean bean) {
            if (null != noticeView && null != bean) {
                boolean isNoticeHasUnread = bean.getData().getUiConfig().isNoticeHasUnread();
                if (isNoticeHasUnread) {
                    noticeView.setVisibility(View.VISIBLE);
                    return;
                }
                noticeView.setVisibility(View.GONE);
            }
        }
    }
}
