/*
 * Loads the shop's staff from the server and shows them in an expandable list, one group per shop
 * name with that shop's staff as children. Tapping a child, or the account row, opens
 * PersonTongJiActivity for that Staff. onCreate reads shop_id, shop_id2 and level from the
 * "shop_info" preferences and picks the request: level "1" asks only for this shop, and any other
 * level asks for all shops. Each request parses its reply on the OkHttp callback thread into
 * tongji_subBranch and tongji_staff. It then posts a message so that the handler builds the
 * adapter on the main thread.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.TongJiAdapter;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.bean.Staff;
import com.mivetia.www.shangjia.bean.SubBranch;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class TongJiActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    private ExpandableListView tongji_elv;
    private RelativeLayout tongji_rl_now_account;
    private ImageView tongji_iv_back;
    private RelativeLayout tongji_rl_total;
    /**
     * Group titles, in the order they are handed to TongJiAdapter.
     */
    private List<String> tongji_subBranch;
    private String shop_id,shop_id2,level;
    /**
     * Child lists per group; tongji_staff.get(g) has to line up with group g, because onChildClick
     * indexes it directly by groupPosition.
     */
    private List<List<Staff>> tongji_staff;
    private List<String> no_repeat_list;
    /**
     * Created in a field initializer while the activity is built, so it runs on the main looper
     * and OkHttp callbacks post here before touching Toasts or the list. ERROR means the request
     * itself failed; SERVER_ERROR means a code other than 100 or a JSON parse failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.ERROR:
                    Toast.makeText(TongJiActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(TongJiActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    tongji_elv.setAdapter(new TongJiAdapter(TongJiActivity.this, tongji_subBranch, tongji_staff));
                    break;
            }
        }
    };
    public static List<SubBranch> yuanGongSet_AllsubBranch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongji_layout);
        tongji_subBranch = new ArrayList<>();
        tongji_staff = new ArrayList<>();

        SharedPreferences preferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        shop_id = preferences.getString("shop_id", null);
        shop_id2 = preferences.getString("shop_id2", null);
        // A missing level defaults to "0", which takes the all-shops branch below.
        level = preferences.getString("level", "0");//获取级别

        if(level.equals("1")){
            getThisShopStaff();
        }else{
            getAllShopStaff();
        }
    }

    /**
     * Sends only shop_id to ShowStaff; the adapter is set only when the server code is 100 and
     * parseJSON also succeeds.
     */
    private void getAllShopStaff() {
        final OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id", shop_id);
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Staff/ShowStaff")
                .post(formEncodingBuilder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An OkHttp body can be consumed once, so the whole text is read into a local and
                // reused for both the code check and the parse.
                String string = response.body().string();
                // The && short-circuits, so parseJSON runs, and fills the shared lists, only when
                // the server code is 100.
                if (JsonHelper.getCode(string) == 100 && parseJSON(string)){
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

    @Override
    protected void findView() {
        tongji_iv_back = (ImageView) findViewById(R.id.tongji_layout_back);
        tongji_elv = (ExpandableListView) findViewById(R.id.tongji_layout_elv);
        tongji_rl_now_account = (RelativeLayout) findViewById(R.id.tongji_layout_now_account);
        tongji_rl_total = (RelativeLayout) findViewById(R.id.tongji_layout_rl_total);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        tongji_iv_back.setOnClickListener(this);
        tongji_rl_now_account.setOnClickListener(this);
        tongji_elv.setOnChildClickListener(this);
        tongji_rl_total.setOnClickListener(this);//统计
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tongji_layout_back:
                finish();
                break;
            // Opens the logged-in account's own statistics by wrapping the stored staff_id in a
            // Staff labelled "boss"; staff_id is null if that preference was never saved.
            case R.id.tongji_layout_now_account:
                Intent intent = new Intent(this, PersonTongJiActivity.class);
                Bundle bundle = new Bundle();
                SharedPreferences sharedPreferences = getSharedPreferences("shop_info", MODE_PRIVATE);
                String staff_id = sharedPreferences.getString("staff_id", null);
                final Staff staff = new Staff("boss", staff_id);
                bundle.putSerializable("staff", staff);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tongji_layout_rl_total:
                // Level "1" accounts go to FenDianTongJiActivity and every other level to
                // TotalTongJiActivity, the same split that onCreate uses to choose the request.
                Intent intent_total_tongji = new Intent(this, level.equals("1") ? FenDianTongJiActivity.class : TotalTongJiActivity.class);
                startActivity(intent_total_tongji);
                break;
        }
    }

    /**
     * Branch request: sends both shop_id and shop_id2 to the same ShowStaff endpoint and parses
     * the reply with parseDianZhangJSON, which produces a single group.
     */
    private void getThisShopStaff() {
        final OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("shop_id", shop_id);
        formEncodingBuilder.add("shop_id2", shop_id2);
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Staff/ShowStaff")
                .post(formEncodingBuilder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                if (JsonHelper.getCode(json) == 100 && parseDianZhangJSON(json)) {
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

    /**
     * Builds one group from the data array. The title is the shop_name of the first record, and
     * the children are only the records whose level is "2". Example: records with levels "1", "2",
     * "2" give one group titled with the first record's shop_name and holding two staff. An empty
     * array adds no title but still appends an empty child list. Any missing key throws
     * JSONException, and the method returns false, which the caller reports as a server error.
     */
    private boolean parseDianZhangJSON(String s) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray.optJSONObject(0) != null) {
                String shop_name = jsonArray.getJSONObject(0).getString("shop_name");
                tongji_subBranch.add(shop_name);
            }
            List<Staff> staffList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                if (jsonObject1.getString("level").equals("2")) {
                    String stf_name = jsonObject1.getString("stf_name");
                    String staff_id = jsonObject1.getString("staff_id");
                    String pwd = jsonObject1.getString("pwd");
                    String shop_name = jsonObject1.getString("shop_name");
                    Staff staff = new Staff(shop_name, stf_name, staff_id, pwd);
                    staffList.add(staff);
                }
            }
            tongji_staff.add(staffList);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Makes two passes over the data array. The first appends every record's shop_name to
     * tongji_subBranch, one entry per record, so a name appears once for each staff record of that
     * shop. The second runs once per entry of the list returned by Util.removeDeuplicate. For
     * index i, it collects into a new child list every record whose shop_name equals
     * tongji_subBranch.get(i).
     */
    private boolean parseJSON(String s){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String shop_name  = jsonObject1.getString("shop_name");
                String shop_id2  = jsonObject1.getString("shop_id2");
                tongji_subBranch.add(shop_name);
            }
                no_repeat_list = Util.removeDeuplicate(tongji_subBranch);

            for (int i = 0; i < no_repeat_list.size(); i++) {
                List<Staff> staffList = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    String shop_name  = jsonObject1.getString("shop_name");
                    if(tongji_subBranch.get(i).equals(shop_name)){
                        String stf_name = jsonObject1.getString("stf_name");
                        String staff_id = jsonObject1.getString("staff_id");
                        String pwd = jsonObject1.getString("pwd");
                        String level = jsonObject1.getString("level");
                        // Stores the group's name from tongji_subBranch; it is equal to the
                        // record's own shop_name because of the check just above.
                        Staff staff = new Staff(tongji_subBranch.get(i),stf_name, staff_id, pwd);
                        staffList.add(staff);
                    }
                }
                tongji_staff.add(staffList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * groupPosition and childPosition index straight into tongji_staff, so the adapter has to
     * present groups and children in the same order as the parsed lists. Returning false reports
     * the click as not handled, although the activity has already been started.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Staff staff = tongji_staff.get(groupPosition).get(childPosition);
        Intent intent = new Intent(this, PersonTongJiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("staff", staff);
        intent.putExtras(bundle);
        startActivity(intent);
        return false;
    }
}
