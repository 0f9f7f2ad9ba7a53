/*
 * Builds a row or column of radio buttons with hidden check marks from parallel arrays of labels
 * and ids, and passes user choices to a GroupCallback. The RadioGroup comes from getContentView
 * and the buttons are added in the constructor. Check changes reach onItemSelected through
 * RadioCheckHandler unless setSelect is running, and every tap on a button also reports its id
 * through onItemDeselected.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galreria.util.ResourceUtils;
import com.galreria.util.StringUtils;
import com.ixvonia.roll.icon.R;

public class RadioGroupItemView extends GroupLayout implements View.OnClickListener {

	/**
	 * Assigned only in getContentView; buildRadioButtons dereferences it, so getContentView must
	 * already have run when the constructor reaches that call.
	 */
	private RadioGroup radioGroup;
	public GroupCallback radioGroupListener;
	/**
	 * True lets onCheckedChanged notify the listener; setSelect clears it only for the duration of
	 * its own check call.
	 */
	public boolean suppressCallback = true;

	public RadioGroupItemView(Context context, String[] texts, int[] ids, int orientation) {
		super(context);
		this.buildRadioButtons(texts, ids, orientation);
	}
	
	@Override
	public View getContentView() {
		radioGroup = new RadioGroup(getContext());
		return radioGroup;
	}
	
	/**
	 * texts and textIds are read by the same index, so textIds needs at least texts.length
	 * entries; an empty label is skipped and its id is left unused.
	 */
	private void buildRadioButtons(String[] texts, int[] textIds, int orientation) {
		if(textIds == null || texts == null) return;
		
		radioGroup.setOrientation(orientation);
		int height = ResourceUtils.getDimen(R.dimen.group_radio_item_height);
		
		for(int i=0; i<texts.length; i++) {
			if(!StringUtils.isEmpty(texts[i])) {
				RadioButton rb = new RadioButton(getContext());
				rb.setText(texts[i]);
				rb.setId(textIds[i]);
				rb.setButtonDrawable(android.R.color.transparent);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				        LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(15, 15, 15, 15);
				rb.setLayoutParams(params);
				rb.setTextColor(ResourceUtils.getColorStateList(R.drawable.group_radio_item_text_selector));
				rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.group_title_textsize));
				rb.setBackgroundDrawable(ResourceUtils.createStateColorDrawable(R.color.group_radio_item_bg_color,
				        R.color.black));
				int mh = ResourceUtils.getDimen(R.dimen.group_marginHorizontal);
				rb.setPadding(mh, 0, 10, 0);
				rb.setOnClickListener(this);
				LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				// Horizontal buttons get zero width and equal weight, so three labels each take a
				// third of the group's width.
				if(orientation == RadioGroup.HORIZONTAL){
					rparams.width = 0;
					rparams.weight = 1;
				}
				if(orientation == RadioGroup.VERTICAL) {
					rb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					rparams.gravity = Gravity.CENTER;
				} else {
					rb.setGravity(Gravity.CENTER);
				}
				radioGroup.addView(rb, rparams);
			}
		}
		radioGroup.setOnCheckedChangeListener(new RadioCheckHandler(this));
	}
	
	public void setRadioGroupListener(GroupCallback callback) {
		this.radioGroupListener = callback;
	}
	
	/**
	 * Selects a button without calling onItemSelected, because RadioCheckHandler sees
	 * suppressCallback false during check.
	 */
	public void setSelect(int selectId) {
		this.suppressCallback = false;
		radioGroup.check(selectId);
		this.suppressCallback = true;
	}
	
	
	public int getCheckedId() {
		return radioGroup.getCheckedRadioButtonId();
	}

	@Override
	public void onClick(View v) {
		if(radioGroupListener != null) {
			radioGroupListener.onItemDeselected(v.getId());
		}
	}

	class RadioCheckHandler implements RadioGroup.OnCheckedChangeListener {
		
		final RadioGroupItemView view;

		RadioCheckHandler(RadioGroupItemView v) {
			this.view = v;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(view.radioGroupListener != null && view.suppressCallback) {
				view.radioGroupListener.onItemSelected(checkedId);
			}
		}
		
	}
}
