/*
 * Collects a new product's name, price, points, category and optional scanned barcode, posts them
 * to the server's insert endpoint, and, when the reply carries code 100, saves the product locally
 * under the uuid the server returned. Shop ids are read from the "shop_info" preferences in
 * onCreate. Categories are reloaded from the local database on each resume to fill the spinner,
 * whose current choice is held in belong. The network callback runs off the main thread, so it
 * reports only through handler messages OK or ERROR; the handler hides the loading area, shows a
 * toast and, on success, clears the form and closes the screen.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Thing;
import com.mivetia.www.shangjia.utils.AppDataBaseUtil;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

/**
 * The activity is its own click and spinner-selection listener; setOnClick registers this instance
 * on every clickable view and on the spinner.
 */
public class ShangPinAddActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {

    /**
     * These are Message.what codes sent from the OkHttp callback to handler; they are separate
     * from the server's JSON code, where 100 means success.
     */
    public static final int OK = 1;
    public static final int ERROR = 2;
    private EditText shangPinAdd_et_name;
    private EditText shangPinAdd_et_price;
    private EditText shangPinAdd_et_jifen;
    private Spinner shangPinAdd_spi_belong;
    private TextView shangPinAdd_tv_tiaoxingma;
    private Button shangPinAdd_btn_add;
    private Button shangPinAdd_btn_add_group;
    private ImageView shangPinAdd_iv_back;
    /**
     * Category last chosen in the spinner, copied into each Thing by getThing; it stays null until
     * onItemSelected has fired at least once.
     */
    private String belong;
    private RelativeLayout shangpinAdd_rl_erweima;
    /**
     * Deduplicated category names backing the spinner; an empty list blocks the add button.
     */
    private ArrayList<String> belong_string;
    private AppDataBaseUtil dataBaseUtil;
    private OkHttpClient okHttpClient;
    /**
     * Both shop ids stay null if the preferences lack them, and both are sent as form fields with
     * every insert.
     */
    private String shop_id;
    private String shop_id2;
    /**
     * The uuid from the most recent insert reply, set by parseJson on the OkHttp worker thread and
     * then stamped onto the Thing that is saved locally.
     */
    private String id;
    private LinearLayout shangpin_add_ll_loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shangpin_add_layout);
        okHttpClient = new OkHttpClient();
        SharedPreferences preferences =getSharedPreferences("shop_info",MODE_PRIVATE);
        shop_id = preferences.getString("shop_id",null);
        shop_id2 = preferences.getString("shop_id2",null);
    }

    @Override
    protected void findView() {
        shangpin_add_ll_loading=(LinearLayout) findViewById(R.id.shangpin_add_ll_loading_area);
        shangpinAdd_rl_erweima=(RelativeLayout) findViewById(R.id.shangpin_add_layout_rl_tiaoxinma);
        shangPinAdd_iv_back=(ImageView) findViewById(R.id.shangpin_add_layout_iv_back);
        shangPinAdd_et_name= (EditText) findViewById(R.id.shangpin_add_layout_et_name);
        shangPinAdd_et_price=(EditText) findViewById(R.id.shangpin_add_layout_et_price);
        shangPinAdd_et_jifen=(EditText) findViewById(R.id.shangpin_add_layout_et_jifen);
        shangPinAdd_spi_belong=(Spinner) findViewById(R.id.shangpin_add_layout_spi_belong);
        shangPinAdd_tv_tiaoxingma=(TextView) findViewById(R.id.shangpin_add_layout_tv_tiaoxinma);
        shangPinAdd_btn_add=(Button) findViewById(R.id.shangpin_add_layout_btn_add);
        shangPinAdd_btn_add_group= (Button) findViewById(R.id.shangpin_add_layout_btn_group);
    }

    @Override
    protected void initView() {
        // dataBaseUtil is created once here; onResume reads it, so this must have run before the
        // first resume.
        if (dataBaseUtil==null){
            dataBaseUtil= AppDataBaseUtil.getInstance(MyApplication.getContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        belong_string=new ArrayList<>();
        // Re-read on every resume, so the spinner matches the database each time the screen
        // returns to the front, including after coming back from the group screen.
        belong_string=dataBaseUtil.getFeilei();
        // Repeated category names are collapsed so each appears once in the spinner.
        belong_string= (ArrayList<String>) Util.removeDeuplicate(belong_string);
        shangPinAdd_spi_belong.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, belong_string));
    }

    @Override
    protected void setOnClick() {
        shangpinAdd_rl_erweima.setOnClickListener(this);
        shangPinAdd_iv_back.setOnClickListener(this);
        shangPinAdd_btn_add.setOnClickListener(this);
        shangPinAdd_btn_add_group.setOnClickListener(this);
        shangPinAdd_spi_belong.setOnItemSelectedListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shangpin_add_layout_iv_back:
                finish();
                break;
            case R.id.shangpin_add_layout_btn_group:
                Intent intent=new Intent(this,AddNewBelongActivity.class);
                startActivity(intent);
                break;
            case R.id.shangpin_add_layout_rl_tiaoxinma:
                Intent intent_scan=new Intent(this,ScanActivity.class);
                // Request code 2 is the one onActivityResult matches to fill the barcode label.
                startActivityForResult(intent_scan,2);
                break;
            case R.id.shangpin_add_layout_btn_add:
                // The Thing is built before validation and carries whatever id currently holds;
                // onResponse overwrites it with the server's uuid before saving.
                Thing thing=getThing();
                if (Util.isNetConnected((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    // Name and price must be non-blank after trimming, while points may be empty;
                    // a non-empty category list means the spinner has an item to select.
                    if (!shangPinAdd_et_name.getText().toString().trim().isEmpty()
                            && !shangPinAdd_et_price.getText().toString().trim().isEmpty()
                            && !(belong_string.size()==0)) {
                        // The loading area is shown before the asynchronous call returns, and only
                        // handler hides it again.
                        shangpin_add_ll_loading.setVisibility(View.VISIBLE);
                        sendToServer(thing);
                    } else
                        Toast.makeText(this, "必填项不能为空", Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return on request 2 that carries data fills the label
        // from its "number" extra; a return with no data leaves the label as it was.
        if (requestCode==2&&data!=null){
            String number=data.getStringExtra("number");
            shangPinAdd_tv_tiaoxingma.setText(number);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendToServer(Thing thing){
        FormEncodingBuilder builder=new FormEncodingBuilder();
        builder.add("shop_id",shop_id);
        builder.add("shop_id2",shop_id2);
        builder.add("comd",thing.getName());
        builder.add("price",thing.getPrice());
        builder.add("credit",thing.getJifen());
        builder.add("class",thing.getBelong());
        // The bar_code field is left out only when getTiaoxingma returns null.
        if (thing.getTiaoxingma()!=null)
        builder.add("bar_code",thing.getTiaoxingma());

        Request request=new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Comds/InsertComd")
                .post(builder.build())
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so they
        // touch no views and post to handler instead.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg=new Message();
                msg.what=ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s=response.body().string();
                Log.d("SHANGPINADD",s);
                // parseJson also stores the returned uuid in id as a side effect, which is why
                // setId on the next lines sees the new value.
                if (parseJson(s)==100){
                    Message msg=new Message();
                    thing.setId(id);
                    // The local copy is written only after the server has accepted the insert.
                    dataBaseUtil.saveThing(thing);
                    msg.what=OK;
                    handler.sendMessage(msg);
                }else {
                    Message msg=new Message();
                    msg.what=ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * Returns the reply's "code", or -1 if the text is not JSON or has no code; for example,
     * {"code":100,"data":[{"uuid":"u1"}]} returns 100 and sets id to "u1", while {"code":100}
     * still returns 100 because i is assigned before the data lookup throws, leaving id unchanged.
     */
    private int parseJson(String response){
        int i=-1;
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject(response);
            i=jsonObject.getInt("code");
            id=jsonObject.getJSONArray("data").getJSONObject(0).getString("uuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Empties the text inputs and the barcode label; the spinner selection is left as it is.
     */
    private void clear(){
        shangPinAdd_et_name.setText("");
        shangPinAdd_et_price.setText("");
        shangPinAdd_et_jifen.setText("");
        shangPinAdd_tv_tiaoxingma.setText("");
    }
    private Thing getThing(){
        String name=shangPinAdd_et_name.getText().toString();
        String price=shangPinAdd_et_price.getText().toString();
        String jifen=shangPinAdd_et_jifen.getText().toString();
        String tiaoxingma=shangPinAdd_tv_tiaoxingma.getText().toString();
        // Values are passed untrimmed, even though onClick checks the trimmed name and price.
        Thing thing=new Thing(name,price,jifen,belong,tiaoxingma,id);
        return thing;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        belong=parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * The handler is created as the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread and may change views.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what){
               case OK:
                   Toast.makeText(MyApplication.getContext(),"添加成功",Toast.LENGTH_SHORT).show();
                   shangpin_add_ll_loading.setVisibility(View.GONE);
                   // The form is cleared before finish, so nothing stale remains in these views.
                   clear();
                   finish();
                   break;
               case ERROR:
                   shangpin_add_ll_loading.setVisibility(View.GONE);
                   Toast.makeText(MyApplication.getContext(),"服务器出现问题",Toast.LENGTH_SHORT).show();
                   break;
           }
        }
    };
}
