/*
 * Loads the shop's branch list from the server each time the screen resumes and shows it in a
 * ListView. The request posts shop_id from the "shop_info" preferences. OkHttp runs its callback
 * off the main thread, so results reach the UI only as Handler messages: ERROR and SERVER_ERROR
 * show a toast, and SERVER_SUCCESS builds the adapter from the static subBranchList. The reply's
 * code is read by parseJson, and the branches by parseJsonSubBranch. The back button finishes the
 * screen, and the add button opens AddAddressActivity.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.AddressShangJiaListViewAdapter;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.SubBranch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class AddressShangJiaActivity extends BaseActivity implements View.OnClickListener {
    private Button addressShangJia_btn_add;
    private ImageView addressShangJia_iv_back;
    private ListView addressShangJia_lv;
    private OkHttpClient okHttpClient;
    /**
     * Written on the OkHttp callback thread before the SERVER_SUCCESS message is sent, then read
     * by initListView on the main thread after that message arrives.
     */
    public static List<SubBranch> subBranchList;
    /**
     * A Handler made without a Looper argument binds to the thread that builds this activity, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorCode.ERROR:
                    //onfailure
                    Toast.makeText(AddressShangJiaActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    //服务器错误
                    Toast.makeText(AddressShangJiaActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    initListView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_shangjia_layout);
    }

    @Override
    protected void findView() {
        addressShangJia_btn_add = (Button) findViewById(R.id.address_shangjia_layout_add);
        addressShangJia_iv_back = (ImageView) findViewById(R.id.address_shangjia_layout_back);
        addressShangJia_lv = (ListView) findViewById(R.id.address_shangjia_layout_address);
    }

    @Override
    protected void initView() {

    }

    private void initListView() {
        addressShangJia_lv.setAdapter(new AddressShangJiaListViewAdapter(subBranchList));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate means that coming back from AddAddressActivity
        // reloads the list.
        getShopFromServer();
    }

    private void getShopFromServer() {
        okHttpClient = new OkHttpClient();
        SharedPreferences sharedPreferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = sharedPreferences.getString("shop_id", null);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        Request request = new Request.Builder().url(MyURL.SHOW_SHOP)
                .post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                // Only code 100 counts as success; unparsable JSON makes parseJson return -1,
                // which falls to SERVER_ERROR. For example, {"code":100,"data":[]} gives an empty
                // list, and {"code":200} gives the toast.
                if (parseJson(json) == 100) {
                    // If any entry is missing shop_name, address or tel, this returns null, yet
                    // SERVER_SUCCESS is still sent and the adapter is built over null.
                    subBranchList = parseJsonSubBranch(json);
                    //send message
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    //服务器错误
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    //parse json, return code (-1 if unparsable)
    private int parseJson(String response) {
        // A missing or non-integer "code" also leaves -1.
        int code=-1;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    //parse json for subBranchList
    private List<SubBranch> parseJsonSubBranch(String response) {
        // Reads each element of "data" into a SubBranch (shop_name to name, address, tel to phone
        // number). Any JSONException discards the partial list and returns null instead.
        List<SubBranch> subBranchList = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                SubBranch subBranch = new SubBranch();
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                subBranch.setName(jsonObject1.getString("shop_name"));
                subBranch.setAddress(jsonObject1.getString("address"));
                subBranch.setPhoneNumber(jsonObject1.getString("tel"));
                Log.d("Add", subBranch.toString());
                subBranchList.add(subBranch);
            }
        } catch (JSONException e) {
            subBranchList = null;
        }
        return subBranchList;
    }

    @Override
    protected void setOnClick() {
        addressShangJia_btn_add.setOnClickListener(this);
        addressShangJia_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_shangjia_layout_back:
                finish();
                break;
            // The added address appears only after the reload in onResume when this screen comes
            // back.
            case R.id.address_shangjia_layout_add:
                Intent intent_add = new Intent(this, AddAddressActivity.class);
                startActivity(intent_add);
                break;
        }
    }
}
