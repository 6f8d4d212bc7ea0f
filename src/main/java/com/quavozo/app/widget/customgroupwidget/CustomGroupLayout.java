/*
 * Row widget with a key label, a value text with hint, an optional icon and an extra text that
 * stays as laid out until set or hidden. Values come from XML attributes when inflated from a
 * layout and can be changed later through the setters, which update both the stored string and the
 * shown text.
 */
package com.quavozo.app.widget.customgroupwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;

public class CustomGroupLayout extends LinearLayout {

	private TextView mKeyTv;
	private TextView mValueTv;
	private TextView mAddAgainTv;
	private ImageView mIconIv;

	private String mKey;
	private String mValue;
	private String	mHint;
	private Drawable mIcon;


	public CustomGroupLayout(Context context) {
		super(context);

		// Built in code, so key, value, hint and icon start null: empty texts and the icon hidden.
		initView(context);
	}

	public CustomGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the attributes by index in the styleable's order: key, value, hint, icon. The
		// TypedArray is recycled before initView, which only uses the copied fields.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGroupLayout);
		mKey = a.getString(0);
		mValue = a.getString(1);
		mHint  = a.getString(2);
		mIcon  = a.getDrawable(3);
		a.recycle();
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_custom_group, this);
		// In the layout editor the layout is inflated but no views are looked up or filled.
		if (!isInEditMode()) {
			mKeyTv = (TextView) findViewById(R.id.key_tv);
			mValueTv = (TextView) findViewById(R.id.value_tv);
			mAddAgainTv = (TextView) findViewById(R.id.add_again_tv);
			mIconIv = (ImageView) findViewById(R.id.icon_iv);

			mKeyTv.setText(mKey);
			mValueTv.setText(mValue);
			mValueTv.setHint(mHint);
			// No icon attribute means the image view takes no space in the row.
			if (mIcon == null){
				mIconIv.setVisibility(View.GONE);
			}else {
				mIconIv.setVisibility(View.VISIBLE);
				mIconIv.setImageDrawable(mIcon);
			}
		}
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String mValue) {
		this.mValue = mValue;
		mValueTv.setText(this.mValue);
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String mKey) {
		this.mKey = mKey;
		mKeyTv.setText(this.mKey);
	}

	public void setAgainText(String content) {
		mAddAgainTv.setVisibility(View.VISIBLE);
		mAddAgainTv.setText(content);
	}

	public void setAgainText(int redId) {
		mAddAgainTv.setVisibility(View.VISIBLE);
		mAddAgainTv.setText(redId);
	}

	public void hideAgainText() {
		mAddAgainTv.setVisibility(View.GONE);
	}
	/**设置默认的文字样式**/
	public void setValueDefauleStyle(){
		mValueTv.setTextColor(getContext().getResources().getColor(R.color.color666666));
		// Size is in scaled pixels, as TextView.setTextSize(float) uses sp.
		mValueTv.setTextSize(15);
	}
}
