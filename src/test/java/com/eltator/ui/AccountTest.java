/*
 * Drives account flows through the SDK dialogs by view id: registering with a generated name and
 * an arithmetic question, logging in after registration without auto-login, resetting a password
 * by SMS code, and the real-name form for a bad number, an adult and a minor. Each test builds on
 * LoginTest's helpers and checks the screen, the toast and what the game received through game().
 */
package com.eltator.ui;

import static com.eltator.ui.LoginTest.game;
import static com.eltator.ui.LoginTest.steps;
import static com.eltator.ui.LoginTest.text;
import static launcher.Launcher.screen;
import static launcher.Launcher.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import demo.JSBridge;

/** Registering, recovering a password and the real-name check after login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerPassesTheCheckAndLogsIn() throws Exception {
        App.launch();
        // Set after launch but before open, which runs init, so registration meets the
        // verification question.
        SdkStubServer.setPassportCheck(true);
        LoginTest.open();
        steps("login", "wait 1", "click eltator_tv_login_register");
        String offered = text("eltator_account_register_ev");
        // The refresh must offer a different name, and the refreshed name is the one registered
        // and shown afterwards.
        step("click eltator_account_register_refresh");
        String name = text("eltator_account_register_ev");
        assertNotEquals(offered, name);
        steps("click eltator_account_register_btn", "click eltator_btn_agreement_agree");
        // The question reads "a op b" split on spaces: "7 + 3" is answered 10, "7 - 3" is answered
        // 4; any operator other than + is treated as minus.
        String[] q = text("eltator_tv_verification_question").split(" ");
        int a = Integer.parseInt(q[0]), b = Integer.parseInt(q[2]);
        steps("type eltator_et_verification_answer " + ("+".equals(q[1]) ? a + b : a - b),
                "click eltator_btn_verification_confirm");
        App.await("注册成功");
        assertTrue(screen(), screen().contains("账号：" + name));
        assertTrue(game(), game().startsWith("[login "));
        assertEquals(name, TwBaseInfo.gSessionObj.getUname());
    }

    /** The login that follows a registration, asked for without auto-login, still logs in. */
    @Test
    public void loginAfterRegistrationWithoutAutoLogin() throws Exception {
        LoginTest.ready();
        SdkStubServer.addAccount("dave", "davepw1", "");
        // Called directly rather than through the dialog, with the auto-login flag false; the
        // stored isautologin must stay false after the login succeeds.
        LoginManager.getInstance().loginByAccount(JSBridge.mMainActivity, "dave", "davepw1", false, "1");
        App.await("注册成功");
        assertTrue(game(), game().startsWith("[login "));
        assertEquals("dave", TwBaseInfo.gSessionObj.getUname());
        assertEquals(false, SPUtils.get(JSBridge.mMainActivity, "isautologin", false));
    }

    @Test
    public void resetPassword() throws Exception {
        LoginTest.ready();
        SdkStubServer.addAccount("bob", "oldpass1", "13800138000");
        SdkStubServer.addAccount("carl", "carlpw1", "");
        // carl is stored with no phone; on his verify page the service button is checked to open
        // SdkStubServer's service page.
        steps("login", "wait 1", "click eltator_tv_login_forget",
                "type eltator_view_reset_password_account_verify_ev carl",
                "click eltator_view_reset_password_account_verify_ev_btn_next");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears earlier started activities, so getNextStartedActivity returns the one the service
        // click starts.
        app.clearNextStartedActivities();
        step("click eltator_btn_service");
        assertEquals(SdkStubServer.baseUrl() + "h5/service.html", app.getNextStartedActivity().getStringExtra("url"));
        steps("back", "type eltator_view_reset_password_account_verify_ev bob",
                "click eltator_view_reset_password_account_verify_ev_btn_next",
                "click eltator_reset_pwd_phone_verify_btn_send", "wait 1");
        // One second after sending, the countdown button reads 59s.
        assertEquals("59s", text("eltator_reset_pwd_phone_verify_btn_send"));
        // Types the code SdkStubServer recorded for bob, then sets and confirms a new password and
        // logs in with it.
        steps("type eltator_reset_pwd_phone_verify_ev_phone_code " + SdkStubServer.lastSmsCode("bob"),
                "click eltator_reset_pwd_phone_verify_btn_next", "type eltator_et_new_password newpass9",
                "type eltator_et_new_password_confirm newpass9", "click eltator_btn_new_password_submit",
                "click eltator_btn_login", "click eltator_btn_agreement_agree");
        App.await("eltator_tv_auth_later");
        assertTrue(game(), game().startsWith("[login "));
    }

    /**
     * Logs alice in, which leaves the real-name dialog up, and submits it with the given id card
     * number.
     */
    private static void realName(String idCard) throws Exception {
        LoginTest.loggedIn();
        steps("type eltator_et_auth_name 张三", "type eltator_et_auth_idcard " + idCard,
                "click eltator_btn_auth_submit");
    }

    @Test
    public void realNameCheck() throws Exception {
        // The first number must be refused with the invalid birth date toast; the second passes,
        // the game's last call ends with nameadd 1 and the code becomes 1.
        realName("110101199002301236");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("身份证号码中的出生日期无效"));
        steps("type eltator_et_auth_idcard 110101199003071233", "click eltator_btn_auth_submit");
        assertTrue(game(), game().endsWith("nameadd 1]"));
        assertEquals(1, TwAPI.getInstance().getAuthenticationBean().getCode());
    }

    /** A minor passes the real-name check but is no adult: code 0, and the game gets no nameadd. */
    @Test
    public void minorStaysUnderAntiAddiction() throws Exception {
        realName("11010120150307123X");
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // Code 0 here against 1 for the adult in realNameCheck.
        assertEquals(0, TwAPI.getInstance().getAuthenticationBean().getCode());
        assertFalse(game(), game().contains("nameadd"));
    }
}
