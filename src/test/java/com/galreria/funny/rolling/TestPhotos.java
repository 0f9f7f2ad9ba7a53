/*
 * Writes solid or two-colour JPEGs into the app's external files folder and registers a content
 * provider at the media store authority. That provider answers every image query from a static row
 * list, which addPhoto appends to. installMediaStore should run before addPhoto in each test,
 * since it empties the list and registers the provider.
 */
package com.galreria.funny.rolling;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the device's photos: image files, and the device's media store that lists them.
 */
public class TestPhotos {

    /** The device's media store, answering image queries with the photos added here. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so rows last across tests in the same JVM until installMediaStore clears them;
         * each row holds path, bucket id, bucket name and size in the cursor's column order.
         */
        static final ArrayList<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, projection, selection and sort are ignored: every query gets all rows, in
            // the order added, under these four columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void installMediaStore() {
        MediaStoreProvider.rows.clear();
        // Registering at MediaStore.AUTHORITY routes content resolver image queries to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a photo of one colour and lists it in the album. */
    public static String addPhoto(String name, int color, int bucketId, String bucketName) {
        // Every photo is 200 by 160 and is listed as 40000 bytes, whatever the file's real size.
        String path = writeImage(name, color, 200, 160);
        MediaStoreProvider.rows.add(new Object[]{path, bucketId, bucketName, 40000L});
        return path;
    }

    public static String writeImage(String name, int color, int width, int height) {
        return writeImage(name, color, color, width, height);
    }

    /** The left half in one colour, the right half in the other. */
    public static String writeImage(String name, int left, int right, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Canvas canvas = new Canvas(bitmap);
        // The clip keeps the right half, e.g. x from 100 to 200 for width 200.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        // Writing a name again overwrites the file, which the edit test uses to repaint a listed
        // photo.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, so tests compare colours against thresholds rather than
            // exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }

}
