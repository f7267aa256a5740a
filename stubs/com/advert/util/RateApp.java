// Stand-in for the app store rating helper: the store is not rebuilt. It opens the app's store
// page and leaves the rest to the store app.
package com.advert.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateApp {

    public static void showRatePage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
