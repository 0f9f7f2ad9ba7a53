/*
 * Two callbacks: one maps a view to a view, the other takes a page and a finished flag.
 */
package com.galreria.framework;

import android.view.View;

public interface SlideCallback {
    View getBackView(View view);

    void onSlideFinish(BasePage page, boolean finished);
}
