/*
 * Holds a right-aligned row of action items, each wrapped in its own ripple layout and given the
 * shared click listener, while the actionItems list mirrors the items shown. Items are added one
 * at a time or replaced all at once.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galreria.widget.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Title Action Item的容器。
 */
@SuppressWarnings("unused")
public abstract class TitleBarActionBar extends LinearLayout {

    protected OnClickListener clickListener;

    public List<TitleBarActionItem> actionItems = new ArrayList<TitleBarActionItem>();

    public TitleBarActionBar(Context context, OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        initLayout();
    }

    /**
     * 初始化
     */
    private void initLayout() {
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    /**
     * The item must not already have a parent, since it goes straight into a new wrapper;
     * setActionItems is the path that detaches it first.
     */
    public void addActionItem(TitleBarActionItem actionItem) {
        this.actionItems.add(actionItem);
        actionItem.setOnClickListener(clickListener);
        MaterialRippleLayout rlAdd = new MaterialRippleLayout(getContext());
        rlAdd.addView(actionItem);
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(rlAdd, param);
    }

    /**
     * 更新 所有action item
     */
    public void setActionItems(List<TitleBarActionItem> actionItemList) {
        // Drops the old ripple wrappers and the list together, so a null or empty list leaves the
        // bar empty.
        removeAllViews();
        this.actionItems.clear();
        if (actionItemList == null || actionItemList.size() == 0) {
            return;
        }
        this.actionItems.addAll(actionItemList);
        int size = actionItemList.size();
        for (int i = 0; i < size; i++) {
            // Reads from actionItems, which now holds the given list in the same order, so index i
            // matches.
            TitleBarActionItem actionItem = actionItems.get(i);
            actionItem.setOnClickListener(clickListener);
            // An item shown before still sits in its old wrapper; it leaves it for the new one.
            if (actionItem.getParent() != null) {
                ((ViewGroup) actionItem.getParent()).removeView(actionItem);
            }
            MaterialRippleLayout rlAdd = new MaterialRippleLayout(getContext());
            rlAdd.addView(actionItem);
            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(rlAdd, param);
        }
    }
}
