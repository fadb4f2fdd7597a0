package com.dalladex.heromooch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseOptionTest
{
    static ChooseOption launch()
    {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalladex.heromooch");
        return (ChooseOption) Robolectric.buildActivity(ChooseOption.class, intent).setup().visible().get();
    }

    // runs the app's AsyncTasks (they run in turn) to their end, then what they post to the main thread
    static void finishTasks() throws Exception
    {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }
        }.execute().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void startShowsTheHomeScreenWithPulsingButtonsAndNoFeed() throws Exception
    {
        ChooseOption activity = launch();
        ImageButton camera = (ImageButton) activity.findViewById(R.id.camera);
        ImageButton gallery = (ImageButton) activity.findViewById(R.id.gallery);
        assertNotNull(camera);
        assertNotNull(gallery);
        assertEquals(activity.pulseAnimation, camera.getAnimation());
        assertEquals(activity.pulseAnimation, gallery.getAnimation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        finishTasks();
        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        assertNull(activity.gridView.getAdapter());
    }
}
