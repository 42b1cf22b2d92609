/*
 * Builds and shows, in one call, an alert with only a message and a positive button whose click
 * goes to the given listener. Both texts are string resource ids, and the dialog is returned
 * already shown.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleAlertDialogBuilder
{
    public static AlertDialog showSingleButtonDialogWithoutTitle(Context context, int messageId,
            int buttonId, DialogInterface.OnClickListener listener)
    {
        return new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(buttonId, listener)
                .show();
    }
}
