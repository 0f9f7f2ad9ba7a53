/*
 * Button styled for CommonDialog. It sets a pixel text size from space_16, a minimum height from
 * space_34, a material background and horizontal space_10 padding, and starts in the default text
 * colour. setTextHighlightEnabled switches between the default and highlight colours.
 */
package com.galreria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

/**
 * Button view for CommonDialog.
 */
public class DialogButton extends Button {
    public DialogButton(Context context) {
        this(context, null);
    }

    public DialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // basic properties
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.space_16));
        setTextHighlightEnabled(false);
        // layout
        setMinHeight(ResourceUtils.getDimen(R.dimen.space_34));
        setBackgroundResource(R.drawable.material_button);
        int padding = ResourceUtils.getDimen(R.dimen.space_10);
        // Vertical padding is zero, so the height comes from the text and the space_34 minimum.
        setPadding(padding, 0, padding, 0);
    }

    public void setTextHighlightEnabled(boolean highlight) {
        setTextColor(ResourceUtils.getColor(
                highlight ? R.color.dialog_button_highlight_text_color : R.color.dialog_button_default_text_color));
    }
}
