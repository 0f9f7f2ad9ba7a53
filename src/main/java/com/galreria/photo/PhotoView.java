/*
 * An ImageView that fits its photo inside the view and passes all touches to a GestureDetector.
 * The detector reports confirmed single taps, with their view coordinates, to the listener.
 */
package com.galreria.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo fitted to the view and reports single taps.
 */
public class PhotoView extends ImageView {
    private final GestureDetector detector;
    private PhotoViewHelper.OnViewTapListener tapListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for DOWN makes the view keep receiving the gesture; otherwise no
                // tap could ever be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout passes without a second tap, so it
                // fires a little after the finger lifts.
                if (tapListener != null) {
                    tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(PhotoViewHelper.OnViewTapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
