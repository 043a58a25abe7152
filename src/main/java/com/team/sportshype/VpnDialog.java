/*
 * Shows a dialog recommending a VPN app with Download and Later buttons, unless the user earlier
 * ticked its opt-out box. That choice persists in a private preferences file and is written only
 * when a button is tapped while the box is checked.
 */
package com.team.sportshype;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

public class VpnDialog {

    /**
     * The preference file and key together hold the opt-out flag; renaming either makes the dialog
     * appear again for users who opted out.
     */
    private static final String PREF_NAME = "VpnDialogPrefs";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    public static void show(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        boolean dontShowAgain = prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false);

        if (dontShowAgain) return;

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_vpn);

        // A transparent window background lets the layout's own background show, and wrap-content
        // sizing fits the window to its content.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        dialog.setCancelable(true);

        ImageView vpnImage = dialog.findViewById(R.id.imgVpn);
        Button btnDownload = dialog.findViewById(R.id.btnDownload);
        Button btnLater = dialog.findViewById(R.id.btnLater);
        CheckBox chkDontShowAgain = dialog.findViewById(R.id.chkDontShowAgain);

        // Shared by both buttons so the checkbox is honored whichever one closes the dialog;
        // dismissing with back or an outside tap saves nothing.
        View.OnClickListener dismissListener = v -> {
            if (chkDontShowAgain.isChecked()) {
                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
            }
            dialog.dismiss();
        };

        // Opens a fixed store page for the recommended app, then reuses the dismiss logic so the
        // opt-out is still saved.
        btnDownload.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                "https://play.google.com/store/apps/details?id=com.cloudflare.onedotonedotonedotone"
            ));
            context.startActivity(intent);
            dismissListener.onClick(v);
        });

        btnLater.setOnClickListener(dismissListener);

        dialog.show();
    }
}
