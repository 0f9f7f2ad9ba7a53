/*
 * Process-wide store of recommended apps, filled from BuiltinAppRecs when init is called.
 * getInstance returns null until init runs and again after release, so callers must call init
 * before using the store. getItems copies the store and returns either every item or the subset
 * matching an AppRecType.
 */
package com.galreria.apprec;

import android.content.Context;

import java.util.ArrayList;

public class AppRecRepository {
    private static AppRecRepository instance;
    private Context context;
    private ArrayList<AppRecItem> items = new ArrayList<>();
    private AppRecRepository(Context context) {
        this.context = context;
        // addAll copies the entries into this repository's own list, so the list container is not
        // shared with BuiltinAppRecs, though the AppRecItem objects are.
        this.items.addAll(BuiltinAppRecs.getBuiltinApps());
    }

    public static void init(Context context) {
        instance = new AppRecRepository(context);
    }

    public static void release() {
        instance = null;
    }

    public static AppRecRepository getInstance() {
        return instance;
    }

    public ArrayList<AppRecItem> getItems(AppRecType type) {
        ArrayList<AppRecItem> apps = new ArrayList<>();
        // Because this works on a copy, the caller may change the returned list without touching
        // the store.
        ArrayList<AppRecItem> allItems = new ArrayList<>();
        allItems.addAll(items);
        if(type == AppRecType.All) {
            return allItems;
        }
        // Every branch requires a built-in resType plus some mix of appType and location bits. For
        // example, the four built-in funny items are set only to Location_InstalledApps, so Funny
        // and AppsHot return all four while Apps, Wallpaper, AppsBanner and AppsIcon return none.
        // A type that matches no branch yields an empty list.
        for (AppRecItem rec : allItems) {
            if(type == AppRecType.Apps) {
                if(rec.appType == AppRecItem.AppType_Normal &&
                        rec.resType == AppRecItem.ResType_Builtin) {
                    apps.add(rec);
                }
            } else if(type == AppRecType.Wallpaper) {
                if(rec.appType == AppRecItem.AppType_Wallpaper &&
                        rec.resType == AppRecItem.ResType_Builtin) {
                    apps.add(rec);
                }
            } else if(type == AppRecType.AppsBanner) {
                if(rec.appType == AppRecItem.AppType_Normal &&
                        rec.hasBannerLocation() &&
                        rec.resType == AppRecItem.ResType_Builtin) {
                    apps.add(rec);
                }
            } else if(type == AppRecType.AppsIcon) {
                if(rec.appType == AppRecItem.AppType_Normal &&
                        rec.hasIconLocation() &&
                        rec.resType == AppRecItem.ResType_Builtin) {
                    apps.add(rec);
                }
            } else if(type == AppRecType.Funny) {
                if(rec.appType == AppRecItem.AppType_Funny &&
                        rec.resType == AppRecItem.ResType_Builtin) {
                    apps.add(rec);
                }
            } else if(type == AppRecType.AppsHot) {
                if(rec.isHotLocation() &&
                        rec.resType == AppRecItem.ResType_Builtin) {
                    apps.add(rec);
                }
            }
        }
        return apps;
    }
}
