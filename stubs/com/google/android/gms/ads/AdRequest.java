/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here, and no ad service is rebuilt):
 * a request that AdView and InterstitialAd answer with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder
    {
        /**
         * The id is ignored here, unlike the library.
         */
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
