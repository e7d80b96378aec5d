/*
 * Entry screen that gets an image from the user and hands it to WorkActivity. The camera and
 * gallery buttons both check storage permission and then open a system content picker. The picked
 * URI is cropped with UCrop to a square JPEG in the cache directory, and the crop output URI
 * starts WorkActivity. onActivityResult tells the two steps apart by request code. When permission
 * is missing, onRequestPermissionsResult opens the picker on a grant or shows a snackbar whose
 * action asks again.
 */
package com.norbelia.doublexposure;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = "flow";
    /**
     * Request code for the picker; it separates the picker result from UCrop.REQUEST_CROP in
     * onActivityResult.
     */
    private static final int SELECT_PICTURE = 120;
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    private static final String RateUs = "com.norbelia.doublexposure";
    private static final String MoreApps = "com.norbelia.wifistrength";
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's storage request.
     */
    private static final int REQUEST_PERMISSIONS = 2;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.i(TAG, "onCreate: ");

        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.gallery).setOnClickListener(this);
        findViewById(R.id.rateUs).setOnClickListener(this);
        findViewById(R.id.moreApps).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The camera button opens the same content picker as the gallery button; no camera
            // intent is sent.
            case R.id.camera:
                if(isPermissionGranted()) {
                    pickFromGallery();
                }
                else {
                    // The picker is not opened here; it opens from onRequestPermissionsResult once
                    // the user grants the request.
                    checkAndRequestPermissions();
                }
                break;
            case R.id.gallery:
                if(isPermissionGranted()) {
                    pickFromGallery();
                } else {
                    checkAndRequestPermissions();
                }
                break;
            case R.id.rateUs:
                startPlaystoreIntent(RateUs);
                break;
            case R.id.moreApps:
                startPlaystoreIntent(MoreApps);
                break;
        }
    }


    private void pickFromGallery() {
        // Choose image from Gallery
        Log.i(TAG, "pickFromGallery: ");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }


    private void startCropActivity(@NonNull Uri uri) {
        Log.i(TAG, "startCropActivity: ");
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;

        destinationFileName += ".jpg";

        // The destination is a fixed file name in the cache directory, so each crop overwrites the
        // previous one.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        Toast.makeText(this,"Use the Slider",Toast.LENGTH_SHORT).show();
        // A 1:1 ratio gives a square crop, which WorkActivity then scales to 640x640 without
        // distortion.
        uCrop.withAspectRatio(1,1);
        uCrop.start(MainActivity.this);
    }

    // This Function Start Main Work Activity
    private void handleCropResult(@NonNull Intent result) {
        Log.i(TAG, "handleCropResult: ");
        // UCrop stores the output URI in the result intent; when it is null, WorkActivity is not
        // started.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            WorkActivity.startWithUri(MainActivity.this, resultUri);
        }
    }


    // 1: Select Image From Gallery and Call UCrop --> Start Crop Activity.
    // 2: Crop Image from UCrop and Start Work Activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: ");
        // Cancelled picks and cancelled crops fall through here and do nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                if (null != selectedImageUri) {
                    startCropActivity(data.getData());
                }
            }
            else if (requestCode == UCrop.REQUEST_CROP) {
                // Call Work Activity
                handleCropResult(data);
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // Only the first result counts, which is WRITE_EXTERNAL_STORAGE because it is
                // first in the requested array.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult: permission granted");
                    pickFromGallery();
                } else  {
                    Log.i(TAG, "onRequestPermissionsResult: permission not granted");
                    permissionDeniedsnackBar();
                }
            }
        }
    }

    public void checkAndRequestPermissions() {
        Log.i(TAG, "checkAndRequestPermissions: ");
        // Below API 23 permissions are granted at install time, so nothing is requested, and
        // isPermissionGranted returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE };

            int permissionCheck = ContextCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0]);
            // Only the write permission is checked; when it is already granted, no request is made
            // and the method returns without acting.
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,PERMISSIONS_STORAGE, REQUEST_PERMISSIONS);
            }

        }
    }


    private void permissionDeniedsnackBar() {
        Log.i(TAG, "permissionDeniedsnackBar: ");
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.camera), "Read/Write Permission is Required by the App to work", Snackbar.LENGTH_LONG);
        // Ten seconds replaces the LENGTH_LONG duration passed to make.
        snackbar.setDuration(10000);
        snackbar.setAction("ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action asks again, so a second denial leads back to this snackbar through
                // onRequestPermissionsResult.
                checkAndRequestPermissions();
            }
        });
        snackbar.setActionTextColor(Color.GREEN);
        View snackbarView = snackbar.getView();
        // snackbar_text is the design library's id for the message view inside the Snackbar
        // layout, used here to recolour the text.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.CYAN);
        snackbar.show();
    }

    private boolean isPermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(TAG, "isPermissionGranted: ");
            return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private void startPlaystoreIntent(String url) {
        // The market scheme opens the store page for the given package name, for example
        // details?id=com.norbelia.wifistrength.
        Intent playstoreIntents = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+url));
        startActivity(playstoreIntents);
    }


}
