/*
 * Shows whether the shop has a payment account bound, and lets the user bind one or unbind it. On
 * every resume it posts shop_id and shop_id2 from the "shop_info" preferences to SHOW_SHOP.
 * parsePayInfo stores pay_id and pay_name from the first "data" entry in fields, and the Handler
 * then updates the status views on the main thread. Tapping the content area opens
 * UpDateAliPayActivity while unbound. When bound, it asks for confirmation, then upDateZhiFuBao
 * posts "none" for both values to UPDATE_SHOP, and on success the Handler resets the views and the
 * fields.
 */
package com.mivetia.www.shangjia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class BindZhiFuBaoActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout bind_rl_content;
    private TextView bind_tv_name, bind_tv_account, bind_tv_isbind;
    /**
     * The string "none" marks "no account bound", both in these fields and in what upDateZhiFuBao
     * sends to the server.
     */
    private String pay_id = "none", pay_name = "none";
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ErrorCode.ERROR:
                    Toast.makeText(BindZhiFuBaoActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    // The views change only when both values are real; if either is still "none",
                    // the status views keep whatever they last showed.
                    if (!pay_id.equals("none") && !pay_name.equals("none")){
                        bind_tv_name.setVisibility(View.VISIBLE);
                        bind_tv_account.setVisibility(View.VISIBLE);
                        bind_tv_name.setText(pay_name);
                        bind_tv_account.setText(pay_id);
                        bind_tv_isbind.setText("已绑定");
                        bind_tv_isbind.setTextColor(Color.GREEN);
                    }
                    break;
                case ErrorCode.UNBIND_ALIPAY_SUCCESS:
                    bind_tv_isbind.setText("未绑定支付宝");
                    bind_tv_isbind.setTextColor(Color.RED);
                    bind_tv_name.setVisibility(View.GONE);
                    bind_tv_account.setVisibility(View.GONE);
                    // Resetting both fields to the sentinel keeps them in step with the server
                    // after an unbind.
                    pay_id = pay_name = "none";
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindzhifubao_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBindInfoFromServer();
    }

    private void getBindInfoFromServer() {
        SharedPreferences sharedPreferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = sharedPreferences.getString("shop_id", null);
        String shop_id2 = sharedPreferences.getString("shop_id2", null);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("shop_id2", shop_id2);
        Request request = new Request.Builder().url(MyURL.SHOW_SHOP)
                .post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                Log.d("qqq",json);
                // Replies with any code other than 100 send no message, so the screen shows
                // nothing for them; parsePayInfo writes the fields before the message is sent, so
                // the Handler sees the new values.
                if (JsonHelper.getCode(json) == 100){
                    parsePayInfo(json);
                    Message message = new Message();
                    message.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(message);
                }
            }
        });
    }
    private void parsePayInfo(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Only the first record is used; an empty "data" array throws, the exception is
            // printed, and the fields keep their previous values.
            JSONObject data = jsonArray.getJSONObject(0);
            pay_id = data.getString("pay_id");
            pay_name = data.getString("pay_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findView() {
        bind_tv_name = (TextView) findViewById(R.id.bindzhifubao_layout_tv_name);
        bind_tv_account = (TextView) findViewById(R.id.bindzhifubao_layout_tv_account);
        bind_tv_isbind = (TextView) findViewById(R.id.bindzhifubao_layout_tv_isbind);
        bind_rl_content = (RelativeLayout) findViewById(R.id.bindzhifubao_layout_rl_content);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        bind_rl_content.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Chooses between binding and unbinding by the text the Handler last put on the status
        // view, so any label other than "已绑定" leads to the bind screen.
        if(!bind_tv_isbind.getText().toString().equals("已绑定")){
            Intent intent = new Intent(this, UpDateAliPayActivity.class);
            startActivity(intent);
        }else {
            showDia();
        }
    }

    private void showDia() {
        new AlertDialog.Builder(BindZhiFuBaoActivity.this)
                .setTitle("解除绑定")
                .setMessage("确认解绑?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upDateZhiFuBao();
                    }
                })
                .setNegativeButton("取消",null).show();
    }

    private void upDateZhiFuBao(){
        SharedPreferences sharedPreferences = getSharedPreferences("shop_info",MODE_PRIVATE);
        String shop_id = sharedPreferences.getString("shop_id", null);
        String shop_id2 = sharedPreferences.getString("shop_id2", null);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("shop_id2", shop_id2);
        // Unbinding is an update that writes the same "none" sentinel the display logic checks
        // for.
        builder.add("pay_id", "none");
        builder.add("pay_name", "none");
        Request request = new Request.Builder().url(MyURL.UPDATE_SHOP)
                .post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                // Only code 100 resets the screen; other codes and parse failures leave the bound
                // display unchanged, with no message.
                if (JsonHelper.getCode(json) == 100){
                    Message message = new Message();
                    message.what = ErrorCode.UNBIND_ALIPAY_SUCCESS;
                    handler.sendMessage(message);
                }
            }
        });
    }

}
