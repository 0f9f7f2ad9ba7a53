/*
 * Static helpers for the funny feature: settings kept in the multi-process "funny"
 * SharedPreferences file, and loaders that build app and wallpaper lists from launcher activities
 * and IconDatabase. Each load method creates an empty list, hands ThreadHelper one task that fills
 * it and one that delivers it, and passes the same list to a callback that may be null. The
 * collect methods open and close their own IconDatabase, while the fill methods use one passed in
 * by their caller. Saves are posted as tasks that open, write to and close a database.
 */
package com.galreria.funny.database;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.galreria.util.ResourceUtils;
import com.galreria.util.StringUtils;
import com.galreria.util.ThreadHelper;
import com.galreria.core.storage.FileUtils;
import com.ixvonia.roll.icon.R;

import java.util.ArrayList;
import java.util.List;

public class FunnyHelper {


    public static long getRateUsTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        // Returns 0 until setRateUsTime has stored a value.
        return preferences.getLong("funny_rate_us_time", 0L);
    }

    public static void setRateUsTime(Context context, long createdTime) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        // apply writes in the background and returns nothing, while the other setters here use
        // commit, which writes synchronously.
        preferences.edit().putLong("funny_rate_us_time", createdTime).apply();
    }

    public static String getBackgroundPath(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        return preferences.getString("funny_background_path", null);
    }

    public static void setBackgroundPath(Context context, String path) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        // A path that StringUtils.isEmpty accepts removes the key rather than storing it, so
        // getBackgroundPath then returns null.
        if (StringUtils.isEmpty(path)) {
            preferences.edit().remove("funny_background_path").commit();
        } else {
            preferences.edit().putString("funny_background_path", path).commit();
        }
    }

    public static boolean isWallpaperEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        // Defaults to true, so wallpaper stays on until it is explicitly turned off.
        return preferences.getBoolean("funny_wallpaper_enable", true);
    }

    public static void setWallpaperEnabled(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean("funny_wallpaper_enable", enable).commit();
    }

    /**
     * Maps a level to a dimension: 1 gives space_35 and 3 gives space_70. Every other value,
     * including the stored default 2 and any out-of-range number, gives space_50.
     */
    public static int getIconSizePx(Context context, int sizeLevel) {
        if (sizeLevel == 1) {
            return ResourceUtils.getDimen(R.dimen.space_35);
        } else if (sizeLevel == 3) {
            return ResourceUtils.getDimen(R.dimen.space_70);
        } else {
            return ResourceUtils.getDimen(R.dimen.space_50);
        }
    }

    public static int getIconSize(Context context) {
        return getIconSizePx(context, getIconSizeLevel(context));
    }

    public static int getIconSizeLevel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        // Defaults to level 2, which getIconSizePx maps to space_50.
        return preferences.getInt("funny_icon_size", 2);
    }

    public static void setIconSizeLevel(Context context, int iconSizeLevel) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        preferences.edit().putInt("funny_icon_size", iconSizeLevel).commit();
    }

    public static int getIconNum(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        // This count caps how many apps fillAppList returns; it defaults to 24.
        return preferences.getInt("funny_icon_num", 24);
    }

    public static void setIconNum(Context context, int num) {
        SharedPreferences preferences = context.getSharedPreferences(
                "funny", Context.MODE_MULTI_PROCESS);
        preferences.edit().putInt("funny_icon_num", num).commit();
    }

    public interface ItemListCallback {
        void onItemsLoaded(ArrayList<ListItem> collectList);
    }

    public static void loadItemList(final Context context, final ItemListCallback callback) {
        // The list exists before either task runs. The first task fills it, and the second passes
        // the same instance to the callback, skipping a null callback.
        final ArrayList<ListItem> collectList = new ArrayList<>();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                collectItems(context, collectList);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onItemsLoaded(collectList);
                }
            }
        });
    }

    /**
     * Apps are added first as itemType 1, then wallpapers as itemType 2. Both are read through one
     * IconDatabase that is closed once both lists are built.
     */
    public static void collectItems(Context context, ArrayList<ListItem> collectList) {
        IconDatabase iconDatabase = new IconDatabase();
        ArrayList<AppShortcut> appList = new ArrayList<>();
        fillAppList(context, iconDatabase, appList);
        for (AppShortcut app : appList) {
            ListItem listItem = new ListItem();
            listItem.itemType = 1;
            listItem.app = app;
            collectList.add(listItem);
        }
        ArrayList<WallpaperItem> wallpaperList = new ArrayList<>();
        fillWallpapers(context, iconDatabase, wallpaperList);
        for (WallpaperItem wallpaper : wallpaperList) {
            ListItem listItem = new ListItem();
            listItem.itemType = 2;
            listItem.wallpaper = wallpaper;
            collectList.add(listItem);
        }
        iconDatabase.close();
    }

    public interface AppListCallback {
        void onAppsLoaded(ArrayList<AppShortcut> appList);
    }

    /**
     * Same two-task pattern as loadItemList, but it delivers only the capped app list.
     */
    public static void loadAppList(final Context context, final AppListCallback callback) {
        final ArrayList<AppShortcut> appList = new ArrayList<>();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                collectAppList(context, appList);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAppsLoaded(appList);
                }
            }
        });
    }

    public static void collectAppList(Context context, ArrayList<AppShortcut> appList) {
        IconDatabase iconDatabase = new IconDatabase();
        fillAppList(context, iconDatabase, appList);
        iconDatabase.close();
    }

    /**
     * Builds the visible app list, capped at getIconNum, from saved selections that are still
     * installed, or from the first launcher activities when nothing is saved. Selections that no
     * longer match an installed activity are unselected as a side effect.
     */
    private static void fillAppList(Context context, IconDatabase iconDatabase, ArrayList<AppShortcut> appList) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities that declare MAIN with the LAUNCHER category are considered, in the
        // order PackageManager returns them.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        int iconNum = getIconNum(context);
        // A count of zero or less returns before any selection is read, so nothing is unselected
        // in that case.
        if (iconNum <= 0) {
            return;
        }
        ArrayList<AppShortcut> selectedList = iconDatabase.loadSelectedApps(context);
        ArrayList<AppShortcut> deletedList = new ArrayList<>();
        // With no saved selection, the first iconNum launcher activities are taken, all checked,
        // and the selection loop below has nothing to iterate. Example: iconNum 24 with 40
        // launcher activities gives the first 24 in query order.
        if (selectedList.isEmpty()) {
            for (ResolveInfo info : list) {
                AppShortcut cell = new AppShortcut(info);
                cell.packageName = info.activityInfo.packageName;
                cell.activityName = info.activityInfo.name;
                cell.checked = true;
                cell.makeBitmapIcon(info.loadIcon(pm));
                appList.add(cell);
                if (appList.size() >= iconNum) {
                    break; // enough items
                }
            }
        }
        // Each saved selection is matched to an installed launcher activity by package and
        // activity name. Once appList reaches iconNum the loop stops, and any remaining selections
        // are neither shown nor checked, so they are never unselected. Example: iconNum 24 with 30
        // installed selections shows the first 24.
        outer:
        for (AppShortcut selected : selectedList) {
            if (appList.size() >= iconNum) {
                break;
            }
            for (ResolveInfo info : list) {
                if (selected.packageName.equals(info.activityInfo.packageName)
                        && selected.activityName.equals(info.activityInfo.name)) {
                    // The copy keeps saved fields such as label, but its bitmap is redrawn from
                    // the current launcher icon.
                    AppShortcut cell = new AppShortcut(selected);
                    cell.checked = true;
                    cell.makeBitmapIcon(info.loadIcon(pm));
                    appList.add(cell);
                    // Removing from the list being iterated works only because the loop moves on
                    // right after. It also keeps a duplicate selected entry from matching the same
                    // activity twice.
                    list.remove(info);
                    continue outer;
                }
            }
            // Only a selected app that is no longer installed gets here and is unselected.
            deletedList.add(selected);
        }
        // Unmatched selections are unselected together in one call after the loop.
        if (!deletedList.isEmpty()) {
            iconDatabase.unselectApps(context, deletedList);
        }
    }

    public static void saveAppShortcut(final Context context, final AppShortcut app) {
        // The save runs as a posted task with its own database, so the caller never holds a
        // database open.
        ThreadHelper.postTask(1, new Runnable() {
            @Override
            public void run() {
                IconDatabase iconDatabase = new IconDatabase();
                iconDatabase.saveApp(context, app);
                iconDatabase.close();
            }
        });
    }

    public static void loadAllApps(final Context context, final AppListCallback callback) {
        final ArrayList<AppShortcut> appList = new ArrayList<>();
        // Uses postTaskWithCallback rather than execute; the delivery task still skips a null
        // callback.
        ThreadHelper.postTaskWithCallback(1, new Runnable() {
            @Override
            public void run() {
                collectAllApps(context, appList);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAppsLoaded(appList);
                }
            }
        });
    }

    /**
     * Lists every launcher activity, without the getIconNum cap, with its label and icon drawable
     * loaded. An entry is checked when any saved selection has the same package and activity name.
     * Unlike fillAppList, this never unselects anything.
     */
    public static void collectAllApps(Context context, ArrayList<AppShortcut> appList) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        IconDatabase iconDatabase = new IconDatabase();
        ArrayList<AppShortcut> selectedList = iconDatabase.loadSelectedApps(context);
        // The database is closed as soon as the selection is read, since the PackageManager work
        // below does not use it.
        iconDatabase.close();
        for (ResolveInfo info : list) {
            AppShortcut cell = new AppShortcut(info);
            cell.label = info.loadLabel(pm).toString();
            cell.iconDrawable = info.loadIcon(pm);
            cell.checked = false;
            if (!selectedList.isEmpty()) {
                for (AppShortcut shortcut : selectedList) {
                    if (shortcut.packageName.equals(info.activityInfo.packageName)
                            && shortcut.activityName.equals(info.activityInfo.name)) {
                        cell.checked = true;
                    }
                }
            }
            appList.add(cell);
        }
    }

    public static void saveWallpapers(final Context context, final ArrayList<WallpaperItem> wallpapers) {
        // The whole list is saved in one task with one database.
        ThreadHelper.postTask(1, new Runnable() {
            @Override
            public void run() {
                IconDatabase iconDatabase = new IconDatabase();
                iconDatabase.savePhotos(context, wallpapers);
                iconDatabase.close();
            }
        });
    }

    public static void saveWallpaper(final Context context, final WallpaperItem wallpaper) {
        ThreadHelper.postTask(1, new Runnable() {
            @Override
            public void run() {
                IconDatabase iconDatabase = new IconDatabase();
                iconDatabase.savePhoto(context, wallpaper);
                iconDatabase.close();
                // This runs after savePhoto in the same task, so the record is written before the
                // file at path is removed. Setting keepFile leaves the file in place.
                if (!wallpaper.keepFile) {
                    FileUtils.deletePath(wallpaper.path);
                }
            }
        });
    }

    public interface WallpaperListCallback {
        void onWallpapersLoaded(ArrayList<WallpaperItem> wallpaperList);
    }

    public static void loadWallpapers(final Context context, final WallpaperListCallback callback) {
        final ArrayList<WallpaperItem> wallpaperList = new ArrayList<>();
        // Same two-task pattern as loadItemList, but it delivers only wallpapers.
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                collectWallpapers(context, wallpaperList);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onWallpapersLoaded(wallpaperList);
                }
            }
        });
    }

    public static void collectWallpapers(Context context, ArrayList<WallpaperItem> wallpaperList) {
        IconDatabase iconDatabase = new IconDatabase();
        fillWallpapers(context, iconDatabase, wallpaperList);
        iconDatabase.close();
    }

    private static void fillWallpapers(Context context, IconDatabase iconDatabase, ArrayList<WallpaperItem> wallpaperList) {
        // The result keeps the order that loadPhotos returns, minus the dropped entries.
        ArrayList<WallpaperItem> selectedList = iconDatabase.loadPhotos(context);
        ArrayList<WallpaperItem> deletedList = new ArrayList<>();
        if (!selectedList.isEmpty()) {
            for (WallpaperItem selected : selectedList) {
                // An entry is kept only when both its path and sourcePath files exist. Otherwise
                // it is passed to unselectPhotos.
                if (FileUtils.fileExists(selected.path) && FileUtils.fileExists(selected.sourcePath)) {
                    wallpaperList.add(selected);
                } else {
                    deletedList.add(selected);
                }
            }
        }
        if (!deletedList.isEmpty()) {
            iconDatabase.unselectPhotos(context, deletedList);
        }
    }
}
