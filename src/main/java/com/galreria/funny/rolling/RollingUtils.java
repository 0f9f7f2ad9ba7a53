/*
 * Static helpers for the photo-icon feature. They scale and crop images into full-screen or
 * rounded-square bitmaps and save them under the cache base directory. A batch of picked photos is
 * turned into `WallpaperItem` records on a background task, and a callback receives the list.
 * Other helpers launch the app's activities, show permission and thanks dialogs, and broadcast
 * fixed action strings when a setting changes. A static field remembers one activity so that
 * `launchPhotoShow` can finish it before opening the photo screen.
 */
package com.galreria.funny.rolling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.galreria.core.storage.FileUtils;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.funny.database.WallpaperItem;
import com.galreria.photo.picker.PhotoItem;
import com.galreria.util.AppUtil;
import com.galreria.util.CacheConfig;
import com.galreria.util.DeviceInfo;
import com.galreria.util.ImageLoader;
import com.galreria.util.ResourceUtils;
import com.galreria.util.ThreadHelper;
import com.galreria.util.ToastUtils;
import com.galreria.widget.dialog.CommonDialog;
import com.galreria.widget.dialog.DialogButtonClickListener;
import com.galreria.widget.dialog.MessageDialog;
import com.ixvonia.roll.icon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class RollingUtils {
    /**
     * Set by `setCurrentActivity`; cleared by `clearCurrentActivity` and by
     * `finishCurrentActivity`.
     */
    private static Activity currentActivity;

    public static void showPhotoLimitToast() {
        String formatter = ResourceUtils.getString(R.string.photo_picker_max_limit);
        if (formatter != null) {
            // The `#photo_num#` placeholder is filled with 29. A null resource string is passed to
            // the toast unchanged.
            formatter = formatter.replace("#photo_num#", String.valueOf(29));
        }
        ToastUtils.showToast(formatter);
    }

    public static String saveBackground(Bitmap bitmap) {
        StringBuilder ss = new StringBuilder();
        ss.append(CacheConfig.getInstance().getBaseDir());
        // The path is fixed, so each save overwrites the previous background. The bitmap is
        // recycled afterwards and must not be used by the caller.
        ss.append("/bg/bg.jpg");
        String path = ss.toString();
        path = AppUtil.saveBitmap(bitmap, path, false);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return path;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        // A non-positive width or height falls back to the screen dimension.
        final int screenWidth = width > 0 ? width : DeviceInfo.screenWidth;
        final int screenHeight = height > 0 ? height : DeviceInfo.screenHeight;

        Bitmap target = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        if (target == null) {
            return null;
        }

        int rawWidth = drawable.getIntrinsicWidth();
        int rawHeight = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size cannot be scaled; the target is recycled before
        // returning null so it is not leaked.
        if (rawWidth <= 0 || rawHeight <= 0) {
            target.recycle();
            return null;
        }

        drawable.setBounds(0, 0, rawWidth, rawHeight);
        Canvas canvas = new Canvas();

        float scale;
        float dx;
        float dy;
        // Center-crop: the drawable is scaled to cover the target, and the overflowing axis is
        // centered. Example: 1000x500 into 1080x1920 gives 1920000 > 540000, so scale = 1920/500 =
        // 3.84, scaled width = 3840, dx = (1080-3840)*0.5 = -1380, dy = 0.
        if (rawWidth * screenHeight > screenWidth * rawHeight) {
            scale = (float) screenHeight / rawHeight;
            dx = (screenWidth - (rawWidth * scale)) * 0.5f;
            dy = 0;
        } else {
            scale = (float) screenWidth / rawWidth;
            dx = 0;
            dy = (screenHeight - (rawHeight * scale)) * 0.5f;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels.
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        canvas.setBitmap(target);
        canvas.concat(matrix);
        drawable.draw(canvas);
        return target;
    }

    public static String getPhotoDir() {
        // The trailing separator is needed because `saveBitmapToDir` appends the file name
        // directly.
        return CacheConfig.getInstance().getBaseDir() + "/photo/";
    }

    public static boolean hasPhotos() {
        File dir = new File(getPhotoDir());
        if (!dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        // `listFiles` returns null on an I/O error or when the path is not a directory; both count
        // as no photos.
        return files != null && files.length > 0;
    }


    public static int getScaledPadding(Context context, int actualSize) {
        int size = ResourceUtils.getDimen(R.dimen.photo_icon_padding);
        // Multiplying before dividing keeps integer precision. Passing the value from
        // getPhotoIconSize as actualSize returns the resource padding unchanged.
        size = size * actualSize / getPhotoIconSize(context);
        return size;
    }

    public static int getPhotoIconSize(Context context) {
        return FunnyHelper.getIconSizePx(context, 3);
    }

    public static int getScaledCorner(int iconSize) {
        // The corner scales with the icon. Example: a base corner of 16 and a base size of 64 give
        // 12 for `iconSize` 48. Integer division truncates.
        int cornerBase = ResourceUtils.getDimen(R.dimen.photo_icon_corner);
        int iconBase = ResourceUtils.getDimen(R.dimen.photo_icon_size_big);
        return cornerBase * iconSize / iconBase;
    }

    /**
     * With a null callback nothing runs at all. The first runnable fills `results` on a worker;
     * the second delivers the same list to the callback. Photos that fail to load, round or save
     * are skipped silently, and the others keep their input order.
     */
    public static void processPhotosAsync(final Context context, final ArrayList<PhotoItem> photos, final PhotosCallback callback) {
        if (callback != null) {
            final ArrayList<WallpaperItem> results = new ArrayList<>();
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    int iconSize = getPhotoIconSize(context);
                    final int padding = getScaledPadding(context, iconSize);
                    // One Paint serves every photo, because `makeRoundBitmap` installs a new
                    // shader on it each time.
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    String dir = getPhotoDir();
                    for (PhotoItem item : photos) {
                        Bitmap raw = ImageLoader.loadSized(item.path, iconSize, iconSize);
                        Bitmap icon = makeRoundBitmap(raw, iconSize, padding, paint);
                        if (icon != null) {
                            String path = saveBitmapToDir(icon, dir);
                            if (path != null) {
                                WallpaperItem wp = new WallpaperItem();
                                wp.sourcePath = item.path;
                                wp.path = path;
                                wp.selected = true;
                                results.add(wp);
                            }
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    callback.onPhotosProcessed(results);
                }
            });
        }
    }

    /**
     * Returns null when `raw` is null. Otherwise `raw` is recycled by `makeRoundBitmap` and must
     * not be reused.
     */
    public static Bitmap toRoundIcon(Context context, Bitmap raw) {
        int iconSize = getPhotoIconSize(context);
        int padding = getScaledPadding(context, iconSize);
        Bitmap item = makeRoundBitmap(raw, iconSize, padding, new Paint(Paint.ANTI_ALIAS_FLAG));

        if (item != null) {
            return item;
        }

        return null;
    }

    public static Bitmap makeRoundBitmap(Bitmap raw, int iconSize, int padding, Paint paint) {
        if (raw == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }

        float scale;
        float dx;
        float dy;
        // `width` is the inner side after padding on both sides. The comparison below reduces to
        // `rawWidth > rawHeight`, because both sides are multiplied by `width`.
        final int width = iconSize - padding - padding;
        int rawWidth = raw.getWidth();
        int rawHeight = raw.getHeight();
        if (rawWidth * width > width * rawHeight) {
            // Example: iconSize 100 and padding 10 give width 80. A 200x100 raw image takes this
            // branch: scale = 80/100 = 0.8, scaled width = 160, dx = (80-160)*0.5 = -40, so the
            // centre 80x80 is kept.
            scale = (float) width / rawHeight;
            dx = (width - (rawWidth * scale)) * 0.5f;
            dy = 0;
        } else {
            scale = (float) width / rawWidth;
            dx = 0;
            dy = (width - (rawHeight * scale)) * 0.5f;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));

        RectF srcRect = new RectF();
        srcRect.set(0, 0, width, width);
        int corner = getScaledCorner(width);
        BitmapShader shader = new BitmapShader(raw, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Shifting the canvas by the padding places the 0..width rectangle at
        // padding..iconSize-padding. ARGB_8888 keeps the rounded corners and the margin
        // transparent.
        canvas.translate(padding, padding);
        canvas.drawRoundRect(srcRect, corner, corner, paint);
        // The source is recycled once its pixels are drawn; callers lose the input bitmap.
        raw.recycle();

        return bitmap;
    }

    public static String saveBitmapToDir(Bitmap bitmap, String dir) {
        StringBuilder ss = new StringBuilder();
        ss.append(dir);
        // The file name is a random UUID, so dir must end with a separator. Each save gets a name
        // of its own and overwrites no earlier photo.
        ss.append(UUID.randomUUID());
        ss.append(".png");
        String path = ss.toString();
        // Whatever `AppUtil.saveBitmap` returns is passed back; `processPhotosAsync` treats null
        // as a failed save. The bitmap is recycled in either case.
        path = AppUtil.saveBitmap(bitmap, path, true);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return path;
    }

    public static boolean allGranted(int[] data) {
        // A null array counts as not granted, while an empty array returns true.
        if (data == null) {
            return false;
        }
        for (int perm : data) {
            if (perm == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static void showPermissionDeniedDialog(final Context context) {
        MessageDialog dlg = new MessageDialog(context);
        dlg.setTitleRes(R.string.permission_denied_dialog);
        dlg.setMessageRes(R.string.permission_denied_dialog_msg);
        // The same id both adds the button and identifies it in the listener; pressing it opens
        // the app's permission settings.
        dlg.addButtonRes(144470, R.string.yes);
        dlg.highlightButton(144470);
        dlg.setClickListener(new DialogButtonClickListener() {
            @Override
            public boolean onButtonClick(CommonDialog dialog, int flag, Object arg) {
                if (flag == 144470) {
                    AppUtil.openPermissionSettings(context);
                }
                return false;
            }
        });
        dlg.show();
    }

    public static void showThanksDialog(final Context context) {
        MessageDialog dlg = new MessageDialog(context);
        dlg.setTitleRes(R.string.thanks);
        dlg.setMessageRes(R.string.thanks_text);
        dlg.addButtonRes(144470, R.string.yes);
        dlg.highlightButton(144470);
        dlg.show();
    }

    public static void launchRollingActivity(Context context) {
        final Intent intent = new Intent();
        // `FLAG_ACTIVITY_NEW_TASK` allows starting from a context that is not an Activity. Launch
        // failures are printed and swallowed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, RollingActivity.class);
        intent.putExtra("launch_info", "launch_from_internal");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchShowActivity(Context context) {
        try {
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, ShowActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchPhotoShow(Context context, String path) {
        // Nothing happens if the file does not exist. Otherwise the remembered activity is
        // finished first, then the photo screen opens with the path that `getPhotoPath` reads
        // back.
        if (FileUtils.fileExists(path)) {
            finishCurrentActivity();
            try {
                final Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, PhotoShowActivity.class);
                intent.putExtra("photo_path", path);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getPhotoPath(Intent intent) {
        // Returns null when the intent carries no `photo_path` extra.
        return intent.getStringExtra("photo_path");
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void clearCurrentActivity() {
        currentActivity = null;
    }

    public static void finishCurrentActivity() {
        if (currentActivity != null) {
            try {
                currentActivity.finish();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The reference is cleared even when `finish` throws, so each remembered activity is
        // finished at most once.
        currentActivity = null;
    }

    public static void sendIconSizeChanged(Context context) {
        try {
            // Sends a bare action string with no extras; receivers must match it exactly. The four
            // senders below follow the same pattern.
            Intent intent = new Intent("icon_size_changed");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendAppIconChanged(Context context) {
        try {
            Intent intent = new Intent("app_icon_changed");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPhotoIconChanged(Context context) {
        try {
            Intent intent = new Intent("photo_icon_changed");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendBackgroundChanged(Context context) {
        try {
            Intent intent = new Intent("background_changed");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendTouchEnableChanged(Context context) {
        try {
            Intent intent = new Intent("touch_enable_changed");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the second runnable of `processPhotosAsync` with every item that was processed
     * successfully.
     */
    public interface PhotosCallback {
        void onPhotosProcessed(ArrayList<WallpaperItem> itemArray);
    }
}
