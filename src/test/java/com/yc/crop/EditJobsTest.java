/*
 * Runs the crop-into-grid tool end to end. Each test picks a generated photo from MainActivity's
 * tool list, builds the CropWbdzActivity that the picker result starts, chooses a grid and saves.
 * Saved pieces are found both in File10Util's imagePhoto folder and through MediaStore, whose rows
 * are read in insertion order to check each piece's cell colour. The sign-in and VIP gates are
 * checked by the type of dialog shown, and the portrait test checks how the crop area is sized on
 * a fixed screen size.
 */
package com.yc.crop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.entity.User;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.SPUtils;
import com.yc.crop.editor.ProjectStore;
import com.yc.crop.ui.CropWbdzActivity;
import com.yc.crop.ui.EditPhotoWbdActivity;
import com.yc.crop.ui.MainActivity;
import com.yc.crop.ui.ShareNmdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {
    /**
     * Set in setUp for each test and used for file paths and the content resolver.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the read permissions up front so that image access is not held up by a runtime
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Stores a signed-in VIP user; the gate test leaves it out so that the login and VIP dialogs
     * appear.
     */
    private void vip() {
        User u = new User();
        u.id = "1"; u.name = "t"; u.vip = true;
        SPUtils.setUser(u, "token");
    }

    /** The nine cell colours of photo(), row by row. */
    private static final int[] CELLS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
            Color.MAGENTA, Color.BLACK, Color.WHITE, Color.GRAY};

    /** 300x300 photo in a 3x3 grid of 100x100 cells, coloured CELLS row by row. */
    private String photo() throws Exception {
        Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Each pixel takes its cell's colour at index y/100*3 + x/100; for example, (150, 250)
        // gives 2*3 + 1 = 7, which is WHITE.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) bm.setPixel(x, y, CELLS[y / 100 * 3 + x / 100]);
        // nanoTime in the name keeps each call's file separate.
        File f = new File(app.getFilesDir(), "in" + System.nanoTime() + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f.getAbsolutePath();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** From MainActivity: tap the tool row named name, answer the picker, return the started intent. */
    private Intent pickFromMain(String name, String path) {
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView rlv = main.findViewById(R.id.rlv_one);
        View row = null;
        // Scans the visible rows for the tool name; if several rows match, the last one is kept.
        for (int i = 0; i < rlv.getChildCount(); i++) if (has(rlv.getChildAt(i), name)) row = rlv.getChildAt(i);
        assertNotNull(name, row);
        row.performClick();
        idle();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // The tool must ask the picker for exactly one photo through the max extra.
        assertEquals(1, picker.getIntExtra("max", 0));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths).putExtra("path", path));
        idle();
        // Returns the intent the tool starts after the picker returns; the caller then builds that
        // activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static boolean has(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static File[] saved() {
        // listFiles gives null when the folder does not exist yet, which counts as nothing saved.
        File[] fs = new File(File10Util.getBasePath("imagePhoto")).listFiles();
        return fs == null ? new File[0] : fs;
    }

    private static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Pumps the main looper every 20 ms for up to 10 seconds, then checks the condition once
        // more so that a timeout fails with a message.
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertTrue("timed out", c.getAsBoolean());
    }

    @Test
    public void cropPhotoIntoGridPieces() throws Exception {
        vip();
        String path = photo();
        Intent crop = pickFromMain("切图", path);
        assertEquals(CropWbdzActivity.class.getName(), crop.getComponent().getClassName());
        CropWbdzActivity a = Robolectric.buildActivity(CropWbdzActivity.class, crop).setup().get();
        idle();
        RecyclerView grids = a.findViewById(R.id.rlv_crop);
        grids.getChildAt(1).performClick(); // "3x3"
        idle();
        a.findViewById(R.id.tv_title_right).performClick();
        idle();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareNmdActivity.class.getName(), share.getComponent().getClassName());
        Bitmap whole = BitmapFactory.decodeFile(share.getStringExtra("photo"));
        // The whole image saved for sharing matches the crop area's mWidth and mHeight.
        assertEquals(a.mWidth, whole.getWidth());
        assertEquals(a.mHeight, whole.getHeight());
        // Pieces are written on a thread: wait until all ten files are listed and fully written.
        waitFor(() -> saved().length == 10 && java.util.Arrays.stream(saved()).allMatch(f -> BitmapFactory.decodeFile(f.getAbsolutePath()) != null));
        // The nine 100x100 pieces, in the order they were saved (gallery rows), column by column.
        java.util.List<String> order = new ArrayList<>();
        // Ordering by _ID lists the rows in the order the files were inserted.
        try (android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Images.Media.DISPLAY_NAME}, null, null, android.provider.MediaStore.Images.Media._ID)) {
            while (c.moveToNext()) order.add(c.getString(0));
        }
        // Removing the whole image by name leaves only the nine pieces.
        order.remove(new File(share.getStringExtra("photo")).getName());
        assertEquals(9, order.size());
        for (int i = 0; i < 9; i++) {
            Bitmap p = BitmapFactory.decodeFile(File10Util.getBasePath("imagePhoto") + "/" + order.get(i));
            assertEquals(100, p.getWidth());
            assertEquals(100, p.getHeight());
            // i % 3 * 3 + i / 3 reads CELLS column by column: i = 1 gives 3 (YELLOW, the second
            // row of the first column) and i = 3 gives 1 (GREEN).
            int cell = CELLS[i % 3 * 3 + i / 3];
            assertEquals(cell, p.getPixel(0, 0));
            assertEquals(cell, p.getPixel(99, 99));
        }
    }

    @Test
    public void cropGateAndSaveFlag() throws Exception {
        // Not signed in: the non-default grid asks for sign-in; signed in but not VIP: the VIP dialog.
        String path = photo();
        Intent crop = pickFromMain("切图", path);
        CropWbdzActivity a = Robolectric.buildActivity(CropWbdzActivity.class, crop).setup().get();
        idle();
        ((RecyclerView) a.findViewById(R.id.rlv_crop)).getChildAt(1).performClick();
        idle();
        a.findViewById(R.id.tv_title_right).performClick();
        idle();
        // No user is stored yet, so the tap starts nothing and a LoginDialog is shown instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.yc.crop.dialog.LoginDialog);
        // A blank User is signed in but is not VIP, which brings up a CommonDialog instead.
        SPUtils.setUser(new User(), "token");
        a.findViewById(R.id.tv_title_right).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.yc.basis.dialog.CommonDialog);
        // Neither gated tap saved any file.
        assertEquals(0, saved().length);
        // The free 2x2 grid saves for anyone; with the save-photo flag off no pieces are written.
        SPUtils.setSavePhoto(false);
        ((RecyclerView) a.findViewById(R.id.rlv_crop)).getChildAt(0).performClick();
        idle();
        a.findViewById(R.id.tv_title_right).performClick();
        idle();
        // The free grid goes through and starts the next screen.
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // Gives the background save time to run; after that, exactly one file is listed in the
        // folder.
        Thread.sleep(300);
        assertEquals(1, saved().length);
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void cropPortraitFitsATallArea() throws Exception {
        // A 3:4 portrait in an area taller than wide fills the width, not the height.
        Bitmap bm = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        File f = new File(app.getFilesDir(), "portrait.png");
        try (FileOutputStream o = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        CropWbdzActivity a = Robolectric.buildActivity(CropWbdzActivity.class, pickFromMain("切图", f.getAbsolutePath())).setup().get();
        idle();
        View area = a.findViewById(R.id.fl_crop_fu);
        // With these qualifiers the area is taller than wide, so width limits the 3:4 photo:
        // mWidth equals the area width and mHeight is width * 4 / 3, for example 300 wide gives
        // 400, within 1 pixel for rounding.
        assertTrue(area.getHeight() > area.getWidth());
        assertEquals(area.getWidth(), a.mWidth);
        assertEquals(area.getWidth() * 4 / 3, a.mHeight, 1);
    }
}
