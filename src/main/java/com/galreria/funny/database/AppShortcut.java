/*
 * Holds one launcher activity as a package and activity name pair, plus its checked state, its
 * label, and its icon as a Drawable, a rendered Bitmap, or both. The copy constructor copies every
 * field and shares the same Bitmap and Drawable objects with the source. makeBitmapIcon rasterizes
 * a drawable into the icon field.
 */
package com.galreria.funny.database;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

public class AppShortcut {
    public boolean checked;
    public String packageName;
    public String activityName;
    public Bitmap icon;
    public String label;
    public Drawable iconDrawable;

    public AppShortcut() {
        // do nothing
    }

    public AppShortcut(ResolveInfo info) {
        packageName = info.activityInfo.packageName;
        activityName = info.activityInfo.name;
    }

    public AppShortcut(AppShortcut app) {
        packageName = app.packageName;
        activityName = app.activityName;
        icon = app.icon;
        checked = app.checked;
        label = app.label;
        iconDrawable = app.iconDrawable;
    }

    /**
     * Renders at the drawable's intrinsic size. A width of zero or less falls back to the space_60
     * dimension, and a height of zero or less falls back to the width. Example: intrinsic 96 by -1
     * gives a 96 by 96 bitmap. Any previous icon is replaced.
     */
    public void makeBitmapIcon(Drawable iconDrawable) {
        int iconW = iconDrawable.getIntrinsicWidth();
        int iconH = iconDrawable.getIntrinsicHeight();
        if (iconW <= 0) {
            iconW = ResourceUtils.getDimen(R.dimen.space_60);
        }
        if (iconH <= 0) {
            iconH = iconW;
        }
        // ARGB_8888 keeps the alpha channel, so transparent icon areas stay transparent.
        icon = Bitmap.createBitmap(iconW, iconH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(icon);
        iconDrawable.setBounds(0, 0, iconW, iconH);
        iconDrawable.draw(canvas);
    }

    @Override
    public String toString() {
        return "pkName:" + packageName + "\n"
                + "activityName:" + activityName;
    }
}
