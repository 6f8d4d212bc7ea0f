/*
 * Lets a landlord send an objection text for one purchased service, identified by a concatGuid
 * that open passes as an intent extra. Empty text is refused with a toast; otherwise the screen
 * shows loading and sends LandlordSubmitObjectionApi. RecommendHouseCallback then either opens the
 * success screen and finishes this one, or ends loading and shows a duplicate or failure toast.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandlordSubmitObjectionApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 房东--提交异议
 * 
 */
public class LandlordSubmitObjectionActivity extends SupportActivity {

	public static int COMPLAINT_SUCCESS = 998 ;
	// 详细内容
	private EditText mDetailEdit;
	 
	private String mDetailEditStr;
	private String concatGuid ; //购买服务流水单号
	/**
	 * The extra key must match the one getIntentData reads.
	 */
	public static void open(Activity activity , String concatGuid) {
		Intent intent = new Intent(activity, LandlordSubmitObjectionActivity.class);
		intent.putExtra("extra_buy_service_flag_demend", concatGuid);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_landlord_submit_objection);
		
		mDetailEdit = (EditText)findViewByID(R.id.detailEdit);
		SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText("提交异议");
		mLoadingLayout = findViewByID(R.id.loading_layout);
		mSumbit = findViewById(R.id.sumbit);
		
		mSumbit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is copied into mDetailEditStr on click, and uploadData sends that copy,
				// not the live field.
				mDetailEditStr = mDetailEdit.getText().toString();
				if(EmptyUtil.isEmpty(mDetailEditStr)){
					ToastUtil.showShort(getString(R.string.no_content));
				}else{
					uploadData();
				}
			}
		});
		// Runs before any click can upload, so concatGuid is set when uploadData reads it. It
		// stays null if the extra is missing.
		getIntentData();
	}
	private void getIntentData(){
		Intent in = getIntent();
		if(null != in){
			concatGuid = in.getStringExtra("extra_buy_service_flag_demend");
		}
	}
	protected void uploadData() {
		// Loading status is set before the request; only the callback's non-success branches set
		// it back.
		mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		LandlordSubmitObjectionApi api = new LandlordSubmitObjectionApi(this);
		api.setContent(mDetailEditStr) ;
		api.setConcatGuid(concatGuid);
		api.execute(new RecommendHouseCallback(this));
	}
	
	/**
	 * Loading view of this screen; the callback reaches it through its weak activity reference.
	 */
	private LoadingLayout mLoadingLayout;
	private View mSumbit;
	/**
	 * Static, with a weak reference, so the pending request does not keep the activity reachable.
	 * The activity may be gone by the time the response arrives.
	 */
	private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
		private WeakReference<LandlordSubmitObjectionActivity> mActivityRef;

		public RecommendHouseCallback(LandlordSubmitObjectionActivity landlordSubmitObjectionActivity) {
			mActivityRef = new WeakReference<LandlordSubmitObjectionActivity>(landlordSubmitObjectionActivity);
			setFlagShow(4);
		}

		private LandlordSubmitObjectionActivity getMainFragment() {
			return mActivityRef.get();
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
			// An AppUpgradeReceivedException skips all handling below.
			if (!(exception instanceof AppUpgradeReceivedException)) {
				LandlordSubmitObjectionActivity activity = getMainFragment();
				if (null != result) {
					if (null != activity && result.isOk() ) {
						LandlordSubmitObjectionSuccessActivity.open(getMainFragment());
						getMainFragment().finish();
					}else if(result.getStatusCode() == -8){
						if (null != activity) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
						ToastUtil.showLong("您已提交过，请不要重复提交");
					}else{
						if (null != activity) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
						ToastUtil.showLong("提交失败");
					}
				}else{
					if (null != activity) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
					ToastUtil.showLong("提交失败");
				}
			}
		}
	}
}
