/*
 * Base class for the SDK's dialog fragments. Subclasses supply a layout resource name and a
 * view-initialization hook. This class resolves and inflates that layout through TwUtils.addRInfo,
 * styles the dialog window, and sizes it in onStart from dimension or ratio resources. Showing and
 * dismissing first check whether the FragmentManager has saved its state and then use the variants
 * that allow state loss. Global-layout listeners delay log reports until the fragment is visible
 * after a layout pass, and then unregister themselves.
 */
package com.eltator.gamesdk.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Filled lazily on the first onStart and reused afterwards; holds the default display's
     * metrics, which ratio-based sizing uses.
     */
    protected DisplayMetrics mDisplayMetrics;
    /**
     * Set in onAttach; onCreateView and onViewCreated treat null here as having no usable host
     * activity.
     */
    public Activity mContext;

    /**
     * 判断是否是StateSaved状态。
     *
     * @param fragmentManager FragmentManager
     * @return true表示状态已保存或无法判断
     */
    private boolean isStateSaved(FragmentManager fragmentManager) {
        // A null manager counts as saved, so callers take the path that allows state loss.
        if (fragmentManager == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return fragmentManager.isStateSaved();
        }

        // 低版本通过反射读取mStateSaved字段
        try {
            // Below API 26 there is no public accessor, so the manager's private flag is read by
            // reflection.
            Field stateSavedField = fragmentManager.getClass().getDeclaredField("mStateSaved");
            stateSavedField.setAccessible(true);
            return stateSavedField.getBoolean(fragmentManager);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // If the reflection lookup or read fails, the method answers true, which again sends
        // callers to the state-loss path.
        return true;
    }

    /**
     * Returns a layout resource name rather than an id; onCreateView resolves it to an id with
     * TwUtils.addRInfo.
     */
    public abstract String getLayoutId();

    /**
     * Called once from onCreateView with the freshly inflated root, before that root is returned.
     */
    public abstract void initView(View view);

    /**
     * View布局完成且当前Fragment可见时上报
     *
     * @param view
     * @param action
     * @param paramsJsObj
     */
    protected void addViewInflateFinishReport(final View view, String action, JSONObject paramsJsObj) {
        // Reports once the fragment is visible, through interval reporting unless the overload
        // with reportNow is used.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListenerWithExt(view, action, paramsJsObj));
    }

    /**
     * View布局完成且当前Fragment可见时上报
     *
     * @param view
     * @param action
     * @param paramsJsObj
     */
    protected void addViewInflateFinishReport(final View view, boolean reportNow, String action, JSONObject paramsJsObj) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListenerWithExt(view, reportNow, action, paramsJsObj));
    }

    /**
     * View布局完成且当前Fragment可见时上报
     *
     * @param view
     * @param reportNow 立即上报
     * @param action
     */
    protected void addViewInflateFinishReport(final View view, boolean reportNow, String... action) {
        // Each action in the varargs is reported separately, with no parameters.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListener(view, reportNow, action));
    }


    /**
     * View布局完成且当前Fragment可见时上报
     *
     * @param view
     * @param action
     */
    protected void addViewInflateFinishReport(final View view, String... action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListener(view, action));
    }

    @Override
    public void dismiss() {
        // Plain dismiss would throw after state is saved, so it switches to
        // dismissAllowingStateLoss in that case.
        if (isStateSaved(getFragmentManager())) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }
    
    public void dismiss(boolean allowStateLoss) {
        if (allowStateLoss) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When no dialog exists, turning off showsDialog makes the base implementation skip
        // attaching the view to a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        try {
            // Exceptions from the base call are printed and swallowed rather than propagated to
            // the host.
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    /**
     * 使用WeakDialog创建对话框
     *
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built from the host activity and the fragment's current theme.
        return new WeakDialog(getActivity(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base result is ignored; the view comes from this class's own inflation below.
        super.onCreateView(inflater, container, savedInstanceState);
        if (mContext == null || getActivity() == null) {
            //如果未能正常获取Activity/Context， 则返回null
            return null;
        }

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if(window != null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    // On API 29+ the window animation style is looked up by resource name.
                    window.setWindowAnimations(TwUtils.addRInfo(mContext, "style", "eltator_sec_dialog_animations"));
                }
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    //刘海屏适配
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // Lets dialog content extend into the short-edge display cutout area.
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            }

            // 去掉标题栏
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // For a dialog-shown fragment the container is null, so the inflated root is returned
        // unattached.
        View view = inflater.inflate(TwUtils.addRInfo(mContext, "layout",
                getLayoutId()), container);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Computed once; later onStart calls reuse the cached metrics.
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        }

        float widthRatio;
        float heightRatio;
        try {
            float dialogWidth = getResources().getDimension(TwUtils.addRInfo(getActivity(), "dimen", "eltator_login_dialog_width"));
            float dialogHeight = getResources().getDimension(TwUtils.addRInfo(getActivity(), "dimen", "eltator_login_dialog_height"));
            // Order of preference: width and height dimensions both positive give an exact size; a
            // positive width with zero height gives fixed width and wrapped height; anything else
            // falls back to ratio strings.
            if (dialogWidth > 0 && dialogHeight > 0) {
                getDialog().getWindow().setLayout((int) dialogWidth, (int) dialogHeight);
                return;
            } else if (dialogWidth > 0 && dialogHeight == 0) {
                getDialog().getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                return;
            } else {
                // Ratio strings are parsed as floats and used as fractions of the screen's shorter
                // side.
                widthRatio = Float.parseFloat(getResources().getString(TwUtils.addRInfo(getActivity(), "string", "eltator_login_dialog_w_radio")));
                heightRatio = Float.parseFloat(getResources().getString(TwUtils.addRInfo(getActivity(), "string", "eltator_login_dialog_h_radio")));
                // The negated form also catches NaN, so zero, negative or NaN ratios fall back to
                // 0.9 by 0.7.
                if (!(widthRatio > 0 && heightRatio > 0)) {
                    widthRatio = 0.9f;
                    heightRatio = 0.7f;
                }
            }
        } catch (Throwable e){
            widthRatio = 0.9f;
            heightRatio = 0.7f;
        }
        if (getDialog() != null && getDialog().getWindow() != null){
            // Both sides scale from the shorter screen edge, so the size does not change with
            // orientation; for example, on a 1080x2340 display the defaults give 972 by 756
            // pixels.
            int screenMinLength = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
            getDialog().getWindow().setLayout((int) (widthRatio * screenMinLength), (int) (heightRatio * screenMinLength));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mContext == null || getActivity() == null) {
            //如果未能正常获取Activity/Context， 则dismiss掉
            dismiss();
        }
    }

    public void show(Activity activity, String tag) {
        // Showing on a finishing activity is skipped without any error.
        if (activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        show(fm, tag);
    }

    /**
     * @param manager manager
     * @param tag     tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment fragmentByTag = manager.findFragmentByTag(tag);
        // Adds nothing when a fragment with the same tag is already added and visible, which
        // prevents duplicate dialogs.
        if (fragmentByTag == null
                || !fragmentByTag.isAdded()
                || !fragmentByTag.isVisible()) {
            if (isStateSaved(manager)) {
                // After the state is saved, the fragment is added with a transaction committed
                // allowing state loss instead of super.show, which would throw.
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } else {
                super.show(manager, tag);
            }
        }
    }

    /**
     * One-shot reporter for a single action and its JSON parameters, reported either immediately
     * or through interval reporting.
     */
    private class ViewGlobalLayoutListenerWithExt implements ViewTreeObserver.OnGlobalLayoutListener {

        View mView;
        String mAction;
        JSONObject mParamsJsObj;
        boolean mReportNow = false;
        boolean mIsReport;

        public ViewGlobalLayoutListenerWithExt(View view, String action, JSONObject paramsJsObj) {
            this.mView = view;
            this.mAction = action;
            this.mParamsJsObj = paramsJsObj;
        }

        public ViewGlobalLayoutListenerWithExt(View view, boolean reportNow, String action, JSONObject paramsJsObj) {
            this.mView = view;
            this.mReportNow = reportNow;
            this.mAction = action;
            this.mParamsJsObj = paramsJsObj;
        }

        @Override
        public void onGlobalLayout() {
            // Returns without unregistering, so a later layout pass retries once the fragment
            // becomes visible.
            if (!isVisible()) {
                // 如果当前Fragment没有显示，上报逻辑不执行
                return;
            }
            if(mReportNow){
                LogReportUtils.getDefault().onReport(mAction, mParamsJsObj);
            } else {
                LogReportUtils.getDefault().onIntervalReport(mAction, mParamsJsObj);
            }

            if (mView != null) {
                // Removing itself keeps this listener to at most one report.
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            mIsReport = true;
        }
    }

    /**
     * One-shot reporter for several actions without parameters; it follows the same visibility and
     * unregistering rules as the listener above.
     */
    private class ViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        View mView;
        String[] mAction;
        boolean mReportNow = false;
        boolean mIsReport;

        ViewGlobalLayoutListener(View view, String... action) {
            this.mView = view;
            this.mAction = action;
        }

        ViewGlobalLayoutListener(View view, boolean reportNow, String... action) {
            this.mView = view;
            this.mAction = action;
            this.mReportNow = reportNow;
        }

        @Override
        public void onGlobalLayout() {
            if (!isVisible()) {
                // 如果当前Fragment没有显示，上报逻辑不执行
                return;
            }
            // An empty action array reports nothing but still unregisters the listener.
            for (String action: mAction) {
                if (mReportNow) {
                    LogReportUtils.getDefault().onReport(action, null);
                } else {
                    LogReportUtils.getDefault().onIntervalReport(action);
                }
            }
            if (mView != null) {
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            mIsReport = true;
        }
    }
}
