/*
 * Unit tests for Utils: opening-hours formatting, the choice of decode sample size, and shrinking
 * photos into a 1280 by 1280 box while following EXIF rotation and leaving GIFs alone. photo
 * writes a single-colour picture, and size reads back its dimensions without decoding the pixels.
 */
package com.renrilia.android.tvfood.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Writes a w x h picture as a JPEG (or PNG) file and returns its path. */
    public static String photo(File dir, String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 80, 40));
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG only when the name ends in .png; any other name gets a JPEG at quality 90.
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    public static String size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without building a
        // bitmap.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void openTimePutsColonsIntoTheHours() {
        // Four digits on each side of the tilde get a colon after the hour. A missing end keeps
        // the tilde, and empty input yields only the tilde.
        assertEquals("09:00~22:00", Utils.openTime("0900~2200"));
        assertEquals("12:00~", Utils.openTime("1200"));
        assertEquals("~", Utils.openTime(""));
    }

    @Test
    public void sampleSizeIsEvenAndComesFromTheShorterSide() {
        // Orientation does not matter here: 4032 by 3024 and the same size turned both give 2 from
        // the 3024 side. A shorter side of 6500 gives 4, and shorter sides of 1500 or 800 give 1.
        assertEquals(2, Utils.calculateSampleSize(4032, 3024, 1280, 1280));
        assertEquals(2, Utils.calculateSampleSize(3024, 4032, 1280, 1280));
        assertEquals(4, Utils.calculateSampleSize(7000, 6500, 1280, 1280));
        assertEquals(1, Utils.calculateSampleSize(2000, 1500, 1280, 1280));
        assertEquals(1, Utils.calculateSampleSize(1000, 800, 1280, 1280));
    }

    @Test
    public void reducedPhotoKeepsASmallOneFollowsExifRotationAndSkipsGif() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // An 800 by 600 photo already fits the box and keeps its size.
        assertEquals("800x600", size(Utils.getReducedBitmapFromFile(photo(dir, "small.jpg", 800, 600), "small.jpg", 1280, 1280)));

        String turned = photo(dir, "turned.jpg", 2000, 1500);
        ExifInterface exif = new ExifInterface(turned);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // 2000 by 1500 turned by 90 degrees becomes 1500 by 2000, and scaling by 1280 / 2000 =
        // 0.64 gives 960 by 1280.
        assertEquals("960x1280", size(Utils.getReducedBitmapFromFile(turned, "turned.jpg", 1280, 1280)));

        String gif = new File(dir, "anim.gif").getPath();
        // The GIF file is never written, and its path comes back unchanged.
        assertEquals(gif, Utils.getReducedBitmapFromFile(gif, "anim.gif", 1280, 1280));
    }

    @Test
    public void aFailedWriteGivesNoPathAndASmallPhotoIsNotCutPastItsEdges() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String small = photo(dir, "small.jpg", 800, 600);
        // The target folder named none does not exist, so the write fails and the result is the
        // empty string. getBitmapFromPath keeps the 800-pixel width of the small photo.
        assertEquals("", Utils.getReducedBitmapFromFile(small, "small.jpg", 1280, 1280, new File(dir, "none/small.jpg")));
        assertEquals(800, Utils.getBitmapFromPath(small, 1280, 1280).getWidth());
    }
}
