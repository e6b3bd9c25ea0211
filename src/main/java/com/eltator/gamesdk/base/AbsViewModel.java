package com.eltator.gamesdk.base;

import java.lang.ref.WeakReference;

/**
 * Base of the view models and presenters. The view (a dialog, fragment or the connect hub) is held
 * by a weak reference, so a request that finishes after the view is gone does not keep it alive;
 * callbacks check {@link #isActive()} before touching {@code view.get()}.
 */
public abstract class AbsViewModel<V> {

    protected final WeakReference<V> view;

    public AbsViewModel(V view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * True while the view is still held.
     */
    protected boolean isActive() {
        return view.get() != null;
    }

    /**
     * The view, or null once it is gone or detached.
     */
    public V getView() {
        return view.get();
    }

    /**
     * Drops the view, so later callbacks see the model as inactive.
     */
    public void detach() {
        view.clear();
    }
}
