/*
 * Shows a photo through one Matrix that maps photo pixels to view pixels, and drawing and export
 * both use it. The first draw or export after a photo is set fits the photo to cover the view.
 * After that, drags add translations and pinches add scales around the pinch focus. getBitmap
 * renders through the same matrix into a bitmap of the view's size, so the result matches the
 * screen.
 */
package com.galreria.funny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a photo filling the view; a drag moves it and a pinch zooms it. getBitmap gives what the
 * view shows, at the view's size.
 */
public class BgEditLayout extends View {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap photo;
    /**
     * True once fit has run for the current photo. setPhotoBitmap clears it so the next draw
     * refits. While it stays set, later draws keep the user's moves.
     */
    private boolean fitted;
    /**
     * Last touch position, so each MOVE translates by the distance since the previous event.
     */
    private float lastX;
    private float lastY;

    public BgEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        photo = bitmap;
        fitted = false;
        invalidate();
    }

    /** Scales the photo to cover the view, centred. */
    private void fit(int width, int height) {
        // Waits until the view has a size, because a zero width or height would give a zero scale.
        if (photo == null || width == 0 || height == 0 || fitted) {
            return;
        }
        // The larger ratio makes the photo cover both sides. For example, a 1000x500 photo in a
        // 400x400 view gives max(0.4, 0.8) = 0.8, so 800x400. It is then shifted by (400 - 800) /
        // 2 = -200 in x and 0 in y to centre it.
        float scale = Math.max(width / (float) photo.getWidth(), height / (float) photo.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - photo.getWidth() * scale) / 2, (height - photo.getHeight() * scale) / 2);
        fitted = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fit(getWidth(), getHeight());
        if (photo != null) {
            canvas.drawBitmap(photo, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);
        // During a pinch only the scale detector moves the photo, so the focus shift is not also
        // applied as a drag.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        // Updated on every event, including DOWN. The first MOVE of a new drag therefore starts
        // from the touch-down point, not from where the last drag ended.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** The edited picture, or null without a photo or a size. */
    public Bitmap getBitmap() {
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Fits first, in case getBitmap is called before any draw has happened.
        fit(getWidth(), getHeight());
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(photo, matrix, null);
        return result;
    }
}
