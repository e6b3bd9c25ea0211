/*
 * Holds the login tests and the helpers the other tests import. ready launches and opens; open
 * accepts both agreements, closes the first announcement and clears the game's recorded calls;
 * login types an account and waits for a given text; loggedIn leaves alice logged in with the
 * real-name dialog up. Assertions read the screen through Launcher and what the game was told
 * through game().
 */
package com.eltator.ui;

import static launcher.Launcher.screen;
import static launcher.Launcher.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import demo.JSBridge;
import launcher.Launcher;
import layaair.game.browser.ExportJavaFunction;

/** Login, auto-login, WeChat login and logout, from the game's call to what it receives. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static void steps(String... lines) throws Exception {
        for (String line : lines) {
            step(line);
        }
    }

    static void ready() throws Exception {
        App.launch();
        open();
    }

    /** Accepts both agreements, so init runs, and closes the first announcement. */
    static void open() throws Exception {
        steps("click eltator_agreement_tv_agree", "click eltator_btn_accept");
        closeAnnouncement();
        // Clears the game's recorded calls, so later game() checks see only calls made after this
        // point.
        ExportJavaFunction.clearCalls();
    }

    /** Waits first: the dialog queue only sees a dialog go that it saw shown. */
    static void closeAnnouncement() throws Exception {
        steps("wait 1", "click eltator_iv_close", "wait 1");
    }

    static void login(String name, String pwd, String awaited) throws Exception {
        steps("login", "wait 1", "type eltator_et_login_account " + name,
                "type eltator_et_login_password " + pwd, "click eltator_btn_login",
                "click eltator_btn_agreement_agree");
        // Waits for a caller-given text rather than a fixed time: the real-name dialog's button on
        // success, an error text on failure.
        App.await(awaited);
    }

    /** Starts and logs in alice (not real-named), leaving the real-name dialog up. */
    static int loggedIn() throws Exception {
        ready();
        // addAccount returns the uid SdkStubServer assigns, which tests compare with the uid the
        // game receives.
        int uid = SdkStubServer.addAccount("alice", "secret1", "");
        login("alice", "secret1", "eltator_tv_auth_later");
        return uid;
    }

    static String text(String id) {
        // Throws ClassCastException when the id names a view that is not a TextView.
        return ((TextView) Launcher.find(id)).getText().toString();
    }

    static String game() {
        // The list's toString, such as "[login ..., logout ]", is the text the tests match
        // against.
        return ExportJavaFunction.getCalls().toString();
    }

    @Test
    public void accountLogin() throws Exception {
        ready();
        int uid = SdkStubServer.addAccount("alice", "secret1", "");
        steps("login", "click eltator_btn_login");
        // With both fields empty, the login click is refused with a toast.
        assertEquals("账号或密码为空", ShadowToast.getTextOfLatestToast());
        login("alice", "wrong1", "错误码：40101\n密码错误");
        // The left button dismisses the error; only the password is retyped, the account field
        // keeps alice.
        steps("click eltator_common_btn_left", "type eltator_et_login_password secret1",
                "click eltator_btn_login");
        App.await("eltator_tv_auth_later");
        // The game's login call is the uid, a word token, 0 and 1, joined by four underscores.
        assertTrue(game(), game().matches("\\[login " + uid + "____\\w+____0____1]"));
        assertEquals(uid + "", TwBaseInfo.gSessionObj.getUid());
        // The account is remembered as the first entry of the stored login list.
        assertEquals("alice", LoginInfoUtils.getLoginInfoList(TwBaseInfo.gContext).get(0).account);
    }

    @Test
    public void miniGameLoginOpensOnRegister() throws Exception {
        App.launch();
        // Login platform 2 is set before open runs init; login then opens on register with a name
        // starting "tw", and back leads to an account dialog without WeChat.
        SdkStubServer.setLoginPlatform(2);
        open();
        step("login");
        assertTrue(screen(), screen().contains("eltator_account_register_ev=\"tw"));
        step("back");
        assertTrue(screen().contains("eltator_btn_login"));
        assertFalse(screen().contains("微信登录"));
    }

    @Test
    public void autoLoginAndSwitchAccount() throws Exception {
        int uid = loggedIn();
        step("click eltator_tv_auth_later");
        closeAnnouncement();
        ExportJavaFunction.clearCalls();
        step("login");
        // A second login shows the auto-login bar for alice and, after 3 s, logs in without the
        // dialog; switching from the bar later fills the account field with alice.
        assertTrue(screen(), screen().contains("alice，正在为您自动登录"));
        step("wait 3");
        App.await("eltator_tv_auth_later");
        assertTrue(game(), game().startsWith("[login " + uid + "____"));
        assertFalse(screen().contains("eltator_btn_login"));
        step("click eltator_tv_auth_later");
        closeAnnouncement();
        steps("login", "click eltator_btn_auto_login_switch");
        assertTrue(screen(), screen().contains("eltator_et_login_account=\"alice\""));
    }

    /** The game asks for the login from another activity after the first one finished: the bar shows there. */
    @Test
    public void autoLoginFromAnotherActivity() throws Exception {
        loggedIn();
        step("click eltator_tv_auth_later");
        closeAnnouncement();
        steps("login", "wait 3");
        App.await("eltator_tv_auth_later");
        steps("click eltator_tv_auth_later", "wait 1");
        // Finishes the first activity and asks for the login with a new bare Activity, so the
        // auto-login bar must attach there.
        JSBridge.mMainActivity.finish();
        TwAPI.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get());
        step("wait 0");
        assertTrue(screen(), screen().contains("alice，正在为您自动登录"));
    }

    /** A stored password that no longer works falls back to the dialog. */
    @Test
    public void autoLoginWithStalePasswordOpensTheDialog() throws Exception {
        loggedIn();
        step("click eltator_tv_auth_later");
        closeAnnouncement();
        // After reset, alice is added again with another password, so the password stored at the
        // first login no longer matches.
        SdkStubServer.reset();
        SdkStubServer.addAccount("alice", "other22", "");
        steps("login", "wait 3");
        App.await("eltator_btn_login");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码错误"));
    }

    @Test
    public void weChatLogin() throws Exception {
        ready();
        steps("login", "click eltator_tv_login_wechat", "click eltator_btn_login_wechat",
                "click eltator_btn_agreement_agree");
        App.await("eltator_tv_auth_later");
        // No account is added: the WeChat login alone yields uid 100001.
        assertTrue(game(), game().startsWith("[login 100001____"));
    }

    @Test
    public void logout() throws Exception {
        loggedIn();
        step("logout");
        // The game's last call is logout, and the session id is emptied.
        assertTrue(game(), game().endsWith(", logout ]"));
        assertTrue(TextUtils.isEmpty(TwBaseInfo.gSessionObj.getSessionid()));
    }
}
