/*
 * Screen where the user answers security questions, or uses an email option, for a mobile number.
 * onCreateSupport reads the intent extras, and loadVerifyEncryped sends the request.
 * HouseListLoader passes the reply to a listener, which closes the screen when the list is empty
 * and otherwise calls setVerifyEncrypted. With more than three entries, a radio group switches
 * between the question fragment and an email fragment built from the fourth entry; otherwise only
 * the question fragment is shown. Both fragments get the same arguments and report a new sum back
 * through the FragmentCallBack methods.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ShortRentGetEncrytedApi;
import com.quavozo.app.api.impl.entity.EncryptedEntity;
import com.quavozo.app.api.impl.entity.ShortRentEncryptedEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.FragmentCallBack;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class VerifyEncryptedActivity extends BaseActivity implements FragmentCallBack{

	private Context mContext;
	private LoadingLayout loading_layout;
	private String password;
	private String mobile;
	private String sType;
	/**
	 * Starts as the response's checkNum and is replaced by each limitSum a fragment reports;
	 * fragments read it only when they are first built.
	 */
	private int sum;
	/**
	 * Entries from the response; when there are more than three, the one at index 3 is handed to
	 * the email fragment.
	 */
	private List<ShortRentEncryptedEntity> shortRentEncryptedEntities;
	private VerifyEncrypedFragment verifyEncrypedFragment = null;
	private VerifyEmailFragment verifyEmailFragment = null;
	private MainData mData = (MainData)MainData.getInstance();
	private LinearLayout RadioGrouplayout;
	private RadioGroup detail_radiogroup;
	private FragmentManager manager;
	/**
	 * Shared by the two show methods, hideAll and switchContent; each show method begins a new
	 * transaction before the other two write into it.
	 */
	FragmentTransaction transaction;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_verify);
		mContext = this.getContext();
		// Extras put by open; password and sType are only copied into fragment arguments, while
		// mobile is also sent with the request.
		password = getIntent().getStringExtra("password");
		mobile = getIntent().getStringExtra("mobile");
		sType = getIntent().getStringExtra("sType");

		SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText("验证密保问题");
		loading_layout = (LoadingLayout)findViewByID(R.id.loading_layout);
		initLoadingLayout();
		// The first fetch starts at once; the retry listener set in initLoadingLayout repeats the
		// same call.
		loadVerifyEncryped();
	}

	/**************************************************************************
	* 描述: 初始化加载布局
	**************************************************************************/
	private void initLoadingLayout() {
		loading_layout.setEmptyInfo("验证密保问题为空", R.drawable.ic_search_not_house);
		loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				loadVerifyEncryped();
			}
		});
	}

	/**************************************************************************
	* 描述: 加载密保问题数据
	**************************************************************************/
	private void loadVerifyEncryped() {
		// Without a connection only a toast appears, no request is made and the loading status is
		// left as it was.
		if(!NetworkUtil.hasConnectedActiveNetwork()){
			Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
		}else{
			loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
			ShortRentGetEncrytedApi api = new ShortRentGetEncrytedApi((VerifyEncryptedActivity)mContext, 8889);
			api.setMobile(mobile);
			api.execute(new HouseListLoader((VerifyEncryptedActivity) mContext, new OnHouseListLoadListener() {
				@Override
				public void onHouseListLoadException(Exception e) {
					loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				}
				@Override
				public void onHouseListLoadShowEnd(EncryptedEntity entity) {
					// Reached only with a non-null, non-empty entity, because HouseListLoader
					// turns null or empty results into the exception path.
					shortRentEncryptedEntities = entity.list;
					// An empty list leaves nothing to verify with, so the screen closes right
					// after the toast.
					if (EmptyUtil.isEmpty(shortRentEncryptedEntities)) {
						Toast.makeText(mContext, "抱歉，您未设置密保问题和邮箱，无法使用此方式进行验证如有问题请拨打客服电话：400-000-0000", Toast.LENGTH_LONG).show();
					    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
					    finish();
					}else{
						// checkNum is read only on this path, so the starting sum comes from a
						// successful load.
						sum = entity.checkNum;
						loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
						setVerifyEncrypted();
					}
				}
			}));
		}
	}
	/**************************************************************************
	* 描述: 设置VerifyEncrypted数据
	**************************************************************************/
	private void setVerifyEncrypted() {//查密保有电子邮箱  
		manager = getSupportFragmentManager();
		// Fragments already added under their class-name tag are found again, so a rebuilt
		// activity reuses them instead of adding copies.
		verifyEncrypedFragment = (VerifyEncrypedFragment) manager.findFragmentByTag(VerifyEncrypedFragment.class.getName());
		verifyEmailFragment = (VerifyEmailFragment) manager.findFragmentByTag(VerifyEmailFragment.class.getName());
		// For example, four entries show both radio options, while three or fewer go straight to
		// the question fragment.
		if(shortRentEncryptedEntities.size() > 3){
			RadioGrouplayout = (LinearLayout) findViewByID(R.id.RadioGrouplayout);
			detail_radiogroup = (RadioGroup) findViewByID(R.id.detail_radiogroup);
			RadioGrouplayout.setVisibility(View.VISIBLE);
			// The listener is registered before the first button is checked, so that check fires
			// it and displays the initial fragment.
			radioGroupChange();		
			((RadioButton)detail_radiogroup.getChildAt(0)).setChecked(true); 
		}else{//查密保没有电子邮箱
			showFirstFragment();
		}
	}
	/**************************************************************************
	* 描述: RadioButton Fragment的切换
	**************************************************************************/
	private void radioGroupChange() {
		detail_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.one_radio:
					showFirstFragment();
					break;
				case R.id.two_radio:
					// Reachable only when the radio group is shown, which guarantees the index 3
					// used by showSecondFragment exists.
					showSecondFragment();
					break;
				default:
					break;
				}
			}
		});
	}

	private void showFirstFragment() {
		// Begin a fresh transaction first; hideAll and switchContent both write into this field,
		// and switchContent commits it.
		transaction = manager.beginTransaction();
		hideAll();
		// Arguments are built only once; later calls reuse the fragment, which keeps the sum it
		// was created with and gets updates through callbackFromFragment1.
		if (verifyEncrypedFragment == null) {
			verifyEncrypedFragment = new VerifyEncrypedFragment();
			Bundle bundle= new Bundle();
			bundle.putSerializable("shortRentEncryptedEntities", (Serializable)shortRentEncryptedEntities);
			bundle.putString("password", password);
			bundle.putString("mobile", mobile);
			bundle.putString("sType", sType);
			bundle.putInt("sum", sum);
			verifyEncrypedFragment.setArguments(bundle);
		}
		switchContent(verifyEncrypedFragment);
	}
	private void showSecondFragment() {
		transaction = manager.beginTransaction();
		hideAll();
		if (verifyEmailFragment == null) {
			verifyEmailFragment = new VerifyEmailFragment();
			Bundle bundle= new Bundle();
			// Only the fourth entry goes here; e.g. if the question fragment reported limitSum 2
			// before the email tab is first chosen, this fragment starts with sum 2.
			bundle.putSerializable("ShortRentEncryptedEntity", shortRentEncryptedEntities.get(3));
			bundle.putString("password", password);
			bundle.putString("mobile", mobile);
			bundle.putString("sType", sType);
			bundle.putInt("sum", sum);
			verifyEmailFragment.setArguments(bundle);
		}
		switchContent(verifyEmailFragment);
	}

	private void hideAll() {
		// Null checks skip fragments not yet created; hiding the fragment about to be shown is
		// undone by show in the same transaction.
		if (verifyEncrypedFragment != null) {
			transaction.hide(verifyEncrypedFragment);
		}
		if (verifyEmailFragment != null) {
			transaction.hide(verifyEmailFragment);
		}
	}
    private void switchContent(SupportFragment fragment){
    	transaction.setCustomAnimations(android.R.anim.fade_in,  
    			android.R.anim.fade_out);
    	// The first display adds the fragment under the class-name tag that setVerifyEncrypted
    	// looks up, and later displays only show it; either branch commits.
    	if(!fragment.isAdded()){
    		transaction.add(R.id.add_content, fragment, fragment.getClass().getName()).commit();
    	}else{
    		transaction.show(fragment).commit();
    	}
    }
	/**
	 * Receives the fetch outcome: an entity with results, or an exception that is null when the
	 * reply held no usable data.
	 */
	public interface OnHouseListLoadListener {
		void onHouseListLoadShowEnd(EncryptedEntity entity);

		void onHouseListLoadException(Exception e);
	}

	/**
	 * Adapts the API callback to OnHouseListLoadListener, calling exactly one listener method per
	 * response.
	 */
	private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<EncryptedEntity> {
		private WeakReference<VerifyEncryptedActivity> mActivityRef;
		private OnHouseListLoadListener onHouseListLoadListener;

		public HouseListLoader(VerifyEncryptedActivity activity, OnHouseListLoadListener onHouseListLoadListener) {
			mActivityRef = new WeakReference<VerifyEncryptedActivity>(activity);
			this.onHouseListLoadListener = onHouseListLoadListener;
		}
		@Override
		protected void onShowEnd(ApiResponse<EncryptedEntity> result,Exception exception, SocketApiResponse.SARespFrom from) {
			super.onShowEnd(result, exception, from);
			// An exception goes to the failure status; a response that is not ok, or has no entity
			// or empty result, also goes to the failure status so the retry option is offered.
			if (exception != null) {
				onHouseListLoadListener.onHouseListLoadException(exception);
				return;
			} else if (result != null && result.isOk()) {
				ApiResponse.Entity<EncryptedEntity> data = result.getEntity();
				if (data != null) {
					if (!EmptyUtil.isEmpty(data.result)) {
						this.onHouseListLoadListener.onHouseListLoadShowEnd(data.result);
						return;
					}
				}
			}
			// Passing null tells the listener that the failure came from the response content
			// rather than from a thrown exception.
			onHouseListLoadListener.onHouseListLoadException(null);
		}
	}

	/**************************************************************************
	* 描述:打开验证密保问题activity

	* @param activity
	* @param password  密码
	* @param mobile    手机号
	**************************************************************************/
	public static void open(Activity activity, String password, String mobile, String sType, int forresult){
		// The result of this screen returns to the caller's onActivityResult with forresult as the
		// request code.
		Intent intent = new Intent(activity, VerifyEncryptedActivity.class);
		intent.putExtra("password", password);
		intent.putExtra("mobile", mobile);
		intent.putExtra("sType", sType);
		activity.startActivityForResult(intent, forresult);
	}

	/** 
	* @Description: from Fragment1
	* @param limitSum  
	* @see com.quavozo.app.util.FragmentCallBack#callbackFromFragment1(int)  
	*/ 
	@Override
	public void callbackFromFragment1(int limitSum) {
		// Stores the count so a fragment created later starts from it, then updates the question
		// fragment if it exists.
		sum = limitSum;
		if(!EmptyUtil.isEmpty(verifyEncrypedFragment)){
			verifyEncrypedFragment.showLimitText(limitSum);
		}
	}

	/** 
	* @Description: from Fragment2
	* @param limitSum  
	* @see com.quavozo.app.util.FragmentCallBack#callbackFromFragment2(int)  
	*/ 
	@Override
	public void callbackFromFragment2(int limitSum) {
		// Same as callbackFromFragment1 but for the email fragment; both write the one shared sum.
		sum = limitSum;
		if(!EmptyUtil.isEmpty(verifyEmailFragment) ){
			verifyEmailFragment.showLimitText(limitSum);
		}
	}


}
