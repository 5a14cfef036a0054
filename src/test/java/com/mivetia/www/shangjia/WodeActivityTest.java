/*
 * Checks the Me screen for boss, manager and clerk accounts, and the profile, feedback and
 * withdraw screens it opens. It runs against a BackendServer that setUp starts with two bills.
 * Each test picks an account with TestSupport.login before building the screen, and openMe then
 * waits until the account's name has arrived. Taps are checked through the intent the screen
 * starts, and started() builds that activity when its contents matter.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.post;
import static com.mivetia.www.shangjia.TestSupport.started;
import static com.mivetia.www.shangjia.TestSupport.text;
import static com.mivetia.www.shangjia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivetia.www.shangjia.activity.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WodeActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // two bills: 20 by the manager in branch 1, 5 by the boss in branch 2
        post("Shops/Pay/Pay", "{\"shop_id\":\"13800000000\",\"shop_id2\":\"1\",\"staff_id\":\"1001\",\"amount\":20,\"fix_price\":\"0\"}");
        post("Shops/Pay/Pay", "{\"shop_id\":\"13800000000\",\"shop_id2\":\"2\",\"staff_id\":\"1000\",\"amount\":5,\"fix_price\":\"0\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bossSeesShopNameMoneyLogoAndEveryRowOpensItsScreen() throws Exception {
        // Gives the shop a logo pointing at an app drawable, which the head image must then show.
        post("Shops/Shops/UpdateShop", "shop_id=13800000000&shop_id2=1&logo=drawable://" + R.drawable.jian);
        TestSupport.loginBoss();
        Activity cashier = Robolectric.buildActivity(ShouYinActivity.class).setup().get();
        // Reaches the Me screen the way the cashier does, through its user icon.
        cashier.findViewById(R.id.shouyin_layout_iv_user).performClick();
        WodeActivity me = shown((WodeActivity) started(cashier).get());
        assertEquals("考拉便利店", text(me.findViewById(R.id.wode_layout_tv_username)));
        // The boss sees 20.00, the branch-1 bill, not the boss's own 5 in branch 2; branch 1 is
        // the branch loginBoss stores.
        assertEquals("20.00", text(me.findViewById(R.id.wode_layout_tv_money)));
        waitUntil(() -> ((ImageView) me.findViewById(R.id.wode_layout_iv_head)).getDrawable() != null);
        int[] rows = {R.id.wode_layout_cv, R.id.wode_layout_shangpinluru, R.id.wode_layout_youhuiquanshezhi,
                R.id.wode_layout_yuangongshezhi, R.id.wode_layout_tixain, R.id.wode_layout_tongji,
                R.id.wode_layout_fankui, R.id.wode_layout_rl_yemianset};
        Class<?>[] screens = {ShanghuSetActivity.class, ShangPinSetActivity.class, YouHuiQuanSetActivity.class,
                YuanGongSetActivity.class, TiXianActivity.class, TongJiActivity.class,
                FanKuiActivity.class, YeMianSetActivity.class};
        // Rows and screens pair by index: each row is visible to the boss and opens its screen.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, me.findViewById(rows[i]).getVisibility());
            me.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        }
        me.findViewById(R.id.wode_layout_iv_back).performClick();
        assertTrue(me.isFinishing());
    }

    @Test
    public void staffSeeTheirOwnNameAndMoneyAndFewerRows() {
        TestSupport.login("1", "1", "1001", "1001", "111111");
        WodeActivity manager = openMe();
        assertEquals("王店长", text(manager.findViewById(R.id.wode_layout_tv_username)));
        assertEquals("20.00", text(manager.findViewById(R.id.wode_layout_tv_money)));
        // Withdraw is hidden from the manager, while staff settings stay visible.
        assertEquals(View.GONE, manager.findViewById(R.id.wode_layout_tixain).getVisibility());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.wode_layout_yuangongshezhi).getVisibility());
        manager.findViewById(R.id.wode_layout_tongji).performClick();
        assertEquals(TongJiActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        // A new login overwrites the stored account, so the next screen is the clerk's.
        TestSupport.login("2", "1", "1002", "1002", "222222");
        WodeActivity clerk = openMe();
        // The clerk made no bill, so the screen shows 0.00 although branch 1 holds 20.
        assertEquals("0.00", text(clerk.findViewById(R.id.wode_layout_tv_money)));
        for (int id : new int[]{R.id.wode_layout_yuangongshezhi, R.id.wode_layout_tixain, R.id.wode_layout_rl_yemianset}) {
            assertEquals(View.GONE, clerk.findViewById(id).getVisibility());
        }
        clerk.findViewById(R.id.wode_layout_tongji).performClick();
        // The clerk's statistics row goes straight to the personal report instead of the overview.
        assertEquals(PersonTongJiActivity.class.getName(),
                shadowOf(clerk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staffRowsWaitForTheirOwnInfo() {
        TestSupport.login("1", "1", "1001", "1001", "111111");
        WodeActivity last = openMe();
        last.findViewById(R.id.wode_layout_btn_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        server.stop();
        // the next account's info has not come (server down): neither the last account's nor none is passed on
        for (String level : new String[]{"1", "2"}) {
            TestSupport.login(level, "1", "1002", "1002", "222222");
            // Built directly rather than through openMe, so nothing waits for info the stopped
            // server cannot send.
            WodeActivity me = Robolectric.buildActivity(WodeActivity.class).setup().get();
            me.findViewById(R.id.wode_layout_tongji).performClick();
            me.findViewById(R.id.wode_layout_cv).performClick();
            assertNull(shadowOf(me).getNextStartedActivity());
        }
    }

    @Test
    public void guideShowsOnFirstVisitOnlyAndGoesOnTap() {
        TestSupport.loginBoss();
        // login() stores the guide flag as false, and removing it makes this a first visit.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE)
                .edit().remove("isWodeGuideShow").commit();
        WodeActivity first = openMe();
        View guide = first.findViewById(R.id.wode_guide_rl);
        assertNotNull(guide);
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // After the tap, a later visit does not contain the guide view at all.
        assertNull(openMe().findViewById(R.id.wode_guide_rl));
    }

    @Test
    public void headCardOpensStaffProfile() throws Exception {
        TestSupport.login("1", "1", "1001", "1001", "111111");
        WodeActivity me = openMe();
        me.findViewById(R.id.wode_layout_cv).performClick();
        YuanGongWodeActivity profile = (YuanGongWodeActivity) started(me).get();
        // The profile shows the manager's number, name and password, plus the shop's name and
        // address from the seed.
        assertEquals("1001", text(profile.findViewById(R.id.yuangong_wode_layout_tv_number)));
        assertEquals("王店长", text(profile.findViewById(R.id.yuangong_wode_layout_tv_name)));
        assertEquals("111111", text(profile.findViewById(R.id.yuangong_wode_layout_tv_password)));
        assertEquals("考拉便利店", text(profile.findViewById(R.id.yuangong_wode_layout_tv_belong)));
        assertEquals("幸福路1号", text(profile.findViewById(R.id.yuangong_wode_layout_tv_address)));
    }

    @Test
    public void feedbackIsSentAndKeptButEmptyIsRefused() throws Exception {
        TestSupport.loginBoss();
        WodeActivity me = openMe();
        me.findViewById(R.id.wode_layout_fankui).performClick();
        FanKuiActivity fankui = (FanKuiActivity) started(me).get();
        fankui.findViewById(R.id.fankui_layout_btn_submit).performClick();
        // An empty submit only toasts, and nothing reaches the server.
        assertEquals("请填写反馈内容", TestSupport.latestToast());
        assertTrue(server.getFeedback().isEmpty());
        ((EditText) fankui.findViewById(R.id.fankui_layout_et_content)).setText("希望增加会员积分兑换");
        fankui.findViewById(R.id.fankui_layout_btn_submit).performClick();
        TestSupport.waitForToast("提交成功");
        assertEquals(1, server.getFeedback().size());
        // The text and shop id arrive as sent, and the screen closes after success.
        assertEquals("希望增加会员积分兑换", server.getFeedback().get(0).getString("content"));
        assertEquals(TestSupport.SHOP, server.getFeedback().get(0).getString("shop_id"));
        assertTrue(fankui.isFinishing());
    }

    @Test
    public void withdrawShowsTheShopsTotalMoney() throws Exception {
        TestSupport.loginBoss();
        WodeActivity me = openMe();
        me.findViewById(R.id.wode_layout_tixain).performClick();
        TiXianActivity tixian = (TiXianActivity) started(me).get();
        // Withdraw counts both bills, 20 + 5 = 25.00, unlike the Me screen's 20.00.
        assertEquals("25.00", text(tixian.findViewById(R.id.tixian_layout_tv_money)));
    }

    /** Opens the Me screen and waits until the account's name is shown. */
    private static WodeActivity openMe() {
        return shown(Robolectric.buildActivity(WodeActivity.class).setup().get());
    }

    private static WodeActivity shown(WodeActivity me) {
        // A non-empty name label means the account's info has come back.
        waitUntil(() -> text(me.findViewById(R.id.wode_layout_tv_username)).length() > 0);
        return me;
    }
}
