/*
 * Submits a payment account name and account for the current shop. Pressing the button checks
 * connectivity through Util.isNetConnected and checks that both trimmed fields are non-empty.
 * sendInfoToServer then posts the fields, together with the shop ids from the "shop_info"
 * preferences, to MyURL.UPDATE_SHOP. The reply arrives on the OkHttp callback thread and is
 * relayed to the handler. On code 100 the handler shows a success Toast and closes the screen;
 * otherwise it shows a failure Toast.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;
import com.mivetia.www.shangjia.bean.MyURL;

public class UpDateAliPayActivity extends BaseActivity implements View.OnClickListener{
    private EditText upData_et_name,upData_et_account;
    private Button upData_btn_ok;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_info_layout);
    }

    @Override
    protected void findView() {
        upData_et_name = (EditText) findViewById(R.id.alipay_info_layout_et_name);
        upData_et_account = (EditText) findViewById(R.id.alipay_info_layout_et_account);
        upData_btn_ok = (Button) findViewById(R.id.alipay_info_layout_btn_ok);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        upData_btn_ok.setOnClickListener(this);
    }

    /**
     * Created with the activity, so it runs on the main thread. It has no ERROR case, so request
     * failures are posted as SERVER_ERROR and show the same failure Toast as a rejected update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(UpDateAliPayActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    Toast.makeText(UpDateAliPayActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    // Only a confirmed success closes the form; on failure it stays open with the
                    // typed values still in place.
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.alipay_info_layout_btn_ok:
                ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                if(Util.isNetConnected(connManager)){
                    // Trimming makes fields that hold only spaces count as empty, and these same
                    // trimmed values are what sendInfoToServer sends.
                    if(!upData_et_name.getText().toString().trim().isEmpty() && !upData_et_account.getText().toString().trim().isEmpty()){
                        sendInfoToServer();
                    }else {
                        Toast.makeText(this,"请完整信息",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"请检查网络设置",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reads shop_id and shop_id2 from the same "shop_info" preferences that TongJiActivity uses;
     * the account field is sent as pay_id and the name field as pay_name.
     */
    private void sendInfoToServer() {
        //获取店铺ID
        SharedPreferences preferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = preferences.getString("shop_id", null);
        String shop_id2 = preferences.getString("shop_id2", null);
        final OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id",shop_id);
        formEncodingBuilder.add("shop_id2",shop_id2);
        formEncodingBuilder.add("pay_id",upData_et_account.getText().toString().trim());
        formEncodingBuilder.add("pay_name",upData_et_name.getText().toString().trim());
        Request request = new Request.Builder()
                .url(MyURL.UPDATE_SHOP)
                .post(formEncodingBuilder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.SERVER_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                // Success depends only on the code that JsonHelper extracts being 100; nothing
                // else in the reply is read.
                if(JsonHelper.getCode(json) == 100){
                    Message message = new Message();
                    message.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }


}
