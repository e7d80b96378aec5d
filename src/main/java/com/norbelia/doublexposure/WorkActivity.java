/*
 * Builds a double-exposure editor from the image URI that MainActivity passes in the intent data.
 * onCreate first makes the frame square, then decodes the image, thresholds it to black and white,
 * and turns its black pixels transparent to form the front layer. A chosen background shows
 * through beneath that layer. Fifteen bundled drawables go through HorizontalListManager, which
 * keeps 640x640 originals and builds circular thumbnails in the same order. A thumbnail click
 * therefore uses its position to pick the matching original as the background. The save button
 * captures the framed layers as one bitmap and inserts it into MediaStore.
 */
package com.norbelia.doublexposure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class WorkActivity extends AppCompatActivity implements View.OnClickListener{

    private final static String TAG = "flow";
    /**
     * getThresholdSetup first stores the decoded source here; onCreate then replaces it with the
     * processed front bitmap.
     */
    Bitmap recievedBitmap;
    private Button save;
    private ImageView placeHolderImageView, placeHolderImageViewBack;
    private RecyclerView thumbRecyclerView;

    /**
     * Circular thumbnails shown in the list, at the same positions as backgroundList.
     */
    List<HorizontalListSingleItem> horizontalList;
    /**
     * Full 640x640 backgrounds; position n here matches thumbnail n in horizontalList.
     */
    List<HorizontalListSingleItem> backgroundList;

    /**
     * The URI travels as intent data and is read back in getThresholdSetup through
     * getIntent().getData().
     */
    public static void startWithUri(@NonNull Context context, @NonNull Uri uri) {
        Log.i(TAG, "startWithUri: ");
        Intent intent = new Intent(context, WorkActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_activity);

        // Only the field is set here; the click listener is attached in initUIWidgets.
        save = findViewById(R.id.save);

        // Dynamic resizing of Layout
        frameLayourParamsChange();


        // Must run before initUIWidgets, which scales this bitmap for the front view.
        recievedBitmap = getThresholdSetup();
        // An image that cannot be read leaves nothing to edit: say so and go back.
        if (recievedBitmap == null) {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
            // Returning skips widget setup, which would otherwise try to scale a null bitmap.
            finish();
            return;
        }

        // Initalize Layout Widgets + Bitmaps
        initUIWidgets();

        // Initalize Data for 'Thumbnail Scrolling List'
        initializeData();

        // Initialize Adapter for 'Thumbnail Scrolling List'
        initializeAdapter();


    }

    private void initUIWidgets() {
        Log.i(TAG, "initUIWidgets: ");
        thumbRecyclerView = findViewById(R.id.thumbnails);
        placeHolderImageView   = findViewById(R.id.place_holder_imageview);
        placeHolderImageViewBack   = findViewById(R.id.place_holder_imageviewBack);


        findViewById(R.id.save).setOnClickListener(this);

        // The source is a square crop, so scaling to 640x640 keeps its proportions; false turns
        // off filtering.
        placeHolderImageView.setImageBitmap(Bitmap.createScaledBitmap(recievedBitmap, 640, 640, false));

        // The default background is image_three, the same drawable placed first in the thumbnail
        // list.
        placeHolderImageViewBack.setImageBitmap
                (Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(
                                getResources(),R.drawable.image_three),640,640,false));

        initHorizontalList();

    }

    private void initHorizontalList() {

        //Initialize Horizontal List Layout Manager

        Log.i(TAG, "initHorizontalList: ");
        // A horizontal LinearLayoutManager gives the single scrolling row of thumbnails.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        thumbRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that its own size does not depend on adapter contents, so it can skip
        // re-measuring when the items change.
        thumbRecyclerView.setHasFixedSize(true);

    }

    private void initializeData() {
        Log.i(TAG, "initializeData: ");

        // Each drawable is decoded and scaled to 640x640 so that any background matches the front
        // layer's size.
        HorizontalListSingleItem t1 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_one),640,640,false));

        HorizontalListSingleItem t2 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_two),640,640,false));

        HorizontalListSingleItem t3 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource(getResources(),
                                R.drawable.image_three),640,640,false));

        HorizontalListSingleItem t4 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_four),640,640,false));

        HorizontalListSingleItem t5 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_five),640,640,false));

        HorizontalListSingleItem t6 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_six),640,640,false));

        HorizontalListSingleItem t7 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_seven),640,640,false));

        HorizontalListSingleItem t8 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_eight),640,640,false));

        HorizontalListSingleItem t9 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_nine),640,640,false));

        HorizontalListSingleItem t10 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_ten),640,640,false));

        HorizontalListSingleItem t11 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_eleven),640,640,false));

        HorizontalListSingleItem t12 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_twelve),640,640,false));

        HorizontalListSingleItem t13 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_thirteen),640,640,false));

        HorizontalListSingleItem t14 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_fourteen),640,640,false));

        HorizontalListSingleItem t15 =
                new HorizontalListSingleItem(Bitmap.createScaledBitmap
                        (BitmapFactory.decodeResource
                                (getResources(),R.drawable.image_fifteen),640,640,false));

        // HorizontalListManager keeps its lists in static fields, so they are cleared first;
        // otherwise a new instance of this activity would add the same items again.
        HorizontalListManager.clearHorizontalList();
        // The order of addItem calls sets the list positions; t3 comes first to match the default
        // background.
        HorizontalListManager.addItem(t3);
        HorizontalListManager.addItem(t12);
        HorizontalListManager.addItem(t4);
        HorizontalListManager.addItem(t5);
        HorizontalListManager.addItem(t6);
        HorizontalListManager.addItem(t7);
        HorizontalListManager.addItem(t8);
        HorizontalListManager.addItem(t9);
        HorizontalListManager.addItem(t1);
        HorizontalListManager.addItem(t2);
        HorizontalListManager.addItem(t10);
        HorizontalListManager.addItem(t11);
        HorizontalListManager.addItem(t13);
        HorizontalListManager.addItem(t14);
        HorizontalListManager.addItem(t15);
        // Must run before initializeAdapter, which takes these lists. Processing gives new items
        // holding the thumbnail-size circular bitmaps; the originals keep their 640x640 ones.
        backgroundList = HorizontalListManager.getOriginalHorizontalListItems();
        horizontalList = HorizontalListManager.processHorizontalListItems(this);
    }

    private void initializeAdapter() {
        Log.i(TAG, "initializeAdapter: ");
        // The same position indexes both lists, which works because processing builds thumbnails
        // one for one, in the originals' order.
        HorizontalListAdapter horizontalAdapter = new HorizontalListAdapter(horizontalList, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.i(TAG, "onItemClick: " + position);
                // The original item keeps its 640x640 bitmap, so the back matches the front.
                placeHolderImageViewBack.setImageBitmap(backgroundList.get(position).getImage());
            }
        });
        thumbRecyclerView.setAdapter(horizontalAdapter);
    }

    /**
     * Loads the image named by the intent URI, turns it black and white, then makes the black
     * pixels transparent. Returns null when the image cannot be read.
     */
    public Bitmap getThresholdSetup() {
        // The content resolver opens the URI and decodes the whole image at full size.
        try {
            recievedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), getIntent().getData());
        } catch (IOException e) {
            e.printStackTrace();
            recievedBitmap = null;
        }
        // Unreadable: getBitmap threw, or decoded nothing and gave null.
        if (recievedBitmap == null) {
            return null;
        }

        // GrayscaleToBin thresholds the image to black and white in an RGB_565 copy, which has no
        // alpha. alphaToBlack then copies it to ARGB_8888 and clears opaque black pixels, so the
        // background shows through the dark areas.
        Bitmap front = HelperMethods.alphaToBlack(HelperMethods.GrayscaleToBin(recievedBitmap));
        // Marks the bitmap as having alpha so that its cleared pixels draw as transparent.
        front.setHasAlpha(true);
        return front;
    }

    int dpToPx(int dp)
    {
        // dp times density, rounded; for example, 360 dp at density 2.0 gives 720 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private void frameLayourParamsChange() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        // Pixels are converted to dp for the logs; the height is only logged.
        int height = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        int width = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        Log.i(TAG, "onCreate: Screen width : " + width + " dp");
        Log.i(TAG, "onCreate: Screen Height: " + height + " dp");

        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // The frame's height is set to the screen width, making it square: 1080 px wide at density
        // 3.0 gives 360 dp, which converts back to 1080 px.
        params.height = dpToPx(width);
        frameLayout.setLayoutParams(params);
    }

    public Bitmap getScreenShot(View view) {
        // Caching is on only for the capture, and the bitmap is created from the cache before it
        // is turned off.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public void store(Bitmap bitmap, String nameofImage) {
        MediaStore.Images.Media.insertImage(
                getContentResolver(),
                bitmap,
                nameofImage ,
                "description");
        Snackbar snackbar = Snackbar.make(findViewById(R.id.frameLayout),"Saving to gallery",Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.save:
            {
                // The capture covers the frame with the front layer over the background, at its
                // on-screen size rather than 640x640.
                Bitmap bitmap = getScreenShot(findViewById(R.id.frameLayout));
                // Every save uses the same title.
                store(bitmap,"SketchArtPro 2018");
                break;
            }
        }
    }
}
