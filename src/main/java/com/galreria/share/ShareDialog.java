/*
 * Shows share targets as a vertical list inside the app's common dialog, one row per target with
 * an icon and a label, plus a cancel button. setData replaces the targets and refreshes the
 * adapter, which builds or reuses a row view per position. A row click hands the chosen target and
 * the stored intent to the listener, then always closes the dialog.
 */
package com.galreria.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galreria.util.AppUtil;
import com.galreria.util.ResourceUtils;
import com.galreria.widget.dialog.CommonDialog;
import com.ixvonia.roll.icon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框.
 *
 */
class ShareDialog extends CommonDialog {

    private ListView listView;
    /**
     * Backing list owned by the dialog; the adapter wraps this same object, so setData changes it
     * in place rather than replacing it.
     */
    private ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();
    /**
     * Read by the click listener to look up the tapped target.
     */
    public TargetAdapter adapter;
    public ShareListener listener;
    /**
     * Passed back unchanged with every selection.
     */
    public Intent intent;

    /**
     * One list row: a square icon on the left and a label to its right, both vertically centred.
     */
    private static class TargetItemView extends LinearLayout {

        private ShareTarget target;
        private ImageView icon;
        private TextView label;

        public TargetItemView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setOrientation(LinearLayout.HORIZONTAL);

            icon = new ImageView(getContext());

            // Width and height both come from the same dimension, so the icon stays square.
            int size = ResourceUtils.getDimen(R.dimen.space_36);

            LinearLayout.LayoutParams params = new LayoutParams(size, size);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(icon, params);

            label = new TextView(getContext());
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.space_16));
            label.setTextColor(ResourceUtils.getColor(R.color.share_list_item_text_color));
            label.setGravity(Gravity.CENTER_VERTICAL);
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = ResourceUtils.getDimen(R.dimen.space_14);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(label, params);

            // Rows never get shorter than this dimension, whatever the label height.
            setMinimumHeight(ResourceUtils.getDimen(R.dimen.space_48));
        }

        /**
         * A null target keeps the row's previous icon and label, which shows when the row was
         * recycled.
         */
        public void bind(ShareTarget target) {
            this.target = target;
            if (this.target != null) {
                icon.setImageDrawable(target.icon);
                label.setText(target.label);
            }
        }
    }


    /**
     * Adapts the dialog's target list to TargetItemView rows.
     */
    private class TargetAdapter extends ArrayAdapter<ShareTarget> {

        public TargetAdapter(ShareDialog dialog, Context context, List<ShareTarget> objects) {
            // Resource ids are 0 because getView builds each row itself and never inflates a
            // layout.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TargetItemView itemView;
            // Reuses a recycled row when the list offers one; recycled rows come from this
            // adapter, so the cast holds.
            if (convertView == null) {
                itemView = new TargetItemView(getContext());
                convertView = itemView;
            } else {
                itemView = (TargetItemView) convertView;
            }

            ShareTarget target = getItem(position);
            itemView.bind(target);

            return convertView;
        }
    }

    /**
     * The layout is built during construction, so setData can be called right after new.
     */
    public ShareDialog(Context context) {
        super(context);
        buildLayout();
    }

    private void buildLayout() {
        setTitleRes(R.string.share);
        setupListView();
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(listView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        addContent(contentLayout);
        addButton(144471, ResourceUtils.getString(R.string.cancel));
    }

    private void setupListView() {
        // The adapter holds the targets list itself, not a copy, so changes to it show after
        // notifyDataSetChanged.
        adapter = new TargetAdapter(this, getContext(), targets);

        listView = new ListView(getContext());
        listView.setScrollingCacheEnabled(false);
        listView.setDivider(new ColorDrawable(ResourceUtils.getColor(R.color.dialog_divider_color)));
        listView.setSelector(ResourceUtils.getDrawable(R.drawable.default_list_view_selector));
        listView.setDividerHeight(ResourceUtils.getDimen(R.dimen.dialog_divider_height));
        listView.setFadingEdgeLength(0);
        listView.setFocusable(true);
        listView.setAdapter(adapter);

        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);

        // Over-scroll is switched off through the app helper, alongside the scroll bar and fading
        // edges above.
        AppUtil.disableOverScroll(listView);

        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Copies the caller's list, so later changes to it do not reach the dialog; a null list throws
     * on addAll.
     */
    public void setData(Intent intent, ArrayList<ShareTarget> targets) {
        this.intent = intent;
        this.targets.clear();
        this.targets.addAll(targets);
        // Without this the list keeps drawing the old rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the dialog and reads its adapter, listener and intent at click time, so setListener
     * may run after setData.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        final ShareDialog dialog;

        ItemClickListener(ShareDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShareTarget target = dialog.adapter.getItem(position);
            // A missing listener or target skips the callback but not the dismissal.
            if (target != null && dialog.listener != null) {
                dialog.listener.onTargetSelected(target, dialog.intent);
            }
            // Dismissal follows the callback, so a More selection can open a new dialog while this
            // one closes.
            dialog.dismiss();
        }
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }
}
