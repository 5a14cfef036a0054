/*
 * Shows item sales statistics as an expandable list of date groups, each holding item name and
 * count pairs. The "who" extra picks one of three requests: "geren" posts the shop id and the
 * staff number from PersonTongJiActivity.staff to the StaffM endpoint and groups by bill_date,
 * while "fendian" (with a second shop id) and "total" post to MyURL.SHOP_M and group by
 * date_month. Parsing runs on the OkHttp worker thread and fills date_list, no_repeat_date_list
 * and thingList. A status message then lets the main-thread handler build a WuPinTongJiAdapter
 * from the two index-aligned lists.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.WuPinTongJiAdapter;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.bean.Staff;
import com.mivetia.www.shangjia.bean.Thing;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class WuPinTongJiActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView wuPin_elv;
    private ImageView wuPin_iv_back;
    /**
     * Every date from the response in array order, duplicates included; it is the input to
     * de-duplication.
     */
    private List<String> date_list;
    private String who;
    /**
     * One inner list per distinct date, and inner list i belongs to no_repeat_date_list entry i;
     * the adapter relies on that alignment.
     */
    private List<List<Thing>> thingList;
    private List<String> no_repeat_date_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongji_wupin_layout);
        Intent intent = getIntent();
        who = intent.getStringExtra("who");
        date_list = new ArrayList<>();
        thingList = new ArrayList<List<Thing>>();
        // Any other "who" value sends no request and the list stays empty.
        if (who.equals("geren")) {
            getWuPinTongJiInfo();
        }else if (who.equals("fendian")) {
            getFenDianWuPinTJInfo();
        }else if(who.equals("total")){
            getTotalInfo();
        }
    }

    /**
     * Posts shop_id with mode "comds". A network failure sends ERROR, and otherwise the status
     * depends only on whether parseFenDianInFo succeeds.
     */
    private void getTotalInfo() {
        OkHttpClient okHttpClient = new OkHttpClient();
        SharedPreferences shop_info = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = shop_info.getString("shop_id", null);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);builder.add("mode","comds");
        Request request = new Request.Builder().url(MyURL.SHOP_M).post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override

            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                Message message = new Message();
                message.what = parseFenDianInFo(s) ? ErrorCode.SERVER_SUCCESS : ErrorCode.SERVER_ERROR;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Same as getTotalInfo but also sends shop_id2, so the server answers for that second shop id.
     */
    private void getFenDianWuPinTJInfo() {
        OkHttpClient okHttpClient = new OkHttpClient();
        SharedPreferences preferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = preferences.getString("shop_id", null);
        String shop_id2 = preferences.getString("shop_id2", null);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("shop_id2", shop_id2);
        builder.add("mode","comds");
        Request request = new Request.Builder().url(MyURL.SHOP_M).post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                Message message = new Message();
                message.what = parseFenDianInFo(s) ? ErrorCode.SERVER_SUCCESS : ErrorCode.SERVER_ERROR;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Makes two passes over data. First it gathers every date_month and reduces them with
     * Util.removeDeuplicate, then for each distinct month it scans the whole array for matching
     * rows. For example, rows (m1,A), (m2,B), (m1,C) give m1 → [A, C] and m2 → [B], keeping array
     * order inside a group. Cost grows as distinct months times rows; a JSONException returns
     * false and may leave the lists partly filled.
     */
    private boolean parseFenDianInFo(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject1 = dataArray.getJSONObject(i);
                String date_month = jsonObject1.getString("date_month");
                date_list.add(date_month);
            }
            //去除重复的月份，按月份分组
            no_repeat_date_list = Util.removeDeuplicate(date_list);
            for (int i = 0; i < no_repeat_date_list.size(); i++) {
                List<Thing> thingList1 = new ArrayList<Thing>();
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject jsonObject1 = dataArray.getJSONObject(j);
                    String date_month = jsonObject1.getString("date_month");
                    if (no_repeat_date_list.get(i).equals(date_month)) {
                        String comd = jsonObject1.getString("comd");
                        String comd_number = jsonObject1.getString("comd_number");
                        Thing thing = new Thing(comd, comd_number);
                        thingList1.add(thing);
                    }
                }
                thingList.add(thingList1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void getWuPinTongJiInfo() {
        OkHttpClient okHttpClient = new OkHttpClient();
        SharedPreferences shop_info = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = shop_info.getString("shop_id", null);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Reads the static Staff held by PersonTongJiActivity, which must already be non-null when
        // "geren" is used, because getNumber is called on it.
        Staff staff = PersonTongJiActivity.staff;
        builder.add("shop_id",shop_id);
        builder.add("staff_id", staff.getNumber());builder.add("mode","comds");
        Request request = new Request.Builder().url(MyURL.HOST + "/index.php/Shops/TJ/StaffM").post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
               // Both conditions are required, and && means parseComdInfo runs only when the code
               // is 100.
               int code = JsonHelper.getCode(s);
                if (code==100 && parseComdInfo(s)) {
                    Message msg=new Message();
                    msg.what=ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(msg);
                }else {
                    Message message = new Message();
                    message.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Same grouping as parseFenDianInFo, but keyed on each row's bill_date instead of date_month.
     */
    private boolean parseComdInfo(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject1 = dataArray.getJSONObject(i);
                String bill_date = jsonObject1.getString("bill_date");
                date_list.add(bill_date);
            }
            //去除重复的日期，按日期分组
            no_repeat_date_list = Util.removeDeuplicate(date_list);
            for (int i = 0; i < no_repeat_date_list.size(); i++) {
                List<Thing> thingList1 = new ArrayList<Thing>();
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject jsonObject1 = dataArray.getJSONObject(j);
                    String bill_date = jsonObject1.getString("bill_date");
                    if (no_repeat_date_list.get(i).equals(bill_date)) {
                        String comd = jsonObject1.getString("comd");
                        String comd_number = jsonObject1.getString("comd_number");
                        Thing thing = new Thing(comd, comd_number);
                        thingList1.add(thing);
                    }
                }
                thingList.add(thingList1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * ERROR comes only from network failures and shows a network hint, while SERVER_ERROR covers a
     * bad code or a parse failure; the lists filled on the worker thread are read here only after
     * the message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.ERROR:
                    Toast.makeText(WuPinTongJiActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(WuPinTongJiActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    // A new adapter is built from the finished lists; groups come from
                    // no_repeat_date_list and children from thingList.
                    wuPin_elv.setAdapter(new WuPinTongJiAdapter(no_repeat_date_list, thingList));
                    break;
            }
        }
    };

    @Override
    protected void findView() {
        wuPin_elv = (ExpandableListView) findViewById(R.id.tongji_wupin_layout_elv);
        wuPin_iv_back = (ImageView) findViewById(R.id.tongji_wupin_layout_iv_back);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        wuPin_iv_back.setOnClickListener(this);
    }

    /**
     * The back image is the only registered click target and closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tongji_wupin_layout_iv_back:
                finish();
                break;
        }
    }
}
