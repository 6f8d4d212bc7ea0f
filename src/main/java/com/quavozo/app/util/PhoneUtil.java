/*
 * Keeps a title, a question and a number, and builds a SimpleDialog from them when show is called.
 * The OK button reuses CallPhoneUtil.dial, so dialling works as in CallPhoneUtil, except that the
 * caller chooses the title.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.view.View;

/**
 * A call-confirm dialog with its own title: on OK the dialer opens with the number.
 */
public class PhoneUtil {

    private final Context mContext;
    private final String mTitle;
    private final String mQuestion;
    private final String mPhone;

    public PhoneUtil(Context context, String title, String question, String phone) {
        mContext = context;
        mTitle = title;
        mQuestion = question;
        mPhone = phone;
    }

    /**
     * Each call builds and shows a new dialog from the stored values, so the same instance can be
     * shown more than once.
     */
    public void show() {
        new SimpleDialog(mContext) {
            @Override
            protected void onCreate() {
                title.setText(mTitle);
                content.setText(mQuestion + "\n" + mPhone);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        CallPhoneUtil.dial(mContext, mPhone);
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }.show();
    }
}
