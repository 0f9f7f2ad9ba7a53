package com.galreria.photo.picker;

/**
 * Selection in the photo grid.
 */
public class GridSelection {
    public interface Listener {
        void onItemSelect(PhotoItem photo);

        int getSelectedNum();
    }
}
