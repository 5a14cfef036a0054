/*
 * Drives the staff list, add and edit screens under Robolectric against a local backend server
 * that each test starts and stops, comparing what the screens show with what the server holds. The
 * list is an expandable list grouped by branch. shown flattens it into one '|'-joined string of
 * row texts, so that a whole layout is compared at once. stored asks the server's ShowStaff call
 * directly for one staff record. Moving between screens is done by hand: start pauses and stops
 * the list and takes the activity it started, and back finishes the child screen and restarts the
 * list. waitList then waits both for a fresh adapter and for YuanGongSetActivity's static branch
 * list to hold two entries, which the add and edit screens offer as choices.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.post;
import static com.mivetia.www.shangjia.TestSupport.started;
import static com.mivetia.www.shangjia.TestSupport.text;
import static com.mivetia.www.shangjia.TestSupport.waitForToast;
import static com.mivetia.www.shangjia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivetia.www.shangjia.activity.YuanGongAddActivity;
import com.mivetia.www.shangjia.activity.YuanGongEditActivity;
import com.mivetia.www.shangjia.activity.YuanGongSetActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YuanGongJobsTest {

    private BackendServer server;
    /**
     * Built by openList inside each test rather than in setUp, so a test can change server data
     * before the list first loads.
     */
    private ActivityController<YuanGongSetActivity> list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginBoss();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsStaffUnderTheirBranches() throws Exception {
        // Moves staff 1002 to branch 2 at level 2 before the list loads, so the expected rows put
        // one person under each branch.
        post("Shops/Staff/UpdateStaff", "shop_id=" + TestSupport.SHOP + "&staff_id=1002&level=2&shop_id2=2");
        openList();
        // A group row shows the branch name. A child row shows the name, 工号： with the id, and the
        // level, where level 2 reads as 员工.
        String rows = "考拉便利店|王店长工号：1001店长|考拉便利店二分店|李店员工号：1002员工";
        assertEquals(rows, shown());
        list.pause().stop().restart().resume(); // the user leaves before the answer is shown
        // Polls up to 500 times at 20 ms, about 10 s, for the second load to refill the static
        // branch list. The poll simply stops if the list never fills; the later waitList then
        // fails instead.
        for (int i = 0; i < 500 && YuanGongSetActivity.yuanGongSet_AllsubBranch.size() < 2; i++) Thread.sleep(20);
        list.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter is read after idling, so waitList waits for the one the next load sets and
        // not for one posted while the list was stopped.
        Object old = ((ExpandableListView) list.get().findViewById(R.id.yuanggong_set_layout_elv)).getExpandableListAdapter();
        list.restart().resume();
        waitList(old);
        // The reload must give exactly the first rows, so an answer handled while the list was
        // stopped must leave no doubled or lost rows.
        assertEquals(rows, shown());
    }

    @Test
    public void addStoresStaffAndListShowsThem() throws Exception {
        openList();
        list.get().findViewById(R.id.yuanggong_set_layout_iv_addStaff).performClick();
        YuanGongAddActivity add = start(YuanGongAddActivity.class);
        ((TextView) add.findViewById(R.id.yuangong_add_layout_et_name)).setText("新人");
        ((Spinner) add.findViewById(R.id.yuangong_add_layout_spi_belongShop)).setSelection(1);
        ((Spinner) add.findViewById(R.id.yuangong_add_layout_spi_level)).setSelection(1);
        // Idling lets the spinner selection callbacks run before finish reads the choices.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.yuangong_add_layout_btn_finish).performClick(); // no password: the server refuses
        waitForToast("添加失败");
        ((TextView) add.findViewById(R.id.yuangong_add_layout_et_password)).setText("333333");
        add.findViewById(R.id.yuangong_add_layout_btn_finish).performClick();
        // Success is checked on the server, not by toast. 1003 is one more than the largest
        // existing id, 1002, and spinner position 1 comes out as branch 2 and level 2.
        waitUntil(() -> stored("1003") != null);
        // The record is compared as text, so any change in the fields ShowStaff returns, or in
        // their order, fails this test.
        assertEquals("{\"stf_name\":\"新人\",\"staff_id\":\"1003\",\"pwd\":\"333333\",\"level\":2,\"shop_id2\":\"2\","
                + "\"shop_name\":\"考拉便利店二分店\"}", stored("1003").toString());
        back(add);
        // Back reloads the list, and the new member appears as the only child of the second
        // branch.
        assertEquals("考拉便利店|王店长工号：1001店长|李店员工号：1002员工|考拉便利店二分店|新人工号：1003员工", shown());
    }

    @Test
    public void editStoresChanges() throws Exception {
        openList();
        YuanGongEditActivity edit = openStaff(0);
        ((TextView) edit.findViewById(R.id.yuangong_edit_layout_et_name)).setText("张店长");
        ((TextView) edit.findViewById(R.id.yuangong_edit_layout_et_password)).setText("999999");
        // Item 1 of each drop-down, which the stored record below shows as branch 2 and level 2.
        pick(edit.findViewById(R.id.yuangong_edit_layout_bs_belong_shop), 1);
        pick(edit.findViewById(R.id.yuangong_edit_layout_bs_level), 1);
        edit.findViewById(R.id.yuangong_edit_layout_btn_finish).performClick();
        waitForToast("更新成功");
        assertEquals("{\"stf_name\":\"张店长\",\"staff_id\":\"1001\",\"pwd\":\"999999\",\"level\":2,\"shop_id2\":\"2\","
                + "\"shop_name\":\"考拉便利店二分店\"}", stored("1001").toString());
        back(edit);
        // Staff 1001 has left the first branch and shows under the second as 员工 with the new name.
        assertEquals("考拉便利店|李店员工号：1002员工|考拉便利店二分店|张店长工号：1001员工", shown());
    }

    @Test
    public void deleteRemovesStaff() throws Exception {
        openList();
        // Child 1 of the first branch is staff 1002, since this test moves nobody.
        YuanGongEditActivity edit = openStaff(1);
        edit.findViewById(R.id.yuangong_edit_layout_btn_delete).performClick();
        waitForToast("删除成功");
        // ShowStaff no longer lists 1002, so stored gives null.
        assertNull(stored("1002"));
        back(edit);
        assertEquals("考拉便利店|王店长工号：1001店长", shown());
    }

    @Test
    public void serverGoneShowsErrorsAndScreensStayUsable() throws Exception {
        openList();
        server.stop();
        list.pause().stop().restart().resume(); // loading fails: the rows shown before stay
        list.get().findViewById(R.id.yuanggong_set_layout_iv_addStaff).performClick();
        YuanGongAddActivity add = start(YuanGongAddActivity.class); // no branch to pick
        ((TextView) add.findViewById(R.id.yuangong_add_layout_et_password)).setText("333333");
        // Clears earlier toasts so latestToast reads only this click's toast; it is read with no
        // wait, so the message must be shown during the click.
        ShadowToast.reset();
        add.findViewById(R.id.yuangong_add_layout_btn_finish).performClick();
        assertEquals("请检查网络设置", TestSupport.latestToast());
        add.findViewById(R.id.yuangong_add_layout_iv_back).performClick();
        // The list was stopped by start; restarting it lets openStaff click its rows, which are
        // still those of the first load.
        list.restart().resume();
        YuanGongEditActivity edit = openStaff(1);
        View loading = edit.findViewById(R.id.yuangong_edit_layout_ll_loading);
        edit.findViewById(R.id.yuangong_edit_layout_btn_finish).performClick();
        waitForToast("请稍后再试");
        // With the server gone, delete must still hide the loading view once its request fails,
        // leaving the screen usable.
        edit.findViewById(R.id.yuangong_edit_layout_btn_delete).performClick();
        waitUntil(() -> loading.getVisibility() == View.GONE);
    }

    /**
     * Creates and resumes the list, then waits for its first adapter; null as the old adapter
     * means that any adapter counts.
     */
    private void openList() {
        list = Robolectric.buildActivity(YuanGongSetActivity.class).setup();
        waitList(null);
    }

    /** Waits for a new list and for the branches the add and edit screens offer. */
    private void waitList(Object old) {
        ExpandableListView elv = list.get().findViewById(R.id.yuanggong_set_layout_elv);
        // Adapters are compared by identity, so each load must install a new adapter object, and
        // exactly two branches must have been loaded.
        waitUntil(() -> elv.getExpandableListAdapter() != old && YuanGongSetActivity.yuanGongSet_AllsubBranch.size() == 2);
    }

    /** The list's rows as the user sees them, all groups opened; '|' between rows. */
    private String shown() {
        ExpandableListView elv = list.get().findViewById(R.id.yuanggong_set_layout_elv);
        // Every group is expanded first, so that the flat adapter from getAdapter also yields the
        // children rows.
        for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) elv.expandGroup(g);
        ListAdapter rows = elv.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            out.append(i == 0 ? "" : "|").append(text(rows.getView(i, null, elv)));
        }
        return out.toString();
    }

    private YuanGongEditActivity openStaff(int child) {
        ExpandableListView elv = list.get().findViewById(R.id.yuanggong_set_layout_elv);
        elv.expandGroup(0);
        // performItemClick takes flat positions, so group 0, child is turned into its flat index;
        // the group must be expanded first or the child has no flat position.
        int pos = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        elv.performItemClick(null, pos, 0);
        return start(YuanGongEditActivity.class);
    }

    private <T extends Activity> T start(Class<T> screen) {
        // The list is stopped as it would be once another screen covers it; this must run right
        // after the click that started the next screen.
        list.pause().stop();
        Activity next = started(list.get()).get();
        assertEquals(screen.getName(), next.getClass().getName());
        return screen.cast(next);
    }

    /** Leaves a screen by its back button; the list comes back and loads again. */
    private void back(Activity screen) {
        // The add and edit screens use different back-button ids, so the id is chosen by the
        // screen's class.
        screen.findViewById(screen instanceof YuanGongAddActivity ? R.id.yuangong_add_layout_iv_back
                : R.id.yuangong_edit_layout_iv_back).performClick();
        assertTrue(screen.isFinishing());
        // Captured before the restart so waitList can tell the reload's adapter from the old one.
        Object old = ((ExpandableListView) list.get().findViewById(R.id.yuanggong_set_layout_elv)).getExpandableListAdapter();
        list.restart().resume();
        waitList(old);
    }

    /** Clicks a drop-down field and then its item. */
    private static void pick(View field, int item) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The drop-down's items are taken from the latest popup window Robolectric recorded, whose
        // content view is expected to be a ListView; idling afterwards lets the selection callback
        // run.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in holds for a staff member (ShowStaff), null when none. */
    private static JSONObject stored(String staffId) {
        // Checked exceptions are wrapped so the helper can be called inside waitUntil lambdas.
        // ShowStaff skips level-0 staff on this server, so their ids always give null here.
        try {
            JSONArray all = post("Shops/Staff/ShowStaff", "shop_id=" + TestSupport.SHOP).getJSONArray("data");
            for (int i = 0; i < all.length(); i++) {
                if (staffId.equals(all.getJSONObject(i).getString("staff_id"))) return all.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
