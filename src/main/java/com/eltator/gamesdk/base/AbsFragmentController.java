package com.eltator.gamesdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.eltator.gamesdk.logreport.LogReportUtils;

import org.json.JSONObject;

/**
 * A page (fragment) of the personal centre with a view model: {@link #provide()} builds it once in
 * onCreate, before onCreateView, and it is detached when the fragment is destroyed.
 *
 * @param <VM> the view model type the subclass works with
 */
public abstract class AbsFragmentController<VM> extends Fragment {

    protected VM viewModel;

    /**
     * Builds the view model of this page. May return null when the page needs none.
     */
    public abstract VM provide();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewModel == null) {
            viewModel = provide();
        }
    }

    public VM getViewModel() {
        return viewModel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewModel instanceof AbsViewModel) {
            ((AbsViewModel<?>) viewModel).detach();
        }
    }

    /**
     * Reports each action once, at the first layout pass while this page is visible.
     */
    protected void addViewInflateFinishReport(final View view, String... actions) {
        addViewInflateFinishReport(view, false, actions);
    }

    /**
     * As {@link #addViewInflateFinishReport(View, String...)}; reportNow sends the reports at once
     * instead of through the interval report.
     */
    protected void addViewInflateFinishReport(final View view, final boolean reportNow, final String... actions) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isVisible()) {
                    return;
                }
                for (String action : actions) {
                    if (reportNow) {
                        LogReportUtils.getDefault().onReport(action, null);
                    } else {
                        LogReportUtils.getDefault().onIntervalReport(action);
                    }
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Reports one action with its parameters once, at the first layout pass while visible.
     */
    protected void addViewInflateFinishReport(final View view, final boolean reportNow, final String action, final JSONObject params) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isVisible()) {
                    return;
                }
                if (reportNow) {
                    LogReportUtils.getDefault().onReport(action, params);
                } else {
                    LogReportUtils.getDefault().onIntervalReport(action, params);
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
