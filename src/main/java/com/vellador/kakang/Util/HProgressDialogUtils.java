/*
 * Holds one horizontal progress dialog in a static field. showHorizontalProgressDialog creates and
 * shows it, and setProgress later moves its bar.
 */
package com.vellador.kakang.Util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The horizontal progress dialog of the update's download.
 */
public class HProgressDialogUtils {
    /**
     * Each show call replaces this with a new dialog.
     */
    private static ProgressDialog dialog;

    public static void showHorizontalProgressDialog(Context context, String title, boolean cancelable) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        // The bar runs from 0 to 100, so callers pass percentages.
        dialog.setMax(100);
        dialog.show();
    }

    public static void setProgress(int progress) {
        // Before any dialog has been shown, the call does nothing.
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }
}
