// Stand-in for the maker's base library com.yc.basis (not served here): ui.SelectPhotoActivity.
package com.yc.basis.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonAdapter;
import com.yc.basis.base.ViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker over the media store's images, newest first. Extras "min" (default 1) and "max"
 * (default 9) bound the choice. Taps toggle photos, numbered in the order chosen; with max 1 a tap
 * replaces the choice. The title's right button (tv_title_right) confirms: below min it only
 * toasts, otherwise the screen finishes RESULT_OK with the chosen paths as the "data" string list
 * and the first one as "path".
 */
public class SelectPhotoActivity extends BasisBaseActivity {
    private static final int PERMISSION_CODE = 11010;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private final List<String> photos = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private int min, max;
    private CommonAdapter<String> adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.basis_select_photo);
        min = getIntent().getIntExtra("min", 1);
        max = Math.max(1, getIntent().getIntExtra("max", 9));
        rightText.setVisibility(View.VISIBLE);
        GridView grid = findViewById(R.id.basis_select_grid);
        adapter = new CommonAdapter<String>(this, photos, R.layout.basis_select_photo_item) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                GlideUtil.loadImage(item, holder.getView(R.id.basis_select_item_image));
                TextView check = holder.getView(R.id.basis_select_item_check);
                int n = chosen.indexOf(item);
                check.setText(n < 0 ? "" : String.valueOf(n + 1));
                check.setBackgroundResource(n < 0 ? R.drawable.basis_check_off : R.drawable.basis_check_on);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(photos.get(position)));
    }

    @Override
    protected void initData() {
        setTitleText("选择图片");
        updateCount();
        if (PermissionUtils.isPermission(this, "该操作需要存储权限，用于获取本地图片", PERMISSIONS, PERMISSION_CODE)) load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE && PermissionUtils.verificationPermission(this, PERMISSIONS)) load();
    }

    /** Reads the image paths; an image without a file path is handed on as its content Uri. */
    private void load() {
        photos.clear();
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = getContentResolver().query(table, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(1);
                photos.add(path != null ? path : Uri.withAppendedPath(table, String.valueOf(c.getLong(0))).toString());
            }
        } catch (RuntimeException e) {
            Toaster.toast("读取图片失败");
        }
        findViewById(R.id.basis_select_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.basis_select_grid).setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        if (!chosen.remove(path)) {
            if (max == 1) chosen.clear();
            if (chosen.size() >= max) {
                Toaster.toast("最多只能选择" + max + "张图片哦");
                return;
            }
            chosen.add(path);
        }
        updateCount();
        adapter.notifyDataSetChanged();
    }

    private void updateCount() {
        rightText.setText("确定(" + chosen.size() + "/" + max + ")");
    }

    @Override
    public void baseClick(View view) {
        if (view.getId() != R.id.tv_title_right) return;
        if (chosen.size() < min) {
            Toaster.toast("请最少选择" + min + "张图片");
            return;
        }
        Intent data = new Intent().putStringArrayListExtra("data", new ArrayList<>(chosen));
        if (!chosen.isEmpty()) data.putExtra("path", chosen.get(0));
        setResult(RESULT_OK, data);
        finish();
    }
}
