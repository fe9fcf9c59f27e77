/*
 * Checks the photo editor's save path and the project list built on ProjectStore and DraftStore.
 * The first test goes from MainActivity's tool list through the picker into EditPhotoWbdActivity,
 * then applies a filter, a text layer and a sticker and saves. It compares the saved pixels with
 * the same colour matrix applied here, then reopens the stored project to check that its layers
 * come back. The second test seeds a project and a draft directly, opens ProjectsActivity from the
 * creative studio, and renames, deletes and reopens projects through the manage dialogs.
 */
package com.yc.crop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.entity.User;
import com.yc.basis.utils.SPUtils;
import com.yc.crop.editor.DraftStore;
import com.yc.crop.editor.EditorState;
import com.yc.crop.editor.ProjectStore;
import com.yc.crop.ui.CreativeStudioActivity;
import com.yc.crop.ui.EditPhotoWbdActivity;
import com.yc.crop.ui.MainActivity;
import com.yc.crop.ui.ProjectsActivity;
import com.yc.crop.ui.ShareNmdActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Job 3 (photo editor: filter, save, share) and job 12 (editing projects). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProjectsTest {
    /**
     * Two distinct colours let each half of the saved image be checked against the filter on its
     * own.
     */
    private static final int SOURCE = Color.rgb(200, 100, 50), RIGHT = Color.rgb(40, 160, 220);
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        User u = new User();
        u.id = "1"; u.name = "t"; u.vip = true;
        // Each test starts signed in as a VIP user.
        SPUtils.setUser(u, "token");
    }

    /** 300x200: SOURCE on the left half, RIGHT on the right half. */
    private Bitmap solid() {
        Bitmap bm = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // eraseColor fills the bitmap with SOURCE, then columns 150 to 299 are set to RIGHT.
        bm.eraseColor(SOURCE);
        for (int x = 150; x < 300; x++) for (int y = 0; y < 200; y++) bm.setPixel(x, y, RIGHT);
        return bm;
    }

    /** c through the 4x5 colour matrix m, each channel clamped to 0..255. */
    private static int filtered(float[] m, int c) {
        // Channels are read as red, green, blue, alpha, the row order of an Android ColorMatrix.
        int[] in = {Color.red(c), Color.green(c), Color.blue(c), Color.alpha(c)}, out = new int[4];
        for (int r = 0; r < 4; r++) {
            // Each row r starts from its offset in column 4 and adds the four channel terms; for
            // example, a row of 1,0,0,0,10 turns red 200 into 210.
            float v = m[r * 5 + 4];
            for (int k = 0; k < 4; k++) v += m[r * 5 + k] * in[k];
            // The value is clamped to 0..255 and then rounded, so a result of 270 becomes 255.
            out[r] = Math.round(Math.max(0, Math.min(255, v)));
        }
        // Color.argb takes alpha first, so out[3] goes before the three colour channels.
        return Color.argb(out[3], out[0], out[1], out[2]);
    }

    private static void assertColor(int expected, int actual) {
        // A tolerance of 2 per channel absorbs rounding; alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 2);
        assertEquals(Color.green(expected), Color.green(actual), 2);
        assertEquals(Color.blue(expected), Color.blue(actual), 2);
    }

    private String photo() throws Exception {
        File f = new File(app.getFilesDir(), "in" + System.nanoTime() + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { solid().compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f.getAbsolutePath();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void waitFor(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertTrue("timed out", c.getAsBoolean());
    }

    private static View find(View v, String text) {
        // A view matches either by its text or by its content description, so icon-only controls
        // can be found too.
        if ((v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                || text.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static View find(Activity a, String text) { return find(a.getWindow().getDecorView(), text); }

    @Test
    public void editFilterSavesAndShares() throws Exception {
        String path = photo();
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView tools = main.findViewById(R.id.rlv_one);
        // Clicks every row whose subtree holds the tool name.
        for (int i = 0; i < tools.getChildCount(); i++) if (find(tools.getChildAt(i), "图片编辑") != null) tools.getChildAt(i).performClick();
        idle();
        Intent picker = shadowOf(main).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths).putExtra("path", path));
        idle();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPhotoWbdActivity.class.getName(), edit.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(EditPhotoWbdActivity.class, edit).setup().get();
        // Advances the main looper's clock by 200 ms so that delayed setup tasks in the editor run
        // before the lists are read.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        RecyclerView filters = a.findViewById(R.id.rlv_edit_data);
        // Filter item 2 is chosen; the saved project is later expected to store 2 as its filter
        // index.
        filters.getChildAt(2).performClick();
        // The text tab: type "SUNSET"; the sticker tab: add the first sticker and move it to the top left.
        RecyclerView tabs = a.findViewById(R.id.rlv_edit_type);
        tabs.getChildAt(1).performClick();
        ((EditText) ((ViewGroup) a.findViewById(R.id.edit_view)).getChildAt(0)).setText("SUNSET");
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View sticker = filters.getChildAt(0);
        assertNotNull(((ImageView) sticker.findViewById(R.id.iv_edit_photo_stickers_icon)).getDrawable());
        sticker.performClick();
        View img = a.findViewById(R.id.iv_edit_photo_img);
        ViewGroup frame = a.findViewById(R.id.fl_edit_layout_cj);
        // The sticker is added as the frame's last child.
        View added = frame.getChildAt(frame.getChildCount() - 1);
        // The sticker is placed relative to the image view's top left, so its position can be
        // compared after reopening.
        added.setX(img.getLeft() + 10);
        added.setY(img.getTop() + 5);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View text = a.findViewById(R.id.edit_view);
        // Records the position and width of the text box and the sticker before saving, to compare
        // with the reopened layers.
        float[] placed = {text.getX(), text.getY(), text.getWidth(), added.getX(), added.getY(), added.getWidth()};
        a.findViewById(R.id.tv_title_right).performClick();
        idle();
        // The share intent is taken from the application's queue of started activities.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareNmdActivity.class.getName(), share.getComponent().getClassName());
        Bitmap out = BitmapFactory.decodeFile(share.getStringExtra("photo"));
        // The output has the size of the whole layer frame, not just the photo.
        assertEquals(frame.getWidth(), out.getWidth());
        assertEquals(frame.getHeight(), out.getHeight());
        // Item 2 is the second filter (item 0 is "no filter"): the saved pixels of both halves follow it.
        int y = img.getTop() + img.getHeight() * 3 / 4;
        assertColor(filtered(com.yc.crop.utils.ColorMatrixUtils.color.get(1), SOURCE), out.getPixel(img.getLeft() + img.getWidth() / 4, y));
        assertColor(filtered(com.yc.crop.utils.ColorMatrixUtils.color.get(1), RIGHT), out.getPixel(img.getLeft() + img.getWidth() * 3 / 4, y));
        ArrayList<ProjectStore.Project> projects = ProjectStore.list(app);
        assertEquals(1, projects.size());
        // Saving creates exactly one project, whose stored state records the filter index.
        assertEquals(2, projects.get(0).state.filter);

        // Reopened as 我的创作项目 opens it: the text and the sticker are back in place.
        EditPhotoWbdActivity again = Robolectric.buildActivity(EditPhotoWbdActivity.class,
                new Intent(app, EditPhotoWbdActivity.class).putExtra("projectId", projects.get(0).id)).setup().get();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        ViewGroup layers = again.findViewById(R.id.fl_edit_layout_cj);
        assertEquals(4, layers.getChildCount()); // photo, the empty text box, the text, the sticker
        com.yc.crop.widget.EditView t = (com.yc.crop.widget.EditView) layers.getChildAt(2), st = (com.yc.crop.widget.EditView) layers.getChildAt(3);
        assertEquals("SUNSET", t.getText());
        assertEquals(R.drawable.kx_emoji_1, st.getImage());
        // The reopened layers lie within 1.5 pixels of the recorded positions and widths.
        assertArrayEquals(placed, new float[]{t.getX(), t.getY(), t.getWidth(), st.getX(), st.getY(), st.getWidth()}, 1.5f);
    }

    @Test
    public void projectsListRenameDeleteAndReopen() throws Exception {
        // p1 is saved with filter 2, and a draft with filter 0 is saved separately through
        // DraftStore.
        ProjectStore.save(app, "p1", solid(), new EditorState(photo(), 2, new JSONArray()));
        DraftStore.save(app, solid(), new EditorState(photo(), 0, new JSONArray()));

        Activity studio = Robolectric.buildActivity(CreativeStudioActivity.class).setup().get();
        find(studio, "我的创作项目").performClick();
        Intent open = shadowOf(studio).getNextStartedActivity();
        assertEquals(ProjectsActivity.class.getName(), open.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ProjectsActivity.class, open).setup().get();
        // Two projects are counted: p1 and the draft, which opening the list turns into a project.
        waitFor(() -> find(a, "2 份创作 · 灵感随时接着写") != null);
        assertFalse(DraftStore.exists(app));
        // The draft now loads as a project with the id legacy-draft.
        assertEquals("legacy-draft", ProjectStore.load(app, "legacy-draft").id);

        // Rename p1: both projects carry the default name, so pick p1 by the manage dialog title order.
        String name = ProjectStore.load(app, "p1").name;
        // The manage control is found by the text or description built from the project name.
        find(a, "管理项目：" + name).performClick();
        // Item 0 of the manage menu opens the rename dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(rename.getWindow().getDecorView(), name)).setText("海边");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(a, "海边") != null);
        // Both projects share the default name, so the renamed one may be either; other and kept
        // are worked out from which one took the new name.
        assertTrue("海边".equals(ProjectStore.load(app, "p1").name) || "海边".equals(ProjectStore.load(app, "legacy-draft").name));
        String other = "海边".equals(ProjectStore.load(app, "p1").name) ? "legacy-draft" : "p1";
        String kept = other.equals("p1") ? "legacy-draft" : "p1";

        find(a, "管理项目：" + ProjectStore.load(app, other).name).performClick();
        // Item 1 deletes the project, and the positive button confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(a, "1 份创作 · 灵感随时接着写") != null);
        assertEquals(1, ProjectStore.list(app).size());
        assertEquals(kept, ProjectStore.list(app).get(0).id);

        // The kept project is the renamed one, so its row is found by a label built from its new
        // name.
        find(a, "海边，继续创作").performClick();
        Intent reopen = shadowOf(a).getNextStartedActivity();
        // The reopen intent carries the kept project's id under projectId.
        assertEquals(kept, reopen.getStringExtra("projectId"));
        EditPhotoWbdActivity editor = Robolectric.buildActivity(EditPhotoWbdActivity.class, reopen).setup().get();
        assertFalse(editor.isFinishing());
        // The photo has a colour filter set exactly when the stored filter index is above 0.
        assertEquals(ProjectStore.load(app, kept).state.filter > 0,
                ((ImageView) editor.findViewById(R.id.iv_edit_photo_img)).getColorFilter() != null);

        // A project whose image is gone cannot be reopened.
        new File(ProjectStore.load(app, kept).state.source).delete();
        // create() alone is enough here, because the editor shows the toast and finishes during
        // creation.
        EditPhotoWbdActivity broken = Robolectric.buildActivity(EditPhotoWbdActivity.class, reopen).create().get();
        assertEquals("项目图片已失效", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }
}
