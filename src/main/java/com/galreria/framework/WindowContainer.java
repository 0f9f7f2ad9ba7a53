package com.galreria.framework;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content view of an activity: its page stacks, the primary one first, with overlays on top.
 */
public class WindowContainer extends FrameLayout {
    private WindowStack windowStack;

    public WindowContainer(Context context) {
        super(context);
    }

    public WindowStack getWindowStack() {
        return windowStack;
    }

    public void attachStack(WindowStack stack, int index, boolean primary) {
        if (primary) {
            windowStack = stack;
        }
        addView(stack, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addOverlay(View view) {
        addView(view);
    }

    public void removeOverlay(View view) {
        removeView(view);
    }
}
