// Stand-in for the Start.io ad SDK's interstitial, which no registry here serves: a load makes it
// ready at once and a show uses the loaded ad up. Nothing is fetched or displayed.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isReady() {
        return loaded;
    }

    public boolean showAd() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
