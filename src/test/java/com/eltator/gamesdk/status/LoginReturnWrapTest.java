/*
 * Registers an ILoginReturnUpdateListener on the session object, logs in through WeChat, and
 * checks that the first update already carries uid 100001, the uid the WeChat login receives.
 */
package com.eltator.gamesdk.status;

import static org.junit.Assert.assertEquals;

import com.eltator.testing.App;
import com.eltator.ui.PayDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginReturnWrapTest {

    /** A listener registered for the login data hears of the data a login brings. */
    @Test
    public void loginTellsTheRegisteredListener() throws Exception {
        App.start();
        final List<String> uids = new ArrayList<>();
        // Added after App.start, because launch replaces gSessionObj with a new LoginReturnWrap
        // and a listener added earlier would sit on the dropped object.
        TwBaseInfo.gSessionObj.addOnUpdateListener(new ILoginReturnUpdateListener() {
            @Override
            public void onUpdate() {
                uids.add(TwBaseInfo.gSessionObj.getUid());
            }
        });
        PayDialogTest.steps("wait 1;click eltator_iv_close;wait 1;login;click eltator_tv_login_wechat;"
                + "click eltator_btn_login_wechat;click eltator_btn_agreement_agree");
        App.await("eltator_tv_auth_later");
        assertEquals("100001", uids.get(0));
    }
}
