/*
 * Tracks one spinner progress dialog in a static field. show dismisses and drops any previous
 * dialog before building and showing a new one, and dismiss closes and clears it. Errors from
 * dismissing are swallowed, so the field ends null either way.
 */
package com.miteVia;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {
    public static ProgressDialog dialog;

    /**
     * The finally block always nulls dialog, so each call creates a fresh ProgressDialog with
     * MyTheme; cancellable is applied after show.
     */
    public static ProgressDialog show(Context context, String message, boolean cancellable) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (IllegalArgumentException ex) {

        } catch (Exception e) {
        } finally {
            dialog = null;
        }
        if (dialog == null)
            dialog = new ProgressDialog(context, R.style.MyTheme);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (!dialog.isShowing())
            dialog.show();

        dialog.setCancelable(cancellable);
        return dialog;
    }

    public static  void dismiss() {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (IllegalArgumentException ex) {

        } catch (Exception e) {

        }
        finally {
            dialog = null;
        }
    }
}
