/*
 * Form screen that collects a name, address and phone number and rejects submission while any of
 * them is blank. It posts them, together with the stored shop id, to the AddShop endpoint. The
 * OkHttp callback runs off the main thread, so it only turns the outcome into a Message code. It
 * passes that code to the handler, which shows a toast on the main thread and closes the screen on
 * success. The views are bound through the BaseActivity hooks that setContentView triggers.
 */
package com.mivetia.www.shangjia.activity;

import android.content.SharedPreferences;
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

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText add_address_layout_et_name;
    private EditText add_address_layout_et_address;
    private EditText add_address_layout_et_phone;
    private Button add_address_layout_btn_add;
    /**
     * Created on the main thread, so handleMessage runs there and may touch the UI. It handles
     * only SERVER_ERROR and SERVER_SUCCESS; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(AddAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    Toast.makeText(AddAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    // The screen finishes only on success, so after a failure the typed input
                    // stays and the user can submit again.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.setContentView also runs findView, initView and setOnClick, so the view
        // fields are bound once this call returns.
        setContentView(R.layout.add_address_layout);
    }

    @Override
    protected void findView() {
        add_address_layout_et_name = (EditText) findViewById(R.id.add_address_layout_et_name);
        add_address_layout_et_address = (EditText) findViewById(R.id.add_address_layout_et_address);
        add_address_layout_et_phone = (EditText) findViewById(R.id.add_address_layout_et_phone);
        add_address_layout_btn_add = (Button) findViewById(R.id.add_address_layout_btn_add);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        add_address_layout_btn_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_layout_btn_add:
                // Trimming makes input of only spaces count as empty in the check below.
                String name = add_address_layout_et_name.getText().toString().trim();
                String address = add_address_layout_et_address.getText().toString().trim();
                String phone = add_address_layout_et_phone.getText().toString().trim();
                if (name.isEmpty() || address.isEmpty() || phone.isEmpty()) {
                    Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                } else {
                    sendShopToServer(name, address, phone);
                }
                break;
        }
    }

    private void sendShopToServer(String name, String address, String phone) {
        // The shop id comes from the "shop_info" preferences and is null if no value was stored
        // under "shop_id".
        SharedPreferences sharedPreferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = sharedPreferences.getString("shop_id", null);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("shop_name", name);
        builder.add("address", address);
        builder.add("tel", phone);
        Request request = new Request.Builder().url(MyURL.HOST + "/index.php/Shops/Shops/AddShop")
                .post(builder.build()).build();
        // enqueue runs the request on an OkHttp worker thread, so neither callback may touch views
        // directly; both report through the handler.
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
                // Success means JsonHelper.getCode returns 100. Any other value, for example 101,
                // is reported as SERVER_ERROR and shows the failure toast.
                message.what = JsonHelper.getCode(json) == 100 ? ErrorCode.SERVER_SUCCESS : ErrorCode.SERVER_ERROR;
                handler.sendMessage(message);
            }
        });
    }
}
