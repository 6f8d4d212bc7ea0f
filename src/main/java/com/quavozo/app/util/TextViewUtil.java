package com.quavozo.app.util;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavozo.app.MainData;

import support.vx.util.EmptyUtil;

/**
 * Text helpers for TextViews: full-width text, bank card grouping, coloured or clickable parts
 * and the unread-message badge.
 */
public class TextViewUtil {

    /**
     * Turns half-width characters into full-width ones (space into U+3000, ASCII into U+FF01..),
     * so mixed Chinese and Latin text wraps evenly. Null stays null.
     */
    public static String toDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                // Covers 33..126, since space is handled above; control and non-ASCII characters
                // are kept. 65248 is the shift to the full-width forms: 'A' (65) becomes U+FF21.
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /** "6222020200112233" becomes "6222 0202 0011 2233"; spaces already there are dropped first. */
    public static String bankCardNumAddApace(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        // Only spaces are dropped; any other character is grouped along with the digits.
        String digits = cardNumber.replace(" ", "");
        StringBuilder sb = new StringBuilder(digits.length() + digits.length() / 4);
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before every fourth character after the first: "123456" gives "1234
            // 56".
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** Keeps the number in the edit text grouped by four while the user types. */
    public static void bankCardNumAddSpace(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String grouped = bankCardNumAddApace(text);
                // The equals check ends the cycle: once grouped, the text no longer changes.
                if (!grouped.equals(text)) {
                    // Detached during setText, which would otherwise call afterTextChanged again
                    // from inside itself.
                    editText.removeTextChangedListener(this);
                    editText.setText(grouped);
                    // The cursor always goes to the end, even after an edit in the middle.
                    editText.setSelection(grouped.length());
                    editText.addTextChangedListener(this);
                }
            }
        });
    }

    /** Shows text with the first occurrence of part in the given colour. */
    public static void partTextViewColor(TextView textView, String text, String part, int color) {
        SpannableString ss = new SpannableString(text);
        // Only the first occurrence is coloured; if part is absent, the text shows plain.
        int start = text.indexOf(part);
        if (start >= 0) {
            ss.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ss);
    }

    /** Shows text with the first occurrence of part clickable. */
    public static void partTextViewClick(TextView textView, String text, String part,
                                         final View.OnClickListener listener) {
        SpannableString ss = new SpannableString(text);
        int start = text.indexOf(part);
        if (start >= 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the link colour from the default drawing and removes only the
                    // underline.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ss);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Shows the unread message count kept in MainData; hidden when there is none. */
    public static void setMsgNuber(TextView badge) {
        MainData data = (MainData) MainData.getInstance();
        String num = data.getUnreadMsgNum();
        // Null, empty and "0" (spaces ignored) all mean no unread message.
        if (EmptyUtil.isEmpty(num) || "0".equals(num.trim())) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText(num);
            badge.setVisibility(View.VISIBLE);
        }
    }
}
