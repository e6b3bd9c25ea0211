/*
 * Toggles shake-to-hide for the floating ball and keeps FloatWindow in line with the choice.
 * onCreateView reads the saved flag only when the device has the sensor; otherwise it forces the
 * box off and disabled. It attaches the listener last. onCheckedChanged saves the new value and
 * switches the ball between shake mode and the normal mode, in which the ball hides while the menu
 * is open.
 */
package com.eltator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 隐藏浮窗设置：开启后摇一摇手机即可隐藏/显示悬浮球（设置保存在 SPUtils.SUPPORTSENSOR）。
 * 没有加速度传感器的设备不能开启。
 */
public class HiddenFloatFragment extends AbsFragmentController<AbsViewModel>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View backButton;
    private CheckBox shakeHideCheckBox;
    private TextView tipsText;

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        View rootView = inflater.inflate(TwUtils.addRInfo(activity, "layout", "eltator_fragment_hidden_float"), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_iv_back"));
        shakeHideCheckBox = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_cb_shake_hide"));
        tipsText = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_sensor_tips"));
        backButton.setOnClickListener(this);

        if (TurnHideSensorUtils.getInstance().isSupportSensor(activity)) {
            shakeHideCheckBox.setEnabled(true);
            // The stored value comes back as Object and is unboxed as Boolean, with false when
            // nothing was saved.
            shakeHideCheckBox.setChecked((Boolean) SPUtils.get(activity, SPUtils.SUPPORTSENSOR, false));
            tipsText.setText("开启后，摇一摇手机即可隐藏或显示悬浮球");
        } else {
            shakeHideCheckBox.setChecked(false);
            shakeHideCheckBox.setEnabled(false);
            tipsText.setText("当前设备不支持摇一摇，无法开启");
        }
        // 初始状态设置完再挂监听，避免把读出的值当成一次切换
        shakeHideCheckBox.setOnCheckedChangeListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Activity activity = getActivity();
        // With no Activity, SPUtils has no context to write with, so the change is ignored and not
        // saved.
        if (activity == null) {
            return;
        }
        FloatWindow floatWindow = FloatWindow.getInstance();
        if (isChecked) {
            // 菜单打开时浮球被暂时隐藏；摇一摇模式下关闭菜单不会再显示它，所以先恢复显示
            floatWindow.showFloatIfAllowed();
            // Saved after the ball is shown; updateSensorHide(false) then runs only if the ball is
            // actually showing.
            SPUtils.put(activity, SPUtils.SUPPORTSENSOR, true);
            if (floatWindow.isShowing()) {
                floatWindow.updateSensorHide(false);
            }
        } else {
            SPUtils.put(activity, SPUtils.SUPPORTSENSOR, false);
            // Turning the mode off unregisters the sensor and resets its hide value to false, so
            // no shake state carries over.
            TurnHideSensorUtils.getInstance().unRegisterSensor();
            TurnHideSensorUtils.getInstance().setHideValue(false);
            // 回到普通模式：菜单打开期间浮球隐藏，关闭菜单时再显示
            floatWindow.hideFloatIfAllowed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        }
    }
}
