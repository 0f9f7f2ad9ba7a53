/*
 * Shows a back icon followed by a single-line title that starts hidden and reads "Settings" until
 * a caller sets other text. The enabled state dims both parts. When pressEnabled is on, a
 * touch-down dims them too, and a task posted to the view's queue restores them.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

/**
 * 类似于这种
 *
 * |backiamge| title
 */
@SuppressWarnings("unused")
public class TitleBarBackButton extends LinearLayout {

    private ImageView iconView;

    private TextView titleView;

    private boolean pressEnabled = false;

    public TitleBarBackButton(Context context) {
        super(context);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        //back icon
        iconView = new ImageView(getContext());
        int padding = ResourceUtils.getDimen(R.dimen.titlebar_action_item_padding);
        iconView.setPadding(padding, 0, padding, 0);
        iconView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.back));
        //title text
        titleView = new TextView(getContext());
        titleView.setTypeface(SplashScreen.typeface);
        LayoutParams textLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLP.gravity = Gravity.CENTER;
        titleView.setLayoutParams(textLP);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.defaultwindow_title_text_size));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Single line with a middle ellipsis keeps long titles one row high, cutting from the
        // centre.
        titleView.setSingleLine();
        titleView.setText("Settings");
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setVisibility(GONE);
        titleView.setTextColor(ResourceUtils.getColor(R.color.white));
        addView(iconView);
        addView(titleView);
    }


    public void setBackActionIcon(Drawable actionIcon) {
        iconView.setImageDrawable(actionIcon);
    }

    public void setTextColor(int color) {
        this.titleView.setTextColor(color);
    }

    public TextView getTextView() {
        return titleView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // The superclass handles the event first, and its result is returned unchanged in every
        // case.
        if (!isEnabled() || !pressEnabled) {
            return result;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            setPressState(true);
        }
        // A reset is posted after every event, not only the up, so the dimmed look lasts only
        // until the queued task runs on the UI thread.
        post(new PressResetTask(this));
        return result;
    }

    /**
     * The icon uses the 0 to 255 alpha of ImageView.setAlpha(int) and the text the 0 to 1 float
     * alpha: 128 and 0.6 are the pressed values, 255 and 1 the normal ones.
     */
    public void setPressState(boolean isActive) {
        if (iconView != null) {
            if (isActive) {
                iconView.setAlpha(128);
            } else {
                iconView.setAlpha(255);
            }
        }
        if (titleView != null) {
            if (isActive) {
                titleView.setAlpha(0.6f);
            } else {
                titleView.setAlpha(1f);
            }
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // The disabled look is 90 of 255 for the icon and 0.4 for the text, dimmer than the
        // pressed 128 and 0.6.
        if (iconView != null) {
            if (enable) {
                iconView.setAlpha(255);
            } else {
                iconView.setAlpha(90);
            }
        }
        if (titleView != null) {
            if (enable) {
                titleView.setAlpha(1f);
            } else {
                titleView.setAlpha(0.4f);
            }
        }
    }

    /**
     * Keeps a reference to the button it resets, so the posted task can restore the normal look
     * when it runs.
     */
    class PressResetTask implements Runnable {

        final TitleBarBackButton client;

        PressResetTask(TitleBarBackButton client) {
            this.client = client;
        }

        @Override
        public void run() {
            client.setPressState(false);
        }
    }
}
