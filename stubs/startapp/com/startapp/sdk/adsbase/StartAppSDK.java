// Stand-in for the Start.io ad SDK's entry point, which no registry here serves: starting it does
// nothing, as no ad server can be reached.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
