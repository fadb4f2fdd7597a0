/*
 * Stand-in for Google Mobile Ads' banner AdView (play-services-ads is not served here, and no ad service is rebuilt):
 * an empty view; no ad is served, so each request ends in onAdFailedToLoad, later on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * This always fails with no fill; the library fetches an ad.
     */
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

    public void destroy()
    {
        adListener = null;
    }
}
