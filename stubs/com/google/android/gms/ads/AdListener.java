/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served here, and no ad service is rebuilt):
 * the callbacks an ad reports; AdView and InterstitialAd here only ever report onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdLeftApplication()
    {
    }

    public void onAdClosed()
    {
    }
}
