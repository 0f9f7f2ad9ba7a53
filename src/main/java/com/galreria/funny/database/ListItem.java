/*
 * One row of the combined list, holding either an app or a wallpaper as itemType says, plus a
 * TextureRegion field.
 */
package com.galreria.funny.database;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ListItem {
    public int itemType = 0; // 1 = app, 2 = wallpaper
    public AppShortcut app;
    public WallpaperItem wallpaper;
    public TextureRegion textureRegion;

    public ListItem() {
        // do nothing
    }
}
