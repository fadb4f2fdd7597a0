/*
 * Shows the image whose URI arrives in the "imageToShare-uri" extra, and offers it to other apps
 * through a send chooser. While the activity lives, it listens for the local broadcast
 * "AdLoadedNotification_share". When a message reports a loaded ad, it shows the shared
 * interstitial from My_Application. The adShown flag limits this to once per activity instance.
 */
package com.dalladex.heromooch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ShareImage extends AppCompatActivity
{
    ImageView shareImage;
    ImageButton shareButton;
    Uri imageUri;
    boolean adShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        shareImage = (ImageView) findViewById(R.id.share_image);
        shareButton = (ImageButton) findViewById(R.id.share);

        // The URI is kept in a field because the share button sends this content URI, not the
        // decoded bitmap.
        imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            // finish followed by return ends setup here, so no receiver is registered and no click
            // listener is set in this case.
            finish();
            return;
        }
        shareImage.setImageBitmap(BitmapFactory.decodeStream(stream));
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("AdLoadedNotification_share"));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate, so broadcasts stop reaching this instance
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean message = intent.getExtras().getBoolean("adLoaded");
            InterstitialAd mInterstitialAd = My_Application.interstitialAd_admob;
            System.out.println("Ad loaded for share " + message);
            // All four checks must pass: the message reports success, this instance has not shown
            // an ad yet, and the shared interstitial exists and has finished loading.
            if (message && !adShown && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                // The flag is set before show, so a later broadcast can't show the ad a second
                // time.
                adShown = true;
                mInterstitialAd.show();
            }
        }
    };
}
