/*
 * Collects the fields of a new coupon, checks them, and posts them as a form to the shop's
 * AddCoupon endpoint. findView binds the widgets, initView fills the type spinner, and setOnClick
 * wires the listeners. The finish button runs validation and then sendMessageToServer, which reads
 * the shop id from the "shop_info" preferences and builds a Quan through getQuan. The spinner's
 * choice is kept in the type field between selection and submit. The HTTP reply arrives on an
 * OkHttp worker thread and is passed to the handler as a message, so the toast is shown on the
 * thread that created the handler.
 */
package com.mivetia.www.shangjia.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class YouHuiQuanAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Label of the selected spinner entry. onItemSelected writes it and getQuan reads it; it stays
     * null until the spinner reports a selection.
     */
    private String type;

    private ImageView youHuiQuanAdd_back;
    /**
     * Four optional note fields. getQuan joins their non-blank contents into the annotation.
     */
    private EditText youHuiQuan_et_first;
    private EditText youHuiQuan_et_second;
    private EditText youHuiQuan_et_third;
    private EditText youHuiQuan_et_fourth;
    private Spinner youHuiQuan_spi;
    private EditText youHuiQuan_et_name;
    private EditText youhuiQuan_et_jifen;
    private EditText youHuiQuan_et_xianling;
    private RelativeLayout youHuiQuan_rl_stop_date;
    private TextView youHuiQuan_tv_end_date;
    private Button youHuiQuan_btn_finish;

    /**
     * Backing list for the spinner. prepareSpi appends to it, so each extra call would add the two
     * labels again.
     */
    private ArrayList<String> type_array = new ArrayList<>();
    private OkHttpClient okHttpClient;
    /**
     * Built during field initialization on the activity's main thread, so it turns worker-thread
     * results into toasts there. Any code other than the three handled is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.ERROR:
                    Toast.makeText(YouHuiQuanAddActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(YouHuiQuanAddActivity.this, "服务器有问题，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    Toast.makeText(YouHuiQuanAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youhuiquan_add_layout);
        // One client per activity instance, reused for every submit.
        okHttpClient = new OkHttpClient();
    }

    @Override
    protected void findView() {
        youHuiQuanAdd_back = (ImageView) findViewById(R.id.youhuiquan_add_layout_iv_back);
        youHuiQuan_et_first = (EditText) findViewById(R.id.youhuiquan_add_layout_et_first);
        youHuiQuan_et_second = (EditText) findViewById(R.id.youhuiquan_add_layout_et_second);
        youHuiQuan_et_third = (EditText) findViewById(R.id.youhuiquan_add_layout_et_third);
        youHuiQuan_et_fourth = (EditText) findViewById(R.id.youhuiquan_add_layout_et_fourth);
        youHuiQuan_spi = (Spinner) findViewById(R.id.youhuiquan_add_layout_sp_youhuiquanleixin);
        youHuiQuan_et_name = (EditText) findViewById(R.id.youhuiquan_add_layout_et_name);
        youhuiQuan_et_jifen = (EditText) findViewById(R.id.youhuiquan_add_layout_et_jifen);
        youHuiQuan_et_xianling = (EditText) findViewById(R.id.youhuiquan_add_layout_xianlincishu);
        youHuiQuan_rl_stop_date = (RelativeLayout) findViewById(R.id.youhuiquan_add_layout_rl_end_date);
        youHuiQuan_tv_end_date = (TextView) findViewById(R.id.youhuiquan_add_layout_tv_end_date);
        youHuiQuan_btn_finish = (Button) findViewById(R.id.youhuiquan_add_layout_btn_finish);
    }

    @Override
    protected void initView() {
        prepareSpi();
    }

    /**
     * Needs youHuiQuan_spi already bound by findView. Position 0 is 兑换券 and position 1 is 抵用券;
     * onItemSelected stores the label text itself, not the position.
     */
    private void prepareSpi() {
        type_array.add("兑换券");
        type_array.add("抵用券");
        youHuiQuan_spi.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, type_array));
    }

    @Override
    protected void setOnClick() {
        // The first three note fields reveal the next one when tapped. The fourth is registered
        // too but has no case in onClick, so tapping it does nothing.
        youHuiQuanAdd_back.setOnClickListener(this);
        youHuiQuan_et_first.setOnClickListener(this);
        youHuiQuan_et_second.setOnClickListener(this);
        youHuiQuan_et_third.setOnClickListener(this);
        youHuiQuan_et_fourth.setOnClickListener(this);
        youHuiQuan_spi.setOnItemSelectedListener(this);
        youHuiQuan_rl_stop_date.setOnClickListener(this);
        youHuiQuan_btn_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.youhuiquan_add_layout_iv_back:
                finish();
                break;
            case R.id.youhuiquan_add_layout_rl_end_date:
                // The dialog opens at a fixed initial date rather than today. Its month is
                // zero-based, so 1 is added: year Y, monthOfYear 2 and dayOfMonth 5 give the text
                // "Y-3-5", with no zero padding.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String theDate = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
                        youHuiQuan_tv_end_date.setText(theDate);
                    }
                },2016,1,1).show();
                break;
            case R.id.youhuiquan_add_layout_et_first:
                // Each tap reveals the next note field, so notes grow one line at a time up to
                // four.
                youHuiQuan_et_second.setVisibility(View.VISIBLE);
                break;
            case R.id.youhuiquan_add_layout_et_second:
                youHuiQuan_et_third.setVisibility(View.VISIBLE);
                break;
            case R.id.youhuiquan_add_layout_et_third:
                youHuiQuan_et_fourth.setVisibility(View.VISIBLE);
                break;
            case R.id.youhuiquan_add_layout_btn_finish:
                // Name, credit, claim limit and end date must be non-blank after trimming; the
                // note fields are optional. The request is sent only when all four are filled and
                // Util.isNetConnected reports a connection.
                if (youHuiQuan_et_name.getText().toString().trim().isEmpty() ||
                        youhuiQuan_et_jifen.getText().toString().trim().isEmpty() ||
                        youHuiQuan_et_xianling.getText().toString().trim().isEmpty() ||
                        youHuiQuan_tv_end_date.getText().toString().trim().isEmpty()) {
                    Toast.makeText(YouHuiQuanAddActivity.this, "必填项目不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (Util.isNetConnected((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                        sendMessageToServer();
                    } else {
                        Toast.makeText(YouHuiQuanAddActivity.this,"请检查网络设置",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void sendMessageToServer() {
        // The shop id comes from the "shop_info" preferences. If no value is stored, getString
        // returns the null default.
        SharedPreferences sp = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        String shop_id = sp.getString("shop_id", null);
        Quan quan = getQuan();
        Log.d("YouHuiQuan", quan.toString());
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("coupon_name", quan.getName());
        builder.add("credit", quan.getJifeng());
        builder.add("maximum", quan.getCishu());
        builder.add("deadline", quan.getYouxiaoqi());
        builder.add("coupon_type", quan.getType());
        // The annotation parameter is sent only when getQuan produced non-empty notes; the other
        // six parameters are always added.
        if (!quan.getBeizhu().isEmpty()) builder.add("annotation", quan.getBeizhu());
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Coupons/AddCoupon")
                .post(builder.build())
                .build();
        // enqueue runs the call asynchronously, so both callbacks run off the main thread and
        // report back only through handler messages.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // body().string() reads the whole reply. parseJson yields -1 for a body that is
                // not JSON or lacks a readable "code", so any reply except code 100 becomes
                // SERVER_ERROR.
                int code = parseJson(response.body().string());
                String s = "" + code;
                Log.d("YouHuiQuan",s);
                if (code == 100) {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_SUCCESS;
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
     * Returns the "code" member of the reply as an int, or -1 if the text is not a JSON object or
     * the member is missing or cannot be read as an int.
     */
    private int parseJson(String response) {
        int code = -1 ;
        try {
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * spinner
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the visible label, for example "抵用券" for position 1, which getQuan then passes
        // into Quan as the type.
        type = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads the trimmed form values and the selected type into a new Quan. Notes are joined in
     * field order with "&sp;" between them and blank fields are skipped: first "a", second blank,
     * third "b" gives "a&sp;b", and four blank fields give "".
     */
    private Quan getQuan() {
        String beizhu = "";
        String name = youHuiQuan_et_name.getText().toString().trim();
        String jifen = youhuiQuan_et_jifen.getText().toString().trim();
        String xianling = youHuiQuan_et_xianling.getText().toString().trim();
        String end_date = youHuiQuan_tv_end_date.getText().toString().trim();
        if (!youHuiQuan_et_first.getText().toString().trim().isEmpty()) {
            String first = youHuiQuan_et_first.getText().toString().trim();
            beizhu = first;
        }
        if (!youHuiQuan_et_second.getText().toString().trim().isEmpty()) {
            String second = youHuiQuan_et_second.getText().toString().trim();
            beizhu = beizhu + "&sp;" + second;
        }
        if (!youHuiQuan_et_third.getText().toString().trim().isEmpty()) {
            String third = youHuiQuan_et_third.getText().toString().trim();
            beizhu = beizhu + "&sp;" + third;
        }
        if (!youHuiQuan_et_fourth.getText().toString().trim().isEmpty()) {
            String fourth = youHuiQuan_et_fourth.getText().toString().trim();
            beizhu = beizhu + "&sp;" + fourth;
        }
        // sendMessageToServer reads these values back through Quan's getters, so the argument
        // order must match Quan's constructor.
        Quan quan = new Quan(type,name,jifen,end_date,xianling,beizhu);
        return quan;
    }
}
