package com.yc.crop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.dialog.VipKeepDialog;
import com.yc.basis.entity.User;
import com.yc.basis.ui.PhotoLookActivity;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.SPUtils;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.ui.MainActivity;
import com.yc.crop.ui.MeFileSjbActivity;
import com.yc.crop.ui.SaveDbActivity;
import com.yc.crop.ui.ShareNmdActivity;
import com.yc.crop.ui.VipActivity;
import com.yc.crop.ui.fragment.MeFragment;
import com.yc.crop.ui.fragment.TwoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Tabs, saved-image grid, account page, member screen, my files and share, each from its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static String savedImage(int color) throws Exception {
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        File f = new File(File10Util.getBasePath("imagePhoto"), "s" + System.nanoTime() + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f.getAbsolutePath();
    }

    private static Activity main(int tab) {
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("tab", tab)).setup().get();
        idle();
        return main;
    }

    private static Dialog latestDialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void mainTabsFollowExtraAndBar() {
        Activity main = main(2);
        Fragment me = main.getFragmentManager().findFragmentByTag("tab2");
        assertTrue(me instanceof MeFragment);
        assertNull(main.getFragmentManager().findFragmentByTag("tab0"));
        assertTrue(main.findViewById(R.id.tv_main_me).isSelected());

        main.findViewById(R.id.tv_main_two).performClick();
        idle();
        Fragment two = main.getFragmentManager().findFragmentByTag("tab1");
        assertTrue(two instanceof TwoFragment);
        assertTrue(two.isVisible());
        assertTrue(me.isHidden());
        assertTrue(main.findViewById(R.id.tv_main_two).isSelected());
        assertFalse(main.findViewById(R.id.tv_main_me).isSelected());
    }

    @Test
    public void savedGridViewSelectDelete() throws Exception {
        String first = savedImage(Color.RED);
        Thread.sleep(5);
        String second = savedImage(Color.GREEN);
        Activity main = main(1);
        GridView gv = main.findViewById(R.id.gv_two);
        TextView button = main.findViewById(R.id.tv_two_delete);
        assertEquals(2, gv.getAdapter().getCount());
        shadowOf(gv).populateItems();

        gv.performItemClick(gv.getChildAt(0), 0, 0);
        Intent look = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoLookActivity.class.getName(), look.getComponent().getClassName());
        ArrayList<String> urls = look.getStringArrayListExtra("urls");
        assertEquals(2, urls.size());
        assertTrue(urls.contains(first) && urls.contains(second));

        assertEquals("选择", button.getText().toString());
        button.performClick();
        assertEquals("删除", button.getText().toString());
        gv.performItemClick(gv.getChildAt(0), 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        button.performClick();
        assertEquals("选择", button.getText().toString());
        assertEquals(1, gv.getAdapter().getCount());
        assertFalse(new File(urls.get(0)).exists());
        assertTrue(new File(urls.get(1)).exists());
    }

    @Test
    public void meSignInOutAndSaveToggle() {
        Activity main = main(2);
        TextView name = main.findViewById(R.id.basis_me_name);
        TextView login = main.findViewById(R.id.basis_me_login);
        assertEquals("未登录", name.getText().toString());

        login.performClick();
        Dialog d = latestDialog();
        assertTrue(d instanceof LoginDialog);
        d.findViewById(R.id.tv_login_ok).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_login_name)).setText("小明");
        d.findViewById(R.id.tv_login_ok).performClick();
        idle();
        assertFalse(d.isShowing());
        assertTrue(SPUtils.isLogin());
        assertFalse(SPUtils.isVip());
        assertEquals("小明", name.getText().toString());
        assertEquals("退出登录", login.getText().toString());

        login.performClick();
        Dialog out = latestDialog();
        assertTrue(out instanceof CommonDialog);
        assertEquals("确定要退出登录吗？", ((TextView) out.findViewById(R.id.basis_dialog_desc)).getText().toString());
        out.findViewById(R.id.basis_dialog_ok).performClick();
        idle();
        assertFalse(SPUtils.isLogin());
        assertEquals("未登录", name.getText().toString());

        ImageView save = main.findViewById(R.id.iv_me_savePhoto);
        boolean before = SPUtils.getSavePhoto();
        assertEquals(before, save.isSelected());
        save.performClick();
        assertEquals(!before, SPUtils.getSavePhoto());
        assertEquals(!before, save.isSelected());

        main.findViewById(R.id.basis_me_vip_kg).performClick();
        Intent vip = shadowOf(main).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
    }

    @Test
    public void toolPickResumesAfterPermissionGrant() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = main(0);
        RecyclerView tools = main.findViewById(R.id.rlv_one);
        tools.getChildAt(1).performClick(); // 拼图
        idle();
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoLookActivity.class.getPackage().getName() + ".SelectPhotoActivity", picker.getComponent().getClassName());
        assertEquals(9, picker.getIntExtra("max", 0));
        assertEquals(2, picker.getIntExtra("min", 0));
    }

    @Test
    public void vipStaysUnpaid() {
        Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        vip.findViewById(R.id.tv_vip_wx).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Signed out, a pay button opens the sign-in; signing in there redraws the member screen.
        Dialog login = latestDialog();
        assertTrue(login instanceof LoginDialog);
        ((EditText) login.findViewById(R.id.et_login_name)).setText("小明");
        login.findViewById(R.id.tv_login_ok).performClick();
        idle();
        assertTrue(SPUtils.isLogin());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        vip.findViewById(R.id.tv_vip_zfb).performClick();
        idle();
        assertEquals("暂不支持在线支付，无法开通会员", ShadowToast.getTextOfLatestToast());
        assertFalse(SPUtils.isVip());

        vip.onBackPressed();
        Dialog keep = latestDialog();
        assertTrue(keep instanceof VipKeepDialog);
        assertFalse(vip.isFinishing());
        keep.findViewById(R.id.basis_dialog_ok).performClick();
        assertTrue(vip.isFinishing());
    }

    @Test
    public void myFilesPhotosAndVideos() throws Exception {
        String photo = savedImage(Color.BLUE);
        new SaveDbActivity.DbHelper(app).save(photo, 1);
        File clip = new File(File10Util.getBasePath("video"), "v.mp4");
        assertTrue(clip.createNewFile());
        Activity files = Robolectric.buildActivity(MeFileSjbActivity.class).setup().get();
        RecyclerView rlv = files.findViewById(R.id.rlv_me_file);
        rlv.measure(0, 0); rlv.layout(0, 0, 900, 1600);
        assertEquals(1, rlv.getChildCount());

        rlv.getChildAt(0).findViewById(R.id.ll_me_file_item_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());

        rlv.getChildAt(0).findViewById(R.id.ll_me_file_item_delete).performClick();
        latestDialog().findViewById(R.id.basis_dialog_ok).performClick();
        assertEquals(View.VISIBLE, files.findViewById(R.id.tv_me_file_noMsg).getVisibility());
        assertTrue(new SaveDbActivity.DbHelper(app).getDataEntities(1).isEmpty());

        files.findViewById(R.id.tv_me_file_video).performClick();
        rlv.measure(0, 0); rlv.layout(0, 0, 900, 1600);
        assertEquals(1, rlv.getChildCount());
        rlv.getChildAt(0).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(clip.getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void shareResult() throws Exception {
        String photo = savedImage(Color.YELLOW);
        Activity share = Robolectric.buildActivity(ShareNmdActivity.class, new Intent().putExtra("photo", photo)).setup().get();
        idle();
        assertNotNull(((ImageView) share.findViewById(R.id.iv_share_photo)).getDrawable());
        share.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
