/*
 * A popup that lists albums from the buckets the PhotoLoader returns. show attaches the content
 * only while contentView is null. createView builds one row per album, showing its name and count.
 * A row is highlighted when its bucket id equals selectedAlbum. A tap on a row tells the listener
 * and then dismisses the popup.
 */
package com.galreria.photo.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galreria.util.ImageLoader;
import com.galreria.util.ResourceUtils;
import com.galreria.widget.BasePopupWindow;
import com.ixvonia.roll.icon.R;

/**
 * Lists the albums of the device (the first one is all photos) with their counts; a tap selects
 * one and closes the popup.
 */
public class AlbumPopup extends BasePopupWindow {

    public interface Listener {
        void onAlbumSelected(PhotoItem album);
    }

    /**
     * Must be set before the content is built, since createView reads the buckets from it.
     */
    private PhotoLoader pickerManager;
    private Listener selectListener;
    /**
     * A bucket id, compared with each album's bucketId, not a list position.
     */
    private int selectedAlbum;

    public AlbumPopup(Context context) {
        super(context, false);
    }

    public void setPickerManager(PhotoLoader pickerManager) {
        this.pickerManager = pickerManager;
    }

    public void setImageLoader(ImageLoader imageLoader) {
    }

    public void setSelectListener(Listener listener) {
        this.selectListener = listener;
    }

    public void setSelectedAlbum(int bucketId) {
        this.selectedAlbum = bucketId;
    }

    @Override
    public void show() {
        // The content is attached only when none exists, so repeated shows reuse the same rows.
        if (contentView == null) {
            attachContent();
        }
        super.show();
    }

    @Override
    public View createView() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ResourceUtils.getColor(R.color.white));
        int height = ResourceUtils.getDimen(R.dimen.setting_item_height);
        for (final PhotoItem album : pickerManager.getBuckets(context)) {
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(ResourceUtils.getDimen(R.dimen.space_16), 0, 0, 0);
            // For example, an album named Camera with 42 photos reads "Camera (42)".
            row.setText(album.bucketName + " (" + album.count + ")");
            row.setTextColor(ResourceUtils.getColor(album.bucketId == selectedAlbum
                    ? R.color.dialog_button_highlight_text_color : R.color.setting_item_title_color));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onAlbumSelected(album);
                    }
                    // Dismisses after the listener runs, and also when no listener is set.
                    dismiss();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        // The scroll view lets a long album list scroll inside the popup.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }
}
