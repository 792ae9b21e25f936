// Stand-in for the StartApp ad SDK, which no registry serves here: it shows no ad on Back.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppAd {

    public static void onBackPressed(Activity activity) {
    }
}
