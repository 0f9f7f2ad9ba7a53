/*
 * Renders a title-bar action as a FrameLayout that can hold a centred text label, a centred icon
 * with a small red badge at its top right, or both. The label and the icon holder are created
 * lazily by the first setter that needs them. Each text setter re-runs updateRedTip and
 * applyTextColor, so the stored colour and size choices are applied again. Touch feedback dims the
 * icon on ACTION_DOWN and a posted PressedResetTask restores it after the event, while setEnabled
 * fades the icon and switches the label to its disabled state.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

public class TitleBarActionItem extends FrameLayout {

	/**
	 * Kept so updateRedTip can hand the icon to the badge view each time text styling is
	 * reapplied.
	 */
	private Drawable drawable;
	private TextView textView;
	private RedTipView redTipView;
	private int itemId;
	/**
	 * redTipVisible only records the last setRedTipVisibility call that found a badge view;
	 * textColorSet marks that setTextColor(int) was called.
	 */
	private boolean touchFeedbackEnabled = true, redTipVisible = true, textColorSet = false;
	private ColorStateList textColorStateList;
	/**
	 * textSizeValue stays 0 until setTextSize runs, and any value of 0 or below makes
	 * applyTextSize use the default dimension.
	 */
	private int textColorValue, textSizeValue;

	public TitleBarActionItem(Context context) {
		this(context, null, 0);
	}

	public TitleBarActionItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBarActionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// At construction no label or badge exists, so applyTextSize changes nothing visible here;
		// sizing and colours take effect when a text setter later creates the label.
		applyPadding();
		applyTextSize();
	}

	/**
	 * Only refreshes the drawable state; label colours switch to or from the pressed variant the
	 * next time a text setter calls applyTextColor.
	 */
	public void setTouchFeedbackEnabled(boolean enabled) {
		touchFeedbackEnabled = enabled;
		refreshDrawableState();
	}

	private void applyPadding() {
    int padding =  ResourceUtils.getDimen(R.dimen.space_8);
    setPadding(padding, 0, padding, 0);
	}

	/**
	 * Picks the label colour by precedence: a stored ColorStateList, else a stored int colour,
	 * else a built-in list; the two branches differ only in whether that built-in list has a
	 * pressed entry.
	 */
	private void applyTextColor() {
		if (touchFeedbackEnabled) {
			if (textView != null) {
				if (textColorStateList != null) {
					textView.setTextColor(textColorStateList);
				} else if (textColorSet) {
					textView.setTextColor(textColorValue);
				} else {
          // ColorStateList takes the first matching state set, so pressed is tested before enabled
          // and the empty set comes last to catch everything else: a pressed enabled label gets
          // the pressed colour, an unpressed enabled one the enable colour, and a disabled one the
          // disable colour.
          ColorStateList colorStates = new ColorStateList(
              new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}, new int[0]},
              new int[]{ResourceUtils.getColor(R.color.titlebar_item_pressed_color),
                  ResourceUtils.getColor(R.color.titlebar_item_text_enable_color),
                  ResourceUtils.getColor(R.color.titlebar_item_text_disable_color)});
					textView.setTextColor(colorStates);
				}
			}
		} else {
			if (textView != null) {
				if (textColorStateList != null) {
					textView.setTextColor(textColorStateList);
				} else if (textColorSet) {
					textView.setTextColor(textColorValue);
				} else {
          ColorStateList colorStates = new ColorStateList(
              new int[][]{new int[]{android.R.attr.state_enabled}, new int[0]},
              new int[]{ResourceUtils.getColor(R.color.titlebar_item_text_enable_color),
                  ResourceUtils.getColor(R.color.titlebar_item_text_disable_color)});
					textView.setTextColor(colorStates);
				}
			}
		}
	}

	private void applyTextSize() {
		if (textView != null) {
			int ts = textSizeValue;
			// Example: before setTextSize, or after setTextSize(0), ts is 0 and the label uses
			// defaultwindow_title_right_size.
			if (ts <= 0) {
				ts = ResourceUtils.getDimen(R.dimen.defaultwindow_title_right_size);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		}
		updateRedTip();
		applyTextColor();
	}

	private void updateRedTip() {
		if (redTipView != null) {
			redTipView.setIconDrawable(drawable);
		}
	}

	public void setPadding(int leftAndRightPadding) {
		setPadding(leftAndRightPadding, 0, leftAndRightPadding, 0);
	}

	public void setText(String text) {
		// setText is the only setter that gives a freshly created label the custom typeface; a
		// label first created by another setter keeps the default one.
		if (textView == null) {
			textView = new TextView(getContext());
			textView.setTypeface(SplashScreen.typeface);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			textView.setLayoutParams(params);
			addView(textView);
		}
		applyTextSize();
		textView.setText(text);
	}

	public void setTextSize(int size) {
		if (textView == null) {
			textView = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			textView.setLayoutParams(params);
			addView(textView);
		}
		textSizeValue = size;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		updateRedTip();
		applyTextColor();
	}

	public void setTextBackground(Drawable drawable) {
		if (textView == null) {
			textView = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			textView.setLayoutParams(params);
			addView(textView);
		}
		applyTextSize();
		// Below API 16 the drawable is ignored and the label keeps its current background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			textView.setBackground(drawable);
		}
	}

	public void setTextColor(ColorStateList stateList) {
		if (textView == null) {
			textView = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			textView.setLayoutParams(params);
			addView(textView);
		}
		// Stored so applyTextColor reapplies it; once set, it outranks any colour later passed to
		// setTextColor(int).
		textColorStateList = stateList;
		textView.setTextColor(stateList);
		updateRedTip();
		applyTextColor();
	}

	public void setTextColor(int color) {
		if (textView == null) {
			textView = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			textView.setLayoutParams(params);
			addView(textView);
		}
		// The colour is also applied directly below, but applyTextColor then overrides it when a
		// ColorStateList was stored earlier.
		textColorSet = true;
		textColorValue = color;
		textView.setTextColor(color);
		updateRedTip();
		applyTextColor();
	}

	public TextView getTextView() {
		if (textView == null) {
			textView = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			textView.setLayoutParams(params);
			addView(textView);
		}
		return textView;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int id) {
		itemId = id;
	}

	/**
	 * The badge view is created once and reused, and later calls only swap the icon;
	 * setRedTipVisibility and setRedTipText do nothing until this has run.
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		if (redTipView == null) {
			redTipView = new RedTipView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			redTipView.setLayoutParams(params);
			int padding = ResourceUtils.getDimen(R.dimen.space_5);
			redTipView.setPadding(padding, padding, 0, padding);
			addView(redTipView);
		}
		updateRedTip();
	}

	public void setRedTipVisibility(boolean visibility) {
		if (redTipView != null) {
			if (visibility) {
				redTipView.setTipVisibility(View.VISIBLE);
				redTipVisible = true;
			} else {
				redTipView.setTipVisibility(View.INVISIBLE);
				redTipVisible = false;
			}
		}
	}

	public void setRedTipText(String text) {
		if (redTipView != null) {
			redTipView.setTipText(text);
		}
	}

	public boolean getRedTipVisibility() {
		return redTipVisible;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (redTipView != null) {
			if (enabled) {
				redTipView.setAlpha(1.0f);
			} else {
				redTipView.setAlpha(0.4f);
			}
		}
		if (textView != null) {
			textView.setEnabled(enabled);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass result is returned unchanged; the code below only adds the icon's pressed
		// look.
		boolean handled = super.onTouchEvent(event);
		if (isEnabled()) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_CANCEL) {
			} else if (action == MotionEvent.ACTION_DOWN) {
				setPressedState(true);
			}
			// Posted for every event while enabled, including ACTION_DOWN, so the 0.6 alpha set
			// above is undone once the queued task runs on the UI thread after this event.
			post(new PressedResetTask(this));
		}
		return handled;
	}

	/**
	 * Has no effect when touch feedback is off or no icon exists; pressed means 60% opacity and
	 * released means full opacity.
	 */
	public void setPressedState(boolean pressed) {
		if (touchFeedbackEnabled) {
			if (redTipView == null) {
				return;
			}
			if (pressed) {
				redTipView.setAlpha(0.6f);
			} else {
				redTipView.setAlpha(1.0f);
			}
		}
	}

	private static class RedTipView extends FrameLayout {
		private ImageView icon;
		private TextView tipText;

		public RedTipView(Context context) {
			super(context);
			icon = new ImageView(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			int padding = ResourceUtils.getDimen(R.dimen.space_5);
			icon.setPadding(padding, padding, padding, padding);
			addView(icon, params);
			tipText = new TextView(context);
			tipText.setTypeface(SplashScreen.typeface);
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.space_10));
			tipText.setTextColor(ResourceUtils.getColor(R.color.white));
			tipText.setBackgroundResource(R.drawable.round_radius_red);
			// The badge starts hidden until setTipVisibility shows it.
			tipText.setVisibility(View.INVISIBLE);
      FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // Pins the badge to the top-right corner, drawn over the centred icon because it is added
      // after it.
      tipParams.gravity = Gravity.RIGHT | Gravity.TOP;
			addView(tipText, tipParams);
		}

		public void setIconDrawable(Drawable drawable) {
			icon.setImageDrawable(drawable);
		}

		public void setTipText(String text) {
			tipText.setText(text);
		}

		public void setTipVisibility(int visibility) {
			tipText.setVisibility(visibility);
		}
	}

	class PressedResetTask implements Runnable {
		final TitleBarActionItem view;

		PressedResetTask(TitleBarActionItem v) {
			view = v;
		}

		@Override
		public void run() {
			view.setPressedState(false);
		}

	}
}
