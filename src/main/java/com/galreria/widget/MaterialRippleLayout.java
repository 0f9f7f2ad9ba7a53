package com.galreria.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.widget.FrameLayout;

/**
 * Wraps one child and draws a ripple over it while the child is pressed.
 */
public class MaterialRippleLayout extends FrameLayout {
    public MaterialRippleLayout(Context context) {
        super(context);
        setAddStatesFromChildren(true);
        setForeground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null,
                new ColorDrawable(Color.WHITE)));
    }
}
