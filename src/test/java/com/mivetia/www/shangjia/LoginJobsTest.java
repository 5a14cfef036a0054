/*
 * Drives the login screen end to end against a BackendServer that is started before each test and
 * stopped after it. Tests type into the account, staff-number and password fields and press login.
 * They then check which activity was started, which toast was shown, and what was written to the
 * shop_info and login_info preferences. The cases cover owner and staff logins, refused
 * credentials, a stopped server, a remembered login, registering a new shop, and logging out from
 * the Me screen.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.SHOP;
import static com.mivetia.www.shangjia.TestSupport.started;
import static com.mivetia.www.shangjia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.mivetia.www.shangjia.activity.LoginActivity;
import com.mivetia.www.shangjia.activity.ShouYinActivity;
import com.mivetia.www.shangjia.activity.WodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the app's private preference file of that name; the tests inspect shop_info and
     * login_info.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Built anew on each call, so every test gets a login activity that has gone through create,
     * start and resume.
     */
    private static Activity loginScreen() throws Exception {
        return TestSupport.launch().setup().get();
    }

    /**
     * An empty staff number logs in as the shop owner, as bossLoginOpensCashierWithShopIds shows.
     */
    private static void typeLogin(Activity a, String shop, String staff, String pwd) {
        ((EditText) a.findViewById(R.id.login_layout_et_number)).setText(shop);
        ((EditText) a.findViewById(R.id.login_layout_et_div_number)).setText(staff);
        ((EditText) a.findViewById(R.id.login_layout_et_password)).setText(pwd);
        a.findViewById(R.id.login_layout_btn_login).performClick();
    }

    /** Logs in on the screen and returns the activity it starts (waits for it). */
    private static Intent loginOpens(Activity a, String shop, String staff, String pwd) {
        typeLogin(a, shop, staff, pwd);
        // The login answer arrives asynchronously, so this polls until a started intent is queued.
        // Peeking leaves the intent queued, and the next line takes it off the queue.
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * All four values come from shop_info after a login: shop_id2 is the branch, and level and
     * staff_id identify who logged in.
     */
    private static void assertCashier(Intent started, String shopId, String shopId2, String level, String staffId) {
        assertEquals(ShouYinActivity.class.getName(), started.getComponent().getClassName());
        SharedPreferences shop = prefs("shop_info");
        assertEquals(shopId, shop.getString("shop_id", null));
        assertEquals(shopId2, shop.getString("shop_id2", null));
        assertEquals(level, shop.getString("level", null));
        assertEquals(staffId, shop.getString("staff_id", null));
    }

    @Test
    public void bossLoginOpensCashierWithShopIds() throws Exception {
        Activity a = loginScreen();
        // The owner login yields branch "1", level "0" and staff id "1000", and it saves the
        // password in login_info.
        assertCashier(loginOpens(a, SHOP, "", TestSupport.BOSS_PASSWORD), SHOP, "1", "0", "1000");
        assertEquals("登录成功", TestSupport.latestToast());
        assertEquals(TestSupport.BOSS_PASSWORD, prefs("login_info").getString("password", null));
    }

    @Test
    public void staffLoginOpensCashierWithLevel() throws Exception {
        Activity a = loginScreen();
        // Staff 1001 gets level "1" and its own number as staff_id, and that number is saved as
        // div_number.
        assertCashier(loginOpens(a, SHOP, "1001", "111111"), SHOP, "1", "1", "1001");
        assertEquals("1001", prefs("login_info").getString("div_number", null));
    }

    @Test
    public void wrongAccountOrPasswordIsRefused() throws Exception {
        Activity a = loginScreen();
        // An unknown phone number gets the no-such-user toast, while a wrong owner password gets
        // the wrong-credentials toast.
        typeLogin(a, "13811111111", "", "123456");
        waitForToast("用户不存在");
        typeLogin(a, SHOP, "", "654321");
        waitForToast("用户名或者密码错误");
        // Clears the recorded toasts so the next wait cannot pass on the identical toast left by
        // the previous attempt.
        ShadowToast.reset();
        typeLogin(a, SHOP, "1002", "000000");
        waitForToast("用户名或者密码错误");
        // Refused logins start no screen and save no password.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(prefs("login_info").getString("password", null));
    }

    @Test
    public void staffLoginWithServerDownSaysSoAndStopsTheWheel() throws Exception {
        Activity a = loginScreen();
        // The server is stopped before the click, so the request fails. The network-error path
        // must then show its toast and hide the progress wheel again.
        server.stop();
        typeLogin(a, SHOP, "1001", "111111");
        waitForToast("请检查网络设置");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.login_layout_progress_wheel).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rememberedLoginOpensCashierAtStart() throws Exception {
        // loginBoss leaves saved login data, so the login screen opens the cashier during setup
        // without any click.
        TestSupport.loginBoss();
        Intent started = shadowOf(loginScreen()).getNextStartedActivity();
        assertEquals(ShouYinActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void registeredShopCanLogIn() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.login_layout_btn_register).performClick();
        Activity reg = started(login).get();
        ((EditText) reg.findViewById(R.id.register_layout_et_phone)).setText("13700000000");
        ((EditText) reg.findViewById(R.id.register_layout_et_password)).setText("777777");
        reg.findViewById(R.id.register_layout_btn_register).performClick();
        // Registering without a shop name is refused with the fill-everything toast.
        assertEquals("请填写完整信息", TestSupport.latestToast());
        ((EditText) reg.findViewById(R.id.register_layout_et_shopname)).setText("新店");
        reg.findViewById(R.id.register_layout_btn_register).performClick();
        waitForToast("注册成功");
        // A successful registration finishes the register screen, and the new phone number then
        // logs in as owner of branch "1" with staff id "1003".
        assertTrue(reg.isFinishing());
        assertCashier(loginOpens(login, "13700000000", "", "777777"), "13700000000", "1", "0", "1003");
    }

    @Test
    public void logoutFromMeClearsLoginAndShowsLoginScreen() throws Exception {
        TestSupport.loginBoss();
        WodeActivity me = Robolectric.buildActivity(WodeActivity.class).setup().get();
        me.findViewById(R.id.wode_layout_btn_exit).performClick();
        // Logout empties both preference files.
        assertTrue(prefs("login_info").getAll().isEmpty());
        assertTrue(prefs("shop_info").getAll().isEmpty());
        Intent intent = shadowOf(me).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // the logged-in screens go with the login: back does not return to them
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        // Started from the logout intent with empty preferences, the login screen stays open and
        // does not jump to the cashier.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
