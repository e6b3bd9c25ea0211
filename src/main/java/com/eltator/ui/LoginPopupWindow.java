/*
 * A bar at the top of the screen shows the remembered account, counts down on the main thread, and
 * then hands the remembered credentials to its LoginPopupListener unless the user taps the switch
 * button first. show() reads the credentials, marks the bar as pending and defers showAtLocation
 * to a post on the decor view. After that, a self-reposting tick runnable updates the button once
 * per second. The loginStarted and pendingShow flags, together with removing the tick in dismiss
 * and onClick, keep the countdown from firing twice or after the bar is gone.
 */
package com.eltator.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

import java.lang.ref.WeakReference;

/**
 * 自动登录提示条：显示记住的账号，倒数几秒后用记住的账号密码登录；
 * 倒数期间可点“切换账号”改为打开登录框。
 */
public class LoginPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * 自动登录前的倒数秒数
     */
    private static final int COUNT_DOWN_SECONDS = 2;

    private final WeakReference<Activity> activityRef;
    /**
     * Main-looper handler, so ticks and the listener calls they trigger run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView accountText;
    private final Button switchButton;
    private LoginPopupListener listener;
    /**
     * True from show() until the posted runnable runs or dismiss is called; isShowing reports it
     * so callers do not show the bar twice.
     */
    private boolean pendingShow;
    /**
     * Set once the countdown reaches zero; it stops further ticks and makes the switch button
     * ignore taps.
     */
    private boolean loginStarted;
    private int secondsLeft;
    private String account;
    private String password;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!isShowing() || loginStarted) {
                return;
            }
            // With COUNT_DOWN_SECONDS = 2 the button shows 2, then 1 a second later. One second
            // after that secondsLeft is 0 and the login starts, about two seconds in all.
            if (secondsLeft > 0) {
                switchButton.setText(getString("eltator_auto_login_switch_count", secondsLeft));
                secondsLeft--;
                handler.postDelayed(this, 1000);
            } else {
                startAutoLogin();
            }
        }
    };

    public LoginPopupWindow(Activity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
        View content = View.inflate(activity, TwUtils.addRInfo(activity, "layout", "eltator_popup_auto_login"), null);
        accountText = content.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_auto_login_account"));
        switchButton = content.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_auto_login_switch"));
        switchButton.setOnClickListener(this);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable, so the bar does not take key input away from the game window.
        setFocusable(false);
    }

    public void setListener(LoginPopupListener listener) {
        this.listener = listener;
    }

    /**
     * 显示中或已安排显示时为 true，避免重复显示
     */
    @Override
    public boolean isShowing() {
        return pendingShow || super.isShowing();
    }

    /**
     * 读出记住的账号密码，在界面顶部显示并开始倒数；界面窗口还没准备好时等它准备好
     */
    public void show() {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Re-read on every show, so the latest remembered account and password are used.
        account = TwUtils.getStringKeyForValue(activity, "eltator_account");
        password = TwUtils.getStringKeyForValue(activity, "eltator_password");
        accountText.setText(getString("eltator_auto_login_account", account));
        switchButton.setEnabled(true);
        // Resets state left from a previous showing, so the bar can be shown again after a
        // dismiss.
        loginStarted = false;
        secondsLeft = COUNT_DOWN_SECONDS;
        pendingShow = true;
        final View anchor = activity.getWindow().getDecorView();
        // The post defers showing until the decor view has been processed. A popup needs the
        // anchor's window token, and the runnable returns if there is still none.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the checks so a skipped show does not leave isShowing stuck at
                // true.
                pendingShow = false;
                if (activity.isFinishing() || anchor.getWindowToken() == null) {
                    return;
                }
                int top = (int) activity.getResources().getDimension(TwUtils.addRInfo(activity, "dimen", "eltator_auto_login_popup_top"));
                showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, top);
                // The first tick runs right after showing and displays the full count.
                handler.post(tick);
            }
        });
    }

    private void startAutoLogin() {
        loginStarted = true;
        // Disabling the button and setting loginStarted keep a late tap from also switching
        // accounts.
        switchButton.setEnabled(false);
        switchButton.setText(getString("eltator_auto_login_logging_in", ""));
        if (listener != null) {
            listener.onAutoLogin(this, account, password);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps after the countdown finished are ignored because the login is already under way.
        if (v == switchButton && !loginStarted) {
            handler.removeCallbacks(tick);
            if (listener != null) {
                listener.onSwitchAccount(this);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        // Removing the tick first keeps a queued countdown from starting a login after dismissal.
        handler.removeCallbacks(tick);
        pendingShow = false;
        // Checks the base-class state directly, because the overridden isShowing is also true for
        // a pending show that has no window yet.
        if (super.isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                // 界面已销毁时窗口已不在
                e.printStackTrace();
            }
        }
    }

    private String getString(String name, Object arg) {
        Activity activity = activityRef.get();
        // Returns empty text once the activity has been collected.
        if (activity == null) {
            return "";
        }
        return activity.getString(TwUtils.addRInfo(activity, "string", name), arg);
    }
}
