/*
 * Holds the tap callback PhotoView reports to, with the view and position.
 */
package com.galreria.photo;

import android.view.View;

/**
 * Callbacks of PhotoView.
 */
public class PhotoViewHelper {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
