/*
 * Shows recommended apps as a four-column grid of icons and forwards taps. The constructor builds
 * a HotAdapter over the hotApps list and installs a HotItemClickListener. setupHotLayout replaces
 * that list's contents and notifies the adapter, which recycles HotItemView cells and binds each
 * one to an AppRecItem. A tap looks the item up through hotAdapter by position and passes it to
 * appRecListener, if one has been set.
 */
package com.galreria.apprec;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.util.AppUtil;
import com.galreria.util.ImageLoader;
import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

import java.util.ArrayList;

public class AppRecHotLayout extends GridView {
    /**
     * Backing list for hotAdapter. ArrayAdapter keeps the list it is given, so this instance must
     * be changed in place rather than replaced.
     */
    private ArrayList<AppRecItem> hotApps  = new ArrayList<>();
    public HotAdapter hotAdapter;
    public AppRecListener appRecListener;

    public AppRecHotLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppRecHotLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AppUtil.disableOverScroll(this);
        setNumColumns(4);
        setColumnWidth(ResourceUtils.getDimen(R.dimen.space_60));
        // Columns are as wide as the icon. Leftover horizontal space goes into equal gaps between
        // columns rather than widening the cells.
        setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        // A transparent selector means a pressed cell shows no highlight.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalSpacing(ResourceUtils.getDimen(R.dimen.space_16));
        hotAdapter = new HotAdapter(this, context, hotApps);
        setAdapter(hotAdapter);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setPadding(0, 0, 0, 0);
        setOnItemClickListener(new HotItemClickListener(this));
    }

    public void setAppRecListener(AppRecListener listener) {
        this.appRecListener = listener;
    }

    /**
     * Copies apps into hotApps instead of keeping the caller's list, so later changes to the
     * argument do not reach the grid. notifyDataSetChanged makes the grid rebuild its cells, and
     * an empty argument leaves an empty grid.
     */
    public void setupHotLayout(ArrayList<AppRecItem> apps) {
        hotApps.clear();
        hotApps.addAll(apps);
        hotAdapter.notifyDataSetChanged();
    }

    private static class HotItemView extends LinearLayout {
        private AppRecItem app;
        private ImageView iconView;
        private TextView titleView;

        public HotItemView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setOrientation(LinearLayout.VERTICAL);

            iconView = new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconView.setAnimation(createEnterAnimation());
            int imgSize = ResourceUtils.getDimen(R.dimen.space_60);
            LayoutParams params = new LayoutParams(imgSize, imgSize);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(iconView, params);

            titleView = new TextView(getContext());
            titleView.setTypeface(SplashScreen.typeface);
            titleView.setMaxLines(2);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.space_14));
            titleView.setTextColor(ResourceUtils.getColor(R.color.black_light));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = ResourceUtils.getDimen(R.dimen.space_4);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(titleView, params);
        }

        private ScaleAnimation createEnterAnimation() {
            // Scales from 90% to full size around a pivot at the icon's horizontal centre and top
            // edge. With four repeats in REVERSE mode and 1000 ms per run, it plays five runs
            // lasting about 5 seconds: grow, shrink, grow, shrink, grow, ending at full size.
            // Because fillAfter is false, the transform is dropped once it finishes.
            ScaleAnimation animation = new ScaleAnimation(0.9f, 1f,0.9f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);

            animation.setInterpolator(new DecelerateInterpolator());
            animation.setFillAfter(false);
            animation.setRepeatCount(4);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setDuration(1000L);

            return animation;
        }

        /**
         * Keeps the item, fills the icon from app.iconPath through ImageLoader.loadScaled and sets
         * the title through AppRecUtils.getAppTitle. A null item leaves a recycled cell showing
         * what it held before. The title text is set but the view is made GONE, so only the icon
         * shows.
         */
        public void bind(AppRecItem app) {
            this.app = app;
            if(this.app != null) {
                iconView.setImageBitmap(ImageLoader.loadScaled(app.iconPath));
                titleView.setText(AppRecUtils.getAppTitle(getContext(), app, true));
                titleView.setVisibility(View.GONE);
            }
        }
    }

    private class HotAdapter extends ArrayAdapter<AppRecItem> {

        /**
         * The layout argument is not stored. Resource id 0 is passed because getView builds the
         * cells itself.
         */
        public HotAdapter(AppRecHotLayout appRecHotLayout, Context context, ArrayList<AppRecItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotItemView hotItemView;
            // Reuses a recycled cell when the grid offers one. The cast holds because this adapter
            // only ever creates HotItemView cells.
            if (convertView == null) {
                convertView = hotItemView = new HotItemView(getContext());
            } else {
                hotItemView = (HotItemView) convertView;
            }

            hotItemView.bind(getItem(position));
            return convertView;
        }
    }

    class HotItemClickListener implements OnItemClickListener {
        final AppRecHotLayout layout;

        HotItemClickListener(AppRecHotLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's items, which are hotApps. With no listener set, a
            // tap does nothing.
            AppRecItem appRecItem = layout.hotAdapter.getItem(position);
            if(layout.appRecListener != null) {
                layout.appRecListener.onAppRecClick(appRecItem);
            }
        }
    }
}
