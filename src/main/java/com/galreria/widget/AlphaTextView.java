/*
 * Gives a text view the same touch and disabled dimming as AlphaImageView. Here alpha is the
 * view-wide float from 0 to 1, so the whole text fades rather than an image. A press sets 0.7 and
 * queues a reset to 1 after 200 ms. A move cancels that queued reset, and release or cancel posts
 * a fresh one. Both reset tasks are static nested classes that reach the view through an explicit
 * field.
 */
package com.galreria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AlphaTextView extends TextView {

    /**
     * One shared instance, so removeCallbacks on move, up or cancel matches the task queued on
     * down.
     */
    private Runnable resetAlphaTask = new ResetTextAlphaDelayedTask(this);

    public AlphaTextView(Context context) {
        super(context);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAlpha(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = super.onTouchEvent(event);
        // Disabled views ignore touch dimming so their alpha stays at the disabled level.
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateAlpha(true);
                    // If the finger stays down with no move, the delayed task restores 1f at 200
                    // ms even though the press continues. Example: down at 0 ms gives 0.7, and
                    // with no move it is back to 1f at 200 ms.
                    postDelayed(resetAlphaTask, 200);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    removeCallbacks(resetAlphaTask);
                    post(new ResetTextAlphaReleaseTask(this));
                    break;
                case MotionEvent.ACTION_MOVE:
                    removeCallbacks(resetAlphaTask);
                    break;
            }
        }
        return handle;
    }

    public void updateAlpha(boolean pressed) {
        if (!isEnabled()) {
            // View.setAlpha(float) runs from 0 to 1: a disabled view is dimmed to about a third,
            // as AlphaImageView's 90 of 255.
            setAlpha(90 / 255f);
        } else if (pressed) {
            setAlpha(0.7f);
        } else {
            setAlpha(1f);
        }
    }

    /**
     * Static, so the task holds the view only through the field its constructor sets. run
     * re-applies the unpressed alpha, which is 1f, or the disabled level if the view was disabled
     * meanwhile.
     */
    static class ResetTextAlphaDelayedTask implements Runnable {

        final AlphaTextView view;

        ResetTextAlphaDelayedTask(AlphaTextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.updateAlpha(false);
        }
    }

    static class ResetTextAlphaReleaseTask implements Runnable {

        final AlphaTextView view;

        ResetTextAlphaReleaseTask(AlphaTextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.updateAlpha(false);
        }
    }
}
