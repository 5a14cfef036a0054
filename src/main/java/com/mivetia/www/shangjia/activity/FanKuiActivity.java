/*
 * Feedback screen that refuses blank text and posts the content, along with the stored shop id, to
 * the advice URL. The network callbacks turn the outcome into a SERVER_ERROR or SERVER_SUCCESS
 * code. The main-thread handler turns that code into a toast and closes the screen on success. The
 * views are bound through the BaseActivity hooks that setContentView triggers.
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

public class FanKuiActivity extends BaseActivity implements View.OnClickListener {
    private EditText fankui_layout_et_content;
    private Button fankui_layout_btn_submit;
    /**
     * Created on the main thread, so the toasts and finish() are safe to call here. Messages from
     * the worker-thread callbacks arrive here; codes other than the two handled ones do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(FanKuiActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    Toast.makeText(FanKuiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Closing only on success keeps the feedback text on screen after a failure so
                    // it can be resent.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call also binds the views and click listeners through BaseActivity, before onCreate
        // returns.
        setContentView(R.layout.fankui_layout);
    }

    @Override
    protected void findView() {
        fankui_layout_et_content = (EditText) findViewById(R.id.fankui_layout_et_content);
        fankui_layout_btn_submit = (Button) findViewById(R.id.fankui_layout_btn_submit);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        fankui_layout_btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fankui_layout_btn_submit:
                // The content is trimmed, so whitespace-only feedback is rejected as empty.
                String content = fankui_layout_et_content.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    sendAdviceToServer(content);
                }
                break;
        }
    }

    private void sendAdviceToServer(String content) {
        // The shop id is read from the same "shop_info" preferences as the other shop screens; it
        // is null when nothing is stored.
        SharedPreferences sharedPreferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = sharedPreferences.getString("shop_id", null);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("content", content);
        Request request = new Request.Builder().url(MyURL.ADVICE)
                .post(builder.build()).build();
        // The callbacks run on OkHttp's background thread, so they only post a Message to the
        // handler.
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
                // A response code of 100 from JsonHelper.getCode counts as success; anything else,
                // including another number, is treated as failure.
                message.what = JsonHelper.getCode(json) == 100 ? ErrorCode.SERVER_SUCCESS : ErrorCode.SERVER_ERROR;
                handler.sendMessage(message);
            }
        });
    }
}
