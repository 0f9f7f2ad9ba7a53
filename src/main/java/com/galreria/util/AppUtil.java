package com.galreria.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * System intents, permissions and files the pages need.
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    public static void disableOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static void scheduleGc() {
        ThreadHelper.postTask(0, new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        });
    }

    private static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "no activity for " + intent, e);
            return false;
        }
    }

    /** Lets the user choose the store app that opens the package's page. */
    public static void openMarketChooser(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        start(context, Intent.createChooser(intent, null));
    }

    /** The store page of this app. */
    public static void openMarketPage(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Opens the system preview of the given live wallpaper service, or the system list of live
     * wallpapers when listOnly is set or the preview can't be opened.
     */
    public static void openLiveWallpaperPicker(Context context, Class<?> service, boolean listOnly) {
        if (!listOnly) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, service));
            if (start(context, intent)) {
                return;
            }
        }
        start(context, new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
    }

    /** Writes the bitmap as PNG or JPEG; gives the path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String path, boolean png) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, out) ? path : null;
        } catch (IOException e) {
            Log.w(TAG, "can't write " + path, e);
            return null;
        }
    }

    public static void openPermissionSettings(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    /** True when all are granted; else asks for them and gives false. */
    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /** Asks the system gallery for one image; the answer comes as an activity result. */
    public static void pickImage(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.w(TAG, "no gallery", e);
        }
    }

    /** The file path of a file or media content Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "can't resolve " + uri, e);
        }
        return null;
    }
}
