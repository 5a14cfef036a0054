/*
 * Tests the shop settings screens against a BackendServer, with the owner logged in before each
 * test: renaming, logo, branch list, payment-account binding and ad images. A test ContentProvider
 * registered under the media authority answers image queries and scan calls. setUp writes an 8x8
 * PNG into the cache and registers its bytes as the stream behind that file's media URI, so a
 * gallery pick of it can be read like a real one. Gallery and camera apps are simulated by
 * answering the next started intent. Results are checked on screen and by reading branch 1 back
 * from the server.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.mivetia.www.shangjia.activity.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShopSettingsJobsTest {

    /** The device's media store: content://media/PATH is the image file PATH (as a scan names it). */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{uri.getPath()});
            return c;
        }
        public Bundle call(String method, String path, Bundle extras) { // scan_file
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse(MEDIA + path));
            return out;
        }
        /**
         * The remaining provider operations do nothing; the tests only need query and call.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Authority prefix; MEDIA plus a file's absolute path forms that file's media URI, as in setUp
     * and pickPhoto.
     */
    static final String MEDIA = "content://media";
    BackendServer server;
    File photo;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        loginBoss();
        // Marks external storage as mounted before any screen is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(Media.class).create("media");
        photo = writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"));
        // The bytes are read once, so the supplier can hand out a fresh stream over the same bytes
        // each time the URI is opened.
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // a picked image's stream (a provider's file descriptor can't be closed on this JVM)
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(Uri.parse(MEDIA + photo), () -> new ByteArrayInputStream(bytes));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void renameShowsOnMeScreen() throws Exception {
        Activity set = settings();
        click(set, R.id.shanghu_set_layout_rl_shopname);
        ((EditText) popup(R.id.edit_name_layout_et_name)).setText("考拉超市");
        popup(R.id.edit_name_layout_btn_ok).performClick();
        waitForToast("更新成功");
        assertEquals("考拉超市", branch().getString("shop_name"));
        Activity me = Robolectric.buildActivity(WodeActivity.class).setup().get();
        waitUntil(() -> "考拉超市".equals(text(me.findViewById(R.id.wode_layout_tv_username))));
    }

    @Test
    public void logoFromGalleryAndCamera() throws Exception {
        Activity set = settings();
        click(set, R.id.shanghu_set_layout_rl_dianpubiaozhi);
        popup(R.id.canmer_select_layout_btn_select).performClick();
        // A pick of a URI the media store doesn't know comes first. The logo check below waits for
        // the following pick of the known photo.
        pickUnknown(set);
        click(set, R.id.shanghu_set_layout_rl_dianpubiaozhi);
        popup(R.id.canmer_select_layout_btn_select).performClick();
        // Taken before the pick, so the test can check that processing leaves the gallery file
        // untouched.
        byte[] picked = Files.readAllBytes(photo.toPath());
        pickPhoto(set);
        waitUntil(() -> !branch().isNull("logo"));
        String first = branch().getString("logo");
        assertArrayEquals("the gallery's photo stays as it was", picked, Files.readAllBytes(photo.toPath()));
        // The uploaded logo is served under /files/logo_ and must equal, byte for byte, the
        // logo.jpg the screen wrote into its cache.
        assertServes(first, "/files/logo_", new File(set.getCacheDir(), "logo.jpg"));
        click(set, R.id.shanghu_set_layout_rl_dianpubiaozhi);
        popup(R.id.canmer_select_layout_btn_paizhao).performClick();
        File shot = takePhoto(set);
        // Waits for the URL to change rather than to appear, because the first logo is still set.
        waitUntil(() -> !first.equals(branch().optString("logo")));
        assertServes(branch().getString("logo"), "/files/logo_", shot);
        String second = branch().getString("logo");
        click(set, R.id.shanghu_set_layout_rl_dianpubiaozhi);
        popup(R.id.canmer_select_layout_btn_paizhao).performClick();
        cancelCamera(set); // the last shot is not sent again
        // After the cancelled capture, one second gives any stray upload time to happen before the
        // test checks that the logo URL did not change.
        Thread.sleep(1000);
        assertEquals(second, branch().getString("logo"));
    }

    @Test
    public void branchesListAndAdd() throws Exception {
        ActivityController<? extends Activity> list = fromSettings(R.id.shanghu_set_layout_rl_shopaddress);
        ListView lv = list.get().findViewById(R.id.address_shangjia_layout_address);
        // The branch list loads asynchronously, so the test waits until both branches known to the
        // server are shown.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("考拉便利店 幸福路1号 010-88880001", row(lv, 0));
        assertEquals("考拉便利店二分店 光明街2号 010-88880002", row(lv, 1));
        click(list.get(), R.id.address_shangjia_layout_add);
        Activity add = started(list.get()).get();
        // The list is paused while the add screen is in front, so resuming it later triggers a
        // reload that brings in the third branch.
        list.pause();
        type(add, R.id.add_address_layout_et_name, "考拉三店");
        type(add, R.id.add_address_layout_et_address, "和平路3号");
        type(add, R.id.add_address_layout_et_phone, "010-3");
        click(add, R.id.add_address_layout_btn_add);
        waitForToast("添加成功");
        list.resume();
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("考拉三店 和平路3号 010-3", row(lv, 2));
    }

    @Test
    public void alipayBindRefuseEmptyAndUnbind() throws Exception {
        ActivityController<? extends Activity> bind = fromSettings(R.id.shanghu_set_layout_rl_zhifubaobangdin);
        Activity b = bind.get();
        assertEquals("未绑定支付宝", text(b.findViewById(R.id.bindzhifubao_layout_tv_isbind)));
        click(b, R.id.bindzhifubao_layout_rl_content);
        Activity up = started(b).get();
        bind.pause();
        type(up, R.id.alipay_info_layout_et_name, "张三");
        click(up, R.id.alipay_info_layout_btn_ok);
        // A name with no account is refused with the incomplete-info toast before anything is
        // sent.
        assertEquals("请完整信息", latestToast());
        type(up, R.id.alipay_info_layout_et_account, "zs@alipay.com");
        click(up, R.id.alipay_info_layout_btn_ok);
        waitForToast("绑定成功");
        bind.resume();
        waitUntil(() -> "已绑定".equals(text(b.findViewById(R.id.bindzhifubao_layout_tv_isbind))));
        assertEquals("张三zs@alipay.com", text(b.findViewById(R.id.bindzhifubao_layout_tv_name))
                + text(b.findViewById(R.id.bindzhifubao_layout_tv_account)));
        click(b, R.id.bindzhifubao_layout_rl_content);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "未绑定支付宝".equals(text(b.findViewById(R.id.bindzhifubao_layout_tv_isbind))));
        assertEquals("none", branch().getString("pay_id"));
    }

    @Test
    public void alipayBindScreenBearsABranchTheServerDoesNotList() throws Exception {
        login("0", "9", "1000", "", BOSS_PASSWORD);
        Activity b = Robolectric.buildActivity(BindZhiFuBaoActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1500; // the answer (code 100, no branch) comes and is handled
        waitUntil(() -> System.currentTimeMillis() > end);
        // With no branch in the answer, the screen keeps its unbound text.
        assertEquals("未绑定支付宝", text(b.findViewById(R.id.bindzhifubao_layout_tv_isbind)));
    }

    @Test
    public void adImagesSetDeleteSaveAndShowAgain() throws Exception {
        Activity page = Robolectric.buildActivity(YeMianSetActivity.class).setup().get();
        ListView lv = page.findViewById(R.id.yemianset_lv);
        // Once the loading area is gone the list has its five ad slots.
        waitUntil(() -> page.findViewById(R.id.yemianset_ll_loading_area_jiazai).getVisibility() == View.GONE);
        assertEquals(5, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        popup(R.id.yemianset_canmer_select_layout_btn_select).performClick();
        pickPhoto(page);
        // A slot holding an http URL means its upload has finished.
        waitUntil(() -> ((String) lv.getAdapter().getItem(0)).startsWith("http"));
        shadowOf(lv).performItemClick(2);
        popup(R.id.yemianset_canmer_select_layout_btn_paizhao).performClick();
        File shot = takePhoto(page);
        waitUntil(() -> ((String) lv.getAdapter().getItem(2)).startsWith("http"));
        shadowOf(lv).performItemClick(3);
        popup(R.id.yemianset_canmer_select_layout_btn_paizhao).performClick();
        cancelCamera(page);
        // A cancelled capture leaves slot 3 holding the string "null", which is the marker for an
        // empty slot.
        assertEquals("null", lv.getAdapter().getItem(3));
        String ad = (String) lv.getAdapter().getItem(2);
        assertServes(ad, "/files/ads_", shot);
        shadowOf(lv).performItemClick(0);
        popup(R.id.yemianset_canmer_select_layout_delete).performClick();
        click(page, R.id.yemianset_btn_ok);
        waitForToast("上传成功");
        // Slot 0 was deleted, so the saved ads string is the one remaining URL followed by the
        // &sp; separator.
        assertEquals(ad + "&sp;", branch().getString("ads"));

        ListView again = Robolectric.buildActivity(YeMianSetActivity.class).setup().get().findViewById(R.id.yemianset_lv);
        // A fresh screen reads the ads back. The remaining image now sits in slot 0, and its
        // picture view is visible.
        waitUntil(() -> ad.equals(again.getAdapter().getItem(0)));
        View slot = again.getAdapter().getView(0, null, again);
        assertEquals(View.VISIBLE, slot.findViewById(R.id.yemianset_lv_item_layout_iv_pic).getVisibility());
    }

    @Test
    public void adPageEmptyAdsUnfinishedUploadsAndLoadErrors() throws Exception {
        // Clears the ads on the server so every slot starts empty.
        post("Shops/Shops/UpdateShop", "shop_id=" + SHOP + "&shop_id2=1&ads=");
        Activity page = Robolectric.buildActivity(YeMianSetActivity.class).setup().get();
        ListView lv = page.findViewById(R.id.yemianset_lv);
        waitUntil(() -> page.findViewById(R.id.yemianset_ll_loading_area_jiazai).getVisibility() == View.GONE);
        shadowOf(lv).performItemClick(1);
        popup(R.id.yemianset_canmer_select_layout_btn_select).performClick();
        // The unknown URI yields an empty stream, so picking it leaves slot 1 as "null".
        shadowOf(page.getContentResolver()).registerInputStreamSupplier(UNKNOWN, () -> new ByteArrayInputStream(new byte[0]));
        pickUnknown(page);
        assertEquals("null", lv.getAdapter().getItem(1));
        shadowOf(lv).performItemClick(1);
        popup(R.id.yemianset_canmer_select_layout_btn_select).performClick();
        pickPhoto(page);
        // Saving while an upload is still running is refused with the try-later toast.
        click(page, R.id.yemianset_btn_ok); // while the image uploads
        assertEquals("请稍后再试", latestToast());
        waitUntil(() -> ((String) lv.getAdapter().getItem(1)).startsWith("http"));
        String ad = (String) lv.getAdapter().getItem(1);
        // With the server stopped, the upload for slot 3 fails with the image-error toast. The
        // restarted server then accepts a save that holds only slot 1's URL.
        server.stop();
        shadowOf(lv).performItemClick(3);
        popup(R.id.yemianset_canmer_select_layout_btn_select).performClick();
        pickPhoto(page);
        waitForToast("获取图片失败");
        server = startServer();
        click(page, R.id.yemianset_btn_ok);
        waitForToast("上传成功");
        assertEquals(ad + "&sp;", branch().getString("ads"));

        login("1", "1", "1001", "1001", "111111"); // the shop login refuses a manager's password
        Robolectric.buildActivity(YeMianSetActivity.class).setup();
        // Loading ads with those credentials gives the server-error toast. With the server down it
        // gives the network toast and still hides the loading area.
        waitForToast("服务器错误");
        server.stop();
        Activity offline = Robolectric.buildActivity(YeMianSetActivity.class).setup().get();
        waitForToast("请检查网络设置");
        assertEquals(View.GONE, offline.findViewById(R.id.yemianset_ll_loading_area_jiazai).getVisibility());
    }

    static ActivityController<? extends Activity> fromSettings(int row) throws Exception {
        Activity set = settings();
        click(set, row);
        return started(set);
    }

    static Activity settings() {
        return Robolectric.buildActivity(ShanghuSetActivity.class).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    static String row(ListView lv, int i) {
        // Builds a fresh row view for position i, then joins its name, address and phone with
        // single spaces and trims the trailing space.
        View v = lv.getAdapter().getView(i, null, lv);
        String s = "";
        for (int id : new int[]{R.id.add_address_listview_layout_tv_shop_name, R.id.add_address_listview_layout_tv_address_name,
                R.id.add_address_listview_layout_tv_phoneNumber}) s += ((TextView) v.findViewById(id)).getText() + " ";
        return s.trim();
    }

    /** The gallery app answers the pick with the photo. */
    void pickPhoto(Activity a) {
        // Answers the pending gallery intent with RESULT_OK and the photo's media URI.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse(MEDIA + photo)));
    }

    /**
     * Its authority is not the media one, so Media never answers queries for it.
     */
    static final Uri UNKNOWN = Uri.parse("content://none/x");

    /** The gallery app answers with an image the media store has no row for. */
    static void pickUnknown(Activity a) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(UNKNOWN));
    }

    static void cancelCamera(Activity a) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    }

    /** The camera app writes a photo where the capture intent asks. */
    static File takePhoto(Activity a) throws Exception {
        Intent capture = shadowOf(a).getNextStartedActivity();
        // Writes a PNG to the file path named by the capture intent's EXTRA_OUTPUT URI, then
        // reports RESULT_OK with no data, the way a camera app does.
        File shot = writeImage(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        return shot;
    }

    static File writeImage(File f) throws Exception {
        try (OutputStream out = new FileOutputStream(f)) {
            // An 8x8 bitmap compressed to PNG at quality 100; the class's NATIVE graphics mode
            // makes compress write real image bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void assertServes(String url, String dir, File f) throws Exception {
        assertTrue(url, url.contains(dir));
        // Downloads the URL and compares it byte for byte with the local file, so the server must
        // serve exactly what was uploaded.
        assertArrayEquals(Files.readAllBytes(f.toPath()), new URL(url).openStream().readAllBytes());
    }

    /** Branch 1 as the stand-in keeps it. */
    static JSONObject branch() {
        try {
            // Checked exceptions are wrapped so branch() can be called inside waitUntil lambdas.
            return post("Shops/Shops/ShowShops", "shop_id=" + SHOP + "&shop_id2=1").getJSONArray("data").getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
