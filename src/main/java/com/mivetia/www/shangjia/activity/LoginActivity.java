/*
 * Logs a shop owner or a staff member into the server and remembers the session. onCreate jumps
 * straight to ShouYinActivity when a password is already stored in login_info. onClick validates
 * the three fields: with the staff number empty it calls checkBossInfo, and with it filled it
 * calls checkDivInfo. Both post a form over OkHttp. On success their worker-thread callbacks write
 * shop_id, shop_id2, level and staff_id into shop_info, and in every handled case they send one of
 * five status codes to handler. handler runs on the main thread, hides the progress wheel and
 * shows a toast; on OK it also saves the entered credentials and opens ShouYinActivity.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button login_btn_register;
    private Button login_btn_login;
    private EditText login_et_phoneNumber;
    private EditText login_et_password;
    private EditText login_et_div_number;
    private ProgressWheel login_ps;
    /**
     * A single client is shared by both login requests.
     */
    private OkHttpClient okHttpClient;
    /**
     * shop_info preferences, written by both parsers; other screens such as
     * LiuShuiZhangDanActivity read shop_id and shop_id2 from it.
     */
    private SharedPreferences preferences;
    /**
     * Status codes passed from the network callbacks to handler through Message.what. They are
     * local to this class and separate from server codes such as 100, 102 and 103.
     */
    public static final int ACCOUNT_NOT_EXIST = 1;
    public static final int ERROR_ACCOUNT_PASSWORD = 2;
    public static final int OK = 3;
    public static final int SERVER_PROBLEM = 4;
    public static final int NETWORK_ERROR = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        okHttpClient = new OkHttpClient();
        preferences = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        SharedPreferences loginSP = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String password = loginSP.getString("password", null);
        // Any saved password counts as logged in. This activity is not finished, so it stays
        // beneath ShouYinActivity.
        if (password != null) {
            Intent intent = new Intent(this, ShouYinActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void findView() {
        login_btn_register = (Button) findViewById(R.id.login_layout_btn_register);
        login_btn_login = (Button) findViewById(R.id.login_layout_btn_login);
        login_et_phoneNumber = (EditText) findViewById(R.id.login_layout_et_number);
        login_et_div_number = (EditText) findViewById(R.id.login_layout_et_div_number);
        login_et_password = (EditText) findViewById(R.id.login_layout_et_password);
        login_ps = (ProgressWheel) findViewById(R.id.login_layout_progress_wheel);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        login_btn_register.setOnClickListener(this);
        login_btn_login.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_layout_btn_register:
                Intent intent_register = new Intent(this, RegisterActivity.class);
                startActivity(intent_register);
                break;
            case R.id.login_layout_btn_login:
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // Checked before the fields, so nothing is sent while offline.
                if (Util.isNetConnected(connectivityManager)) {

                    //一个输入框为空 Toast提示对应的为空的输入框
                    if (login_et_div_number.getText().toString().trim().isEmpty() && login_et_phoneNumber.getText().toString().trim().isEmpty()) {
                        Toast.makeText(this, "账号不可为空", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (login_et_password.getText().toString().isEmpty()) {
                        Toast.makeText(this, "密码不可为空", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (!login_et_phoneNumber.getText().toString().trim().isEmpty() && !login_et_password.getText().toString().trim().isEmpty() && login_et_div_number.getText().toString().trim().isEmpty()) {
                        String phoneNumber = login_et_phoneNumber.getText().toString().trim();
                        String password = login_et_password.getText().toString().trim();
                        checkBossInfo(phoneNumber, password);
                        // Shown after the request is queued; each handler case hides it again.
                        login_ps.setVisibility(View.VISIBLE);
                        break;
                    } else if (!login_et_phoneNumber.getText().toString().trim().isEmpty() && !login_et_password.getText().toString().trim().isEmpty() && !login_et_div_number.getText().toString().trim().isEmpty()) {
                        String phoneNumber = login_et_phoneNumber.getText().toString().trim();
                        String password = login_et_password.getText().toString().trim();
                        String div_number = login_et_div_number.getText().toString().trim();
                        checkDivInfo(phoneNumber, password, div_number);
                        login_ps.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        //其余不完整的输入只记录日志
                        Log.d("Login", "Empty");
                        break;
                    }

                } else {
                    Toast.makeText(this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;
                }
        }
    }

    /**
     * Staff login: the phone field is sent as shop_id and the staff number as staff_id. The reply
     * is handled entirely by parseJSONForStaff.
     */
    private void checkDivInfo(String phoneNumber, String password, String div_number) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id", phoneNumber);
        formEncodingBuilder.add("staff_id", div_number);
        formEncodingBuilder.add("pwd", password);
        Log.d("shop_id", phoneNumber);
        Log.d("staff_id", div_number);
        Request request = new Request.Builder().url(MyURL.HOST + "/index.php/Shops/Staff/Login").post(formEncodingBuilder.build()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = NETWORK_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String info = response.body().string();
                // Runs on OkHttp's worker thread; parseJSONForStaff reports back through handler
                // itself.
                parseJSONForStaff(info);
            }
        });

    }

    /**
     * Never reads the code field. Success is judged only by whether data.staff has level,
     * staff_id, shop_id and shop_id2. Any missing key or non-JSON body is reported as a wrong
     * account or password.
     */
    private void parseJSONForStaff(String info) {
        try {
            Log.d("loginThis", info);
            JSONObject jsonObject = new JSONObject(info);
            JSONObject dataJSON = jsonObject.getJSONObject("data");
            JSONObject staff_ob = dataJSON.getJSONObject("staff");
            String level = staff_ob.getString("level");
            String staff_id = staff_ob.getString("staff_id");
            SharedPreferences.Editor editor = preferences.edit();
            // level comes from the server here, while owner login stores "0" instead.
            editor.putString("level", level);
            editor.putString("shop_id", staff_ob.getString("shop_id"));
            editor.putString("shop_id2", staff_ob.getString("shop_id2"));
            editor.putString("staff_id", staff_id);
            // commit writes synchronously on the callback thread, so the UI is not blocked and the
            // values are stored before OK is sent.
            editor.commit();
            Message msg = new Message();
            msg.what = OK;
            handler.sendMessage(msg);

        } catch (JSONException e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = ERROR_ACCOUNT_PASSWORD;
            handler.sendMessage(message);
        }
    }

    /**
     * Owner login: the code returned by parseJson decides which message is sent.
     */
    private void checkBossInfo(String shopNumber, String password) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id", shopNumber);
        formEncodingBuilder.add("pwd", password);
        Request request = new Request.Builder().url(MyURL.HOST + "/index.php/Shops/Shops/Login").post(formEncodingBuilder.build()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = NETWORK_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String info = response.body().string();
                Log.d("Login", info);
                // -1 means the body was not JSON or had no integer code field.
                int code = parseJson(info);
                //如果账号不存在
                if (code == 102) {
                    Message message = new Message();
                    message.what = ACCOUNT_NOT_EXIST;
                    handler.sendMessage(message);
                } else if (code == 103) {
                    Message message = new Message();
                    message.what = ERROR_ACCOUNT_PASSWORD;
                    handler.sendMessage(message);
                } else if (code == 100) {
                    parseShopInfo(info);
                }else if(code == -1){
                    Message message = new Message();
                    message.what = SERVER_PROBLEM;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Reads both shop ids from data.shop and staff_id from data.account, and fixes level at "0"
     * for owners. A missing key is reported as a wrong account or password even though the code
     * was 100.
     */
    private void parseShopInfo(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            JSONObject dataJSON = jsonObject.getJSONObject("data");
            JSONObject shopJSON = dataJSON.getJSONObject("shop");
            JSONObject account = dataJSON.getJSONObject("account");
            String staff_id = account.getString("staff_id");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("shop_id", shopJSON.getString("shop_id"));
            editor.putString("shop_id2", shopJSON.getString("shop_id2"));
            editor.putString("level", "0");
            editor.putString("staff_id",staff_id);
            editor.commit();
            Message message = new Message();
            message.what = OK;
            handler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = ERROR_ACCOUNT_PASSWORD;
            handler.sendMessage(message);
        }

    }

    /**
     * Returns the integer code field, or -1 when parsing fails; checkBossInfo maps -1 to
     * SERVER_PROBLEM.
     */
    private int parseJson(String info) {
        int code = -1;
        try {
            JSONObject jsonObject = new JSONObject(info);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;

    }

    /**
     * Constructed with the activity on the main thread, so handleMessage runs there and can change
     * views and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACCOUNT_NOT_EXIST:
                    // Toasts use the application context from MyApplication rather than the
                    // activity.
                    Toast.makeText(MyApplication.getContext(), "用户不存在", Toast.LENGTH_SHORT).show();
                    login_ps.setVisibility(View.INVISIBLE);
                    break;
                case ERROR_ACCOUNT_PASSWORD:
                    Toast.makeText(MyApplication.getContext(), "用户名或者密码错误", Toast.LENGTH_SHORT).show();
                    login_ps.setVisibility(View.INVISIBLE);
                    break;
                case OK:
                    login_ps.setVisibility(View.INVISIBLE);
                    // Saved only after a successful login, and onCreate's password check uses it
                    // to skip the form next time. Values are read from the fields at this moment,
                    // so any edit made while the request was in flight is what gets stored.
                    SharedPreferences.Editor loginEditor = getSharedPreferences("login_info", MODE_PRIVATE).edit();
                    loginEditor.putString("phoneNumber", login_et_phoneNumber.getText().toString().trim());
                    loginEditor.putString("div_number", login_et_div_number.getText().toString().trim());
                    Log.d("SSS", "UU");
                    loginEditor.putString("password", login_et_password.getText().toString().trim());
                    loginEditor.commit();
                    Toast.makeText(MyApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoginActivity.this, ShouYinActivity.class);
                    startActivity(intent);
                    break;
                case SERVER_PROBLEM:
                    login_ps.setVisibility(View.INVISIBLE);
                    Toast.makeText(MyApplication.getContext(), "服务器有问题", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    login_ps.setVisibility(View.INVISIBLE);
                    Toast.makeText(MyApplication.getContext(), "请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
