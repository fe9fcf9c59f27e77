package com.yc.crop.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;
import com.yc.crop.adapter.BackgroundAdapter;
import com.yc.crop.adapter.PuzzleAdapter;
import com.yc.crop.adapter.ScaleAdapter;
import com.yc.crop.entity.ScaleEntity;
import com.yc.crop.event.CloseEvent;
import com.yc.crop.puzzle.PuzzleLayout;
import com.yc.crop.puzzle.PuzzleUtils;
import com.yc.crop.puzzle.SquarePuzzleView;
import com.yc.crop.utils.ColorPickGradientUtils;
import com.yc.crop.utils.SaveUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拼图: the "photos" extra (2 to 9 paths) laid into a template. Three lists below the puzzle pick
 * the template (PuzzleAdapter, which keeps every template after the first behind login and VIP),
 * the background colour that also colours the lines, and the aspect ratio. Save (tv_title_right)
 * writes the puzzle through SaveUtils and opens ShareNmdActivity.
 */
public class PuzzlesWbdActivity extends SaveDbActivity {

    private SquarePuzzleView puzzleView;
    private RecyclerView[] lists;
    private TextView[] tabs;
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<Integer> colors = Arrays.asList(R.color.puzzle_bg_white, R.color.puzzle_bg_black,
            R.color.puzzle_bg_pick, R.color.puzzle_bg_pink, R.color.puzzle_bg_yellow, R.color.puzzle_bg_blue);
    private final float[] ratios = {1f, 4f / 3, 3f / 4, 16f / 9, 9f / 16};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_puzzles_wbd);
        puzzleView = findViewById(R.id.puzzle_view);
        lists = new RecyclerView[]{findViewById(R.id.rlv_puzzle_template), findViewById(R.id.rlv_puzzle_bg), findViewById(R.id.rlv_puzzle_scale)};
        tabs = new TextView[]{findViewById(R.id.tv_puzzle_template), findViewById(R.id.tv_puzzle_bg), findViewById(R.id.tv_puzzle_scale)};
        for (int i = 0; i < 3; i++) {
            lists[i].setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            tabs[i].setOnClickListener(this);
        }
        final List<String> photos = getIntent().getStringArrayListExtra("photos");
        List<PuzzleLayout> layouts = PuzzleUtils.getLayouts(photos.size());
        puzzleView.setPuzzleLayout(layouts.get(0));
        puzzleView.setNeedDrawLine(true);
        puzzleView.setNeedDrawOuterLine(true);
        puzzleView.setBackgroundColor(0xFFFFFFFF);

        PuzzleAdapter puzzleAdapter = new PuzzleAdapter(this);
        puzzleAdapter.refreshData(layouts);
        puzzleAdapter.setOnItemClickListener((type, theme, number) -> puzzleView.setPuzzleLayout(layouts.get(number)));
        lists[0].setAdapter(puzzleAdapter);

        BackgroundAdapter bgAdapter = new BackgroundAdapter(this, colors);
        bgAdapter.colorIndex = 0;
        bgAdapter.setRecyclerOnIntemClickListener((view, position) -> {
            bgAdapter.colorIndex = position;
            bgAdapter.notifyDataSetChanged();
            setBackground(getResources().getColor(colors.get(position)));
        });
        bgAdapter.setBackgroundYsListener(this::pickColor);
        lists[1].setAdapter(bgAdapter);

        List<ScaleEntity> scales = new ArrayList<>();
        String[] names = {"1:1", "3:4", "4:3", "9:16", "16:9"};
        for (int i = 0; i < names.length; i++) {
            float r = ratios[i];
            scales.add(new ScaleEntity(DeviceUtils.dip2px(r > 1 ? 36 / r : 36), DeviceUtils.dip2px(r > 1 ? 36 : 36 * r), names[i]));
        }
        ScaleAdapter scaleAdapter = new ScaleAdapter(this, scales);
        scaleAdapter.index = 0;
        scaleAdapter.setRecyclerOnIntemClickListener((view, position) -> {
            scaleAdapter.index = position;
            scaleAdapter.notifyDataSetChanged();
            puzzleView.setRatio(ratios[position]);
        });
        lists[2].setAdapter(scaleAdapter);
        showTab(0);

        // Decoded off the UI thread; more photos get smaller copies to bound the memory.
        final int max = photos.size() <= 4 ? 1000 : 600;
        showLoadLayout();
        new Thread(() -> {
            List<Bitmap> decoded = new ArrayList<>();
            for (String path : photos) {
                decoded.add(PuzzleUtils.decode(path, max));
            }
            runOnUiThread(() -> {
                bitmaps.addAll(decoded);
                puzzleView.setPhotos(bitmaps);
                removeLoadLayout();
            });
        }).start();
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        setTitleText(DataUtils.isEmpty(title) ? "拼图" : title);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
    }

    private void showTab(int index) {
        for (int i = 0; i < 3; i++) {
            lists[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs[i].setTextColor(i == index ? 0xFFFF5A5A : 0xFF333333);
        }
    }

    private void setBackground(int color) {
        puzzleView.setBackgroundColor(color);
        puzzleView.setLineColor(color);
    }

    /** The colour-wheel item: a slider along ColorPickGradientUtils' colour bar. */
    private void pickColor() {
        SeekBar bar = new SeekBar(this);
        bar.setMax(100);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBackground(new ColorPickGradientUtils().getColor(progress / 100f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new AlertDialog.Builder(this).setTitle("选择颜色").setView(bar).setPositiveButton("确定", null).show();
    }

    @Override
    public void baseClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_title_right) {
            save();
        } else {
            for (int i = 0; i < 3; i++) {
                if (id == tabs[i].getId()) showTab(i);
            }
        }
    }

    private void save() {
        if (bitmaps.isEmpty()) {
            Toaster.toast("图片加载中，请稍候");
            return;
        }
        saveAndShare(this, puzzleView.createBitmap());
    }

    /**
     * Saves bitmap off the UI thread through SaveUtils, records it (type 1, picture) and opens
     * ShareNmdActivity with the "photo" extra; closes the photo picker and activity after.
     */
    static void saveAndShare(SaveDbActivity activity, Bitmap bitmap) {
        activity.showLoadLayout();
        new Thread(() -> {
            String url = SaveUtils.saveBitmap(bitmap);
            activity.removeLoadLayout();
            if (DataUtils.isEmpty(url)) {
                Toaster.toast("保存失败");
                return;
            }
            activity.dbHelper.save(url, 1);
            Toaster.toast("保存成功");
            Intent intent = new Intent(activity.getApplicationContext(), ShareNmdActivity.class);
            intent.putExtra("photo", url);
            activity.startActivity(intent);
            EventBus.getDefault().post(new CloseEvent("关闭图片选择界面"));
            activity.finish();
        }).start();
    }

    @Override
    protected void onDestroy() {
        for (Bitmap b : bitmaps) {
            if (b != null) b.recycle();
        }
        super.onDestroy();
    }
}
