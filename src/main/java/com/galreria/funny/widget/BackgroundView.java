/*
 * A settings row made of a square thumbnail and three equal-width text buttons. Clicks go to a
 * BackgroundListener. getContentView builds the row and stores the thumbnail, so setImagePath
 * works only after the content view has been built. Each button carries an action code (0 pick, 1
 * preview, 2 remove), and its click handler turns that code into one listener call.
 */
package com.galreria.funny.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.framework.ui.GroupLayout;
import com.galreria.util.ImageLoader;
import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

/**
 * The background row: a thumbnail of the background image and its pick, preview and remove
 * buttons.
 */
public class BackgroundView extends GroupLayout {

    public interface BackgroundListener {
        void onRemoveBackground();

        void onPreviewRequested();

        void onPickImage();
    }

    /**
     * Set in getContentView; it is null until then.
     */
    private ImageView thumbnail;
    private BackgroundListener listener;

    public BackgroundView(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setBackgroundColor(ResourceUtils.getColor(R.color.group_radio_item_bg_color));
        // The same dimension sizes both the thumbnail view and the bitmap decoded in setImagePath,
        // so the image is loaded at the size it is shown.
        int size = ResourceUtils.getDimen(R.dimen.space_60);
        row.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
        row.addView(createButton(R.string.pick_image, 0));
        row.addView(createButton(R.string.photo_picker_preview, 1));
        row.addView(createButton(R.string.remove, 2));
        return row;
    }

    private View createButton(int textId, final int action) {
        TextView button = new TextView(getContext());
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ResourceUtils.getColor(R.color.title_bg_color));
        // Width 0 with weight 1 makes the three buttons share the space left after the thumbnail
        // equally.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ResourceUtils.getDimen(R.dimen.space_48), 1));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener, or after it is given null, do nothing.
                if (listener == null) {
                    return;
                }
                if (action == 0) {
                    listener.onPickImage();
                } else if (action == 1) {
                    listener.onPreviewRequested();
                } else {
                    // Every code other than 0 or 1 lands here; only 2 is ever passed.
                    listener.onRemoveBackground();
                }
            }
        });
        return button;
    }

    public void setListener(BackgroundListener listener) {
        this.listener = listener;
    }

    /** Shows the image as the thumbnail; null clears it. */
    public void setImagePath(String path) {
        int size = ResourceUtils.getDimen(R.dimen.space_60);
        thumbnail.setImageBitmap(path == null ? null : ImageLoader.loadSized(path, size, size));
    }
}
