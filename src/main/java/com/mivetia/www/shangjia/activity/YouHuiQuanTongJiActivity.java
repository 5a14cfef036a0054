/*
 * Shows coupon statistics grouped by period in an expandable list, for one of three scopes chosen
 * by the "who" intent extra. onCreate starts at most one asynchronous POST. Its OkHttp callback
 * parses the JSON reply into the shared timeList, no_repeat_timeList and quanList fields, then
 * sends a message code to the handler, which runs on the main thread and is the only place the
 * adapter is set. Parsing must finish before SERVER_SUCCESS is sent, because the handler reads the
 * two lists directly. Network failures, non-100 codes and parse failures each end in a toast
 * instead of a list.
 */
package com.mivetia.www.shangjia.activity;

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
import com.mivetia.www.shangjia.adapter.YouHuiQuanTongJiAdapter;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.bean.Quan;
import com.mivetia.www.shangjia.bean.Staff;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class YouHuiQuanTongJiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView youHuiQuan_iv_back;
    /**
     * Turns the callback outcome into UI work on the main thread. SERVER_SUCCESS passes the
     * distinct period list and the grouped coupon lists to the adapter, so both must already be
     * filled. Any other message code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ErrorCode.ERROR:
                    Toast.makeText(YouHuiQuanTongJiActivity.this,"请检查网络设置",Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(YouHuiQuanTongJiActivity.this,"服务器错误",Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    youHuiQuan_elv.setAdapter(new YouHuiQuanTongJiAdapter(no_repeat_timeList,quanList));
                    break;
            }
        }
    };

    private String who;
    private ExpandableListView youHuiQuan_elv;
    /**
     * Every period value read from the reply, in reply order and with repeats; it is only used as
     * input to the dedup step.
     */
    private List<String> timeList;
    /**
     * Distinct periods; index i here lines up with index i of quanList.
     */
    private List<String> no_repeat_timeList;
    /**
     * One inner list of Quan per entry of no_repeat_timeList, holding the rows whose period equals
     * that entry.
     */
    private List<List<Quan>> quanList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongji_youhuiquan_layout);
        // The lists are created before any request so the parse methods can append to them from
        // the callback.
        timeList = new ArrayList<String>();
        quanList = new ArrayList<List<Quan>>();
        // The extra picks the scope: "geren" queries one staff member, "fendian" one branch and
        // "total" the whole shop. Any other value starts no request, so the list stays empty.
        who = getIntent().getStringExtra("who");
        if (who.equals("geren")){
            getAccountInfo();
        }else if (who.equals("fendian")){
            getFenDianInfo();
        }else if (who.equals("total")){
            getTotalInfo();
        }


    }

    /**
     * Posts only shop_id and mode "cps" to MyURL.SHOP_M, the same endpoint as the branch query but
     * without shop_id2. The reply is parsed by parseFenDianCompInfo.
     */
    private void getTotalInfo() {
        SharedPreferences config = getSharedPreferences("shop_info",MODE_PRIVATE);
        String shop_id = config.getString("shop_id",null);

        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id",shop_id);
        builder.add("mode","cps");
        Request request = new Request.Builder()
                .url(MyURL.SHOP_M)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and both callbacks run off the main thread, so they only send
        // messages to the handler and never touch views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // body().string() reads the whole reply once, and the same string feeds both the
                // code check and the parse.
                String string = response.body().string();
                Log.d("TG",string);
                int code = JsonHelper.getCode(string);
                // The && short-circuits, so the reply is parsed only when the code is 100. A parse
                // failure is reported as SERVER_ERROR, the same as a bad code.
                if(code == 100 && parseFenDianCompInfo(string)) {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Same request as getTotalInfo plus shop_id2 from the saved preferences, which narrows the
     * figures to one branch.
     */
    private void getFenDianInfo() {
        SharedPreferences config = getSharedPreferences("shop_info",MODE_PRIVATE);
        String shop_id = config.getString("shop_id",null);
        String shop_id_2 = config.getString("shop_id2",null);

        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id",shop_id);
        builder.add("shop_id2",shop_id_2);
        builder.add("mode","cps");
        Request request = new Request.Builder()
                .url(MyURL.SHOP_M)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String string = response.body().string();
                Log.d("TG",string);
                int code = JsonHelper.getCode(string);
                if(code == 100 && parseFenDianCompInfo(string)) {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Groups the rows of the "data" array by their date_month field in two passes. The first
     * collects every month and dedupes them; the second, for each distinct month, scans all rows
     * again and collects the matching ones as Quan objects. With rows for months A, B, A and
     * removeDeuplicate returning [A, B], quanList becomes [[row 0, row 2], [row 1]]. The work is
     * distinct months times rows. Returns false as soon as a row lacks one of the read keys or the
     * JSON is malformed.
     */
    private boolean parseFenDianCompInfo(String string) {
        try{
            JSONObject jsonObject = new JSONObject(string);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0;i < jsonArray.length();i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String date_month = jsonObject1.getString("date_month");
                timeList.add(date_month);
            }
            // The dedup result drives the outer loop, so its order sets the order of the groups.
            no_repeat_timeList = Util.removeDeuplicate(timeList);
            for (int i = 0;i < no_repeat_timeList.size();i++){
                List<Quan> list = new ArrayList<>();
                for (int j = 0; j < jsonArray.length();j++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    String date_month = jsonObject1.getString("date_month");
                    if (no_repeat_timeList.get(i).equals(date_month)){
                        String coupon_name = jsonObject1.getString("coupon_name");
                        String coupon_type =  jsonObject1.getString("coupon_type");
                        String cp_num =  jsonObject1.getString("cp_num");
                        Quan quan = new Quan(coupon_name,coupon_type,cp_num);
                        list.add(quan);
                    }
                }
                // Appended once per distinct month, which keeps quanList aligned index for index
                // with no_repeat_timeList.
                quanList.add(list);
            }
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Reads the staff member from the static PersonTongJiActivity.staff, so that must be set
     * before this screen opens with "geren". Posts shop_id, staff_id and mode to the StaffM
     * endpoint and parses the reply with parseCoupInfo.
     */
    private void getAccountInfo() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Staff staff = PersonTongJiActivity.staff;
        SharedPreferences config = getSharedPreferences("shop_info",MODE_PRIVATE);
        String shop_id = config.getString("shop_id",null);

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id",shop_id);
        builder.add("staff_id",staff.getNumber());
        builder.add("mode","cps");
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/TJ/StaffM")
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("TJ","ERROR");
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String string = response.body().string();
                int code = JsonHelper.getCode(string);
                if(code == 100 && parseCoupInfo(string)) {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Same two-pass grouping as parseFenDianCompInfo, but the per-staff reply is keyed on
     * bill_date instead of date_month, so each group is one bill date.
     */
    private boolean parseCoupInfo(String string) {
        try{
            JSONObject jsonObject = new JSONObject(string);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0;i < jsonArray.length();i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String bill_date = jsonObject1.getString("bill_date");
                timeList.add(bill_date);
            }
            no_repeat_timeList = Util.removeDeuplicate(timeList);
            for (int i = 0;i < no_repeat_timeList.size();i++){
                List<Quan> list = new ArrayList<>();
                for (int j = 0; j < jsonArray.length();j++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    String bill_date = jsonObject1.getString("bill_date");
                    if (no_repeat_timeList.get(i).equals(bill_date)){
                        String coupon_name = jsonObject1.getString("coupon_name");
                        String coupon_type =  jsonObject1.getString("coupon_type");
                        String cp_num =  jsonObject1.getString("cp_num");
                        Quan quan = new Quan(coupon_name,coupon_type,cp_num);
                        list.add(quan);
                    }
                }
                quanList.add(list);
            }
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        return true;

}

    @Override
    protected void findView() {
        // setOnClick and the handler use the views found here, so this must run before them.
        youHuiQuan_iv_back = (ImageView) findViewById(R.id.tongji_youhuiquan_layout_iv_back);
        youHuiQuan_elv = (ExpandableListView) findViewById(R.id.tongji_youhuiquan_layout_elv);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        youHuiQuan_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered, and it just closes the screen.
        switch (view.getId()){
            case R.id.tongji_youhuiquan_layout_iv_back:
                finish();
                break;
        }
    }
}
