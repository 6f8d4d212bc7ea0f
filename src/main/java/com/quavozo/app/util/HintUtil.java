/*
 * Shows a hint view until it has been dismissed once for its type. A tap on clickView hides the
 * view and stores the flag "ISFYHINT" plus the type, for example "ISFYHINT2".
 */
package com.quavozo.app.util;

import android.content.Context;
import android.view.View;

public class HintUtil {

    public static void FYHintControl(final Context mContext, final int type, final View showView, View clickView) {
        SPUtil sp = SPUtil.getInstance(mContext);
        // Once the flag is stored, the view's visibility and the click listener are left
        // untouched.
        if (!sp.getBoolean("ISFYHINT" + type)) {
            showView.setVisibility(View.VISIBLE);

            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showView.setVisibility(View.GONE);
                    SPUtil.getInstance(mContext).putBoolean("ISFYHINT"+type, true);
                }
            });
        }
    }

}
