/*
 * Lets the user place a mustache, hairstyle or glasses overlay on a photo passed in by URI, move,
 * pinch and rotate it by touch, tint it, fade it and mirror it, then either bake it into the base
 * image or save the composed canvas as a PNG and open a share screen. onCreate decodes the photo,
 * fits it to the screen and sizes the canvas to it. onClick toggles a category grid built by
 * ArrayButtonsBackgrounds, and each grid button runs optionClickListener, which loads the overlay,
 * resets the transform state and calls RotatePanZoomHair. onTouch feeds the scale, rotate and move
 * detectors, whose listeners update the shared fields mScaleFactor, mRotationDegrees, mFocusX and
 * mFocusY, and then rebuilds mMatrix from those fields. An interstitial ad is loaded and shown
 * through a static holder on My_Application and a local broadcast.
 */
package com.dalladex.heromooch;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class EditActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Drawable ids of the thumbnails for the category now listed, rebuilt by
     * ArrayButtonsBackgrounds; index i matches the tag and id of option button i.
     */
    ArrayList<Integer> resourceIds = new ArrayList<Integer>();
    /**
     * optionButtons is replaced each time a category grid is built. selectedColorButton is the
     * swatch marked with the bg drawable; every path that changes it first clears the old swatch's
     * background, so only one swatch is marked at a time.
     */
    ImageButton mustacheButton, hairstyleButton, glassesButton, saveButton , flipButton , cancelButton , doneButton , colorsButton , optionButtons[] , selectedColorButton;
    TextView mustacheText , hairstyleText , glassesText , saveText , flipText , cancelText , doneText , colorsText , seekbarText  ;
    ImageView topImage, bottomImage;
    RelativeLayout mustacheLayout, hairstyleLayout, glassesLayout, saveLayout , canvasLayout , colorsLayout  , gridLayout;
    LinearLayout bottomLayout , bottomLayout1;
    ScrollView catScroll;
    HorizontalScrollView colorScroll;
    int screenWidth, screenHeight;
    /**
     * category is "mustache", "hair_style" or "glasses" as set in onClick; optionClickListener and
     * the colors button branch on it. assetPrefix is joined with a grid button's tag to find the
     * full overlay drawable.
     */
    String category , assetPrefix;
    /**
     * overlayBitmap is the bitmap the flip button mirrors: the chosen overlay after a grid pick,
     * or the composed canvas after Done.
     */
    Bitmap screenshot,  photo , overlayBitmap ;
    Uri imageUri , savedUri;
    Drawable overlayDrawable;
    /**
     * True while the overlay is shown unmirrored; the flip listener toggles it on each press that
     * finds an overlay.
     */
    Boolean flipped = true;
    Handler flipHandler ;
    ProgressDialog progressDialog;
    /**
     * Open state of each category grid. Opening one category clears the other two flags, so the
     * next tap on the same button closes the grid instead of rebuilding it.
     */
    boolean mustacheOpen = false  ;
    boolean hairstyleOpen = false ;
    boolean glassesOpen = false ;
    SeekBar opacitySeekBar;
    /**
     * The first three detectors are created in RotatePanZoomHair and fed from onTouch; their
     * listeners write the transform fields below.
     */
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;
    /**
     * Pixel size of the photo after it is fitted to the screen; also the bounds that MoveListener
     * clamps the focus point to.
     */
    private int mImageHeight;
    private int mImageWidth;
    /**
     * Transform applied to the overlay in topImage. onTouch rebuilds it from scratch on every
     * event: scale, then rotate about the scaled centre, then translate that centre onto the focus
     * point.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Starting overlay scale; optionClickListener restores .4 for every new pick, so a 720 px wide
     * photo gives a 288 px wide overlay frame.
     */
    private float mScaleFactor = .4f;
    private float mRotationDegrees = 0.f;
    private float minScaleFactor = .1f;
    /**
     * Focus is the point in topImage where the centre of the scaled overlay is placed;
     * RotatePanZoomHair sets it to the middle of the photo.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * Overlay alpha from 0 to 255; the seek bar sets it with a floor of 60 and onTouch reapplies
     * it.
     */
    private int mAlpha = 255;

    /**
     * A second pinch detector, fed from the activity's onTouchEvent, so it only sees touches no
     * view consumed; its listener writes scaleMatrix straight into topImage.
     */
    ScaleGestureDetector scaleGestureDetector;
    Matrix scaleMatrix ;

    /**
     * Set true once showFullscreenAd has shown an ad; mMessageReceiver checks it so a later load
     * notice does not show another.
     */
    InterstitialAd interstitialAd;
    boolean adShown = false ;

    /**
     * Returns a mirrored copy of src: type 1 negates y (vertical flip), type 2 negates x
     * (horizontal flip), and any other type returns null without touching src. The flip button
     * only passes 2.
     */
    public static Bitmap flip(Bitmap src, int type) {
        // create new matrix for transformation
        Matrix matrix = new Matrix();
        // if vertical
        if(type == 1){
            matrix.preScale(1.0f, -1.0f);
        }
        // if horizonal
        else if(type == 2){
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }

        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Runs when a grid thumbnail is tapped: shows the full overlay for that index, closes the
     * grid, swaps in the edit toolbar and resets opacity, colour and transform state so every pick
     * starts fresh.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id;
            // The tag is the option index, so with assetPrefix "mustache_" and tag 5 the drawable
            // looked up is named "mustache_5"; getIdentifier returns 0 when no drawable has that
            // name.
            id = getApplicationContext().getResources().getIdentifier(assetPrefix + view.getTag(), "drawable", getApplicationContext().getPackageName());
            topImage.setImageResource(id);
            // Clears any tint left from the previous overlay, matching the swatch selection reset
            // at the end.
            topImage.setColorFilter(null);
            overlayDrawable = getResources().getDrawable(id);
            // The cast requires the resolved drawable to be a BitmapDrawable; the kept bitmap is
            // what the flip button mirrors.
            overlayBitmap = ((BitmapDrawable)overlayDrawable).getBitmap();
            // Empties the grid; the next category tap builds a new one.
            catScroll.removeAllViews();
            // Full opacity on both the seek bar and the view, so the slider and the overlay agree
            // for the new pick.
            opacitySeekBar.setProgress(255);
            topImage.setImageAlpha(255);
            gridLayout.setVisibility(View.INVISIBLE);
            // Glasses have no tint options, so the colour row and its button are hidden for them.
            if(category.equals("glasses")){
                colorsLayout.setVisibility(View.GONE);

            }
            else{
                colorsLayout.setVisibility(View.VISIBLE);
            }
            // Swaps the main toolbar for the edit toolbar (flip, colours, cancel, done) until
            // Cancel or Done swaps it back.
            bottomLayout1.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            changeCatColor();
            // All grids are now closed, so the next category tap reopens one instead of toggling
            // it shut.
            hairstyleOpen = false ;
            mustacheOpen = false ;
            glassesOpen = false ;

            // Resets every transform field so the new overlay starts unrotated at scale .4 and
            // full alpha rather than inheriting the last one's placement; the zero focus is
            // replaced by RotatePanZoomHair.
            mMatrix = new Matrix();
            mScaleFactor = .4f;
            mRotationDegrees = 0.f;
            minScaleFactor = .1f;
            mFocusX = 0.f;
            mFocusY = 0.f;
            mAlpha = 255;
            scaleMatrix = new Matrix();
            // A fresh detector for the activity-level pinch path, tied to the new scaleMatrix.
            scaleGestureDetector = new ScaleGestureDetector(EditActivity.this, new ScaleLitener());

            // Centres the new overlay on the fitted photo and creates new gesture detectors.
            RotatePanZoomHair(mImageWidth, mImageHeight);

            // Moves the swatch marker back to color0, the no-tint swatch, matching the cleared
            // colour filter.
            selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
            selectedColorButton = (ImageButton) findViewById(R.id.color0);
            selectedColorButton.setBackgroundResource(R.drawable.bg);
        }
    };

    /**
     * Builds a two-column grid of thumbnail buttons in catScroll. Thumbnails are found by resource
     * + i (for example "mustache0") and full overlays later by objectPrefix + i through
     * assetPrefix. Each loop pass fills one row: it places index i, advances i by one, places that
     * index if it is still in range, and the for loop's own i++ then moves to the next pair. With
     * 37 items this gives 19 rows, the last holding only index 36.
     */
    public void ArrayButtonsBackgrounds(int noOfResource, String resource, String objectPrefix) {

        int i ;
        assetPrefix = objectPrefix;

        // Drops the ids of the category listed before, so index i always refers to this category.
        if (resourceIds.size() != 0) {
            resourceIds.clear();
        }
        for (i = 0; i < noOfResource; i++) {
            int id = getApplicationContext().getResources().getIdentifier(resource + i, "drawable", getApplicationContext().getPackageName());
            resourceIds.add(id);
        }

        LinearLayout fl = new LinearLayout(getApplicationContext());

        fl.setOrientation(LinearLayout.VERTICAL);
        fl.setBackgroundColor(Color.parseColor("#ffffff"));
        fl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Sized to the item count and replaced on each call; the buttons from the previous grid
        // are no longer referenced here.
        optionButtons = new ImageButton[noOfResource];


        for (i = 0; i < noOfResource; i++) {


            LinearLayout rowLayout = new LinearLayout(getApplicationContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);



            // Each button is half the screen wide and a third of the screen width tall, so two
            // fill a row; on a 1080 px wide screen that is 540 by 360.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 3);

            System.out.println("$$$$$$$$ i value " + i);


           if( i<= noOfResource) {
               optionButtons[i] = new ImageButton(getApplicationContext());
               optionButtons[i].setLayoutParams(param);
               optionButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
               optionButtons[i].setBackgroundColor(Color.TRANSPARENT);
               // The tag is read back by optionClickListener to form the overlay name; the id is
               // set to the same index.
               optionButtons[i].setTag(i);
               optionButtons[i].setId(i);
               optionButtons[i].setImageResource(resourceIds.get(i));
               optionButtons[i].setOnClickListener(optionClickListener);
               rowLayout.addView(optionButtons[i]);
           }

            // Moves to the second slot of this row; together with the for loop's i++ the loop
            // advances two indices per row.
            i++ ;

            System.out.println("$$$$$$$$ i value " + i);


            // Guards the second slot, which is out of range on the last row when the item count is
            // odd.
            if( i < noOfResource) {
                optionButtons[i] = new ImageButton(getApplicationContext());
                optionButtons[i].setLayoutParams(param);
                optionButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                optionButtons[i].setBackgroundColor(Color.TRANSPARENT);
                optionButtons[i].setTag(i);
                optionButtons[i].setId(i);
                optionButtons[i].setImageResource(resourceIds.get(i));
                optionButtons[i].setOnClickListener(optionClickListener);
                rowLayout.addView(optionButtons[i]);
            }



            fl.addView(rowLayout);

        }

        // A ScrollView accepts only one direct child, so callers empty catScroll before this runs;
        // onClick does so before each rebuild.
        catScroll.addView(fl);

        // Returns the list to its top so a newly opened category shows its first entries.
        catScroll.fullScroll(ScrollView.FOCUS_UP);
        catScroll.smoothScrollTo(0, 0);
    }

    /**
     * Places the overlay at the centre of the given area with the current scale, attaches onTouch
     * to topImage and creates the scale, rotate and move detectors whose listeners change the
     * fields onTouch reads. Called from onCreate and for every grid pick; mMatrix is expected to
     * be identity on entry because postScale and postTranslate compose with what is already there.
     */
    public void RotatePanZoomHair(int originalwidth, int originalheight){



        // For a 720 by 960 photo the focus becomes 360, 480.
        mFocusX = originalwidth / 2.0f ;
        mFocusY = originalheight / 2.0f ;

        System.out.println("##### "+mFocusX+" mFocusY : ++++ "+mFocusY);

        ImageView view = (ImageView) findViewById(R.id.img_top);
        view.setOnTouchListener(EditActivity.this);

        // Reads the size from the fitted photo; both callers pass these same values as the
        // arguments.
        mImageHeight = photo.getHeight();
        mImageWidth = photo.getWidth();


        System.out.println("##### "+mImageWidth+" mFocusY : ++++ "+mImageHeight);

         /*
         * Set the pivot point for various transformations
         */
        float pivotX = (mImageWidth * mScaleFactor) / 2;
        // The pivot is half the scaled photo size, not of the overlay drawable, matching the
        // centre that onTouch uses; at scale .4 a 720 by 960 photo gives a pivot of 144, 192.
        float pivotY = (mImageHeight * mScaleFactor) / 2;

         /*
         * Matrix is used to control all the transformations on the image
         */
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        // When the scale is at or under the minimum, a further 0.2 scale is composed onto the
        // matrix; with the starting .4 and minimum .1 set by optionClickListener this branch is
        // not taken.
        if(mScaleFactor<=minScaleFactor)
        {
            mScaleFactor=0.2f;
            mMatrix.postScale(mScaleFactor, mScaleFactor);
        }
        // Shifts so the pivot lands on the focus; for the 720 by 960 example that is 360 - 144 =
        // 216 across and 480 - 192 = 288 down.
        mMatrix.postTranslate(mFocusX - pivotX, mFocusY - pivotY);

        // Shows the initial placement before any touch arrives.
        view.setImageMatrix(mMatrix);

        System.out.println("MFocus x:" + mFocusX + "MFocus y:" + mFocusY+"Nex x"+(mFocusX - pivotX)+"New Y:"+(mFocusY - pivotY));

        /*
         * Create the scale, rotate and move gesture detectors
         */
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());

        // New detectors are created on each call; their listeners only write fields, and onTouch
        // turns those fields into a matrix.
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());

        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());

    }

    /**
     * Tints swatch buttons 1 to 30 with MULTIPLY filters in the same colours ApplyColors applies
     * to the overlay, so each swatch previews its result; color0 keeps no filter and stands for no
     * tint. The colour for a given index must match in both methods.
     */
    public void SetTintforButton(){

        ImageButton button0 = (ImageButton) findViewById(R.id.color0);
        ImageButton button1 = (ImageButton) findViewById(R.id.color1);
        ImageButton button2 = (ImageButton) findViewById(R.id.color2);
        ImageButton button3 = (ImageButton) findViewById(R.id.color3);
        ImageButton button4 = (ImageButton) findViewById(R.id.color4);
        ImageButton button5 = (ImageButton) findViewById(R.id.color5);
        ImageButton button6 = (ImageButton) findViewById(R.id.color6);
        ImageButton button7 = (ImageButton) findViewById(R.id.color7);
        ImageButton button8 = (ImageButton) findViewById(R.id.color8);
        ImageButton button9 = (ImageButton) findViewById(R.id.color9);
        ImageButton button10 = (ImageButton) findViewById(R.id.color10);
        ImageButton button11 = (ImageButton) findViewById(R.id.color11);
        ImageButton button12 = (ImageButton) findViewById(R.id.color12);
        ImageButton button13 = (ImageButton) findViewById(R.id.color13);
        ImageButton button14 = (ImageButton) findViewById(R.id.color14);
        ImageButton button15 = (ImageButton) findViewById(R.id.color15);
        ImageButton button16 = (ImageButton) findViewById(R.id.color16);
        ImageButton button17 = (ImageButton) findViewById(R.id.color17);
        ImageButton button18 = (ImageButton) findViewById(R.id.color18);
        ImageButton button19 = (ImageButton) findViewById(R.id.color19);
        ImageButton button20 = (ImageButton) findViewById(R.id.color20);
        ImageButton button21 = (ImageButton) findViewById(R.id.color21);
        ImageButton button22 = (ImageButton) findViewById(R.id.color22);
        ImageButton button23 = (ImageButton) findViewById(R.id.color23);
        ImageButton button24 = (ImageButton) findViewById(R.id.color24);
        ImageButton button25 = (ImageButton) findViewById(R.id.color25);
        ImageButton button26 = (ImageButton) findViewById(R.id.color26);
        ImageButton button27 = (ImageButton) findViewById(R.id.color27);
        ImageButton button28 = (ImageButton) findViewById(R.id.color28);
        ImageButton button29 = (ImageButton) findViewById(R.id.color29);
        ImageButton button30 = (ImageButton) findViewById(R.id.color30);

        // Clearing the filter keeps color0 showing its drawable as is.
        button0.setColorFilter(null);
        button1.setColorFilter(Color.parseColor("#FF8000"), PorterDuff.Mode.MULTIPLY);
        button2.setColorFilter(Color.parseColor("#F0E68C"), PorterDuff.Mode.MULTIPLY);
        button3.setColorFilter(Color.parseColor("#00EEEE"), PorterDuff.Mode.MULTIPLY);
        button4.setColorFilter(Color.parseColor("#FF83FA"), PorterDuff.Mode.MULTIPLY);
        button5.setColorFilter(Color.parseColor("#E6CEA8"), PorterDuff.Mode.MULTIPLY);
        button6.setColorFilter(Color.parseColor("#A56B46"), PorterDuff.Mode.MULTIPLY);
        button7.setColorFilter(Color.parseColor("#B55239"), PorterDuff.Mode.MULTIPLY);
        button8.setColorFilter(Color.parseColor("#FFAEB9"), PorterDuff.Mode.MULTIPLY);
        button9.setColorFilter(Color.parseColor("#8D4A43"), PorterDuff.Mode.MULTIPLY);
        button10.setColorFilter(Color.parseColor("#EEE9E9"), PorterDuff.Mode.MULTIPLY);
        button11.setColorFilter(Color.parseColor("#91553D"), PorterDuff.Mode.MULTIPLY);
        button12.setColorFilter(Color.parseColor("#EEE0E5"), PorterDuff.Mode.MULTIPLY);
        button13.setColorFilter(Color.parseColor("#FF4040"), PorterDuff.Mode.MULTIPLY);
        button14.setColorFilter(Color.parseColor("#D02090"), PorterDuff.Mode.MULTIPLY);
        button15.setColorFilter(Color.parseColor("#8E8E38"), PorterDuff.Mode.MULTIPLY);
        button16.setColorFilter(Color.parseColor("#71635A"), PorterDuff.Mode.MULTIPLY);
        button17.setColorFilter(Color.parseColor("#D8BFD8"), PorterDuff.Mode.MULTIPLY);
        button18.setColorFilter(Color.parseColor("#71C671"), PorterDuff.Mode.MULTIPLY);
        button19.setColorFilter(Color.parseColor("#977961"), PorterDuff.Mode.MULTIPLY);
        button20.setColorFilter(Color.parseColor("#7D9EC0"), PorterDuff.Mode.MULTIPLY);
        button21.setColorFilter(Color.parseColor("#AB82FF"), PorterDuff.Mode.MULTIPLY);
        button22.setColorFilter(Color.parseColor("#FFB90F"), PorterDuff.Mode.MULTIPLY);
        button23.setColorFilter(Color.parseColor("#FFF5E1"), PorterDuff.Mode.MULTIPLY);
        button24.setColorFilter(Color.parseColor("#4876FF"), PorterDuff.Mode.MULTIPLY);
        button25.setColorFilter(Color.parseColor("#FFA07A"), PorterDuff.Mode.MULTIPLY);
        button26.setColorFilter(Color.parseColor("#BCD2EE"), PorterDuff.Mode.MULTIPLY);
        button27.setColorFilter(Color.parseColor("#7171C6"), PorterDuff.Mode.MULTIPLY);
        button28.setColorFilter(Color.parseColor("#C1FFC1"), PorterDuff.Mode.MULTIPLY);
        button29.setColorFilter(Color.parseColor("#B7A69E"), PorterDuff.Mode.MULTIPLY);
        button30.setColorFilter(Color.parseColor("#BCEE68"), PorterDuff.Mode.MULTIPLY);


    }

    /**
     * Handles a tap on a swatch: finds the colour by the view id, applies it to topImage as a
     * MULTIPLY filter and moves the selection marker to that swatch. MULTIPLY multiplies each
     * channel, so white overlay pixels take the swatch colour and black stays black; #FF8000 over
     * a mid grey 808080 gives about 804000.
     */
    public void ApplyColors(View view){
        int id = view.getId() ;

        switch (id) {

            // color0 removes the tint instead of applying a colour.
            case R.id.color0:
                topImage.setColorFilter(null);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color0);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color1:
                topImage.setColorFilter(Color.parseColor("#FF8000"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color1);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color2:
                topImage.setColorFilter(Color.parseColor("#F0E68C"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color2);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color3:
                topImage.setColorFilter(Color.parseColor("#00EEEE"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color3);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color4:
                topImage.setColorFilter(Color.parseColor("#FF83FA"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color4);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color5:
                topImage.setColorFilter(Color.parseColor("#E6CEA8"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color5);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color6:
                topImage.setColorFilter(Color.parseColor("#A56B46"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color6);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color7:
                topImage.setColorFilter(Color.parseColor("#B55239"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color7);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color8:
                topImage.setColorFilter(Color.parseColor("#FFAEB9"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color8);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color9:
                topImage.setColorFilter(Color.parseColor("#8D4A43"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color9);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color10:
                topImage.setColorFilter(Color.parseColor("#EEE9E9"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color10);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color11:
                topImage.setColorFilter(Color.parseColor("#91553D"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color11);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color12:
                topImage.setColorFilter(Color.parseColor("#EEE0E5"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color12);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color13:
                topImage.setColorFilter(Color.parseColor("#FF4040"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color13);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color14:
                topImage.setColorFilter(Color.parseColor("#D02090"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color14);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color15:
                topImage.setColorFilter(Color.parseColor("#8E8E38"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color15);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color16:
                topImage.setColorFilter(Color.parseColor("#71635A"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color16);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color17:
                topImage.setColorFilter(Color.parseColor("#D8BFD8"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color17);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color18:
                topImage.setColorFilter(Color.parseColor("#71C671"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color18);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color19:
                topImage.setColorFilter(Color.parseColor("#977961"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color19);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color20:
                topImage.setColorFilter(Color.parseColor("#7D9EC0"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color20);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color21:
                topImage.setColorFilter(Color.parseColor("#AB82FF"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color21);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color22:
                topImage.setColorFilter(Color.parseColor("#FFB90F"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color22);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color23:
                topImage.setColorFilter(Color.parseColor("#FFF5E1"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color23);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color24:
                topImage.setColorFilter(Color.parseColor("#4876FF"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color24);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color25:
                topImage.setColorFilter(Color.parseColor("#FFA07A"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color25);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color26:
                topImage.setColorFilter(Color.parseColor("#BCD2EE"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color26);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color27:
                topImage.setColorFilter(Color.parseColor("#7171C6"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color27);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color28:
                topImage.setColorFilter(Color.parseColor("#C1FFC1"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color28);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color29:
                topImage.setColorFilter(Color.parseColor("#B7A69E"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color29);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;
            case R.id.color30:
                topImage.setColorFilter(Color.parseColor("#BCEE68"), PorterDuff.Mode.MULTIPLY);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color30);
                selectedColorButton.setBackgroundResource(R.drawable.bg);
                break;



        }

    }


    /**
     * Puts all three category buttons back to their plain icons and grey text; onClick calls this
     * before highlighting the chosen one.
     */
    public void changeCatColor() {
        hairstyleButton.setImageResource(R.drawable.hair_style);
        hairstyleText.setTextColor(Color.parseColor("#434343"));
        glassesButton.setImageResource(R.drawable.sunglasses);
        glassesText.setTextColor(Color.parseColor("#434343"));
        mustacheButton.setImageResource(R.drawable.mustache);
        mustacheText.setTextColor(Color.parseColor("#434343"));
    }

    /**
     * Puts the flip and colours buttons of the edit toolbar back to their plain icons and grey
     * text.
     */
    public void changeColor(){

        flipButton.setImageResource(R.drawable.flip_1);
        colorsButton.setImageResource(R.drawable.colour);
        flipText.setTextColor(Color.parseColor("#434343"));
        colorsText.setTextColor(Color.parseColor("#434343"));
    }

    /**
     * Renders the canvas layout, which holds the photo and the overlay, into a new ARGB_8888
     * bitmap of the same size. The drawing cache is only used to get that size; the returned
     * pixels come from drawing the view hierarchy onto the new canvas.
     */
    public Bitmap getScreenShot(){

        View v = findViewById(R.id.rel) ;
        v.setDrawingCacheEnabled(true);

        // Copies the cache before it is disabled on the next line, since disabling releases it.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false); // clear drawing cache  

        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draws with the overlay's current matrix, tint and alpha, so the result looks as it does
        // on screen.
        v.draw(canvas);

        return bitmap ;


    }

    /**
     * Creates an interstitial, starts loading it and stores it in
     * My_Application.interstitialAd_admob at once, so showFullscreenAd sees a non-null ad and does
     * not start another load. When loading finishes, two local broadcasts announce it; after the
     * ad is closed a new one is loaded into the same object.
     */
    public void loadAdmobFullScreenAd() {

        interstitialAd = new InterstitialAd(EditActivity.this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID")
                .build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after close keeps the shared object ready for the next time it is
                // shown.
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("TEST_DEVICE_ID")
                        .build();
                // Begin loading your interstitial.
                interstitialAd.loadAd(adRequest);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                System.out.println("ADFAILEDADFAILEDADFAILEDADFAILEDADFAILEDADFAILEDADFAILEDADFAILEDADFAILEDADFAILEDADFAILEDADFAILEDADFAILED");
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Stores the loaded ad again in the shared holder for later callers.
                My_Application.interstitialAd_admob = interstitialAd;

                System.out.println("Admob Ad loaded ___________________________________");

                // mMessageReceiver, registered in onCreate for this action, receives this and may
                // show the ad.
                Intent intent = new Intent("AdLoadedNotification");
                intent.putExtra("adLoaded", true);
                LocalBroadcastManager.getInstance(EditActivity.this).sendBroadcast(intent);

                // A second action; this class registers no receiver for it.
                Intent intent_share = new Intent("AdLoadedNotification_share");
                intent_share.putExtra("adLoaded", true);
                LocalBroadcastManager.getInstance(EditActivity.this).sendBroadcast(intent_share);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        My_Application.interstitialAd_admob = interstitialAd;
    }

    /**
     * When the category grid is open, back only hides it and resets the category icons; otherwise
     * a non-cancelable dialog asks to leave, and Yes finishes the activity.
     */
    @Override
    public void onBackPressed() {

        if (gridLayout.getVisibility() == View.VISIBLE) {
            gridLayout.setVisibility(View.INVISIBLE);
            changeCatColor();
        } else {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage("    Do you want to exit ? ").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("No", null).show();
        }
    }

    /**
     * Handles the three category buttons and save. Each time it empties the grid and resets the
     * category icons, then a category tap either opens its grid (37 mustaches, 64 hairstyles or 32
     * glasses), highlighting its button, or closes it when it was already open. The flags of the
     * other two categories are cleared so their next tap opens.
     */
    public void onClick(View view) {
        catScroll = (ScrollView) findViewById(R.id.scrollView_cat);
        catScroll.removeAllViews();
        changeCatColor();
        int id = view.getId();
        switch (id) {

            case R.id.mustache:
                category = "mustache";
                hairstyleOpen = false ;
                glassesOpen = false ;
                // A closed grid is opened and rebuilt from the resources; an open one is hidden.
                if (mustacheOpen == false) {
                    gridLayout.setVisibility(View.VISIBLE);
                    mustacheButton.setImageResource(R.drawable.mustache_color);
                    mustacheText.setTextColor(Color.parseColor("#03A9F4"));
                    ArrayButtonsBackgrounds(37, "mustache", "mustache_");
                    mustacheOpen = true ;
                } else {
                    gridLayout.setVisibility(View.INVISIBLE);
                    mustacheButton.setImageResource(R.drawable.mustache);
                    mustacheText.setTextColor(Color.parseColor("#434343"));
                    mustacheOpen = false ;
                }

                break;
            case R.id.hairstyle:
                category = "hair_style";
                mustacheOpen = false ;
                glassesOpen = false ;
                if (hairstyleOpen == false) {
                    gridLayout.setVisibility(View.VISIBLE);
                    hairstyleButton.setImageResource(R.drawable.hair_style_1);
                    hairstyleText.setTextColor(Color.parseColor("#03A9F4"));
                    ArrayButtonsBackgrounds(64, "hair", "hair_");
                    hairstyleOpen = true ;
                } else {
                    gridLayout.setVisibility(View.INVISIBLE);
                    hairstyleButton.setImageResource(R.drawable.hair_style);
                    hairstyleText.setTextColor(Color.parseColor("#434343"));
                    hairstyleOpen = false ;
                }

                break;
            case R.id.glasees:
                category = "glasses";
                hairstyleOpen = false ;
                mustacheOpen = false ;
                if (glassesOpen == false) {
                    gridLayout.setVisibility(View.VISIBLE);
                    glassesButton.setImageResource(R.drawable.sunglasses_1);
                    glassesText.setTextColor(Color.parseColor("#03A9F4"));
                    ArrayButtonsBackgrounds(32, "glasses", "glasses_");
                    glassesOpen = true ;
                } else {
                    gridLayout.setVisibility(View.INVISIBLE);
                    glassesButton.setImageResource(R.drawable.sunglasses);
                    glassesText.setTextColor(Color.parseColor("#434343"));
                    glassesOpen = false ;
                }

                break;

            // save
            case R.id.save:
                // Save does not touch the category flags; saveImage hides the grid itself.
                saveImage(view);
                break;


        }
    }

    /**
     * Sets up a full screen layout, looks up the views, starts the ad flow, decodes the photo
     * named by the "img_uri" extra, fits it to the screen, sizes the canvas to it and wires the
     * edit toolbar and opacity slider.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        mustacheButton = (ImageButton) findViewById(R.id.mustache);
        hairstyleButton = (ImageButton) findViewById(R.id.hairstyle);
        glassesButton = (ImageButton) findViewById(R.id.glasees);
        saveButton = (ImageButton) findViewById(R.id.save);

        mustacheText = (TextView) findViewById(R.id.mustache_text);
        hairstyleText = (TextView) findViewById(R.id.hairstyle_text);
        glassesText = (TextView) findViewById(R.id.glasses_text);
        saveText = (TextView) findViewById(R.id.save_text);

        flipButton = (ImageButton) findViewById(R.id.flipview);
        cancelButton = (ImageButton) findViewById(R.id.cancel);
        doneButton = (ImageButton) findViewById(R.id.done);
        colorsButton = (ImageButton) findViewById(R.id.colors);

        flipText = (TextView) findViewById(R.id.flip_text);
        cancelText = (TextView) findViewById(R.id.cancel_text);
        doneText = (TextView) findViewById(R.id.done_text);
        colorsText = (TextView) findViewById(R.id.colors_text);

        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity);
        seekbarText = (TextView) findViewById(R.id.seekbar_text);

        bottomImage = (ImageView) findViewById(R.id.img_bottom);
        topImage = (ImageView) findViewById(R.id.img_top);

        bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);
        bottomLayout1 = (LinearLayout) findViewById(R.id.linear_bottom1);

        canvasLayout = (RelativeLayout) findViewById(R.id.rel);

        colorScroll = (HorizontalScrollView) findViewById(R.id.Color_Scroll);
        catScroll = (ScrollView) findViewById(R.id.scrollView_cat);

        colorsLayout = (RelativeLayout) findViewById(R.id.rel_colors);
        gridLayout = (RelativeLayout) findViewById(R.id.rel_grid);
        mustacheLayout = (RelativeLayout) findViewById(R.id.rel_mustache);
        hairstyleLayout = (RelativeLayout) findViewById(R.id.rel_hairstyle);
        glassesLayout = (RelativeLayout) findViewById(R.id.rel_glasses);
        saveLayout = (RelativeLayout) findViewById(R.id.rel_save);

        // Marks color0, the no-tint swatch, as selected at start.
        selectedColorButton = (ImageButton) findViewById(R.id.color0);
        selectedColorButton.setBackgroundResource(R.drawable.bg);

        // Shows an ad if one is already loaded in the shared holder, otherwise starts a load;
        // because the receiver is registered after this call, a later load notice still reaches
        // mMessageReceiver, which checks adShown before showing.
        showFullscreenAd();
// Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("AdLoadedNotification"));


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Reserves 130 dp for the toolbars; at density 3 that removes 390 px, and the compound
        // assignment truncates the result to an int.
        screenHeight -= 130 * getResources().getDisplayMetrics().density;

        // The starting intent must carry the photo's URI as a string under "img_uri".
        imageUri = Uri.parse(getIntent().getStringExtra("img_uri"));

        InputStream stream = null;
        try {
            // If the URI cannot be opened the user is told and the activity finishes before any
            // view depends on the photo.
            stream = getContentResolver().openInputStream(imageUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Decodes the full image into memory before it is scaled down.
        photo = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any failure while resizing is ignored and the photo keeps its decoded size.
        try{

            photo = resizeImageToNewSize(photo, screenWidth ,screenHeight );

        } catch (Exception e){

        }

        mImageWidth = photo.getWidth();
        mImageHeight = photo.getHeight();



        // Canvas and overlay view are sized to the fitted photo, so the screenshot and the overlay
        // coordinates cover exactly the photo area.
        canvasLayout.getLayoutParams().width = mImageWidth ;
        canvasLayout.getLayoutParams().height = mImageHeight ;
        topImage.getLayoutParams().width = mImageWidth;
        topImage.getLayoutParams().height = mImageHeight;
        bottomImage.setImageBitmap(photo);

        scaleMatrix = new Matrix();
        scaleGestureDetector = new ScaleGestureDetector(EditActivity.this, new ScaleLitener());
        // Places the overlay field state at the photo centre and creates the touch detectors
        // before any overlay is chosen.
        RotatePanZoomHair(mImageWidth, mImageHeight);
        SetTintforButton();

        // The colour row stays hidden until the colours button opens it.
        colorScroll.setVisibility(View.INVISIBLE);

        // Toggles the overlay between overlayBitmap and its horizontal mirror. The label is
        // highlighted at once and a runnable restores it after 500 ms; it runs after the toggle
        // below, so it reads the new flipped state to pick the icon.
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipText.setTextColor(Color.parseColor("#03A9F4"));
                flipHandler = new Handler();
                flipHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(flipped)

                            flipButton.setImageResource(R.drawable.flip);
                        else
                            flipButton.setImageResource(R.drawable.flip_1);

                        flipText.setTextColor(Color.parseColor("#434343"));

                    }
                }, 500);

                // With no drawable in topImage there is nothing to mirror, so the press only
                // animates the button.
                if((topImage.getDrawable() == null)){

                }
                else{
                    if(flipped){

                        flipped = false;
                        topImage.setImageBitmap(flip(overlayBitmap , 2 ));
                        flipButton.setImageResource(R.drawable.flip1_color);
                    }
                    else{
                        flipped = true;
                        topImage.setImageBitmap(overlayBitmap);
                        flipButton.setImageResource(R.drawable.flip_color);
                    }
                }




            }
        });


        // Discards the overlay by showing a transparent drawable and returns to the main toolbar;
        // the bottom image is left as it was, so nothing of the overlay is kept. The flip icon and
        // swatch marker are reset for the next pick.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeColor();
                topImage.setImageResource(R.drawable.transparent);

                bottomLayout1.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                colorScroll.setVisibility(View.INVISIBLE);

                flipButton.setImageResource(R.drawable.flip);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color0);
                selectedColorButton.setBackgroundResource(R.drawable.bg);

            }
        });

        // Bakes the overlay in: the canvas is captured with the overlay still visible, then
        // becomes both the bottom image and overlayBitmap before topImage is cleared. Taking the
        // screenshot before clearing topImage is what keeps the overlay; later overlays stack on
        // top of this result.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeColor();
                overlayBitmap = getScreenShot();
                bottomImage.setImageBitmap(overlayBitmap);
                topImage.setImageResource(R.drawable.transparent);

                bottomLayout1.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                colorScroll.setVisibility(View.INVISIBLE);

                flipButton.setImageResource(R.drawable.flip);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = (ImageButton) findViewById(R.id.color0);
                selectedColorButton.setBackgroundResource(R.drawable.bg);

            }
        });

        // Toggles the colour row for mustaches and hairstyles, highlighting the button while it is
        // open; for glasses it does nothing because they have no tint options.
        colorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeColor();

                bottomLayout.setVisibility(View.INVISIBLE);

                switch(category){

                    case "mustache":
                    case "hair_style":
                        // An invisible row is opened and scrolled back to its first swatch; a
                        // visible one is hidden.
                        if(colorScroll.getVisibility() == View.INVISIBLE){
                            colorScroll.setVisibility(View.VISIBLE);
                            colorsButton.setImageResource(R.drawable.colour_1);
                            colorsText.setTextColor(Color.parseColor("#03A9F4"));
                            colorScroll.fullScroll(ScrollView.FOCUS_LEFT);
                            colorScroll.smoothScrollTo(0, 0);
                        }
                        else{
                            colorScroll.setVisibility(View.INVISIBLE);
                            colorsButton.setImageResource(R.drawable.colour);
                            colorsText.setTextColor(Color.parseColor("#434343"));

                        }
                        break;


                    case "glasses":
                        break;



                }



            }
        });

        // Sets overlay opacity from the slider, raising anything at or below 60 to 60 so the
        // overlay never fully disappears: 30 becomes 60 and 200 stays 200. setImageAlpha needs API
        // level 16, so older devices only get mAlpha, which onTouch applies.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                int progressInt = seekBar.getProgress() ;

                progressInt = progressInt <= 60 ? 60 : progressInt ;

                mAlpha = progressInt ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    topImage.setImageAlpha(progressInt);

                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



    }

    /**
     * Stops ad notices from reaching this activity once it is gone.
     */
    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Reacts to "AdLoadedNotification": when the extra says loaded and no ad has been shown yet,
     * it tries to show one. The extras are present because the sender always puts "adLoaded".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean message = intent.getExtras().getBoolean("adLoaded");
            System.out.println("Ad loaded  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" );
            if (message && !adShown) {
                showFullscreenAd();
            }
        }
    };

    /**
     * Runs for every touch on topImage. The three detectors update the shared fields first, then
     * the matrix is rebuilt from them: scale, rotate about the scaled centre, and translate that
     * centre onto the focus. For a 720 by 960 photo at scale 0.5 the centre is 180, 240, so with
     * focus 360, 480 the overlay is shifted by 180, 240. Returning true consumes the touch so
     * later events of the same gesture keep arriving here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {


        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        // Starting from identity each time means the matrix depends only on the current field
        // values, never on earlier matrices.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX,
                mFocusY - scaledImageCenterY);

        ImageView imageView = (ImageView) view;
        imageView.setImageMatrix(mMatrix);
        // Reapplies the slider's alpha with each gesture update.
        imageView.setAlpha(mAlpha);


        return true ;
    }

    /**
     * Receives only touches that no view consumed and feeds them to the activity-level pinch
     * detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        scaleGestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Scales the image to fit inside the target while keeping its aspect ratio, using the smaller
     * of the two ratios; it can enlarge as well as shrink. A 4000 by 3000 photo into 1080 by 1530
     * gets ratios 0.27 and 0.51, uses 0.27 and becomes 1080 by 810. Equal sizes skip the ratio
     * step but still produce a new scaled bitmap.
     */
    public Bitmap resizeImageToNewSize(Bitmap imageToResize, int targetWidth, int targetHeight) {
        Bitmap newImage;
        int finalWidth = targetWidth, finalHeight = targetHeight;
        int actualHeight = imageToResize.getHeight();
        int actualWidth = imageToResize.getWidth();
        if (actualHeight != targetHeight || actualWidth != targetWidth) {

            float widthContractionFactor = (float) targetWidth / (float) imageToResize.getWidth();
            float heightContractionFactor = (float) targetHeight / (float) imageToResize.getHeight();
            float scalingFactor = widthContractionFactor > heightContractionFactor ?
                    heightContractionFactor : widthContractionFactor;

            finalWidth = (int) (imageToResize.getWidth() * scalingFactor);
            finalHeight = (int) (imageToResize.getHeight() * scalingFactor);

        }

        newImage = Bitmap.createScaledBitmap(imageToResize, finalWidth, finalHeight,
                true);

        return newImage;
    }

    /**
     * Writes the bitmap as a PNG to the HeroMooch folder on external storage, registers it with
     * the media store and leaves its file URI in savedUri. Any write failure sets savedUri to
     * null; a null or recycled bitmap returns with savedUri unchanged.
     */
    public void saveBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {

            File folder = new File(Environment.getExternalStorageDirectory()+"/HeroMooch") ;

            if(!folder.exists()){
                folder.mkdirs();
            }

            // The name is HeroMooch_N.png with N random from 0 to 999, counted upward until no
            // file of that name exists, so no earlier save is overwritten.
            Random rand = new Random() ;
            int randomNum = rand.nextInt(1000)  ;

            File file = new File(folder, String.format("%s_%d.png", "HeroMooch", randomNum));

            while (file.exists()) {
                file = new File(folder, String.format("%s_%d.png", "HeroMooch", ++randomNum));
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect; a false result is
                // turned into an exception and handled like any other write failure.
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                if (!written) {
                    throw new IOException("Image not written: " + file);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                savedUri = null ;
                return;
            }
            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "HeroMooch");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The DATA column gives the media store the file path so the new image can be listed
            // by galleries.
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            savedUri = Uri.fromFile(file.getAbsoluteFile()) ;
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        }
    }

    /**
     * Shows a progress dialog, closes the grid and highlights the save button, then after 1000 ms
     * on the main thread captures the canvas, saves it, and opens ShareImage with the saved URI
     * string under "imageToShare-uri", or shows a toast when saving failed. The button and dialog
     * are reset either way.
     */
    public void saveImage(View view){

        progressDialog = ProgressDialog.show(this, "Please Wait",
                "Image is saving");

        gridLayout.setVisibility(View.INVISIBLE);
        changeCatColor();

        saveButton.setImageResource(R.drawable.save_1);
        saveText.setTextColor(Color.parseColor("#03A9F4"));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                screenshot = getScreenShot();
                saveBitmap(screenshot);
                if (savedUri != null) {
                    Intent intent = new Intent(EditActivity.this,ShareImage.class);
                    intent.putExtra("imageToShare-uri", savedUri.toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(EditActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                }
                saveButton.setImageResource(R.drawable.save);
                saveText.setTextColor(Color.BLACK);
                progressDialog.dismiss();
            }
        }, 1000);


    }

    /**
     * Shows the shared interstitial when it is loaded. If none exists yet, a load is started, but
     * the local reference stays null, so nothing is shown in this call and the broadcast from the
     * loaded ad brings control back here later. Showing also unregisters mMessageReceiver so no
     * further load notice reaches it.
     */
    public void showFullscreenAd () {

        System.out.println("isadshowvalue"+ adShown);

        InterstitialAd mInterstitialAd = My_Application.interstitialAd_admob;
        if (mInterstitialAd == null) {
            loadAdmobFullScreenAd();
        }

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            adShown = true ;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            mInterstitialAd.show();
        } else {

            adShown = false ;
            System.out.println("######################################"  );
        }
    }

    /**
     * Sets an absolute scale on scaleMatrix from the detector's per-event factor, clamped, rather
     * than accumulating it; a pinch step with factor 1.05 gives 0.5 and one of 0.98 also gives
     * 0.5. It writes topImage's matrix directly, apart from mMatrix.
     */
    public class ScaleLitener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();

            // Clamp the scale between 0.1x and 0.5x
            scaleFactor = Math.max(.1f, Math.min(scaleFactor, 0.5f));

            scaleMatrix.setScale(scaleFactor, scaleFactor);
            topImage.setImageMatrix(scaleMatrix);
            return true;
        }
    }

    /**
     * Multiplies the running overlay scale by each pinch step and keeps it between 0.03 and 10;
     * from .4 a step of 1.1 gives .44. onTouch applies the new value.
     */
    class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            mScaleFactor *= detector.getScaleFactor();

            mScaleFactor = Math.max(0.03f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }

    /**
     * Accumulates rotation by subtracting each step's delta from mRotationDegrees, which onTouch
     * applies about the scaled centre.
     */
    class RotateListener extends
            RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Moves the focus by each step's delta and clamps it to the photo rectangle, from 0, 0 to
     * mImageWidth, mImageHeight, so the overlay's centre cannot be dragged off the photo; a focus
     * at 10 moved by -25 stops at 0.
     */
    class MoveListener extends
            MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            if(mFocusX <= 0){
                mFocusX = 0 ;
            }
            if(mFocusY <= 0){
                mFocusY = 0 ;
            }
            if(mFocusX > mImageWidth ){
                mFocusX = mImageWidth ;
            }
            if(mFocusY > mImageHeight ){
                mFocusY = mImageHeight ;
            }

            return true;
        }
    }
}
