/*
 * Form for adding a staff member: a name, a password, a branch picked from the static
 * YuanGongSetActivity.yuanGongSet_AllsubBranch list, and a level picked from two fixed labels.
 * Both spinners report to the one onItemSelected method, which maps the chosen text to
 * subBranch_id or level. The finish button then posts these, with shop_id from preferences, to the
 * AddStaff endpoint. Only failures come back through the handler; a successful add shows nothing
 * and leaves the screen open.
 */
package com.mivetia.www.shangjia.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.utils.Util;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.IOException;
import com.mivetia.www.shangjia.bean.MyURL;

public class YuanGongAddActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
    private ImageView yuanGongAdd_iv_back;
    private EditText yuanGongAdd_et_name;
    private EditText yuanGongAdd_et_password;
    private MaterialSpinner yuanGongAdd_spi_belong;
    private MaterialSpinner yuanGongAdd_spi_level;
    private Button yuanGongAdd_btn_finish;
    private OkHttpClient okHttpClient;
    private String shop_id;
    /**
     * Null until a branch is picked; the finish button will not send while it is null.
     */
    private String subBranch_id;
    /**
     * 1 for "店长", 2 for "员工", and 0 if the level spinner has not yet reported a selection.
     */
    private int level;
    /**
     * Handles only SERVER_ERROR, which both network failures and non-100 replies send.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(YuanGongAddActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuangong_add_layout);
        SharedPreferences config = getSharedPreferences("shop_info", MODE_PRIVATE);
        shop_id = config.getString("shop_id", null);

    }

    @Override
    protected void findView() {
        yuanGongAdd_iv_back = (ImageView) findViewById(R.id.yuangong_add_layout_iv_back);
        yuanGongAdd_et_name = (EditText) findViewById(R.id.yuangong_add_layout_et_name);
        yuanGongAdd_et_password = (EditText) findViewById(R.id.yuangong_add_layout_et_password);
        yuanGongAdd_spi_belong = (MaterialSpinner) findViewById(R.id.yuangong_add_layout_spi_belongShop);
        yuanGongAdd_spi_level = (MaterialSpinner) findViewById(R.id.yuangong_add_layout_spi_level);
        yuanGongAdd_btn_finish = (Button) findViewById(R.id.yuangong_add_layout_btn_finish);
    }

    @Override
    protected void initView() {
        // s ends equal to the list size. The array holds the branch names in list order, and
        // onItemSelected later maps a chosen name back to its id by matching text.
        int s = 0;
        for (int i = 0; i < YuanGongSetActivity.yuanGongSet_AllsubBranch.size();i++){
            s++;
        }
        String[] item = new String[s];
        for (int i = 0; i < YuanGongSetActivity.yuanGongSet_AllsubBranch.size();i++){
            item[i] = YuanGongSetActivity.yuanGongSet_AllsubBranch.get(i).getName();
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yuanGongAdd_spi_belong.setAdapter(arrayAdapter);

        String[] level = new String[]{"店长","员工"};
            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,level);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yuanGongAdd_spi_level.setAdapter(arrayAdapter);
        // The level spinner shares this activity as listener with the branch spinner, whose
        // listener is set in setOnClick.
        yuanGongAdd_spi_level.setOnItemSelectedListener(this);
    }

    @Override
    protected void setOnClick() {
        yuanGongAdd_iv_back.setOnClickListener(this);
        yuanGongAdd_btn_finish.setOnClickListener(this);
        yuanGongAdd_spi_belong.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yuangong_add_layout_iv_back:
                finish();
                break;
            case R.id.yuangong_add_layout_btn_finish:
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Sends only when the device reports a connection and a branch has been selected;
                // if either condition fails, the same network toast is shown.
                if (Util.isNetConnected(manager) && subBranch_id != null){
                    sendStaffInfoToServer();//发送数据到服务器
                }else {
                    Toast.makeText(this,"请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void sendStaffInfoToServer() {
        okHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id",shop_id);
        formEncodingBuilder.add("shop_id2",subBranch_id);
        formEncodingBuilder.add("stf_name",yuanGongAdd_et_name.getText().toString().trim());
        formEncodingBuilder.add("pwd",yuanGongAdd_et_password.getText().toString().trim());
        // level is sent as its decimal text, for example "2" after choosing 员工.
        formEncodingBuilder.add("level",level+"");
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Staff/AddStaff")
                .post(formEncodingBuilder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Add","Error");
                Message msg = new Message();
                msg.what = ErrorCode.SERVER_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String string = response.body().string();
                Log.d("Add",string);
                // A code of 100 counts as success and sends nothing; any other code shows the
                // failure toast.
                if (JsonHelper.getCode(string) != 100) {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String s = parent.getItemAtPosition(position).toString();
        for (int i = 0; i < YuanGongSetActivity.yuanGongSet_AllsubBranch.size();i++){
            if (YuanGongSetActivity.yuanGongSet_AllsubBranch.get(i).getName().equals(s)){
                subBranch_id = YuanGongSetActivity.yuanGongSet_AllsubBranch.get(i).getSub_id() ;
                break;
            }
        }
        if (s.equals("店长")){
            level = 1;
        }else if (s.equals("员工")){
            level = 2;
        }
        Log.d("Add",subBranch_id+","+level);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
