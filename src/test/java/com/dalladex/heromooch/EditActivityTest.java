/*
 * Robolectric tests of EditActivity, where an overlay of mustache, hairstyle or glasses art is
 * picked from a grid over a photo. The overlay is moved, scaled, turned, flipped, tinted and
 * faded, then drawn into the photo and saved; one test also covers ShareImage. Each test opens the
 * editor on a new 300x200 PNG written by ChooseOptionTest.writePng, and withOption picks a
 * category and an option first. Touch events come from GestureDetectorTest helpers. Assertions
 * read the overlay's image matrix, views' visibility and colours, and files written to external
 * storage.
 */
package com.dalladex.heromooch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Map;

import static com.dalladex.heromooch.GestureDetectorTest.pointer;
import static com.dalladex.heromooch.GestureDetectorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest
{
    /**
     * The colour of a selected label; the unselected label colour checked later is #434343.
     */
    static final int SELECTED = Color.parseColor("#03A9F4");

    // opens the editor as ChooseOption's done button does, on a 300x200 red photo with a blue top-left quarter
    static ActivityController<EditActivity> open() throws Exception
    {
        // The file is named Temp_100.png, and only its URI string goes in img_uri.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("img_uri", Uri.fromFile(ChooseOptionTest.writePng("Temp_100.png", 300, 200)).toString());
        return Robolectric.buildActivity(EditActivity.class, intent).setup().visible();
    }

    static EditActivity withOption(int category, int option) throws Exception
    {
        EditActivity activity = open().get();
        // The category is clicked first because optionButtons holds that category's buttons;
        // option is an index into that array.
        activity.findViewById(category).performClick();
        activity.optionButtons[option].performClick();
        return activity;
    }

    static float[] values(Matrix matrix)
    {
        // getValues fills the 3x3 matrix row by row, which is read with the Matrix index
        // constants.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    // where the middle of the 320x320 overlay art stands on the canvas
    static float[] overlayCentre(EditActivity activity)
    {
        // (160,160) is the middle of the art in its own pixels. Mapping it through the image
        // matrix gives the canvas point where the photo is later sampled.
        float[] point = {160, 160};
        activity.topImage.getImageMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void openingFitsThePhotoAndRequestsTheInterstitial() throws Exception
    {
        // The shared ad field is cleared first, so the non-null check below proves that opening
        // created an interstitial.
        My_Application.interstitialAd_admob = null;
        ActivityController<EditActivity> controller = open();
        EditActivity activity = controller.get();
        Bitmap shown = ((BitmapDrawable) activity.bottomImage.getDrawable()).getBitmap();
        // The 300x200 photo is scaled to a width of 320: 200*320/300 = 213.3, shown as 213 rows.
        // The canvas and overlay view take this size.
        assertEquals(320, shown.getWidth());
        assertEquals(213, shown.getHeight());
        assertEquals(320, activity.canvasLayout.getLayoutParams().width);
        assertEquals(213, activity.topImage.getLayoutParams().height);
        assertNotNull(My_Application.interstitialAd_admob);

        // Reads LocalBroadcastManager's private receiver map by reflection. The activity's
        // receiver must be in it while open and gone after destroy.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mReceivers");
        Object receiver = ReflectionHelpers.getField(activity, "mMessageReceiver");
        assertTrue(receivers.containsKey(receiver));
        controller.pause().stop().destroy();
        assertFalse(receivers.containsKey(receiver));
    }

    @Test
    public void eachCategoryOpensAndClosesItsGridOfOptions() throws Exception
    {
        EditActivity activity = open().get();
        int[] categories = {R.id.mustache, R.id.hairstyle, R.id.glasees};
        // Options per category. The last thumbnail's name ends in count minus one because indexes
        // start at 0.
        int[] counts = {37, 64, 32};
        String[] thumbnails = {"mustache36", "hair63", "glasses31"};
        TextView[] texts = {activity.mustacheText, activity.hairstyleText, activity.glassesText};
        for (int c = 0; c < 3; c++) {
            activity.findViewById(categories[c]).performClick();
            assertEquals(View.VISIBLE, activity.gridLayout.getVisibility());
            assertEquals(SELECTED, texts[c].getCurrentTextColor());
            LinearLayout rows = (LinearLayout) activity.catScroll.getChildAt(0);
            // Buttons sit two to a row, so rows = (count+1)/2; for example, 37 mustaches need 19
            // rows.
            assertEquals((counts[c] + 1) / 2, rows.getChildCount());
            assertEquals(2, ((LinearLayout) rows.getChildAt(0)).getChildCount());
            ImageButton last = activity.optionButtons[counts[c] - 1];
            assertEquals(counts[c], activity.optionButtons.length);
            assertEquals(thumbnails[c], activity.getResources().getResourceEntryName(shadowOf(last.getDrawable()).getCreatedFromResId()));
        }
        // Clicking the open category again closes the grid and restores the label's unselected
        // colour.
        activity.findViewById(R.id.glasees).performClick();
        assertEquals(View.INVISIBLE, activity.gridLayout.getVisibility());
        assertEquals(Color.parseColor("#434343"), activity.glassesText.getCurrentTextColor());
    }

    @Test
    public void choosingAnOptionCentresItsOverlayAtFourTenths() throws Exception
    {
        EditActivity activity = withOption(R.id.mustache, 3);
        assertEquals("mustache_3", activity.getResources().getResourceEntryName(shadowOf(activity.topImage.getDrawable()).getCreatedFromResId()));
        float[] m = values(activity.topImage.getImageMatrix());
        // Scale 0.4 with tx = 160 - 0.2*320 = 96 and ty = 106.5 - 0.2*213 = 63.9, where 160 and
        // 106.5 are half of the 320x213 canvas.
        assertEquals(0.4f, m[Matrix.MSCALE_X], 0.001);
        assertEquals(160 - 0.2f * 320, m[Matrix.MTRANS_X], 0.01);
        assertEquals(106.5f - 0.2f * 213, m[Matrix.MTRANS_Y], 0.01);
        assertEquals(View.INVISIBLE, activity.gridLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomLayout1.getVisibility());
        // After a choice, the grid closes and the editing bar and colour row show; glasses hide
        // the colour row as GONE.
        assertEquals(View.VISIBLE, activity.colorsLayout.getVisibility());

        activity = withOption(R.id.glasees, 0);
        assertEquals(View.GONE, activity.colorsLayout.getVisibility());
    }

    @Test
    public void dragPinchAndTwistMoveScaleAndTurnTheOverlay() throws Exception
    {
        EditActivity activity = withOption(R.id.hairstyle, 10);
        float[] before = values(activity.topImage.getImageMatrix());
        // One finger from (100,100) to (130,120) must shift the translation by exactly (30,20).
        activity.topImage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        activity.topImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
        activity.topImage.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 120));
        float[] dragged = values(activity.topImage.getImageMatrix());
        assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 20, dragged[Matrix.MTRANS_Y], 0.01);

        activity.topImage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A second finger lands at (200,100), 100 away. The two moves spread the fingers 200 and
        // then 300 apart, and the expected scale is 0.4 times 1.5.
        activity.topImage.dispatchTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 100, 200, 100));
        activity.topImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        activity.topImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 300, 100));
        assertEquals(0.4f * 1.5f, values(activity.topImage.getImageMatrix())[Matrix.MSCALE_X], 0.001);

        // the fingers turn clockwise by 90 degrees: so does the overlay
        activity.topImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, -50, 150, 250));
        float[] turned = values(activity.topImage.getImageMatrix());
        // At scale 0.6 after 90 degrees, cos 90 = 0 gives MSCALE_X = 0 and sin 90 = 1 gives
        // MSKEW_Y = 0.6.
        assertEquals(0, turned[Matrix.MSCALE_X], 0.001);
        assertEquals(0.6f, turned[Matrix.MSKEW_Y], 0.001);
    }

    @Test
    public void flipMirrorsTheOverlayAndFlipsBack() throws Exception
    {
        EditActivity activity = withOption(R.id.mustache, 0);
        Bitmap overlay = activity.overlayBitmap;
        // The first flip shows a mirrored bitmap of the same width. The second must bring back the
        // original bitmap object itself.
        activity.flipButton.performClick();
        Bitmap flipped = ((BitmapDrawable) activity.topImage.getDrawable()).getBitmap();
        assertEquals(overlay.getWidth(), flipped.getWidth());
        assertFalse(activity.flipped);
        activity.flipButton.performClick();
        assertEquals(overlay, ((BitmapDrawable) activity.topImage.getDrawable()).getBitmap());

        Bitmap halves = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        halves.setPixel(0, 0, Color.RED);
        halves.setPixel(1, 0, Color.BLUE);
        // A 2x1 red-blue bitmap flipped at width 2 swaps its two pixels, the smallest case that
        // shows a horizontal mirror.
        Bitmap mirrored = EditActivity.flip(halves, 2);
        assertEquals(Color.BLUE, mirrored.getPixel(0, 0));
        assertEquals(Color.RED, mirrored.getPixel(1, 0));
    }

    @Test
    public void coloursTintTheOverlayAndOpacityFadesItDownToSixty() throws Exception
    {
        EditActivity activity = withOption(R.id.hairstyle, 0);
        activity.colorsButton.performClick();
        assertEquals(View.VISIBLE, activity.colorScroll.getVisibility());

        // color5 sets a MULTIPLY filter of #E6CEA8 and gets a GradientDrawable background; color0
        // removes the filter, and color5 returns to a ColorDrawable.
        activity.findViewById(R.id.color5).performClick();
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#E6CEA8"), PorterDuff.Mode.MULTIPLY), activity.topImage.getColorFilter());
        assertTrue(activity.findViewById(R.id.color5).getBackground() instanceof GradientDrawable);
        activity.findViewById(R.id.color0).performClick();
        assertNull(activity.topImage.getColorFilter());
        assertTrue(activity.findViewById(R.id.color5).getBackground() instanceof ColorDrawable);

        // Progress 30 gives alpha 60, so lower values are raised to 60, while 200 passes through
        // unchanged.
        activity.opacitySeekBar.setProgress(30);
        assertEquals(60, activity.topImage.getImageAlpha());
        activity.opacitySeekBar.setProgress(200);
        assertEquals(200, activity.topImage.getImageAlpha());

        activity.colorsButton.performClick();
        assertEquals(View.INVISIBLE, activity.colorScroll.getVisibility());
    }

    @Test
    public void cancelDropsTheOverlayAndDoneDrawsItIntoThePhoto() throws Exception
    {
        EditActivity activity = withOption(R.id.glasees, 4);
        float[] centre = overlayCentre(activity);
        // Cancel must leave the photo red where the overlay stood, reset topImage to the
        // transparent drawable and bring back the first bar.
        activity.cancelButton.performClick();
        assertEquals(Color.RED, ((BitmapDrawable) activity.bottomImage.getDrawable()).getBitmap().getPixel((int) centre[0], (int) centre[1]));
        assertEquals(R.drawable.transparent, shadowOf(activity.topImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.bottomLayout1.getVisibility());

        activity.findViewById(R.id.glasees).performClick();
        activity.optionButtons[4].performClick();
        // Done draws the overlay into the photo. The pixel under the overlay's centre must equal
        // the glasses art's pixel (0,0), while (300,200) stays red.
        activity.doneButton.performClick();
        Bitmap photo = ((BitmapDrawable) activity.bottomImage.getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.glasses_4).getPixel(0, 0), photo.getPixel((int) centre[0], (int) centre[1]));
        assertEquals(Color.RED, photo.getPixel(300, 200));
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());
    }

    @Test
    public void saveWritesTheCanvasAndOpensShareImage() throws Exception
    {
        EditActivity activity = withOption(R.id.mustache, 1);
        float[] centre = overlayCentre(activity);
        activity.saveButton.performClick();
        // Save shows a dialog at once. One second of looper time lets the write finish and the
        // dialog close.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "HeroMooch").listFiles();
        assertEquals(1, saved.length);
        // Exactly one file named HeroMooch_ followed by digits and .png. It is 320 wide like the
        // canvas, has the overlay drawn at its centre, and keeps the photo's blue corner at
        // (10,10).
        assertTrue(saved[0].getName().matches("HeroMooch_\\d+\\.png"));
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(320, written.getWidth());
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.mustache_1).getPixel(0, 0), written.getPixel((int) centre[0], (int) centre[1]));
        assertEquals(Color.BLUE, written.getPixel(10, 10));
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertEquals(Uri.fromFile(saved[0]).toString(), share.getStringExtra("imageToShare-uri"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveKeepsEveryEarlierSave() throws Exception
    {
        EditActivity activity = open().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "HeroMooch");
        folder.mkdirs();
        // Creates 1000 empty files, HeroMooch_0 to HeroMooch_999. The save must choose a name not
        // taken, so each of them stays at 0 bytes and the shared file has content.
        for (int i = 0; i < 1000; i++) {
            new File(folder, "HeroMooch_" + i + ".png").createNewFile();
        }
        activity.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        for (int i = 0; i < 1000; i++) {
            assertEquals(0, new File(folder, "HeroMooch_" + i + ".png").length());
        }
        Uri shared = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("imageToShare-uri"));
        assertTrue(new File(shared.getPath()).length() > 0);
    }

    @Test
    public void saveThatCannotWriteSharesNothing() throws Exception
    {
        EditActivity activity = open().get();
        // a file where the HeroMooch folder should be: the image can't be written
        new File(Environment.getExternalStorageDirectory(), "HeroMooch").createNewFile();
        activity.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // When the write fails, nothing is inserted, no share starts, a toast appears, and the
        // dialog still closes.
        assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesTheGridThenAsksBeforeLeaving() throws Exception
    {
        EditActivity activity = open().get();
        activity.findViewById(R.id.mustache).performClick();
        // The first back closes the open grid. The next back asks in a dialog, where the negative
        // button keeps the activity and the positive button finishes it.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.gridLayout.getVisibility());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message text is compared exactly, including its spaces.
        assertEquals("    Do you want to exit ? ", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click handling run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareImageShowsTheImageAndSharesIt() throws Exception
    {
        Uri image = Uri.fromFile(ChooseOptionTest.writePng("HeroMooch_7.png", 120, 90));
        // ShareImage is built with only the URI extra; the 120-wide image must be decoded into its
        // view.
        ShareImage activity = Robolectric.buildActivity(ShareImage.class, new Intent().putExtra("imageToShare-uri", image.toString())).setup().get();
        assertEquals(120, ((BitmapDrawable) activity.shareImage.getDrawable()).getBitmap().getWidth());

        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
