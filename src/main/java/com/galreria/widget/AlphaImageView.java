/*
 * Dims an image view while it is pressed and while it is disabled. It uses ImageView's integer
 * alpha, which runs from 0 to 255. A press lowers alpha to 180 and schedules a return to full 255
 * after 200 ms. A move cancels that pending return, so the dim holds while the finger moves.
 * Release or cancel drops any pending return and posts one of its own. setEnabled re-applies
 * alpha, so a disabled view shows 90 at once.
 */
package com.galreria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AlphaImageView extends ImageView {

    /**
     * Kept as one instance so removeCallbacks can find and cancel the same Runnable that
     * postDelayed queued.
     */
    private Runnable resetAlphaTask = new ResetAlphaDelayedTask();

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAlpha(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first and its result is returned unchanged, so the dimming never
        // changes whether the event is consumed.
        boolean handle = super.onTouchEvent(event);
        // Disabled views skip touch dimming and keep 90.
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateAlpha(true);
                    postDelayed(resetAlphaTask, 200);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    removeCallbacks(resetAlphaTask);
                    // A fresh task goes onto the view's message queue, so the reset runs after
                    // this event's dispatch rather than inside it.
                    post(new ResetAlphaReleaseTask());
                    break;
                case MotionEvent.ACTION_MOVE:
                    removeCallbacks(resetAlphaTask);
                    break;
            }
        }
        return handle;
    }

    public void updateAlpha(boolean pressed) {
        // Disabled takes precedence over pressed: updateAlpha(true) on a disabled view still gives
        // 90.
        if (!isEnabled()) {
            setAlpha(90);
        } else if (pressed) {
            setAlpha(180);
        } else {
            setAlpha(255);
        }
    }

    class ResetAlphaDelayedTask implements Runnable {

        @Override
        public void run() {
            updateAlpha(false);
        }
    }

    class ResetAlphaReleaseTask implements Runnable {

        @Override
        public void run() {
            updateAlpha(false);
        }
    }
}
