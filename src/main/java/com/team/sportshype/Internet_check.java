/*
 * Checks for a connected active network through ConnectivityManager and, when there is none, shows
 * a blocking dialog whose only way out is to rebuild the activity.
 */
package com.team.sportshype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, and tells the user when it has none.
 */
public class Internet_check {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager, or with no active network below, the answer is false rather
        // than an exception.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Retry starts the screen again, which checks the connection anew.
     */
    public static void showNoInternetDialog(Activity activity) {
        // Not cancelable, so back and outside taps leave it showing and Retry is the only way to
        // dismiss it.
        new AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setCancelable(false)
                .setPositiveButton("Retry", (dialog, which) -> activity.recreate())
                .show();
    }
}
