/*
 * Helpers that open the more-apps dialog with every stored item, choose a display title by
 * language, and send a click stats event.
 */
package com.galreria.apprec;

import android.content.Context;

import com.galreria.stats.StatsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AppRecUtils {
    public static void showMoreAppsDialog(Context context) {
        // Requires AppRecRepository.init to have run first. When the store is empty, no dialog is
        // shown.
        ArrayList<AppRecItem> recAppList = AppRecRepository.getInstance().getItems(AppRecType.All);
        if(recAppList.size() > 0) {
            MoreAppsDialog dialog = new MoreAppsDialog(context);
            dialog.setApps(recAppList);
            dialog.show();
        }
    }

    public static String getAppTitle(Context context, AppRecItem app, boolean titleOrText) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Built-in items, and every locale other than Chinese, use the plain title. Only a
        // non-built-in item under Chinese gets titleCn, or descriptionCn when titleOrText is
        // false.
        if(app.resType == AppRecItem.ResType_Builtin || language == null || !language.equals(Locale.CHINESE.getLanguage())) {
            return app.title;
        }
        return titleOrText ? app.titleCn : app.descriptionCn;
    }

    public static void reportAppClick(String packageName) {
        HashMap<String, String> par = new HashMap<>();
        par.put("appRec", packageName);
        StatsManager.onEvent("appRec", par);
    }
}
