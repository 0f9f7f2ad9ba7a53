package com.galreria.photo.picker;

import java.util.ArrayList;

/**
 * The photos a preview page shows.
 */
public class PreviewData {
    public ArrayList<String> paths;

    public ArrayList<String> getPaths() {
        return paths;
    }
}
