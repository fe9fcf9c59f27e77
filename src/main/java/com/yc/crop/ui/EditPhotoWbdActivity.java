/*
 * Lets the user apply a colour-matrix filter, add text and sticker overlays and crop a photo, then
 * saves the rendered picture and an editable project record. initView loads the picture from the
 * "path" extra, or from a stored project when "projectId" is given. After the first layout it
 * builds the crop helper and, after a short delay, positions the built-in text overlay and
 * restores any saved overlays. The type tabs switch which panel is visible, and setData refills
 * the shared mData list and installs a filter or sticker adapter. Both finish paths render
 * cjLayoutPhoto to a bitmap and save it, then call back, which stores the project and either
 * returns the path to the caller or opens ShareNmdActivity.
 */
package com.yc.crop.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.FileUtilOld;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;
import com.yc.crop.adapter.DataAdapter;
import com.yc.crop.adapter.StickersAdapter;
import com.yc.crop.adapter.TypeAdapter;
import com.yc.crop.entity.DataEntity;
import com.yc.crop.entity.TypeEntity;
import com.yc.crop.editor.EditorState;
import com.yc.crop.editor.ProjectStore;
import com.yc.crop.utils.ColorMatrixUtils;
import com.yc.crop.utils.CropBitmapUtils;
import com.yc.crop.utils.SaveUtils;
import com.yc.crop.widget.CropView;
import com.yc.crop.widget.EditView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPhotoWbdActivity extends BasisBaseActivity {
    private RecyclerView type,data;
    private CommonRecyclerAdapter dataAdapter;
    private TypeAdapter typeAdapter;
    /**
     * The four tabs; a tab's list position is the click index 0..3, while its type value 1..4 is
     * what setData receives, and only types 1 and 3 fill the data list.
     */
    private List<TypeEntity> types = new ArrayList<>();
    /**
     * Shared backing list for whichever adapter setData last installed; click listeners index into
     * it, so it must match that adapter.
     */
    private List<DataEntity> mData = new ArrayList<>();
    private CropView cropView;
    private View cjLayout;
    private ImageView photo;
    private String imgPath;
    private CropBitmapUtils bitmapUtils;
    private Bitmap bitmap;
    private FrameLayout layout;
    private String className;
    private FrameLayout cjLayoutPhoto;
    private CommonDialog commonDialog;
    private EditView editView;
    /**
     * Overlays added through createEditView, not the built-in editView from the layout; an entry
     * leaves the list through its RemoveListener.
     */
    private List<EditView> editViews = new ArrayList<>();
    /**
     * Set only from the intent; null means back saves under a new random id, and onDestroy skips
     * ProjectStore.closed.
     */
    private String projectId;
    /**
     * 0 means no filter; a value n selects ColorMatrixUtils.color entry n - 1, matching the filter
     * list's adapter positions.
     */
    private int filter;
    private JSONArray layers;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_photo);
        // FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        commonDialog = new CommonDialog(this);
        commonDialog.setDesc("确定裁剪后，将直接生成编辑后的图片，并结束此次编辑，是否确定裁剪");
        commonDialog.setcancel("继续编辑");
        commonDialog.setOk("确定裁剪");
        commonDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                //保存裁剪区域图片
                clearPhotoEdit();
                // Overlay edit state is reset on the built-in and added overlays before the frame
                // is captured, as in the title-button path.
                editView.setEditView();
                Bitmap newBitmap = BitmapUtils.getViewBp(cjLayoutPhoto);
                int[] location = cropView.getLocation();
                // location holds left, top, right and bottom in the parent's coordinates, so the
                // frame's offset is subtracted; for example {120, 200, 520, 600} with the frame at
                // left 20, top 50 gives x 100, y 150 and a 400 by 400 crop.
                Bitmap cropped = Bitmap.createBitmap(newBitmap, location[0] - cjLayoutPhoto.getLeft(), location[1] - cjLayoutPhoto.getTop(), location[2] - location[0], location[3] - location[1]);
                String path = SaveUtils.saveBitmap(cropped);
                if (DataUtils.isEmpty(path)) {
                    Toaster.toast("保存图片失败");
                    return;
                }
                back(path);
            }
        });
        className = getIntent().getStringExtra("className");
        types.add(new TypeEntity(R.drawable.lvjing, 1, "滤镜"));
        types.add(new TypeEntity(R.drawable.wenzi, 2, "文字"));
        types.add(new TypeEntity(R.drawable.tiezhi, 3, "贴纸"));
        types.add(new TypeEntity(R.drawable.jianqie, 4, "裁剪"));

        photo = findViewById(R.id.iv_edit_photo_img);
        imgPath = getIntent().getStringExtra("path");
        projectId = getIntent().getStringExtra("projectId");
        // A stored project overrides the path extra. On any load failure the screen shows the
        // message and closes, and projectId is cleared so onDestroy does not report a close for a
        // project that was never opened.
        if (projectId != null) try {
            EditorState state = ProjectStore.load(this, projectId).state;
            imgPath = state.source;
            filter = state.filter;
            layers = state.layers;
            ProjectStore.opened(projectId);
        } catch (Exception e) {
            Toaster.toast(e.getMessage());
            projectId = null;
            finish();
            return;
        }
        layout = findViewById(R.id.fl_edit_photo);
        cjLayoutPhoto = findViewById(R.id.fl_edit_layout_cj);
        cropView = findViewById(R.id.crop_view);
        cjLayout = findViewById(R.id.ll_edit_cj_layout);
        editView = findViewById(R.id.edit_view);
        editView.setEditText();
        type = findViewById(R.id.rlv_edit_type);
        type.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new TypeAdapter(this, types);
        type.setAdapter(typeAdapter);
        // Choosing a different tab sets panel visibility, moves the selection and calls setData
        // with the tab's type; for the text and crop tabs that call changes nothing. Re-tapping
        // the selected text tab re-enables text editing, and re-tapping any other selected tab
        // does nothing.
        typeAdapter.setRecyclerOnIntemClickListener((view, index) -> {
            if (typeAdapter.index != index) {
                if (index == 0) {
                    cropView.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                    cjLayout.setVisibility(View.GONE);
                    editView.cleanEdit();
                    clearPhotoEdit();
                } else if (index == 1) {
                    data.setVisibility(View.GONE);
                    cropView.setVisibility(View.GONE);
                    cjLayout.setVisibility(View.GONE);
                    editView.setVisibility(View.VISIBLE);
                    editView.setEdit(true);
                    clearPhotoEdit();
                } else if (index == 2) {
                    data.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.GONE);
                    cjLayout.setVisibility(View.GONE);
                    editView.cleanEdit();
                    clearPhotoEdit();
                } else if (index == 3) {
                    data.setVisibility(View.GONE);
                    cropView.setVisibility(View.VISIBLE);
                    cjLayout.setVisibility(View.VISIBLE);
                    editView.cleanEdit();
                    clearPhotoEdit();
                }
                typeAdapter.index = index;
                typeAdapter.notifyDataSetChanged();
                setData(types.get(index).type);
            } else {
                if (index == 1) {
                    data.setVisibility(View.GONE);
                    cropView.setVisibility(View.GONE);
                    cjLayout.setVisibility(View.GONE);
                    editView.setVisibility(View.VISIBLE);
                    editView.setEdit(true);
                    clearPhotoEdit();
                }
            }
        });
        data = findViewById(R.id.rlv_edit_data);
        data.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dataAdapter = new DataAdapter(this, mData, R.layout.activity_main_data_item2);
        data.setAdapter(dataAdapter);
        try {
            // On IOException the screen says so and closes, since there is no picture to edit.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), FileUtilOld.fileToUri(imgPath));
        } catch (IOException e) {
            e.printStackTrace();
            Toaster.toast("加载图片错误");
            finish();
            return;
        }
        // The frame has no size until its first layout pass, so the crop helper is built here, and
        // the listener removes itself so this runs once. restoreLayers scales stored fractions by
        // photo's size, so it is posted 100 ms later rather than run inside this pass.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bitmapUtils = new CropBitmapUtils(bitmap, layout.getWidth(), layout.getHeight(), photo, cropView);
                new Handler().postDelayed(() -> {
                    editView.setLocation(photo);
                    restoreLayers();
                }, 100);
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The saved filter index is applied only after this call, because setData replaces
        // dataAdapter and would discard an index set earlier.
        setData(1);
        // Only 1..color.size() is applied; 0 or a stale out-of-range value leaves the photo
        // unfiltered.
        if (filter > 0 && filter <= ColorMatrixUtils.color.size()) {
            ((DataAdapter) dataAdapter).index = filter;
            photo.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(filter - 1))));
        }
    }

    /**
     * Calls cleanEdit on each added overlay; the built-in editView is handled separately by its
     * callers.
     */
    private void clearPhotoEdit() {
        for (int i = 0; i < editViews.size(); i++) {
            editViews.get(i).cleanEdit();
        }
    }

    //数据初始化与添加
    private void setData(int type) {
        // Position 0 is the "no filter" item, followed by one thumbnail of the photo per colour
        // matrix; with three matrices there are four items, and tapping position 2 applies
        // color.get(1).
        if (type == 1) {
            data.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mData.clear();
            mData.add(new DataEntity(R.drawable.quxiaoxuanze, "图片滤镜"));
            for (int i = 0; i < ColorMatrixUtils.color.size(); i++) {
                mData.add(new DataEntity(imgPath, "图片滤镜"));
            }
            dataAdapter = new DataAdapter(this, mData, R.layout.activity_main_data_item2);
            data.setAdapter(dataAdapter);
            dataAdapter.setRecyclerOnIntemClickListener((view, index) -> {
                ((DataAdapter) dataAdapter).index = index;
                // Kept so that back can store the chosen filter in the project state.
                filter = index;
                if (index == 0) {
                    photo.clearColorFilter();
                } else {
                    photo.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(index - 1))));
                }
                dataAdapter.notifyDataSetChanged();
            });
        } else if (type == 3) {
            String packageName = getApplicationInfo().packageName;
            Resources resources = getResources();
            // Six-column grid of stickers found by resource name kx_emoji_1 to kx_emoji_145;
            // getIdentifier gives 0 for a name that does not exist.
            data.setLayoutManager(new GridLayoutManager(this, 6));
            mData.clear();
            for (int i = 1; i <= 145; i++) {
                mData.add(new DataEntity(resources.getIdentifier("kx_emoji_" + i, "drawable", packageName), "图片贴纸"));
            }
            dataAdapter = new StickersAdapter(this, mData);
            data.setAdapter(dataAdapter);
            // The tapped entry's url, here a drawable id, becomes the new overlay's image.
            dataAdapter.setRecyclerOnIntemClickListener((view, index) -> {
                //添加图片到编辑页面
                createEditView(2, mData.get(index).url);
            });
        }
    }

    /**
     * 创建编辑页面
     *
     * @param type        1,文字,2,图片
     * @param bitmapValue 图片资源
     */
    private void createEditView(int type, Object bitmapValue) {
        // The local editView shadows the field. A new overlay starts at 152 by 61 dp with minimum
        // size 100 by 61 dp, holding text for type 1 and otherwise an image. Existing overlays are
        // cleared before it is added, and listing it in editViews lets later clears and saveLayers
        // include it.
        EditView editView = new EditView(this);
        editView.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtils.dip2px(152), DeviceUtils.dip2px(61)));
        editView.setMinimumWidth(DeviceUtils.dip2px(100));
        editView.setMinimumHeight(DeviceUtils.dip2px(61));
        if (type == 1) {
            editView.setEditText();
        } else {
            editView.setImageView(bitmapValue);
        }
        editView.setLocation(photo);
        editView.setRemoveListener(new EditView.RemoveListener() {
            @Override
            public void remove(EditView editView) {
                editViews.remove(editView);
            }

            @Override
            public void update() {
                // Any overlay reporting an update clears edit state on every added overlay.
                clearPhotoEdit();
            }
        });
        clearPhotoEdit();
        editViews.add(editView);
        cjLayoutPhoto.addView(editView);
    }

    @Override
    protected void initData() {
        setTitleText("编辑图片");
        rightText.setText("完成");
        rightText.setVisibility(View.VISIBLE);
        // The title's right text routes to this activity's click handling, which leads to
        // baseClick.
        rightText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // bitmap is still null when initView closed before loading it; the empty catch absorbs
        // that failure so the project is still reported closed.
        try {
            bitmap.recycle();
        } catch (Exception e) {
        }
        // Pairs with ProjectStore.opened in initView.
        if (projectId != null) ProjectStore.closed(this, projectId);
        super.onDestroy();
    }

    /**
     * Each text and sticker overlay on the photo: its text, or its sticker's resource name or path,
     * and its position and size as fractions of the photo's.
     */
    private JSONArray saveLayers() throws JSONException {
        JSONArray layers = new JSONArray();
        List<EditView> overlays = new ArrayList<>(editViews);
        // The built-in overlay goes first, then the added ones in creation order; hidden overlays
        // are skipped.
        overlays.add(0, editView);
        for (EditView v : overlays) {
            if (v.getVisibility() != View.VISIBLE) continue;
            JSONObject layer = new JSONObject();
            // Text wins over image. An Integer image is a drawable id stored by its entry name,
            // and any other image is stored as a path string.
            if (v.getText() != null) layer.put("text", v.getText());
            else if (v.getImage() instanceof Integer) layer.put("sticker", getResources().getResourceEntryName((Integer) v.getImage()));
            else layer.put("path", v.getImage());
            // Offsets and sizes are fractions of photo's box; an overlay at x 150 and 200 px wide,
            // over a photo at left 50 and 400 px wide, stores x 0.25 and w 0.5.
            layer.put("x", (v.getX() - photo.getLeft()) / photo.getWidth());
            layer.put("y", (v.getY() - photo.getTop()) / photo.getHeight());
            layer.put("w", (double) v.getWidth() / photo.getWidth());
            layer.put("h", (double) v.getHeight() / photo.getHeight());
            layers.put(layer);
        }
        return layers;
    }

    /** Puts the reopened project's overlays back on the photo, each made by createEditView. */
    private void restoreLayers() {
        // The null check in the loop condition makes a missing layer array restore nothing.
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject layer = layers.optJSONObject(i);
            // Every layer, including a text one, becomes a new added overlay, and the last entry
            // of editViews is the one just created.
            if (layer.has("text")) createEditView(1, null);
            else if (layer.has("sticker")) createEditView(2, getResources().getIdentifier(layer.optString("sticker"), "drawable", getPackageName()));
            else createEditView(2, layer.optString("path"));
            EditView v = editViews.get(editViews.size() - 1);
            // For a text overlay the first child is taken to be its TextView.
            if (layer.has("text")) ((TextView) v.getChildAt(0)).setText(layer.optString("text"));
            // Inverse of saveLayers: w 0.5 over a 400 px photo gives 200 px, and x 0.25 with left
            // 50 gives 150.
            v.setLayoutParams(new FrameLayout.LayoutParams((int) Math.round(layer.optDouble("w") * photo.getWidth()),
                    (int) Math.round(layer.optDouble("h") * photo.getHeight())));
            v.setX(photo.getLeft() + (float) layer.optDouble("x") * photo.getWidth());
            v.setY(photo.getTop() + (float) layer.optDouble("y") * photo.getHeight());
        }
        clearPhotoEdit();
    }

    private void back(String path) {
        try {
            // Stores the loaded source bitmap and editor state, not the rendered image, under the
            // existing id or a fresh UUID; a save failure is only logged so the export still goes
            // ahead.
            ProjectStore.save(this, projectId != null ? projectId : UUID.randomUUID().toString(), bitmap, new EditorState(imgPath, filter, saveLayers()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When started from SelectPhotoOkActivity the path is returned as the result; otherwise
        // the share screen opens with it.
        if ("SelectPhotoOkActivity".equals(className)) {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), ShareNmdActivity.class);
            intent.putExtra("photo", path);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_photo_cj_qx:
                // Cancelling crop resets the crop frame; confirming shows the dialog whose ok
                // callback crops and saves.
                cropView.reset();
                break;
            case R.id.tv_edit_photo_cj_ok:
                commonDialog.myShow();
                break;
            // Tapping the photo frame ends editing on every overlay.
            case R.id.fl_edit_photo:
                editView.setEditView();
                clearPhotoEdit();
                break;
            case R.id.tv_title_right:
                editView.setEditView();
                clearPhotoEdit();
                // The done button saves the whole frame, overlays included, with no cropping.
                Bitmap newBitmap = BitmapUtils.getViewBp(cjLayoutPhoto);
                String path = SaveUtils.saveBitmap(newBitmap);
                if (DataUtils.isEmpty(path)) {
                    Toaster.toast("保存图片失败");
                    return;
                }
                back(path);
                break;
        }
    }
}
