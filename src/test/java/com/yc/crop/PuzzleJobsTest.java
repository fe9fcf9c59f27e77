/*
 * Robolectric tests that drive three tools from the home list, 拼图, 自由拼 and 拼长图, through the
 * chosen-photos screen into the matching editor and on to the share screen. chosen() builds
 * MainActivity and taps the row whose text equals the tool name. It then answers the picker with n
 * generated PNGs and builds SelectPhotoOkNewActivity from the intent that follows. next() taps
 * that screen's right title button, and saveAndShare() taps save on the editor, checks the share
 * intent against the saved database row and decodes the written file so the tests can check its
 * pixels. Tests that check the sign-in and VIP gates must call user() only after the signed-out
 * taps, because the gates read the stored user.
 */
package com.yc.crop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.entity.User;
import com.yc.basis.utils.SPUtils;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.ui.FreeFightNmActivity;
import com.yc.crop.ui.LongPictureWcActivity;
import com.yc.crop.ui.MainActivity;
import com.yc.crop.ui.PuzzlesWbdActivity;
import com.yc.crop.ui.SaveDbActivity;
import com.yc.crop.ui.SelectPhotoOkNewActivity;
import com.yc.crop.ui.ShareNmdActivity;
import com.yc.crop.ui.VipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Jobs 4, 5 and 6: puzzle, free puzzle and long picture, from the tool list to the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleJobsTest {
    /**
     * Photo i gets COLORS[i], so photos() can make at most five photos; a sixth index would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting both the new media permission and the old storage permissions up front lets the
        // pickers and savers run without a permission prompt on any SDK level Robolectric picks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Stores a signed-in user with the given VIP flag through SPUtils, which is where the sign-in
     * and VIP gates in the flows look.
     */
    private static void user(boolean vip) {
        User u = new User();
        u.id = "1"; u.name = "t"; u.vip = vip;
        SPUtils.setUser(u, "token");
    }

    /**
     * Runs only the main-looper tasks already due, without moving the looper clock forward.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Polls for up to 10 seconds of real time, idling the main looper and sleeping 20 ms between
     * checks. This lets work on background threads finish and post back. The final assert checks
     * the condition once more, so a condition that turns true at the deadline still passes.
     */
    private static void waitFor(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertTrue("timed out", c.getAsBoolean());
    }

    /** n 300x200 photos, one colour each, with a black mark along the right edge (x 280..299). */
    private ArrayList<String> photos(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // 300x200 gives each photo a 3:2 ratio, so a photo scaled to width W is W*2/3 high;
            // the long-picture tests rely on this.
            Bitmap bm = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bm.eraseColor(COLORS[i]);
            // The 20-pixel black stripe lets a test tell whether a photo's right edge survived
            // scaling or was cut off.
            for (int x = 280; x < 300; x++) for (int y = 0; y < 200; y++) bm.setPixel(x, y, Color.BLACK);
            // Files are named p0.png, p1.png and so on; the drag test checks the final order by
            // these names.
            File f = new File(app.getFilesDir(), "p" + i + ".png");
            // PNG is lossless, so decoded pixels keep the exact colours that the assertEquals
            // pixel checks compare.
            try (FileOutputStream o = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    private static boolean has(View v, String text) {
        // The match must be exact, so searching for 拼图 does not match a row reading 拼长图.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps tool on the home list, answers the picker with n photos and opens the chosen-photos screen. */
    private SelectPhotoOkNewActivity chosen(String tool, int n, int type) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView rlv = main.findViewById(R.id.rlv_one);
        // Only rows attached to the RecyclerView are searched, so the tool has to be in a laid-out
        // row; every matching row is clicked.
        for (int i = 0; i < rlv.getChildCount(); i++) if (has(rlv.getChildAt(i), tool)) rlv.getChildAt(i).performClick();
        idle();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // The picker must be asked for at most 9 photos.
        assertEquals(9, picker.getIntExtra("max", 0));
        // Delivers the generated paths as the picker's "data" result, as the app's
        // onActivityResult reads them.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", photos(n)));
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPhotoOkNewActivity.class.getName(), next.getComponent().getClassName());
        // The tests pass type 1 for 拼图, 2 for 自由拼 and 3 for 拼长图.
        assertEquals(type, next.getIntExtra("type", 0));
        return Robolectric.buildActivity(SelectPhotoOkNewActivity.class, next).setup().get();
    }

    /** Taps "next" on the chosen-photos screen and returns what it started, or null. */
    private Intent next(Activity chosen) {
        chosen.findViewById(R.id.tv_title_right).performClick();
        idle();
        // The application-level queue records starts from any activity, and getNextStartedActivity
        // consumes the entry, so the result is null when the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean loaded(Activity a) {
        // True while the content frame holds exactly one child: false before the layout is set,
        // and false while a second view sits on top of it.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 1;
    }

    /** Saves on screen a and checks the share screen, the file, its DB row and the CloseEvent. */
    private Bitmap saveAndShare(Activity a, Activity chosen) throws Exception {
        waitFor(() -> loaded(a));
        a.findViewById(R.id.tv_title_right).performClick();
        // peekNextStartedActivity does not consume the intent, so the next line can still take it;
        // the editor must also be finishing before the check passes.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && a.isFinishing());
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareNmdActivity.class.getName(), share.getComponent().getClassName());
        String url = share.getStringExtra("photo");
        // The first row returned by getDataEntities(1) must hold the same path as the share
        // intent.
        assertEquals(url, new SaveDbActivity.DbHelper(app).getDataEntities(1).get(0).url);
        // The chosen-photos screen must also finish once the save is done.
        waitFor(chosen::isFinishing);
        return BitmapFactory.decodeFile(url);
    }

    private static void touch(View grid, int action, View at) {
        // getLeft and getTop are relative to the grid, so the event lands at the centre of view at
        // in the grid's coordinates. For example, a child at left 0 and width 100 gets x 50.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }

    private static boolean contains(Bitmap bm, int color) {
        // Samples every fourth pixel in each direction and compares exact ARGB values, so a patch
        // of colour narrower than 4 pixels can be missed.
        for (int x = 0; x < bm.getWidth(); x += 4) for (int y = 0; y < bm.getHeight(); y += 4) if (bm.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void puzzleTwoPhotosSavesAndShares() throws Exception {
        SelectPhotoOkNewActivity chosen = chosen("拼图", 2, 1);
        Intent puzzle = next(chosen);
        assertEquals(PuzzlesWbdActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(2, puzzle.getStringArrayListExtra("photos").size());
        Activity a = Robolectric.buildActivity(PuzzlesWbdActivity.class, puzzle).setup().get();
        Bitmap out = saveAndShare(a, chosen);
        // p0 is red and p1 is blue, so both colours show that both photos were drawn.
        assertTrue(contains(out, Color.RED));
        assertTrue(contains(out, Color.BLUE));
    }

    @Test
    public void paidTemplatesAndOnePhotoAreRefused() throws Exception {
        SelectPhotoOkNewActivity chosen = chosen("拼图", 2, 1);
        PuzzlesWbdActivity a = Robolectric.buildActivity(PuzzlesWbdActivity.class, next(chosen)).setup().get();
        RecyclerView templates = a.findViewById(R.id.rlv_puzzle_template);
        // Template position 1 is gated: with no user it shows LoginDialog, and after user(false)
        // it shows the VIP CommonDialog.
        templates.getChildAt(1).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        user(false);
        templates.getChildAt(1).performClick();
        idle();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip instanceof CommonDialog && vip.isShowing());
        vip.findViewById(R.id.basis_dialog_ok).performClick();
        // The VIP screen is read from the puzzle activity's own queue, because the dialog's OK
        // button starts it from there.
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Deleting one of the two photos leaves too few for a puzzle.
        RecyclerView grid = chosen.findViewById(R.id.rlv_select_photo_ok);
        grid.getChildAt(0).findViewById(R.id.iv_photo_ok_item_delete).performClick();
        // With one photo left, "next" starts nothing and only shows the minimum-count toast.
        assertNull(next(chosen));
        assertEquals("请选择最少2张图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freePuzzleNeedsSignInAndVipAboveFourPhotos() throws Exception {
        // Five photos is above the free puzzle's four-photo limit. With no user this asks for
        // sign-in; with a non-VIP user it offers VIP.
        SelectPhotoOkNewActivity five = chosen("自由拼", 5, 2);
        assertNull(next(five));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        user(false);
        assertNull(next(five));
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip instanceof CommonDialog && vip.isShowing());
        vip.findViewById(R.id.basis_dialog_ok).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Three photos stay within the limit, so the flow goes through while the same non-VIP user
        // is still stored.
        SelectPhotoOkNewActivity three = chosen("自由拼", 3, 2);
        Intent free = next(three);
        assertEquals(FreeFightNmActivity.class.getName(), free.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(FreeFightNmActivity.class, free).setup().get();
        Bitmap out = saveAndShare(a, three);
        assertTrue(contains(out, Color.RED));
        assertTrue(contains(out, Color.BLUE));
        assertTrue(contains(out, Color.GREEN));
    }

    @Test
    public void longPictureStacksPhotosForVip() throws Exception {
        SelectPhotoOkNewActivity chosen = chosen("拼长图", 2, 3);
        Intent lng = next(chosen);
        assertEquals(LongPictureWcActivity.class.getName(), lng.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(LongPictureWcActivity.class, lng).setup().get();
        waitFor(() -> loaded(a));
        // A non-VIP save on the long picture must show a dialog and start nothing; user(true)
        // afterwards lets the same screen save.
        user(false);
        a.findViewById(R.id.tv_title_right).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        user(true);
        Bitmap out = saveAndShare(a, chosen);
        // Both photos are scaled to 375dp wide and stacked: red on top, blue below, each whole to its right edge.
        assertEquals(com.yc.basis.utils.DeviceUtils.dip2px(375), out.getWidth());
        assertEquals(Color.BLACK, out.getPixel(out.getWidth() - 1, 2));
        assertEquals(Color.BLACK, out.getPixel(out.getWidth() - 1, out.getHeight() - 3));
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, 2));
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() / 2, out.getHeight() - 3));
        // Worked example: with W = dip2px(375), each 300x200 photo becomes W*2/3 high, giving
        // 2*(W*2/3) in total with 2 px allowed for rounding. If W were 375, each photo would be
        // 250 high and the picture 500 high.
        assertEquals(2 * (com.yc.basis.utils.DeviceUtils.dip2px(375) * 2 / 3), out.getHeight(), 2);
    }

    @Test
    public void dragDownARowThenDeleteKeepsTheGridOrder() throws Exception {
        SelectPhotoOkNewActivity chosen = chosen("拼图", 5, 1);
        RecyclerView grid = chosen.findViewById(R.id.rlv_select_photo_ok);
        // Long-press p0, then move the finger straight down onto the photo below it (four columns):
        // the grid shows p1 p2 p3 p4 p0.
        View from = grid.findViewHolderForAdapterPosition(0).itemView, below = grid.findViewHolderForAdapterPosition(4).itemView;
        touch(grid, MotionEvent.ACTION_DOWN, from);
        // Moves the looper clock past the long-press timeout so the grid's long-press drag starts
        // before the move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(grid, MotionEvent.ACTION_MOVE, below);
        touch(grid, MotionEvent.ACTION_UP, below);
        // After the drag, p0 sits at adapter position 4, so deleting position 4 removes p0 and
        // leaves p1 to p4 in order.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_photo_ok_item_delete).performClick();
        ArrayList<String> names = new ArrayList<>();
        for (String p : next(chosen).getStringArrayListExtra("photos")) names.add(new File(p).getName());
        assertEquals(java.util.Arrays.asList("p1.png", "p2.png", "p3.png", "p4.png"), names);
    }

    @Test
    public void longPictureSkipsAPhotoThatCannotBeRead() throws Exception {
        SelectPhotoOkNewActivity chosen = chosen("拼长图", 2, 3);
        Intent lng = next(chosen);
        File bad = new File(app.getFilesDir(), "bad.png");
        // A file holding text cannot be decoded as an image; it replaces the second photo.
        try (FileOutputStream o = new FileOutputStream(bad)) { o.write("not a picture".getBytes()); }
        ArrayList<String> photos = lng.getStringArrayListExtra("photos");
        photos.set(1, bad.getAbsolutePath());
        // Putting the list back makes the intent carry the changed list whether or not the getter
        // returned a copy.
        lng.putStringArrayListExtra("photos", photos);
        Activity a = Robolectric.buildActivity(LongPictureWcActivity.class, lng).setup().get();
        user(true);
        Bitmap out = saveAndShare(a, chosen);
        // Only p0 is stacked, so the height is about one photo, W*2/3, within 1 px, and the bottom
        // row is still red.
        assertEquals(com.yc.basis.utils.DeviceUtils.dip2px(375) * 2 / 3, out.getHeight(), 1);
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() - 3));
    }
}
