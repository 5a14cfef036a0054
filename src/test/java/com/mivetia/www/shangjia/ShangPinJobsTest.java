/*
 * Exercises the goods screens against a BackendServer and the app's local database. Before each
 * test the server starts, the owner is logged in and the AppDataBaseUtil instance is fetched.
 * Tests seed goods or categories directly, open the goods list, category, add and edit screens
 * through Robolectric, and tap their views. They then check the goods stored on the server, read
 * back with ShowComds, as well as the local rows and the list. Helpers at the end open screens,
 * tap list rows and fill fields, and each screen started by a tap is fetched through
 * TestSupport.started.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.post;
import static com.mivetia.www.shangjia.TestSupport.started;
import static com.mivetia.www.shangjia.TestSupport.text;
import static com.mivetia.www.shangjia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivetia.www.shangjia.activity.AddNewBelongActivity;
import com.mivetia.www.shangjia.activity.ShangPinAddActivity;
import com.mivetia.www.shangjia.activity.ShangPinEditActivity;
import com.mivetia.www.shangjia.activity.ShangPinSetActivity;
import com.mivetia.www.shangjia.bean.Thing;
import com.mivetia.www.shangjia.utils.AppDataBaseUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShangPinJobsTest {
    /**
     * Query string for the logged-in shop and branch 1, used for every direct server call here.
     */
    private static final String BRANCH = "shop_id=" + TestSupport.SHOP + "&shop_id2=1";
    private BackendServer server;
    private AppDataBaseUtil db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginBoss();
        db = AppDataBaseUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listGroupsByCategoryAndTapOpensEdit() {
        // Thing arguments map to the server fields as in editStoredGoods: name, price, credit,
        // category, barcode and id. Two drinks and one snack give two category groups.
        db.saveThing(new Thing("可乐", "3.5", "2", "饮料", "", "u1"));
        db.saveThing(new Thing("薯片", "6", "1", "零食", "", "u2"));
        db.saveThing(new Thing("雪碧", "3", "1", "饮料", "", "u3"));
        ExpandableListView elv = list().get().findViewById(R.id.shangpin_set_layout_elv);
        assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
        // After group 0 is expanded, visible row 0 is the drinks header and rows 1 and 2 are its
        // children, so row 2 is the second drink saved, with price 3.
        elv.expandGroup(0);
        // Idling the main looper lets the list lay out the new child rows before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("饮料", text(elv.getChildAt(0).findViewById(R.id.elv_group_layout_tv_name)));
        assertEquals("雪碧", text(elv.getChildAt(2).findViewById(R.id.shangpin_set_elv_item_layout_tv_name)));
        assertEquals("3", text(elv.getChildAt(2).findViewById(R.id.shangpin_set_elv_item_layout_tv_price)));
        Activity edit = open(tapRow(elv, 2), ShangPinEditActivity.class);
        assertEquals("雪碧", text(edit.findViewById(R.id.shangpin_edit_layout_et_name)));
    }

    @Test
    public void addCategoryShowsInAddSpinner() {
        ActivityController<ShangPinAddActivity> ctl = Robolectric.buildActivity(ShangPinAddActivity.class).setup();
        click(ctl.get(), R.id.shangpin_add_layout_btn_group);
        Activity belong = open(ctl.get(), AddNewBelongActivity.class);
        click(belong, R.id.add_new_belong_layout_rl_add);
        // The new-category editor is a PopupWindow, so it is found as the latest popup the
        // application showed.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.edit_new_group_layout_et_name)).setText("水果");
        popup.findViewById(R.id.edit_new_group_layout_btn_ok).performClick();
        click(belong, R.id.add_new_belong_layout_btn_finish);
        assertTrue(belong.isFinishing());
        // Pausing and resuming the add screen makes it reload categories, so the spinner holds
        // just the one category created here.
        Spinner spinner = ctl.pause().resume().get().findViewById(R.id.shangpin_add_layout_spi_belong);
        assertEquals(1, spinner.getCount());
        assertEquals("水果", spinner.getItemAtPosition(0));
    }

    @Test
    public void addGoodsWithScannedBarcodeAfterRefusingEmptyFields() throws Exception {
        // Seeds a category; the saved goods later carry it as their class.
        db.saveFeilei("饮料");
        ActivityController<ShangPinSetActivity> list = list();
        click(list.get(), R.id.shangpin_set_layout_iv_add);
        Activity add = open(list.get(), ShangPinAddActivity.class);
        set(add, R.id.shangpin_add_layout_et_price, "3.5");
        // A missing name and then a missing price each give the required-field toast.
        click(add, R.id.shangpin_add_layout_btn_add); // no name
        assertEquals("必填项不能为空", TestSupport.latestToast());
        set(add, R.id.shangpin_add_layout_et_name, "可乐");
        set(add, R.id.shangpin_add_layout_et_price, "");
        click(add, R.id.shangpin_add_layout_btn_add); // no price
        assertEquals("必填项不能为空", TestSupport.latestToast());
        set(add, R.id.shangpin_add_layout_et_price, "3.5");
        set(add, R.id.shangpin_add_layout_et_jifen, "2");
        click(add, R.id.shangpin_add_layout_rl_tiaoxinma);
        Intent scan = shadowOf(add).getNextStartedActivity(); // answered as ScanActivity answers
        // Sends the scan result back with result code 2 and the scanned digits in the number
        // extra; the add screen fills in the barcode from it.
        shadowOf(add).receiveResult(scan, 2, new Intent().putExtra("number", "6901234567890"));
        click(add, R.id.shangpin_add_layout_btn_add);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        JSONArray all = goods(); // only one: the refused taps sent nothing
        assertEquals(1, all.length());
        JSONObject g = all.getJSONObject(0);
        // The five server fields are joined with spaces so a single assertion covers all of them.
        assertEquals("可乐 3.5 2 饮料 6901234567890", g.getString("comd") + " " + g.getString("price") + " "
                + g.getString("credit") + " " + g.getString("class") + " " + g.getString("bar_code"));
        // The local row is found by barcode and keeps the uuid the server assigned as its id.
        Thing local = db.getThingFromNum("6901234567890");
        assertEquals("可乐 " + g.getString("uuid"), local.getName() + " " + local.getId());
        // Resuming the list reloads it from the local database, where the new goods sit under its
        // category.
        ExpandableListView elv = list.pause().resume().get().findViewById(R.id.shangpin_set_layout_elv);
        assertEquals("饮料", elv.getExpandableListAdapter().getGroup(0));
        assertEquals("可乐", ((Thing) elv.getExpandableListAdapter().getChild(0, 0)).getName());
    }

    @Test
    public void editGoodsReachesServerAndLocal() throws Exception {
        Activity edit = editStoredGoods();
        set(edit, R.id.shangpin_edit_layout_et_name, "可口可乐");
        set(edit, R.id.shangpin_edit_layout_et_price, "4");
        click(edit, R.id.shangpin_edit_layout_btn_finish);
        // An edit must reach both sides: the server's goods entry and the local row found by
        // barcode 690 both show the new name and price.
        waitForToast("修改成功");
        JSONObject g = goods().getJSONObject(0);
        assertEquals("可口可乐 4", g.getString("comd") + " " + g.getString("price"));
        Thing local = db.getThingFromNum("690");
        assertEquals("可口可乐 4", local.getName() + " " + local.getPrice());
    }

    @Test
    public void deleteGoodsRemovesFromServerAndLocal() throws Exception {
        // Deleting gives the same toast as editing, and afterwards both the server's goods list
        // and the local Things table are empty.
        click(editStoredGoods(), R.id.shangpin_edit_layout_btn_delete);
        waitForToast("修改成功");
        assertEquals(0, goods().length());
        assertTrue(db.isThingEmpty());
    }

    /** Goods in the stand-in and the local database, opened from the list. */
    private Activity editStoredGoods() throws Exception {
        // Inserts on the server first, so the local Thing can carry the uuid the server returned.
        JSONObject answer = post("Shops/Comds/InsertComd", BRANCH + "&comd=可乐&price=3&credit=1&class=饮料&bar_code=690");
        String uuid = answer.getJSONArray("data").getJSONObject(0).getString("uuid");
        db.saveThing(new Thing("可乐", "3", "1", "饮料", "690", uuid));
        db.saveFeilei("饮料");
        ExpandableListView elv = list().get().findViewById(R.id.shangpin_set_layout_elv);
        // With one group holding one item, row 1 after expansion is that goods item.
        elv.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        return open(tapRow(elv, 1), ShangPinEditActivity.class);
    }

    private static ActivityController<ShangPinSetActivity> list() {
        return Robolectric.buildActivity(ShangPinSetActivity.class).setup();
    }

    private static Activity tapRow(ExpandableListView elv, int pos) {
        // Returns the activity that hosts the list, because that is the one that started the edit
        // screen.
        elv.performItemClick(elv.getChildAt(pos), pos, elv.getItemIdAtPosition(pos));
        return (Activity) elv.getContext();
    }

    /** The screen the given one started, which must be of that type. */
    private static Activity open(Activity from, Class<? extends Activity> type) {
        // Fails unless the next screen started from the given one is of the requested class.
        Activity next = started(from).get();
        assertEquals(type.getName(), next.getClass().getName());
        return next;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The goods the stand-in holds for branch 1. */
    private static JSONArray goods() throws Exception {
        // Reads the server's current goods for branch 1 directly, without going through the app's
        // screens.
        return post("Shops/Comds/ShowComds", BRANCH).getJSONArray("data");
    }
}
