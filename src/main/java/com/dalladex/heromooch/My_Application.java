package com.dalladex.heromooch;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The field is static, so the ad lives as long as the process and can be passed between
 * activities.
 */
public class My_Application extends Application
{
    // the interstitial that EditActivity loads and ShareImage shows
    public static InterstitialAd interstitialAd_admob;
}
