package com.norbelia.doublexposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** J1: the manifest's launcher entry opens the main screen with its four buttons. */
    @Test
    public void launcherOpensMainScreenWithFourButtons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        assertNotNull(((AppCompatActivity) activity).getSupportActionBar());
        for (int id : new int[] {R.id.camera, R.id.gallery, R.id.rateUs, R.id.moreApps}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }
}
