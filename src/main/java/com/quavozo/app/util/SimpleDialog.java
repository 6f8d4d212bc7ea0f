/*
 * Base dialog that, once created, binds its title, content and two button views from the layout
 * into public fields, then calls the subclass's no-argument onCreate to fill them in.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.widget.FreeDialog;

public abstract class SimpleDialog extends FreeDialog {
    public TextView title;
    public TextView content;

    public View btnOk;
    public View btnCancel;

    public TextView btnOkText;
    public TextView btnCancelText;

    public SimpleDialog(Context context, int layoutResID) {
        super(context, layoutResID);
    }

    public SimpleDialog(Context context, int layoutResID, int animStyle) {
        super(context, layoutResID, animStyle);
    }

    /**
     * Uses simple_dialog by default; a custom layoutResID is searched for the same ids.
     */
    public SimpleDialog(Context context) {
        this(context, R.layout.simple_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = (TextView) findViewByID(R.id.dialogTitle);
        content = (TextView) findViewByID(R.id.dialogContent);
        btnOk = findViewByID(R.id.btnOk);
        btnOkText = (TextView) findViewByID(R.id.btnOkText);
        btnCancel = findViewByID(R.id.btnCancel);
        btnCancelText = (TextView) findViewByID(R.id.btnCancelText);
        // Runs last, so every field is already assigned when subclass code uses it.
        this.onCreate();
    }

    protected abstract void onCreate();
}
