/*
 * Adapter for a grid of square photo thumbnails over a list of PhotoItem. The selected state lives
 * in each item's own flag, so the adapter and its listener see the same state. getView draws a
 * padded accent border for selected items. A click flips the flag, unless selecting would pass
 * maxSelect as counted by the listener. It then redraws the grid and reports the item.
 */
package com.galreria.photo.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galreria.util.ImageLoader;
import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

import java.util.ArrayList;

/**
 * Square thumbnails of the photos; a tap flips a photo's selection unless the limit is reached.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PhotoItem> items;
    /**
     * Must be set before the first getView, because recycled cells keep the size they were made
     * with.
     */
    private int itemSize;
    private int maxSelect = 1;
    private GridSelection.Listener selectListener;

    public PhotoGridAdapter(Context context, ArrayList<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setImageLoader(ImageLoader imageLoader) {
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setMultiSelect(boolean multiSelect) {
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setSelectListener(GridSelection.Listener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their click listener. The listener reads the item from the tag,
        // which is set again on each bind, so it always acts on the item now shown.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick((PhotoItem) v.getTag());
                }
            });
        }
        PhotoItem item = items.get(position);
        view.setTag(item);
        // Loaded at the cell size on every bind.
        view.setImageBitmap(ImageLoader.loadSized(item.path, itemSize, itemSize));
        // The padding lets the accent background show as a border around a selected photo.
        int pad = item.selected ? ResourceUtils.getDimen(R.dimen.space_4) : 0;
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(ResourceUtils.getColor(item.selected ? R.color.colorAccent : R.color.transparent));
        return view;
    }

    private void onItemClick(PhotoItem item) {
        // Only a new selection is limited; deselecting always works. With maxSelect 1 and one
        // photo chosen, tapping another does nothing until the first is tapped off. Without a
        // listener there is no count, and so no limit.
        if (!item.selected && selectListener != null && selectListener.getSelectedNum() >= maxSelect) {
            return;
        }
        item.selected = !item.selected;
        // Rebinds the visible cells so the border follows the flag.
        notifyDataSetChanged();
        if (selectListener != null) {
            // The item passed already carries its new selected value.
            selectListener.onItemSelect(item);
        }
    }
}
