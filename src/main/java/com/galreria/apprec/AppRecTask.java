package com.galreria.apprec;

import android.content.Context;

import com.galreria.framework.BasePage;
import com.galreria.framework.PageController;
import com.galreria.util.AppUtil;
import com.ixvonia.roll.icon.R;

/**
 * A page with the grid of the hot recommended apps; a tapped market item opens the store chooser
 * and is reported.
 */
public class AppRecTask extends BasePage implements AppRecListener {

    public AppRecTask(Context context, PageController controller) {
        super(context, controller);
        setTitle(R.string.more_apps);
        AppRecHotLayout hotLayout = new AppRecHotLayout(context, null);
        hotLayout.setAppRecListener(this);
        hotLayout.setupHotLayout(AppRecRepository.getInstance().getItems(AppRecType.AppsHot));
        getBaseLayer().addView(hotLayout, getContentLPForBaseLayer());
    }

    @Override
    public void onAppRecClick(AppRecItem item) {
        if (item.actionType == AppRecItem.AppActionType_Market) {
            AppUtil.openMarketChooser(getContext(), item.packageName);
        }
        AppRecUtils.reportAppClick(item.packageName);
    }
}
