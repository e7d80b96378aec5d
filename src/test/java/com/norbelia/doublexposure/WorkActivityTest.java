/*
 * Opens WorkActivity through startWithUri on a 640x640 white PNG crossed by a ten-row dark grey
 * band, saved under the name MainActivity's crop writes. ShadowMediaGetBitmap makes MediaStore's
 * getBitmap decode the real file, so the editor works on these pixels. The tests read the bitmaps
 * shown by the foreground and background ImageViews and the thumbnail holders, compare them with
 * the corner colour of drawables, and capture a save through an output stream registered on the
 * shadow ContentResolver. Each test gets a freshly opened editor from the Before method.
 */
package com.norbelia.doublexposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The editor opened as MainActivity opens it, on a white photo crossed by a dark stripe. The
 * device's media store is Android's own: the row written through the ContentResolver is its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaGetBitmap.class)
public class WorkActivityTest {

    private WorkActivity activity;

    @Before
    public void openEditor() throws Exception {
        // Rows 300 to 309 are dark across the full width: pixel (320, 305) lies in the band and
        // (320, 100) in the white.
        Bitmap photo = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 300; y < 310; y++) {
            for (int x = 0; x < 640; x++) {
                photo.setPixel(x, y, Color.DKGRAY);
            }
        }
        // BitmapFactory decodes by content, so PNG bytes under a .jpg name still read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "SampleCropImage.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = open(Uri.fromFile(file));
    }

    /** The thresholded photo, its dark lines see-through, over image_three in a square frame. */
    @Test
    public void makesTheDoubleExposure() {
        Bitmap front = shown(activity.findViewById(R.id.place_holder_imageview));
        assertEquals(640, front.getWidth());
        assertEquals(Color.WHITE, front.getPixel(320, 100));
        // The band is darker than its white surroundings, so it is expected to turn black when
        // thresholded and then clear to transparent, while the white stays opaque.
        assertEquals(Color.TRANSPARENT, front.getPixel(320, 305));

        Bitmap back = shown(activity.findViewById(R.id.place_holder_imageviewBack));
        assertEquals(640, back.getWidth());
        // colourOf reads only pixel (0, 0) of a drawable, so these comparisons hold only where the
        // drawable has that colour at the sampled point.
        assertEquals(colourOf(R.drawable.image_three), back.getPixel(320, 320));

        View frame = activity.findViewById(R.id.frameLayout);
        // The frame must be as tall as the screen is wide and as wide as it is tall, that is, a
        // screen-wide square.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, frame.getHeight());
        assertEquals(frame.getWidth(), frame.getHeight());

        RecyclerView list = activity.findViewById(R.id.thumbnails);
        assertEquals(15, list.getAdapter().getItemCount());
        int size = activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
        Bitmap first = thumbnail(list, 0);
        assertEquals(size, first.getWidth());
        assertEquals(colourOf(R.drawable.image_three), first.getPixel(size / 2, size / 2));
        // The thumbnail's corner lies outside the largest centred circle, so it is transparent
        // after the circular cut.
        assertEquals(Color.TRANSPARENT, first.getPixel(0, 0));
        assertEquals(colourOf(R.drawable.image_twelve), thumbnail(list, 1).getPixel(size / 2, size / 2));
    }

    /** A tapped thumbnail's full 640x640 picture, not the small circle, becomes the background. */
    @Test
    public void tappedThumbnailBecomesTheBackground() {
        RecyclerView list = activity.findViewById(R.id.thumbnails);
        // setup() has laid the list out, so the holder for position 1 exists and can be clicked.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Bitmap back = shown(activity.findViewById(R.id.place_holder_imageviewBack));
        assertEquals(640, back.getWidth());
        // Pixel (0, 0) would be transparent on a circular thumbnail, so an opaque image_twelve
        // colour there shows the full picture was used.
        assertEquals(colourOf(R.drawable.image_twelve), back.getPixel(0, 0));
    }

    /** An image that cannot be read closes the editor with a message instead of crashing it. */
    @Test
    public void unreadableImageClosesTheEditor() {
        // A file that does not exist makes loading fail, which must finish the new editor.
        WorkActivity broken = open(Uri.fromFile(new File(activity.getCacheDir(), "missing.jpg")));
        assertTrue(broken.isFinishing());
        assertEquals("Could not open the image", ShadowToast.getTextOfLatestToast());
    }

    /** Save writes the frame as shown into the media store as a JPEG. */
    @Test
    public void savesTheFrameToTheGallery() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The stream captures whatever the editor writes to this URI, the one the test expects its
        // media store insert to return.
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), jpeg);

        activity.findViewById(R.id.save).performClick();
        // Idling lets the save work posted to the main looper run before the insert and snackbar
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("SketchArtPro 2018", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        View frame = activity.findViewById(R.id.frameLayout);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertNear(Color.WHITE, saved.getPixel(frame.getWidth() / 2, frame.getHeight() / 6));
        // Scaling row 305 of 640 to the frame's height lands in the band, where the transparent
        // foreground lets the background through; assertNear absorbs JPEG error.
        assertNear(colourOf(R.drawable.image_three), saved.getPixel(frame.getWidth() / 2, frame.getHeight() * 305 / 640));

        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals("Saving to gallery", text.getText().toString());
    }

    /** The manager's lists start anew, so a second editor lists the same 15 thumbnails. */
    @Test
    public void secondEditorListsFifteenThumbnails() {
        // The second editor reuses the first one's image URI, so only a fresh list of thumbnails
        // can explain a count of 15.
        WorkActivity second = open(activity.getIntent().getData());
        RecyclerView list = second.findViewById(R.id.thumbnails);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals(colourOf(R.drawable.image_three), thumbnail(list, 0).getPixel(32, 32));
    }

    /** Opens the editor the way MainActivity does, through WorkActivity.startWithUri. */
    private static WorkActivity open(Uri image) {
        MainActivity caller = Robolectric.setupActivity(MainActivity.class);
        WorkActivity.startWithUri(caller, image);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The intent startWithUri queued is used unchanged, so the editor reads its URI exactly as
        // MainActivity would pass it.
        return Robolectric.buildActivity(WorkActivity.class, intent).setup().get();
    }

    private static Bitmap thumbnail(RecyclerView list, int position) {
        return shown(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail));
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int colourOf(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
    }

    private static void assertNear(int expected, int actual) {
        // Alpha is ignored; the red, green and blue gaps are summed, so white against 0xF0F0F0
        // gives 15 + 15 + 15 = 45, under the limit of 60.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertEquals(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), true, diff < 60);
    }
}
