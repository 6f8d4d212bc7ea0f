/*
 * A LinearLayout that wraps an inflated EditText and a counter showing how many characters remain
 * of a maximum, 50 unless changed. After each edit the trimmed text is measured. If it is too long
 * it is cut back to the maximum, the cursor is moved to the end and a short toast is shown.
 * Otherwise the counter shows the maximum minus the trimmed length. The hint comes from an XML
 * attribute when one is given, else a default prompt.
 */
package com.quavozo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.util.ToastUtil;

import support.vx.util.EmptyUtil;

public class RemainNumEditText extends LinearLayout {
    private String mHint;
    private EditText input_et;
    private TextView show_remain_num;
    private int mMaxSize = 50;

    private Context mContext;

    public RemainNumEditText(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public RemainNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Attributes must be read before initView, which uses mHint to set the hint; the
        // one-argument constructor leaves mHint null and so gets the default prompt.
        dealAttr(attrs);
        initView();
    }

    private void dealAttr(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.RemainNumEditText);
        // Index 0 is the first attribute declared in the RemainNumEditText styleable.
        mHint = typedArray.getString(0);
        typedArray.recycle();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.remain_number_edittext, this);
        input_et = (EditText) findViewById(R.id.input_et);
        show_remain_num = (TextView) findViewById(R.id.show_remain_num);
        // Fills the counter with the full quota before anything is typed.
        setMaxSize(mMaxSize);
        addListener();
        input_et.setHint(EmptyUtil.isEmpty(mHint) ? "请输入..." : mHint);

    }

    private void addListener() {
        input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is taken after trimming, so leading and trailing spaces are not counted;
                // with a maximum of 50, 52 characters ending in two spaces count as 50 and show 0
                // remaining.
                String value = input_et.getText().toString().trim();
                int length = value.length();
                if (length > mMaxSize) {
                    // setText fires this watcher again; with a maximum of 50 and 55 typed
                    // characters, the second pass sees 50 and sets the counter to 0.
                    input_et.setText(value.substring(0, mMaxSize));
                    input_et.setSelection(mMaxSize);
                    ToastUtil.showShort("您输入的内容超过最大长度");
                } else {
                    show_remain_num.setText(mContext.getString(R.string.remain_input_num, mMaxSize - length));
                }
            }
        });
    }

    public void setHint(String hint) {
        input_et.setHint(hint);
    }

    public void setHint(int hintRes) {
        input_et.setHint(hintRes);
    }

    public void setMaxSize(int maxSize) {
        // The counter is reset to the full maximum without looking at the text already entered.
        this.mMaxSize = maxSize;
        show_remain_num.setText(mContext.getString(R.string.remain_input_num, mMaxSize));
    }

    public String getText() {
        return input_et.getText().toString().trim();
    }

    public void setText(String text) {
        // Null or empty input leaves the current content in place instead of clearing it.
        if (!EmptyUtil.isEmpty(text)) {
            input_et.setText(text);
        }
    }
}
