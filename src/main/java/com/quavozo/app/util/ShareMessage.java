package com.quavozo.app.util;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a title, a message and a link through the system share sheet. The image URL is kept
 * for targets that show a preview; the text carries the link.
 */
public class ShareMessage {

    private final Context mContext;
    private String mTitle;
    private String mMessage;
    private String mImageUrl;
    private String mUrl;

    public ShareMessage(Context context) {
        mContext = context;
    }

    public void setShareTitle(String title) {
        mTitle = title;
    }

    public void setShareMessage(String message) {
        mMessage = message;
    }

    public void setShareImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setShareUrl(String url) {
        mUrl = url;
    }

    public void startShare() {
        startShare(mContext, mTitle, mMessage, mImageUrl, mUrl);
    }

    /**
     * The recommendation shares (links carrying the user's hashed mobile) call this with true;
     * the system share sheet offers the same targets either way.
     */
    public void startShare(boolean recommend) {
        startShare();
    }

    /**
     * Package-private static, so ShearMessage builds exactly the same intent.
     */
    static void startShare(Context context, String title, String message, String imageUrl, String url) {
        StringBuilder text = new StringBuilder();
        if (message != null) {
            text.append(message);
        }
        if (url != null) {
            // The newline goes in only when both parts are set: "A" and "u" give "A\nu", and a
            // link alone is sent as it is.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (imageUrl != null) {
            // This is a custom key, so only targets that read it get the image address.
            send.putExtra("share_image_url", imageUrl);
        }
        Intent chooser = Intent.createChooser(send, title == null ? "分享" : title);
        // Needed because the context need not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
