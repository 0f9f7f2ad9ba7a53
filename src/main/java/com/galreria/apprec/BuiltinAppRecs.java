/*
 * Builds the fixed list of built-in recommended apps on first request and hands back that same
 * static list every time. Four funny-type entries are defined, and each is shown only in the
 * installed-apps location. The last entry uses the package name more_app and its own icon.
 */
package com.galreria.apprec;

import java.util.ArrayList;

public class BuiltinAppRecs {
    private static ArrayList<AppRecItem> builtinApps = new ArrayList<AppRecItem>();
    /**
     * Set before the list is filled, so later calls skip the work. Nothing resets it, so the list
     * is built only once.
     */
    private static boolean loaded;
    private static void loadBuiltinApps() {
        if(!loaded) {
            loaded = true;
            builtinApps.clear();

            // 滚动的蝎子
            AppRecItem scorpionItem = new AppRecItem();
            scorpionItem.appType = AppRecItem.AppType_Funny;
            scorpionItem.resType = AppRecItem.ResType_Builtin;
            scorpionItem.packageName = "com.example.funny.scorpion";
            scorpionItem.actionType = AppRecItem.AppActionType_Market;
            scorpionItem.iconPath = "apprec/funny_scorpion_icon.png";
            // Setting only the installed-apps bit replaces the default banner-and-icon mask. These
            // items therefore match AppRecType.AppsHot and Funny queries but not banner or icon
            // ones.
            scorpionItem.locations = AppRecItem.Location_InstalledApps;
            builtinApps.add(scorpionItem);

            // 火焰屏
            AppRecItem firescreenItem = new AppRecItem();
            firescreenItem.appType = AppRecItem.AppType_Funny;
            firescreenItem.resType = AppRecItem.ResType_Builtin;
            firescreenItem.packageName = "com.example.funny.firescreen";
            firescreenItem.actionType = AppRecItem.AppActionType_Market;
            firescreenItem.iconPath = "apprec/funny_firescreen_icon.png";
            firescreenItem.locations = AppRecItem.Location_InstalledApps;
            builtinApps.add(firescreenItem);

            // 松鼠
            AppRecItem squirrelItem = new AppRecItem();
            squirrelItem.appType = AppRecItem.AppType_Funny;
            squirrelItem.resType = AppRecItem.ResType_Builtin;
            squirrelItem.packageName = "com.example.funny.squirrel";
            squirrelItem.actionType = AppRecItem.AppActionType_Market;
            squirrelItem.iconPath = "apprec/funny_squirrel_icon.png";
            squirrelItem.locations = AppRecItem.Location_InstalledApps;
            builtinApps.add(squirrelItem);

            // more
            AppRecItem moreItem = new AppRecItem();
            moreItem.appType = AppRecItem.AppType_Funny;
            moreItem.resType = AppRecItem.ResType_Builtin;
            moreItem.packageName = "more_app";
            moreItem.actionType = AppRecItem.AppActionType_Market;
            moreItem.locations = AppRecItem.Location_InstalledApps;
            moreItem.iconPath = "apprec/funny_more.png";
            builtinApps.add(moreItem);
        }
    }

    /**
     * Returns the shared static list itself, not a copy, so a caller that modifies it changes what
     * every later caller sees.
     */
    public static ArrayList<AppRecItem> getBuiltinApps() {
        loadBuiltinApps();
        return builtinApps;
    }
}
