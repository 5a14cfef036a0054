/*
 * Lists the shop's coupons and opens the add or detail screen from them. On every onResume it
 * posts the stored shop id to the coupon-list endpoint. The worker-thread callback checks the
 * reply code, parses the data array into Quan objects stored in quanList, and messages the
 * handler. The handler's OK case calls init, which installs a new adapter on the main thread.
 * Because the list reloads on each resume, returning from adding or deleting a coupon shows the
 * updated list.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.YouHuiQuanSetAdapter;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.Quan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class YouHuiQuanSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView youHuiQuanSet_iv_add;
    private ListView youHuiQuanSet_lv;
    /**
     * Written on the OkHttp worker thread before the OK message is sent, and read by init on the
     * main thread after that message arrives. It is null until the first successful fetch.
     */
    private List<Quan> quanList;
    /**
     * Read once in onCreate from the "shop_info" preferences; null if nothing is stored.
     */
    private String shop_id;

    private OkHttpClient okHttpClient;

    /**
     * Created on the main thread, so init and the toasts run there; unhandled codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ErrorCode.ERROR:
                    Toast.makeText(YouHuiQuanSetActivity.this,"Error",Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(YouHuiQuanSetActivity.this,"服务器错误",Toast.LENGTH_SHORT).show();
                    break;

                case ErrorCode.OK:
                    init();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youhuiquan_set_layout);
        SharedPreferences sp = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        shop_id = sp.getString("shop_id",null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getFromServer();
    }

    private void getFromServer() {
        // Each fetch builds a new client that replaces the previous one.
        okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("mode", "3");

        Request request = new Request.Builder().url(MyURL.GETCPS)
                .post(builder.build())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                // Only code 100 leads to parsing. The body is parsed twice, once for the code and
                // once for the data array.
                if (parseJson(s) == 100) {
                    quanList = parseJsonToQuan(s);
                    Message msg = new Message();
                    msg.what = ErrorCode.OK;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private int parseJson(String response) {
        int code = -1;

        try {
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Builds one Quan per element of "data": coupon_name "10" with coupon_type "1" becomes the
     * label "10元抵用券". A missing key or malformed element raises JSONException, and the entries
     * parsed before it are returned.
     */
    private List<Quan> parseJsonToQuan(String s) {
        List<Quan> quanList = new ArrayList<>();
        try {
            Log.d("Add", s);
            // Declared before the loop, so an entry whose coupon_type is neither "1" nor "2" keeps
            // the previous entry's label, or "" if it is the first.
            String type = "";
            JSONObject jsonObject = new JSONObject(s);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                String coupon_id = dataObj.getString("coupon_id");
                String coupon_name = dataObj.getString("coupon_name");
                String credit = dataObj.getString("credit");
                String maximum = dataObj.getString("maximum");
                String deadline = dataObj.getString("deadline");
                String coupon_type = dataObj.getString("coupon_type");
                String annotation = dataObj.getString("annotation");
                if (coupon_type.equals("1")) {
                    type = coupon_name + "元抵用券";
                } else if (coupon_type.equals("2")) {
                    type = coupon_name + "元兑换券";
                }
                Quan quan = new Quan(coupon_id,type,coupon_type,coupon_name,credit,deadline,maximum,annotation);
                Log.d("Add", quan.toString());
                quanList.add(quan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("Add", "ERROR");
        }
        return quanList;
    }

    @Override
    protected void findView() {
        youHuiQuanSet_iv_add = (ImageView) findViewById(R.id.youhuiquan_set_layout_iv_add);
        youHuiQuanSet_lv = (ListView) findViewById(R.id.youhuiquan_set_lv);
    }

    /**
     * Left empty because the list is filled only after the network reply, in init.
     */
    @Override
    protected void initView() {

    }

    /**
     * Replaces the whole adapter with one over the latest quanList instead of updating the old
     * one.
     */
    private void init() {
        youHuiQuanSet_lv.setAdapter(new YouHuiQuanSetAdapter(quanList));
    }

    @Override
    protected void setOnClick() {
        youHuiQuanSet_iv_add.setOnClickListener(this);
        youHuiQuanSet_lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.youhuiquan_set_layout_iv_add:
                Intent intent_add = new Intent(YouHuiQuanSetActivity.this, YouHuiQuanAddActivity.class);
                startActivity(intent_add);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires YouHuiQuanSetAdapter to return Quan objects from its items. The Quan
        // travels as a Serializable extra under "quan", the key YouHuiQuanDetailsActivity reads.
        Quan quan = (Quan) parent.getItemAtPosition(position);
        Intent intent = new Intent(this,YouHuiQuanDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("quan",quan);
        intent.putExtras(bundle);
        startActivity(intent);
        Log.d("Add", quan.toString());
    }
}
