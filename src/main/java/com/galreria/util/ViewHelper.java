/*
 * Dims a view to 60% opacity while a finger is down on it and restores full opacity when the
 * gesture ends or is cancelled.
 */
package com.galreria.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback for plain views: dimmed while pressed.
 */
public class ViewHelper {

    public static void setClickEffect(View view) {
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // and click listener still run.
                return false;
            }
        });
    }
}
