/*
 * Builds one settings row with a title, an optional summary, a one-pixel divider along the bottom
 * and, unless type is 4, a check box pinned to the right. The constructor lays out the children
 * first and only then styles them, because applyStyle reads the check box's layout params that
 * buildItemLayout set. User input reaches OnSettingItemListener as (id, action, data). Type 4 rows
 * report a row click; other rows report check-state changes as action 1 and row taps as action 4,
 * while setValue changes the box without reporting.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galreria.util.ResourceUtils;
import com.galreria.util.StringUtils;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

public class SettingItemView extends RelativeLayout {
	
	public CheckBox checkBox;
	private RadioGroup radioGroup;
	private TextView titleView, summaryView;
	private View divider;
	public OnSettingItemListener listener;
	/**
	 * type picks the layout and the check-box style; id is passed back unchanged in every listener
	 * call.
	 */
	public int type, id;
	/**
	 * While false, CheckedChangeHandler stays silent; setValue clears it only around its own
	 * setChecked.
	 */
	public boolean suppressCallback = true;
	/**
	 * When true, tapping anywhere on a check-box row toggles the box; when false the tap reports
	 * action 4 with the unchanged state.
	 */
	public boolean textIconUnion = true;
	
	private SettingItemView(Context context, int id, int type) {
		super(context);
		this.type = type;
		this.id = id;
	}
	
	public SettingItemView(Context context, int id, int type, String title, String subtitle) {
		this(context, id, type);
		buildItemLayout(title, subtitle);
		applyStyle();
	}
	
	private void buildItemLayout(String title, String summary) {
		
		int margin_horizontal = ResourceUtils.getDimen(R.dimen.setting_item_marginHorizontal);
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparams.addRule(ALIGN_PARENT_LEFT);
		lparams.addRule(CENTER_VERTICAL);
		lparams.leftMargin = margin_horizontal;
		lparams.rightMargin = margin_horizontal;
		
		// Without a summary only the title is created, so summaryView stays null and setSummary
		// later does nothing.
		if(StringUtils.isEmpty(summary)) {		
			titleView = new TextView(getContext());
			titleView.setTypeface(SplashScreen.typeface);
			titleView.setSingleLine();
			titleView.setText(title);
			linearLayout.addView(titleView);
		} else {
			titleView = new TextView(getContext());
			titleView.setSingleLine();
			titleView.setTypeface(SplashScreen.typeface);
			titleView.setText(title);
			linearLayout.addView(titleView);
			
			summaryView = new TextView(getContext());
			summaryView.setSingleLine();
			summaryView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			summaryView.setText(summary);
			linearLayout.addView(summaryView);
		}
		// type 4: clickable row without a check box
		if(type == 4) {
			this.setOnClickListener(new ClickHandler(this));
			
			divider = new View(getContext());
			LayoutParams dpm = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			int divider_margin = ResourceUtils.getDimen(R.dimen.setting_item_divider_margin);
			dpm.leftMargin = divider_margin;
			dpm.rightMargin = divider_margin;
			dpm.addRule(ALIGN_PARENT_BOTTOM);
			this.addView(divider, dpm);
			
		} else {
			// Widens the text block's right margin to space_70 so a long title stops short of the
			// check box on the right instead of running under it.
			int right_size = ResourceUtils.getDimen(R.dimen.space_70);
			lparams.rightMargin = right_size;
			
			checkBox = new CheckBox(getContext());
			checkBox.setButtonDrawable(android.R.color.transparent);
			LayoutParams cparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cparams.addRule(ALIGN_PARENT_RIGHT);
			cparams.addRule(CENTER_VERTICAL);
			cparams.rightMargin = margin_horizontal;
			this.addView(checkBox, cparams);
			
			divider = new View(getContext());
			LayoutParams dpm = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			int divider_margin = ResourceUtils.getDimen(R.dimen.setting_item_divider_margin);
			dpm.leftMargin = divider_margin;
			dpm.rightMargin = divider_margin;
			dpm.addRule(ALIGN_PARENT_BOTTOM);
			this.addView(divider, dpm);
			
			// The listener must be set before the row is tapped or the box changes, as both
			// handlers here call it directly.
			this.setOnClickListener(new RowClickHandler(this));
			checkBox.setOnCheckedChangeListener(new CheckedChangeHandler());
		}
		// Added last, after lparams.rightMargin has its final value for this type.
		this.addView(linearLayout, lparams);
	}
	
	private void applyStyle() {
		setBackgroundDrawable(ResourceUtils.createStateDrawable(
				R.color.setting_item_bg_color, R.color.setting_item_bg_pressed_color));
		if(titleView != null) {
			titleView.setTextColor(ResourceUtils.getColor(R.color.setting_item_title_color));
			float textSize = ResourceUtils.getDimen(R.dimen.setting_item_title_text);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if(summaryView != null) {
			summaryView.setTextColor(ResourceUtils.getColor(R.color.setting_item_subtitle_color));
			float textSize = ResourceUtils.getDimen(R.dimen.setting_item_summery_text);
			summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if(null != divider) {
			divider.setBackgroundColor(ResourceUtils.getColor(R.color.divider_color));
		}
		if(checkBox != null) {
			// type 1: regular check box, type 2: single-choice check box
			if(type == 1){
				checkBox.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.checkbox_selector));
			} else if(type == 2) {
				// Makes the single-choice box square at the checked drawable's intrinsic width, so
				// a 48-pixel-wide image gives a 48 by 48 box.
				Drawable selectDrawable = ResourceUtils.getDrawable(R.drawable.single_checkbox_checked);
				int size = selectDrawable.getIntrinsicWidth();
				LayoutParams sparams = (LayoutParams) checkBox.getLayoutParams();
				sparams.width = size;
				sparams.height = size;
				this.checkBox.setLayoutParams(sparams);
				checkBox.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.single_checkbox_selector));
			}
		}
	}
	
	public void setTextIconUnion(boolean union) {
		this.textIconUnion = union;
	}
	
	public void setSummary(String summary) {
		if(summaryView != null) {
			summaryView.setText(summary);
		}
	}
	
	/**
	 * Only for rows that have a check box (types other than 4), since checkBox is null for type 4;
	 * the change is not reported as action 1.
	 */
	public void setValue(boolean value) {
		this.suppressCallback = false;
		checkBox.setChecked(value);
		this.suppressCallback = true;
	}
	
	public void setValue(int selectId) {
		if(this.type == 3 && radioGroup != null) {
			radioGroup.check(selectId);
		}
	}
	
	public boolean getValue() {
		return checkBox.isChecked();
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setTitleColor(int color) {
		if(titleView != null) {
			titleView.setTextColor(color);
		}
	}
	
	public void setTitle(String title) {
		if(titleView != null) {
			titleView.setText(title);
		}
	}
	
	public void setTitleTextSize(int size) {
		if(titleView != null) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
	
	public void setListener(OnSettingItemListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Stretches the divider to the row's full width; it works for every type because both branches
	 * of buildItemLayout create the divider.
	 */
	public void resetDividerMargin() {
		LayoutParams dparams = (LayoutParams) divider.getLayoutParams();
		dparams.leftMargin = 0;
		dparams.rightMargin = 0;
		divider.setLayoutParams(dparams);
	}
	
	public void setEnableDivider(boolean enable) {
		divider.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
	
	public interface OnSettingItemListener {
		public void onSettingAction(int id, int action, Object data);
	}
	
	class ClickHandler implements OnClickListener {
		final SettingItemView view;
		ClickHandler(SettingItemView v) {
			view = v;
		}

		@Override
		public void onClick(View v) {
			if(view.listener != null){
				// Reports the row's type as the action, which is 4 because this handler is
				// installed only on type 4 rows, with data always true.
				view.listener.onSettingAction(view.id, view.type, true);
			}
		}
		
	}
	
	class RowClickHandler implements OnClickListener {
		final SettingItemView view;
		RowClickHandler(SettingItemView v) {
			view = v;
		}

		@Override
		public void onClick(View v) {
			if(view.textIconUnion) {
				// Toggling here fires CheckedChangeHandler first, so with union on, one tap
				// reports action 1 and then action 4, both carrying the new state.
				view.checkBox.setChecked(!view.checkBox.isChecked());
			} 
			// action 4: the row itself was clicked
			view.listener.onSettingAction(view.id, 4, this.view.checkBox.isChecked());
		}
		
	}
	
	class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(suppressCallback) {
				// action 1: the check box state changed
				listener.onSettingAction(id, 1, checkBox.isChecked());
			}
		}
		
	}
}
