/*
 * Shows a menu of seven image tools, then rebuilds the body in code as a workspace for whichever
 * tool is opened: a heading, a source bar, a preview box, a status line, a tabbed settings panel
 * and a primary button. The field mode picks the tool, with -1 meaning the menu, and every
 * builder, preview and export path branches on it. Control changes go to queuePreview, which
 * debounces into runQueuedPreview and refresh; refresh gathers settings through options and
 * renders off the main thread with ExportJob.preview, while export and save render again at full
 * size and write files through ExportJob.run. Decoded photos, the logo, the preview result and the
 * matte are held in fields and recycled by releaseImages and release whenever the tool or the
 * photo set changes. Paths, mode and control values are written to the instance state bundle and
 * reapplied after recreation.
 */
package com.yc.crop.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;
import com.yc.crop.utils.CreativeEngine;
import com.yc.crop.utils.ExportJob;
import com.yc.crop.utils.GridExport;
import com.yc.crop.utils.ImageLoader;
import com.yc.crop.utils.ImageShare;
import com.yc.crop.utils.MemberAccess;
import com.yc.crop.utils.MemberBadge;
import com.yc.crop.utils.PortraitMatting;
import com.yc.crop.utils.SaveUtils;
import com.yc.crop.widget.CreativeIllustration;
import com.yc.crop.widget.RetouchView;
import com.yc.crop.widget.StudioChoiceView;
import com.yc.crop.widget.StudioUi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * create only stores the saved bundle; initView and restoreControls read it later, so restoring a
 * tool depends on create having run before initView.
 */
public class CreativeStudioActivity extends BasisBaseActivity {
    /**
     * NAMES, TOOL_ICONS, DESCRIPTIONS, PAGE_TITLES, HEADLINES, INTRO and CANVAS_COLORS are all
     * indexed by mode, so each must keep seven entries in the same tool order (0 grid, 1
     * watermark, 2 retouch brush, 3 story, 4 stitch, 5 pagination, 6 portrait matting).
     */
    public static final String[] NAMES = {"创意九宫格","批量水印 / 压缩","马赛克 / 模糊","图文故事模板","智能截图拼接","长图分页","人像抠图"};
    public static final int[] TOOL_ICONS = {R.drawable.studio_ic_creative_grid, R.drawable.studio_ic_watermark, R.drawable.studio_ic_mosaic, R.drawable.studio_ic_story, R.drawable.studio_ic_stitch, R.drawable.studio_ic_paginate, R.drawable.studio_ic_cutout};
    public static final String[] DESCRIPTIONS = {"爱心、留白、图文交错、跨格大字；模拟发布间距与顺序", "文字或Logo水印、透明度、平铺、尺寸、格式和画质", "手指涂抹局部区域，支持撤销与笔刷大小", "好物对比、旅行日记、活动记录，可自定义标题与说明", "识别相邻截图重叠，支持裁除固定页头页尾与手动校正", "按指定高度拆分长图，支持重叠区域与有序分享", "离线人像抠图，支持擦除、恢复和透明或纯色背景"};
    private static final String[] PAGE_TITLES = {"创意九宫格", "水印与压缩", "马赛克与模糊", "图文故事", "截图拼接", "长图分页", "人像抠图"};
    private static final String[] HEADLINES = {"把喜欢，铺满九格", "给作品，留一点专属", "藏起细节，放心分享", "把日常，写成一个故事", "把片段，接成完整回忆", "长长的故事，慢慢分享", "换个背景，换种心情"};
    private static final String[] INTRO = {
            "选个版式，让照片成为朋友圈的小作品。",
            "文字或 Logo，一次照顾好每一张照片。",
            "轻轻涂抹，把不想分享的细节藏起来。",
            "选几张照片，留下一段有画面的心情。",
            "按阅读顺序选截图，剩下的交给我们。",
            "分成刚刚好的篇幅，分享也可以很从容。",
            "留住画面里的你，去看看更多可能。",
    };
    /**
     * Background tint of the preview box for each mode, picked in open.
     */
    private static final int[] CANVAS_COLORS = {0xFFEDF1E8, 0xFFF5EEE4, 0xFFEDF0ED, 0xFFF5EDE6, 0xFFEAF0EF, 0xFFEFEEE5, 0xFFEAF0E8};

    /**
     * Selected photo paths in the user's order. This list is what gets saved to instance state and
     * reread by loadImages, so it outlives the decoded bitmaps.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Decoded bitmaps owned by this activity. loadImages fills them from paths (tools other than
     * 1, 3 and 4 keep only the first), and releaseImages recycles them.
     */
    private final ArrayList<Bitmap> images = new ArrayList<>();
    private final Handler previewHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks in cancelQueuedPreview can cancel the
     * pending debounced preview.
     */
    private final Runnable previewUpdate = this::runQueuedPreview;
    private SharedPreferences prefs;
    private LinearLayout root, body, controls, sourceBar, sourceActions, emptyGroup, sectionTabs, workspaceHeading;
    private ImageView previewView;
    private CreativeIllustration emptyArt;
    private TextView status, sourceCount;
    private StudioChoiceView style, format, edge, position, overlapMode, background;
    private CheckBox tiled, numbers, reverse;
    private SeekBar opacity, size, gap, quality, overlap;
    private EditText title, caption, pageHeight, trimTop, trimBottom;
    private Button primaryAction, refreshAction;
    private ScrollView settingsScroll;
    private FrameLayout previewBox;
    /**
     * result is the latest preview render. In mode 6, refresh also stores that same bitmap in
     * matte, which is why releaseImages recycles result but only clears matte.
     */
    private Bitmap logo, result, publicationPreview, matte;
    private RetouchView retouch;
    private TextView watermarkMode;
    private StudioChoiceView pagePresets;
    /**
     * mode is -1 on the menu. uncertain is the count reported by the last stitch. fullRootHeight
     * is the tallest root height seen without a keyboard. regularPanelHeight is in dp.
     */
    private int mode = -1, uncertain, fullRootHeight, imeInset, navInset, activeSection, regularPanelHeight;
    /**
     * While building is true, queuePreview is ignored so that listeners fired during setup
     * schedule no renders. pickingLogo tells onActivityResult whether the picker returned a logo
     * or photos.
     */
    private boolean direct, building, previewBusy, previewQueued, pickingLogo, keyboardLayout;
    /**
     * Consumed once by restoreControls, which sets it back to null.
     */
    private Bundle restored;
    /**
     * Parallel lists: the tab at index i toggles the panel at index i in showSection.
     */
    private final ArrayList<LinearLayout> controlSections = new ArrayList<>();
    private final ArrayList<TextView> controlTabs = new ArrayList<>();
    private String logoPath;

    @Override protected void create(Bundle savedInstanceState) { restored = savedInstanceState; }

    /**
     * picking_logo is saved because the picker activity can return after this activity has been
     * recreated.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("creative_paths", new ArrayList<>(paths));
        outState.putInt("creative_mode", mode);
        outState.putBoolean("picking_logo", pickingLogo);
        saveControls(outState);
    }

    @Override protected void initView() {
        prefs = getSharedPreferences("creative_tools", MODE_PRIVATE);
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(StudioUi.PAPER);
        // ADJUST_RESIZE lets the root shrink when the keyboard opens; updateKeyboardLayout uses
        // that shrink and the IME inset to detect the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getLayoutInflater().inflate(R.layout.g_title2, root, true);
        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes body fill the space left under the inflated title bar.
        root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        // Lets hideKeyboard move focus onto root after clearing it from an input.
        root.setFocusableInTouchMode(true);
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            imeInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            navInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            updateKeyboardLayout();
            return insets;
        });
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The baseline only grows while no keyboard inset exceeds the nav bar. For example,
            // with a full height of 2000 and a resized root of 1200, hiddenHeight is 800, which
            // updateKeyboardLayout reads as the keyboard being shown.
            if (imeInset <= navInset) fullRootHeight = Math.max(fullRootHeight, root.getHeight());
            updateKeyboardLayout();
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                // Back is ignored while an export job runs. Inside a tool reached from the menu,
                // back frees its bitmaps and rebuilds the menu. A tool launched directly, or the
                // menu itself, finishes the activity.
                if (ExportJob.isBusy(CreativeStudioActivity.this)) return;
                if (mode >= 0 && !direct) {
                    release();
                    mode = -1;
                    menu();
                } else finish();
            }
        });
        // A launch with a "mode" extra counts as direct: open then uses MemberAccess.entry instead
        // of require, and back finishes instead of returning to the menu.
        direct = getIntent().hasExtra("mode");
        String first = getIntent().getStringExtra("path");
        if (first != null) paths.add(first);
        // Saved paths replace the intent path, and a valid saved mode reopens that tool and
        // returns early so the intent's mode is not applied a second time.
        if (restored != null) {
            pickingLogo = restored.getBoolean("picking_logo", false);
            ArrayList<String> saved = restored.getStringArrayList("creative_paths");
            if (saved != null) { paths.clear(); paths.addAll(saved); }
            int savedMode = restored.getInt("creative_mode", -1);
            if (savedMode >= 0 && savedMode < NAMES.length) { open(savedMode); return; }
        }
        // open checks the index itself, so an out-of-range extra does not build a workspace.
        if (direct) open(getIntent().getIntExtra("mode", -1));
        else menu();
    }

    @Override protected void initData() { updateToolTitle(); }

    /**
     * The title shows the tool name plus a member badge inside a tool, and a plain title with the
     * badge cleared on the menu.
     */
    private void updateToolTitle() {
        setTitleText(mode < 0 ? "创作工具" : PAGE_TITLES[mode]);
        TextView title = findViewById(R.id.tv_title_title);
        if (title != null) {
            if (mode >= 0) MemberBadge.apply(title);
            else {
                title.setCompoundDrawablesRelative(null, null, null, null);
                title.setContentDescription(null);
            }
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel; at density 2.75, dp(44) gives 121.
     */
    private int dp(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    private TextView text(String value, int sp) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(0xFF233348);
        view.setPadding(dp(12), dp(8), dp(12), dp(8));
        return view;
    }
    private void styleButton(Button button, boolean primary) { StudioUi.button(button, primary); }
    /**
     * In a horizontal parent each button gets weight 1, so the buttons share the row equally; in a
     * vertical parent they span the full width.
     */
    private Button button(LinearLayout parent, String label, Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        LinearLayout.LayoutParams p = parent.getOrientation() == LinearLayout.HORIZONTAL
                ? new LinearLayout.LayoutParams(0, dp(44), 1) : new LinearLayout.LayoutParams(-1, dp(44));
        p.setMargins(dp(3), dp(4), dp(3), dp(4));
        parent.addView(button, p);
        styleButton(button, false);
        // The action runs only when no export is busy and, inside a tool, membership for the
        // current tool passes; on the menu (mode < 0) only the busy check applies.
        button.setOnClickListener(view -> { if (!ExportJob.isBusy(this) && (mode < 0 || MemberAccess.require(this, NAMES[mode]))) action.run(); });
        return button;
    }

    /**
     * Rebuilds body as a scrolling list with one card per entry in NAMES; tapping a card calls
     * open with that card's index.
     */
    private void menu() {
        updateToolTitle();
        body.removeAllViews();
        ScrollView scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(false);
        LinearLayout content = vertical();
        content.setPadding(dp(18), dp(12), dp(18), dp(20));
        scroll.addView(content);
        body.addView(scroll, new LinearLayout.LayoutParams(-1, -1));
        content.addView(copy("给照片一点新灵感", 24, StudioUi.INK, true), space(-1, -2, 0, 10));
        content.addView(copy("挑一种表达，把这一刻变成作品。", 13, StudioUi.MUTED, false), space(-1, -2, 0, 22));
        for (int i = 0; i < NAMES.length; i++) {
            int index = i;
            LinearLayout card = new LinearLayout(this);
            card.setGravity(Gravity.CENTER_VERTICAL);
            card.setPadding(dp(8), dp(10), dp(16), dp(10));
            StudioUi.surface(card, 0xFFFFFFFF, 22, 0, true);
            content.addView(card, space(-1, -2, 0, 12));
            card.addView(new CreativeIllustration(this, i, 0, true), new LinearLayout.LayoutParams(dp(92), dp(84)));
            LinearLayout column = vertical();
            TextView title = copy(NAMES[i], 16, StudioUi.INK, true);
            MemberBadge.apply(title);
            column.addView(title);
            TextView intro = copy(INTRO[i], 12, StudioUi.MUTED, false);
            intro.setLineSpacing(dp(3), 1f);
            column.addView(intro, space(-1, -2, 8, 0));
            card.addView(column, new LinearLayout.LayoutParams(0, -2, 1));
            card.setOnClickListener(view -> open(index));
        }
    // This button checks its own membership feature name inside the action, on top of the busy
    // check in button.
    MemberBadge.apply(button(content, "我的创作项目", () -> { if (MemberAccess.require(this, "多项目管理")) startActivity(new Intent(this, ProjectsActivity.class)); }));
    button(content, "抠图模型与开源许可", () -> {
        try {
            StringBuilder notice = new StringBuilder();
            String[] files = {"NOTICE.txt", "MODNet-LICENSE.txt", "ONNXRuntime-LICENSE.txt"};
            // The three asset files are appended in order with a blank line between them. Any read
            // failure aborts the whole dialog and shows a toast instead.
            for (String file : files) try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("models/" + file), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) notice.append(line).append('\n');
                notice.append('\n');
            }
            ScrollView view = new ScrollView(this);
            view.addView(text(notice.toString(), 12));
            new AlertDialog.Builder(this).setTitle("开源许可").setView(view).setPositiveButton("关闭", null).show();
        } catch (IOException e) { Toaster.toast("许可文件读取失败"); }
    });
    }
    private TextView copy(String value, int sp, int color, boolean bold) { return StudioUi.text(this, value, sp, color, bold); }
    private LinearLayout vertical() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }
    /**
     * Negative sizes pass through unchanged as MATCH_PARENT (-1) or WRAP_CONTENT (-2); other
     * values and both margins are in dp. For example, space(-1, 44, 0, 12) is full width and 44 dp
     * tall with a 12 dp bottom margin.
     */
    private LinearLayout.LayoutParams space(int width, int height, int top, int bottom) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width < 0 ? width : dp(width), height < 0 ? height : dp(height));
        p.topMargin = dp(top);
        p.bottomMargin = dp(bottom);
        return p;
    }
    /**
     * Adds to whichever panel section made current, so section must be called before any label,
     * help, input, slider or check.
     */
    private void label(String value) {
        TextView label = copy(value, 12, StudioUi.MUTED, false);
        controls.addView(label, space(-1, -2, 2, 8));
    }
    private void help(String value) {
        TextView note = copy(value, 11, StudioUi.MUTED, false);
        note.setLineSpacing(dp(3), 1f);
        controls.addView(note, space(-1, -2, 6, 6));
    }
    /**
     * The visual kind comes from the label text: 1 for the two template labels, 2 for the
     * export-background label, 0 otherwise. Renaming a label therefore changes how the chooser
     * looks.
     */
    private StudioChoiceView spinner(String desc, String[] values, int selected) {
        label(desc);
        int kind = desc.equals("九宫格模板") || desc.equals("故事版式") ? StudioChoiceView.TEMPLATES
                : desc.equals("导出背景") ? StudioChoiceView.COLORS : StudioChoiceView.CHIPS;
        StudioChoiceView spinner = new StudioChoiceView(this, values, kind, mode);
        spinner.setSelection(selected);
        controls.addView(spinner, space(-1, -2, 0, 10));
        // Every selection refreshes the brush and dependent controls, but a preview is queued only
        // when the selection actually changed.
        spinner.setOnSelectionChanged((position, changed) -> {
            if (emptyArt != null && (desc.equals("九宫格模板") || desc.equals("故事版式"))) emptyArt.setVariant(position);
            applyBrushSettings();
            updateConditionalControls();
            if (changed) queuePreview();
        });
        return spinner;
    }
    /**
     * Number fields accept at most 5 digits and text fields at most 80 characters. Each keystroke
     * calls queuePreview, whose debounce coalesces typing into one render.
     */
    private EditText input(String desc, String value, boolean number) {
        label(desc);
        EditText edit = new EditText(this);
        edit.setText(value);
        edit.setHint(number ? "输入数值" : "写点你想说的话…");
        edit.setTextSize(14);
        edit.setTextColor(StudioUi.INK);
        edit.setHintTextColor(0xFFA2AAA2);
        edit.setSingleLine(true);
        edit.setPadding(dp(14), 0, dp(14), 0);
        StudioUi.surface(edit, 0xFFF5F6F1, 13, 0, false);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(number ? 5 : 80)});
        if (number) edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        controls.addView(edit, space(-1, 44, 0, 12));
        edit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { queuePreview(); }
            @Override public void afterTextChanged(Editable s) { }
        });
        return edit;
    }
    /**
     * The value label updates live while dragging. Touching the thumb cancels any pending preview
     * and releasing it queues one, so a drag renders only once at the end.
     */
    private SeekBar slider(String desc, int max, int value) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = copy(desc, 12, StudioUi.INK, false);
        TextView number = copy(sliderValue(desc, value), 12, StudioUi.CORAL, true);
        row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(number);
        controls.addView(row, space(-1, -2, 2, 2));
        SeekBar bar = new SeekBar(this);
        bar.setMax(max);
        bar.setProgress(value);
        bar.setProgressTintList(ColorStateList.valueOf(StudioUi.CORAL));
        bar.setThumbTintList(ColorStateList.valueOf(StudioUi.CORAL));
        bar.setProgressBackgroundTintList(ColorStateList.valueOf(StudioUi.LINE));
        controls.addView(bar, space(-1, 38, 0, 8));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { number.setText(sliderValue(desc, progress)); if (fromUser) applyBrushSettings(); }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { cancelQueuedPreview(); }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { queuePreview(); }
        });
        return bar;
    }
    /**
     * The unit suffix is picked from keywords in the label: a label containing the opacity word
     * with value 65 shows "65%", and the photo-gap label with value 8 shows "8 px".
     */
    private String sliderValue(String desc, int value) {
        return value + (desc.contains("透明度") || desc.contains("画质") || desc.contains("比例") ? "%" : desc.contains("间距") || desc.contains("像素") ? " px" : "");
    }
    private CheckBox check(String desc, boolean value) {
        CheckBox box = new CheckBox(this);
        box.setText(desc);
        box.setTextSize(12);
        box.setTextColor(StudioUi.INK);
        box.setButtonTintList(ColorStateList.valueOf(StudioUi.CORAL));
        box.setChecked(value);
        box.setMinHeight(dp(44));
        controls.addView(box, space(-1, -2, 0, 2));
        box.setOnCheckedChangeListener((b, checked) -> queuePreview());
        return box;
    }
    /**
     * Creates a settings panel, makes it the target for the following control builders and adds a
     * tab; the tab's index equals the panel's position in controlSections.
     */
    private void section(String name) {
        LinearLayout panel = vertical();
        panel.setPadding(dp(16), dp(10), dp(16), dp(8));
        controlSections.add(panel);
        controls = panel;
        TextView tab = copy(name, 13, StudioUi.MUTED, false);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(dp(14), 0, dp(14), 0);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(-2, dp(40));
        tabParams.rightMargin = dp(4);
        sectionTabs.addView(tab, tabParams);
        int index = controlTabs.size();
        controlTabs.add(tab);
        tab.setOnClickListener(view -> { hideKeyboard(); showSection(index); });
    }
    private void showSection(int index) {
        // The index is clamped into range, so 5 with three sections shows section 2. With no
        // sections the clamp gives 0 and the loop does nothing.
        activeSection = Math.max(0, Math.min(controlSections.size() - 1, index));
        for (int i = 0; i < controlSections.size(); i++) {
            controlSections.get(i).setVisibility(i == activeSection ? View.VISIBLE : View.GONE);
            TextView tab = controlTabs.get(i);
            tab.setSelected(i == activeSection);
            tab.setTextColor(i == activeSection ? StudioUi.INK : StudioUi.MUTED);
            StudioUi.surface(tab, i == activeSection ? 0xFFEEEFE7 : 0, 12, 0, true);
        }
    }
    /**
     * Clears references to the previous tool's controls so the null checks in saveControls,
     * restoreControls and options see only controls the current tool built.
     */
    private void clearControls() {
        pagePresets = null;
        background = null;
        overlapMode = style = position = edge = format = null; trimBottom = trimTop = null; pageHeight = caption = title = null;
        overlap = quality = gap = size = opacity = null; reverse = numbers = tiled = null;
        watermarkMode = null;
        controlSections.clear();
        controlTabs.clear();
    }
    private void open(int index) {
        if (index < 0 || index >= NAMES.length) return;
        // If access is refused, the menu is rebuilt only when no tool was open; otherwise the
        // current workspace stays as it is.
        if (!(direct ? MemberAccess.entry(this, NAMES[index]) : MemberAccess.require(this, NAMES[index]))) {
            if (mode < 0) menu();
            return;
        }
        // Cancels the pending preview and frees the old tool's bitmaps before the fields are
        // reused, then sets building so setup listeners stay silent.
        cancelQueuedPreview();
        release();
        clearControls();
        building = true;
        mode = index;
        activeSection = 0;
        updateToolTitle();
        body.removeAllViews();
        LinearLayout heading = vertical();
        workspaceHeading = heading;
        heading.setPadding(dp(22), dp(10), dp(22), dp(12));
        TextView headline = copy(HEADLINES[mode], 21, StudioUi.INK, true);
        headline.setMaxLines(2);
        heading.addView(headline);
        TextView description = copy(INTRO[mode], 12, StudioUi.MUTED, false);
        description.setLineSpacing(dp(3), 1f);
        heading.addView(description, space(-1, -2, 7, 0));
        body.addView(heading);

        LinearLayout source = new LinearLayout(this);
        sourceBar = source;
        source.setGravity(Gravity.CENTER_VERTICAL);
        source.setPadding(dp(22), 0, dp(18), 0);
        sourceCount = copy("你的创作画布", 12, StudioUi.MUTED, false);
        source.addView(sourceCount, new LinearLayout.LayoutParams(0, -2, 1));
        sourceActions = new LinearLayout(this);
        Button replace = new Button(this);
        replace.setText("更换");
        styleButton(replace, false);
        sourceActions.addView(replace, space(-2, 40, 0, 0));
        // Reopens the photo picker, which replaces the whole selection.
        replace.setOnClickListener(view -> { if (!ExportJob.isBusy(this)) pick(false); });
        // The reorder button exists only for the multi-photo tools: watermark, story and stitch.
        if (mode == 1 || mode == 3 || mode == 4) {
            Button order = new Button(this);
            order.setText("排列");
            styleButton(order, false);
            LinearLayout.LayoutParams orderParams = space(-2, 40, 0, 0);
            orderParams.leftMargin = dp(6);
            sourceActions.addView(order, orderParams);
            order.setOnClickListener(view -> { if (!ExportJob.isBusy(this)) orderDialog(); });
        }
        refreshAction = new Button(this);
        // In mode 6 this button reruns matting; requestRefresh asks for confirmation first if
        // brush strokes exist.
        refreshAction.setText(mode == 6 ? "重抠" : "预览");
        styleButton(refreshAction, false);
        LinearLayout.LayoutParams refreshParams = space(-2, 40, 0, 0);
        refreshParams.leftMargin = dp(6);
        sourceActions.addView(refreshAction, refreshParams);
        refreshAction.setOnClickListener(view -> requestRefresh());
        source.addView(sourceActions);
        body.addView(source, space(-1, 44, 0, 5));

        previewBox = new FrameLayout(this);
        StudioUi.surface(previewBox, CANVAS_COLORS[mode], 24, 0, false);
        previewBox.setClipToOutline(true);
        previewBox.setPadding(dp(10), dp(10), dp(10), dp(10));
        previewView = new ImageView(this);
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewView.setContentDescription("作品效果预览");
        previewBox.addView(previewView, new FrameLayout.LayoutParams(-1, -1));
        emptyGroup = vertical();
        emptyGroup.setGravity(Gravity.CENTER);
        emptyGroup.setPadding(dp(10), dp(8), dp(10), dp(8));
        emptyArt = new CreativeIllustration(this, mode, 0, false);
        emptyGroup.addView(emptyArt, new LinearLayout.LayoutParams(-1, 0, 1));
        TextView emptyText = copy(mode == 1 || mode == 3 || mode == 4 ? "选几张照片，把灵感放进来" : "选一张照片，把灵感放进来", 13, 0xFF647667, false);
        emptyText.setGravity(Gravity.CENTER);
        emptyGroup.addView(emptyText, space(-1, -2, 0, 8));
        previewBox.addView(emptyGroup, new FrameLayout.LayoutParams(-1, -1));
        // The empty placeholder fills the preview box until images load; updateWorkspace hides it
        // once any photo is present.
        emptyGroup.setOnClickListener(view -> { if (!ExportJob.isBusy(this)) pick(false); });
        emptyGroup.setContentDescription("添加照片，开始" + NAMES[mode]);
        emptyGroup.setFocusable(true);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(-1, 0, 1);
        previewParams.setMargins(dp(18), 0, dp(18), 0);
        body.addView(previewBox, previewParams);

        status = copy("先选一个喜欢的样式，再放入你的照片。", 11, StudioUi.MUTED, false);
        status.setPadding(dp(22), dp(7), dp(22), dp(7));
        status.setMaxLines(2);
        status.setMinHeight(dp(34));
        status.setGravity(Gravity.CENTER_VERTICAL);
        body.addView(status, space(-1, -2, 0, 0));

        LinearLayout panel = vertical();
        StudioUi.surface(panel, 0xFFFFFFFF, 23, 0, false);
        LinearLayout.LayoutParams panelParams = space(-1, -2, 2, 0);
        panelParams.setMargins(dp(14), dp(2), dp(14), 0);
        body.addView(panel, panelParams);
        HorizontalScrollView tabScroll = new HorizontalScrollView(this);
        tabScroll.setHorizontalScrollBarEnabled(false);
        sectionTabs = new LinearLayout(this);
        sectionTabs.setPadding(dp(8), dp(7), dp(8), 0);
        tabScroll.addView(sectionTabs);
        panel.addView(tabScroll);
        ScrollView panelScroll = new ScrollView(this);
        settingsScroll = panelScroll;
        panelScroll.setFillViewport(false);
        panelScroll.setVerticalScrollBarEnabled(false);
        LinearLayout scroll = vertical();
        panelScroll.addView(scroll);
        int baseHeight = getResources().getConfiguration().screenHeightDp < 700 ? 138 : 148;
        // 系统字号放大时相应加高设置面板
        float extraFont = Math.max(0f, getResources().getConfiguration().fontScale - 1f);
        // For example, a font scale of 1.3 adds round(64 × 0.3) = 19 dp, making the panel 157 dp
        // or 167 dp.
        regularPanelHeight = baseHeight + Math.round(64f * extraFont);
        panel.addView(panelScroll, space(-1, regularPanelHeight, 0, 0));
        // Each block below builds the sections for a single mode; the fields it leaves null are
        // the ones options and render never read for that mode.
        if (mode == 0) {
            section("版式");
            style = spinner("九宫格模板", new String[]{"经典整图", "爱心拼图", "四周留白", "图文交错", "跨格大字"}, 0);
            section("文字");
            title = input("写一句你的心情", "记录美好", false);
            help("文字会出现在图文交错、跨格大字版式中。");
            section("发布效果");
            gap = slider("照片间距", 40, 8);
            numbers = check("显示发布序号", true);
            reverse = check("倒序预览发布顺序", false);
            help("序号只在预览中显示，保存的九张图片不含序号。");
        }
        if (mode == 1) {
            section("水印内容");
            title = input("你的专属签名", prefs.getString("watermark_text", "我的作品"), false);
            // Takes the label TextView that input added just before the EditText, so
            // updateWatermarkSource can reword it; this depends on input adding the label first.
            watermarkMode = (TextView) controls.getChildAt(0);
            LinearLayout sourceButtons = new LinearLayout(this);
            button(sourceButtons, "选择 Logo", () -> pick(true));
            // Switching to text drops the logo from the field and from prefs, so the next render
            // uses the title text.
            button(sourceButtons, "使用文字", () -> {
                logoPath = null;
                prefs.edit().remove("logo_path").apply();
                if (logo != null) { logo.recycle(); logo = null; }
                status.setText("已换成文字水印");
                queuePreview();
            });
            // Compress-only also empties the title, so neither a logo nor text is drawn, and then
            // jumps to the third tab, which holds the save settings.
            button(sourceButtons, "仅压缩", () -> {
                logoPath = null;
                prefs.edit().remove("logo_path").apply();
                if (logo != null) { logo.recycle(); logo = null; }
                title.setText("");
                updateWatermarkSource();
                queuePreview();
                showSection(2);
            });
            controls.addView(sourceButtons);
            section("水印样式");
            // Watermark controls start from the values options last stored in prefs, so settings
            // carry over between sessions.
            position = spinner("放在哪里", new String[]{"左上", "居中", "右下"}, prefs.getInt("position", 2));
            opacity = slider("水印透明度", 100, prefs.getInt("opacity", 65));
            size = slider("水印大小", 100, prefs.getInt("size", 40));
            tiled = check("铺满整张照片", prefs.getBoolean("tiled", false));
            section("保存设置");
            edge = spinner("照片尺寸", new String[]{"保留编辑尺寸", "2048 像素", "1080 像素", "720 像素"}, prefs.getInt("edge", 1));
            format = spinner("图片格式", new String[]{"PNG · 透明背景", "JPEG · 文件更小"}, prefs.getInt("format", 1));
            quality = slider("JPEG 画质", 100, prefs.getInt("quality", 92));
            help("保留照片比例，小尺寸照片不会被放大。");
        }
        if (mode == 2) {
            section("画笔");
            style = spinner("想要哪种效果", new String[]{"马赛克", "柔化模糊"}, 0);
            size = slider("笔刷大小", 80, 18);
            section("修整");
            brushActions();
            help("单指涂抹，双指放大或移动照片。撤销可以找回上一笔。");
        }
        if (mode == 3) {
            section("版式");
            style = spinner("故事版式", new String[]{"好物对比 · 2张", "旅行日记 · 4张", "活动记录 · 6张"}, 0);
            section("文字");
            title = input("给故事起个名字", "", false);
            caption = input("再添一句小记", "", false);
            help("按你选择照片的先后顺序排版。");
        }
        if (mode == 4) {
            section("拼接方式");
            overlapMode = spinner("怎样连接片段", new String[]{"自动识别", "手动衔接"}, 0);
            overlap = slider("手动衔接比例", 80, 20);
            help("自动模式寻找重复画面；手动模式可自行微调比例。");
            section("裁掉页头页尾");
            // These are percentages; options accepts 0 to 30 and turns anything else, including an
            // empty field, into an error message.
            trimTop = input("去掉顶部固定区域（%）", "0", true);
            trimBottom = input("去掉底部固定区域（%）", "0", true);
            help("可输入 0～30；例如去掉每张截图重复的导航栏。");
        }
        if (mode == 5) {
            section("分页");
            // Built directly instead of through spinner, so it has no label and no preview side
            // effects of its own.
            pagePresets = new StudioChoiceView(this, new String[]{"短篇 · 1080", "舒适 · 1600", "长篇 · 2400"}, StudioChoiceView.CHIPS, mode);
            pagePresets.setSelection(1);
            controls.addView(pagePresets, space(-1, -2, 0, 8));
            pagePresets.setOnSelectionChanged((position, changed) -> {
                // Writing the height text fires that field's watcher, which queues the preview.
                if (changed && pageHeight != null) pageHeight.setText(String.valueOf(new int[]{1080, 1600, 2400}[position]));
            });
            pageHeight = input("自定义高度（像素）", "1600", true);
            section("页间衔接");
            // Page overlap in pixels, 0 to 300; options rejects an overlap that is not smaller
            // than the page height.
            overlap = pageOverlapSlider();
            help("相邻页面保留一点重复画面，让阅读更连贯。");
        }
        if (mode == 6) {
            section("背景");
            background = spinner("导出背景", new String[]{"透明", "白色", "浅蓝", "浅粉"}, 0);
            help("透明背景会保存为 PNG，方便用在其他作品里。");
            section("边缘修整");
            // The two trim choices become retouch modes 2 and 3 in applyBrushSettings.
            style = spinner("修整方式", new String[]{"擦除多余", "恢复人像"}, 0);
            size = slider("笔刷大小", 80, 18);
            brushActions();
            help("先一键抠图，再双指放大、单指轻轻修整。");
        }
        for (LinearLayout sectionPanel : controlSections) scroll.addView(sectionPanel);
        showSection(0);
        LinearLayout actions = new LinearLayout(this);
        actions.setGravity(Gravity.CENTER_VERTICAL);
        actions.setPadding(dp(18), dp(10), dp(18), dp(12));
        primaryAction = new Button(this);
        styleButton(primaryAction, true);
        actions.addView(primaryAction, space(-1, 50, 0, 0));
        // The primary button picks photos when none are loaded, runs matting in mode 6 before a
        // matte exists, and exports otherwise.
        primaryAction.setOnClickListener(view -> {
            hideKeyboard();
            cancelQueuedPreview();
            if (ExportJob.isBusy(this)) return;
            if (images.isEmpty()) pick(false);
            else if (mode == 6 && matte == null) refresh(); else export();
        });
        body.addView(actions);
        // Restoring while building is still true keeps the restored values from queuing previews;
        // loading images afterwards starts the first render.
        restoreControls();
        building = false;
        updateConditionalControls();
        updateWorkspace();
        if (!paths.isEmpty()) loadImages();
    }
    private void updateKeyboardLayout() {
        int hiddenHeight = Math.max(0, fullRootHeight - root.getHeight());
        // The keyboard counts as shown when the IME inset is above the nav bar inset or when the
        // root has shrunk more than 160 dp below its baseline.
        boolean keyboardVisible = imeInset > navInset || hiddenHeight > dp(160);
        keyboardLayout = keyboardVisible;
        // 只补上键盘高出导航栏、且未被布局收缩抵消的部分
        int rootPadding = keyboardVisible ? Math.max(0, imeInset - navInset - hiddenHeight) : 0;
        // For example, with an IME inset of 900, a nav inset of 120 and no shrink, the padding is
        // 780; if adjustResize already shrank the root by 780, it is 0.
        if (root.getPaddingBottom() != rootPadding) root.setPadding(0, 0, 0, rootPadding);
        if (mode < 0 || workspaceHeading == null || settingsScroll == null) return;
        // While typing, the heading, source bar and status line are hidden and the settings area
        // shrinks to 104 dp, leaving room for the preview and the field.
        int visibility = keyboardVisible ? View.GONE : View.VISIBLE;
        if (workspaceHeading.getVisibility() != visibility) {
            workspaceHeading.setVisibility(visibility);
            sourceBar.setVisibility(visibility);
            status.setVisibility(visibility);
        }
        ViewGroup.LayoutParams params = settingsScroll.getLayoutParams();
        int targetHeight = dp(keyboardVisible ? 104 : regularPanelHeight);
        if (params.height != targetHeight) {
            params.height = targetHeight;
            settingsScroll.setLayoutParams(params);
        }
    }
    /**
     * Clearing focus first and then focusing root makes sure the field loses its cursor as the
     * keyboard closes.
     */
    private void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) focused.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        root.requestFocus();
    }
    private void requestRefresh() {
        cancelQueuedPreview();
        if (ExportJob.isBusy(this)) return;
        // Matting replaces the RetouchView and its strokes, so existing strokes trigger a
        // confirmation before refresh runs.
        if (mode == 6 && retouch != null && !retouch.snapshot().isEmpty()) {
            new AlertDialog.Builder(this).setTitle("重新抠图？")
                    .setMessage("会重置当前的边缘修整，照片与背景设置会保留。")
                    .setNegativeButton("继续修整", null).setPositiveButton("重新抠图", (dialog, option) -> refresh()).show();
        } else refresh();
    }
    private void brushActions() {
        LinearLayout row = new LinearLayout(this);
        button(row, "撤销上一笔", () -> { if (retouch != null) retouch.undo(); });
        // With no strokes the button does nothing. Otherwise all strokes are cleared only after
        // confirmation.
        button(row, "重新涂抹", () -> {
            if (retouch != null && !retouch.snapshot().isEmpty()) new AlertDialog.Builder(this).setTitle("重新涂抹？")
                    .setMessage("清除当前的所有笔画，图片和其他设置会保留。")
                    .setNegativeButton("继续创作", null).setPositiveButton("清除笔画", (dialog, option) -> retouch.clear()).show();
        });
        controls.addView(row);
    }

    private void applyBrushSettings() {
        if (retouch == null) return;
        // Mode 6 shifts the choice by 2, so brush modes 0 and 1 serve mode 2's effects and modes 2
        // and 3 serve erase and restore.
        int selected = style == null ? 0 : style.getSelectedItemPosition();
        retouch.setMode(mode == 6 ? selected + 2 : selected);
        // 滑块值换算为相对笔刷半径
        if (size != null) retouch.setRadius(Math.max(0.005f, size.getProgress() / 500f));
        // In the color table, index 0 is transparent and -1 is opaque white (0xFFFFFFFF).
        if (mode == 6 && background != null) retouch.setPreviewBackground(new int[]{0, -1, 0xFFCCE7FF, 0xFFFFDDE7}[background.getSelectedItemPosition()]);
    }

    /**
     * Besides the buttons, the brush view is disabled while a render runs or when membership is
     * not active.
     */
    private void setPreviewBusy(boolean busy) {
        previewBusy = busy;
        updateWorkspace();
        if (retouch != null) retouch.setEnabled(!busy && MemberAccess.active());
    }

    private void updateConditionalControls() {
        if (mode == 4 && overlap != null && overlapMode != null) {
            // Manual overlap only matters in manual mode, and quality only for JPEG, so each is
            // dimmed and disabled otherwise.
            boolean manual = overlapMode.getSelectedItemPosition() == 1;
            overlap.setEnabled(manual);
            overlap.setAlpha(manual ? 1f : 0.4f);
        }
        if (mode == 1 && quality != null && format != null) {
            boolean jpeg = format.getSelectedItemPosition() == 1;
            quality.setEnabled(jpeg);
            quality.setAlpha(jpeg ? 1f : 0.4f);
        }
        if (mode == 5 && pagePresets != null && pageHeight != null) {
            String height = pageHeight.getText().toString();
            // Keeps the preset chooser in step with typed heights: "1600" selects index 1, while
            // "1500" clears the selection.
            int preset = height.equals("1080") ? 0 : height.equals("1600") ? 1 : height.equals("2400") ? 2 : -1;
            if (preset < 0) pagePresets.clearSelection();
            else if (pagePresets.getSelectedItemPosition() != preset) pagePresets.setSelection(preset);
        }
    }

    /**
     * A loaded logo takes priority over the text, so the text field is dimmed. An empty text
     * without a logo means compress-only, and the label says so.
     */
    private void updateWatermarkSource() {
        if (mode != 1 || title == null || watermarkMode == null) return;
        boolean usingLogo = logo != null;
        title.setEnabled(!usingLogo);
        title.setAlpha(usingLogo ? 0.45f : 1f);
        watermarkMode.setText(usingLogo ? "正在使用 Logo，文字签名暂不添加"
                : title.getText().length() == 0 ? "仅调整照片大小与画质" : "你的专属签名");
    }

    private void cancelQueuedPreview() {
        previewHandler.removeCallbacks(previewUpdate);
        previewQueued = false;
    }

    private void queuePreview() {
        // Dependent controls and brush settings update even for modes 2 and 6, which never preview
        // automatically and return before scheduling.
        if (building || mode < 0) return;
        updateWatermarkSource();
        updateConditionalControls();
        applyBrushSettings();
        if (mode == 2 || mode == 6) return;
        // Cancelling before reposting restarts the 450 ms timer, so only the last of several quick
        // edits renders.
        cancelQueuedPreview();
        previewQueued = true;
        previewHandler.postDelayed(previewUpdate, 450);
    }

    private void runQueuedPreview() {
        previewQueued = false;
        // Rechecks the state, since the activity, tool or images may have changed during the
        // delay.
        if (isFinishing() || isDestroyed() || building || images.isEmpty() || mode < 0 || mode == 2 || mode == 6) return;
        // While an export runs, the preview is postponed in 180 ms steps instead of dropped.
        if (ExportJob.isBusy(this)) { previewQueued = true; previewHandler.postDelayed(previewUpdate, 180); return; }
        // Invalid input skips the preview silently here; refresh would show the same message as a
        // toast if the user taps it.
        try { options(); } catch (IOException e) { return; }
        refresh();
    }

    /**
     * Returns early on the menu, where primaryAction is null. Otherwise it syncs the empty state,
     * the photo count, the busy state and the button labels.
     */
    private void updateWorkspace() {
        if (primaryAction == null) return;
        boolean empty = images.isEmpty();
        emptyGroup.setVisibility(empty ? View.VISIBLE : View.GONE);
        sourceActions.setVisibility(empty ? View.GONE : View.VISIBLE);
        sourceCount.setText(empty ? "你的创作画布" : images.size() + " 张照片");
        primaryAction.setEnabled(!previewBusy);
        primaryAction.setAlpha(previewBusy ? 0.65f : 1f);
        refreshAction.setEnabled(!previewBusy);
        for (int i = 0; i < sourceActions.getChildCount(); i++) sourceActions.getChildAt(i).setEnabled(!previewBusy);
        // Label priority: busy, then no photos, then mode 6 with no matte yet, then save.
        primaryAction.setText(previewBusy ? mode == 6 ? "正在抠图…" : "正在预览…" : empty ? "选择照片" : mode == 6 && matte == null ? "一键抠图" : "保存作品");
        // The refresh button is hidden when there is nothing to render again: no photos, the
        // brush-only mode 2, or mode 6 before its first matting.
        refreshAction.setVisibility(empty || mode == 2 || (mode == 6 && matte == null) ? View.GONE : View.VISIBLE);
        if (empty) previewView.setVisibility(View.GONE);
        else previewView.setVisibility(retouch == null ? View.VISIBLE : View.GONE);
    }
    /**
     * Keys use each control's position in these arrays; restoreControls must list the controls in
     * the same order or values land on the wrong control.
     */
    private void saveControls(Bundle output) {
        if (mode < 0) return;
        StudioChoiceView[] choices = {style, format, edge, position, overlapMode, background};
        for (int i = 0; i < choices.length; i++) if (choices[i] != null) output.putInt("choice_" + i, choices[i].getSelectedItemPosition());
        EditText[] inputs = {title, caption, pageHeight, trimTop, trimBottom};
        for (int i = 0; i < inputs.length; i++) if (inputs[i] != null) output.putString("input_" + i, inputs[i].getText().toString());
        SeekBar[] bars = {opacity, size, gap, quality, overlap};
        for (int i = 0; i < bars.length; i++) if (bars[i] != null) output.putInt("slider_" + i, bars[i].getProgress());
        CheckBox[] boxes = {tiled, numbers, reverse};
        for (int i = 0; i < boxes.length; i++) if (boxes[i] != null) output.putBoolean("check_" + i, boxes[i].isChecked());
        output.putInt("control_section", activeSection);
    }
    private void restoreControls() {
        // Values are reapplied only when the saved mode matches the tool being built. Clearing
        // restored afterwards stops later opens from reapplying them.
        if (restored == null || restored.getInt("creative_mode", -1) != mode) return;
        StudioChoiceView[] choices = {style, format, edge, position, overlapMode, background};
        for (int i = 0; i < choices.length; i++) if (choices[i] != null && restored.containsKey("choice_" + i)) choices[i].setSelection(restored.getInt("choice_" + i));
        EditText[] inputs = {title, caption, pageHeight, trimTop, trimBottom};
        for (int i = 0; i < inputs.length; i++) if (inputs[i] != null && restored.containsKey("input_" + i)) inputs[i].setText(restored.getString("input_" + i));
        SeekBar[] bars = {opacity, size, gap, quality, overlap};
        for (int i = 0; i < bars.length; i++) if (bars[i] != null && restored.containsKey("slider_" + i)) bars[i].setProgress(restored.getInt("slider_" + i));
        CheckBox[] boxes = {tiled, numbers, reverse};
        for (int i = 0; i < boxes.length; i++) if (boxes[i] != null && restored.containsKey("check_" + i)) boxes[i].setChecked(restored.getBoolean("check_" + i));
        showSection(restored.getInt("control_section", 0));
        restored = null;
    }
    private SeekBar pageOverlapSlider() { return slider("分页重叠像素", 300, 0); }
    /**
     * Multi-photo tools accept up to 20 photos; the logo and single-photo tools accept exactly
     * one. Request code 7200 is checked in onActivityResult.
     */
    private void pick(boolean logo) {
        cancelQueuedPreview();
        if (!MemberAccess.require(this, NAMES[mode])) return;
        pickingLogo = logo;
        int max = logo ? 1 : mode == 1 || mode == 3 || mode == 4 ? 20 : 1;
        startActivityForResult(new Intent(this, SelectPhotoActivity.class).putExtra("min", 1).putExtra("max", max), 7200);
    }
    @Override protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request != 7200 || result != RESULT_OK || data == null) return;
        if (!MemberAccess.require(this, mode >= 0 ? NAMES[mode] : "创意工具")) return;
        ArrayList<String> selected = data.getStringArrayListExtra("data");
        if (selected == null || selected.isEmpty()) return;
        // Rejects batches over 20 even if the picker returned more than the max it was given.
        if (selected.size() > 20) { Toaster.toast("每批最多20张，请重新选择"); return; }
        if (pickingLogo) {
            logoPath = selected.get(0);
            // The path is stored before decoding; loadImages later removes it from prefs if it can
            // no longer be read.
            prefs.edit().putString("logo_path", logoPath).apply();
            ExportJob.run(this, "正在读取Logo…", () -> ImageLoader.load(this, logoPath, 1_000_000L), b -> {
                // The old logo is recycled only after the new one has decoded, so a failed load
                // leaves the previous logo in place.
                if (logo != null) logo.recycle();
                logo = b;
                updateWatermarkSource();
                status.setText("专属 Logo 已就绪。");
                queuePreview();
            });
        } else {
            // A new photo selection replaces the old list in full, in picker order.
            paths.clear();
            paths.addAll(selected);
            loadImages();
        }
    }

    private void orderDialog() {
        // 记住是否有待刷新的预览，对话框关闭后再补上
        boolean wasQueued = previewQueued;
        cancelQueuedPreview();
        if (!MemberAccess.require(this, NAMES[mode])) return;
        if (paths.isEmpty()) { Toaster.toast("先选几张你喜欢的照片。"); return; }
        // The dialog edits a copy; paths changes only when the positive button is pressed.
        ArrayList<String> draft = new ArrayList<>(paths);
        LinearLayout list = vertical();
        list.setPadding(dp(12), dp(8), dp(12), dp(8));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        LinearLayout content = vertical();
        // The list height is 66 dp per photo plus 16, capped at 320: three photos give 214 dp, and
        // five would give 346, which is capped to 320.
        content.addView(scroll, new LinearLayout.LayoutParams(-1, dp(Math.min(320, 16 + draft.size() * 66))));
        renderPhotoOrder(list, draft);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("照片顺序")
                .setView(content)
                .setMessage("按顺序讲故事，也可以移除暂时用不到的照片。")
                .setNegativeButton("保留原样", null)
                .setPositiveButton("使用这些照片", (d, option) -> {
                    paths.clear();
                    paths.addAll(draft);
                    loadImages();
                }).create();
        dialog.setOnDismissListener(d -> {
            // Puts back a preview that was pending when the dialog opened, unless an export
            // started meanwhile.
            if (wasQueued && !ExportJob.isBusy(this)) queuePreview();
        });
        dialog.show();
    }

    private void renderPhotoOrder(LinearLayout list, ArrayList<String> draft) {
        // The whole list is rebuilt after every move or removal, so the index captured by each
        // listener always matches the current draft.
        list.removeAllViews();
        if (draft.isEmpty()) {
            TextView empty = copy("还没有照片，可以返回重新选择。", 13, StudioUi.MUTED, false);
            empty.setPadding(dp(12), dp(20), dp(12), dp(20));
            list.addView(empty);
            return;
        }
        for (int i = 0; i < draft.size(); i++) {
            final int index = i;
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(4), dp(6), dp(4), dp(6));
            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            StudioUi.surface(thumb, 0xFFEEEFE7, 10, 0, false);
            thumb.setClipToOutline(true);
            // Thumbnails are decoded at 108 dp for a 54 dp view, double the display size.
            Glide.with(this).load(draft.get(i)).override(dp(108), dp(108)).into(thumb);
            row.addView(thumb, new LinearLayout.LayoutParams(dp(54), dp(54)));
            TextView label = copy(String.format(Locale.US, "%02d", i + 1), 14, StudioUi.INK, true);
            label.setGravity(Gravity.CENTER);
            row.addView(label, new LinearLayout.LayoutParams(0, -2, 1));
            Button up = new Button(this); up.setText("↑"); styleButton(up, false);
            up.setContentDescription("向前移动第" + (i + 1) + "张照片");
            // The first row cannot move up and the last cannot move down; those buttons are
            // disabled and faded.
            up.setEnabled(i > 0); up.setAlpha(i > 0 ? 1f : 0.35f); row.addView(up, new LinearLayout.LayoutParams(dp(40), dp(42)));
            up.setOnClickListener(view -> { Collections.swap(draft, index, index - 1); renderPhotoOrder(list, draft); });
            Button down = new Button(this); down.setText("↓"); styleButton(down, false);
            down.setContentDescription("向后移动第" + (i + 1) + "张照片");
            down.setEnabled(i < draft.size() - 1); down.setAlpha(i < draft.size() - 1 ? 1f : .35f);
            LinearLayout.LayoutParams downP = new LinearLayout.LayoutParams(dp(40), dp(42)); downP.leftMargin = dp(4); row.addView(down, downP);
            down.setOnClickListener(view -> { Collections.swap(draft, index, index + 1); renderPhotoOrder(list, draft); });
            Button remove = new Button(this); remove.setText("移除"); styleButton(remove, false); remove.setTextSize(12);
            remove.setContentDescription("移除第" + (i + 1) + "张照片");
            LinearLayout.LayoutParams removeP = new LinearLayout.LayoutParams(dp(56), dp(42)); removeP.leftMargin = dp(4); row.addView(remove, removeP);
            // Removing every photo is allowed; committing an empty draft leads loadImages to show
            // its pick-a-photo prompt.
            remove.setOnClickListener(view -> { draft.remove(index); renderPhotoOrder(list, draft); });
            list.addView(row);
        }
    }
    private void loadImages() {
        cancelQueuedPreview();
        if (!MemberAccess.require(this, mode >= 0 ? NAMES[mode] : "创意工具")) return;
        // Old bitmaps are recycled before decoding starts, so the workspace shows the empty state
        // while loading.
        releaseImages();
        updateWorkspace();
        if (paths.isEmpty()) { status.setText("选一张照片，从这里开始。"); return; }
        ArrayList<String> selected = new ArrayList<>(paths);
        // 只有水印、故事和拼接使用多张照片，其他工具只取第一张
        if (mode != 1 && mode != 3 && mode != 4 && selected.size() > 1) selected.subList(1, selected.size()).clear();
        ExportJob.run(this, "正在读取图片…", () -> {
            ArrayList<Bitmap> loaded = new ArrayList<>();
            try {
                for (String path : selected) loaded.add(ImageLoader.load(this, path, mode == 5 ? ImageLoader.editorBudget()
                        : Math.min(4_000_000, Math.max(250_000, 8_000_000 / selected.size()))));
                // The watermark tool reloads the remembered logo on the worker; if it cannot be
                // read, its path is removed from prefs so later loads stop trying it.
                if (mode == 1 && logo == null) {
                    String saved = prefs.getString("logo_path", null);
                    if (saved != null) try { logo = ImageLoader.load(this, saved, 1_000_000L); logoPath = saved; } catch (Exception e) { prefs.edit().remove("logo_path").apply(); }
                }
                return loaded;
            } catch (Exception | OutOfMemoryError e) {
                // Bitmaps already decoded before a failure are recycled, then the error is
                // rethrown for ExportJob to report.
                for (Bitmap bitmap : loaded) bitmap.recycle();
                throw e;
            }
        }, loaded -> {
            images.addAll(loaded);
            updateWatermarkSource();
            previewView.setImageBitmap(images.get(0));
            status.setText(mode == 6 ? "点一下「一键抠图」，把主角留下来。" : "照片已就绪，试试不同的创作方式。");
            // The brush tool enters retouch at once, with the photo as both subject and original.
            // Every mode except 2 and 6 also renders its first preview.
            if (mode == 2) setRetouch(images.get(0), images.get(0));
            updateWorkspace();
            if (mode != 2 && mode != 6) refresh();
        });
    }
    /**
     * Any earlier RetouchView is removed and replaced, which discards its strokes. The permission
     * check is passed as a method reference, so it is evaluated when the view asks.
     */
    private void setRetouch(Bitmap subject, Bitmap original) {
        previewView.setVisibility(View.GONE);
        if (retouch != null) previewBox.removeView(retouch);
        retouch = new RetouchView(this);
        retouch.setImages(subject, original);
        retouch.setPermission(MemberAccess::active);
        retouch.setMode(mode == 6 ? 2 : 0);
        previewBox.addView(retouch, new FrameLayout.LayoutParams(-1, -1));
        applyBrushSettings();
        status.setText(mode == 6 ? "主角已留下。换个背景，或放大修整边缘。" : "在照片上轻轻涂抹，双指可放大查看细节。");
        updateWorkspace();
    }
    /**
     * Any parse or range failure, including an empty field, becomes an IOException carrying a
     * user-facing message; for example "35" with a range of 0–30 is rejected.
     */
    private int number(EditText edit, int min, int max) throws IOException {
        try { int value = Integer.parseInt(edit.getText().toString()); if (value < min || value > max) throw new Exception(); return value; }
        catch (Exception e) { throw new IOException("请输入" + min + "～" + max + "之间的数值"); }
    }
    /**
     * Reads only the controls the current mode built. The watermark branch also writes its
     * settings to prefs on every call, so each preview persists them.
     */
    private Options options() throws IOException {
        Options o = new Options();
        if (mode == 0 || mode == 2 || mode == 3 || mode == 6) o.style = style.getSelectedItemPosition();
        if (mode == 0) { o.title = title.getText().toString(); o.gap = gap.getProgress(); o.numbers = numbers.isChecked(); o.reverse = reverse.isChecked(); }
        if (mode == 1) {
            o.title = title.getText().toString();
            // The first entry, 100000, works as a no-limit edge length for keeping the edited
            // size.
            o.edge = new int[]{100000, 2048, 1080, 720}[edge.getSelectedItemPosition()];
            // Converts a percentage to an alpha value: 65 becomes 65 × 255 / 100 = 165 with
            // integer division.
            o.opacity = opacity.getProgress() * 255 / 100;
            o.size = Math.max(5, size.getProgress());
            o.position = position.getSelectedItemPosition();
            o.tiled = tiled.isChecked();
            o.quality = Math.max(1, quality.getProgress());
            o.format = format.getSelectedItemPosition();
            prefs.edit().putString("watermark_text", o.title).putInt("opacity", opacity.getProgress())
                    .putInt("size", size.getProgress()).putInt("position", o.position).putBoolean("tiled", o.tiled)
                    .putInt("edge", edge.getSelectedItemPosition()).putInt("format", o.format).putInt("quality", o.quality).apply();
        }
        if (mode == 3) {
            o.title = title.getText().toString();
            o.caption = caption.getText().toString();
            // The first story layout needs two photos; the others are not checked here.
            if (o.style == 0 && images.size() < 2) throw new IOException("好物对比需要至少两张图片");
        }
        if (mode == 4) {
            if (images.size() < 2) throw new IOException("智能拼接需要至少两张截图");
            o.top = number(trimTop, 0, 30); o.bottom = number(trimBottom, 0, 30);
            // -1 表示自动识别衔接位置
            o.manual = overlapMode.getSelectedItemPosition() == 0 ? -1 : overlap.getProgress();
        }
        if (mode == 5) {
            // Heights must be 100–10000 px, the overlap must be smaller than the height, and the
            // resulting page count may not exceed 100.
            o.height = number(pageHeight, 100, 10000); o.pageOverlap = overlap.getProgress();
            if (o.pageOverlap >= o.height) throw new IOException("重叠高度必须小于每页高度");
            if (CreativeEngine.pageCount(images.get(0).getHeight(), o.height, o.pageOverlap) > 100) throw new IOException("分页超过100张，请增加页面高度");
        }
        if (mode == 6) o.bg = background.getSelectedItemPosition();
        return o;
    }
    /**
     * Runs on a worker thread. limit is passed to the grid and story engines; other modes ignore
     * it.
     */
    private Bitmap render(Options o, int limit) throws Exception {
        MemberAccess.checkWorker();
        Bitmap source = images.get(0);
        switch (mode) {
            case 0: return CreativeEngine.creative(source, o.style, o.title, limit);
            case 1: return CreativeEngine.watermark(source, logo, o.title, o.edge, o.opacity, o.position, o.size, o.tiled);
            case 2: return RetouchView.render(source, source, retouch == null ? Collections.emptyList() : retouch.snapshot());
            case 3: return CreativeEngine.story(images, o.style, o.title, o.caption, limit);
            // The stitch result also reports how many joins it was unsure of; refresh shows that
            // count in the status line.
            case 4: CreativeEngine.Stitch stitch = CreativeEngine.stitch(images, o.top, o.bottom, o.manual, ImageLoader.editorBudget()); uncertain = stitch.uncertain; return stitch.bitmap;
            case 5: return CreativeEngine.pagePreview(source, o.height, o.pageOverlap);
            // Before API 24, matting is replaced by a mutable copy of the photo, so the user can
            // still trim it by hand.
            case 6: return Build.VERSION.SDK_INT >= 24 ? PortraitMatting.remove(this, source) : source.copy(Bitmap.Config.ARGB_8888, true);
            default: throw new IOException("请先选择工具");
        }
    }
    private void refresh() {
        if (!MemberAccess.require(this, NAMES[mode])) return;
        if (images.isEmpty()) { Toaster.toast("请先选择图片"); return; }
        Options o; try { o = options(); } catch (IOException e) { Toaster.toast(e.getMessage()); return; }
        // The brush tool has no rendered preview; refresh only reapplies the brush mode and
        // radius.
        if (mode == 2) {
            if (retouch != null) { retouch.setMode(o.style); retouch.setRadius(Math.max(0.005f, size.getProgress() / 500f)); }
            return;
        }
        setPreviewBusy(true);
        status.setText(mode == 6 ? "正在把主角从背景中轻轻分离…" : "正在更新你的作品…");
        // Previews render at a limit of 1440, while exports use 2048.
        ExportJob.preview(this, () -> render(o, 1440), value -> {
            setPreviewBusy(false);
            // The previous result is recycled unless the engine returned that same bitmap again.
            if (result != null && result != value) result.recycle();
            result = value;
            if (mode == 6) {
                // In mode 6 the matte becomes the subject of a new RetouchView, with the original
                // photo kept for restore strokes.
                matte = value;
                setRetouch(value, images.get(0));
                if (Build.VERSION.SDK_INT < 24) status.setText("此系统支持手动抠图；自动人像抠图需要Android 7及以上");
            } else {
                previewView.setVisibility(View.VISIBLE);
                if (mode == 0) {
                    // The grid preview shows the spaced, numbered version. The older version is
                    // recycled only after the view has its replacement.
                    Bitmap publication = CreativeEngine.publication(value, o.gap, o.numbers, o.reverse);
                    previewView.setImageBitmap(publication);
                    Bitmap old = publicationPreview;
                    publicationPreview = publication;
                    if (old != null) old.recycle();
                } else previewView.setImageBitmap(value);
                // The story count shows the photos actually used: five photos with the 4-photo
                // layout show 4.
                status.setText(mode == 4 ? uncertain > 0 ? "有 " + uncertain + " 处衔接需要你看一眼，可用手动模式微调。" : "已连接相同画面，保存前再看看衔接处。" : mode == 5 ? "按 " + o.height + " 像素分段，保存后会按顺序编号。" : mode == 1 ? "预览第一张的效果，保存时会处理全部 " + images.size() + " 张照片。" : mode == 3 ? "已排入 " + Math.min(images.size(), o.style == 0 ? 2 : o.style == 1 ? 4 : 6) + " 张照片，可以再添上故事的文字。" : "效果已就绪，喜欢就保存下来。");
            }
            updateWorkspace();
        }, error -> { setPreviewBusy(false); status.setText(error); Toaster.toast(error); });
    }
    private void export() {
        cancelQueuedPreview();
        if (!MemberAccess.require(this, NAMES[mode])) return;
        if (images.isEmpty()) { Toaster.toast("请先选择图片"); return; }
        // Options are validated before any dialog, so invalid input never reaches the worker.
        Options o; try { o = options(); } catch (IOException e) { Toaster.toast(e.getMessage()); return; }
        if (mode == 6 && matte == null) { Toaster.toast("请先完成人像抠图"); return; }
        if (mode == 0) new AlertDialog.Builder(this).setTitle("导出创意九宫格")
                .setItems(new String[]{"整图 + 9张分片", "仅整图", "仅9张分片", "发布效果预览图（含间距和序号）"}, (d, choice) -> save(o, choice)).setNegativeButton("取消", null).show();
        else save(o, 0);
    }

    private void save(Options o, int choice) {
        if (!MemberAccess.require(this, NAMES[mode])) return;
        // Strokes and paths are copied on the main thread before the job starts, so the worker
        // uses a fixed snapshot even if the user keeps editing.
        ArrayList<RetouchView.Stroke> strokes = retouch == null ? new ArrayList<>() : retouch.snapshot();
        ArrayList<String> filenames = new ArrayList<>(paths);
        ExportJob.run(this, "正在导出，请稍候…", () -> {
            MemberAccess.checkWorker();
            Saved saved = new Saved();
            // All files from one export share a random 8-character stem, with numeric suffixes for
            // multi-file exports.
            String stem = "QT20_" + UUID.randomUUID().toString().substring(0, 8);
            // Each watermarked file is decoded again from disk at the editor budget instead of
            // using the preview bitmaps. A failure is counted and the loop moves on to the next
            // file.
            if (mode == 1) for (int i = 0; i < filenames.size(); i++) {
                Bitmap source = null, exported = null;
                try {
                    MemberAccess.checkWorker();
                    source = ImageLoader.load(this, filenames.get(i), ImageLoader.editorBudget());
                    exported = CreativeEngine.watermark(source, logo, o.title, o.edge, o.opacity, o.position, o.size, o.tiled);
                    saved.add(SaveUtils.write(exported, o.format == 1, o.quality, "imagePhoto",
                            stem + "_" + String.format(Locale.US, "%02d", i + 1)));
                } catch (Exception | OutOfMemoryError ignored) {
                    saved.failed++;
                } finally {
                    if (exported != null) exported.recycle();
                    if (source != null) source.recycle();
                }
            }
            else if (mode == 0) {
                // The grid is rendered again at 2048 and always recycled in the finally block,
                // whichever branch saves it.
                Bitmap complete = render(o, 2048);
                try {
                if (choice == 3) {
                    Bitmap preview = CreativeEngine.publication(complete, o.gap, o.numbers, o.reverse);
                    try { saved.add(SaveUtils.write(preview, false, 100, "imagePhoto", stem + "_preview"));
                    } finally { preview.recycle(); }
                } else {
                    // Choice 0 maps to mode 2, choice 1 to 0 and choice 2 to 1. The whole-image
                    // preview path is added only when the choice includes the whole image.
                    GridExport.Batch exported = GridExport.save(complete, 3, 3,
                            choice == 0 ? 2 : choice == 1 ? 0 : 1, Color.WHITE, 0f);
                    if (choice != 2) saved.paths.add(exported.preview);
                    saved.paths.addAll(exported.pieces); saved.failed = exported.failed;
                    saved.galleryFailed = exported.galleryFailed;
                }
                } finally { complete.recycle(); }
            } else if (mode == 5) {
                // The original is decoded again for pagination, so page cuts come from the stored
                // file rather than the loaded bitmap.
                Bitmap source = ImageLoader.load(this, filenames.get(0), ImageLoader.editorBudget()); try {
                    int pages = CreativeEngine.pageCount(source.getHeight(), o.height, o.pageOverlap);
                    if (pages > 100) throw new IOException("分页超过100张，请增加页面高度");
                    int offset = 0;
                    // Each page starts height minus overlap below the previous one: with height
                    // 1600 and overlap 100, the offsets are 0, 1500, 3000 and so on, and the last
                    // page is cut to the rows that remain.
                    for (int i = 0; i < pages; i++, offset += o.height - o.pageOverlap) {
                        Bitmap page = Bitmap.createBitmap(source, 0, offset, source.getWidth(),
                                Math.min(o.height, source.getHeight() - offset));
                        try { MemberAccess.checkWorker();
                            saved.add(SaveUtils.write(page, false, 100, "imagePhoto",
                                    stem + "_" + String.format(Locale.US, "%03d", i + 1)));
                        } catch (IOException ignored) { saved.failed++;
                        } finally { if (page != source) page.recycle(); }
                    }
                } finally { source.recycle(); }
            } else {
                // Mode 6 applies the strokes to the matte with the original as restore source,
                // mode 2 applies them to the photo, and the story and stitch modes render again at
                // 2048.
                Bitmap exported = mode == 6 ? RetouchView.render(matte, images.get(0), strokes)
                        : mode == 2 ? RetouchView.render(images.get(0), images.get(0), strokes) : render(o, 2048);
                try {
                // Any background except transparent (index 0) is drawn under the cut-out, giving
                // an opaque image.
                if (mode == 6 && o.bg > 0) {
                    Bitmap flattened = Bitmap.createBitmap(exported.getWidth(), exported.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(flattened);
                    canvas.drawColor(new int[]{0, -1, 0xFFCCE7FF, 0xFFFFDDE7}[o.bg]);
                    canvas.drawBitmap(exported, 0, 0, null);
                    exported.recycle();
                    exported = flattened;
                }
                MemberAccess.checkWorker();
                saved.add(SaveUtils.write(exported, false, 100, "imagePhoto", stem));
                } finally { exported.recycle(); }
            }
            // The export fails as a whole only when no file was saved; partial failures are
            // reported in the completion message.
            if (saved.paths.isEmpty()) throw new IOException("导出失败，请检查图片和存储空间后重试");
            return saved;
        }, saved -> {
            // The summary counts saved files, failed ones, and files written but not added to the
            // system gallery.
            String complete = "已保存" + saved.paths.size() + "张"
                    + (saved.failed > 0 ? "，" + saved.failed + "张失败，可重试" : "")
                    + (saved.galleryFailed > 0 ? "；其中" + saved.galleryFailed + "张仅保存在作品" : "，已写入系统相册");
            new AlertDialog.Builder(this).setTitle("导出完成").setMessage(complete)
                    .setPositiveButton("查看作品", (d, option) -> startActivity(new Intent(this, ShareNmdActivity.class)
                            .putExtra("photo", saved.paths.get(0)).putStringArrayListExtra("pieces", saved.paths).putExtra("saveStatus", complete)))
                    .setNeutralButton("按顺序分享", (d, option) -> ImageShare.share(this, saved.paths))
                    .setNegativeButton("继续创作", null).show();
        });
    }
    private void releaseImages() {
        if (previewView != null) previewView.setImageDrawable(null);
        if (retouch != null && previewBox != null) { previewBox.removeView(retouch); retouch = null; }
        if (result != null) { result.recycle(); result = null; }
        // matte is the same bitmap as result, which is recycled just above, so it is only cleared
        // here.
        matte = null;
        if (publicationPreview != null) { publicationPreview.recycle(); publicationPreview = null; }
        // Bitmaps already recycled are skipped, so a second release does not recycle any of them
        // twice.
        for (Bitmap bitmap : images) if (!bitmap.isRecycled()) bitmap.recycle();
        images.clear();
    }
    private void release() {
        releaseImages();
        // Unlike releaseImages, release also drops the logo, which loadImages would otherwise keep
        // across photo reloads.
        if (logo != null) { logo.recycle(); logo = null; }
        logoPath = null;
    }
    @Override protected void onResume() {
        super.onResume();
        // Membership may have lapsed while the activity was in the background, so brush input is
        // checked again and the user is told why editing stopped.
        if (retouch != null) retouch.setEnabled(!previewBusy && MemberAccess.active());
        if (mode >= 0 && status != null && !MemberAccess.active())
            status.setText("会员权益已失效，当前画面保留，续费后可继续处理或导出");
    }
    @Override protected void onStop() { cancelQueuedPreview(); super.onStop(); }
    /**
     * If an export is still running, its bitmaps are left alone, since the worker may still be
     * reading them.
     */
    @Override protected void onDestroy() { cancelQueuedPreview(); if (!ExportJob.isBusy(this)) release(); super.onDestroy(); }
    @Override public void baseClick(View view) { }
    @Override protected boolean followsSystemFontScale() { return true; }

    /**
     * Collects the saved paths for an export. failed counts files that could not be written, and
     * galleryFailed counts files written but not added to the gallery.
     */
    private static final class Saved {
        final ArrayList<String> paths = new ArrayList<>(); int failed, galleryFailed;
        void add(SaveUtils.Result result) { paths.add(result.path); if (!result.gallerySaved) galleryFailed++; }
    }
    /**
     * Holds one snapshot of control values taken on the main thread; only the fields set by the
     * current mode's branch in options carry meaning.
     */
    private static final class Options { int style, gap, edge, opacity, size, position, top, bottom, manual, height, pageOverlap, quality, format, bg; boolean tiled, numbers, reverse; String title, caption; }
}
