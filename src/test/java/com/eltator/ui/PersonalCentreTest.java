/*
 * Robolectric tests of the SDK's in-game UI after a login: the float button, the personal centre
 * menu, tabs and account pages, the notice web page with its JS bridge, and the notice buttons.
 * The helpers `login` and `signIn` register an account in SdkStubServer, log it in and put off the
 * real-name step. Then ExportJavaFunction's call record is cleared, so later asserts see only the
 * calls a test causes. `role` reports a role with a chosen level through submitExtendData, and
 * that level decides whether the float button opens the activity pop or the menu. `url`, `item`,
 * `unreadMark` and `button` read views or click list rows and buttons by their resource id names.
 */
package com.eltator.ui;

import static launcher.Launcher.find;
import static launcher.Launcher.screen;
import static launcher.Launcher.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.testing.App;
import com.mrljdx.security.SecurityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import launcher.Launcher;
import layaair.game.browser.ExportJavaFunction;

/** Float button, personal centre and account page, game bridge, notices and activity pop, after a login. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /**
     * Each argument is run as one Launcher step, in the order given.
     */
    static void steps(String... lines) throws Exception {
        for (String line : lines) {
            step(line);
        }
    }

    static void login(String name, String phone) throws Exception {
        App.start();
        // The first dialog shown after start is closed before signing in.
        step("click eltator_iv_close");
        signIn(name, phone);
    }

    static void signIn(String name, String phone) throws Exception {
        // The account has to exist in SdkStubServer before the login request. The password is
        // always "secret1", and the phone may be empty, as `noticeButtons` passes.
        SdkStubServer.addAccount(name, "secret1", phone);
        steps("wait 1", "login", "wait 1", "type eltator_et_login_account " + name,
                "type eltator_et_login_password secret1", "click eltator_btn_login", "click eltator_btn_agreement_agree");
        // The new account has no id card on record, so the real-name prompt is expected after
        // login and is put off with "auth later".
        App.await("eltator_tv_auth_later");
        steps("click eltator_tv_auth_later", "wait 1");
        // Clearing here means getCalls later holds only what the test itself triggers.
        ExportJavaFunction.clearCalls();
    }

    static void role(String level) throws Exception {
        // Single-quoted JSON with dataType 3. Only roleLevel varies: `activityPopAndNoticeBridge`
        // shows that level "0" leads the float button to the menu while "5" leads it to the
        // activity pop.
        step("submitExtendData {'dataType':3,'userID':1,'serverId':'s1','serverName':'一区','roleName':'剑客','roleLevel':'"
                + level + "','roleId':'r1','moneyNum':'0','roleCreateTime':1,'guildId':'','guildName':'','guildLevel':'',"
                + "'guildLeader':'','power':1,'professionid':1,'profession':'剑士','vip':0,'roleGradeDesc':''}");
    }

    static String url() {
        // The tabs load their pages into eltator_webview, so the last loaded URL tells which page
        // a click opened.
        return Shadows.shadowOf((WebView) find("eltator_webview")).getLastLoadedUrl();
    }

    static void item(String list, int position) throws Exception {
        ((AdapterView<?>) find(list)).performItemClick(null, position, position);
        step("wait 0");
    }

    static int unreadMark() {
        // Only the first announcement row is checked. Its read marker is VISIBLE until that notice
        // is opened and GONE after.
        View row = ((AdapterView<?>) find("eltator_list_view_announcement")).getChildAt(0);
        return row.findViewById(TwUtils.addRInfo("id", "eltator_view_is_read")).getVisibility();
    }

    @Test
    public void tabsAndMenu() throws Exception {
        login("bob", "13800138000");
        step("showPersonalCenter");
        assertTrue(screen().contains("eltator_tv_user_name=\"bob\""));
        // Menu entry 1 needs a role in the game first, so without one it only toasts.
        item("twanan_list_view_menu", 1);
        assertEquals("请先进入游戏", ShadowToast.getTextOfLatestToast());
        // Entry 3 first warns that a third-party page follows. Confirming loads the community page
        // with from=centre.
        item("twanan_list_view_menu", 3);
        assertTrue(screen().contains("即将前往第三方页面"));
        step("click eltator_common_btn_right");
        assertTrue(url().endsWith("h5/community.html?from=centre"));
        step("click eltator_rb_announcement");
        assertEquals(View.VISIBLE, unreadMark());
        item("eltator_list_view_announcement", 0);
        assertTrue(url().endsWith("h5/notice.html?id=1"));
        step("click eltator_iv_back");
        assertEquals(View.GONE, unreadMark());
        step("click eltator_rb_server");
        assertTrue(url().endsWith("h5/service.html"));
    }

    /** A configured menu whose layout lacks the menu list. */
    public static class MenuWithoutList extends HomeMenuDialog {
        @Override
        public void initView(View view) {
            // The list view is removed from its parent before the base initView runs, so the base
            // class finds no menu list.
            View list = view.findViewById(TwUtils.addRInfo("id", "twanan_list_view_menu"));
            ((ViewGroup) list.getParent()).removeView(list);
            super.initView(view);
        }
    }

    @Test
    public void menuWithoutListCloses() throws Exception {
        login("bob", "13800138000");
        // The menu class is swapped through TWSDK's metadata. The finally block removes the key
        // again so later uses of the same TWSDK instance get the default menu.
        TWSDK.getInstance().getMetaData().putString(LoginClassConfig.KEY_MENU_CLASS, MenuWithoutList.class.getName());
        try {
            step("showPersonalCenter");
        } finally {
            TWSDK.getInstance().getMetaData().remove(LoginClassConfig.KEY_MENU_CLASS);
        }
        // The dialog falls back to a toast and the centre, with its user name view, never shows.
        assertEquals("当前资源不适配该设备", ShadowToast.getTextOfLatestToast());
        assertFalse(screen().contains("eltator_tv_user_name"));
    }

    @Test
    public void accountEntries() throws Exception {
        App.start();
        // Registers a fresh account with the proposed name and skips real name. Its first upgrade
        // attempt is refused because no phone is bound.
        steps("click eltator_iv_close", "wait 1", "login", "wait 1", "click eltator_tv_login_register",
                "click eltator_account_register_btn", "click eltator_btn_agreement_agree", "click eltator_btn_ok",
                "click eltator_tv_auth_later", "wait 1", "click eltator_iv_close", "showPersonalCenter",
                "click eltator_rl_account_upgrade");
        assertEquals("请先绑定手机再进行账号升级", ShadowToast.getTextOfLatestToast());
        steps("type eltator_et_phone 13800138000", "click eltator_btn_send_code");
        // The code typed is the one the stub server last issued for that number, so the bind goes
        // through and the server records the phone.
        steps("type eltator_et_code " + SdkStubServer.lastSmsCode("13800138000"), "click eltator_btn_confirm");
        assertEquals("13800138000", SdkStubServer.phoneOf(TwBaseInfo.gSessionObj.getUname()));
        // With a phone bound, the same entry now opens the upgrade page.
        step("click eltator_rl_account_upgrade");
        assertTrue(screen().contains("升级后可使用新账号"));
        steps("click eltator_iv_back", "click eltator_iv_integral_rule");
        assertTrue(url().endsWith("h5/points_rule.html"));
        steps("click eltator_iv_back", "click eltator_rl_account_logout");
        // Logout from the account page reaches the game bridge as its last call.
        assertTrue(ExportJavaFunction.getCalls().toString().endsWith("logout ]"));
    }

    @Test
    public void bridgeRoleAndDelete() throws Exception {
        login("bob", "13800138000");
        role("5");
        // The reported role reaches the server with roleName as role_name and profession as
        // role_career.
        assertEquals("剑客", SdkStubServer.roleReports().get(0).get("role_name"));
        assertEquals("剑士", SdkStubServer.roleReports().get(0).get("role_career"));
        step("showPersonalCenter");
        // Opening the centre with a role reported loads the activity page with from=centre and the
        // reported role_id.
        assertTrue(url().contains("activity.html?from=centre&") && url().contains("role_id=r1"));
        // Deletion asks for a real name and id card, then a confirm. Afterwards the server no
        // longer has the account, the SDK has no user, and the stored extra data is the empty
        // string.
        steps("click eltator_iv_close", "deleteAccount", "type eltator_et_real_name 张三",
                "type eltator_et_id_card 110101199003071233", "click eltator_btn_confirm", "click eltator_common_btn_right");
        assertFalse(SdkStubServer.hasAccount("bob"));
        assertEquals(null, TWSDK.getInstance().getUser());
        assertEquals("", TwConnectSDK.getInstance().getUserExtraDataString());
    }

    static int drag(View button, int from, int to) throws Exception {
        // Every event uses time 0 and a fixed y of 300. Only x varies, from `from` at the press to
        // `to` for the move and release.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 300, 0));
        // The short wait sits between the move and the release.
        step("wait 0.05");
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 300, 0));
        // The button's own window position is what is returned, read from its root view's
        // WindowManager.LayoutParams.
        return ((WindowManager.LayoutParams) button.getRootView().getLayoutParams()).x;
    }

    static void button(int index) throws Exception {
        ((ViewGroup) find("eltator_ll_button_list")).getChildAt(index).performClick();
        step("wait 0");
    }

    @Test
    public void floatButton() throws Exception {
        login("bob", "13800138000");
        View button = find("img_floatwindows");
        // The login's activity pop puts its icon on the float button, and unread notices show its
        // red dot.
        assertNotNull("the activity pop's icon", ((ImageView) button).getDrawable());
        View dot = button.getRootView().findViewById(TwUtils.addRInfo("id", "eltator_view_point_notice"));
        assertEquals("unread notices", View.VISIBLE, dot.getVisibility());
        step("click img_floatwindows");
        assertTrue(screen().contains("eltator_tv_user_name=\"bob\""));
        step("click eltator_iv_close");
        int width = (int) TwUtils.getRealScreenWidth(button.getContext());
        // With screen width W, a drag from x=5 to W−60 ends with the window at W minus the button
        // width, against the right edge. A drag back from W−5 to 60 ends at 0.
        assertEquals(width - button.getWidth(), drag(button, 5, width - 60));
        assertEquals(0, drag(button, width - 5, 60));
        int full = button.getLayoutParams().width;
        // After 3.5 idle seconds the button's width is expected to be less than its full width.
        Launcher.settle(Duration.ofMillis(3500));
        assertTrue("tucked", button.getLayoutParams().width < full);
    }

    @Test
    public void activityPopAndNoticeBridge() throws Exception {
        login("bob", "13800138000");
        role("0");
        step("click img_floatwindows");
        assertTrue("below the pop's level: the menu", screen().contains("eltator_tv_user_name"));
        role("5");
        steps("click eltator_iv_close", "click img_floatwindows", "wait 1", "click eltator_iv_pop_image");
        // Tapping the pop image sends exactly one activity_pop_report request.
        assertEquals(1, SdkStubServer.requestCount("api/activity_pop_report"));
        WebView web = (WebView) find("eltator_webview_notice");
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("h5/activity.html?pop_id=1"));
        // The notice web page exposes the bridge to its script under the name centerTwSDK.
        NoticeDialog.NoticeJsBridge bridge = (NoticeDialog.NoticeJsBridge) Shadows.shadowOf(web).getJavascriptInterface("centerTwSDK");
        assertTrue(bridge.getCommonParams().contains(TwBaseInfo.gSessionObj.getSessionid()));
        // getRoleInfo's first 48 characters are skipped. The rest is passed to
        // SecurityUtils.nativeAes with this key and mode 1, and the output must hold the reported
        // role_id.
        String info = SecurityUtils.nativeAes(bridge.getRoleInfo().substring(48), "abcdefghijklmnop", 1);
        assertTrue(info, info.contains("\"role_id\":\"r1\""));
        step("click eltator_iv_close_dia");
        ImageView button = (ImageView) find("img_floatwindows");
        // Once the pop is closed, the float button goes back to no drawable, a WRAP_CONTENT width
        // and the menu.
        assertNull("handled: the default icon again", button.getDrawable());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, button.getLayoutParams().width);
        step("click img_floatwindows");
        assertTrue("handled: the menu again", screen().contains("eltator_tv_user_name"));
    }

    @Test
    public void noticeButtons() throws Exception {
        App.start();
        // Before any login, button 0 copies the gift code GIFT1 to the clipboard and button 1
        // opens the service page in an external activity.
        button(0);
        ClipboardManager clips = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService("clipboard");
        assertEquals("GIFT1", clips.getPrimaryClip().getItemAt(0).getText().toString());
        button(1);
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("h5/service.html"));
        // Button 2 is clicked before signing in, and no assert checks its effect.
        button(2);
        signIn("dan", "");
        // After a login with no phone, button 0 opens the centre's bind-phone page and button 1
        // logs out through the game bridge.
        button(0);
        assertTrue("the centre's bind page", screen().contains("eltator_btn_send_code"));
        step("click eltator_iv_close");
        ExportJavaFunction.clearCalls();
        button(1);
        assertEquals("[logout ]", ExportJavaFunction.getCalls().toString());
    }
}
