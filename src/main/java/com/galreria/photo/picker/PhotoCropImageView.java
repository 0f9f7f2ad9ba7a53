/*
 * Shows a bitmap behind a fixed square crop window, lets the user pan and pinch-zoom it, and cuts
 * the window's pixels out as a new bitmap. The first draw after setBitmap or a configuration
 * change computes cropRect, scales the bitmap so its shorter side matches the window, and centres
 * it through imageMatrix; gestures are ignored until then. Touches pass from onTouch to a scale
 * detector, whose onScale clamps the zoom and calls fitMatrix, and to a scroll detector, whose
 * onScroll pans and calls keepInCropRect; both edit the shared imageMatrix. getClipBitmap redraws
 * the view off-screen without the dim overlay and crops cropRect from that.
 */
package com.galreria.photo.picker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.galreria.util.DeviceInfo;
import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

public class PhotoCropImageView extends View implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener{
    /**
     * Source image as given to setBitmap; it is never drawn directly, only rescaled into
     * scaledBitmap.
     */
    private Bitmap bitmap;
    private Bitmap scaledBitmap;
    /**
     * Size of scaledBitmap, which is the untransformed rectangle that getMatrixRectF maps through
     * imageMatrix.
     */
    private int bitmapWidth,bitmapHeight;
    /**
     * Set by computeCropRect and read again by onDraw and fitMatrix, so all three centre
     * vertically over the same area.
     */
    private int bottomMargin;
    /**
     * Fit factor chosen by scaleBitmap, not the zoom level; onScale reads the zoom from
     * imageMatrix instead.
     */
    private float scale;
    private ScaleGestureDetector scaleDetector = null;

    private final Paint dimPaint = new Paint();
    /**
     * False until onDraw has built cropRect, scaledBitmap and the starting translation; onTouch
     * ignores gestures while it is false.
     */
    private boolean matrixInitialized = false;
    /**
     * Chooses only the overlay outline; getClipBitmap returns the square cropRect either way.
     */
    private boolean circleCrop = true;
    private RectF cropRect = new RectF();
    private Path clipPathBuffer = new Path();
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Maps scaledBitmap to view coordinates; onDraw resets it to a plain translation, and gestures
     * then add scales and translations to it.
     */
    public Matrix imageMatrix = new Matrix();

    /**
     * Cleared by getClipBitmap for its off-screen draw so the dimming is not baked into the
     * result.
     */
    private boolean overlayVisible = true;

    public PhotoCropImageView(Context context) {
        this(context, null);
    }

    public PhotoCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        // The view is its own touch listener, so every event reaches onTouch, which feeds both
        // detectors.
        setOnTouchListener(this);
    }

    private void initPaint() {
        // Draws in software; onDraw depends on clipPath with Region.Op.DIFFERENCE.
        DeviceInfo.setLayerTypeCompat(this, View.LAYER_TYPE_SOFTWARE);
        int space = ResourceUtils.getDimen(R.dimen.space_1);
        dimPaint.setColor(ResourceUtils.getColor(R.color.photo_crop_view_dim_color));
        dimPaint.setStrokeWidth(space);
        dimPaint.setStyle(Paint.Style.STROKE);
        dimPaint.setAntiAlias(true);
        dimPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Applied in onDraw so bitmap scaling is filtered and edges anti-aliased; the first
        // argument clears no flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Builds a square window whose side is the shorter usable dimension less twice the margin,
     * centred in the view; when width >= height the usable height excludes bottomMargin. For
     * 1000x600 with margin 40 and bottom margin 100: size 500, side 420, giving (290, 40, 710,
     * 460). For 600x1000: side 520, giving (40, 240, 560, 760).
     */
    private void computeCropRect(int width, int height) {
        Integer vertical = null;
        Integer portrait = null;
        if (width >= height) {
            portrait = 1;
        } else {
            vertical = 1;
        }

        int topMargin = ResourceUtils.getDimen(R.dimen.photo_crop_rect_horizontal_marin);
        bottomMargin = ResourceUtils.getDimen(R.dimen.photo_crop_rect_bottom_margin);

        int size = portrait != null ? height - bottomMargin : width;
        int cropWidth = size - topMargin * 2;
        int left = (size - cropWidth) / 2;
        int right = left + cropWidth;
        int top = topMargin;
        int bottom = top + cropWidth;

        if (vertical != null) {
            top = (height - cropWidth)/2;
            bottom = top + cropWidth;
        } else if (portrait != null) {
            left = (width - cropWidth)/2;
            right = left + cropWidth;
        }
        cropRect = new RectF(left, top, right, bottom);
    }

    /**
     * Scales uniformly by the larger of the two ratios, so the shorter side becomes newWidth and
     * the image covers the square window: 800x600 with newWidth 500 gives factor 0.833 and about
     * 667x500. Also stores that factor in the scale field; returns null for a null bitmap.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float newWidth) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // resize the bitmap
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = newWidth / height;

        float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
        this.scale = scale;

        // change the image matrix
        matrix.postScale(scale, scale);
        // re-create a new bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dropping the flag makes the next onDraw recompute the window for the new size and place
        // the image again, discarding any zoom or pan.
        matrixInitialized = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        // Done here rather than in the constructor because getWidth and getHeight are only
        // meaningful once the view has been laid out.
        if (!matrixInitialized) {
            computeCropRect(getWidth(), getHeight());
            scaledBitmap = scaleBitmap(bitmap, cropRect.width());
            if (scaledBitmap == null) {
                return;
            }
            bitmapWidth = scaledBitmap.getWidth();
            bitmapHeight = scaledBitmap.getHeight();
            int tx = 0;
            int ty = 0;

            // Offsets are only added when the image is smaller than the view, so a larger image
            // starts at the left or top edge rather than at a negative offset.
            if (getWidth() > bitmapWidth) {
                tx = (getWidth() - bitmapWidth) / 2;
            }

            if (getWidth() < getHeight()) {
                if (getHeight() > bitmapHeight) {
                    ty = (getHeight() - bitmapHeight) / 2;
                }
            } else {
                // When width >= height the image is centred in the area above bottomMargin,
                // matching the crop window.
                if (getHeight() - bottomMargin > bitmapHeight) {
                    ty = (getHeight() - bottomMargin - bitmapHeight) / 2;
                }
            }

            imageMatrix.reset();
            imageMatrix.postTranslate(tx, ty);
            matrixInitialized = true;
        }
        canvas.setDrawFilter(drawFilter);
        canvas.save();
        canvas.concat(imageMatrix);
        canvas.drawBitmap(scaledBitmap, 0, 0, null);
        canvas.restore();


        if (overlayVisible) {
            canvas.save();
            // The path is reused across draws, so it is reset before the outline is added.
            clipPathBuffer.reset();
            if (circleCrop) {
                float radius = cropRect.width()/2;
                clipPathBuffer.addCircle(cropRect.left + radius, cropRect.top + radius, radius, Path.Direction.CW);
            } else {
                clipPathBuffer.addRect(cropRect, Path.Direction.CW);
            }
            // DIFFERENCE keeps everything outside the outline, so drawPaint dims the surroundings
            // and leaves the window clear.
            canvas.clipPath(clipPathBuffer, Region.Op.DIFFERENCE);
            canvas.drawPaint(dimPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gestures are handled only after the first draw has placed the image and while the fit
        // factor from scaleBitmap is at most 3; the event is consumed either way, and each handled
        // event triggers a redraw.
        if(matrixInitialized && scale<=3){
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            invalidate();
        }
        return true;
    }

    /**
     * Current bounds of the scaled image in view coordinates, found by mapping its untransformed
     * rectangle through imageMatrix.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rectF = new RectF();
        rectF.set(0, 0, bitmapWidth, bitmapHeight);
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * Shifts the image back so it covers cropRect after a pan. Bottom and right are checked after
     * top and left, so when the image is smaller than the window on an axis the later check wins.
     * Example: image top at 100 with window top at 40 gives deltaY of -60.
     */
    public void keepInCropRect() {

        RectF rectF = getMatrixRectF();

        float deltaX = 0, deltaY = 0;
        if (rectF.top > cropRect.top) {
            deltaY = cropRect.top - rectF.top;
        }

        if (rectF.left > cropRect.left) {
            deltaX = cropRect.left - rectF.left;
        }

        if (rectF.bottom < cropRect.bottom) {
            deltaY = cropRect.bottom - rectF.bottom;
        }
        if (rectF.right < cropRect.right) {
            deltaX = cropRect.right - rectF.right;
        }

        imageMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        float[] values = new float[9];
        imageMatrix.getValues(values);
        // Reads the current zoom from the matrix; it is 1 right after onDraw's reset, which adds
        // only a translation.
        float scale = values[Matrix.MSCALE_X];
        float targetScale = scale * scaleFactor;

        // Ignores zooming in at 3 or more and zooming out at 1 or less.
        if (!((scale < 3 && scaleFactor > 1f)

                || (scale > 1f && scaleFactor < 1f))) {
            return true;
        }
        // Clamps the result to the range 1 to 3: from 2.5 with factor 1.5 the target is 3.75, so
        // the factor becomes 1.2 and the zoom lands on 3.
        if (targetScale < 1) {
            scaleFactor = 1 / scale;
        }
        if (targetScale > 3) {
            scaleFactor = 3 / scale;
        }
        imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        fitMatrix();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Removes gaps at the view edges when the image is larger than the view on an axis, or centres
     * it when smaller; then, if the image is smaller than cropRect on an axis, scales it up about
     * the view origin by the larger needed ratio. All offsets and ratios come from the bounds read
     * before the translation.
     */
    private void fitMatrix() {
        RectF rect = getMatrixRectF();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();


        float deltaX = 0, deltaY = 0;
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }

            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (rect.width() < viewWidth) {
            // Equals the view centre minus the image centre: a 1000-wide view and an image
            // spanning 100 to 500 give 500 - 300 = 200.
            deltaX = rect.width() * 0.5f + (viewWidth * 0.5f - rect.right);
        }
        if (rect.height() < viewHeight) {
            // Centred where computeCropRect puts the square: above bottomMargin when width >= height.
            float centerY = (viewWidth < viewHeight ? viewHeight : viewHeight - bottomMargin) * 0.5f;
            deltaY = centerY - rect.bottom + rect.height() * 0.5f;
        }
        imageMatrix.postTranslate(deltaX, deltaY);
        float nS = 0, hS = 0;
        if (rect.width() < cropRect.width()) {
            // An image 400 wide against a 420-wide window gives 1.05.
            nS = cropRect.width() / rect.width();
        }
        if (rect.height() < cropRect.height()) {
            hS = cropRect.height() / rect.height();
        }
        if(nS > 0.0f || hS > 0.0f) {
            float maxS = nS >= hS ? nS : hS;
            imageMatrix.postScale(maxS, maxS);
        }
    }

    private GestureDetector gestureDetector;
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the previous position minus the current one, so they are
            // negated to make the image follow the finger.
            imageMatrix.postTranslate(-distanceX, -distanceY);
            keepInCropRect();
            return true;
        }
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        // The next draw scales and places the new bitmap.
        matrixInitialized = false;
        invalidate();
    }

    /**
     * Renders the view without the overlay into an off-screen bitmap of the view's size and cuts
     * the cropRect square from it. Returns null with no bitmap set, or when the window is still
     * empty after recomputing it.
     */
    public Bitmap getClipBitmap(){
        if (bitmap == null) {
            return null;
        }

        Bitmap viewBitmap;

        viewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        if (viewBitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(viewBitmap);
        hideOverlay();
        // draw runs synchronously, so the overlay is off only for this render; the invalidate
        // calls merely schedule later on-screen redraws.
        draw(canvas);
        showOverlay();
        // cropRect is still empty before the first onDraw, so it is built here from the current
        // view size.
        if (cropRect.isEmpty() || cropRect.width() <= 0 || cropRect.height() <= 0) {
            computeCropRect(getWidth(), getHeight());
        }
        if (cropRect.isEmpty() || cropRect.width() <= 0 || cropRect.height() <= 0) {
            return null;
        }
        // The float edges are truncated to whole pixels.
        return Bitmap.createBitmap(viewBitmap, (int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height());
    }

    private void hideOverlay() {
        overlayVisible = false;
        invalidate();
    }

    private void showOverlay() {
        overlayVisible = true;
        invalidate();
    }

}
