package com.quavozo.app.util;

import android.content.Context;

/**
 * The same share as ShareMessage, under the setter names the house detail of the second
 * listing type calls.
 */
public class ShearMessage {

    private final Context mContext;
    private String mTitle;
    private String mMessage;
    private String mImageUrl;
    private String mUrl;

    public ShearMessage(Context context) {
        mContext = context;
    }

    public void setShearTitle(String title) {
        mTitle = title;
    }

    public void setShearMessage(String message) {
        mMessage = message;
    }

    public void setShearImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setShearUrl(String url) {
        mUrl = url;
    }

    public void startShare() {
        // Goes through ShareMessage's static method, so both classes send the same text, subject
        // and chooser. A null title falls back to the default chooser label.
        ShareMessage.startShare(mContext, mTitle, mMessage, mImageUrl, mUrl);
    }
}
