/*
 * Shows SweetAlertDialog popups for errors, confirmations, an out-of-memory restart and the
 * pro-version purchase. showErrorMessage, showOutOfMemoriesError and showConfirm cast the context
 * to Activity and skip the dialog when it is finishing, so a non-Activity context throws
 * ClassCastException. showWarningDialog shows without either check, and purchaseDialog only checks
 * for null. Callers pass their own listeners for the confirm action; cancel buttons simply close
 * the dialog.
 */
package com.veltera.mangatoonreader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.iab.IabHelper;

public class DialogUtil {

    public static void showErrorMessage(Context context, String title, String message, SweetAlertDialog.OnSweetClickListener onSweetClickListener) {
        // Showing a dialog on a finishing Activity would fail, so nothing is shown then.
        if (!((Activity) context).isFinishing()) {
            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(title)
                    .setContentText(message)
                    .setConfirmClickListener(onSweetClickListener)
                    .show();
        }
    }

    public static void showOutOfMemoriesError( final Context context) {
        if (!((Activity) context).isFinishing()) {
            // Built as error type with title and message from resources; tapping confirm restarts
            // the app.
            SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(context.getString(R.string.oom_error_title))
                    .setContentText(context.getString(R.string.oom_error_message))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The launch intent with CLEAR_TOP and NEW_TASK opens the app fresh,
                            // and startActivity is called before System.exit(2) so the restart is
                            // requested before the process ends.
                            Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            System.exit(2);
                        }
                    });
            // Touching outside cannot dismiss it, so the user has to press confirm and restart.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public static void showInternetError(Context context, SweetAlertDialog.OnSweetClickListener onSweetClickListener) {
        // Same as showErrorMessage but with the internet error title and message from resources.
        showErrorMessage(context, context.getString(R.string.alert_internet_error_title), context.getString(R.string.alert_internet_error_message), onSweetClickListener);
    }

    public static void showConfirm(Context context, String title, String message, String confirm, SweetAlertDialog.OnSweetClickListener onSweetClickListener) {
        if (!((Activity) context).isFinishing()) {
            // Warning type with a Cancel button that only closes the dialog; the confirm action is
            // whatever the caller passes.
            SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(title)
                    .setContentText(message)
                    .setCancelText(context.getString(R.string.action_cancel))
                    .setConfirmText(confirm)
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .setConfirmClickListener(onSweetClickListener);
            // Touching outside does not close it, so the user must pick one of the two buttons.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

    public static void showWarningDialog(Context context) {
        // Unlike the others this neither casts the context nor checks isFinishing.
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.alert_update_soon_title))
                .setContentText(context.getString(R.string.alert_update_soon_message))
                .show();
    }

    public static void purchaseDialog(final Context context, final IabHelper mHelper, final IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener) {
        if (context != null) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.upgrade_version_title))
                    .setContentText(context.getString(R.string.upgrade_version_message))
                    .setCancelText(context.getString(R.string.action_cancel))
                    .setConfirmText("Upgrade")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The dialog is closed before the purchase screen opens.
                    sweetAlertDialog.cancel();
                    try {
                        // Request code 10001 comes back in the Activity's onActivityResult, which
                        // has to hand it to the IabHelper for the listener to fire.
                        mHelper.launchPurchaseFlow((Activity) context, "com.veltera.mangatoonreader.proversion", 10001, onIabPurchaseFinishedListener);
                    } catch (Exception e) {
                        // Any exception from starting the flow is logged and reported to the user
                        // as a toast.
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.purchase_failure), Toast.LENGTH_LONG).show();
                    }

                }
            }).show();
        }
    }
}
