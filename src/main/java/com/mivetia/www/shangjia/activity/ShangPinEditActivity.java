/*
 * Edits or deletes one product, received in the launching Intent under "thing", whose uuid (id)
 * identifies it in both server calls. The fields start from that product, and the category
 * dropdown is filled from local categories with repeats and blanks removed. Finish posts the
 * edited form to the update endpoint and, on reply code 100, overwrites the local row. Delete
 * posts only the shop ids and uuid to the delete endpoint and, on code 100, removes the local row.
 * Both callbacks run off the main thread and report through handler with OK or SERVER_ERROR, which
 * hides the loading area, shows a toast and closes the screen on success.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.Thing;
import com.mivetia.www.shangjia.utils.AppDataBaseUtil;
import com.mivetia.www.shangjia.utils.Util;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

    /**
     * The activity is its own click listener; setOnClick registers it on the finish and delete
     * buttons and on the category and barcode rows.
     */
    public class ShangPinEditActivity extends BaseActivity implements View.OnClickListener{

        /**
         * Message.what codes passed from the OkHttp callbacks to handler; both the update and the
         * delete reuse them, so each one's success produces the same toast.
         */
        public static final int OK = 1;
        public static final int SERVER_ERROR = 2;
        private Button shangpinEdit_btn_delete;
        private Button shangPinEdit_btn_finish;
        private EditText shangPinEdit_name;
        private EditText shangPinEdit_price;
        private EditText shangPinEdit_jifen;
        private BetterSpinner shangPinEdit_bs_belong;
        private TextView shangPinEdit_tv_tiaoxingma;
        private RelativeLayout shangPinEdit_rl_belong;
        private RelativeLayout shangPinEdit_rl_tiaoxingma;
        /**
         * The product as it was when the screen opened; it seeds the inputs and supplies id, and
         * later edits are built into a fresh Thing by getThing.
         */
        private Thing thing;
        private AppDataBaseUtil dataBaseUtil;
        private List<String> belongList;
        /**
         * Fixed uuid of the product being edited, read once in onCreate and sent with both update
         * and delete.
         */
        private String id;
        private OkHttpClient okHttpClient;
        private String shop_id;
        private String shop_id2;
        private LinearLayout shangpin_edit_ll_loading;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The extra is read before anything else, since the next lines and initView
            // dereference thing; starting this screen without a "thing" extra would throw a
            // NullPointerException at id.
            thing=(Thing)getIntent().getSerializableExtra("thing");
            setContentView(R.layout.shangpin_edit_layout);
            id=thing.getId();
            SharedPreferences preferences=getSharedPreferences("shop_info",MODE_PRIVATE);
            shop_id=preferences.getString("shop_id",null);
            shop_id2=preferences.getString("shop_id2",null);
            okHttpClient=new OkHttpClient();
            // preparePick sets the adapter on shangPinEdit_bs_belong, so findView must already
            // have assigned that view by this point.
            preparePick();
        }

        @Override
        protected void findView() {
            shangPinEdit_rl_tiaoxingma=(RelativeLayout)findViewById(R.id.shangpin_edit_layout_rl_tiaoxinma);
            shangpin_edit_ll_loading=(LinearLayout) findViewById(R.id.shangpin_edit_ll_loading_area);
            shangPinEdit_bs_belong= (BetterSpinner) findViewById(R.id.shangpin_edit_layout_bs);
            shangPinEdit_name=(EditText) findViewById(R.id.shangpin_edit_layout_et_name);
            shangPinEdit_price=(EditText) findViewById(R.id.shangpin_edit_layout_et_price);
            shangPinEdit_jifen=(EditText) findViewById(R.id.shangpin_edit_layout_et_jifen);
            shangPinEdit_tv_tiaoxingma=(TextView) findViewById(R.id.shangpin_edit_layout_tv_tiaoxinma);
            shangPinEdit_rl_belong=(RelativeLayout) findViewById(R.id.shangpin_edit_layout_rl_belong);
            shangPinEdit_btn_finish=(Button) findViewById(R.id.shangpin_edit_layout_btn_finish);
            shangpinEdit_btn_delete=(Button) findViewById(R.id.shangpin_edit_layout_btn_delete);
        }

        @Override
        protected void initView() {

            shangPinEdit_name.setText(thing.getName());
            shangPinEdit_price.setText(thing.getPrice());
            shangPinEdit_jifen.setText(thing.getJifen());
            shangPinEdit_tv_tiaoxingma.setText(thing.getTiaoxingma());
            // The dropdown's text is set straight from the stored category, even if that value is
            // not among the adapter's entries.
            shangPinEdit_bs_belong.setText(thing.getBelong());
        }
        private void preparePick(){
            dataBaseUtil=AppDataBaseUtil.getInstance(this);
            belongList=dataBaseUtil.getFeilei();
            // Repeats are removed first, then empty entries, so each non-blank category shows
            // once; for example, a list "A", "", "A", "B" becomes "A", "B".
            List<String> no_repeat_list=Util.removeEmpty(Util.removeDeuplicate(belongList));
            ArrayAdapter<String> adapter=new ArrayAdapter<>(this,
                    android.R.layout.simple_dropdown_item_1line, no_repeat_list);
            shangPinEdit_bs_belong.setAdapter(adapter);
        }
        @Override
        protected void setOnClick() {
            shangPinEdit_rl_belong.setOnClickListener(this);
            shangpinEdit_btn_delete.setOnClickListener(this);
            shangPinEdit_btn_finish.setOnClickListener(this);
            shangPinEdit_rl_tiaoxingma.setOnClickListener(this);
        }
        /**
         * Builds the edited product from the inputs, with name, price, barcode and points trimmed;
         * the category text is taken as shown, and id keeps the original uuid so the update
         * targets the same row.
         */
        private Thing getThing(){
            Thing thing=new Thing();
                    thing.setName(shangPinEdit_name.getText().toString().trim());
                    thing.setPrice(shangPinEdit_price.getText().toString().trim());
                    thing.setTiaoxingma(shangPinEdit_tv_tiaoxingma.getText().toString().trim());
                    thing.setBelong(shangPinEdit_bs_belong.getText().toString());
                    thing.setJifen(shangPinEdit_jifen.getText().toString().trim());
                    thing.setId(id);
            return thing;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.shangpin_edit_layout_btn_finish:
                    Thing upDatething=getThing();
                    if (Util.isNetConnected((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                        // Name, price and points must all be non-blank after trimming here,
                        // whereas the add screen lets points stay empty.
                        if (!shangPinEdit_name.getText().toString().trim().isEmpty()
                                && !shangPinEdit_price.getText().toString().trim().isEmpty()
                                && !shangPinEdit_jifen.getText().toString().trim().isEmpty()) {
                            // The request is queued before the loading area is shown; because the
                            // reply is delivered through handler, it cannot be handled before this
                            // line runs.
                            sendToServer(upDatething);
                            shangpin_edit_ll_loading.setVisibility(View.VISIBLE);
                        } else
                            Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
                    }else
                        Toast.makeText(this, "请检查网络设置", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.shangpin_edit_layout_rl_tiaoxinma:
                    Intent intent_scan=new Intent(this,ScanActivity.class);
                    startActivityForResult(intent_scan,2);
                    break;
                case R.id.shangpin_edit_layout_btn_delete:
                    // Delete sends at once, without a network check or confirmation, and shows the
                    // loading area until handler reports back.
                    sendDeleteMsgToServer();
                    shangpin_edit_ll_loading.setVisibility(View.VISIBLE);
                    break;
            }
        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // resultCode is not checked: any return on request 2 that carries data replaces the
            // barcode label with its "number" extra.
            if (requestCode==2&&data!=null){
                String number=data.getStringExtra("number");
                shangPinEdit_tv_tiaoxingma.setText(number);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        private void sendDeleteMsgToServer(){
            FormEncodingBuilder builder=new FormEncodingBuilder();
            builder.add("shop_id",shop_id);
            builder.add("shop_id2",shop_id2);
            // Only the shop ids and the product uuid are sent; the server identifies the product
            // by uuid.
            builder.add("uuid",id);

            Request request=new Request.Builder()
                    .url(MyURL.HOST + "/index.php/Shops/Comds/DeleteComd")
                    .post(builder.build())
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Message msg=new Message();
                    Log.d("SHANGPIN","ERROR");
                    msg.what=SERVER_ERROR;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String s=response.body().string();
                    Log.d("SHANGPIN",s);
                    // Code 100 in the reply is the only success case; a non-JSON reply gives -1
                    // and follows the error branch.
                    if (parseJson(s)==100){
                        // The local row is removed by uuid only after the server confirms the
                        // delete.
                        dataBaseUtil.delete(id);
                        Message msg=new Message();
                        msg.what=OK;
                        handler.sendMessage(msg);
                    }else {
                        Message msg=new Message();
                        msg.what= SERVER_ERROR;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
        private void sendToServer(Thing thing) {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("shop_id", shop_id);
            builder.add("shop_id2", shop_id2);
            builder.add("comd", thing.getName());
            builder.add("price", thing.getPrice());
            builder.add("credit", thing.getJifen());
            // The category sent is read again from the dropdown rather than from thing.getBelong,
            // though getThing filled that field from the same text moments earlier.
            builder.add("class",shangPinEdit_bs_belong.getText().toString());
            // The uuid tells the update endpoint which product to overwrite; without it the
            // request would not identify the product.
            builder.add("uuid",id);
            if (thing.getTiaoxingma() != null)
                builder.add("bar_code", thing.getTiaoxingma());
            Request request = new Request.Builder()
                    .url(MyURL.HOST + "/index.php/Shops/Comds/UpdateComd")
                    .post(builder.build())
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Message msg = new Message();
                    msg.what = SERVER_ERROR;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String s = response.body().string();
                    Log.d("SHANGPIN", s);
                    if (parseJson(s) == 100) {
                        // The local row keyed by the same uuid is overwritten with the edited
                        // values only after the server accepts the update.
                        dataBaseUtil.upDateThing(thing.getId(), thing);
                        Message msg = new Message();
                        msg.what = OK;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = SERVER_ERROR;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
        /**
         * Reads only "code" from the reply and returns -1 when the text cannot be parsed or lacks
         * that key; for example, {"code":100} returns 100, and any other number means failure to
         * the callers.
         */
        private int parseJson(String response) {
            int i = -1;
            JSONObject jsonObject ;
            try {
                jsonObject = new JSONObject(response);
                i = jsonObject.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return i;
        }
        /**
         * Created with the activity on the main thread, so handleMessage runs on the UI thread and
         * may change views and show toasts.
         */
        private Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case OK:
                        shangpin_edit_ll_loading.setVisibility(View.GONE);
                        Toast.makeText(ShangPinEditActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        // Finishing on OK covers both a saved edit and a completed delete, because
                        // both callbacks send the same code.
                        finish();
                        break;
                    case SERVER_ERROR:
                        shangpin_edit_ll_loading.setVisibility(View.GONE);
                        // Every failure, whether an IOException or a non-100 code, gets the same
                        // server-error toast and leaves the screen open so the user can try again.
                        Toast.makeText(ShangPinEditActivity.this,"服务器有问题，请稍后再试",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }
