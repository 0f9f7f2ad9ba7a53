/*
 * Pairs a string key with a bitmap as one mutable holder.
 */
package com.galreria.util;

import android.graphics.Bitmap;

/**
 * Image entry
 */
public class ImageEntry {

    public String key;

    public Bitmap bitmap;

}
