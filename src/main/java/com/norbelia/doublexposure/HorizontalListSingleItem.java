package com.norbelia.doublexposure;

import android.graphics.Bitmap;

/**
 * One entry of the thumbnail list: the bitmap it shows.
 */
public class HorizontalListSingleItem {

    private final Bitmap image;

    public HorizontalListSingleItem(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
