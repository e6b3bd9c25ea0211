/*
 * Shows a non-cancelable splash whose single text line reads the current tip followed by the load
 * percent. showSplash starts a main-thread handler loop that moves to the next tip every second.
 * onStop removes that loop, so any way of closing the dialog stops it. setTips and setPercent
 * refresh the text at once.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltator.xydlly.lymb.R;

/**
 * Full-screen splash shown until the game hides it. It cycles through the tips the game sends and
 * shows the loading percent after the current tip.
 */
public class SplashDialog extends Dialog {
    private static final long TIP_INTERVAL_MS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mLayout;
    private TextView mTipsView;
    /**
     * Starts empty, so updateText shows only the percent until tips arrive.
     */
    private String[] mTips = new String[0];
    private int mTipIndex = 0;
    private int mPercent = 0;
    private boolean mCycling = false;

    private final Runnable mNextTip = new Runnable() {
        @Override
        public void run() {
            // The zero-length guard avoids a modulo by zero; the index wraps, so with three tips
            // it runs 0, 1, 2, 0.
            if (mTips.length > 0) {
                mTipIndex = (mTipIndex + 1) % mTips.length;
            }
            updateText();
            mHandler.postDelayed(this, TIP_INTERVAL_MS);
        }
    };

    public SplashDialog(Context context) {
        super(context, R.style.Splash);
        setContentView(R.layout.splash_dialog);
        setCancelable(false);
        mLayout = findViewById(R.id.layout);
        mTipsView = findViewById(R.id.tipsView);
        updateText();
    }

    public void showSplash() {
        if (!isShowing()) {
            show();
        }
        // The flag keeps repeated showSplash calls from queuing a second loop that would advance
        // the tips twice per second.
        if (!mCycling) {
            mCycling = true;
            mHandler.postDelayed(mNextTip, TIP_INTERVAL_MS);
        }
    }

    public void setTips(String[] tips) {
        mTips = tips == null ? new String[0] : tips;
        // Resetting the index keeps it inside the new array, which may be shorter than the old
        // one.
        mTipIndex = 0;
        updateText();
    }

    public void setPercent(int percent) {
        // Clamped to 0–100, so 130 shows as 100%.
        mPercent = Math.max(0, Math.min(100, percent));
        updateText();
    }

    public void setBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }

    public void setFontColor(int color) {
        mTipsView.setTextColor(color);
    }

    public void showTextInfo(boolean isShow) {
        mTipsView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void dismissSplash() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A plain dismiss() also ends the tip cycle.
        mCycling = false;
        mHandler.removeCallbacks(mNextTip);
    }

    private void updateText() {
        String tip = mTips.length > 0 ? mTips[mTipIndex] : "";
        mTipsView.setText(tip.isEmpty() ? mPercent + "%" : tip + " " + mPercent + "%");
    }
}
