/*
 * Registration screen that requires a phone number, password and shop name, all non-blank after
 * trimming. It posts them to the Register endpoint, sending the phone number as the shop_id field.
 * Unlike the other shop screens, it reads no stored preferences. The network callbacks run off the
 * main thread and only send a SERVER_ERROR or SERVER_SUCCESS code to the handler. The handler
 * toasts the result and closes the screen when registration succeeds.
 */
package com.mivetia.www.shangjia.activity;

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
import com.mivetia.www.shangjia.bean.MyURL;

import java.io.IOException;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText register_layout_et_phone;
    private EditText register_layout_et_password;
    private EditText register_layout_et_shopname;
    private Button register_layout_btn_register;
    /**
     * Bound to the main thread, so this is the only place that reacts to the network result with
     * UI. It shows a failure toast, or shows a success toast and finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // Finishing only on success leaves the form filled in after a failed attempt.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Through BaseActivity this also calls findView, initView and setOnClick, so the button
        // listener is attached here.
        setContentView(R.layout.register_layout);
    }

    @Override
    protected void findView() {
        register_layout_et_phone = (EditText) findViewById(R.id.register_layout_et_phone);
        register_layout_et_password = (EditText) findViewById(R.id.register_layout_et_password);
        register_layout_et_shopname = (EditText) findViewById(R.id.register_layout_et_shopname);
        register_layout_btn_register = (Button) findViewById(R.id.register_layout_btn_register);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        register_layout_btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_layout_btn_register:
                // All three inputs are trimmed, so a field with only spaces fails the completeness
                // check.
                String phone = register_layout_et_phone.getText().toString().trim();
                String password = register_layout_et_password.getText().toString().trim();
                String shop_name = register_layout_et_shopname.getText().toString().trim();
                if (phone.isEmpty() || password.isEmpty() || shop_name.isEmpty()) {
                    Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                } else {
                    sendRegisterToServer(phone, password, shop_name);
                }
                break;
        }
    }

    private void sendRegisterToServer(String phone, String password, String shop_name) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // The phone number doubles as the shop id sent to the server.
        builder.add("shop_id", phone);
        builder.add("pwd", password);
        builder.add("shop_name", shop_name);
        Request request = new Request.Builder().url(MyURL.HOST + "/index.php/Shops/Shops/Register")
                .post(builder.build()).build();
        // The request is asynchronous; the callbacks execute on a worker thread and hand results
        // to the handler instead of touching views.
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
                Message message = new Message();
                // Only a code of 100 from JsonHelper.getCode is success. For example, a response
                // with code 0 produces SERVER_ERROR and the failure toast.
                message.what = JsonHelper.getCode(json) == 100 ? ErrorCode.SERVER_SUCCESS : ErrorCode.SERVER_ERROR;
                handler.sendMessage(message);
            }
        });
    }
}
