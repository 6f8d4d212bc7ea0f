/*
 * Basic dialog that inflates select_age and, in onCreate, shows the title passed to the
 * constructor in its select text view.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quavozo.app.R;

public class Mydialog extends Dialog {
	public  String mTitle;
	/**
	 * Stays null until the dialog is first shown and onCreate runs.
	 */
	public  TextView mSelect;
	 int id;
	
	public Mydialog(Context context, int id,String title) {
		super(context);
		this.id =id;
		this.mTitle = title;
				
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_age);
		mSelect = (TextView) findViewById(R.id.select);
		mSelect.setText(mTitle);
	}
	 

}
