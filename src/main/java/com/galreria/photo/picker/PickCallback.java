package com.galreria.photo.picker;

import java.util.ArrayList;

/**
 * Receives the photos picked in the photo picker.
 */
public interface PickCallback {
    void onPhotosPicked(ArrayList<PhotoItem> photos);
}
