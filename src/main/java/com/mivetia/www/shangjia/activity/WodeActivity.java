/*
 * Shows the "my" page of a merchant app. In onCreate it reads the stored role level from the
 * shop_info preferences, hides the menu rows that role may not use, and shows a one-time guide
 * overlay. Each onResume, if the network is up, it posts the saved login credentials to a staff or
 * shop login endpoint chosen by level. The response is parsed on the OkHttp worker thread into
 * instance and static fields, and a status code is passed to a Handler that fills the name,
 * balance and round logo on the main thread. Clicks open other screens, some depending on level
 * and on the static staff object, and the exit button wipes both preference files and restarts at
 * the login screen.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.bean.Staff;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class WodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared image loader singleton; the handler uses it to draw the shop logo into the head
     * image.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private OkHttpClient okHttpClient;
    private RelativeLayout wode_shangpin;
    private RelativeLayout wode_youhuiquanSet;
    private RelativeLayout wode_yuangongSet;
    private RelativeLayout wode_tixain;
    private RelativeLayout wode_tongji;
    private RelativeLayout wode_yijianfankui;
    private RelativeLayout wode_yemianset;
    private ImageView wode_iv_back;
    private ImageView wode_iv_head;
    private TextView wode_tv_name;
    private TextView wode_tv_money;
    private CardView wode_head;
    private String phone;
    private String div_number;
    private String pwd;
    /**
     * Balance text taken from the "y" field of either the staff object or the shop object, shown
     * by the handler on success.
     */
    private String money;
    private Button wode_btn_exit;
    /**
     * Role code read from shop_info: "1" and "2" take the staff paths, and any other value takes
     * the getBossShopInfo path.
     */
    private String level;
    private ViewStub stub;
    /**
     * Set only by parseBossShopInfo from data.account.y and passed as the "money" extra to the
     * withdrawal screen; it stays null until that fetch succeeds.
     */
    private String total_money;
    /**
     * Static, so it outlives this activity instance; parseStaffInfo fills it on a worker thread,
     * onClick reads it, and the exit button resets it to null.
     */
    public static Staff staff;
    /**
     * Header name: the shop name on the shop path, but the staff member's own name on the staff
     * path.
     */
    public static String shop_name;
    public static String logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wode_layout);
        //首先检查引导页是否显示过
        showGuideImage();
        //检查身份 普通员工没有修改页面风格 提现 的权限
        SharedPreferences pre_shop_info = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        // level is dereferenced with equals right away, so a level must already be stored in
        // shop_info before this screen opens.
        level = pre_shop_info.getString("level", null);
        // Level "2" loses the staff settings, withdrawal and page-style rows, level "1" loses only
        // withdrawal, and every other level sees all rows.
        if (level.equals("2")) {
            wode_yuangongSet.setVisibility(View.GONE);
            wode_tixain.setVisibility(View.GONE);
            wode_yemianset.setVisibility(View.GONE);
        }
        if (level.equals("1")) {
            wode_tixain.setVisibility(View.GONE);
        }
    }

    /**
     * The flag defaults to true, so the guide shows on the first visit; it is then written false
     * every time, so it shows once until login_info is cleared, which the exit button does. It
     * relies on stub having been bound by findView before onCreate reaches this call.
     */
    private void showGuideImage() {
        final SharedPreferences pre_isWodeGuide_show = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        boolean isFirstLogin = pre_isWodeGuide_show.getBoolean("isWodeGuideShow", true);
        if (isFirstLogin) {
            // Inflating the ViewStub replaces it in the hierarchy with the guide layout; a tap on
            // the guide's root layout only hides it.
            final View guide_view = stub.inflate();
            RelativeLayout rl = (RelativeLayout) guide_view.findViewById(R.id.wode_guide_rl);
            if (rl != null) {
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guide_view.setVisibility(View.GONE);
                    }
                });
            }
        }
        // commit writes synchronously, so the flag is saved before the screen goes on.
        pre_isWodeGuide_show.edit().putBoolean("isWodeGuideShow", false).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so the header is refreshed each time the user comes back
        // from a sub-screen.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Util.isNetConnected(manager)) {
            Toast.makeText(WodeActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
        } else {
            if (level.equals("1") || level.equals("2")) {
                getStaffInfo();
            } else {
                getBossShopInfo();
            }
        }
    }

    /**
     * Posts phoneNumber as shop_id, div_number as staff_id and password as pwd. The callback runs
     * on an OkHttp worker thread, so results reach the UI only through handler; a network failure
     * sends SERVER_ERROR.
     */
    private void getStaffInfo() {
        SharedPreferences pre_login_info = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        final String phoneNumber = pre_login_info.getString("phoneNumber", null);
        final String password = pre_login_info.getString("password", null);
        String div_number = pre_login_info.getString("div_number", null);
        okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", phoneNumber);
        builder.add("staff_id", div_number);
        builder.add("pwd", password);
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Staff/Login")
                .post(builder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                //获取信息失败
                final Message msg = new Message();
                msg.what = ErrorCode.SERVER_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body, which can be consumed only once.
                final String ss = response.body().string();
                parseStaffInfo(ss);

            }
        });
    }

    /**
     * Expects data.staff and data.shop objects. It builds a Staff from shop_name, stf_name,
     * staff_id, pwd, address and logo. Any missing key throws JSONException and sends
     * SERVER_ERROR; fields already assigned before the failing key keep their new values.
     */
    private void parseStaffInfo(String ss) {
        try {
            JSONObject jObject = new JSONObject(ss);
            JSONObject dataObj = jObject.getJSONObject("data");
            JSONObject staffObj = dataObj.getJSONObject("staff");
            final String stf_name = staffObj.getString("stf_name");
            WodeActivity.shop_name = stf_name;
            money = staffObj.getString("y");
            String pwd = staffObj.getString("pwd");
            String number = staffObj.getString("staff_id");
            JSONObject shopObj = dataObj.getJSONObject("shop");
            logo = shopObj.getString("logo");
            String address = shopObj.getString("address");
            String name = shopObj.getString("shop_name");
            WodeActivity.staff = new Staff(name, stf_name, number, pwd, address,logo);
            Message message = new Message();
            message.what = ErrorCode.SERVER_SUCCESS;
            handler.sendMessage(message);
        } catch (final JSONException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = ErrorCode.SERVER_ERROR;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts only shop_id and pwd. A network failure sends ERROR, and a response whose JsonHelper
     * code is not 100 sends SERVER_ERROR without parsing.
     */
    private void getBossShopInfo() {
        okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        SharedPreferences pre_login_info = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String phoneNumber = pre_login_info.getString("phoneNumber", null);
        String password = pre_login_info.getString("password", null);
        builder.add("shop_id", phoneNumber);
        builder.add("pwd", password);
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Shops/Login")
                .post(builder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                //获取用户登录信息失败
                final Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String s = response.body().string();
                Log.d("Wode",s);
                int code = JsonHelper.getCode(s);
                if (code == 100) {
                    //成功获取到数据
                    parseBossShopInfo(s);
                } else {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reads name, logo and balance from data.shop, and the withdrawable total from data.account.y.
     * A missing key sends ERROR, which the handler treats like SERVER_ERROR.
     */
    private void parseBossShopInfo(String s) {
        try {
            JSONObject jObject = new JSONObject(s);
            JSONObject dataObj = jObject.getJSONObject("data");
            JSONObject shopObj = dataObj.getJSONObject("shop");
            shop_name = shopObj.getString("shop_name");
            logo = shopObj.getString("logo");
            money = shopObj.getString("y");
            JSONObject totalObj = dataObj.getJSONObject("account");
             total_money = totalObj.getString("y");
            Message msg = new Message();
            msg.what = ErrorCode.SERVER_SUCCESS;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = ErrorCode.ERROR;
            handler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so handleMessage runs there and may touch views; ERROR and SERVER_ERROR show the
     * same toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ErrorCode.ERROR:
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(WodeActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    wode_tv_name.setText(shop_name);
                    wode_tv_money.setText(money);
                    // Util.getCircleOption supplies the display options used to draw the logo URL
                    // into the head view.
                    imageLoader.displayImage(logo, wode_iv_head, Util.getCircleOption());
                    break;
            }
        }
    };


    /**
     * Binds every view field; all of them, stub included, must be set before onCreate hides rows
     * or inflates the guide.
     */
    @Override
    protected void findView() {
        stub= (ViewStub) findViewById(R.id.wode_layout_vs);
        wode_yemianset = (RelativeLayout) findViewById(R.id.wode_layout_rl_yemianset);
        wode_shangpin = (RelativeLayout) findViewById(R.id.wode_layout_shangpinluru);
        wode_youhuiquanSet = (RelativeLayout) findViewById(R.id.wode_layout_youhuiquanshezhi);
        wode_yuangongSet = (RelativeLayout) findViewById(R.id.wode_layout_yuangongshezhi);
        wode_tongji = (RelativeLayout) findViewById(R.id.wode_layout_tongji);
        wode_tixain = (RelativeLayout) findViewById(R.id.wode_layout_tixain);
        wode_yijianfankui = (RelativeLayout) findViewById(R.id.wode_layout_fankui);
        wode_head = (CardView) findViewById(R.id.wode_layout_cv);
        wode_iv_back = (ImageView) findViewById(R.id.wode_layout_iv_back);
        wode_tv_name = (TextView) findViewById(R.id.wode_layout_tv_username);
        wode_tv_money = (TextView) findViewById(R.id.wode_layout_tv_money);
        wode_iv_head = (ImageView) findViewById(R.id.wode_layout_iv_head);
        wode_btn_exit = (Button) findViewById(R.id.wode_layout_btn_exit);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        wode_shangpin.setOnClickListener(this);
        wode_iv_back.setOnClickListener(this);
        wode_youhuiquanSet.setOnClickListener(this);
        wode_yuangongSet.setOnClickListener(this);
        wode_tixain.setOnClickListener(this);
        wode_tongji.setOnClickListener(this);
        wode_shangpin.setOnClickListener(this);
        wode_yijianfankui.setOnClickListener(this);
        wode_head.setOnClickListener(this);
        wode_yemianset.setOnClickListener(this);
        wode_btn_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.wode_layout_iv_back://点击返回
                finish();
                break;
            case R.id.wode_layout_cv://点击切换界面

                // For levels other than "0", staff is non-null only after a successful
                // parseStaffInfo, so a tap before the response arrives does nothing. For example,
                // level "1" tapped right after opening just breaks out.
                if (!level.equals("0") && staff == null) {//员工信息尚未获取
                    break;
                }
                // Staff roles get their own profile screen with the Staff serialized under
                // "staff", and every other level goes to the shop settings screen.
                if (level.equals("1") || level.equals("2")) {
                    Intent intent = new Intent(this, YuanGongWodeActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("staff",staff);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent_shanghuSet = new Intent(this, ShanghuSetActivity.class);
                    startActivity(intent_shanghuSet);
                }
                break;
            case R.id.wode_layout_shangpinluru://点击进入上品录入界面
                Intent intent_shangpinSet = new Intent(this, ShangPinSetActivity.class);
                startActivity(intent_shangpinSet);
                break;
            case R.id.wode_layout_youhuiquanshezhi://点击进入优惠券设置界面
                Intent intent_youhuiquanSet = new Intent(this, YouHuiQuanSetActivity.class);
                startActivity(intent_youhuiquanSet);
                break;
            case R.id.wode_layout_yuangongshezhi://点击进入员工设置界面
                Intent intent_yuangongSet = new Intent(this, YuanGongSetActivity.class);
                startActivity(intent_yuangongSet);
                break;
            case R.id.wode_layout_rl_yemianset:
                Intent intent_yemianset = new Intent(this, YeMianSetActivity.class);
                startActivity(intent_yemianset);
                break;
            case R.id.wode_layout_tongji://点击进入统计界面
                // Same guard as the header, because both staff branches below pass staff on.
                if (!level.equals("0") && staff == null) {//员工信息尚未获取
                    break;
                }
                // Level "2" opens the personal statistics with key "staff", level "1" opens the
                // general statistics with the Staff under "dianzhang", and any other level opens
                // it with no extras.
                if (level.equals("2")) {
                    Intent intent_staff_tongji = new Intent(this, PersonTongJiActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("staff",staff);
                    intent_staff_tongji.putExtras(bundle);
                    startActivity(intent_staff_tongji);
                } else if (level.equals("1")) {
                    Log.d("STAFF",staff.getNumber());
                    Intent intent_tongji = new Intent(this, TongJiActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("dianzhang",staff);
                    intent_tongji.putExtras(bundle);
                    startActivity(intent_tongji);
                } else {
                    Intent intent_tongji = new Intent(this, TongJiActivity.class);
                    startActivity(intent_tongji);
                }
                break;
            case R.id.wode_layout_tixain://点击进入提现界面
                Intent intent_tixian = new Intent(this, TiXianActivity.class);
                // The row is hidden for levels "1" and "2", so only the shop path, the one that
                // sets total_money, can reach this; it is null if that fetch has not succeeded.
                intent_tixian.putExtra("money",total_money);
                startActivity(intent_tixian);
                break;
            case R.id.wode_layout_fankui://点击进入反馈意见界面
                Intent intent_fankui = new Intent(this, FanKuiActivity.class);
                startActivity(intent_fankui);
                break;
            // Clearing login_info also resets the guide flag, so the guide shows again after the
            // next login.
            case R.id.wode_layout_btn_exit://点击进入用户退出登录状态并进入登录界面
                SharedPreferences pre_login_infoLogin = getSharedPreferences("login_info", Context.MODE_PRIVATE);
                SharedPreferences pre_shop_infoLogin = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
                pre_login_infoLogin.edit().clear().commit();
                pre_shop_infoLogin.edit().clear().commit();
                staff = null;
                Intent intent = new Intent(WodeActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to this logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }

    }
}
