package com.norbelia.doublexposure;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes Robolectric's blank-bitmap fake of MediaStore.Images.Media.getBitmap: like Android's own
 * method, it opens the URI through the ContentResolver and decodes it.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaGetBitmap {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
