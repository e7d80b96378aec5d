/*
 * Drives MainActivity under Robolectric along its whole path: launch, the storage permission
 * request, the image chooser, the square uCrop crop and the hand-off to WorkActivity. Each test
 * starts a fresh activity and checks what it launches through its shadow, whose started-intent
 * queue is consumed in order by getNextStartedActivity and getNextStartedActivityForResult. The
 * helpers chain these steps: pickingActivity grants WRITE and clicks gallery so the chooser sits
 * in the queue, pick answers that chooser and returns the next queued intent, and
 * assertPickerStarted checks and consumes a chooser. The editor test also runs the real
 * UCropActivity and pumps the main looper through waitFor.
 */
package com.norbelia.doublexposure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The gallery picker and the store are Android's own programs: the intent that MainActivity
 * starts is their result here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * MainActivity asks for both permissions in this order, but the passing paths grant only
     * WRITE, so holding WRITE alone is enough for camera and gallery to skip the request.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** The manifest's launcher entry opens the main screen with its four buttons. */
    @Test
    public void launcherOpensMainScreenWithFourButtons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent through the package manager tests the manifest's launcher
        // entry instead of naming the activity directly.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and isShown can return true.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        assertNotNull(((AppCompatActivity) activity).getSupportActionBar());
        for (int id : new int[] {R.id.camera, R.id.gallery, R.id.rateUs, R.id.moreApps}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    /** With the permission held, camera and gallery both open the image chooser. */
    @Test
    public void cameraAndGalleryPickAnImage() {
        // The grant is made on the application before the activity is built, so the first click
        // already finds the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each click must queue exactly one chooser, and assertPickerStarted takes it off the
        // queue, so the second pass checks the intent from the second click only.
        for (int id : new int[] {R.id.camera, R.id.gallery}) {
            activity.findViewById(id).performClick();
            assertPickerStarted(activity);
        }
    }

    /** Without the permission both are asked for; a grant goes on to the picker. */
    @Test
    public void missingPermissionIsAskedForThenPicks() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // No permission is granted here, so the click must lead to a request instead of the
        // chooser.
        activity.findViewById(R.id.gallery).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE, READ}, request.requestedPermissions);
        // The permission request is also queued as a started-for-result intent with this action;
        // taking it off the queue here leaves the chooser as the next entry after the grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The callback is called directly with the request's own code, and there is one grant for
        // each requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertPickerStarted(activity);
    }

    /** A denial, or an interrupted request, shows the snackbar whose "ok" asks again. */
    @Test
    public void deniedOrInterruptedPermissionShowsSnackbarThatAsksAgain() {
        // Two cases: both permissions denied, and empty arrays as delivered when a request is
        // interrupted.
        int[][] results = {{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}, {}};
        for (int[] result : results) {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            activity.findViewById(R.id.camera).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

            // The names array only matches the results in length and holds nulls; the handler is
            // driven by the code and the results.
            activity.onRequestPermissionsResult(request.requestCode, new String[result.length], result);
            // Idling the main looper lets the snackbar be shown before its views are looked up.
            shadowOf(Looper.getMainLooper()).idle();

            // The snackbar's text and action are found from the activity because the snackbar is
            // added to its view tree.
            TextView text = activity.findViewById(R.id.snackbar_text);
            assertEquals("Read/Write Permission is Required by the App to work", text.getText().toString());
            assertEquals(Color.CYAN, text.getCurrentTextColor());

            activity.findViewById(R.id.snackbar_action).performClick();
            ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
            // assertNotSame proves that tapping the action made a new request instead of leaving
            // the earlier one as the latest.
            assertNotSame(request, again);
            assertArrayEquals(new String[] {WRITE, READ}, again.requestedPermissions);
        }
    }

    /** Rate us and more apps open their store pages. */
    @Test
    public void rateUsAndMoreAppsOpenTheStore() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.rateUs).performClick();
        // Each getNextStartedActivity call removes one intent, so the two store intents must be
        // read in the order their buttons were clicked.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.norbelia.doublexposure", rate.getDataString());

        activity.findViewById(R.id.moreApps).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://details?id=com.norbelia.wifistrength", more.getDataString());
    }

    /** A picked image goes to uCrop for a square crop into the cache dir. */
    @Test
    public void pickedImageIsCroppedSquare() {
        MainActivity activity = pickingActivity();
        // This content URI is never opened; MainActivity only passes it on to uCrop.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        IntentForResult crop = pick(activity, picked);

        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "SampleCropImage.jpg")),
                crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        // Equal X and Y ratio extras of 1 are what make the crop square.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals("Use the Slider", ShadowToast.getTextOfLatestToast());
    }

    /** A cancelled pick, or one with no image, leaves the user on the main screen. */
    @Test
    public void cancelledOrEmptyPickStartsNothing() {
        MainActivity activity = pickingActivity();
        // The chooser is answered twice with the same intent: once cancelled, once OK with no
        // data; neither may queue anything, so the queue is empty at the end.
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The real uCrop crop of a picked image comes back and opens the editor on the result. */
    @Test
    public void croppedImageOpensTheEditor() throws Exception {
        MainActivity activity = pickingActivity();
        // A real 300x200 PNG in the cache dir lets uCrop decode it from a file URI, and because it
        // is not square, a square result shows the 1:1 ratio was applied.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IntentForResult crop = pick(activity, Uri.fromFile(photo));

        // The crop intent MainActivity built is handed to the real UCropActivity, so the library's
        // own handling of those extras is tested.
        UCropActivity uCrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        UCropView view = uCrop.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // Cropping before the image has loaded would leave nothing to crop, so the test waits for
        // the view's bitmap.
        waitFor(() -> view.getCropImageView().getViewBitmap() != null);
        // A menu item with the crop id stands for tapping the crop button.
        uCrop.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        waitFor(uCrop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(uCrop).getResultCode());
        Intent cropped = shadowOf(uCrop).getResultIntent();

        // uCrop's result is fed back under the crop intent, whose request code tells MainActivity
        // it is a crop result.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        Intent work = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(UCrop.getOutput(cropped), work.getData());
        // Decoding the file at the editor's URI checks the saved crop itself: width equals height.
        Bitmap square = BitmapFactory.decodeFile(work.getData().getPath());
        assertEquals(square.getWidth(), square.getHeight());
    }

    /** uCrop loads and crops on background threads and answers on the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds, each sleeping 20 ms of real time and advancing the looper 100 ms,
        // about 5 s in all; on timeout it returns quietly and the following assertions fail
        // instead.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static MainActivity pickingActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.gallery).performClick();
        return activity;
    }

    /** Answers the chooser with the image and returns what MainActivity starts next. */
    private static IntentForResult pick(MainActivity activity, Uri image) {
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Whatever MainActivity starts for a result after the pick, a crop or nothing, is
        // returned; null when the queue is empty.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void assertPickerStarted(MainActivity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser wraps a GET_CONTENT intent for openable images and is started with request
        // code 120.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(120, started.requestCode);
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("image/*", target.getType());
        assertTrue(target.hasCategory(Intent.CATEGORY_OPENABLE));
    }
}
