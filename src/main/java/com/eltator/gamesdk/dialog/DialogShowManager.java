/*
 * Queues dialog fragments and shows them one at a time on the main thread. enqueue records a
 * pending entry and its tag, then posts tryShowNext to a main-looper handler. tryShowNext takes
 * the head of the queue, shows it through safeShow and starts a watcher that runs checkDialogState
 * every CHECK_INTERVAL_MS. Once the dialog has been seen attached and is later neither added nor
 * visible, onCurrentDismissed resets the showing state and moves on to the next entry. mIsShowing,
 * mShownOnce, mCurrentDialog and mCheckRunnable are changed from these handler callbacks, while
 * mQueue is guarded by its own monitor.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DialogShowManager {

    /**
     * Created lazily by getInstance; the public constructor can still build separate managers with
     * their own queues.
     */
    private static DialogShowManager mInstance;
    private final Handler mHandler;
    /**
     * First-in, first-out list of dialogs waiting to be shown; every access synchronizes on the
     * list itself.
     */
    private final LinkedList<PendingDialog> mQueue = new LinkedList<>();
    private DialogFragment mCurrentDialog;
    /**
     * Tags of entries still waiting in mQueue, used by enqueue to drop duplicates; a tag leaves
     * this list as soon as tryShowNext takes its entry.
     */
    private List<String> tagLists = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Set from the moment tryShowNext takes an entry until onCurrentDismissed, so a second dialog
     * cannot start while one is active.
     */
    private boolean mIsShowing = false;
    private Runnable mCheckRunnable;
    /**
     * Keeps the watcher polling until the current dialog has been attached at least once, so a
     * dialog whose transaction has not run yet is not taken as dismissed.
     */
    private boolean mShownOnce = false;

    private static final int CHECK_INTERVAL_MS = 150;

    private static class PendingDialog {
        final Activity activity;
        final DialogFragment dialog;
        final String tag;

        PendingDialog(Activity activity, DialogFragment dialog, String tag) {
            this.activity = activity;
            this.dialog = dialog;
            this.tag = tag;
        }
    }

    /**
     * One watcher tick. Example: a dialog is shown, the tick at 150 ms sees it added and sets
     * mShownOnce, and the tick after the user closes it sees it neither added nor visible, so
     * onCurrentDismissed runs; otherwise the tick reposts itself.
     */
    private void checkDialogState() {
        if (mCurrentDialog == null) {
            onCurrentDismissed();
            return;
        }

        if (mCurrentDialog.isAdded() || mCurrentDialog.isVisible()) {
            mShownOnce = true;
        }

        if (mShownOnce && !mCurrentDialog.isAdded() && !mCurrentDialog.isVisible()) {
            onCurrentDismissed();
        } else {
            mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL_MS);
        }
    }


    public static DialogShowManager getInstance() {
        if (mInstance == null) {
            synchronized (DialogShowManager.class) {
                if (mInstance == null) {
                    mInstance = new DialogShowManager();
                }
            }
        }
        return mInstance;
    }


    public DialogShowManager() {
        // Bound to the main looper, so queue processing and state checks run on the UI thread
        // whichever thread calls enqueue.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null manager, or a failed reflective read before API 26, counts as saved, which sends
     * callers to the state-loss variants rather than risking an exception.
     */
    private boolean isStateSaved(FragmentManager fm) {
        if (fm == null) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return fm.isStateSaved();
        }
        try {
            Field field = fm.getClass().getDeclaredField("mStateSaved");
            field.setAccessible(true);
            return field.getBoolean(fm);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The watcher is stopped first so a stale tick cannot fire after the reset, and mIsShowing is
     * cleared before tryShowNext, which would otherwise return at once.
     */
    private void onCurrentDismissed() {
        stopWatching();
        mIsShowing = false;
        mShownOnce = false;
        mCurrentDialog = null;
        tryShowNext();
    }

    /**
     * dismiss() throws once the manager has saved its state, so that case uses
     * dismissAllowingStateLoss; the watcher then sees the dialog gone and advances the queue.
     */
    private void safeDismiss(DialogFragment dialog) {
        try {
            FragmentManager fm = dialog.getFragmentManager();
            if (fm != null && isStateSaved(fm)) {
                dialog.dismissAllowingStateLoss();
            } else {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void safeShow(Activity activity, DialogFragment dialog, String tag) {
        LogUtil.e("gamesdk", "DialogShowManager 显示 tag = " + tag);

        // A finishing activity cannot host the dialog, so the slot is released at once.
        if (activity.isFinishing()) {
            onCurrentDismissed();
            return;
        }

        try {
            Fragment existing = activity.getFragmentManager().findFragmentByTag(tag);
            // Not shown now: counted as shown, so the watcher frees the queue once it is not added.
            if (existing != null && existing.isAdded() && existing.isVisible()) {
                mShownOnce = true;
                return;
            }
            if (dialog == null || dialog.isAdded() || dialog.isVisible() || dialog.isRemoving()) {
                mShownOnce = true;
                return;
            }
            // dialog.show commits normally and would throw after state is saved, so the add is
            // committed allowing state loss instead.
            if (isStateSaved(activity.getFragmentManager())) {
                activity.getFragmentManager()
                        .beginTransaction()
                        .add(dialog, tag)
                        .commitAllowingStateLoss();
            } else {
                dialog.show(activity.getFragmentManager(), tag);
            }
            // Added before the first check runs, so a dialog closed within CHECK_INTERVAL_MS still frees the queue.
            mShownOnce = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the slot after a failed show so later entries are not blocked.
            onCurrentDismissed();
        }
    }

    private void startWatching() {
        stopWatching();
        mCheckRunnable = this::checkDialogState;
        mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL_MS);
    }

    private void stopWatching() {
        if (mCheckRunnable != null) {
            mHandler.removeCallbacks(mCheckRunnable);
            mCheckRunnable = null;
        }
    }

    /**
     * Entries whose activity is missing or finishing are dropped, and another tryShowNext is
     * posted for the next entry; the chain stops when the queue is empty.
     */
    private void tryShowNext() {
        if (mIsShowing) return;

        PendingDialog pending;
        synchronized (mQueue) {
            pending = mQueue.poll();
        }

        if (pending == null) return;

        tagLists.remove(pending.tag);

        if (pending.activity != null && !pending.activity.isFinishing()) {
            mIsShowing = true;
            mShownOnce = false;
            mCurrentDialog = pending.dialog;
            safeShow(pending.activity, pending.dialog, pending.tag);
            startWatching();
        } else {
            mHandler.post(this::tryShowNext);
        }
    }

    /**
     * Waiting entries are discarded and the current dialog is dismissed; the watcher then calls
     * onCurrentDismissed, which finds the queue empty.
     */
    public void clearAll() {
        synchronized (mQueue) {
            mQueue.clear();
        }
        if (mCurrentDialog != null) {
            safeDismiss(mCurrentDialog);
        }
    }

    /**
     * Ignores null arguments, a tag already queued, and the tag of the dialog now showing. The
     * show is posted rather than called so it runs on the main thread.
     */
    public void enqueue(Activity activity, DialogFragment dialog, String tag) {
        if (activity == null || dialog == null || tagLists.contains(tag))
            return;

        if (isShowing() && mCurrentDialog != null && tag.equals(mCurrentDialog.getTag()))
            return;

        synchronized (mQueue) {
            tagLists.add(tag);
            mQueue.add(new PendingDialog(activity, dialog, tag));
        }
        mHandler.post(this::tryShowNext);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public int pendingCount() {
        synchronized (mQueue) {
            return mQueue.size();
        }
    }

    /**
     * Queued entries are matched by reference, not by tag. Removing the current dialog dismisses
     * it, and the watcher advances the queue.
     */
    public void remove(DialogFragment dialog) {
        if (dialog == null) return;

        synchronized (mQueue) {
            Iterator<PendingDialog> it = mQueue.iterator();
            while (it.hasNext()) {
                if (it.next().dialog == dialog) {
                    it.remove();
                }
            }
        }

        if (dialog == mCurrentDialog) {
            safeDismiss(mCurrentDialog);
        }
    }
}
