/*
 * Drives the coupon screens under Robolectric against a local backend server, with a shop owner
 * logged in before each test. Each test starts from the coupon list and waits until its adapter is
 * set. The tests then check the list rows, adding coupons of both types, an add that fails once
 * the server is stopped, and the details screen with its delete. The list controller and its list
 * view are shared fields. Helpers fill the add form, tap a row, and return to the list by pausing
 * and resuming it so that it loads from the server again. The server is stopped after every test.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.latestToast;
import static com.mivetia.www.shangjia.TestSupport.started;
import static com.mivetia.www.shangjia.TestSupport.text;
import static com.mivetia.www.shangjia.TestSupport.waitForToast;
import static com.mivetia.www.shangjia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mivetia.www.shangjia.activity.YouHuiQuanAddActivity;
import com.mivetia.www.shangjia.activity.YouHuiQuanDetailsActivity;
import com.mivetia.www.shangjia.activity.YouHuiQuanSetActivity;
import com.mivetia.www.shangjia.bean.Quan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YouHuiQuanJobsTest {

    private BackendServer server;
    /**
     * Kept as a controller rather than just the activity, so that returnToList can pause and
     * resume the list to make it load again.
     */
    private ActivityController<YouHuiQuanSetActivity> list;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginBoss();
        list = Robolectric.buildActivity(YouHuiQuanSetActivity.class).setup();
        listView = list.get().findViewById(R.id.youhuiquan_set_lv);
        // setUp returns only once the list has an adapter, so every test can read rows at once;
        // the adapter is set only after the server's answer is handled.
        waitUntil(() -> listView.getAdapter() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsCouponsAndTapOpensDetails() {
        // The list starts with exactly one coupon; the checks below fix its row text, and tapping
        // it must start the details screen.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("10元抵用券", rowText(0, R.id.youhuiquan_set_lv_item_layout_tv_name));
        assertEquals("100", rowText(0, R.id.youhuiquan_set_lv_item_layout_tv_jifen));
        // tap gives back only the intent the list fired, taken from Robolectric's record of
        // started activities; the details screen itself is not created here.
        Intent next = tap(0);
        assertEquals(YouHuiQuanDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addCouponsOfBothTypesShowsThemInList() {
        list.get().findViewById(R.id.youhuiquan_set_layout_iv_add).performClick();
        YouHuiQuanAddActivity add = (YouHuiQuanAddActivity) started(list.get()).get();
        add.findViewById(R.id.youhuiquan_add_layout_btn_finish).performClick();
        // The empty form is refused with the required-fields toast, and the toast is read with no
        // wait, so the refusal must happen during the click itself.
        assertEquals("必填项目不能为空", latestToast());

        // Spinner position 1 comes out as 抵用券 and position 0 as 兑换券 in the rows checked below. The
        // name field holds only the amount, and the row joins it with the unit and the type, e.g.
        // "5" becomes 5元抵用券.
        fillAndFinish(add, 1, "5", "50", "2", new String[]{"满20可用", "周末可用", "限本店", "不找零"});
        waitForToast("添加成功");
        // The toast record is cleared so the second waitForToast cannot be met by the first add's
        // toast.
        ShadowToast.reset();
        fillAndFinish(add, 0, "8", "80", "1", new String[0]);
        waitForToast("添加成功");
        add.findViewById(R.id.youhuiquan_add_layout_iv_back).performClick();
        returnToList();
        // Three rows: the coupon already there, then the two added ones, in the order they were
        // added.
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("5元抵用券", rowText(1, R.id.youhuiquan_set_lv_item_layout_tv_name));
        assertEquals("8元兑换券", rowText(2, R.id.youhuiquan_set_lv_item_layout_tv_name));
        // The four notes are stored as one note field, joined by the &sp; separator.
        assertEquals("满20可用&sp;周末可用&sp;限本店&sp;不找零", ((Quan) listView.getAdapter().getItem(1)).getBeizhu());
    }

    @Test
    public void addSaysWhenTheServerCannotBeReached() {
        list.get().findViewById(R.id.youhuiquan_set_layout_iv_add).performClick();
        YouHuiQuanAddActivity add = (YouHuiQuanAddActivity) started(list.get()).get();
        // Stopping the server after the add screen is open lets the form pass its own checks, so
        // that only the request itself fails and the network toast is shown.
        server.stop();
        fillAndFinish(add, 0, "8", "80", "1", new String[0]);
        waitForToast("请检查网络设置");
    }

    @Test
    public void detailsShowCouponAndDeleteRemovesIt() {
        Intent next = tap(0);
        // The details screen is built from the tapped row's intent, so it sees exactly what the
        // list put in it.
        YouHuiQuanDetailsActivity details = Robolectric.buildActivity(YouHuiQuanDetailsActivity.class, next).setup().get();
        assertEquals("抵用券", text(details.findViewById(R.id.youhuiquan_detail_layout_tv_type)));
        assertEquals("10元抵用券", text(details.findViewById(R.id.youhuiquan_detail_layout_tv_name)));
        assertEquals("100", text(details.findViewById(R.id.youhuiquan_detail_layout_tv_jifen)));
        // The stop date and the limit of 1 belong to the coupon already on the server, not to
        // anything this test sets.
        assertEquals("2030-12-31", text(details.findViewById(R.id.youhuiquan_detail_layout_tv_stop_time)));
        assertEquals("1", text(details.findViewById(R.id.youhuiquan_detail_layout_tv_xianlin)));
        details.findViewById(R.id.youhuiquan_detail_layout_btn_delete).performClick();
        waitForToast("删除成功");
        assertTrue(details.isFinishing());
        // After the delete, reloading the list must show no rows, which proves the server dropped
        // the coupon and not just the screen.
        returnToList();
        assertEquals(0, listView.getAdapter().getCount());
    }

    /**
     * Fills the add form and presses finish. type is the spinner position, and limit goes into the
     * field named xianlincishu. Up to four notes fill the note fields in order; a fifth would run
     * past the id table.
     */
    private void fillAndFinish(Activity add, int type, String name, String credit, String limit, String[] notes) {
        ((Spinner) add.findViewById(R.id.youhuiquan_add_layout_sp_youhuiquanleixin)).setSelection(type);
        ((EditText) add.findViewById(R.id.youhuiquan_add_layout_et_name)).setText(name);
        ((EditText) add.findViewById(R.id.youhuiquan_add_layout_et_jifen)).setText(credit);
        ((EditText) add.findViewById(R.id.youhuiquan_add_layout_xianlincishu)).setText(limit);
        add.findViewById(R.id.youhuiquan_add_layout_rl_end_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 5 is June, and the form shows 2031-6-30 as
        // checked below.
        picker.updateDate(2031, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's date callback reach the form before the date
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.youhuiquan_add_layout_et_first, R.id.youhuiquan_add_layout_et_second,
                R.id.youhuiquan_add_layout_et_third, R.id.youhuiquan_add_layout_et_fourth};
        for (int i = 0; i < notes.length; i++) {
            EditText note = add.findViewById(ids[i]);
            // Each note field is clicked before its text is set, as a user would do; once four
            // notes are typed, the fourth field must be shown.
            note.performClick();
            note.setText(notes[i]);
        }
        assertTrue(notes.length < 4 || add.findViewById(ids[3]).isShown());
        assertEquals("2031-6-30", text(add.findViewById(R.id.youhuiquan_add_layout_tv_end_date)));
        add.findViewById(R.id.youhuiquan_add_layout_btn_finish).performClick();
    }

    /**
     * Pauses and resumes the list so that it loads again, then waits until the adapter differs
     * from the one shown before. This only works because each load installs a new adapter object
     * instead of updating the old one.
     */
    private void returnToList() {
        Object shown = listView.getAdapter();
        list.pause().resume();
        waitUntil(() -> listView.getAdapter() != shown);
    }

    private Intent tap(int position) {
        // The row view is built fresh and clicked with its position also used as the row id; the
        // result is the next started intent, or null if the click started nothing.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return shadowOf(list.get()).getNextStartedActivity();
    }

    /**
     * Renders a new row view with no recycled view and reads one text field from it.
     */
    private String rowText(int position, int id) {
        return text(listView.getAdapter().getView(position, null, listView).findViewById(id));
    }
}
