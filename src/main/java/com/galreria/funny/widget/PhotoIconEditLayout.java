/*
 * Crops a photo with a PhotoCropImageView that fills the layout. setEditLayout keeps the photo and
 * passes it on to the crop view. reverse replaces the photo with a mirrored copy by the same path,
 * and getEditedBitmap asks the crop view for its clip.
 */
package com.galreria.funny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galreria.photo.picker.PhotoCropImageView;

/**
 * Crops a photo to a square icon: a PhotoCropImageView over the photo, which reverse mirrors.
 */
public class PhotoIconEditLayout extends FrameLayout {
    private final PhotoCropImageView cropView;
    /**
     * Kept so reverse can mirror the current photo, including one already mirrored; two calls
     * restore the original orientation.
     */
    private Bitmap photo;

    public PhotoIconEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropView = new PhotoCropImageView(context);
        addView(cropView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEditLayout(Bitmap bitmap) {
        photo = bitmap;
        cropView.setBitmap(bitmap);
    }

    /** Mirrors the photo left to right. */
    public void reverse() {
        if (photo == null) {
            return;
        }
        Matrix mirror = new Matrix();
        // Scale -1 on x flips left to right; createBitmap applies it to the whole photo.
        mirror.setScale(-1, 1);
        setEditLayout(Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), mirror, true));
    }

    public Bitmap getEditedBitmap() {
        return cropView.getClipBitmap();
    }
}
