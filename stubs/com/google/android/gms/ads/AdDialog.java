// Part of the Google Mobile Ads stand-in (an ad service): a shown ad is a plain dialog. Visit is a
// click on the ad; the ad ends whenever the dialog closes.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

final class AdDialog {
    private AdDialog() {
    }

    static void show(Context context, String kind, final Runnable clicked, final Runnable closed) {
        new AlertDialog.Builder(context)
                .setTitle("Ad")
                .setMessage("A stand-in " + kind + " ad")
                .setPositiveButton("Visit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicked.run();
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        closed.run();
                    }
                })
                .show();
    }
}
