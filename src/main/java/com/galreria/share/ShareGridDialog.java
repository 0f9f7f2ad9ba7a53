/*
 * Shows share targets as a titled, scrollable grid of icon-and-label cells in a popup, with a
 * trailing More cell. setData appends More to the given list and adds one cell per entry to the
 * panel built in createView; a tap closes the popup and passes the cell's target and the stored
 * intent to the listener. The grid works out columns from the available width, spreads leftover
 * space between them, and stores each cell's size and offset in its layout params during measure
 * so that onLayout only places them. The panel caps its height at a dimension or the screen
 * height, whichever is smaller.
 */
package com.galreria.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galreria.util.ResourceUtils;
import com.galreria.widget.BasePopupWindow;
import com.ixvonia.roll.icon.R;

import java.util.ArrayList;

/**
 * 分享对话框.
 *
 */
public class ShareGridDialog extends BasePopupWindow {

    /**
     * Created in createView; setData adds cells to it, so it must exist before setData is called.
     */
    private ScrollPanel panel;
    public Intent intent;
    /**
     * Read by the panel on every click; with none set, taps do nothing, not even close the popup.
     */
    public ShareListener shareListener;

    public ShareGridDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        panel = new ScrollPanel(this, context);
        return panel;
    }

    public void setListener(ShareListener listener) {
        this.shareListener = listener;
    }

    public void setData(Intent intent, ArrayList<ShareTarget> targets) {
        this.intent = intent;
        // The More entry is added to the caller's own list, so the argument grows by one; its type
        // makes onTargetSelected open the full list.
        ShareTarget target = new ShareTarget();
        target.type = ShareTarget.TYPE_MORE;
        target.label = ResourceUtils.getString(R.string.more);
        target.icon = ResourceUtils.getDrawable(R.drawable.icon_more);

        targets.add(target);

        // Cells are added in list order, which is also their grid order, row by row.
        for (int i = 0; i < targets.size(); i++) {
            panel.addTarget(targets.get(i));
        }
    }

    /**
     * One grid cell: an icon above a label of up to two lines, on the cell background drawable.
     */
    private static class ShareItemView extends LinearLayout {

        private TextView label;
        private ImageView icon;
        private ShareTarget target;

        public ShareItemView(Context context) {
            super(context);
            initLayout(context);
        }

        private void initLayout(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.drawable.share_panel_item_bg);

            initIcon(context);
            initLabel(context);
        }

        private void initIcon(Context context) {
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setFocusable(false);
            // Icon and label neither focus nor take clicks, so taps reach the cell, whose click
            // listener is the panel.
            icon.setClickable(false);
            int size = ResourceUtils.getDimen(R.dimen.space_40);
            LinearLayout.LayoutParams params = new LayoutParams(size, size);
            params.topMargin = ResourceUtils.getDimen(R.dimen.space_4);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(icon, params);
        }

        private void initLabel(Context context) {
            label = new TextView(context);
            label.setFocusable(false);
            label.setClickable(false);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.space_12));
            label.setTextColor(ResourceUtils.getColor(R.color.black));
            label.setSingleLine(false);
            label.setMaxLines(2);
            // Long labels wrap onto a second line and are cut with an ellipsis after that.
            label.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.topMargin = ResourceUtils.getDimen(R.dimen.space_2);
            params.leftMargin = params.rightMargin = ResourceUtils.getDimen(R.dimen.space_3);
            addView(label, params);
        }

        /**
         * Unlike the list row, a null target throws here.
         */
        public void bind(ShareTarget target) {
            this.target = target;
            icon.setImageDrawable(target.icon);
            label.setText(target.label);
        }

        public ShareTarget getTarget() {
            return target;
        }
    }

    /**
     * Scrolling container for the title and grid; it also listens for cell clicks.
     */
    private class ScrollPanel extends ScrollView implements View.OnClickListener {

        private int maxHeight;
        private GridLayout grid;

        public ScrollPanel(ShareGridDialog dialog, Context context) {
            super(context);
            buildLayout(context);
            setBackgroundColor(ResourceUtils.getColor(R.color.white));
        }

        private void buildLayout(Context context) {
            setVerticalScrollBarEnabled(false);
            // Upper bound for the panel height, applied in onMeasure.
            maxHeight = ResourceUtils.getDimen(R.dimen.space_460);
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            addView(contentLayout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            TextView titleView = new TextView(context);
            titleView.setText(R.string.share);
            titleView.setTextColor(ResourceUtils.getColor(R.color.black));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ResourceUtils.getDimen(R.dimen.space_24));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = ResourceUtils.getDimen(R.dimen.space_20);
            contentLayout.addView(titleView, params);

            grid = new GridLayout(context);
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = ResourceUtils.getDimen(R.dimen.space_26);
            params.bottomMargin = ResourceUtils.getDimen(R.dimen.space_30);
            params.leftMargin = ResourceUtils.getDimen(R.dimen.space_16);
            params.rightMargin = params.leftMargin;

            contentLayout.addView(grid, params);
        }

        public void addTarget(ShareTarget target) {
            ShareItemView itemView = new ShareItemView(getContext());
            itemView.setOnClickListener(this);
            itemView.bind(target);
            // Placeholder params; the grid fills in size and offset when it measures, and onLayout
            // casts to this type.
            ViewGroup.LayoutParams params = new GridLayoutParams();
            grid.addView(itemView, params);
        }

        @Override
        public void onClick(View v) {
            if (shareListener != null) {
                // The popup is dismissed before the listener runs; a view that is not a cell only
                // dismisses.
                dismiss();
                if (v instanceof ShareItemView) {
                    ShareItemView shareItemView = (ShareItemView) v;
                    shareListener.onTargetSelected(shareItemView.getTarget(), intent);
                }
            }
        }

        /**
         * Measures once normally, clamps the height to the smaller of the screen height and
         * maxHeight, then measures again with both sizes exact so the children see the clamped
         * height. Content of 1500 px with a cap of 1200 px gives 1200 px and scrolls; 800 px stays
         * 800 px.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int maxHeight = Math.min(getResources().getDisplayMetrics().heightPixels, this.maxHeight);
            if (height > maxHeight) {
                height = maxHeight;
            }
            setMeasuredDimension(width, height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private class GridLayoutParams extends ViewGroup.MarginLayoutParams {

        public int offsetX;
        public int offsetY;

        public GridLayoutParams() {
            // -1 is MATCH_PARENT for both sizes, only until setPosition overwrites them.
            super(-1, -1);
        }

        /**
         * The cell shrinks by its margins and the offset steps by cell plus spacing; with
         * itemWidth 72, hSpace 8, no margins and column 4 the left edge is 320 and the width 72.
         */
        public void setPosition(int itemWidth, int itemHeight, int hSpace, int vSpace, int column, int line) {
            width = itemWidth - leftMargin - rightMargin;
            height = itemHeight - topMargin - bottomMargin;
            offsetX = (itemWidth + hSpace) * column + leftMargin;
            offsetY = (itemHeight + vSpace) * line + topMargin;
        }
    }

    /**
     * Grid of fixed-size cells whose size and base spacing come from dimensions.
     */
    private static class GridLayout extends ViewGroup {

        private int horizontalSpacing;
        private int verticalSpacing;
        private int cellWidth;
        private int cellHeight;

        public GridLayout(Context context) {
            super(context);
            horizontalSpacing = ResourceUtils.getDimen(R.dimen.space_5);
            verticalSpacing = ResourceUtils.getDimen(R.dimen.space_4);
            cellWidth = ResourceUtils.getDimen(R.dimen.space_72);
            cellHeight = ResourceUtils.getDimen(R.dimen.space_80);
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // Places each visible child at the offset computed during measure, shifted by the
            // padding; GONE children are skipped.
            int count = getChildCount();
            View child;
            GridLayoutParams params;
            int left, top;
            for (int i = 0; i < count; ++i) {
                child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    params = (GridLayoutParams) child.getLayoutParams();
                    left = params.offsetX + getPaddingLeft();
                    top = params.offsetY + getPaddingTop();
                    child.layout(left, top, left + params.width, top + params.height);
                }
            }
        }

        /**
         * Measures to the spec width and a height covering all rows, then gives every child its
         * cell size and offset.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int heightMax = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int count = getChildCount();

            int itemWidth, itemHeight, hs, vs;
            int cols, lines, height;
            // Each column takes a cell plus the base spacing; leftover width widens the gaps
            // below.
            itemWidth = cellWidth + horizontalSpacing;

            // with at most one column, a single line is measured
            if ((cols = width / itemWidth) <= 0 || cols <= 1) {
                lines = 1;
                hs = horizontalSpacing;
            } else {
                // Spreads the width remainder over the gaps between columns. With width 400,
                // cellWidth 72 and spacing 5: itemWidth 77, cols 5, remainder 15, 15 / 4 = 3, so
                // hs is 8 and the last cell ends at 4 * 80 + 72 = 392.
                hs = width % itemWidth;
                hs /= (cols - 1);
                hs += horizontalSpacing;

                // Rows round up: 6 cells in 5 columns make 2 lines.
                lines = count / cols;

                if (count % cols > 0) {
                    lines++;
                }
            }

            itemHeight = cellHeight;
            vs = verticalSpacing;

            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

            // Rows times cell height plus the gaps between rows; two lines of 80 with spacing 4
            // give 164 plus padding.
            height = getPaddingTop() + getPaddingBottom() + (itemHeight * lines + (lines -1) * vs);

            // A zero size means no cap, and so does UNSPECIFIED, which the scroll panel gives so
            // that every row can be scrolled to; otherwise the spec size clips the height.
            if (heightMax > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                height = height > heightMax ? heightMax : height;
            }

            setMeasuredDimension(width, height);

            for (int i = 0; i < count; ++i) {
                measureChild(getChildAt(i), hs, vs, i, cols, lines);
            }

            setMeasuredDimension(width, height);
        }

        /**
         * Gives a child its exact cell size and stores its offset for onLayout; with no columns
         * the child is left unmeasured and unplaced.
         */
        public void measureChild(View child, int hs, int vs, int index, int cols, int lines) {
            if (child == null || cols <= 0) {
                return;
            }

            GridLayoutParams params = (GridLayoutParams) child.getLayoutParams();
            params.setPosition(cellWidth, cellHeight, hs, vs, index % cols, index / cols);

            int widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
    }
}
