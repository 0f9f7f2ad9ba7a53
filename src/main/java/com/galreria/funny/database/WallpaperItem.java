package com.galreria.funny.database;

import com.galreria.photo.picker.PhotoItem;

/**
 * Photo entry stored in IconDatabase. It is listed only while both path and sourcePath exist.
 */
public class WallpaperItem extends PhotoItem {

    public int type = 1;
    public String path;

    public WallpaperItem() {
        // do nothing
    }
}
