/*
 * Covers the review screen's photo button, whose list dialog offers the gallery as entry 0 and the
 * camera as entry 1. The gallery path fills the Media provider through the ContentResolver.
 * GalleryActivity then groups those rows by bucket name, and picking one returns its path in
 * single_path. The camera path writes a photo behind the FileProvider uri the screen hands out. In
 * both cases, saveAndUploadedSize saves the review, downloads the image behind the stored
 * cmtImgUrl and measures it. Both checks fit a long side of 1280 with aspect kept: 2000x1500
 * scales by 0.64 to 1280x960, and 3000x4000 scales by 0.32 to 960x1280.
 */
package com.renrilia.android.tvfood.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrilia.android.tvfood.AppTestCase;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.review.ReviewSaveActivity;
import com.renrilia.android.tvfood.review.ReviewSaveActivityTest;
import com.renrilia.android.tvfood.util.UtilsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryActivityTest extends AppTestCase {

    /** The device's image table: rows go in through the ContentResolver, newest first out. */
    public static class Media extends ContentProvider {
        /**
         * insert adds at index 0, so the rows are held newest first and query returns them in that
         * order.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) { rows.add(0, v); return uri; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        /**
         * Selection, arguments and sort order are ignored, so every stored row is returned.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            // The cursor has exactly the requested columns; each value is looked up by column
            // name, and a key a row lacks comes out as null.
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues v : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = v.get(projection[i]);
                c.addRow(row);
            }
            return c;
        }
    }

    /**
     * Taps the photo button and picks dialog row item: 0 is the gallery and 1 is the camera. It
     * returns the intent started for a result.
     */
    private static Intent choose(ReviewSaveActivity save, int item) {
        save.findViewById(R.id.reviewPhotoAddBt).performClick();
        android.support.v7.widget.RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's list is not laid out on its own, so measure and layout create its rows
        // before getChildAt can find them.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.getChildAt(item).performClick();
        return shadowOf(save).getNextStartedActivityForResult().intent;
    }

    /**
     * Lays the grid out again on each call, because every tap swaps the adapter's content and
     * children exist only after layout.
     */
    private static RecyclerView grid(GalleryActivity g) {
        RecyclerView grid = g.findViewById(R.id.galleryRecyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /**
     * Joins an album's name and count, for example "Camera (2)".
     */
    private static String cell(RecyclerView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.gallery_albumName)).getText() + " "
                + ((TextView) grid.getChildAt(i).findViewById(R.id.gallery_albumCnt)).getText();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** After the reduction, saves the review and returns the size of the photo the server now holds. */
    private String saveAndUploadedSize(ReviewSaveActivity save) throws Exception {
        // The reduction runs behind a dialog, so the test waits for it to close before saving.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ReviewSaveActivityTest.rate(save, 4, 4, 4, 4);
        ((EditText) save.findViewById(R.id.reviewContent)).setText("사진 후기");
        save.findViewById(R.id.saveBt).performClick();
        // Confirms the alert that follows the save tap.
        ok(alert());
        String url = ReviewSaveActivityTest.storedReview().getString("cmtImgUrl");
        // The download goes to a fixed cache file, and REPLACE_EXISTING lets each test overwrite
        // it.
        File got = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uploaded");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, got.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return UtilsTest.size(got.getPath());
    }

    @Test
    public void galleryPhotoIsPickedByAlbumReducedAndUploaded() throws Exception {
        // Registers Media under the "media" authority that MediaStore uris use, so both the
        // inserts below and GalleryActivity's queries reach it.
        Robolectric.buildContentProvider(Media.class).create("media");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // At 2000x1500, the long side exceeds 1280, so the upload must be reduced.
        String big = UtilsTest.photo(dir, "big.jpg", 2000, 1500);
        String[][] images = {{big, "Camera"}, {UtilsTest.photo(dir, "shot.jpg", 300, 200), "Camera"},
                {UtilsTest.photo(dir, "saved.png", 100, 100), "Download"}};
        // Inserted in the order big, shot, saved, so Media holds them as saved, shot, big.
        for (String[] image : images) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, image[0]);
            v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, image[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        logIn(null);
        ActivityController<ReviewSaveActivity> screen = ReviewSaveActivityTest.screen(new Intent());
        ReviewSaveActivity save = screen.get();
        Intent pick = choose(save, 0);
        assertEquals(Constants.ACTION_PICK, pick.getAction());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(pick)).setup().get();
        RecyclerView grid = grid(gallery);
        // Download (1) comes first and Camera (2) second; the count is the number of rows with
        // that bucket name.
        assertEquals("Download (1)|Camera (2)", cell(grid, 0) + "|" + cell(grid, 1));
        // Tapping an album opens its photos in the same grid and puts the album name in the title.
        grid.getChildAt(1).findViewById(R.id.gallery_image).performClick();
        assertEquals("Camera", title(gallery));
        assertEquals(2, grid(gallery).getChildCount());
        // Back returns from an album to the album list instead of closing the activity.
        gallery.onBackPressed();
        assertEquals("앨범에서 선택", title(gallery));
        assertEquals(2, grid(gallery).getAdapter().getItemCount());
        grid(gallery).getChildAt(1).findViewById(R.id.gallery_image).performClick(); // Camera again
        grid(gallery).getChildAt(1).findViewById(R.id.gallery_image).performClick(); // its older photo
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result names the original file, which stays untouched; only the copy made from it is
        // reduced.
        Intent picked = shadowOf(gallery).getResultIntent();
        assertEquals(big, picked.getStringExtra("single_path"));

        // Delivering the gallery's result to the review screen starts the reduction.
        shadowOf(save).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("1280x960", saveAndUploadedSize(save));
        // The screen is run down to destroy, so its cleanup has run before the original file is
        // checked.
        screen.pause().stop().destroy();
        assertTrue(new File(big).exists()); // only the reduced copy is deleted
    }

    @Test
    public void cameraPhotoComesThroughTheFileProviderAndIsReduced() throws Exception {
        logIn(null);
        // With camera and storage permissions already held, the camera entry starts capture at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one external storage as on a device (Robolectric keeps Pictures apart from it)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReviewSaveActivity save = ReviewSaveActivityTest.open(new Intent());
        Intent camera = choose(save, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output uri comes from the app's FileProvider, whose authority is the package name
        // plus ".fileprovider".
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.renrilia.android.tvfood.fileprovider", out.getAuthority());

        // The first segment is the provider path name, which maps to Pictures/tvfood under
        // external storage; the photo is written into that directory.
        assertEquals("tvfood_pictures", out.getPathSegments().get(0));
        // the camera writes its photo to the file behind that uri
        UtilsTest.photo(new File(Environment.getExternalStorageDirectory(), "Pictures/tvfood"), out.getLastPathSegment(), 3000, 4000);
        // The result carries no data because the camera wrote to the output uri, so the screen
        // reads that file itself.
        shadowOf(save).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("960x1280", saveAndUploadedSize(save));
    }
}
