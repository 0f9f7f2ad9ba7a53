/*
 * Keeps the selected apps and photo icons in a two-table SQLite file. Every method goes through
 * db, which builds the helper on first use and returns a writable database. A save inserts a
 * selected item and deletes an unselected one, so the tables hold only the current choices. Loads
 * read rows back in _id order and mark each one selected. Apps and photos differ on conflict: an
 * app saved again keeps its row, while a photo saved again is replaced.
 */
package com.galreria.funny.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The apps and photos the user put on the wallpaper. A row exists while its item is selected;
 * apps are listed in the order they were selected. Opened with the first call's context.
 */
public class IconDatabase {
    private static final String NAME = "icons.db";
    private static final int VERSION = 1;

    private SQLiteOpenHelper helper;

    private SQLiteDatabase db(Context context) {
        if (helper == null) {
            // The helper keeps the application context rather than the caller's, so it does not
            // hold a page alive.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), NAME, null, VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The pair is unique: one activity of a package is stored once, but two
                    // activities of the same package are two rows.
                    db.execSQL("CREATE TABLE IF NOT EXISTS apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " package_name TEXT NOT NULL, activity_name TEXT NOT NULL,"
                            + " UNIQUE (package_name, activity_name))");
                    // Each path appears only once, and source_path may be null.
                    db.execSQL("CREATE TABLE IF NOT EXISTS photos (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " path TEXT NOT NULL UNIQUE, source_path TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // Opens or creates the file, running onCreate the first time; it throws if the database
        // cannot be opened.
        return helper.getWritableDatabase();
    }

    /**
     * The helper is kept, so a later call opens the database again through it.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    public ArrayList<AppShortcut> loadSelectedApps(Context context) {
        ArrayList<AppShortcut> apps = new ArrayList<>();
        // AUTOINCREMENT ids only grow, so the order follows selection: select A then B, unselect
        // A, select A again, and the list reads B, A.
        try (Cursor cursor = db(context).query("apps", new String[]{"package_name", "activity_name"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                AppShortcut app = new AppShortcut();
                app.packageName = cursor.getString(0);
                app.activityName = cursor.getString(1);
                // Every stored row is marked checked, because rows exist only for checked apps.
                app.checked = true;
                apps.add(app);
            }
        }
        return apps;
    }

    /** Stores a checked app, or removes an unchecked one. */
    public void saveApp(Context context, AppShortcut app) {
        if (app.checked) {
            ContentValues values = new ContentValues();
            values.put("package_name", app.packageName);
            values.put("activity_name", app.activityName);
            // CONFLICT_IGNORE leaves an app that is already stored on its old row and _id, so
            // saving it again does not change its place in the list.
            db(context).insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            deleteApp(context, app);
        }
    }

    public void unselectApps(Context context, ArrayList<AppShortcut> apps) {
        for (AppShortcut app : apps) {
            deleteApp(context, app);
        }
    }

    private void deleteApp(Context context, AppShortcut app) {
        // A row is deleted only when both names match; deleting one that isn't stored does
        // nothing.
        db(context).delete("apps", "package_name = ? AND activity_name = ?",
                new String[]{app.packageName, app.activityName});
    }

    public ArrayList<WallpaperItem> loadPhotos(Context context) {
        ArrayList<WallpaperItem> photos = new ArrayList<>();
        try (Cursor cursor = db(context).query("photos", new String[]{"path", "source_path"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                WallpaperItem item = new WallpaperItem();
                item.path = cursor.getString(0);
                item.sourcePath = cursor.getString(1);
                // Stored rows are selected by definition, so every loaded photo is flagged
                // selected.
                item.selected = true;
                photos.add(item);
            }
        }
        return photos;
    }

    /**
     * Each photo is saved or removed according to its own flag, with one statement per photo.
     */
    public void savePhotos(Context context, ArrayList<WallpaperItem> photos) {
        for (WallpaperItem photo : photos) {
            savePhoto(context, photo);
        }
    }

    /** Stores a selected photo icon, or removes an unselected one. */
    public void savePhoto(Context context, WallpaperItem photo) {
        if (photo.selected) {
            ContentValues values = new ContentValues();
            values.put("path", photo.path);
            values.put("source_path", photo.sourcePath);
            // CONFLICT_REPLACE deletes the old row for the same path and inserts a new one with a
            // fresh _id, so the photo moves to the end and gets the new source_path.
            db(context).insertWithOnConflict("photos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            deletePhoto(context, photo);
        }
    }

    public void unselectPhotos(Context context, ArrayList<WallpaperItem> photos) {
        for (WallpaperItem photo : photos) {
            deletePhoto(context, photo);
        }
    }

    private void deletePhoto(Context context, WallpaperItem photo) {
        // Matches on path alone; source_path plays no part.
        db(context).delete("photos", "path = ?", new String[]{photo.path});
    }
}
