/*
 * Shows a confirmation dialog before passing a number to the phone dialer. callPhone builds a
 * SimpleDialog whose onCreate fills in the title and text and wires both buttons. OK dismisses the
 * dialog and calls dial, which PhoneUtil also uses.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Asks before dialling: a dialog with the question, and on OK the dialer opens with the number.
 */
public class CallPhoneUtil {

    public static void callPhone(final Context context, final String question, final String phone) {
        SimpleDialog dialog = new SimpleDialog(context) {
            @Override
            protected void onCreate() {
                title.setText("拨打电话");
                content.setText(question + "\n" + phone);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        dial(context, phone);
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.show();
    }

    static void dial(Context context, String phone) {
        // ACTION_DIAL only fills the number into the dialer; the user still places the call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a Context that is not an activity, such as the application, start the
        // dialer without an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
