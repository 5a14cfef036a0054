/*
 * Runs a checkout screen. Cart items come from a selection screen or from scanned codes matched
 * against a local product table, which is refilled from the server at startup. The screen keeps a
 * running goods total, a signed manual adjustment, a final amount and a points total. A scanned
 * code starting with "Koala" instead looks up a member on the server and then loads that member's
 * coupons. Pressing pay opens a bottom popup whose three payment buttons post the cart, coupons,
 * totals and a pay mode as JSON. Network callbacks run off the UI thread and parse there, then
 * pass view updates to the handler as ErrorCode messages; clear() resets all shared state.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.ShouYinElvAdapter;
import com.mivetia.www.shangjia.adapter.ShouYinListViewAdapter;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.bean.Quan;
import com.mivetia.www.shangjia.bean.Thing;
import com.mivetia.www.shangjia.utils.AppDataBaseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

/**
 * Implements the adapter's Callback and EditTextViewCallBack, so each cart row's plus, minus and
 * count edits call back into onClick(View, View, int, int, EditText, TextView) and onEditAction,
 * which patch the running totals in place instead of recomputing them.
 */
public class ShouYinActivity extends BaseActivity implements View.OnClickListener,ShouYinListViewAdapter.Callback,ShouYinListViewAdapter.EditTextViewCallBack ,View.OnFocusChangeListener {


    /**
     * Used as the request code for ScanActivity, but onActivityResult matches the result code, not
     * the request code, against this value, so the scan branch runs only when the returning screen
     * sets result 2.
     */
    private static final int FROM_SCAN_ACTIVITY = 2;
    private TextView add;
    private LinearLayout wupingDetail;
    private TextView toZero, total_money, jifen, tv_name;
    private Button pay;
    private ImageView erweima, wode;
    /**
     * Mutually exclusive flags for the plus and minus adjustment buttons: each click handler
     * leaves at most one of them true, and with both false the adjustment area is hidden.
     */
    private boolean add_ischecked = false, jian_ischecked = false;
    private ImageView shouYin_iv_add, shouYin_iv_jian;
    private TextView shouYin_tv_add;
    private TextView shouyin_tv_display_shoudon_money;
    /**
     * money is the goods total summed from selected_thing; final_money is money plus
     * shoudong_add_money and is what shouYin_tv_final_money shows.
     */
    private double money = 0, final_money = 0;
    private TextView shouYin_tv_final_money, shouYin_tv_scan;
    private ListView shouYin_lv;
    private EditText shouYin_et_add_money;
    /**
     * Signed manual adjustment: positive in plus mode, negated in minus mode, 0 when neither mode
     * is active. Example: minus mode with text "2" gives -2.0, so money 10.0 yields final_money
     * 8.0.
     */
    private Double shoudong_add_money = 0d;
    private ShouYinListViewAdapter adapter;
    /**
     * Member number taken from a scanned member code; null means no member, and caseJSONInfo then
     * sends a fixed fallback user_id.
     */
    private String phoneNum;
    /**
     * Cart rows shared with ShouYinListViewAdapter; each Thing's geshu is its quantity stored as a
     * string, so every total parses it.
     */
    private ArrayList<Thing> selected_thing;
    private LinearLayout shouYin_ll_content, shoudon_ll_area;
    private ExpandableListView shouYin_elv;
    /**
     * Coupons of the current member; every entry is sent in the payment's cps array with cp_num
     * "1".
     */
    private List<Quan> quanList;
    private ExpandableListAdapter elv_adapter;
    private String nickName;
    private PopupWindow shouyin_popWindow;
    /**
     * Media type of the payment request body built in sendPayInfoToServer.
     */
    public static final MediaType JSON = MediaType
            .parse("application/json; charset=utf-8");
    /**
     * Points total, the sum of jifen times geshu over the cart, sent as credit in the payment.
     */
    private int credit;
    /**
     * Products parsed from the last catalogue download, filled in parseThing alongside the
     * database writes.
     */
    private List<Thing> thingList;
    private LinearLayout shouYin_ll_loading, shouYin_ll_single_content;
    private AppDataBaseUtil dataBaseUtil;

    /**
     * Created while the activity is constructed, so it is bound to the main looper. OkHttp
     * callbacks run on worker threads and post ErrorCode messages here, so view changes happen on
     * the UI thread. Message codes without a case cause no change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.GET_QUAN_SUCCESS:
                    // Binds the coupon list that parseQuanInfo built on the worker thread; the
                    // nickname was parsed earlier in checkNumInfo, so both appear together here.
                    shouYin_elv.setAdapter(new ShouYinElvAdapter("优惠券", quanList));
                    tv_name.setText("会员昵称：" + nickName);
                    break;
                case ErrorCode.CHECK_VIP_FAILED:
                    // Dropping phoneNum makes the next payment fall back to the non-member
                    // user_id, and emptying quanList keeps the previous coupons out of cps.
                    phoneNum = null;
                    quanList.clear();
                    shouYin_elv.setAdapter((ExpandableListAdapter) null);
                    Toast.makeText(ShouYinActivity.this, "未检测到用户信息", Toast.LENGTH_SHORT).show();
                    tv_name.setText("会员昵称：未检测到会员信息");
                    break;
                case ErrorCode.GET_THING_SUCCESS:
                    Toast.makeText(ShouYinActivity.this,"商品更新成功",Toast.LENGTH_SHORT).show();
                    // Both catalogue outcomes hide the loading overlay that onCreate showed.
                    shouYin_ll_loading.setVisibility(View.GONE);
                    break;
                case ErrorCode.GET_THING_FAILED:
                    Toast.makeText(ShouYinActivity.this,"商品更新失败",Toast.LENGTH_SHORT).show();
                    shouYin_ll_loading.setVisibility(View.GONE);
                    break;
                case ErrorCode.PAY_SUCCESS:
                    Toast.makeText(ShouYinActivity.this,"结账成功",Toast.LENGTH_SHORT).show();
                    // Dismissing fires poponDismissListener, which restores full window opacity;
                    // clear() then resets the cart for the next sale.
                    shouyin_popWindow.dismiss();
                    clear();
                    break;
                case ErrorCode.PAY_FAILED:
                    Toast.makeText(ShouYinActivity.this,"结账失败",Toast.LENGTH_SHORT).show();
                    // A failed payment keeps the cart, member and totals, so pay can be pressed
                    // again with the same data.
                    shouyin_popWindow.dismiss();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window for the soft keyboard instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.shouying_layout);
        selected_thing = new ArrayList<Thing>();
        // Local product table, read by checkFromDataBase for scanned codes and refilled by
        // parseThing.
        dataBaseUtil = AppDataBaseUtil.getInstance(ShouYinActivity.this);
        // The request is asynchronous. The overlay shown below is hidden by the handler when
        // GET_THING_SUCCESS or GET_THING_FAILED arrives, and shouYin_ll_loading must already be
        // bound by findView at this point.
        getThingListFromServer();
        //加载动画
        shouYin_ll_loading.setVisibility(View.VISIBLE);
    }


    @Override
    protected void findView() {
        // Binds every view field; add and shouYin_tv_add are bound to the same id, and so are
        // wupingDetail and shouYin_ll_content.
        shouYin_ll_loading = (LinearLayout) findViewById(R.id.shouyin_ll_loading_area_jiazai);
        shouyin_tv_display_shoudon_money = (TextView) findViewById(R.id.shouyin_tv_shoudon_money);

        shoudon_ll_area = (LinearLayout) findViewById(R.id.shouyin_ll_shoudon_area);
        shouYin_et_add_money = (EditText) findViewById(R.id.shouyin_et_money);
        shouYin_et_add_money.setImeOptions(EditorInfo.IME_ACTION_DONE);//键盘完成按钮
        erweima = (ImageView) findViewById(R.id.shouyin_layout_erweima);
        tv_name = (TextView) findViewById(R.id.shouyin_layout_tv_name);
        wode = (ImageView) findViewById(R.id.shouyin_layout_iv_user);
        add = (TextView) findViewById(R.id.shouyin_layout_tv_add);
        wupingDetail = (LinearLayout) findViewById(R.id.shouyin_layout_ll);
        toZero = (TextView) findViewById(R.id.shouyin_layout_tv_qinglin);
        total_money = (TextView) findViewById(R.id.shouyin_layout_tv_jingeshuzi);
        jifen = (TextView) findViewById(R.id.shouyin_layout_tv_shengyujifenshuzi);
        pay = (Button) findViewById(R.id.shouyin_layout_btm_pay);
        shouYin_tv_add = (TextView) findViewById(R.id.shouyin_layout_tv_add);
        shouYin_ll_content = (LinearLayout) findViewById(R.id.shouyin_layout_ll);
        shouYin_iv_add = (ImageView) findViewById(R.id.shouyin_layout_iv_jiahao);
        shouYin_iv_jian = (ImageView) findViewById(R.id.shouyin_layout_iv_jianhao);

        shouYin_lv = (ListView) findViewById(R.id.shouyin_lv);
        shouYin_tv_scan = (TextView) findViewById(R.id.shouyin_layout_tv_scan);
        shouYin_elv = (ExpandableListView) findViewById(R.id.shouyin_layout_elv);
        shouYin_tv_final_money = (TextView) findViewById(R.id.shouyin_tv_final_money);
    }


    @Override
    protected void initView() {
        // quanList must exist before any handler message or clear() calls clear() on it; the
        // adjustment area starts hidden because neither plus nor minus is selected.
        quanList = new ArrayList<Quan>();
        shoudon_ll_area.setVisibility(View.GONE);
    }

    @Override
    protected void setOnClick() {
        // Every click, including the popup buttons registered in inintTopWindow, goes through the
        // single onClick switch on view id.
        wode.setOnClickListener(this);
        shouYin_tv_add.setOnClickListener(this);
        shouYin_iv_add.setOnClickListener(this);
        shouYin_iv_jian.setOnClickListener(this);
        pay.setOnClickListener(this);
        toZero.setOnClickListener(this);
        shouYin_tv_scan.setOnClickListener(this);

        shouYin_et_add_money.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key and IME_ACTION_DONE the done key set in findView;
                // either one applies the typed amount.
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    //处理事件
                    String shoudong_money = shouYin_et_add_money.getText().toString();
                    // Recomputes only when a mode is selected and the field has text; with neither
                    // mode selected, the typed value stays in the field until plus or minus is
                    // clicked. Example: text "5", money 20.0 and minus mode give
                    // shoudong_add_money -5.0 and final_money 15.0.
                    if (add_ischecked && !shoudong_money.equals("")) {
                        shoudong_add_money = Double.parseDouble(shoudong_money);
                        final_money = money + shoudong_add_money;
                        //刷新
                        refreshShouDonMoney();
                        refreshfinalMoney();
                    } else if (jian_ischecked && !shoudong_money.equals("")) {
                        shoudong_add_money = -Double.parseDouble(shoudong_money);
                        final_money = money + shoudong_add_money;
                        //刷新
                        refreshShouDonMoney();
                        refreshfinalMoney();
                    }
                }
                // Returning true marks the action as handled for every actionId, so the default
                // editor handling does not run.
                return true;
            }
        });

    }

    /**
     * Prefixes non-negative adjustments with "+", while negative values already carry their minus
     * sign: 3.0 shows "+3.0元", -3.0 shows "-3.0元" and 0 shows "+0.0元".
     */
    private void refreshShouDonMoney() {
        if (shoudong_add_money >= 0) {
            shouyin_tv_display_shoudon_money.setText("+" + shoudong_add_money + "元");
        } else {
            shouyin_tv_display_shoudon_money.setText(shoudong_add_money + "元");
        }
    }

    private void refreshfinalMoney() {

        // Uses Java's default double formatting: 12.5 becomes "12.5元" and 12 becomes "12.0元".
        shouYin_tv_final_money.setText(final_money + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // pay_mode is sent as a string, and the response handling is the same for all three
            // modes.
            case R.id.jiezhang_select_layout_btn_zhifubao:
                //支付宝
                sendPayInfoToServer("1");

                break;
            case R.id.jiezhang_select_layout_btn_weixin:
                //微信
                sendPayInfoToServer("2");
                break;
            case R.id.jiezhang_select_layout_btn_xianjing:
                //现金
                sendPayInfoToServer("0");
                break;
            case R.id.jiezhang_select_layout_btn_cancel:
                //取消
                shouyin_popWindow.dismiss();
                break;
            case R.id.shouyin_layout_tv_scan:
                //扫描
                Intent intent_scan = new Intent(ShouYinActivity.this, ScanActivity.class);
                // Returns through onActivityResult, where the scanned text is read from the
                // "number" extra.
                startActivityForResult(intent_scan,FROM_SCAN_ACTIVITY);
                break;

            case R.id.shouyin_layout_iv_user:
                Intent wode_activity = new Intent(ShouYinActivity.this, WodeActivity.class);
                startActivity(wode_activity);
                break;
            case R.id.shouyin_layout_tv_add:
                Intent intent_add = new Intent(ShouYinActivity.this, ShouDongAddActivity.class);
                // The chosen items come back under the "select_data" extra, and onActivityResult
                // handles them only when the result code is 1.
                startActivityForResult(intent_add, 1);
                break;
            case R.id.shouyin_layout_iv_jianhao:
                // Minus switches off if it is already on; otherwise it switches on and forces plus
                // off, resetting the plus icon to its plain drawable.
                if (jian_ischecked) {
                    shouYin_iv_jian.setBackgroundResource(R.drawable.jian);
                    jian_ischecked = false;
                } else {
                    shouYin_iv_add.setBackgroundResource(R.drawable.shouyin_add);

                    shouYin_iv_jian.setBackgroundResource(R.drawable.shouyin_jian_green);
                    jian_ischecked = true;
                    add_ischecked = false;
                }
                // With a mode active, the adjustment is recomputed from the current field text, or
                // reset to 0 when the field is empty. Switching from plus to minus therefore flips
                // the sign of the same typed amount: text "4" turns +4.0 into -4.0.
                if (add_ischecked) {
                    shoudon_ll_area.setVisibility(View.VISIBLE);
                    String s = shouYin_et_add_money.getText().toString();
                    if (!s.equals("")) {
                        shoudong_add_money = Double.parseDouble(s);
                        refreshShouDonMoney();
                        final_money = money + shoudong_add_money;
                        refreshfinalMoney();
                    } else {
                        shoudong_add_money = 0d;
                        refreshShouDonMoney();
                        final_money = money + shoudong_add_money;
                        refreshfinalMoney();
                    }
                } else if (jian_ischecked) {
                    shoudon_ll_area.setVisibility(View.VISIBLE);
                    String s = shouYin_et_add_money.getText().toString();
                    if (!s.equals("")) {
                        shoudong_add_money = -Double.parseDouble(s);
                        refreshShouDonMoney();
                        final_money = money + shoudong_add_money;
                        refreshfinalMoney();
                    } else {
                        shoudong_add_money = 0d;
                        refreshShouDonMoney();
                        final_money = money + shoudong_add_money;
                        refreshfinalMoney();
                    }
                }
                // Both modes off: the adjustment is zeroed and its area hidden.
                if (!add_ischecked && !jian_ischecked) {
                    shoudong_add_money = 0d;
                    shoudon_ll_area.setVisibility(View.GONE);
                }
                break;
            case R.id.shouyin_layout_iv_jiahao:
                // Mirror of the minus branch: plus toggles, and switching it on turns minus off.
                if (add_ischecked) {
                    shouYin_iv_add.setBackgroundResource(R.drawable.shouyin_add);
                    add_ischecked = false;
                } else {
                    add_ischecked = true;
                    shouYin_iv_add.setBackgroundResource(R.drawable.shouyin_add_green);

                    shouYin_iv_jian.setBackgroundResource(R.drawable.jian);
                    add_ischecked = true;
                    jian_ischecked = false;
                }
                if (add_ischecked) {
                    shoudon_ll_area.setVisibility(View.VISIBLE);
                    String s = shouYin_et_add_money.getText().toString();
                    if (!s.equals("")) {
                        shoudong_add_money = Double.parseDouble(s);
                        refreshShouDonMoney();
                        final_money = money + shoudong_add_money;
                        refreshfinalMoney();
                    } else {
                        shoudong_add_money = 0d;
                        refreshShouDonMoney();
                        final_money = money + shoudong_add_money;
                        refreshfinalMoney();
                    }
                } else if (jian_ischecked) {
                    shoudon_ll_area.setVisibility(View.VISIBLE);
                    String s = shouYin_et_add_money.getText().toString();
                    if (!s.equals("")) {
                        shoudong_add_money = -Double.parseDouble(s);
                        refreshShouDonMoney();
                        final_money = money + shoudong_add_money;
                        refreshfinalMoney();
                    } else {
                        shoudong_add_money = 0d;
                        refreshShouDonMoney();
                        final_money = money + shoudong_add_money;
                        refreshfinalMoney();
                    }
                }
                if (!add_ischecked && !jian_ischecked) {

                    shoudong_add_money = 0d;
                    shoudon_ll_area.setVisibility(View.GONE);
                }
                break;
            case R.id.shouyin_layout_tv_qinglin:
                //清空
                clear();
                break;
            case R.id.shouyin_layout_btm_pay:
                //结账

                showPopu();
                break;
        }
    }

    /**
     * 清空所有，用于清零和支付之后
     */
    private void clear() {
        // Resets member, coupons, cart, every total and both adjustment flags, then redraws. The
        // amount field is set to "0" rather than emptied, so a later plus or minus click parses 0.
        nickName = null;
        phoneNum = null;
        tv_name.setText("会员昵称:为检测到会员卡");
        selected_thing.clear();
        quanList.clear();
        // A null adapter empties the coupon view.
        shouYin_elv.setAdapter((ExpandableListAdapter) null);
        money = 0;
        shoudong_add_money = 0d;
        final_money = 0;
        credit = 0;
        add_ischecked = jian_ischecked = false;
        shoudon_ll_area.setVisibility(View.GONE);

        refreshMoney();
        refreshfinalMoney();
        refreshShouDonMoney();

        // The cart list is hidden; an adapter that was already built still refers to
        // selected_thing, which was emptied in place above.
        shouYin_lv.setVisibility(View.GONE);

        shouYin_iv_jian.setBackgroundResource(R.drawable.jian);
        shouYin_iv_add.setBackgroundResource(R.drawable.shouyin_add);

        shouYin_et_add_money.setText("0");
        jifen.setText("0");
    }

    private void showPopu() {
        // The popup is built on first use and reused for later payments.
        if (shouyin_popWindow == null) {
            inintTopWindow();
        }
        // Dims the activity window to half opacity while the popup is shown; poponDismissListener
        // sets it back to 1.
        backgroundAlpha(0.5f);
        shouyin_popWindow.showAtLocation((View) findViewById(R.id.shouyin_layout_content), Gravity.BOTTOM, 0, 0);
    }

    private void backgroundAlpha(float v) {
        // Changes the opacity of the whole activity window through its layout params, where 0 is
        // transparent and 1 is opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = v;
        getWindow().setAttributes(lp);
    }

    /**
     * Runs on each dismissal, whether it comes from the cancel button or from a payment result, so
     * the dimming from showPopu is undone.
     */
    private class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    private void inintTopWindow() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 加载popupWindow的布局文件
        View topWindow = inflater.inflate(R.layout.jiezhang_select_layout, null);

        // Full width and content height; showPopu places it at the bottom of
        // shouyin_layout_content.
        shouyin_popWindow = new PopupWindow(topWindow, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btn_zhifubao = (Button) topWindow.findViewById(R.id.jiezhang_select_layout_btn_zhifubao);
        Button btn_weixin = (Button) topWindow.findViewById(R.id.jiezhang_select_layout_btn_weixin);
        Button btn_xianjing = (Button) topWindow.findViewById(R.id.jiezhang_select_layout_btn_xianjing);
        Button btn_cancel = (Button) topWindow.findViewById(R.id.jiezhang_select_layout_btn_cancel);

        // The popup buttons reuse the activity's onClick, which branches on their ids.
        btn_zhifubao.setOnClickListener(this);
        btn_weixin.setOnClickListener(this);
        btn_xianjing.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        //监测关闭popupWindow
        shouyin_popWindow.setOnDismissListener(new poponDismissListener());
    }

    /**
     * Builds the payload and posts it as JSON to MyURL.PAY. It reports PAY_SUCCESS only when the
     * response's status is 1; a network failure, any other status or an unparseable body reports
     * PAY_FAILED.
     */
    private void sendPayInfoToServer(String pay_mode) {
        Log.d("ShouYin", "start");
        JSONObject jsonObject = caseJSONInfo(pay_mode);
        // A new client is made for each request, and the call is enqueued, so the response arrives
        // on an OkHttp worker thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url(MyURL.PAY).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.PAY_FAILED;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                // string() reads the whole body once, and the result is both logged and parsed.
                String s = response.body().string();
                Log.d("ShouYin", s);
                if (parseStaus(s) == 1) {
                    Message message = new Message();
                    message.what = ErrorCode.PAY_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = ErrorCode.PAY_FAILED;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Reads the integer "status" field. -100 marks a body that is not JSON or has no status field,
     * and because it differs from 1 the payment counts as failed.
     */
    private int parseStaus(String s) {
        int i;
        try {
            i = new JSONObject(s).getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
            i = -100;
        }
        return i;
    }

    /**
     * Assembles the payment JSON. Shop and staff ids come from the "shop_info" preferences. comds
     * gets one entry per cart row with uuid, quantity and unit price, and cps gets one entry per
     * coupon. amount is the goods total, fix_price the signed adjustment as text, plus credit and
     * pay_mode. Returns null if a JSONException is thrown.
     */
    private JSONObject caseJSONInfo(String pay_mode) {
        JSONObject payInfo;
        try {
            SharedPreferences preferences = getSharedPreferences("shop_info", MODE_PRIVATE);
            // Missing preference keys yield null, and JSONObject.put with a null value removes the
            // key, so those fields are left out of the payload.
            String shop_id = preferences.getString("shop_id", null);
            String shop_id2 = preferences.getString("shop_id2", null);
            String staff_id = preferences.getString("staff_id", null);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selected_thing.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid", selected_thing.get(i).getId());
                jsonObject.put("comd_number", selected_thing.get(i).getGeshu());
                jsonObject.put("comd_price", selected_thing.get(i).getPrice());
                jsonArray.put(jsonObject);
            }

            JSONArray jsonArrayQuan = new JSONArray();
            for (int i = 0; i < quanList.size(); i++) {
                JSONObject jsonObjectQuan = new JSONObject();
                jsonObjectQuan.put("coupon_id", quanList.get(i).getCoupon_id());
                jsonObjectQuan.put("coupon_u_id", quanList.get(i).getCoupon_u_id());
                jsonObjectQuan.put("cp_num","1");
                jsonArrayQuan.put(jsonObjectQuan);
            }

            payInfo = new JSONObject();
            payInfo.put("shop_id", shop_id);
            payInfo.put("shop_id2", shop_id2);
            // Example: minus mode with "2" typed sends "-2.0", while amount stays the goods total
            // before the adjustment.
            payInfo.put("fix_price", "" + shoudong_add_money);
            payInfo.put("amount", money);
            // Without a scanned member, a fixed fallback id is sent.
            if (phoneNum == null) {
                payInfo.put("user_id", "99999999999");
            }else {
                payInfo.put("user_id", phoneNum);
            }
            payInfo.put("staff_id", staff_id);
            payInfo.put("credit", credit);
            payInfo.put("pay_mode", pay_mode);
            payInfo.put("comds", jsonArray);
            payInfo.put("cps", jsonArrayQuan);
            Log.d("PAY",payInfo.toString());
            return payInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void refreshMoney() {
        total_money.setText(money + "元");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: result 1 carries chosen items, and
        // FROM_SCAN_ACTIVITY carries a scanned string.
        switch (resultCode) {
            case 1:
                // The extra must hold an ArrayList of Thing whose geshu values are integer
                // strings, because the merge below parses them.
                ArrayList<Thing> come_selected_thing = (ArrayList<Thing>) data.getSerializableExtra("select_data");

                // An empty cart takes over the returned list object; otherwise rows are merged by
                // name by adding quantities. Example: a cart row with geshu "2" and a returned row
                // with the same name and "3" become one row with "5", and nothing is appended.
                if (selected_thing.size() == 0) {
                    selected_thing = come_selected_thing;
                } else {
                    for (int i = 0; i < come_selected_thing.size(); i++) {
                        boolean isHaveSameThing = false;
                        for (int j = 0; j < selected_thing.size(); j++) {
                            String select_name = selected_thing.get(j).getName();
                            String name = come_selected_thing.get(i).getName();
                            String select_geshu = selected_thing.get(j).getGeshu();
                            String geshu = come_selected_thing.get(i).getGeshu();
                            if (select_name.equals(name)) {
                                selected_thing.get(j).setGeshu("" + (Integer.parseInt(select_geshu) + Integer.parseInt(geshu)));
                                isHaveSameThing = true;
                                break;
                            }
                        }
                        if (!isHaveSameThing) {
                            selected_thing.add(come_selected_thing.get(i));
                        }
                    }
                }
                // A new adapter is bound on each return, because selected_thing may now be a
                // different list object.
                adapter = new ShouYinListViewAdapter(ShouYinActivity.this, selected_thing, this, this);
                adapter.notifyDataSetChanged();
                shouYin_lv.setVisibility(View.VISIBLE);
                shouYin_lv.setAdapter(adapter);
                // Totals are recomputed from scratch over the merged cart rather than patched.
                getMoney();
                getCredit();
                refreshMoney();
                break;
            case FROM_SCAN_ACTIVITY:
                String number = data.getStringExtra("number");
                // A string that starts with "Koala" and is at least 17 characters long is treated
                // as a member code: the 11 characters from index 6 through 16 become phoneNum. Any
                // other string is looked up as a product code.
                if (number.startsWith("Koala") && number.length() >= 17) {
                    //会员卡
                    phoneNum = number.substring(6, 17);

                    checkNumInfo(phoneNum);

                } else {
                    checkFromDataBase(number);
                }

                break;
        }
    }

    /**
     * Sums jifen times geshu over the cart. Example: rows with jifen "5" and geshu "2", and jifen
     * "1" and geshu "3", give credit 13.
     */
    private void getCredit() {
        credit = 0;
        for (int i = 0; i < selected_thing.size(); i++) {
            String jifen = selected_thing.get(i).getJifen();
            String geshu = selected_thing.get(i).getGeshu();
            credit += Integer.parseInt(jifen) * Integer.parseInt(geshu);
        }
        refreshCredit();
    }

    private void refreshCredit() {
        jifen.setText(credit + "");
    }

    /**
     * Posts shop_id and the member number to MyURL.SHOWUSER. On code 100 it stores the nickname
     * and chains getUserInfoFromServer for coupons; any other code or a network failure reports
     * CHECK_VIP_FAILED. The nickname is shown only after the coupon request reports
     * GET_QUAN_SUCCESS.
     */
    private void checkNumInfo(final String num) {
        SharedPreferences preferences = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        String shop_id = preferences.getString("shop_id", null);

        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id", shop_id);
        formEncodingBuilder.add("phonenum", num);
        Request request = new Request.Builder().url(MyURL.SHOWUSER).post(formEncodingBuilder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.CHECK_VIP_FAILED;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                if (JsonHelper.getCode(s) == 100) {
                    parseNickName(s);
                    Message message = new Message();
                    message.what = ErrorCode.CHECK_VIP_SUCCESS;
                    handler.sendMessage(message);
                    // Runs on the worker thread, so the coupon request is made only after the
                    // member check has succeeded.
                    getUserInfoFromServer(num);
                } else {
                    Message message = new Message();
                    message.what = ErrorCode.CHECK_VIP_FAILED;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Reads data.nickname; on a malformed body, nickName keeps its previous value.
     */
    private void parseNickName(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            nickName = jsonObjectData.getString("nickname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the member's coupons from MyURL.GETCPS with mode "2". A code other than 100 sends
     * no message, leaving the coupon view and the nickname label unchanged.
     */
    private void getUserInfoFromServer(String num) {
        SharedPreferences preferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = preferences.getString("shop_id", null);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("mode", "2");
        builder.add("phonenum", num);
        builder.add("shop_id", shop_id);
        Request request = new Request.Builder().url(MyURL.GETCPS).post(builder.build()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.CHECK_VIP_FAILED;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                String s = response.body().string();
                if (JsonHelper.getCode(s) == 100) {
                    parseQuanInfo(s);
                    Message message = new Message();
                    message.what = ErrorCode.GET_QUAN_SUCCESS;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Replaces quanList with a new list of Quan built from the data array. This runs on the worker
     * thread before GET_QUAN_SUCCESS is posted, so the handler binds the finished list. A
     * malformed entry stops the loop, keeping the entries parsed before it.
     */
    private void parseQuanInfo(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            quanList = new ArrayList<Quan>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject1 = dataArray.getJSONObject(i);
                String coupon_u_id = jsonObject1.getString("coupon_u_id");
                String coupon_id = jsonObject1.getString("coupon_id");
                String coupon_name = jsonObject1.getString("coupon_name");
                String coupon_type = jsonObject1.getString("coupon_type");

                Quan quan = new Quan(coupon_id,coupon_u_id, coupon_name, coupon_type);
                Log.d("SSS",quan.toString());
                quanList.add(quan);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches a scanned code against the local product table, and an unknown code only shows a
     * toast. A known product is added with quantity "1"; if rows with the same id are already in
     * the cart, each of them has its quantity raised by 1 instead, e.g. "3" becomes "4".
     */
    private void checkFromDataBase(String number) {

        Thing thing = dataBaseUtil.getThingFromNum(number);
        if (thing == null) {
            Toast.makeText(ShouYinActivity.this,"商品未添加，请先添加商品",Toast.LENGTH_SHORT).show();
        }else {
            thing.setGeshu("1");
            if (selected_thing.size() == 0) {
                selected_thing.add(thing);
            } else {
                boolean isHaveSameThing = false;
                for (int i = 0; i < selected_thing.size(); i++) {

                    if (selected_thing.get(i).getId().equals(thing.getId())) {
                        String geshu = selected_thing.get(i).getGeshu();
                        selected_thing.get(i).setGeshu(""+((Integer.parseInt(geshu)+1)));
                        isHaveSameThing = true;
                    }
                }
                if (!isHaveSameThing) {
                    selected_thing.add(thing);
                }
            }
            // Unlike the result-1 path, the adapter is built once and then refreshed, because
            // selected_thing stays the same list object here.
            if (adapter == null) {
                adapter = new ShouYinListViewAdapter(ShouYinActivity.this, selected_thing, this, this);
                shouYin_lv.setVisibility(View.VISIBLE);
                shouYin_lv.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
                shouYin_lv.setVisibility(View.VISIBLE);
            }
            getMoney();
            getCredit();
            Toast.makeText(ShouYinActivity.this,"读取成功",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recomputes money as the sum of price times quantity, then final_money with the current
     * adjustment. Example: "3.5" times "2" plus "10" times "1" gives money 17.0, and with an
     * adjustment of -2.0 final_money is 15.0.
     */
    private void getMoney() {
        money = 0;
        for (int i = 0; i < selected_thing.size(); i++) {
            String price = selected_thing.get(i).getPrice();
            String geshu = selected_thing.get(i).getGeshu();
            money += Double.parseDouble(price) * Integer.parseInt(geshu);
        }
        refreshMoney();
        final_money = money + shoudong_add_money;
        refreshfinalMoney();
    }

    /**
     * Row plus/minus callback: changes the row's count by 1 and patches money and credit by one
     * unit, reading the unit price from the row's price view instead of recomputing the whole
     * cart.
     */
    @Override
    public void onClick(View item, View parent, int position, int which, EditText et, TextView tv_price) {

        switch (which) {
            case R.id.single_wupin_layout_iv_delete:
                // The count comes from the row's field text, not from the Thing, and is then
                // written back as the Thing's geshu.
                et.setText("" + (Integer.parseInt(et.getText().toString()) - 1));
                selected_thing.get(position).setGeshu(et.getText().toString());
                money -= Double.parseDouble(tv_price.getText().toString().trim());
                refreshMoney();
                final_money = money + shoudong_add_money;
                refreshfinalMoney();
                credit -= Integer.parseInt(selected_thing.get(position).getJifen());
                refreshCredit();
                break;
            case R.id.single_wupin_layout_iv_add:
                et.setText("" + (Integer.parseInt(et.getText().toString()) + 1));
                selected_thing.get(position).setGeshu(et.getText().toString());
                money += Double.parseDouble(tv_price.getText().toString().trim());
                refreshMoney();
                final_money = money + shoudong_add_money;
                refreshfinalMoney();
                credit += Integer.parseInt(selected_thing.get(position).getJifen());
                refreshCredit();
                break;
        }
        // A row whose count reaches "0" is removed from the cart. Example: count 1 and price 3.5;
        // minus gives count 0, lowers money by 3.5 and removes the row.
        if (et.getText().toString().equals("0")) {
            selected_thing.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when the row's count field is confirmed: the old count's share of money and credit is
     * subtracted and the new count's share added. Example: unit price 3.5 and count changed from 2
     * to 5 removes 7.0 and adds 17.5, so money rises by 10.5.
     */
    @Override
    public void onEditAction(View view, View parent, int position, int which, EditText tv_count, TextView tv_price, int actionId, KeyEvent event) {

        int before_count = Integer.parseInt(selected_thing.get(position).getGeshu());
        int before_jifen = Integer.parseInt(selected_thing.get(position).getJifen());
        double before_price = Double.parseDouble(tv_price.getText().toString().trim());

        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {

            money -= before_count * before_price;
            credit -= before_count * before_jifen;

            int now_count = Integer.parseInt(tv_count.getText().toString());
            selected_thing.get(position).setGeshu("" + now_count);

            money += now_count * before_price;
            refreshMoney();
            final_money = money + shoudong_add_money;
            refreshfinalMoney();

            selected_thing.get(position).setJifen("" + before_jifen);

            credit += now_count * before_jifen;
            refreshCredit();
        }
    }

    /**
     * When the amount field loses focus, its value is added to or subtracted from money itself,
     * not shoudong_add_money, depending on the active mode; with neither mode active, nothing
     * changes.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.shouyin_et_money:
                if (!hasFocus) {
                    String s = shouYin_et_add_money.getText().toString();
                    if (add_ischecked) {
                        money += Double.parseDouble(s);
                        refreshMoney();
                    } else if (jian_ischecked) {
                        money -= Double.parseDouble(s);
                        refreshMoney();
                    }
                }

                break;
        }
    }

    /**
     * Downloads the shop's catalogue from MyURL.SHOW_COMDS using shop_id and shop_id2. Success
     * needs both code 100 and a complete parse into the local table; anything else reports
     * GET_THING_FAILED.
     */
    private void getThingListFromServer() {
        SharedPreferences preferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = preferences.getString("shop_id", null);
        String shop_id2 = preferences.getString("shop_id2", null);

        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("shop_id2", shop_id2);
        Request request = new Request.Builder().url(MyURL.SHOW_COMDS).post(builder.build()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.GET_THING_FAILED;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                Log.d("SE", s);
                // && short-circuits, so parseThing runs only when the code is 100, and a rejected
                // response leaves the local table untouched.
                if (JsonHelper.getCode(s) == 100 && parseThing(s)) {
                    Message message = new Message();
                    message.what = ErrorCode.GET_THING_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = ErrorCode.GET_THING_FAILED;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Empties the product table before parsing, then for each entry saves its class as a category
     * if that category is not yet stored and saves the product. If an entry is malformed, the
     * table keeps only the products saved before it and false is returned.
     */
    private boolean parseThing(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            //删除原来的所有
            dataBaseUtil.deleteAll();
            thingList = new ArrayList<Thing>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject1 = dataArray.getJSONObject(i);
                String uuid = jsonObject1.getString("uuid");
                String name = jsonObject1.getString("comd");
                String price = jsonObject1.getString("price");
                String credit = jsonObject1.getString("credit");
                String belong = jsonObject1.getString("class");
                String bar_code = jsonObject1.getString("bar_code");

                if (!dataBaseUtil.isHaveFenlei(belong)) {
                    dataBaseUtil.saveFeilei(belong);
                }
                Thing thing = new Thing(name, price, credit, belong, bar_code, uuid);
                dataBaseUtil.saveThing(thing);
                thingList.add(thing);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
