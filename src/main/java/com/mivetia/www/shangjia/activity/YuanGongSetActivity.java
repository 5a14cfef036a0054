/*
 * Shows a shop's staff, grouped by branch name, in an expandable list, and opens the add or edit
 * screens from it. On each onResume with a network connection, the lists are cleared and the
 * shop_id saved in the "shop_info" preferences is posted to the staff endpoint on an OkHttp
 * background thread. A reply with code 100 is parsed into branch names and per-branch staff lists.
 * A second request for the shop's branches is then started, and a success message goes to the
 * handler, which builds the adapter on the main thread. Network failures and other reply codes
 * reach the handler as error codes and show a toast.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.YuanGongSetAdapter;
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

public class YuanGongSetActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    private ImageView yuanGongSet_back;
    private ExpandableListView yuanGongSet_lv;
    private ImageView yuanGongSet_add;
    private List<String> yuanGongSet_subBranch;
    private List<List<Staff>> yuanGongSet_staff;
    /**
     * Public and static, so every instance shares it and other classes can reach it. It is
     * recreated in onResume and filled by parseShop on the callback thread.
     */
    public static List<SubBranch> yuanGongSet_AllsubBranch;
    private ProgressBar yuanGongSet_pb;
    private OkHttpClient okHttpClient;
    private String shop_id;

    // 去重后的总店名字列表
    private List<String> no_repeat_list;


    /**
     * Created with the no-argument constructor while the activity is being constructed, so it runs
     * messages on the main thread. The OkHttp callbacks post here because views may only be
     * touched from that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                // A network failure in either request lands here: the progress bar is hidden and
                // the user is asked to check the connection.
                case ErrorCode.ERROR:

                    yuanGongSet_pb.setVisibility(View.GONE);
                    Toast.makeText(YuanGongSetActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();

                    break;

                case ErrorCode.SERVER_ERROR:

                    yuanGongSet_pb.setVisibility(View.GONE);
                    Toast.makeText(YuanGongSetActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();

                    break;

                // Sent only after parseJSON has filled both lists on the callback thread, so the
                // adapter sees complete data.
                case ErrorCode.SERVER_SUCCESS:

                    // 初始化Adapter
                    initExpList();

                    yuanGongSet_pb.setVisibility(View.GONE);

                    break;


            }
        }

        ;

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuangong_set_layout);

        okHttpClient = new OkHttpClient();
        SharedPreferences sp = getSharedPreferences("shop_info", MODE_PRIVATE);
        // If nothing was saved, the literal string "null" is what gets posted as shop_id.
        shop_id = sp.getString("shop_id", "null");

    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The lists are recreated before each fetch, so coming back to the screen does not append
        // the same groups a second time. Without a connection, no request is made.
        if (Util.isNetConnected(cm)) {

            yuanGongSet_lv.setGroupIndicator(null);
            yuanGongSet_subBranch = new ArrayList<>();
            yuanGongSet_staff = new ArrayList<>();
            yuanGongSet_AllsubBranch = new ArrayList<>();
            getStaffFromServer();

        } else
            Toast.makeText(this, "请检查网络设置", Toast.LENGTH_SHORT).show();
    }


    /**
     * Posts shop_id to the staff endpoint asynchronously. The callback runs off the main thread,
     * so results reach the UI only through handler messages.
     */
    private void getStaffFromServer() {

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);

        Request request = new Request.Builder().url(MyURL.HOST + "/index.php/Shops/Staff/ShowStaff").post(builder.build()).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Response response) throws IOException {

                // An OkHttp body can be read once, so the text is kept in s and reused by getCode
                // and parseJSON.
                String s = response.body().string();

                Log.d("StaffInfo", "staff info received");
                int flag = JsonHelper.getCode(s);

                switch (flag) {

                    // Code 100 is the success path. Parsing comes before the message so the lists
                    // are full when the handler builds the adapter. The branch request runs in
                    // parallel and does not delay the message.
                    case 100:

                        parseJSON(s);
                        getShopInfoFromServer();

                        Message msg = new Message();
                        msg.what = ErrorCode.SERVER_SUCCESS;
                        handler.sendMessage(msg);

                        break;

                    default:

                        Message message = new Message();
                        message.what = ErrorCode.SERVER_ERROR;
                        handler.sendMessage(message);

                        break;

                }

            }
        });


    }

    /**
     * Fetches the shop's branches. A reply only fills yuanGongSet_AllsubBranch and sends no
     * handler message, so nothing on screen changes when it arrives.
     */
    private void getShopInfoFromServer() {

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);

        Request request = new Request.Builder().url(MyURL.SHOW_SHOP).post(builder.build()).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Response response) throws IOException {

                String s = response.body().string();


                parseShop(s);
            }
        });

    }


    /**
     * Appends one SubBranch per data entry, built from shop_name and shop_id2. A JSON error stops
     * the loop but keeps the entries already added.
     */
    private void parseShop(String json) {

        try {

            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject jsonObject1 = dataArray.getJSONObject(i);

                String shop_name = jsonObject1.getString("shop_name");
                String shop_id2 = jsonObject1.getString("shop_id2");

                yuanGongSet_AllsubBranch.add(new SubBranch(shop_name, shop_id2));

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the two parallel structures the adapter reads. yuanGongSet_subBranch gets one
     * shop_name per data entry, repeats included. yuanGongSet_staff gets one Staff list per index
     * of the de-duplicated list. A JSON error is only printed, which leaves the lists partly
     * filled, and the caller still reports success.
     */
    private void parseJSON(String json) {

        try {

            Log.d("Set", "parsing staff info");

            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject jsonObject1 = dataArray.getJSONObject(i);

                String shop_name = jsonObject1.getString("shop_name");
                jsonObject1.getString("shop_id2");
                yuanGongSet_subBranch.add(shop_name);

            }

            // 去重处理
            no_repeat_list = Util.removeDeuplicate(yuanGongSet_subBranch);


            // 总店
            for (int i = 0; i < no_repeat_list.size(); i++) {
                // The whole data array is rescanned for each group, keeping rows whose shop_name
                // equals the name at index i of yuanGongSet_subBranch. With 3 groups and 20 rows,
                // that is 60 comparisons.
                List<Staff> staffList = new ArrayList<>();

                // 店员
                for (int j = 0; j < dataArray.length(); j++) {

                    JSONObject jsonObject1 = dataArray.getJSONObject(j);
                    if (yuanGongSet_subBranch.get(i).equals(jsonObject1.getString("shop_name"))) {

                        String name = jsonObject1.getString("stf_name");
                        String number = jsonObject1.getString("staff_id");
                        String password = jsonObject1.getString("pwd");
                        String level = jsonObject1.getString("level");

                        // Each Staff carries the branch name plus name, staff_id, pwd and level
                        // from the row.
                        staffList.add(new Staff(yuanGongSet_subBranch.get(i), name, number, password, level));
                    }


                }
                yuanGongSet_staff.add(staffList);


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the data when the screen leaves view. onResume creates fresh lists again before
        // the next fetch.
        yuanGongSet_subBranch = new ArrayList<>();
        yuanGongSet_staff = new ArrayList<>();
    }

    @Override
    protected void findView() {

        yuanGongSet_back = (ImageView) findViewById(R.id.yuangong_set_layout_iv_back);
        yuanGongSet_lv = (ExpandableListView) findViewById(R.id.yuanggong_set_layout_elv);
        yuanGongSet_add = (ImageView) findViewById(R.id.yuanggong_set_layout_iv_addStaff);
        yuanGongSet_pb = (ProgressBar) findViewById(R.id.yuangong_set_layout_pb);
    }

    @Override
    protected void initView() {

    }

    private void initExpList() {

        // Group titles come from yuanGongSet_subBranch, and each group's children are the staff
        // list at the same index in yuanGongSet_staff.
        YuanGongSetAdapter adapter = new YuanGongSetAdapter(yuanGongSet_subBranch, yuanGongSet_staff);
        yuanGongSet_lv.setAdapter(adapter);

    }

    @Override
    protected void setOnClick() {

        yuanGongSet_add.setOnClickListener(this);
        yuanGongSet_lv.setOnChildClickListener(this);
        yuanGongSet_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.yuangong_set_layout_iv_back:
                finish();
                break;

            // Opens the add screen. When the user returns, onResume fetches again and rebuilds the
            // list.
            case R.id.yuanggong_set_layout_iv_addStaff:

                Intent intent_yuanGongEdit = new Intent(YuanGongSetActivity.this, YuanGongAddActivity.class);
                startActivity(intent_yuanGongEdit);
                break;
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {


        // The child is a Staff built by parseJSON. It is passed to the edit screen serialized
        // under the key "staff".
        Staff searchStaff = (Staff) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

        Intent intent = new Intent(YuanGongSetActivity.this, YuanGongEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("staff", searchStaff);
        intent.putExtras(bundle);
        startActivity(intent);

        // Returning false leaves the click unconsumed.
        return false;
    }

}
