/*
 * Shows the picture named by the "path" extra inside a frame sized to fit its parent, and draws
 * colored grid lines over it as child views. A horizontal list of "RxC" grid choices, a gradient
 * color bar and a thickness bar all lead to setLine, which clears the frame back to the image and
 * rebuilds the lines from the current choice, color and size. setLine depends on mWidth and
 * mHeight, which are only set after the first global layout pass calls setPhotoSize. Saving
 * snapshots the frame into one image, may cut the decoded bitmap into grid pieces on a background
 * thread, then opens the share screen; any grid but the first needs login and VIP.
 */
package com.yc.crop.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.FileUtilOld;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;
import com.yc.crop.adapter.CropAdapter;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.entity.TypeEntity;
import com.yc.crop.utils.ColorPickGradientUtils;
import com.yc.crop.utils.SaveUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 切图
 */
public class CropWbdzActivity extends BasisBaseActivity {

    private SeekBar colorBar, sizeBar;
    private CropAdapter adapter;
    private TextView tvColorTab, tvSizeTab;
    private ColorPickGradientUtils gradientUtils;
    /**
     * Line color last picked from the gradient; setLine paints every grid line with it.
     */
    private int color;
    private RecyclerView typeRecycler;
    private LinearLayout typeLayout;
    private FrameLayout layout, parentLayout;
    private ImageView icon;
    /**
     * Line thickness in dp, converted with DeviceUtils.dip2px when lines are built; 1.5 matches
     * sizeBar progress 10 under the formula 0.5 + progress / 10.
     */
    private float size = 1.5f;
    private String imgPath;
    /**
     * Full decoded picture; it stays null when load fails, and saving then skips the piece split.
     */
    private Bitmap mBitmap;
    /**
     * Grid choices named "RxC": the first number is read as rows (horizontal lines) and the second
     * as columns, and index 0 is the only choice saved without login and VIP checks.
     */
    private List<TypeEntity> mData = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_crop);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTextBlack(false);
        imgPath = getIntent().getStringExtra("path");
        typeLayout = findViewById(R.id.ll_crop_type);
        colorBar = findViewById(R.id.sb_crop_color);
        sizeBar = findViewById(R.id.sb_crop_size);
        tvColorTab = findViewById(R.id.tv_crop_bj);
        tvSizeTab = findViewById(R.id.tv_crop_bk);
        // The type panel starts hidden, so the grid list shows first, the same state that a click
        // on tv_crop_bj sets.
        typeLayout.setVisibility(View.GONE);
        parentLayout = findViewById(R.id.fl_crop_fu);
        layout = findViewById(R.id.fl_crop_layout);
        icon = new ImageView(this);
        // -1 is MATCH_PARENT, so the image fills the frame that setPhotoSize sizes to the
        // picture's aspect ratio.
        icon.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        typeRecycler = findViewById(R.id.rlv_crop);
        typeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        mData.add(new TypeEntity(R.drawable.qt_2, 1, "2x2"));
        mData.add(new TypeEntity(R.drawable.qt_3, 1, "3x3"));
        mData.add(new TypeEntity(R.drawable.qt_4, 1, "4x4"));
        mData.add(new TypeEntity(R.drawable.qt_1_3, 1, "1x3"));
        mData.add(new TypeEntity(R.drawable.qt_3_1, 1, "3x1"));
        mData.add(new TypeEntity(R.drawable.qt_1_4, 1, "1x4"));
        mData.add(new TypeEntity(R.drawable.qt_4_1, 1, "4x1"));
        mData.add(new TypeEntity(R.drawable.qt_2_3, 1, "2x3"));
        mData.add(new TypeEntity(R.drawable.qt_3_2, 1, "3x2"));
        adapter = new CropAdapter(this, mData);
        typeRecycler.setAdapter(adapter);

        tvColorTab.setOnClickListener(this);
        tvSizeTab.setOnClickListener(this);

        gradientUtils = new ColorPickGradientUtils();
        initColorBar();
        // Sets color from progress 0 before any line is drawn, and the thumb shows it.
        setProColor(0);
        // Progress 10 corresponds to the default size of 1.5 dp.
        sizeBar.setProgress(10);
    }

    private void initColorBar() {
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The bar is painted with the PICKCOLORBAR color stops from the drawable's
                // top-left to bottom-right corner, rebuilt at whatever size the drawable is given.
                return new LinearGradient(0, 0, width, height,
                        ColorPickGradientUtils.PICKCOLORBAR_COLORS,
                        ColorPickGradientUtils.PICKCOLORBAR_POSITIONS, Shader.TileMode.REPEAT);
            }
        };

        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        paint.setCornerRadius(2);
        paint.setShaderFactory(shaderFactory);
        colorBar.setProgressDrawable(paint);
        colorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The thumb and the color field change first, so update rebuilds the lines in the
                // new color.
                setProColor(progress);
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setProColor(int progress) {
        // Fraction of the bar's range, e.g. progress 50 of a max of 100 gives 0.5.
        float percent = progress / (float) colorBar.getMax();

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // Kept in the field for setLine; the thumb becomes a 21 dp oval in this color with a 1.5
        // dp main_color ring, so it previews the line color.
        color = gradientUtils.getColor(percent);
        shape.setColor(color);
        shape.setSize(DeviceUtils.dip2px(21), DeviceUtils.dip2px(21));
        shape.setStroke(DeviceUtils.dip2px(1.5f), getResources().getColor(R.color.main_color));

        colorBar.setThumb(shape);
    }

    @Override
    protected void initData() {
        title.setText("切图");
        rightText.setText("保存");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        // Decodes the picture and defers frame sizing until the parent has been laid out.
        load();

        adapter.setRecyclerOnIntemClickListener((view, position) -> {
            // Tapping the entry that is already selected does nothing; otherwise the highlight
            // moves and the grid is redrawn, e.g. "2x3" gives v = 2 and h = 3, so one horizontal
            // line and two vertical ones.
            if (adapter.index != position) {
                adapter.index = position;
                adapter.notifyDataSetChanged();
                String[] split = mData.get(position).name.split("x");
                int v = Integer.parseInt(split[0]);
                int h = Integer.parseInt(split[1]);
                setLine(v, h);

            }
        });

        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Thickness grows by 0.1 dp per step from 0.5 dp: progress 0 gives 0.5 and
                // progress 25 gives 3.0.
                size = 0.5f + progress / 10f;
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void update() {
        // Redraws the selected grid after a change of color or thickness.
        String[] split = mData.get(adapter.index).name.split("x");
        int v = Integer.parseInt(split[0]);
        int h = Integer.parseInt(split[1]);
        setLine(v, h);
    }

    /**
     * Pixel size of the image frame, set in setPhotoSize; both stay 0 until the first layout pass,
     * so lines built earlier have no length.
     */
    public int mWidth, mHeight;

    private void setLine(int v, int h) {
        // Removing every child and re-adding only the image drops the old lines and keeps the
        // image as the bottom child, under the new lines.
        clean();
        // Cell height and width come from integer division, e.g. mHeight 810 with v = 3 gives y =
        // 270 and lines at 270 and 540; any remainder pixels go to the last cell.
        int y = mHeight / v;
        int x = mWidth / h;

        for (int i = 1; i < v; i++) {
            View line = new View(this);
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(mWidth, DeviceUtils.dip2px(size));
            // Moving the line up by half its thickness centers it on the cell boundary; the
            // vertical lines below are shifted the same way along x.
            lineParams.setMargins(0, y * i - DeviceUtils.dip2px(size) / 2, 0, 0);
            line.setBackgroundColor(color);
            line.setLayoutParams(lineParams);
            layout.addView(line);
        }
        for (int i = 1; i < h; i++) {
            View line = new View(this);
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(DeviceUtils.dip2px(size), mHeight);
            lineParams.setMargins(x * i - DeviceUtils.dip2px(size) / 2, 0, 0, 0);
            line.setBackgroundColor(color);
            line.setLayoutParams(lineParams);
            layout.addView(line);
        }
    }

    public void setPhotoSize(Bitmap bitmap, int parentWidth, int parentHeight) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // Images at least as wide, for their height, as the parent fill its width, narrower ones
        // its height, keeping the aspect ratio. For example, 4000x3000 at width 1080 gives height 810.
        if ((long) bitmap.getWidth() * parentHeight >= (long) bitmap.getHeight() * parentWidth) {
            lp.width = parentWidth;
            lp.height = (int) (parentWidth / (float) bitmap.getWidth() * bitmap.getHeight());
        } else {
            lp.height = parentHeight;
            lp.width = (int) (parentHeight / (float) bitmap.getHeight() * bitmap.getWidth());
        }
        // Stored so setLine spans its lines across exactly this frame size.
        mWidth = lp.width;
        mHeight = lp.height;
        layout.setLayoutParams(lp);
        icon.setImageBitmap(bitmap);
        // Starts with a 2x2 grid, the first entry in the list.
        setLine(2, 2);
    }

    private void clean() {
        layout.removeAllViews();
        layout.addView(icon);
    }

    private void load() {
        try {
            Uri uri = FileUtilOld.fileToUri(imgPath);
            // Decodes the whole picture at full resolution; an IOException skips registering the
            // listener and leaves mBitmap null.
            mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            // The parent's width and height are 0 until it is laid out, so sizing waits for the
            // first global layout pass.
            parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setPhotoSize(mBitmap, parentLayout.getWidth(), parentLayout.getHeight());
                    // The listener removes itself so the sizing runs once and later layout passes
                    // keep the frame size.
                    parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            Toaster.toast("加载图片错误");
        }


    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_crop_bj:
                // The tv_crop_bj tab shows the grid list and hides typeLayout; tv_crop_bk does the
                // reverse.
                tvColorTab.setBackgroundResource(R.drawable.bg_f6f6f6_10dp);
                tvSizeTab.setBackground(null);
                typeRecycler.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_crop_bk:
                tvSizeTab.setBackgroundResource(R.drawable.bg_f6f6f6_10dp);
                tvColorTab.setBackground(null);
                typeRecycler.setVisibility(View.GONE);
                typeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_title_right:
                /*分享操作*/
                if (adapter.index != 0 && !SPUtils.isLogin()) {
                    new LoginDialog(this).myShow();
                    return;
                }
                if (adapter.index != 0 && !SPUtils.isVip()) {
                    CommonDialog dialog = new CommonDialog(CropWbdzActivity.this);
                    dialog.setOk("立即开通");
                    dialog.setDesc("非VIP用户不能使用该功能哦，快去开通会员获取更多权限吧!");
                    dialog.setBaseDialogListener(new BaseDialogListener() {
                        @Override
                        public void ok(Object obj) {
                            startActivity(new Intent(getApplicationContext(), VipActivity.class));
                        }
                    });
                    dialog.myShow();
                    return;
                }
                // Snapshots the frame view, the image with its lines on top, into one saved file;
                // an empty path means the save failed.
                String path = SaveUtils.saveBitmap(BitmapUtils.getViewBp(layout));
                if (mBitmap != null) {
                    String[] split = mData.get(adapter.index).name.split("x");
                    // The second number is passed as xPiece (columns) and the first as yPiece
                    // (rows), the same reading setLine uses.
                    split(mBitmap, Integer.parseInt(split[1]), Integer.parseInt(split[0]));
                }
                if (DataUtils.isEmpty(path)) {
                    Toaster.toast("保存图片失败");
                } else {
                    // The share screen gets the saved grid image; finishing closes this screen
                    // while any split thread keeps running.
                    Intent intent = new Intent(getApplicationContext(), ShareNmdActivity.class);
                    intent.putExtra("photo", path);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 分割图片
     *
     * @param bitmap 需要分割的图片
     * @param xPiece 分割x轴的数量
     * @param yPiece 分割y轴的数量
     */
    public void split(Bitmap bitmap, int xPiece, int yPiece) {
        // Pieces are cut only when SPUtils.getSavePhoto() is true, and the work runs on a new
        // thread so the save click returns at once.
        if (SPUtils.getSavePhoto()) {
            new Thread() {
                @Override
                public void run() {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // Integer division: width 1000 with xPiece 3 gives 333, so pieces start at x
                    // 0, 333 and 666, and the last pixel column falls in no piece.
                    int pieceWidth = width / xPiece;
                    int pieceHeight = height / yPiece;

                    //循环分割
                    for (int i = 0; i < xPiece; i++) {
                        // The inner loop walks rows, so pieces are saved down each column before
                        // moving one column right.
                        for (int j = 0; j < yPiece; j++) {
                            Bitmap piece = Bitmap.createBitmap(bitmap, i * pieceWidth, j * pieceHeight, pieceWidth, pieceHeight);
                            //每次分割后的图片可以保存到本地，也可以直接显示
                            SaveUtils.saveBitmap(piece);
                        }
                    }
                }
            }.start();
        }
    }


}
