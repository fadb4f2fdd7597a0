/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here, and no ad service is rebuilt):
 * no ad is served, so each request ends in onAdFailedToLoad, later on the main thread, and isLoaded() stays false.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private AdListener adListener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public boolean isLoaded()
    {
        // Always false here; the library gives true once an ad has loaded.
        return false;
    }

    public void show()
    {
        System.out.println("InterstitialAd: no ad loaded to show");
    }
}
