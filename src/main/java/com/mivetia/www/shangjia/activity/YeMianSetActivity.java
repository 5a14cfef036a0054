/*
 * Lets a shop user edit up to five advertising image slots. On start it posts the saved login
 * credentials, splits the returned shop's "ads" string on "&sp;" into the path array and redraws
 * the list built on that array. Tapping a row records its index and opens a bottom popup to take a
 * photo, pick from the gallery or clear the slot; a new local image is uploaded, and the returned
 * URL replaces the local path in that slot. The confirm button joins every slot that starts with
 * "http" and posts the result to the shop update URL. Network callbacks only post ErrorCode
 * messages to the handler, which is the only code here that changes views or closes the activity.
 */
package com.mivetia.www.shangjia.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.adapter.YeMainSetListViewAdapter;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class YeMianSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView yemianset_lv;
    private Button yemian_btn_ok;
    /**
     * Index of the row last tapped; delete and onActivityResult write into path at this index.
     */
    private int locatin_position;
    public static final int SELECT_FROM_GALLERY = 0;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private PopupWindow yemian_popupWindow;
    private YeMainSetListViewAdapter adapter;
    /**
     * Five ad slots, each holding the string "null" for an empty slot, a local file path awaiting
     * upload, or an "http" URL. The same array is given to the adapter in initView, and each
     * change is followed by notifyDataSetChanged.
     */
    private String[] path = new String[]{"null", "null", "null", "null", "null"};
    /**
     * Shown only while the final save in upData runs.
     */
    private LinearLayout yemianset_loading_area;
    /**
     * Shown during the initial fetch and single image uploads; onClick refuses to save while it is
     * visible.
     */
    private LinearLayout yemian_loading_jiazai_area;
    private String[] adses;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * views; the OkHttp callbacks run on worker threads and reach the UI only through this
     * handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ErrorCode.ERROR:
                    yemian_loading_jiazai_area.setVisibility(View.GONE);
                    Toast.makeText(YeMianSetActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_ERROR:
                    yemian_loading_jiazai_area.setVisibility(View.GONE);
                    Toast.makeText(YeMianSetActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    yemian_loading_jiazai_area.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case ErrorCode.UPDATE_IMAGE_URL_SUCCESS:
                    // arg1 is the slot index and obj the uploaded URL, so the local path becomes a
                    // URL that upData will include.
                    path[msg.arg1] = (String) msg.obj;
                    yemian_loading_jiazai_area.setVisibility(View.GONE);
                    Toast.makeText(YeMianSetActivity.this, "获取图片成功", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.UPDATE_IMAGE_URL_FAILED:
                    yemian_loading_jiazai_area.setVisibility(View.GONE);
                    Toast.makeText(YeMianSetActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.UPDATE_IMAGE_SUCCESS:
                    yemianset_loading_area.setVisibility(View.GONE);
                    Toast.makeText(YeMianSetActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    // Both outcomes of the final save close the screen.
                    finish();
                    break;
                case ErrorCode.UPDATE_IMAGE_FAILED:
                    yemianset_loading_area.setVisibility(View.GONE);
                    Toast.makeText(YeMianSetActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yemianset_layout);
        // getPicFromSever shows yemian_loading_jiazai_area at once, so findView must already have
        // filled that field.
        getPicFromSever();
    }

    /**
     * 从服务器上获取图片
     */
    private void getPicFromSever() {
        yemian_loading_jiazai_area.setVisibility(View.VISIBLE);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Credentials come from "login_info", a different preferences file from the "shop_info"
        // read in upData.
        SharedPreferences loginPre = getSharedPreferences("login_info", MODE_PRIVATE);
        String phoneNumber = loginPre.getString("phoneNumber", null);
        String password = loginPre.getString("password", null);
        builder.add("shop_id", phoneNumber);
        builder.add("pwd", password);
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Shops/Shops/Login")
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
                // Reply code 100 means success; any other code shows the server error toast.
                String result = response.body().string();
                Log.d("Wode", result);
                int code = JsonHelper.getCode(result);
                if (code == 100) {
                    // Writes path on the worker thread before the message is posted, so the
                    // handler's notifyDataSetChanged sees the new values.
                    parseAdsInfo(result);
                    Message message = new Message();
                    message.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }

            }

        });

    }

    /**
     * Reads data.shop.ads; if any of those keys is missing, the JSONException is printed and path
     * keeps its "null" slots.
     */
    private void parseAdsInfo(String result) {
        String ads = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONObject shopObject = dataObject.getJSONObject("shop");
            ads = shopObject.getString("ads");
            if (!ads.equals(null)) {
                splitAds(ads);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Example: "u1&sp;u2&sp;" splits into ["u1", "u2"] because split drops trailing empty strings,
     * so slots 0 and 1 get the URLs and slots 2 to 4 stay "null".
     */
    private void splitAds(String ads) {
        adses = ads.split("&sp;");
        // "".split returns one empty element, so this check keeps an empty ads string from writing
        // "" into slot 0.
        if (ads.isEmpty()) {

        } else {
            for (int i = 0; i < adses.length; i++) {
                path[i] = adses[i];
            }
        }


    }

    @Override
    protected void findView() {
        yemianset_lv = (ListView) findViewById(R.id.yemianset_lv);
        yemian_btn_ok = (Button) findViewById(R.id.yemianset_btn_ok);
        yemianset_loading_area = (LinearLayout) findViewById(R.id.yemianset_ll_loading_area);
        yemian_loading_jiazai_area = (LinearLayout) findViewById(R.id.yemianset_ll_loading_area_jiazai);
    }

    @Override
    protected void initView() {
        adapter = new YeMainSetListViewAdapter(path);
        yemianset_lv.setAdapter(adapter);
    }

    @Override
    protected void setOnClick() {
        yemianset_lv.setOnItemClickListener(this);
        yemian_btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles both the confirm button and the four popup buttons, since inintTopWindow
        // registers this activity as their listener too.
        switch (v.getId()) {
            case R.id.yemianset_canmer_select_layout_btn_paizhao://拍照
                yemian_popupWindow.dismiss();
                Intent intent_carmer = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to the shared temp.jpg, which
                // onActivityResult then compresses in place.
                Uri imageUri = Uri.fromFile(getTempImage());
                intent_carmer.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent_carmer, REQUEST_IMAGE_CAPTURE);
                break;
            case R.id.yemianset_canmer_select_layout_btn_select://相册
                yemian_popupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_FROM_GALLERY);
                break;
            case R.id.yemianset_canmer_select_layout_delete://删除
                yemian_popupWindow.dismiss();
                delete();
                break;
            case R.id.yemianset_btn_ok:
                // Only slots already starting with "http" are saved, so saving during an upload
                // would drop the image still in flight.
                if (yemian_loading_jiazai_area.getVisibility() == View.VISIBLE) {//图片加载或上传中
                    Toast.makeText(YeMianSetActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                upData();
                yemianset_loading_area.setVisibility(View.VISIBLE);
                // With no break, execution goes on into the cancel case below; creating an empty
                // popup here gives that dismiss call an object when no popup was ever shown.
                if (yemian_popupWindow == null) {
                    yemian_popupWindow = new PopupWindow();
                }
            case R.id.yemianset_canmer_select_layout_btn_cancel:
                yemian_popupWindow.dismiss();
                break;
        }
    }

    private void delete() {
        // The "null" marker makes upData leave this slot out, so the ad is removed on the next
        // save.
        path[locatin_position] = "null";
        adapter.notifyDataSetChanged();
    }

    /**
     * Always the same file, temp.jpg at the external storage root; createNewFile does nothing if
     * it already exists, and null is returned when storage is not mounted.
     */
    public static File getTempImage() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File f = new File(Environment.getExternalStorageDirectory(),
                    "temp.jpg");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return f;
        } else {
            return null;
        }
    }

    /**
     * 上传图片
     */
    private void sendToServer() {
        // Walks every slot, not just the one just changed, so any local path still present is
        // uploaded again; "http" URLs and "null" slots are skipped.
        for (int i = 0; i < path.length; i++) {
            if (path[i] != null) {
                if (path[i].substring(0, 4).equals("http") || path[i].equals("null")) {
                } else {
                    File file = new File(path[i]);
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // Multipart form with the image as the "file" part and "dir" set to "ads".
                    RequestBody requestBody = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addFormDataPart("file", file.getName(),
                                    RequestBody.create(null, file))
                            .addFormDataPart("dir", "ads").build();
                    Request request = new Request.Builder()
                            .url(MyURL.HOST + "/index.php/Files/FileUpLoad/FileUpLoad")
                            .post(requestBody).build();
                    // The anonymous callback needs an effectively final copy; it travels in arg1
                    // so the handler writes the URL into the right slot.
                    final int index = i;//不可以直接用i

                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new Callback() {//receive from server

                        @Override
                        public void onFailure(Request request, IOException e) {
                            Message message = new Message();
                            message.what = ErrorCode.UPDATE_IMAGE_URL_FAILED;
                            handler.sendMessage(message);

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            String result = response.body().string();
                            Log.d("AQQ", result);
                            int code = JsonHelper.getCode(result);
                            if (code == 100) {
                                String url = parseURL(result);
                                Message message = new Message();
                                // Counts as success only when code is 100 and parseURL finds
                                // url_arr[0].
                                message.what = url == null ? ErrorCode.UPDATE_IMAGE_URL_FAILED : ErrorCode.UPDATE_IMAGE_URL_SUCCESS;
                                message.arg1 = index;
                                message.obj = url;
                                handler.sendMessage(message);
                            } else {
                                // No arg1 is set, since the failure case in the handler does not
                                // touch path.
                                Message message = new Message();
                                message.what = ErrorCode.UPDATE_IMAGE_URL_FAILED;
                                handler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        }
    }

    private void upData() {

        StringBuilder sbuilder = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            if (path[i].startsWith("http")) {//未上传成功的本地图片不是广告地址
                sbuilder.append(path[i]);
                sbuilder.append("&sp;");
            }
        }
        SharedPreferences preferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        String shop_id = preferences.getString("shop_id", null);
        String shop_id2 = preferences.getString("shop_id2", null);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("shop_id2", shop_id2);
        builder.add("ads", sbuilder.toString());
        Request request = new Request.Builder()
                .url(MyURL.UPDATE_SHOP)
                .post(builder.build()).build();
        // Either result sends UPDATE_IMAGE_SUCCESS or UPDATE_IMAGE_FAILED, and the handler closes
        // the activity on both.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message message = new Message();
                message.what = ErrorCode.UPDATE_IMAGE_FAILED;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                int code = JsonHelper.getCode(result);
                if (code == 100) {
                    Message message = new Message();
                    message.what = ErrorCode.UPDATE_IMAGE_SUCCESS;
                    handler.sendMessage(message);

                } else {
                    Message message = new Message();
                    message.what = ErrorCode.UPDATE_IMAGE_FAILED;
                    handler.sendMessage(message);
                }
            }
        });


    }

    /**
     * Returns the first entry of "url_arr", or null when the key is missing or not an array, which
     * sendToServer turns into a failure message.
     */
    private String parseURL(String s) {
        String url_string = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray array = jsonObject.getJSONArray("url_arr");
            url_string = array.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url_string;
    }

    private void showPopWindow() {
        // The popup is built once and reused; dimming to 0.5 is undone by poponDismissListener.
        if (yemian_popupWindow == null) {
            inintTopWindow();
        }
        backgroundAlpha(0.5f);
        yemian_popupWindow.showAtLocation((View) findViewById(R.id.yemianset_layout_content),
                Gravity.BOTTOM, 0, 0);
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Inflates the camera, gallery, delete and cancel buttons and sends all four to onClick.
     */
    private void inintTopWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View topWindow = inflater.inflate(R.layout.yemianset_canmer_select_layout, null);
        yemian_popupWindow = new PopupWindow(topWindow, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button button_paizhao = (Button) topWindow.findViewById(R.id.yemianset_canmer_select_layout_btn_paizhao);
        Button button_select = (Button) topWindow.findViewById(R.id.yemianset_canmer_select_layout_btn_select);
        Button button_delete = (Button) topWindow.findViewById(R.id.yemianset_canmer_select_layout_delete);
        Button button_cancel = (Button) topWindow.findViewById(R.id.yemianset_canmer_select_layout_btn_cancel);
        button_cancel.setOnClickListener(this);
        button_delete.setOnClickListener(this);
        button_paizhao.setOnClickListener(this);
        button_select.setOnClickListener(this);
        yemian_popupWindow.setOnDismissListener(new poponDismissListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentResolver resolver = getContentResolver();
        // The gallery branch runs whenever data is non-null, whatever the resultCode.
        if (requestCode == SELECT_FROM_GALLERY) {
            // 从相册取图片
            if (data != null) {
                try {
                    // getBitmap's return value is not kept; an unreadable image throws the
                    // IOException caught below, so the slot is not changed.
                    Uri originalUri = data.getData();
                    MediaStore.Images.Media.getBitmap(resolver,
                            originalUri);

                    String[] proj = { MediaStore.Images.Media.DATA };

                    // Maps the content URI to a file path through the DATA column; a null or empty
                    // cursor gives a null path and leaves the slot unchanged.
                    Cursor cursor = managedQuery(originalUri, proj, null, null,
                            null);

                    // 获取游标中获得列表索引
                    int column_index = cursor == null ? -1 : cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // 将游标移至开头
                    boolean first = cursor != null && cursor.moveToFirst();

                    // 最后获得路径

                    String path1 = first ? cursor.getString(column_index) : null;
                    if (path1 != null) {
                        path[locatin_position] = path1;
                        adapter.notifyDataSetChanged();
                        // Shown before the upload starts, so the confirm button refuses until the
                        // handler hides it again.
                        yemian_loading_jiazai_area.setVisibility(View.VISIBLE);
                        sendToServer();
                    }

                    // Logs whatever the slot holds now: the new path, or the old value if none was
                    // found.
                    Log.d("THIS", path[locatin_position]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                yemian_popupWindow.dismiss();
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && getTempImage() != null) {
            // 获取相机拍摄的图片并压缩
            String compressPath = getTempImage().getPath();
            // Only on RESULT_OK with storage mounted; the photo is decoded and rewritten over
            // temp.jpg at JPEG quality 30 before the slot points to it.
            Bitmap bitmap1 = BitmapFactory.decodeFile(compressPath);
            if (bitmap1 != null && compressBiamp(bitmap1, compressPath, 30)) {
                path[locatin_position] = compressPath;
                adapter.notifyDataSetChanged();
                yemian_loading_jiazai_area.setVisibility(View.VISIBLE);
                sendToServer();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 压缩质量图片
     *
     * @param bitmap       要压缩的图片
     * @param compressPath 图片路径
     * @param quality      保存质量(0 - 100)
     */
    public static boolean compressBiamp(Bitmap bitmap, String compressPath,
                                        int quality) {

        // Returns false only when the file cannot be opened for writing; once the stream opens it
        // returns true whatever compress returns, and close errors are only printed.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(compressPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showPopWindow();
        locatin_position = position;

    }

    /**
     * Restores full window opacity on any dismissal, including the dismiss calls in onClick and
     * onActivityResult.
     */
    private class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
