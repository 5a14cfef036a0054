/*
 * Edits or deletes an existing staff member passed in as a Serializable "staff" extra. initView
 * fills the fields and two dropdowns from that Staff and from the static
 * YuanGongSetActivity.yuanGongSet_AllsubBranch list. The finish button posts an update built from
 * the current field values, and the delete button posts a removal by staff number. Each button
 * shows the loading overlay first, and each outcome ends in a handler message that hides it again;
 * a success also closes the screen.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.bean.Staff;

import java.io.IOException;
import com.mivetia.www.shangjia.bean.MyURL;

public class YuanGongEditActivity extends BaseActivity implements View.OnClickListener {
    private ImageView yuanGongEdit_iv_back;
    private EditText yuanGongEdit_et_name;
    private TextView yuanGongEdit_tv_number;
    private EditText yuanGongEdit_et_password;
    private BetterSpinner yuanGongEdit_bs_belong;
    private BetterSpinner yuanGongEdit_bs_level;
    private Button yuanGongEdit_btn_delete;
    private Button yuanGongEdit_btn_ok;
    private OkHttpClient okHttpClient;
    /**
     * Staff from the intent. Delete uses its number, while update reads the number back from the
     * text view it was copied into.
     */
    private Staff staff;
    private LinearLayout yuanGong_ll_loading;
    private String shop_id;
    /**
     * Branch id found in sendUpDateToServer by matching the belong dropdown's text against the
     * branch names.
     */
    private String belong_id;
    private String level;
    /**
     * The success codes hide the overlay, show a toast and finish the screen. SERVER_ERROR hides
     * the overlay but keeps the screen, so the user can try again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.DELETE_SUCCESS:
                    yuanGong_ll_loading.setVisibility(View.GONE);
                    Toast.makeText(YuanGongEditActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case ErrorCode.UPDATE_SUCCESS:
                    yuanGong_ll_loading.setVisibility(View.GONE);
                    Toast.makeText(YuanGongEditActivity.this,"更新成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case ErrorCode.SERVER_ERROR:
                    yuanGong_ll_loading.setVisibility(View.GONE);
                    Toast.makeText(YuanGongEditActivity.this,"请稍后再试",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuangong_edit_layout);
        // One client serves both the update and the delete requests of this screen.
        okHttpClient = new OkHttpClient();
        SharedPreferences config = getSharedPreferences("shop_info",MODE_PRIVATE);
        shop_id = config.getString("shop_id",null);
    }

    @Override
    protected void findView() {
        yuanGong_ll_loading = (LinearLayout) findViewById(R.id.yuangong_edit_layout_ll_loading);
        yuanGongEdit_iv_back  = (ImageView) findViewById(R.id.yuangong_edit_layout_iv_back);
        yuanGongEdit_et_name = (EditText) findViewById(R.id.yuangong_edit_layout_et_name);
        yuanGongEdit_tv_number = (TextView) findViewById(R.id.yuangong_edit_layout_tv_number);
        yuanGongEdit_et_password = (EditText) findViewById(R.id.yuangong_edit_layout_et_password);
        yuanGongEdit_btn_delete = (Button) findViewById(R.id.yuangong_edit_layout_btn_delete);
        yuanGongEdit_btn_ok = (Button) findViewById(R.id.yuangong_edit_layout_btn_finish);
        yuanGongEdit_bs_belong = (BetterSpinner) findViewById(R.id.yuangong_edit_layout_bs_belong_shop);
        yuanGongEdit_bs_level = (BetterSpinner) findViewById(R.id.yuangong_edit_layout_bs_level);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Assumes findView has already run, since every view set below comes from there.
        staff = (Staff) intent.getSerializableExtra("staff");
        yuanGongEdit_et_name.setText(staff.getName());
        yuanGongEdit_tv_number.setText(staff.getNumber());
        yuanGongEdit_et_password.setText(staff.getPassword());
        yuanGongEdit_bs_belong.setText(staff.getBelong_shop());
        // Level "1" shows as 店长 and "2" as 员工; any other value leaves the level field untouched.
        if (staff.getLevel().equals("1")){
            yuanGongEdit_bs_level.setText("店长");
        }else if(staff.getLevel().equals("2")){
            yuanGongEdit_bs_level.setText("员工");
        }
        // Branch names fill the belong dropdown. Choosing one only changes its text, and the id is
        // resolved later from that text.
        int s = 0;
        for (int i = 0; i < YuanGongSetActivity.yuanGongSet_AllsubBranch.size();i++){
            s++;
        }
        String[] item = new String[s];
        for (int i = 0; i < YuanGongSetActivity.yuanGongSet_AllsubBranch.size();i++){
            item[i] = YuanGongSetActivity.yuanGongSet_AllsubBranch.get(i).getName();
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,item);
        yuanGongEdit_bs_belong.setAdapter(arrayAdapter);
        item = new String[]{"店长", "员工"};
        arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,item);
        yuanGongEdit_bs_level.setAdapter(arrayAdapter);
    }

    @Override
    protected void setOnClick() {
        yuanGongEdit_iv_back.setOnClickListener(this);
        yuanGongEdit_btn_delete.setOnClickListener(this);
        yuanGongEdit_btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.yuangong_edit_layout_iv_back:
                finish();
                break;
            case R.id.yuangong_edit_layout_btn_finish:
                // The overlay goes up before the call and only the handler hides it, so each path
                // in the send methods must end by sending a message.
                yuanGong_ll_loading.setVisibility(View.VISIBLE);
                sendUpDateToServer();
                break;
            case R.id.yuangong_edit_layout_btn_delete:
                yuanGong_ll_loading.setVisibility(View.VISIBLE);
                sendDeleteToServer();
                break;
        }

    }

    /**
     * Builds the update form from what is on screen. shop_id and the staff number are always sent,
     * name and password only when they are non-blank after trimming, then level and shop_id2.
     * Level text 店长 becomes "1" and any other text becomes "2".
     */
    private void sendUpDateToServer() {
        //发送
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id",shop_id);
        // The number comes from the read-only TextView filled from the intent, so it identifies
        // the staff member being edited.
        builder.add("staff_id",yuanGongEdit_tv_number.getText().toString().trim());
        if (!yuanGongEdit_et_name.getText().toString().trim().isEmpty()) {
            builder.add("stf_name", yuanGongEdit_et_name.getText().toString().trim());
        }
        if (!yuanGongEdit_et_password.getText().toString().trim().isEmpty()) {
            builder.add("pwd", yuanGongEdit_et_password.getText().toString().trim());
        }
        if(yuanGongEdit_bs_level.getText().toString().trim().equals("店长")){
            level = "1";
        }else{
            level = "2";
        }
        for(int i = 0; i < YuanGongSetActivity.yuanGongSet_AllsubBranch.size();i++){
            if(YuanGongSetActivity.yuanGongSet_AllsubBranch.get(i).getName().equals(yuanGongEdit_bs_belong.getText().toString().trim())){
                belong_id = YuanGongSetActivity.yuanGongSet_AllsubBranch.get(i).getSub_id();
                break;
            }
        }
        // belong_id is assigned only on a name match, so null here means the dropdown text has
        // matched no branch so far. The error is sent from the main thread and no request goes
        // out.
        if (belong_id == null) {
            Message msg = new Message();
            msg.what = ErrorCode.SERVER_ERROR;
            handler.sendMessage(msg);
            return;
        }
        // level and shop_id2 are added last, after the branch check has passed.
        builder.add("level",level);
        builder.add("shop_id2",belong_id);
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Staff/UpdateStaff")
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        // The callbacks run off the main thread and only send messages to the handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.SERVER_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String string = response.body().string();
                Log.d("Edit",yuanGongEdit_tv_number.getText().toString().trim());
                Log.d("Edit",string);
                // Only code 100 counts as updated; any other code keeps the screen open with the
                // retry toast.
                if (JsonHelper.getCode(string) == 100){
                    //返回成功
                    Message msg = new Message();
                    msg.what = ErrorCode.UPDATE_SUCCESS;
                    handler.sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Posts shop_id and the staff number from the intent's Staff; the edited fields on screen play
     * no part in a delete.
     */
    private void sendDeleteToServer() {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id",shop_id);
        builder.add("staff_id",staff.getNumber());
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Staff/RemoveStaff")
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.SERVER_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String string = response.body().string();
                // Code 100 becomes DELETE_SUCCESS, which closes the screen; any other code shows
                // the retry toast.
                if (JsonHelper.getCode(string) == 100) {
                    Message msg = new Message();
                    msg.what = ErrorCode.DELETE_SUCCESS;
                    handler.sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
