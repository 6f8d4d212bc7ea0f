/*
 * Shows a dialog with a single button whose message is the core_unkown_app_error string, formatted
 * with the code given at construction. The button only dismisses the dialog.
 */
package com.quavozo.app;

import android.content.Context;
import android.view.View;

import com.quavozo.app.util.SimpleDialog;

/**
 * Tells the user that something went wrong that the app cannot handle, with the error code.
 */
public class CoreUnkownAppErrorDialog extends SimpleDialog {

    private final int mErrorCode;

    public CoreUnkownAppErrorDialog(Context context, int errorCode) {
        super(context);
        mErrorCode = errorCode;
    }

    @Override
    protected void onCreate() {
        title.setText("出错了");
        // The error code is the format argument of the string resource.
        content.setText(getContext().getString(R.string.core_unkown_app_error, mErrorCode));
        // Cancel is hidden, which leaves OK as the only button.
        btnCancel.setVisibility(View.GONE);
        btnOkText.setText("知道了");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
