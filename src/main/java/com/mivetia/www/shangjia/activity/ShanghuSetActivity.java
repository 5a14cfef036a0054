/*
 * Shop settings screen that changes the shop name and logo on the server and opens the address and
 * Alipay binding screens. The name and logo shown come from WodeActivity's static fields, and
 * shop_id and shop_id2 are read from the shop_info preferences in onCreate and sent with every
 * update. A new name is posted straight to MyURL.UPDATE_SHOP. A new logo is compressed to JPEG and
 * uploaded as a file, and the URL the upload returns is then posted to the same update endpoint.
 * OkHttp callbacks run off the main thread, so each outcome goes to handler as a Message, and
 * handler shows the toast.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.mivetia.www.shangjia.MyApplication;
import com.mivetia.www.shangjia.R;
import com.mivetia.www.shangjia.bean.ErrorCode;
import com.mivetia.www.shangjia.bean.JsonHelper;
import com.mivetia.www.shangjia.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mivetia.www.shangjia.bean.MyURL;

public class ShanghuSetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView shanghuSet_back;//返回按钮
    private RelativeLayout shanghuSet_rl_address;//设置店铺地址
    private RelativeLayout shanghuSet_rl_name;//设置店铺名称
    private RelativeLayout shanghuset_rl_head;//设置店铺标志
    private RelativeLayout shanghuSet_rl_zhifubao;//设置支付宝绑定 功能
    ////////////////////////////////////UI
    private TextView shanghu_set_layout_tv_name;//显示店铺名字
    private ImageView shanghuset_iv_head;//显示店铺头像
    private PopupWindow setHead_popWindow;
    private PopupWindow shanghu_popWindow;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a camera capture
     * from a gallery pick.
     */
    public static final int SELECT_FROM_CAMERA = 0x01;
    public static final int SELECT_FROM_GALLERY = 0x00;
    private EditText editname_et_name;
    /**
     * File path of the image to upload, set in onActivityResult and read by sendHeadImageToServer,
     * so it must be replaced before an upload starts.
     */
    private String path = "Empty";
    private String rar_path = "";
    /**
     * Both ids are read once in onCreate and are null when the preferences hold no value.
     */
    private String shop_id;
    private String shop_id2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shanghu_set_layout);
        SharedPreferences preferences = getSharedPreferences("shop_info", MODE_PRIVATE);
        shop_id = preferences.getString("shop_id", null);
        shop_id2 = preferences.getString("shop_id2", null);
    }

    @Override
    protected void findView() {
        shanghuSet_back = (ImageView) findViewById(R.id.shanghu_set_layout_back);
        shanghuSet_rl_address = (RelativeLayout) findViewById(R.id.shanghu_set_layout_rl_shopaddress);
        shanghuSet_rl_name = (RelativeLayout) findViewById(R.id.shanghu_set_layout_rl_shopname);
        shanghu_set_layout_tv_name = (TextView) findViewById(R.id.shanghu_set_layout_tv_shopaddress);
        shanghuset_rl_head = (RelativeLayout) findViewById(R.id.shanghu_set_layout_rl_dianpubiaozhi);
        shanghuset_iv_head = (ImageView) findViewById(R.id.shanghu_set_layout_iv_head);
        shanghuSet_rl_zhifubao = (RelativeLayout) findViewById(R.id.shanghu_set_layout_rl_zhifubaobangdin);
    }

    @Override
    protected void initView() {
        // Shows whatever WodeActivity last stored in its static fields; this screen does not fetch
        // them itself.
        shanghu_set_layout_tv_name.setText(WodeActivity.shop_name);
        imageLoader.displayImage(WodeActivity.logo, shanghuset_iv_head, Util.getCircleOption());
    }

    @Override
    protected void setOnClick() {
        shanghuSet_back.setOnClickListener(this);
        shanghuSet_rl_address.setOnClickListener(this);
        shanghuSet_rl_name.setOnClickListener(this);
        shanghuset_rl_head.setOnClickListener(this);
        shanghuSet_rl_zhifubao.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // This switch also handles the buttons inside both popup windows, because their init
        // methods register this activity as the click listener.
        switch (v.getId()) {
            case R.id.shanghu_set_layout_back:
                finish();
                break;
            case R.id.shanghu_set_layout_rl_shopaddress:
                Intent intent_shopaddress = new Intent(this, AddressShangJiaActivity.class);
                startActivity(intent_shopaddress);
                break;
            case R.id.shanghu_set_layout_rl_shopname:
                showPopWindow();
                break;
            case R.id.shanghu_set_layout_rl_dianpubiaozhi:
                shouSetHeadPopWindow();
                break;
            case R.id.shanghu_set_layout_rl_zhifubaobangdin:
                Intent intent_bindAlipay = new Intent(this ,BindZhiFuBaoActivity.class );
                startActivity(intent_bindAlipay);
                break;
            case R.id.canmer_select_layout_btn_select:
                setHead_popWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_FROM_GALLERY);
                break;
            case R.id.canmer_select_layout_btn_paizhao:
                setHead_popWindow.dismiss();
                Intent intent_canmer = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes its photo to the temp.jpg file given as EXTRA_OUTPUT, and
                // onActivityResult reads it back from the same path.
                Uri imageUri = Uri.fromFile(getTempImage());
                intent_canmer.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent_canmer, SELECT_FROM_CAMERA);
            case R.id.canmer_select_layout_btn_cancel:
                setHead_popWindow.dismiss();
                break;
            case R.id.edit_name_layout_btn_cancel:
                shanghu_popWindow.dismiss();
                break;
            case R.id.edit_name_layout_btn_ok:
                shanghu_popWindow.dismiss();
                ConnectivityManager connectivityManager_shanghu = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without a connection the label keeps its old text and only a toast is shown;
                // nothing is sent.
                if(Util.isNetConnected(connectivityManager_shanghu)){
                    String name = editname_et_name.getText().toString().trim();
                    // The label changes before the server answers, so after a failed update the
                    // new name still shows until the screen is rebuilt.
                    shanghu_set_layout_tv_name.setText(name);
                    sendUpDataNameToServer(name);
                }else{
                    Toast.makeText(this ,"请检查网络设置", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Returns temp.jpg in the external storage root when storage is mounted, otherwise null.
     * createNewFile leaves an existing file in place, so repeated calls return the same file, and
     * a failed create is only logged.
     */
    public static File getTempImage() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        }
        return null;
    }


    /**
     * Posts shop_id, shop_id2 and shop_name as form fields to MyURL.UPDATE_SHOP asynchronously. A
     * transport failure maps to ERROR, a reply whose code is 100 to SERVER_SUCCESS, and any other
     * code to SERVER_ERROR.
     */
    private void sendUpDataNameToServer(String name) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("shop_id2", shop_id2);
        builder.add("shop_name", name);

        Request request = new Request.Builder()
                .url(MyURL.UPDATE_SHOP)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole reply body; JsonHelper.getCode extracts the status
                // code, and 100 is the only value treated as success.
                String s = response.body().string();
                int code = JsonHelper.getCode(s);
                if (code == 100) {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message message = new Message();
                    message.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Created on the main thread without a Looper argument, so its messages are handled on the
     * main thread, which lets the network callbacks show toasts through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Transport failures and non-100 server codes produce the same error toast.
                case ErrorCode.ERROR:
                case ErrorCode.SERVER_ERROR:
                    Toast.makeText(MyApplication.getContext(), "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case ErrorCode.SERVER_SUCCESS:
                    Toast.makeText(MyApplication.getContext(), "更新成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //////头像设置 popupwindow
    private void shouSetHeadPopWindow() {
        // The popup is built once and then reused; each show dims the window to half alpha, and
        // poponDismissListener restores full alpha when the popup closes.
        if (setHead_popWindow == null) {
            initHeadPopWindow();
        }
        backgroundAlpha(0.5f);
        setHead_popWindow.showAtLocation((View) findViewById(R.id.shanghu_set_layout_ll_content), Gravity.BOTTOM, 0, 0);
    }

    private void initHeadPopWindow() {
        View setHeadWindow = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.canmer_select_layout, null);
        setHead_popWindow = new PopupWindow(setHeadWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button canmer_select_now = (Button) setHeadWindow.findViewById(R.id.canmer_select_layout_btn_paizhao);
        Button canmer_select_garrery = (Button) setHeadWindow.findViewById(R.id.canmer_select_layout_btn_select);
        Button canmer_select_cancel = (Button) setHeadWindow.findViewById(R.id.canmer_select_layout_btn_cancel);
        canmer_select_cancel.setOnClickListener(this);
        canmer_select_garrery.setOnClickListener(this);
        canmer_select_now.setOnClickListener(this);
        setHead_popWindow.setFocusable(true);
        setHead_popWindow.setOnDismissListener(new poponDismissListener());
    }

    private void showPopWindow() {
        if (shanghu_popWindow == null) {
            inintTopWindow();
        }
        backgroundAlpha(0.5f);
        shanghu_popWindow.showAtLocation((View) findViewById(R.id.shanghu_set_layout_ll_content), Gravity.CENTER, 0, 0);
    }

    private void inintTopWindow() {
        View topWindow = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_name_layout, null);
        shanghu_popWindow = new PopupWindow(topWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button editname_btn_cancel = (Button) topWindow.findViewById(R.id.edit_name_layout_btn_cancel);
        Button editname_btn_ok = (Button) topWindow.findViewById(R.id.edit_name_layout_btn_ok);
        // editname_et_name exists only after this popup has been built; the OK handler reads it,
        // and that button can only be tapped after this method has run.
        editname_et_name = (EditText) topWindow.findViewById(R.id.edit_name_layout_et_name);
        editname_btn_cancel.setOnClickListener(this);
        editname_btn_ok.setOnClickListener(this);
        // Making the popup focusable is what lets its EditText receive typed input.
        shanghu_popWindow.setFocusable(true);
        shanghu_popWindow.setOnDismissListener(new poponDismissListener());
    }

    private class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while a popup is shown and 1 after it is
     * dismissed.
     */
    private void backgroundAlpha(float i) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = i;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_FROM_GALLERY) {
            // A cancelled gallery pick returns null data, so nothing changes; resultCode is not
            // checked on this branch.
            if (data != null) {
                Uri originalUri = data.getData();
                shanghuset_iv_head.setImageURI(originalUri);
                // Resolves the content Uri to a file path through the MediaStore DATA column. With
                // no cursor or an empty cursor, path becomes null and no upload starts.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                int column_index = cursor == null ? -1 : cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                boolean first = cursor != null && cursor.moveToFirst();
                path = first ? cursor.getString(column_index) : null;
                Log.d("Set", String.valueOf(path));
                Log.d("Set", "YES");
                if (path != null) {
                    // The picked image is decoded first, then path is pointed at logo.jpg in the
                    // cache directory, so the compressed copy is what gets uploaded.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    path = new File(getCacheDir(), "logo.jpg").getPath();//压缩到副本，不改相册原图
                    // Quality 30 on JPEG's 0 to 100 scale trades detail for a much smaller upload.
                    compressBiamp(bitmap, path, 30);
                    ConnectivityManager connectivityManager_shanghu = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(Util.isNetConnected(connectivityManager_shanghu)){
                       sendHeadImageToServer();
                    }else{
                        Toast.makeText(this ,"请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }
                setHead_popWindow.dismiss();
            }
        } else if (requestCode == SELECT_FROM_CAMERA && resultCode == RESULT_OK && getTempImage() != null) {
            path = getTempImage().getPath();
            Log.d("SESESESE", path);
            // decodeFile returns null when temp.jpg holds no readable image, and that skips the
            // upload.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                // Compresses over the captured file itself at quality 30, and uploads only if the
                // output stream opened. Unlike the gallery branch, this branch checks no network
                // state first.
                boolean b = compressBiamp(bitmap, path, 30);
                if (b) {
                    sendHeadImageToServer();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap as JPEG at the given quality to comp_path, replacing any file there. It
     * returns false only when the file cannot be opened for writing. The boolean from
     * Bitmap.compress is not checked, and the stream is closed in finally in both cases.
     */
    public static boolean compressBiamp(Bitmap bitmap, String comp_path
            , int quality) {
        FileOutputStream fileOutputStream = null;
        boolean flag = true;
        try {
            fileOutputStream = new FileOutputStream(new File(
                    comp_path));
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    quality, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * First step of the logo update. It uploads the file at path as the multipart part file, with
     * dir set to logo, to the upload endpoint under MyURL.HOST. A 100 reply carries the stored
     * URL, which is parsed and handed to sendUpdataPathToServer from this callback. Any other
     * code, or a failure, is reported through handler.
     */
    private void sendHeadImageToServer() {
        File file = getFilePath(path);
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM).
                addFormDataPart("file", file.getName(), RequestBody.create(null, file)).
                addFormDataPart("dir", "logo").build();
        Request request = new Request.Builder()
                .url(MyURL.HOST + "/index.php/Files/FileUpLoad/FileUpLoad")
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
                Log.d("SSS", "ERROR");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                int code = JsonHelper.getCode(s);
                Log.d("SSS", s);
                if (code == 100) {
                    // This local path hides the field and holds the server URL, not the local
                    // file.
                    String path = parsePath(s);
                    sendUpdataPathToServer(path);
                } else {
                    Message msg = new Message();
                    msg.what = ErrorCode.SERVER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Calls makeRootDirectory on the same path before wrapping it in a File. The compressed JPEG
     * was written there first, so the existence check normally finds the file and nothing is
     * created.
     */
    public static File getFilePath(String name) {
        makeRootDirectory(name);
        File file = null;
        try {
            file = new File(name);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return file;
    }

    /**
     * Creates one directory at filePath only when nothing exists there. mkdir creates no parent
     * directories, and any exception is swallowed.
     */
    public static void makeRootDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Second step of the logo update: posts shop_id, shop_id2 and the uploaded URL as logo to
     * MyURL.UPDATE_SHOP, and reports through handler in the same way as the name update.
     */
    private void sendUpdataPathToServer(String path) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("shop_id", shop_id);
        builder.add("shop_id2", shop_id2);
        builder.add("logo", path);
        Request request = new Request.Builder()
                .url(MyURL.UPDATE_SHOP)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = new Message();
                msg.what = ErrorCode.ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                int code = JsonHelper.getCode(s);
                if (code == 100) {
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
     * Expects a reply shaped like {url_arr: [first, ...]} and returns its first element. A missing
     * key, an empty array or malformed JSON is logged and returns null.
     */
    private String parsePath(String s) {

        String url = null;
        try {
            JSONObject object = new JSONObject(s);
            JSONArray arr = object.getJSONArray("url_arr");
            url = arr.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return url;
    }
}
