/*
 * Robolectric tests of the ChooseOption home screen. They cover launch, loading the promoted-app
 * feed from a local HTTP server, and bringing a camera or gallery photo into the crop panel. They
 * also cover cropping and handing the result to EditActivity, and the storage-permission flow.
 * Static helpers launch the activity, drain its background tasks, serve a feed, write test PNGs to
 * external storage and read the crop view's bitmap; EditActivityTest reuses writePng. A result is
 * fed back through receiveResult only after the started intent has been captured, and the main
 * looper is idled before asserting on posted work.
 */
package com.dalladex.heromooch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseOptionTest
{
    static ChooseOption launch()
    {
        // The launch intent of the app's own package starts the activity as the home screen would;
        // setup runs create, start and resume, and visible attaches the window so views are laid
        // out.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalladex.heromooch");
        return (ChooseOption) Robolectric.buildActivity(ChooseOption.class, intent).setup().visible().get();
    }

    // runs the app's AsyncTasks (they run in turn) to their end, then what they post to the main thread
    static void finishTasks() throws Exception
    {
        // This empty task is queued behind the app's tasks, so waiting on get returns only once
        // they are done.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }
        }.execute().get();
        // Then 100 ms of main-looper time lets onPostExecute calls and other posted callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void startShowsTheHomeScreenWithPulsingButtonsAndNoFeed() throws Exception
    {
        // Standard output is swapped for a buffer during launch so the printed line can be
        // checked. The original stream is restored before any assertion, so a failure still prints
        // normally.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        ChooseOption activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        System.setOut(stdout);
        // Launch must print this exact text to standard output, where the buffer captured it.
        assertTrue(printed.toString().contains("on adfailedtoload3"));

        ImageButton camera = (ImageButton) activity.findViewById(R.id.camera);
        ImageButton gallery = (ImageButton) activity.findViewById(R.id.gallery);
        assertNotNull(camera);
        assertNotNull(gallery);
        // Both buttons must carry the very same animation object the activity keeps in
        // pulseAnimation.
        assertEquals(activity.pulseAnimation, camera.getAnimation());
        assertEquals(activity.pulseAnimation, gallery.getAnimation());
        // Checks the single FLAG_FULLSCREEN bit within the window's flag mask.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Once the launch tasks have finished, no feed has been fetched, so the no-internet panel
        // shows and the grid has no adapter.
        finishTasks();
        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        assertNull(activity.gridView.getAdapter());
    }

    static ChooseOption loadFeed(ChooseOption activity, String path) throws Exception
    {
        // Tasks left over from launch are drained first, so their results can't land after the
        // feed under test.
        finishTasks();
        // The server is stopped in finally even if parsing throws, so each call leaves no server
        // running.
        HttpServer server = Launch.serveFeed();
        try {
            // xmlUrl points at the server's port on loopback, and path chooses which feed is
            // served.
            activity.xmlUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
            activity.parseUrl();
            finishTasks();
        } finally {
            server.stop(0);
        }
        return activity;
    }

    @Test
    public void feedFillsTheGridOfPromotedApps() throws Exception
    {
        // a feed that can't be fetched leaves the panel and no grid
        ChooseOption activity = loadFeed(launch(), "/ftp/missing.xml");
        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        assertNull(activity.gridView.getAdapter());

        // A second load on the same activity. A good feed must leave a file of this name in
        // external storage, hide the panel and give the grid three cells.
        loadFeed(activity, "/ftp/startad_version1.xml");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "2131623975chooseOptad.xml").isFile());
        assertEquals(View.INVISIBLE, activity.noInternetLayout.getVisibility());
        assertEquals(3, activity.gridView.getAdapter().getCount());
        // Cell 1 is built with a null convertView, so the adapter creates a new cell whose name
        // and logo can be read.
        View cell = activity.gridView.getAdapter().getView(1, null, activity.gridView);
        assertEquals("Wig Wam", ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
        assertEquals(R.drawable.ad_logo, shadowOf(((ImageView) cell.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAPromotedAppOpensItsStorePage() throws Exception
    {
        ChooseOption activity = loadFeed(launch(), "/ftp/startad_version1.xml");
        activity.gridView.performItemClick(null, 2, 2);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dalladex.shadesup", market.getDataString());

        // where no store app takes market://, the web page
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalladex.shadesup"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.gridView.performItemClick(null, 2, 2);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    static File writePng(String name, int width, int height) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // clipRect limits drawColor to the top-left quarter, so the bitmap is red with a blue
        // quarter. Later tests tell rotation and crop position from these colours.
        canvas.clipRect(0, 0, width / 2, height / 2);
        canvas.drawColor(Color.BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static ChooseOption withPermissions()
    {
        // Both storage permissions are granted before launch, so the camera and gallery buttons
        // act instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return launch();
    }

    static Bitmap cropBitmap(ChooseOption activity)
    {
        return ((BitmapDrawable) activity.cropImageView.getDrawable()).getBitmap();
    }

    @Test
    public void cameraPhotoGoesToTheCropPanel() throws Exception
    {
        ChooseOption activity = withPermissions();
        activity.cameraButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", output.getScheme());

        writePng(new File(output.getPath()).getName(), 640, 480);
        // RESULT_OK with null data: the activity must read the photo from the output URI it gave
        // the camera.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.cropLayout.getVisibility());
        // The 640x480 photo appears at 320x240 in the crop view, both sides halved.
        assertEquals(320, cropBitmap(activity).getWidth());
        assertEquals(240, cropBitmap(activity).getHeight());
        // At start, free size is the selected crop mode and is shown in the selected blue.
        assertEquals(Color.parseColor("#03A9F4"), activity.freeSizeButton.getCurrentTextColor());
    }

    @Test
    public void galleryImageGoesToTheCropPanelUnlessTooSmallUnreadableOrCancelled() throws Exception
    {
        ChooseOption activity = withPermissions();
        activity.galleryButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick and a 10x10 image must both leave the crop panel closed.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePng("small.png", 10, 10))));
        assertEquals(View.INVISIBLE, activity.cropLayout.getVisibility());

        // A content URI whose stream throws SecurityException. The activity must show
        // "Incompatible image" and keep the panel closed rather than fail.
        Uri denied = Uri.parse("content://other.app/photo/1");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(denied, () -> {
            throw new SecurityException("no permission");
        });
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(denied));
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.cropLayout.getVisibility());

        // The 100x840 image shows at a height of 420, half of 840.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePng("tall.png", 100, 840))));
        assertEquals(View.VISIBLE, activity.cropLayout.getVisibility());
        assertEquals(420, cropBitmap(activity).getHeight());
    }

    @Test
    public void cropPanelRotatesCropsSquareAndOpensTheEditor() throws Exception
    {
        ChooseOption activity = withPermissions();
        activity.galleryButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePng("photo.png", 640, 480))));

        // Turning the 320x240 view bitmap swaps its sides to 240x320. The blue quarter moves from
        // top-left to top-right, so (200,40) reads blue and (40,40) red, which means the turn is
        // clockwise.
        activity.rotateButton.performClick();
        assertEquals(240, cropBitmap(activity).getWidth());
        assertEquals(320, cropBitmap(activity).getHeight());
        assertEquals(Color.BLUE, cropBitmap(activity).getPixel(200, 40));
        assertEquals(Color.RED, cropBitmap(activity).getPixel(40, 40));

        // Square mode takes the selected colour from free size.
        activity.squareButton.performClick();
        assertEquals(Color.parseColor("#03A9F4"), activity.squareButton.getCurrentTextColor());
        assertEquals(Color.BLACK, activity.freeSizeButton.getCurrentTextColor());
        // Done crops the 240x320 image to 240x240, the shorter side.
        activity.doneButton.performClick();
        // 150 ms of looper time lets the work started by done run through to starting the editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        File saved = new File(Environment.getExternalStorageDirectory(), "HeroMooch/Temp/Temp_100.png");
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(240, cropped.getWidth());
        assertEquals(240, cropped.getHeight());
        // Exactly one insert statement must be recorded for the saved crop.
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the saved file's URI as a string in img_uri, and the crop panel
        // closes.
        assertEquals(Uri.fromFile(saved).toString(), edit.getStringExtra("img_uri"));
        assertEquals(View.INVISIBLE, activity.cropLayout.getVisibility());

        // Choosing free size again swaps the selected and unselected colours back.
        activity.freeSizeButton.performClick();
        assertEquals(Color.parseColor("#03A9F4"), activity.freeSizeButton.getCurrentTextColor());
        assertEquals(Color.BLACK, activity.squareButton.getCurrentTextColor());
    }

    @Test
    public void cropThatCannotBeWrittenOpensNoEditor() throws Exception
    {
        ChooseOption activity = withPermissions();
        activity.galleryButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePng("photo.png", 640, 480))));
        // Clears the activities started so far, so the null check below sees only what done
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        // a file where the HeroMooch folder should be: the crop can't be written
        new File(Environment.getExternalStorageDirectory(), "HeroMooch").createNewFile();
        activity.doneButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        // When the write fails, nothing is inserted, no editor starts, and a toast reports the
        // failure.
        assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheCropPanelThenLeaves() throws Exception
    {
        ChooseOption activity = withPermissions();
        activity.cropLayout.setVisibility(View.VISIBLE);
        // The first back only closes the open crop panel; the second finishes the activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.cropLayout.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionsTheButtonsAskForThemAndADenialOffersSettings() throws Exception
    {
        ChooseOption activity = launch();
        activity.cameraButton.performClick();
        // Without permissions, the camera asks for WRITE_EXTERNAL_STORAGE. Once that is granted,
        // the gallery asks next for READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.galleryButton.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Every activity started so far must be a permission request, so no camera or gallery
        // intent has been sent.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());

        // A denial for request code 51 must show a snackbar whose action opens this app's details
        // page in system settings.
        activity.onRequestPermissionsResult(51, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the snackbar be added to the content view before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        assertEquals("App Requires Storage Permissions Please Enable it", ((TextView) content.findViewById(R.id.snackbar_text)).getText().toString());
        content.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalladex.heromooch", settings.getDataString());
    }

    @Test
    public void cameraPictureUriSurvivesRecreation() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalladex.heromooch");
        // The controller is kept so the activity can be recreated in the middle of the camera
        // flow.
        ActivityController<ChooseOption> controller = Robolectric.buildActivity(ChooseOption.class, intent).setup().visible();
        controller.get().cameraButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(output.getPath()).getName(), 640, 480);

        // recreate replaces the activity with a new instance built from saved state. The result
        // goes to that new instance, which must still know the camera output URI to open the crop
        // panel.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, controller.get().cropLayout.getVisibility());
    }
}
