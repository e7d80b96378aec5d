package com.norbelia.doublexposure;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The static lists live as long as the process and are shared by every activity instance.
 */
final class HorizontalListManager {
    private static List<HorizontalListSingleItem> originalHorizontalListItems = new ArrayList<>();
    private static List<HorizontalListSingleItem> CircleHorizontalListItems = new ArrayList<>();

    private HorizontalListManager() {

    }

    static void addItem(HorizontalListSingleItem horizontalListSingleItem) {
        originalHorizontalListItems.add(horizontalListSingleItem);
    }

    /**
     * New circular items are appended, so a second call without clearHorizontalList adds each
     * item again.
     */
    static List<HorizontalListSingleItem> processHorizontalListItems(Context context) {
        // Scale each thumbnail to the thumbnail size and make it circular
        for (HorizontalListSingleItem horizontalListSingleItem : originalHorizontalListItems) {
            // The dimension is in pixels; the int cast drops any fraction.
            float size = context.getResources().getDimension(R.dimen.thumbnail_size);
            // A new item takes the circle, so the original keeps its full-size bitmap.
            Bitmap thumbnail = Bitmap.createScaledBitmap(horizontalListSingleItem.getImage(), (int) size, (int) size, false);
            CircleHorizontalListItems.add(new HorizontalListSingleItem(GeneralUtils.generateCircularBitmap(thumbnail)));
        }
        return CircleHorizontalListItems;
    }

    static List<HorizontalListSingleItem> getOriginalHorizontalListItems() {
        return originalHorizontalListItems;
    }

    static void clearHorizontalList() {
        // New lists replace the old ones, so lists already handed out keep their contents.
        originalHorizontalListItems = new ArrayList<>();
        CircleHorizontalListItems = new ArrayList<>();
    }
}
