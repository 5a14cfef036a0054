/*
 * Drives the cashier screen under Robolectric against a BackendServer that setUp seeds with two
 * branch-1 goods: a 3.0 cola worth 2 credit and a 5.5 bag of chips worth 1 credit. Each test
 * asserts on the screen's three money labels. Most scans go through scanned(), which answers the
 * scan request directly. One test instead decodes a drawn barcode through ScanActivity's camera
 * callback. Every test builds a fresh cashier after a boss login and waits for its start-up goods
 * sync, so later steps see a filled local database.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.post;
import static com.mivetia.www.shangjia.TestSupport.text;
import static com.mivetia.www.shangjia.TestSupport.waitForToast;
import static com.mivetia.www.shangjia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mivetia.www.shangjia.activity.ScanActivity;
import com.mivetia.www.shangjia.activity.ShouDongAddActivity;
import com.mivetia.www.shangjia.activity.ShouYinActivity;
import com.mivetia.www.shangjia.adapter.ShouDongAddAdapter;
import com.mivetia.www.shangjia.utils.AppDataBaseUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShouYinActivityTest {

    /**
     * The cola's barcode: inserted in setUp, used as a scanned number, and drawn as EAN-13 for the
     * camera test.
     */
    private static final String COLA = "6901234567892";
    private BackendServer server;
    private ShouYinActivity cashier;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Form prefix that files both goods under branch 1, the branch loginBoss stores.
        String branch = "shop_id=" + TestSupport.SHOP + "&shop_id2=1&";
        post("Shops/Comds/InsertComd", branch + "comd=可乐&price=3&credit=2&class=饮料&bar_code=" + COLA);
        post("Shops/Comds/InsertComd", branch + "comd=薯片&price=5.5&credit=1&class=零食&bar_code=6900000000000");
        TestSupport.loginBoss();
        cashier = Robolectric.buildActivity(ShouYinActivity.class).setup().get();
        // The cashier syncs goods when it starts, and the success toast means the local database
        // holds both goods before any step runs.
        waitForToast("商品更新成功");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncAtStartFillsLocalDatabase() {
        // A finished sync hides the loading area, and the second half checks the same after a
        // failed one.
        assertEquals(View.GONE, view(R.id.shouyin_ll_loading_area_jiazai).getVisibility());
        AppDataBaseUtil db = AppDataBaseUtil.getInstance(cashier);
        // Categories come back in insert order, which matches the manual-add list having the cola
        // in group 0 and the chips in group 1.
        assertEquals(Arrays.asList("饮料", "零食"), db.getFeilei());
        assertEquals("薯片", db.getThingFromNum("6900000000000").getName());
        // With the server down, a second cashier's sync fails, yet the goods stored by the first
        // sync stay in the singleton database.
        server.stop();
        cashier = Robolectric.buildActivity(ShouYinActivity.class).setup().get();
        waitForToast("商品更新失败");
        assertEquals(View.GONE, view(R.id.shouyin_ll_loading_area_jiazai).getVisibility());
        assertEquals("薯片", db.getThingFromNum("6900000000000").getName());
    }

    @Test
    public void manualAddBringsTickedLinesWithCounts() {
        view(R.id.shouyin_layout_tv_add).performClick();
        // The add button starts ShouDongAddActivity, and its intent is reused so the result
        // reaches the cashier as the answer to that request.
        Intent request = shadowOf(cashier).getNextStartedActivity();
        ShouDongAddActivity add = Robolectric.buildActivity(ShouDongAddActivity.class, request).setup().get();
        ExpandableListView elv = add.findViewById(R.id.shoudongadd_layout_elv);
        elv.expandGroup(0);
        elv.expandGroup(1);
        // After both groups expand, the flat order is header, cola, header, chips, hence children
        // 1 and 3.
        layout(elv);
        View cola = elv.getChildAt(1), chips = elv.getChildAt(3);
        ((TextView) chips.findViewById(R.id.shoudongadd_item_layout_et_count)).setText("");
        // An emptied count is taken as 0, so add gives 1 and the second delete leaves it at 0,
        // never below.
        chips.findViewById(R.id.shoudongadd_item_layout_iv_add).performClick();
        chips.findViewById(R.id.shoudongadd_item_layout_iv_delete).performClick();
        chips.findViewById(R.id.shoudongadd_item_layout_iv_delete).performClick();
        assertEquals("0", text(chips.findViewById(R.id.shoudongadd_item_layout_et_count)));
        // The cola starts at 1, and add makes it 2 before it is ticked.
        cola.findViewById(R.id.shoudongadd_item_layout_iv_add).performClick();
        cola.findViewById(R.id.shoudongadd_item_layout_cb).performClick();
        // the ticked row's view, reused for another goods, shows that goods' own state; a count set after ticking
        // counts, an emptied one as 0
        View reused = elv.getExpandableListAdapter().getChildView(1, 0, true, cola, elv);
        assertFalse(((CheckBox) reused.findViewById(R.id.shoudongadd_item_layout_cb)).isCheck());
        assertEquals("1", text(reused.findViewById(R.id.shoudongadd_item_layout_et_count)));
        reused.findViewById(R.id.shoudongadd_item_layout_cb).performClick();
        reused.findViewById(R.id.shoudongadd_item_layout_iv_add).performClick();
        // The selected list keeps tick order with the cola first, so index 1 is the chips, whose
        // count went from 1 to 2.
        assertEquals("2", ShouDongAddAdapter.getSelectedThing().get(1).getGeshu());
        ((TextView) reused.findViewById(R.id.shoudongadd_item_layout_et_count)).setText("");
        // The chips' count field was emptied just before finishing, so only the cola's 2 × 3.0 =
        // 6.0 and 2 × 2 = 4 credit reach the cashier.
        add.findViewById(R.id.shoudongadd_layout_btm_finish).performClick();
        ShadowActivity result = shadowOf(add);
        shadowOf(cashier).receiveResult(request, result.getResultCode(), result.getResultIntent());
        assertMoney("6.0元", "4", "6.0元");
    }

    @Test
    public void scanGoodsThroughCameraAddsItOrRefusesUnknown() throws Exception {
        view(R.id.shouyin_layout_tv_scan).performClick();
        Intent request = shadowOf(cashier).getNextStartedActivity();
        // Registers camera 0 so ScanActivity can open a camera under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request).setup().get();
        // ScanActivity keeps its camera in a private field, and that camera's preview size sets
        // the frame drawn below.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The code is drawn at half the preview width and height so it fits in the middle of the
        // frame.
        BitMatrix code = new MultiFormatWriter().encode(COLA, BarcodeFormat.EAN_13, w / 2, h / 2);
        // A YUV 4:2:0 preview buffer: w*h luminance bytes, then w*h/2 chroma bytes, and only the
        // luminance part is drawn on.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark modules become 0, offset a quarter of the height and width; e.g. at
                // 640×480, module (0,0) lands at row 120, column 160.
                if (code.get(x, y)) frame[(y + h / 4) * w + x + w / 4] = 0;
            }
        }
        // Hands the frame to the activity's preview callback, which decodes it and sets its result
        // with the cola's number.
        shadowOf(camera).invokePreviewCallback(frame);
        ShadowActivity result = shadowOf(scan);
        shadowOf(cashier).receiveResult(request, result.getResultCode(), result.getResultIntent());
        assertMoney("3.0元", "2", "3.0元");
        // None of these three numbers is a good inserted in setUp, and the toast left at the end
        // is the not-added one.
        scanned("1234567890128");
        scanned("1234");
        scanned("Koala:139");
        assertEquals("商品未添加，请先添加商品", TestSupport.latestToast());
    }

    @Test
    public void scanMemberCardShowsNicknameAndCoupons() {
        // A member-card number: the nickname label changes once the server answers.
        scanned("Koala:13900000000");
        waitUntil(() -> text(view(R.id.shouyin_layout_tv_name)).equals("会员昵称：小考拉"));
        ExpandableListView elv = (ExpandableListView) view(R.id.shouyin_layout_elv);
        elv.expandGroup(0);
        layout(elv);
        // Child 1 of the flat list is group 0's first coupon, whose amount and type sit in
        // separate labels.
        assertEquals("10", text(elv.getChildAt(1).findViewById(R.id.shouyin_layout_elv_layout_tv_name)));
        assertEquals("元抵用券", text(elv.getChildAt(1).findViewById(R.id.shouyin_layout_elv_layout_tv_type)));
    }

    @Test
    public void countsManualAmountAndClearKeepTotals() {
        scanned(COLA);
        // The cart list only creates its rows once measured and laid out.
        layout(view(R.id.shouyin_lv));
        View row = ((ViewGroup) view(R.id.shouyin_lv)).getChildAt(0);
        row.findViewById(R.id.single_wupin_layout_iv_add).performClick();
        assertMoney("6.0元", "4", "6.0元");
        row.findViewById(R.id.single_wupin_layout_iv_delete).performClick();
        assertMoney("3.0元", "2", "3.0元");
        // A typed count applies on the done action: 4 × 3.0 = 12.0 and 4 × 2 = 8 credit.
        type(row.findViewById(R.id.single_wupin_layout_et_count), "4");
        assertMoney("12.0元", "8", "12.0元");
        // Plus opens the manual amount, and 5 typed there goes into the final sum only: 12.0 + 5.0
        // = 17.0.
        view(R.id.shouyin_layout_iv_jiahao).performClick();
        type(view(R.id.shouyin_et_money), "5");
        assertEquals("+5.0元", text(view(R.id.shouyin_tv_shoudon_money)));
        assertMoney("12.0元", "8", "17.0元");
        // Minus turns the same 5.0 into a deduction: 12.0 − 5.0 = 7.0.
        view(R.id.shouyin_layout_iv_jianhao).performClick();
        assertMoney("12.0元", "8", "7.0元");
        view(R.id.shouyin_layout_tv_qinglin).performClick();
        assertMoney("0.0元", "0", "0.0元");
        // After clearing, minus still shows the manual-amount area.
        view(R.id.shouyin_layout_iv_jianhao).performClick();
        assertEquals(View.VISIBLE, view(R.id.shouyin_ll_shoudon_area).getVisibility());
    }

    @Test
    public void checkoutByEachModeSendsBillAndClearsCart() throws Exception {
        // Bills record these buttons as pay_mode 1, 2 and 0 in this order, which is what
        // "120".substring picks per index.
        int[] modes = {R.id.jiezhang_select_layout_btn_zhifubao, R.id.jiezhang_select_layout_btn_weixin,
                R.id.jiezhang_select_layout_btn_xianjing};
        for (int i = 0; i < 3; i++) {
            if (i < 2) readCard("Koala:13900000000");
            if (i == 0) {
                // A number with no member behind it gives the not-detected toast, and that bill
                // carries the all-nines user id and no coupons.
                scanned("Koala:13911111111");
                waitForToast("未检测到用户信息");
            } else if (i == 1) {
                // Reading the card again reloads the member's one coupon, which the second bill
                // carries in cps.
                readCard("Koala:13900000000");
                ExpandableListView elv = (ExpandableListView) view(R.id.shouyin_layout_elv);
                assertEquals(1, elv.getExpandableListAdapter().getChildrenCount(0));
                elv.expandGroup(0);
            }
            scanned(COLA);
            assertEquals(View.VISIBLE, view(R.id.shouyin_lv).getVisibility());
            pay(modes[i]);
            waitForToast("结账成功");
            assertMoney("0.0元", "0", "0.0元");
            // Bills are kept in posting order and setUp posts none, so run i reads the i-th bill.
            JSONObject bill = server.getBills().get(i);
            assertEquals("120".substring(i, i + 1), bill.getString("pay_mode"));
            assertEquals(i == 1 ? "13900000000" : "99999999999", bill.getString("user_id"));
            assertEquals(i == 1 ? 1 : 0, bill.getJSONArray("cps").length());
            assertEquals(2, bill.getInt("credit"));
        }
        // With the server stopped, checkout fails and the cart keeps its one cola at 3.0.
        server.stop();
        scanned(COLA);
        pay(R.id.jiezhang_select_layout_btn_xianjing);
        waitForToast("结账失败");
        assertEquals("3.0元", text(view(R.id.shouyin_layout_tv_jingeshuzi)));
    }

    private void readCard(String number) {
        ExpandableListView elv = (ExpandableListView) view(R.id.shouyin_layout_elv);
        // The coupon list gets a new adapter when the member's answer arrives, and comparing
        // identity with the old one shows when.
        Object before = elv.getExpandableListAdapter();
        scanned(number);
        waitUntil(() -> elv.getExpandableListAdapter() != before);
    }

    private void pay(int button) {
        // Clears earlier toasts so a previous success toast cannot satisfy the next wait.
        ShadowToast.reset();
        view(R.id.shouyin_layout_btm_pay).performClick();
        // The pay choices live in a popup held in a private field, outside the activity's view
        // tree.
        PopupWindow popup = ReflectionHelpers.getField(cashier, "shouyin_popWindow");
        popup.getContentView().findViewById(button).performClick();
    }

    private void scanned(String number) {
        view(R.id.shouyin_layout_tv_scan).performClick();
        Intent request = shadowOf(cashier).getNextStartedActivity();
        // Consumes the started scan intent and answers it with result code 2 and the number extra,
        // without running ScanActivity.
        shadowOf(cashier).receiveResult(request, 2, new Intent().putExtra("number", number));
    }

    private void assertMoney(String total, String credit, String fin) {
        assertEquals(total, text(view(R.id.shouyin_layout_tv_jingeshuzi)));
        assertEquals(credit, text(view(R.id.shouyin_layout_tv_shengyujifenshuzi)));
        assertEquals(fin, text(view(R.id.shouyin_tv_final_money)));
    }

    private static void type(View field, String value) {
        ((TextView) field).setText(value);
        ((TextView) field).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private View view(int id) {
        return cashier.findViewById(id);
    }

    /**
     * An exact 480×800 measure and layout makes the lists create child views, and EXACTLY | size
     * equals makeMeasureSpec(size, EXACTLY).
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.EXACTLY | 480, View.MeasureSpec.EXACTLY | 800);
        v.layout(0, 0, 480, 800);
    }
}
