/*
 * Checks the statistics screens for boss, manager and clerk accounts against a freshly started
 * BackendServer. Accounts come from TestSupport.login, and recordBills posts bills straight to the
 * server's pay action. Each screen is reached by tapping through the overview, with started()
 * building whatever the tap launched. List contents are compared as strings from rows(), one
 * '|'-ended entry per group and child row, read from the adapter rather than from laid-out views.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.post;
import static com.mivetia.www.shangjia.TestSupport.started;
import static com.mivetia.www.shangjia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivetia.www.shangjia.activity.FenDianTongJiActivity;
import com.mivetia.www.shangjia.activity.PersonTongJiActivity;
import com.mivetia.www.shangjia.activity.TongJiActivity;
import com.mivetia.www.shangjia.activity.TotalTongJiActivity;
import com.mivetia.www.shangjia.activity.WuPinTongJiActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TongJiJobsTest {
    private static final String SHOP = "shop_id=" + TestSupport.SHOP + "&";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bossOverviewListsStaffByBranchAndOpensTheirReports() throws Exception {
        TestSupport.loginBoss();
        // The added staff member gets the next number, 1003, under the second branch.
        post("Shops/Staff/AddStaff", SHOP + "shop_id2=2&stf_name=Zhao&pwd=3&level=2");
        Activity overview = overview();
        // The boss sees each branch as a group followed by its staff.
        assertEquals("考拉便利店 |王店长 工号： 1001 |李店员 工号： 1002 |考拉便利店二分店 |Zhao 工号： 1003 |",
                rows(overview.findViewById(R.id.tongji_layout_elv)));
        tapClerk(overview);
        // The person screen reads its staff member from a static field, so that number shows which
        // row was tapped.
        assertEquals("1002", PersonTongJiActivity.staff.getNumber());
        open(overview, "我的账户统计");
        // The boss's own report is for 1000, the staff id loginBoss stores.
        assertEquals("1000", PersonTongJiActivity.staff.getNumber());
        assertTrue(open(overview, "总体统计") instanceof TotalTongJiActivity);
    }

    @Test
    public void managerOverviewListsAllClerksOfOwnBranchAndOpensBranchReports() throws Exception {
        TestSupport.login("1", "1", "1001", "1001", "111111");
        post("Shops/Staff/AddStaff", SHOP + "shop_id2=1&stf_name=Zhao&pwd=3&level=2");
        Activity overview = overview();
        // Only the manager's branch is listed, without the manager's own row.
        assertEquals("考拉便利店 |李店员 工号： 1002 |Zhao 工号： 1003 |", rows(overview.findViewById(R.id.tongji_layout_elv)));
        Activity branch = open(overview, "总体统计");
        assertTrue(branch instanceof FenDianTongJiActivity);
        branch.findViewById(R.id.fendain_zhanghutongji_layout_iv_back).performClick();
        assertTrue(branch.isFinishing());
    }

    @Test
    public void personReportsShowThatPersonsBillsGoodsAndCoupons() throws Exception {
        TestSupport.loginBoss();
        recordBills();
        Activity person = tapClerk(overview());
        // The clerk sold 2 + 1 colas over two bills.
        String bills = reports(person, " |可乐 数量： 3 |");
        // The bills report has one row per bill, mode then amount: 2 × 3.00 = 6.00 and 1 × 3.00
        // cash, summing to 9.00.
        assertTrue(bills, bills.contains("合计： 9.00 |") && bills.contains("支付宝 6.00 |") && bills.contains("现金 3.00 |")
                && !bills.contains("微信"));
    }

    @Test
    public void branchReportsShowOnlyTheManagersBranch() throws Exception {
        TestSupport.login("1", "1", "1001", "1001", "111111");
        recordBills();
        Activity branch = open(overview(), "总体统计");
        // Branch 1 holds all three cola bills: 2 + 1 + 3 = 6 colas and 6 + 3 + 9 = 18.00, while
        // the 5.00 bread bill is in branch 2.
        String bills = reports(branch, " |可乐 数量： 6 |");
        assertTrue(bills, bills.contains("合计： 18.00 |") && bills.contains("微信 9.00 |") && !bills.contains("5.00"));
    }

    @Test
    public void totalReportsShowTheWholeShop() throws Exception {
        TestSupport.loginBoss();
        recordBills();
        Activity total = open(overview(), "总体统计");
        // The whole shop adds the bread: 18.00 + 5.00 = 23.00, with the bread bill as its own 5.00
        // cash row.
        String bills = reports(total, " |面包 数量： 1 |可乐 数量： 6 |");
        assertTrue(bills, bills.contains("合计： 23.00 |") && bills.contains("现金 5.00 |"));
    }

    @Test
    public void branchAndTotalGoodsReportsSayWhenTheServerFails() {
        TestSupport.loginBoss();
        RuntimeEnvironment.getApplication().getSharedPreferences("shop_info", 0).edit()
                .putString("shop_id", "1").commit(); // no such shop: the stand-in answers 101 with no data
        for (String who : new String[]{"fendian", "total"}) {
            // Reset so the first pass's toast cannot satisfy the second wait.
            ShadowToast.reset();
            Robolectric.buildActivity(WuPinTongJiActivity.class, new Intent().putExtra("who", who)).setup();
            waitForToast("服务器错误");
        }
    }

    /** Clerk: 2+1 cola (Alipay with coupon, cash); manager: 3 (WeChat); boss: bread, branch 2. */
    private static void recordBills() throws Exception {
        // Goods are inserted at price 1, but the bills carry their own price of 3 or 5, and that
        // is what the reports sum.
        String cola = goods("1", "可乐"), bread = goods("2", "面包");
        pay("1", "1002", "1", cola, 2, 3);
        pay("1", "1002", "0", cola, 1, 3);
        pay("1", "1001", "2", cola, 3, 3);
        pay("2", "1000", "0", bread, 1, 5);
    }

    private static String goods(String shopId2, String name) throws Exception {
        // The uuid comes from the first entry of the insert answer's data array.
        return post("Shops/Comds/InsertComd", SHOP + "price=1&shop_id2=" + shopId2 + "&comd=" + name)
                .getJSONArray("data").getJSONObject(0).getString("uuid");
    }

    /** A bill as ShouYinActivity.caseJSONInfo builds it. */
    private static void pay(String shopId2, String staffId, String payMode, String uuid, int count, double price) throws Exception {
        JSONObject comd = new JSONObject().put("uuid", uuid).put("comd_number", "" + count).put("comd_price", "" + price);
        JSONObject cp = new JSONObject().put("coupon_id", "0066606660000000010").put("coupon_u_id", "13000000000000004").put("cp_num", "1");
        // amount is count × price, e.g. 2 × 3.0 = 6.0, and every bill carries the same coupon
        // line.
        JSONObject bill = new JSONObject().put("shop_id", TestSupport.SHOP).put("shop_id2", shopId2).put("fix_price", "0.0")
                .put("amount", count * price).put("user_id", "99999999999").put("staff_id", staffId).put("credit", 0)
                .put("pay_mode", payMode).put("comds", new JSONArray().put(comd)).put("cps", new JSONArray().put(cp));
        // Status 1 means the server accepted the bill.
        assertEquals(1, post("Shops/Pay/Pay", bill.toString()).getInt("status"));
    }

    /** Taps 李店员 in the overview; builds the screen it opens. */
    private static Activity tapClerk(Activity overview) throws Exception {
        ExpandableListView elv = overview.findViewById(R.id.tongji_layout_elv);
        // Called for its wait, since the list has no adapter until the server answers.
        rows(elv);
        elv.expandGroup(0);
        // Flat position 2 after expanding the first branch is its header, then the manager, then
        // the clerk.
        elv.performItemClick(null, 2, 0);
        return started(overview).get();
    }

    /** Taps the row labelled so; builds the screen it opens. */
    private static Activity open(Activity from, String label) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Collects views whose text contains the label, and the first one's parent is the
        // clickable row.
        from.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        return started(from).get();
    }

    private static Activity overview() {
        return Robolectric.buildActivity(TongJiActivity.class).setup().get();
    }

    /** Checks the goods and coupons reports' rows; gives the bills report. */
    private static String reports(Activity screen, String goodsRows) throws Exception {
        String sold = rows(open(screen, "物品统计").findViewById(R.id.tongji_wupin_layout_elv));
        // Cutting at the first " |" drops the first group row's texts and keeps every row after
        // it.
        assertEquals(goodsRows, sold.substring(sold.indexOf(" |")));
        String used = rows(open(screen, "优惠券统计").findViewById(R.id.tongji_youhuiquan_layout_elv));
        assertEquals(" |10 抵用券 使用： 1 |", used.substring(used.indexOf(" |")));
        return rows(open(screen, "流水账单").findViewById(R.id.tongji_zhandan_layout_elv));
    }

    /** Waits for the list, then gives each group and child row's texts + '|'. */
    private static String rows(ExpandableListView elv) {
        TestSupport.waitUntil(() -> elv.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = elv.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Views come from the adapter with no convert view, so collapsed children are read too
            // and no layout is needed.
            sb.append(texts(adapter.getGroupView(g, true, null, elv))).append('|');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                sb.append(texts(adapter.getChildView(g, c, false, null, elv))).append('|');
            }
        }
        return sb.toString();
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            // Each text gets a trailing space, so every row ends in " |"; views that hold no text
            // add nothing.
            return ((TextView) v).getText() + " ";
        }
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }
}
