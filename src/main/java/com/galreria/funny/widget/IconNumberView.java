/*
 * A settings row with minus and plus buttons around a number. Each click adds the button's step to
 * the current value and clamps it to minValue..maxValue. Only if the result differs does it show
 * the new value and tell the listener. setCurValue is how outside code shows a value, and it does
 * not notify, so setting the start value raises no change.
 */
package com.galreria.funny.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.framework.ui.GroupLayout;
import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

/**
 * The number of icons, changed one by one with the minus and plus buttons within its range.
 */
public class IconNumberView extends GroupLayout {

    public interface ValueChangeListener {
        void onIconNumberChanged(int newValue);
    }

    private TextView valueView;
    private int minValue;
    /**
     * No upper bound until setMaxValue is called; minValue starts at 0.
     */
    private int maxValue = Integer.MAX_VALUE;
    private int curValue;
    private ValueChangeListener listener;

    public IconNumberView(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(createButton("-", -1));
        valueView = new TextView(getContext());
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextColor(ResourceUtils.getColor(R.color.setting_item_title_color));
        // The dimension is applied as raw pixels.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.setting_item_title_text));
        row.addView(valueView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(createButton("+", 1));
        return row;
    }

    private View createButton(String text, final int step) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ResourceUtils.getColor(R.color.white));
        button.setBackgroundColor(ResourceUtils.getColor(R.color.title_bg_color));
        int size = ResourceUtils.getDimen(R.dimen.space_48);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with min 1 and max 10, plus at 10 gives 11, which clamps back to 10, so
                // nothing happens. A value shown out of range snaps into range on any click. For
                // instance, 15 with max 10 and minus gives 14, which clamps to 10.
                int value = Math.max(minValue, Math.min(maxValue, curValue + step));
                // Skips both the update and the callback when a bound has already been reached.
                if (value != curValue) {
                    setCurValue(value);
                    if (listener != null) {
                        listener.onIconNumberChanged(value);
                    }
                }
            }
        });
        return button;
    }

    /**
     * Bounds take effect only at the next click; the shown value is not clamped again here.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the value; the listener is not called. */
    public void setCurValue(int value) {
        // Needs valueView, which getContentView creates.
        curValue = value;
        valueView.setText(String.valueOf(value));
    }
}
