/*
 * Shows an exit-confirmation dialog whose layout and view ids are resolved by name through
 * TwUtils.addRInfo. The confirm button reports an interval event, passes the code 100001 to
 * exitListener.exitSuccess if a listener is set, and dismisses. The cancel button reports a
 * different event, opens a web page with a VIEW intent, and dismisses. A global layout listener
 * reports once when the dialog is first laid out while visible, and onStart sizes the window to 80
 * percent of a screen dimension.
 */
package com.eltator.gamesdk.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;

import com.eltator.gamesdk.internal.annotation.Removal;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.TwUtils;

@Deprecated
public class TwExitDiglogFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private Button sureButton;
    private Button cancelButton;
    private TwExitListener exitListener;

    /**
     * Fragments are recreated through this constructor, in which case exitListener stays null and
     * the confirm button only reports and dismisses.
     */
    public TwExitDiglogFragment() {
    }

    public TwExitDiglogFragment(TwExitListener exitListener) {
        this.exitListener = exitListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the DialogFragment attaches this view as the dialog's content, because
        // window features cannot be requested after content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(TwUtils.addRInfo("layout", "eltator_exit_fragment"), container);
        //确认退出
        sureButton = (Button) view.findViewById(TwUtils.addRInfo("id", "eltator_exit_sure"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogReportUtils.getDefault().onIntervalReport("660");
                if (exitListener != null) {
                    exitListener.exitSuccess(100001);
                }
                dismiss();
            }
        });

        //取消退出，打开网页
        cancelButton = (Button) view.findViewById(TwUtils.addRInfo("id", "eltator_exit_cencal"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogReportUtils.getDefault().onIntervalReport("650");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://m.gamesite.example/wap/"));
                startActivity(intent);
                dismiss();
            }
        });
        // Registered on each view creation and removed in onGlobalLayout after the first visible
        // layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return view;
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes before the fragment becomes visible are ignored and keep the listener
        // attached, so the event is reported once per view, on its first visible layout.
        if (isVisible()) {
            LogReportUtils.getDefault().onIntervalReport("640");
            if (getView() != null) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.findViewById(android.R.id.content);
            // A transparent window background lets the inflated layout supply the dialog's visible
            // shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // In landscape the width comes from TwUtils.getScreenHeight, otherwise from
            // getScreenWidth; for example, a value of 1080 gives a dialog width of 864 pixels with
            // height wrapping its content.
            if (metrics.widthPixels > metrics.heightPixels) {
                int width = (int) TwUtils.getScreenHeight(getActivity());
                getDialog().getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout((int) (TwUtils.getScreenWidth(getActivity()) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Deprecated
    @Removal
    public interface TwExitListener {
        @Deprecated
        @Removal
        void exitSuccess(int stateCode);
    }

}
