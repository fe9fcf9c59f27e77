/*
 * Builds the list of puzzle templates offered for a photo count, and decodes photos at a reduced
 * size for the puzzle screens.
 */
package com.yc.crop.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yc.crop.puzzle.template.slant.EqualSlantLayout;
import com.yc.crop.puzzle.template.straight.EqualStraightLayout;
import com.yc.crop.puzzle.template.straight.ThreeStraightLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleUtils {

    /** Every template for count photos: the straight ones first, then the slant ones. */
    public static List<PuzzleLayout> getLayouts(int count) {
        List<PuzzleLayout> list = new ArrayList<>();
        // A theme-0 instance is made only to read how many themes the family has; three photos use
        // ThreeStraightLayout, any other count EqualStraightLayout.
        PuzzleLayout straight = count == 3 ? new ThreeStraightLayout(0) : new EqualStraightLayout(count, 0);
        for (int i = 0; i < straight.getThemeCount(); i++) {
            list.add(count == 3 ? new ThreeStraightLayout(i) : new EqualStraightLayout(count, i));
        }
        int slant = new EqualSlantLayout(count, 0).getThemeCount();
        for (int i = 0; i < slant; i++) {
            list.add(new EqualSlantLayout(count, i));
        }
        return list;
    }

    /** Decodes path, sampled down by powers of two while its longer side stays at least max. */
    public static Bitmap decode(String path, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 4000x3000 photo with max 800 gives 2000 and then 1000, both at least 800, so
        // sample becomes 4; 500 stops the loop and the bitmap decodes near 1000x750. A file that
        // cannot be decoded makes the second decodeFile return null.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
