/*
 * Shows the screen that confirms a completed purchase and offers follow-up actions.
 * onCreateSupport inflates the layout and reads the integer "type" extra that open() stores.
 * initView fills the texts, with extra text for type 300, and setClick then wires the three
 * buttons to onClick. onClick either starts another screen or calls startShare, which builds a
 * ShareMessage from string resources, the PHP host address and the logged-in user's mobile.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.util.EncryptedDialogUtils;
import com.quavozo.app.util.MD5UtilAPP;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.util.TextViewUtil;

import support.vx.app.SupportBar;

public class VipKyjSuccessActivity  extends BaseActivity implements View.OnClickListener {

	private SupportBar mSupportBar;
	private TextView tv_description;
	private Button btn_share;
	private Button btn_look_house;
	private TextView tv_send;
	private int type;
	private TextView tv_description_one;
	private Button btn_look_ticket;

    private MainData mData = (MainData)MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_new_vip_success);
		mSupportBar = new SupportBar(this.getContext());
		mSupportBar.getTitle().setText("购买成功");
		// When the extra is missing this is 100, which keeps the 220 wording; initView treats only
		// 300 differently.
		type = getIntent().getIntExtra("type", 100);
		initView();
		setClick();
		EncryptedDialogUtils.getUserIsEncrypted(this);
	}

	private void initView() {
		tv_description = (TextView)findViewByID(R.id.tv_description);

		// Sets the default description first so the type-300 branch below can replace it; if the
		// order were swapped, the 660 text would be lost.
		tv_description.setText(Html.fromHtml("您获得<font color='#ff6600'>220闪租券</font>一张，赠送免费查看<font color='#ff6600'>60套</font>房源"));
		btn_share = (Button)findViewByID(R.id.btn_share);
		btn_look_house = (Button)findViewByID(R.id.btn_look_house);
		btn_look_ticket = (Button)findViewByID(R.id.btn_look_ticket);

		tv_description_one = (TextView)findViewByID(R.id.tv_description_one);
		tv_description_one.setText(Html.fromHtml("您每天可以免费查看<font color='#ff6600'>10套</font>\n房东房源"));

		TextView price = (TextView)findViewByID(R.id.price);
		// Any type other than 300 keeps the price that the layout declares along with the 220
		// description.
		if (type == 300) {
			price.setText("660");
			tv_description.setText(Html.fromHtml("您获得<font color='#ff6600'>660闪租券</font>一张，赠送免费查看<font color='#ff6600'>60套</font>房源"));
		}

		tv_send = (TextView)findViewByID(R.id.tv_send);

		// Only the "10元" part of the sentence takes the colorff6600 resource color; the rest keeps
		// the view's default color.
		TextViewUtil.partTextViewColor(tv_send,"恭喜您获得10元快币，使用电脑登陆“一元划算”promo.example参与活动。","10元", getResources().getColor(R.color.colorff6600));
	}

	private void setClick() {
		btn_share.setOnClickListener(this);
		btn_look_house.setOnClickListener(this);
		btn_look_ticket.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_look_house:
				//跳转到新房列表
				Intent intent = new Intent(getContext(), NewHouseListActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_look_ticket:
				//跳转到闪租券界面
				RentalCouponsInfoListActivity.open(getContext(),"107");
				break;
			case R.id.btn_share:
				startShare();
				break;
		}
	}

	private void startShare() {
		ShareMessage shareMessage = new ShareMessage(getContext());
		shareMessage.setShareTitle(getResources().getString(R.string.VipShareTitle));
		shareMessage.setShareMessage(getResources().getString(R.string.recommend_kyj_vip));
		shareMessage.setShareImageUrl(Host.getPHPAddress()+"static/Resource/ServerImg/" + "success.jpg");
		// The share link ends with the login user's mobile after MD5UtilAPP.md5Mobile, appended to
		// the PHP host address.
		shareMessage.setShareUrl(Host.getPHPAddress()+"index.php/sz/index?mobile=" + MD5UtilAPP.md5Mobile(mData.getUserData().getLoginUser(
				false).mobile));
		shareMessage.startShare(true);
	}
	/**
	 * Entry point for callers; the type passed here is read back under the same "type" key in
	 * onCreateSupport.
	 */
	public static void open(Context context, int type) {
		Intent intent = new Intent(context, VipKyjSuccessActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

}
