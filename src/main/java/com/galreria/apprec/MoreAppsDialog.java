/*
 * Dialog that lists recommended apps, each with an icon and title, plus a cancel button.
 * setupViews adds the title, a weighted ListView backed by AppsAdapter over the apps list, and the
 * button; setApps later replaces that list's contents. Tapping a row opens the app-market chooser
 * for market-type items, records a stats event, and then closes the dialog.
 */
package com.galreria.apprec;

import android.content.Context;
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
import com.galreria.util.ImageLoader;
import com.galreria.util.ResourceUtils;
import com.galreria.widget.dialog.CommonDialog;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsDialog extends CommonDialog {
    /**
     * Backing list for adapter. ArrayAdapter holds this exact list, so setApps refills it in
     * place.
     */
    private ArrayList<AppRecItem> apps = new ArrayList<>();
    public AppsAdapter adapter;
    private ListView listView;

    public MoreAppsDialog(Context context) {
        super(context);
        // The views are built here, before any setApps call, so adapter already exists when
        // setApps runs.
        setupViews();
    }
    private void setupViews() {
        updateTitle(ResourceUtils.getString(R.string.more_apps));
        setupListView();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the list take all the vertical space left in the layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 0);
        params.weight = 1;
        layout.addView(listView, params);
        addContent(layout);
        addButton(144471, ResourceUtils.getString(R.string.cancel));
    }

    private void setupListView() {
        adapter = new AppsAdapter(this, getContext(), apps);
        listView = new ListView(getContext());
        listView.setScrollingCacheEnabled(false);
        listView.setDivider(new ColorDrawable(ResourceUtils.getColor(R.color.divider_color)));
        listView.setSelector(ResourceUtils.getDrawable(R.drawable.default_listview_seletor));
        listView.setDividerHeight(ResourceUtils.getDimen(R.dimen.divider_height));
        listView.setFadingEdgeLength(0);
        listView.setFocusable(true);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        AppUtil.disableOverScroll(listView);
        listView.setOnItemClickListener(new MoreAppsItemClickListener(this));
    }

    /**
     * Copies the given items, so an empty argument empties the list. This relies on adapter having
     * been created during construction.
     */
    public void setApps(ArrayList<AppRecItem> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        adapter.notifyDataSetChanged();
    }

    private class AppsAdapter extends ArrayAdapter<AppRecItem> {

        public AppsAdapter(MoreAppsDialog dlg, Context context, List<AppRecItem> e) {
            // Resource and field ids of 0 are passed because getView builds the rows itself.
            super(context, 0, 0, e);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItemView appItemView;
            // Reuses a recycled row when one is offered. The cast holds because this adapter only
            // creates AppItemView rows.
            if (convertView == null) {
                convertView = appItemView = new AppItemView(getContext());
            } else {
                appItemView = (AppItemView) convertView;
            }

            appItemView.bind(getItem(position));

            return convertView;
        }
    }

    private static class AppItemView extends LinearLayout {
        private AppRecItem app;
        public AppItemView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            // Horizontal, placing the icon on the left and the title on its right.
            setOrientation(HORIZONTAL);
            iconView = new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int iconSize = ResourceUtils.getDimen(R.dimen.share_list_item_icon_size);
            LayoutParams params = new LayoutParams(iconSize, iconSize);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(iconView, params);
            titleView = new TextView(getContext());
            titleView.setTypeface(SplashScreen.typeface);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimen(R.dimen.share_list_item_textsize));
            titleView.setTextColor(ResourceUtils.getColor(R.color.share_list_item_text_color));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = ResourceUtils.getDimen(R.dimen.share_list_item_text_marginLeft);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(titleView, params);
            // The minimum height keeps rows at a set size even when the icon and text are smaller.
            setMinimumHeight(ResourceUtils.getDimen(R.dimen.share_list_item_minHeight));
        }

        private ImageView iconView;
        private TextView titleView;

        /**
         * Keeps the item and fills the icon from iconPath and the title through getAppTitle with
         * titleOrText true. A null item leaves a recycled row's previous contents in place.
         */
        public void bind(AppRecItem app) {
            this.app = app;
            if(this.app != null) {
                iconView.setImageBitmap(ImageLoader.loadScaled(app.iconPath));
                titleView.setText(AppRecUtils.getAppTitle(getContext(), app, true));
            }
        }
    }

    class MoreAppsItemClickListener implements AdapterView.OnItemClickListener {
        final MoreAppsDialog dialog;
        MoreAppsItemClickListener(MoreAppsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns the list entry at that position, so startItem is null only when the
            // list holds a null entry.
            AppRecItem startItem = dialog.adapter.getItem(position);
            if(startItem != null) {
                // Only market-type items open the chooser, but every non-null item is reported to
                // stats.
                if(startItem.actionType == AppRecItem.AppActionType_Market) {
                    AppUtil.openMarketChooser(dialog.getContext(), startItem.packageName);
                }

                AppRecUtils.reportAppClick(startItem.packageName);
            }

            // This runs whatever the tap hit, so any row tap closes the dialog.
            dialog.dismiss();
        }
    }
}
