/*
 * A page titled with the preview string. setData adds a scrolling column to the page's base layer,
 * with one image per path in the data.
 */
package com.galreria.photo.picker;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galreria.framework.BasePage;
import com.galreria.framework.PageController;
import com.galreria.util.ImageLoader;
import com.ixvonia.roll.icon.R;

/**
 * Shows the photos of a PreviewData one below the other.
 */
public class PreviewPage extends BasePage {

    public PreviewPage(Context context, PageController controller) {
        super(context, controller);
        setTitle(R.string.photo_picker_preview);
    }

    public void setData(PreviewData data) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // Each call adds another scroll view to the base layer, so setData is meant for one call
        // per page.
        for (String path : data.getPaths()) {
            ImageView image = new ImageView(getContext());
            // Lets each image's height follow its aspect ratio at the column's width.
            image.setAdjustViewBounds(true);
            image.setImageBitmap(ImageLoader.loadScaled(path));
            column.addView(image);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(column);
        getBaseLayer().addView(scroll, getContentLPForBaseLayer());
    }
}
