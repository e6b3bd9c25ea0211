package com.eltator.gamesdk.base;

import android.os.Bundle;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;

/**
 * A dialog fragment with a view model: {@link #provide()} builds it once, in onCreate (before
 * initView runs), and it is detached when the fragment is destroyed.
 *
 * @param <VM> the view model or presenter type the subclass works with
 */
public abstract class AbsDialogFragmentViewController<VM> extends BaseDialogFragment {

    protected VM viewModel;

    /**
     * Builds the view model of this dialog. May return null when the dialog needs none.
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
}
