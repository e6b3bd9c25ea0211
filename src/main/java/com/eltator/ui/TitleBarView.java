package com.eltator.ui;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * The title bar inside a dialog's layout: back button, title, close button and a right-hand
 * action, found by their ids in the given root. A layout may leave any of them out (the pay
 * dialog has its own close button); the setters then do nothing for that part.
 */
public class TitleBarView {
    private final View backView;
    private final TextView titleView;
    private final View closeView;
    private final View rightView;

    public TitleBarView(View root) {
        backView = root.findViewById(TwUtils.addRInfo(root.getContext(), "id", "eltator_title_bar_back"));
        titleView = root.findViewById(TwUtils.addRInfo(root.getContext(), "id", "eltator_title_bar_title"));
        closeView = root.findViewById(TwUtils.addRInfo(root.getContext(), "id", "eltator_title_bar_close"));
        rightView = root.findViewById(TwUtils.addRInfo(root.getContext(), "id", "eltator_title_bar_right"));
    }

    public TitleBarView setBackVisible(boolean visible) {
        setVisible(backView, visible);
        return this;
    }

    public TitleBarView setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    public TitleBarView setCloseVisible(boolean visible) {
        setVisible(closeView, visible);
        return this;
    }

    public TitleBarView setRightVisible(boolean visible) {
        setVisible(rightView, visible);
        return this;
    }

    public TitleBarView setOnCloseClickListener(View.OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
        return this;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
