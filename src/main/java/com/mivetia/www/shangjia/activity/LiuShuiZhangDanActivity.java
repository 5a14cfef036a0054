/*
 * Shows bill records grouped by month in an expandable list, fetched from one of three server
 * queries chosen by the "who" intent extra. onCreate picks the query. Each query posts a form over
 * OkHttp asynchronously, and its callback runs parseInfo on the response body. parseInfo fills the
 * shared fields no_repeat_time_list (group headers) and accountList (one child list per header,
 * same index). The callback then sends a status code to handler, which runs on the main thread and
 * either shows an error toast or builds the adapter from those two fields, reading them only after
 * parseInfo has returned.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.LiuShuiZhangDanAdapter;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.Account;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.bean.Staff;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class LiuShuiZhangDanActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView liuShui_elv;
    /**
     * Child rows per month: entry i holds the bills whose date_month equals entry i of
     * no_repeat_time_list.
     */
    private List<List<Account>> accountList;
    /**
     * Every date_month value in response order, duplicates included; it is only used to derive
     * no_repeat_time_list.
     */
    private List<String> timeList;
    private String who;
    /**
     * Staff number from the staff extra, or the staff_id saved in the "shop_id" preferences file
     * when no extra is passed.
     */
    private String staff_id;
    private List<String> no_repeat_time_list;
    private ImageView liushui_iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongji_zhandan_layout);
        accountList = new ArrayList<List<Account>>();
        timeList = new ArrayList<>();
        no_repeat_time_list = new ArrayList<>();
        Staff staff = (Staff) getIntent().getSerializableExtra("staff");
        if (staff != null) {
            Log.d("LiuShui", "yes");
            staff_id = staff.getNumber();
        } else {
            SharedPreferences shopSP = getSharedPreferences("shop_id", Context.MODE_PRIVATE);
            staff_id = shopSP.getString("staff_id", null);
        }

        // "who" must be "geren", "fendian" or "total"; any other value starts no request, so the
        // list never gets an adapter.
        who = getIntent().getStringExtra("who");
        //如果是个人查看
        if (who.equals("geren")) {
            getLiuShuiInfo();
        } else if (who.equals("fendian")) {//如果是分店查看
            getFenDianLiuShuiInfo();
        } else if (who.equals("total")) {
            getTotalInfo();
        }
    }

    /**
     * Whole-shop query: posts the shop_id stored in shop_info with mode "bills" to SHOP_M, and
     * checks the server code before parsing.
     */
    private void getTotalInfo() {
        OkHttpClient okHttpClient = new OkHttpClient();
        SharedPreferences shopSP = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        String shop_id_1 = shopSP.getString("shop_id", null);
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id", shop_id_1);
        formEncodingBuilder.add("mode", "bills");
        Request request = new Request.Builder().url(MyURL.SHOP_M).post(formEncodingBuilder.build()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failure with no response; handler shows the network-settings toast.
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String liushuiInfo = response.body().string();
                Log.d("ToTalLiuShui", liushuiInfo);
                // The && short-circuits, so parseInfo runs only when the server code is 100. Any
                // other code, or a parse failure, is reported as SERVER_ERROR.
                if (JsonHelper.getCode(liushuiInfo) == 100 && parseInfo(liushuiInfo)) {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(msg);

                } else {
                    Message message = new Message();
                    message.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Branch query: same endpoint and mode as getTotalInfo, but also sends shop_id2. Success
     * depends only on whether parseInfo can read the body, not on a code field.
     */
    private void getFenDianLiuShuiInfo() {
        OkHttpClient okHttpClient = new OkHttpClient();
        SharedPreferences shopSp = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        String shop_id_1 = shopSp.getString("shop_id", null);
        String shop_id_2 = shopSp.getString("shop_id2", null);
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id", shop_id_1);
        formEncodingBuilder.add("shop_id2", shop_id_2);
        formEncodingBuilder.add("mode", "bills");
        Request request = new Request.Builder().url(MyURL.SHOP_M).post(formEncodingBuilder.build()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String liushuiInfo = response.body().string();
                Log.d("Liu", liushuiInfo);
                Message msg = new Message();
                // No code check here: a body that has a readable data array counts as success,
                // whatever its code.
                msg.what = parseInfo(liushuiInfo) ? ErrorCode.SERVER_SUCCESS : ErrorCode.SERVER_ERROR;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Personal query: the staff number comes from PersonTongJiActivity's static staff field, so
     * that activity must have received a staff extra before this one is opened with "geren".
     */
    private void getLiuShuiInfo() {
        OkHttpClient okHttpClient = new OkHttpClient();
        SharedPreferences shopSp = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        String shop_id = shopSp.getString("shop_id", null);
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id", shop_id);
        formEncodingBuilder.add("staff_id", PersonTongJiActivity.staff.getNumber());
        formEncodingBuilder.add("mode", "bills");
        // Posts to the staff statistics path under MyURL.HOST rather than SHOP_M.
        Request request = new Request.Builder().url(MyURL.HOST + "/index.php/Shops/TJ/StaffM").post(formEncodingBuilder.build()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String infoStr = response.body().string();
                Log.d("sss", infoStr);
                Message message = new Message();
                message.what = parseInfo(infoStr) ? ErrorCode.SERVER_SUCCESS : ErrorCode.SERVER_ERROR;
                handler.sendMessage(message);
            }
        });
    }

    //Json 的解析
    private boolean parseInfo(String infoStr) {
        // Groups the data array by date_month in two passes: first collect the distinct months,
        // then for each month rescan the whole array and build an Account from every matching
        // entry. Example: entries with months A, B, A give headers [A, B] and children [[entry0,
        // entry2], [entry1]]. Returns false on malformed JSON or any missing key, and the lists
        // may then hold partial data. Results are appended to the fields rather than replacing
        // them.
        try {
            JSONObject jsonObject = new JSONObject(infoStr);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject1 = dataArray.getJSONObject(i);
                String time = jsonObject1.getString("date_month");
                timeList.add(time);//将日期加入集合
            }
            // Group order is whatever order Util.removeDeuplicate returns, and child list i is
            // built to match header i.
            no_repeat_time_list = Util.removeDeuplicate(timeList);

            for (int i = 0; i < no_repeat_time_list.size(); i++) {
                List<Account> accountList1 = new ArrayList<>();
                // Rescans every entry for each month, so the work grows with months times entries.
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject jsonObject1 = dataArray.getJSONObject(j);
                    String time2 = jsonObject1.getString("date_month");
                    if (no_repeat_time_list.get(i).equals(time2)) {
                        String sumMoney = jsonObject1.getString("sum_amount");
                        String type = jsonObject1.getString("paymode");
                        String money = jsonObject1.getString("amount");
                        String date = jsonObject1.getString("bill_date");
                        //账单的创建
                        Account account = new Account(money, type, sumMoney, date);
                        accountList1.add(account);

                    }
                }
                // Each child list holds at least one Account, because every header came from an
                // entry of this same array.
                accountList.add(accountList1);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and can touch views. The OkHttp callbacks run on a worker thread and reach the UI
     * only through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.ERROR:
                    Toast.makeText(LiuShuiZhangDanActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(LiuShuiZhangDanActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    // Relies on findView having assigned liuShui_elv; the adapter gets the header
                    // list and the index-aligned child lists.
                    liuShui_elv.setAdapter(new LiuShuiZhangDanAdapter(no_repeat_time_list, accountList));
                    break;
            }
        }
    };

    /**
     * BaseActivity hook that binds the list used by handler and the back arrow wired in
     * setOnClick.
     */
    @Override
    protected void findView() {
        liuShui_elv = (ExpandableListView) findViewById(R.id.tongji_zhandan_layout_elv);
        liushui_iv_back = (ImageView) findViewById(R.id.tongji_zhangdan_layout_iv_back);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        liushui_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered, and it closes this screen.
        switch (v.getId()) {
            case R.id.tongji_zhangdan_layout_iv_back:
                finish();
                break;
        }
    }
}
