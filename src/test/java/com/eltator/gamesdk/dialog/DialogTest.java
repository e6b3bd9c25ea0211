/*
 * Exercises DialogShowManager and TwCommomDialog on a started app. The queue must pass over a
 * dialog whose tag is already shown and go on to the next queued one. The exit dialog's show
 * report must fire once across repeated layouts, and dismiss(true) must still remove a dialog
 * after the activity saved its state.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.logreport.Reporter;
import com.eltator.testing.App;
import com.eltator.ui.PayDialogTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import launcher.Launcher;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /** A queued dialog whose tag another shown dialog holds is passed over, and the login dialog queued next shows. */
    @Test
    public void queueGoesOnPastADialogItCannotShow() throws Exception {
        Activity activity = App.start();
        // Closes the announcement shown at start, so the queue is idle before the test's own
        // dialogs.
        PayDialogTest.steps("wait 1;click eltator_iv_close;wait 1");
        new TwCommomDialog().setTitle("提示").show(activity.getFragmentManager(), "tips");
        Launcher.step("wait 1");
        // Same tag "tips" as the dialog already up, so the queue cannot show this one and must
        // move on to the login dialog.
        DialogShowManager.getInstance().enqueue(activity, new TwCommomDialog().setTitle("又一个提示"), "tips");
        PayDialogTest.steps("wait 1;login");
        assertTrue(Launcher.screen(), Launcher.screen().contains("eltator_btn_login"));
    }

    /** The exit dialog reports its showing once, however often it is laid out; a dialog closes after state is saved. */
    @Test
    public void exitDialogReportsOnceAndDialogsCloseAfterStateIsSaved() throws Exception {
        Activity activity = App.start();
        final List<String> shown = new CopyOnWriteArrayList<>();
        // Counts only reports of event 640, which the assertion below expects exactly once.
        LogReportUtils.getDefault().addReport(new Reporter() {
            @Override
            public void onReport(String event, JSONObject data) {
                if ("640".equals(event)) {
                    shown.add(event);
                }
            }
        });
        // After closing the announcement, two backs bring up the exit dialog whose buttons are
        // looked up next.
        PayDialogTest.steps("wait 1;click eltator_iv_close;wait 1;back;back");
        for (int i = 0; i < 3; i++) {
            // Forces three relayouts of the exit dialog's root view; a report tied to layout would
            // repeat, yet the count must stay at one.
            Launcher.find("eltator_exit_sure").getRootView().requestLayout();
            Launcher.step("wait 1");
        }
        assertEquals(1, shown.size());
        PayDialogTest.steps("click eltator_exit_cencal");

        TwCommomDialog dialog = new TwCommomDialog().setTitle("提示");
        dialog.show(activity.getFragmentManager(), "tips");
        Launcher.step("wait 1");
        // Calls onSaveInstanceState by reflection to put the fragment manager into its saved
        // state, where a plain fragment commit throws IllegalStateException.
        ReflectionHelpers.callInstanceMethod(activity, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, new Bundle()));
        dialog.dismiss(true);
        Launcher.step("wait 1");
        assertFalse(dialog.isAdded());
    }
}
