package com.galreria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galreria.framework.AppContext;
import com.galreria.core.storage.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images of files or assets (relative paths), downsampled to the asked size. Each call
 * gives a new bitmap, or null for a null path or a failure.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    public void release() {
    }

    /** Scaled to the screen. */
    public static Bitmap loadScaled(String path) {
        return loadSized(path, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
    }

    /** Halves the image while both sides stay at least width × height. */
    public static Bitmap loadSized(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        if (!FileUtils.isRelativePath(path)) {
            return BitmapFactory.decodeFile(path, options);
        }
        try (InputStream in = AppContext.getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
