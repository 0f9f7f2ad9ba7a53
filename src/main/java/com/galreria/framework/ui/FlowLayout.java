/*
 * Sorts visible children into header, top, bottom, side and fill regions by the gravity in their
 * FlowLayoutParams, then sizes and places each region. onMeasure rebuilds the region lists and the
 * header, top and bottom band heights, and onLayout reads those fields to place the bands, so it
 * relies on the measure pass before it. Every child is measured at the full padded width minus its
 * margins and with an exact height. The layout's own size comes straight from the measure specs,
 * not from its children.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.galreria.framework.StatusBarHelper;
import com.galreria.util.MiuiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out in header, top, side, bottom and fill regions chosen by their gravity.
 */
@SuppressWarnings("deprecation")
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    /**
     * Defaults are match-parent on both axes with gravity NO_GRAVITY, which classifyChild sends to
     * the fill region.
     */
    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return createLayoutParams();
    }

    public FlowLayoutParams createLayoutParams() {
        return new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Converted params start with gravity NO_GRAVITY, so such a child is laid out as fill until
     * its gravity is set.
     */
    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutparams) {
        return toLayoutParams(layoutparams);
    }

    public FlowLayoutParams toLayoutParams(ViewGroup.LayoutParams param) {
        return new FlowLayoutParams(param);
    }

    /**
     * Only FlowLayoutParams pass, so children added with other params go through
     * generateLayoutParams first; onMeasure and onLayout rely on this when they cast each child's
     * params.
     */
    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams param) {
        return param instanceof FlowLayoutParams;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Region lists and heights are rebuilt from visible children on every pass, so a child
        // that left, hid or shrank since the last pass counts no more.
        headerViews.clear();
        topHeight = 0;
        bottomHeight = 0;
        topViews.clear();
        bottomViews.clear();
        sideViews.clear();
        sideGravities.clear();
        fillViews.clear();
        // GONE children are never classified, so they take no space in any region.
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                classifyChild(child, lp);
            }
        }
        int widthWithoutPaddings = MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft() + getPaddingRight());
        int heightWithoutPadding = MeasureSpec.getSize(heightMeasureSpec) - (getPaddingTop() + getPaddingBottom());
        //
        boolean hasHeaders = false;
        final int headerSize = headerViews.size();
        // The header band is the status bar's height only on MIUI with at least one header child;
        // otherwise it is zero and headers are measured zero tall.
        if(headerSize > 0 && MiuiUtil.isMiui()){
            headerHeight = StatusBarHelper.getInstance().getStatusBarHeight();
        }else{
            headerHeight = 0;
        }

        for (int i = 0; i < headerSize; i++) {
            View child = headerViews.get(i);
            if (child.getVisibility() != GONE) {
                hasHeaders = true;
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        widthWithoutPaddings - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
                // Header children get exactly the band height; their vertical margins are not
                // subtracted.
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
        // Keeps the band at zero when no visible header was measured, so onLayout adds no offset
        // for it.
        if(!hasHeaders){
            headerHeight = 0;
        }
        //
        final int topSize = topViews.size();
        for (int i = 0; i < topSize; i++) {
            View child = topViews.get(i);
            if (child.getVisibility() != GONE) {
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        widthWithoutPaddings - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
                // The child's layout height is used as an exact pixel height, so a top child needs
                // a fixed height. topHeight keeps the tallest child plus its vertical margins:
                // children 48 and 56 tall with 4 above and below give 64.
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                int childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                if (topHeight < childHeight) {
                    topHeight = childHeight;
                }
            }
        }
        //
        final int bottomSize = bottomViews.size();
        for (int i = 0; i < bottomSize; i++) {
            View child = bottomViews.get(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    widthWithoutPaddings - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
            // Bottom children follow the same rule, and bottomHeight is the tallest one plus its
            // margins.
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
            if (bottomHeight < childHeight) {
                bottomHeight = childHeight;
            }
        }
        final int sideSize = sideViews.size();
        for (int i = 0; i < sideSize; i++) {
            View child = sideViews.get(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    widthWithoutPaddings - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
            // A side child gets the height between the header-plus-top bands and the bottom band.
            // With padded height 1000, header 50, top 100, bottom 80 and no margins, that is 770.
            int heightUsed = topHeight + bottomHeight + headerHeight + lp.topMargin + lp.bottomMargin;
            int finalHeight = heightWithoutPadding - heightUsed;
            // A side gravity equal to Gravity.RIGHT also spans the header and top bands: in the
            // same example it gets 1000 - 80 = 920, matching onLayout, which starts it at the top
            // padding.
            if (sideGravities.get(i) == Gravity.RIGHT) {
                finalHeight = heightWithoutPadding - bottomHeight
                        - (lp.topMargin + lp.bottomMargin);
            }
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        //
        final int fillSize = fillViews.size();
        // Fill children are measured to the padded height below the header band, the space that
        // onLayout gives them down to the content bottom.
        for (int i = 0; i < fillSize; i++) {
            View child = fillViews.get(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    widthWithoutPaddings - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    heightWithoutPadding - headerHeight - (lp.bottomMargin + lp.topMargin), MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        // Own size comes from the specs and the suggested minimum, whatever the children measured.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are relative to this view, so b - t is its own height. With paddingTop 0,
        // header 50, top band 100, height 1000, paddingBottom 0 and bottom band 80, sectionTopPos
        // is 50, sideTopPos 150, contentBottomPos 1000 and sectionBottomPos 920.
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        int sectionTopPos = paddingTop + headerHeight;
        int sideTopPos = sectionTopPos + topHeight;
        int sectionLeftPos = paddingLeft;
        int contentBottomPos = b - t - getPaddingBottom();
        int sectionBottomPos = contentBottomPos - bottomHeight;

        final int headerSize = headerViews.size();
        for (int i = 0; i < headerSize; i++) {
            View child = headerViews.get(i);
            if (child.getVisibility() != GONE) {
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                int childLeft = sectionLeftPos + lp.leftMargin;
                // Headers start at the top padding, above the band offset that sectionTopPos adds
                // for the other regions.
                int childTop = paddingTop + lp.topMargin;
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }

        final int topSize = topViews.size();
        for (int i = 0; i < topSize; i++) {
            View child = topViews.get(i);
            if (child.getVisibility() != GONE) {
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                int childLeft = sectionLeftPos + lp.leftMargin;
                // Every top child starts just below the header band, so several top children
                // overlap rather than stack.
                currentY = sectionTopPos + lp.topMargin;
                child.layout(childLeft, currentY,
                        childLeft + child.getMeasuredWidth(), currentY + child.getMeasuredHeight());
            }
        }
        //
        final int bottomSize = bottomViews.size();
        for (int i = 0; i < bottomSize; i++) {
            View child = bottomViews.get(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            // Bottom children hang from the content bottom at their measured height; currentY here
            // holds the left edge.
            int childBottom = contentBottomPos - lp.bottomMargin;
            currentY = sectionLeftPos + lp.leftMargin;
            child.layout(currentY, childBottom - child.getMeasuredHeight(),
                    currentY + child.getMeasuredWidth(), childBottom);
        }
        //
        final int sideSize = sideViews.size();
        for (int i = 0; i < sideSize; i++) {
            View child = sideViews.get(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            int beginLeft = sectionLeftPos + lp.leftMargin;
            int endLeft = beginLeft + child.getMeasuredWidth();

            int beginTop = sideTopPos + lp.topMargin;
            int endBottom = sectionBottomPos - lp.bottomMargin;
            // Gravity.RIGHT side children start at the top padding, over the header and top bands,
            // while others start below the top band. Both end at the bottom band rather than at
            // their measured height.
            if (sideGravities.get(i) == Gravity.RIGHT) {
                beginTop = paddingTop;
            }
            currentY = beginTop;
            child.layout(beginLeft, currentY, endLeft, endBottom);
        }
        //
        final int fillSize = fillViews.size();
        for (int i = 0; i < fillSize; i++) {
            View child = fillViews.get(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            int beginLeft = sectionLeftPos + lp.leftMargin;
            int endLeft = beginLeft + child.getMeasuredWidth();
            // Fill children start below the header band and end at the content bottom, so they
            // cover the area of the top, side and bottom children.
            int beginTop = sectionTopPos + lp.topMargin;
            int endBottom = contentBottomPos - lp.bottomMargin;
            child.layout(beginLeft, beginTop, endLeft, endBottom);
        }
    }

    /**
     * Scratch value used only inside onLayout.
     */
    private int currentY;

    /**
     * Band heights are written by onMeasure and read by onLayout.
     */
    private int headerHeight;

    private int topHeight;

    private int bottomHeight;

    private List<View> headerViews = new ArrayList<View>();

    private List<View> topViews = new ArrayList<View>();

    private List<View> bottomViews = new ArrayList<View>();

    private List<View> sideViews = new ArrayList<View>();

    /**
     * Holds each side child's gravity at the same index as the child in sideViews, so both lists
     * must be added to and cleared together.
     */
    private List<Integer> sideGravities = new ArrayList<Integer>();

    private List<View> fillViews = new ArrayList<View>();

    {
        // These match the Java defaults, so a layout before any measure sees zero-height bands.
        topHeight = 0;
        bottomHeight = 0;
        headerHeight = 0;
    }

    /**
     * gravity 1/5: side, 2: top, 3: bottom, 4: header, other: fill
     */
    private void classifyChild(View child, FlowLayoutParams param) {
        // The lists are cleared on every measure, so the contains checks only guard against the
        // same child twice within one pass.
        switch (param.gravity) {
            case 1:
            case 5:
                if (!sideViews.contains(child)) {
                    sideGravities.add(param.gravity);
                    sideViews.add(child);
                }
                break;
            case 2:
                if (!topViews.contains(child)) {
                    topViews.add(child);
                }
                break;
            case 3:
                if (!bottomViews.contains(child)) {
                    bottomViews.add(child);
                }
                break;
            case 4:
                if (!headerViews.contains(child)) {
                    headerViews.add(child);
                }
                break;
            default:
                if (!fillViews.contains(child)) {
                    fillViews.add(child);
                }
        }
    }

    public static class FlowLayoutParams extends MarginLayoutParams {

        /**
         * NO_GRAVITY is zero, which falls to the fill region.
         */
        public int gravity = Gravity.NO_GRAVITY;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(LayoutParams params) {
            super(params);
        }
    }
}
