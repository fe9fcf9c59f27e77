/*
 * Drives CreativeStudioActivity under Robolectric the way a user would. Labels are found by their
 * visible text, clicks go to the nearest clickable ancestor, and the picker and export dialogs are
 * answered through shadows. Saved files are then read back and decoded. Background work is awaited
 * with waitFor and waitUntil, which pump the main looper so that results posted back to the main
 * thread are seen. vip() stores a member user before an activity is built; the first test skips it
 * and so runs as a non-member.
 */
package com.yc.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yc.basis.entity.User;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.SPUtils;
import com.yc.crop.ui.CreativeStudioActivity;
import com.yc.crop.ui.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Job 11: the creative studio's tools, its member gate, portrait matting and the notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreativeStudioTest {

    /** A non-member gets the gate instead of a tool; the notices dialog shows all three texts. */
    @Test
    public void nonMemberIsGatedAndNoticesShow() {
        // setup() takes the activity through create, start and resume, so the tool menu is laid
        // out before any label is searched.
        Activity a = Robolectric.buildActivity(CreativeStudioActivity.class).setup().get();
        click(a, "人像抠图");
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("人像抠图 · 会员专享", shadowOf(gate).getTitle().toString());
        assertTrue(shadowOf(gate).getMessage().toString().startsWith("登录并开通会员后可使用。"));
        assertNotNull(find(a.getWindow().getDecorView(), "抠图模型与开源许可")); // still on the menu
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The gate's positive button must start VipActivity; getNextStartedActivity takes that
        // intent off the shadow's queue, so it can be read only once.
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(a, "抠图模型与开源许可");
        AlertDialog notices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开源许可", shadowOf(notices).getTitle().toString());
        // allText joins the text of every TextView in the dialog's view tree, one per line, so the
        // checks below can search the notices as one string.
        String text = allText(notices.getWindow().getDecorView());
        assertTrue(text.contains("抠图模型说明 / Portrait matting model notice"));
        assertTrue(text.contains("MODNet"));
        assertTrue(text.contains("ONNX Runtime"));
        // The matting notice must come before the last MIT License text, which fixes the order in
        // which the notices are laid out.
        assertTrue(text.indexOf("Portrait matting model notice") < text.lastIndexOf("MIT License"));
    }

    /** For a member, grid (whole + 9 pieces), batch watermark and pagination write real files. */
    @Test
    public void memberRunsGridWatermarkAndPagination() throws Exception {
        vip();
        CreativeStudioActivity a = Robolectric.buildActivity(CreativeStudioActivity.class).setup().get();
        // p1 is landscape 600x400 and p2 is portrait 300x500, so the batch step can check that
        // each output keeps its own size.
        String p1 = photo(a, "a.png", 600, 400, Color.RED, Color.BLUE);
        String p2 = photo(a, "b.png", 300, 500, Color.GREEN, Color.WHITE);

        click(a, "创意九宫格");
        pick(a, "选择照片", p1);
        waitFor(a, "保存作品");
        click(a, "保存作品");
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("导出创意九宫格", shadowOf(choose).getTitle().toString());
        // Item 0 of the export choice is taken; the summary below then expects ten files, with the
        // whole image first and its nine pieces after it.
        shadowOf(choose).clickOnItem(0);
        ArrayList<String> saved = finish(a, "已保存10张");
        Bitmap piece = decode(saved.get(1));
        Bitmap whole = decode(saved.get(0));
        // Each piece is a third of the whole's width; the delta of 2 allows for rounding, so a
        // 1000 wide image may give pieces 333 or 334 wide.
        assertEquals(whole.getWidth() / 3, piece.getWidth(), 2);

        // Going back returns to the tool menu, where the next tool is opened.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        click(a, "批量水印 / 压缩");
        waitFor(a, "保存作品"); // the grid's photo carries over to the next tool
        pick(a, "更换", p1, p2);
        waitFor(a, "保存作品");
        click(a, "保存作品");
        // Two inputs give two outputs, and the first name ends in _01.jpg, so outputs are numbered
        // from 01.
        saved = finish(a, "已保存2张");
        Bitmap second = decode(saved.get(1));
        assertTrue(saved.get(0).endsWith("_01.jpg"));
        // The second output still measures 300x500 like p2, so this step leaves that image's size
        // unchanged.
        assertEquals(300, second.getWidth());
        assertEquals(500, second.getHeight());

        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        click(a, "长图分页");
        // The 200x3500 photo is written while the pagination tool is open, then replaces the photo
        // carried over from the previous tool.
        String tall = photo(a, "tall.png", 200, 3500, Color.YELLOW, Color.BLACK);
        waitFor(a, "保存作品");
        pick(a, "更换", tall);
        waitFor(a, "保存作品");
        click(a, "保存作品");
        saved = finish(a, "已保存3张");
        // The pages are 1600, 1600 and 300 pixels high, because 1600 + 1600 + 300 = 3500; the last
        // page takes the remainder.
        assertEquals(1600, decode(saved.get(0)).getHeight());
        Bitmap last = decode(saved.get(2));
        assertEquals(300, last.getHeight());
        // x = 100 lies in the right half, since photo() paints the left colour only from 0 to w/2
        // = 100, so the bottom row of the last page is black.
        assertEquals(Color.BLACK, last.getPixel(100, 299));
    }

    /** Portrait matting runs the shipped model in ONNX Runtime: bright stays, dark turns clear. */
    @Test
    public void portraitMattingProducesMatteThroughOnnxRuntime() throws Exception {
        vip();
        CreativeStudioActivity a = Robolectric.buildActivity(CreativeStudioActivity.class).setup().get();
        String p = photo(a, "portrait.png", 320, 240, Color.WHITE, Color.BLACK);
        click(a, "人像抠图");
        pick(a, "选择照片", p);
        waitFor(a, "一键抠图");
        click(a, "一键抠图");
        // The cutout runs before saving is offered, so the test waits for the save button to
        // appear.
        waitFor(a, "保存作品");
        click(a, "保存作品");
        ArrayList<String> saved = finish(a, "已保存1张");
        Bitmap cut = decode(saved.get(0));
        // The cutout keeps the 320x240 size of the input.
        assertEquals(320, cut.getWidth());
        assertEquals(240, cut.getHeight());
        // sigmoid(4 * 1) = 0.98 on the white half, sigmoid(-4) = 0.02 on the black half
        assertTrue(Color.alpha(cut.getPixel(40, 120)) > 240);
        assertTrue(Color.alpha(cut.getPixel(280, 120)) < 15);
    }

    /**
     * Stores a signed-in user with vip set through SPUtils.setUser; the member tests call it
     * before building the activity so that they pass the gate.
     */
    private static void vip() {
        User user = new User();
        user.id = "1";
        user.name = "tester";
        user.vip = true;
        SPUtils.setUser(user, "token");
    }

    /** A PNG whose left half is one colour and right half another. */
    private static String photo(Activity a, String name, int w, int h, int left, int right) throws Exception {
        // drawColor fills the canvas with the right colour, then the rect from 0 to w/2 covers the
        // left half; PNG at quality 100 keeps the colours exact for the pixel checks.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        c.drawRect(0, 0, w / 2f, h, paint);
        // The file goes in the activity's cache directory, and its absolute path is what the
        // picker result hands back.
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Opens the picker with the button labelled open and answers it with paths. */
    private static void pick(Activity a, String open, String... paths) {
        click(a, open);
        // The click must have started SelectPhotoActivity; that intent is then answered as if the
        // user had picked the photos.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) list.add(p);
        // The result carries every path under data and the first one under path, so at least one
        // path must be passed.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", list).putExtra("path", list.get(0)));
        idle();
    }

    /** Waits for the export summary starting with prefix; returns the saved paths from "查看作品". */
    private static ArrayList<String> finish(Activity a, String prefix) throws Exception {
        // Polls until the latest dialog is showing with the title 导出完成, since export finishes in
        // the background and the summary appears later.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && "导出完成".contentEquals(String.valueOf(shadowOf(d).getTitle()));
        });
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The full message is used as the failure text, so a wrong count shows what was actually
        // reported.
        assertTrue(shadowOf(done).getMessage().toString(), shadowOf(done).getMessage().toString().startsWith(prefix));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts an activity whose pieces extra lists the saved files; each
        // file must decode to a bitmap, so empty or unreadable files fail here.
        ArrayList<String> paths = shadowOf(a).getNextStartedActivity().getStringArrayListExtra("pieces");
        for (String p : paths) assertNotNull(p, decode(p));
        return paths;
    }

    private static void waitFor(Activity a, String label) throws Exception {
        waitUntil(() -> find(a.getWindow().getDecorView(), label) != null);
    }

    private static void waitUntil(BooleanSupplier condition) throws Exception {
        // Gives background work up to 60 seconds; each round runs the due main-looper tasks, then
        // sleeps 20 ms so worker threads can make progress.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void click(Activity a, String label) {
        View view = find(a.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View find(View view, String label) {
        // A view that is not VISIBLE ends the search for its whole subtree, so a label inside a
        // hidden panel is not matched; contentEquals compares CharSequence text, so styled text
        // matches as well.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String allText(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(allText(group.getChildAt(i)));
        }
        return out.toString();
    }

    private static Bitmap decode(String path) throws Exception {
        // Reads the whole file and decodes it from memory; a null bitmap means the bytes are not
        // an image.
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so follow-up work from a click, such as
        // starting an activity or showing a dialog, is done before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
