package com.galreria.photo.picker;

/**
 * A photo of the device, or an album (bucket) summary: its count and its cover as path.
 */
public class PhotoItem {
    public String path;
    public boolean selected;
    public int bucketId;
    public String bucketName;
    public long size;
    public int count;
    /** The original photo a derived picture (an icon) was made from. */
    public String sourcePath;
    /** Keep the file when the entry is removed. */
    public boolean keepFile;

    public PhotoItem() {
    }
}
