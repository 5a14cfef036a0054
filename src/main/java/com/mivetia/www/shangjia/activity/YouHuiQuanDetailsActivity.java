/*
 * Shows one coupon passed in from the list screen and lets the shop delete it on the server.
 * initView reads the Quan from the launching intent's "quan" extra and fills the text views. The
 * same object later supplies the coupon id for the RemoveCoupon request. The delete call runs on
 * OkHttp's worker thread and reports through the handler, which closes the screen once the server
 * answers with code 100.
 */
package com.mivetia.www.shangjia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.Quan;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class YouHuiQuanDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView youHuiQuanDetails_iv_back;
    private TextView youHuiQuan_tv_type;
    private TextView youHuiQuan_tv_name;
    private TextView youHuiQuan_tv_jifen;
    private TextView youHuiQuan_tv_stop_time;
    private TextView youHuiQuan_tv_xianlin;
    private Button youHuiQuanDetail_btn_delete;

    /**
     * Set in initView from the intent extra and read again when deleting, so the delete request
     * depends on it being present.
     */
    private Quan quan;

    private OkHttpClient okHttpClient;

    /**
     * Bound to the main thread by construction, so the toasts and finish() run there. On OK the
     * activity closes and returns to the list, whose onResume fetches the coupons again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ErrorCode.ERROR:
                    Toast.makeText(YouHuiQuanDetailsActivity.this,"Error",Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(YouHuiQuanDetailsActivity.this,"服务器错误",Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.OK:
                    Toast.makeText(YouHuiQuanDetailsActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youhuhiquan_detail_layout);
        okHttpClient = new OkHttpClient();
    }

    @Override
    protected void findView() {
        youHuiQuanDetails_iv_back = (ImageView) findViewById(R.id.youhuiquan_detail_layout_iv_back);
        youHuiQuan_tv_type = (TextView) findViewById(R.id.youhuiquan_detail_layout_tv_type);
        youHuiQuan_tv_name = (TextView) findViewById(R.id.youhuiquan_detail_layout_tv_name);
        youHuiQuan_tv_jifen = (TextView) findViewById(R.id.youhuiquan_detail_layout_tv_jifen);
        youHuiQuan_tv_stop_time = (TextView) findViewById(R.id.youhuiquan_detail_layout_tv_stop_time);
        youHuiQuan_tv_xianlin = (TextView) findViewById(R.id.youhuiquan_detail_layout_tv_xianlin);
        youHuiQuanDetail_btn_delete = (Button) findViewById(R.id.youhuiquan_detail_layout_btn_delete);
    }

    @Override
    protected void initView() {
        // Expects the extra under the key "quan", as YouHuiQuanSetActivity.onItemClick puts it.
        // Type id "1" shows 抵用券 and "2" shows 兑换券; any other id leaves the type view with its
        // layout text.
        quan = (Quan) getIntent().getSerializableExtra("quan");
        if (quan.getType_id().equals("1")) {
            youHuiQuan_tv_type.setText("抵用券");
        } else if (quan.getType_id().equals("2")) {
            youHuiQuan_tv_type.setText("兑换券");
        }
        youHuiQuan_tv_name.setText(quan.getType());
        youHuiQuan_tv_jifen.setText(quan.getJifeng());
        youHuiQuan_tv_stop_time.setText(quan.getYouxiaoqi());
        youHuiQuan_tv_xianlin.setText(quan.getCishu());
        Log.d("Detail",quan.toString());
    }

    @Override
    protected void setOnClick() {
        youHuiQuanDetails_iv_back.setOnClickListener(this);
        youHuiQuanDetail_btn_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.youhuiquan_detail_layout_iv_back:
                finish();
                break;
            case R.id.youhuiquan_detail_layout_btn_delete:
                // There is no confirmation step: one tap sends the removal request.
                sendDeleteMsgToServer();
                break;
        }
    }

    /**
     * Posts only coupon_id. The reply code decides between the OK and SERVER_ERROR messages.
     */
    private void sendDeleteMsgToServer() {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("coupon_id",quan.getCoupon_id());

        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Coupons/RemoveCoupon")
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
                // A reply that is not JSON or has no readable integer "code" parses to -1 and is
                // treated as a server error.
                String s = response.body().string();
                if (parseJson(s) == 100){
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

    /**
     * Same rule as the other coupon screens: the integer "code" member, or -1 when it cannot be
     * read.
     */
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


}
