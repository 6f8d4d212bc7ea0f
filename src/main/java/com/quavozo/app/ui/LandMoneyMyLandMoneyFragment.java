/*
 * Builds the landlord account screen and fills it with money totals and a listing summary fetched
 * for the logged-in user. Each onResume checks the login state in the shared MainData. When logged
 * out it only shows the login banner; when logged in it shows the account row and starts a
 * request. The static callback reports back through onRecommendHouseCallbackEnd, which fills the
 * amounts and sets the LoadingLayout status. The same fragment is the click listener for every
 * tile, and most tiles send a logged-out user to the login screen instead of their target.
 * onViewCreated must bind the views and listeners before onResume runs, because the login check
 * and the load use those fields.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyInformationApi;
import com.quavozo.app.api.impl.entity.LandMoneyInformationEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.RentMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class LandMoneyMyLandMoneyFragment extends SupportFragment implements View.OnClickListener {
	/**
	 * Process-wide MainData singleton. Login state and the user are read from it on every use,
	 * never cached here, so a login made in another screen takes effect here on the next resume.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private View ll_share;
	private ImageView iv_share_close;
	private TextView tv_share;
	/**
	 * The static callback class reaches it through the fragment it holds. It points at the view
	 * of this instance.
	 */
	private LoadingLayout mLoadingLayout;
	private SupportBarFragment mSupportBar;
	private TextView tv_landlord_login; // 立马登录
	private View ll_landlord_login;  //隐藏顶部

	private TextView tv_subsidies; // 优惠券
	private View rl_subsidies;
	private TextView tv_guarantee_money; // 保证金
	private View ll_guarantee_money;
	private TextView tv_rent; // 房租
	private View ll_rent;

	private TextView tv_landlord_account; // 登录帐号
	private TextView tv_release; // 发房数量

	private View rl_release_house; // 发布房源
	private View rl_photo_house; // 拍照发房
	private View rl_phone_house; // 电话发房
	private View rl_exclusive_entrust;
	private View rl_management_house; // 房源管理
	private View tv_about; // 关于房东会
	private TextView tv_about_vip;
	private View rl_network_economic;
	private View rl_look_virtual_equity;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.land_money_main_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run before setClick, since setClick dereferences the fields initView
		// assigns. A null there would throw.
		initView();
		setClick();
	}

	/**
	 * Logged out: only visibility changes and no request is sent. Logged in: the account row is
	 * filled first, then loadData starts the request.
	 */
	private void isLogin() {
		if (!mData.getUserData().isUserLogin()) {
			setToNoLoggedIn();
		} else {
			
			setToLoginIn();
			loadData();
		}
	}

	private void initView() {
		mSupportBar = new SupportBarFragment(this);
		mSupportBar.getTitle().setText("我的保真房");
		mSupportBar.getView().findViewById(R.id.supportBar).setBackgroundColor(getResources().getColor(R.color.colorff6600));
		tv_subsidies = (TextView) findViewByID(R.id.tv_subsidies);
		tv_landlord_login = (TextView) findViewByID(R.id.tv_landlord_login);
		tv_guarantee_money = (TextView) findViewByID(R.id.tv_guarantee_money);
		tv_rent = (TextView) findViewByID(R.id.tv_rent);
		tv_release = (TextView) findViewByID(R.id.tv_release);

		rl_release_house = findViewByID(R.id.rl_release_house);
		rl_photo_house = findViewByID(R.id.rl_photo_house);
		rl_phone_house = findViewByID(R.id.rl_phone_house);
		rl_exclusive_entrust = findViewByID(R.id.rl_exclusive_entrust);
		ll_landlord_login = findViewByID(R.id.ll_landlord_login);
		ll_guarantee_money = findViewByID(R.id.ll_guarantee_money);
		rl_subsidies = findViewByID(R.id.rl_subsidies);
		ll_rent = findViewByID(R.id.ll_rent);
		
		rl_management_house = findViewByID(R.id.rl_management_house);
		// This field holds the rl_about_fidelity_room view, typed as a plain View, so onClick
		// matches it under that id.
		tv_about = findViewByID(R.id.rl_about_fidelity_room);
		tv_about_vip = (TextView) findViewByID(R.id.tv_about_vip);
		
		rl_network_economic = findViewByID(R.id.rl_network_economic);
		rl_look_virtual_equity = findViewByID(R.id.rl_look_virtual_equity);

		tv_landlord_account = (TextView) findViewByID(R.id.tv_landlord_account);
		tv_share = (TextView) findViewByID(R.id.tv_share);
		iv_share_close = (ImageView) findViewByID(R.id.iv_share_close);
		ll_share = findViewByID(R.id.ll_share);
		
		mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
		// Retry calls loadData directly without checking login again. loadData reads
		// getLoginUser(false).userId.
		mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				loadData();
			}
		});
	}

	/**
	 * Switches the layout to loading, then sends a new request whose callback holds this fragment
	 * weakly. Each call starts its own request, and nothing here cancels an earlier one.
	 */
	protected void loadData() {
		mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		LandMoneyInformationApi api = new LandMoneyInformationApi(this);
		
		api.setUserId(mData.getUserData().getLoginUser(false).userId);
		api.execute(new RecommendHouseCallback(this));
	}

	/**
	 * Hides only the coupon row and shows the login banner. The amount and release texts keep
	 * whatever they last displayed.
	 */
	private void setToNoLoggedIn() {
		rl_subsidies.setVisibility(View.GONE);

		ll_landlord_login.setVisibility(View.VISIBLE);
	}

	private void setToLoginIn() {
		rl_subsidies.setVisibility(View.VISIBLE);
		ll_landlord_login.setVisibility(View.GONE);
		// The mobile number of the login user is shown as the account name.
		String mobile = mData.getUserData().getLoginUser(false).mobile;
		tv_landlord_account.setText(mobile);
	}

	private void setClick() {
		tv_landlord_login.setOnClickListener(this);
		rl_release_house.setOnClickListener(this);
		rl_photo_house.setOnClickListener(this);
		rl_phone_house.setOnClickListener(this);
		rl_exclusive_entrust.setOnClickListener(this);
		rl_subsidies.setOnClickListener(this);
		ll_rent.setOnClickListener(this);
		ll_guarantee_money.setOnClickListener(this);
		rl_management_house.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_about_vip.setOnClickListener(this);
		
		rl_network_economic.setOnClickListener(this);
		rl_look_virtual_equity.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		iv_share_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. The three record screens receive a kind code: 1 for guarantee
		// money, 2 for coupons, 3 for rent.
		switch (v.getId()) {
		case R.id.rl_subsidies:
			if (!mData.getUserData().isUserLogin()) {
				userLogin();
			} else {
				LandMoneyDetailRecordActivity.open(getSupportActivity(), 2);
			}
			break;
		case R.id.tv_landlord_login:
			userLogin();
			break;
		case R.id.ll_guarantee_money:
			if (!mData.getUserData().isUserLogin()) {
				userLogin();
			} else {
				LandMoneyDetailRecordActivity.open(getSupportActivity(), 1);
			}
			break;
		case R.id.ll_rent:
			if (!mData.getUserData().isUserLogin()) {
				userLogin();
			} else {
				LandMoneyDetailRecordActivity.open(getSupportActivity(), 3);
			}
			break;
		case R.id.rl_release_house:
			if (!mData.getUserData().isUserLogin()) {
				userLogin();
			} else {
				PublishHouseActivity.open(getSupportActivity(), 0);
			}
			break;
		case R.id.rl_photo_house:
			if (!mData.getUserData().isUserLogin()) {
				userLogin();
			} else {
				Intent intent2 = new Intent(getSupportActivity(), PublishRentPictrueHouseActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.rl_phone_house:
			if (!mData.getUserData().isUserLogin()) {
				userLogin();
			} else {
				// Only opens a confirm dialog with this title, text and number. Nothing is dialed
				// until OK is tapped.
				callPhone("电话发房", "确定要电话发房吗？", "4000000000");
			}
			break;
		case R.id.rl_management_house:
			if (!mData.getUserData().isUserLogin()) {
				userLogin();
			} else {
				Intent intent4 = new Intent(getSupportActivity(), LandlordMyHouseActivity.class);
				startActivity(intent4);
			}
			break;
		case R.id.rl_about_fidelity_room:
			// The about, broker, VIP and share entries below open without any login check.
			LandMoneyAboutFDBActivity.open(getSupportActivity(), Host.RICH_FANGDONG_URL, "--");
			break;
		case R.id.rl_exclusive_entrust:
			if (!mData.getUserData().isUserLogin()) {
				userLogin();
			} else {
				VipKyjActivity.open(getSupportActivity());
			}
			break;
		
		case R.id.rl_network_economic:
			startActivity(new Intent(getActivity(), BrokersIntroductionActivity.class));
			break;
		case R.id.tv_about_vip:
			LandLordMemberActivity.open(getSupportActivity(), "关于房东会员");
			break;
		case R.id.iv_share_close:
			// The share banner is hidden only on this view instance. Nothing in this method stores
			// the choice.
			ll_share.setVisibility(View.GONE);
			break;
		case R.id.tv_share:
			PublishHouseSuccessfulActivity.startShare(getSupportActivity());
			break;
		default:
			break;
		}
	}

	private void userLogin() {
		Intent intent = new Intent(getSupportActivity(), UserLoginActivity.class);
		startActivity(intent);
	}

	private void openSingleEntrust() {
		// Exact string comparison against the selected city name. Any other city, or a null city,
		// falls to the toast.
		if ("北京".equals(mData.getCitySelected()) || "上海".equals(mData.getCitySelected())) {
			Intent intent = new Intent(getSupportActivity(), ServiceExclusiveActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(getSupportActivity(), "此功能仅限上海和北京地区开通  其他地区用户请耐心等耐！", Toast.LENGTH_SHORT).show();
		}
	}

	private void callPhone(final String title, final String content, final String phone) {
		// The anonymous FreeDialog subclass fills the title and text and wires both buttons inside
		// onCreate, so setup happens when the dialog is created, not in this method.
		FreeDialog dialog = new FreeDialog(getSupportActivity(), R.layout.main_activity_phone_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView titleText = (TextView) findViewByID(R.id.title);
				titleText.setText(title);
				TextView contentText = (TextView) findViewByID(R.id.content);
				contentText.setText(content);
				findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						// ACTION_DIAL opens the dialer with the "tel:" number prefilled, and the
						// user still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
						// The qualified this picks the fragment, not the dialog, so the fragment
						// starts the dialer.
						LandMoneyMyLandMoneyFragment.this.startActivity(intent);
					}
				});
			}
		};
		// Tapping outside closes the dialog just like Cancel.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Holds the fragment only weakly, so a request still in flight does not keep a destroyed
	 * fragment alive. It updates the loading layout only while the fragment is still reachable.
	 */
	private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<LandMoneyInformationEntity> {

		private WeakReference<LandMoneyMyLandMoneyFragment> mActivityRef;

		public RecommendHouseCallback(LandMoneyMyLandMoneyFragment activity) {
			mActivityRef = new WeakReference<>(activity);
			setFlagShow(4);
		}

		private LandMoneyMyLandMoneyFragment getMainFragment() {
			return mActivityRef.get();
		}

		/**
		 * Does nothing once the fragment has been collected, so a late response cannot touch a
		 * dead view.
		 */
		private static void setStatus(LandMoneyMyLandMoneyFragment activity, LoadingLayout.Status status) {
			if (activity != null) {
				activity.mLoadingLayout.setLoadingStatus(status);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<LandMoneyInformationEntity> result, Exception exception, SocketApiResponse.SARespFrom from) {
			// On AppUpgradeReceivedException all handling is skipped: no status change and no
			// toast.
			if (!(exception instanceof AppUpgradeReceivedException)) {
				LandMoneyMyLandMoneyFragment activity = getMainFragment();
				if (activity != null) {
					// The fragment handler runs first and may set a status itself. The branch
					// below then sets the status again, and that later value is what remains.
					activity.onRecommendHouseCallbackEnd(result, exception, from);
				}

				if (ExceptionUtil.isNetworkException(exception)) {
					// 网络异常，加载失败
					ToastUtil.showShort("网络连接失败，请重试");
					setStatus(activity, LoadingLayout.Status.loading_failed);
				} else if (result != null && result.isOk()) {
					setStatus(activity, LoadingLayout.Status.loading_success);
				} else {
					setStatus(activity, LoadingLayout.Status.loading_failed);
					// The failure toast needs a fragment that is still attached to an activity.
					if (activity != null && activity.getActivity() != null) {
						Toast.makeText(activity.getActivity(), "加载失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	public void onRecommendHouseCallbackEnd(ApiResponse<LandMoneyInformationEntity> result, Exception exception, SocketApiResponse.SARespFrom from) {
		// A successful result with a non-null entity.result fills the views. A successful but
		// empty result marks failure. A failed result marks failure only when from is non-null;
		// otherwise the status is left for the callback to set.
		if (result != null && result.isOk()) {
			ApiResponse.Entity<LandMoneyInformationEntity> entity = result.getEntity();
			if (entity != null && entity.result != null) {
				LandMoneyInformationEntity mEquityInfo = entity.result; // 获取权益信息
				updateEquityInfoUI(mEquityInfo);
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
			} else {
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			}
		} else if (from != null) {
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
		}
	}
	/**
	 * 更新界面显示数据
	 */
	private void updateEquityInfoUI(LandMoneyInformationEntity mEquityInfo) {
		
		// Each amount string is parsed with Double.parseDouble and formatted by
		// RentMoneyUtil.addComma. A null or empty string shows "0", and text that is not numeric
		// makes parseDouble throw NumberFormatException.
		if (!TextUtils.isEmpty(mEquityInfo.bondMoney)) {
			tv_guarantee_money.setText(RentMoneyUtil.addComma(Double.parseDouble(mEquityInfo.bondMoney)));
		} else {
			tv_guarantee_money.setText("0");
		}
		if (!TextUtils.isEmpty(mEquityInfo.rentMoney)) {
			double parseDouble = Double.parseDouble(mEquityInfo.rentMoney);
			tv_rent.setText(RentMoneyUtil.addComma(parseDouble));
		} else {
			tv_rent.setText("0");
		}
		if (!TextUtils.isEmpty(mEquityInfo.freeGiftMoney)) {
			tv_subsidies.setText(RentMoneyUtil.addComma(Double.parseDouble(mEquityInfo.freeGiftMoney)));
		} else {
			tv_subsidies.setText("0");
		}
		// Set only when both counts are non-empty, otherwise the earlier text stays. For example,
		// publishHouseNum "5" and viewNum "12" give "您总共发布了5套房源， 总共有12人关注".
		if (!TextUtils.isEmpty(mEquityInfo.viewNum) && !TextUtils.isEmpty(mEquityInfo.publishHouseNum)) {
			String viewNum = mEquityInfo.viewNum;
			String publishHouseNum = mEquityInfo.publishHouseNum;
			tv_release.setText("您总共发布了" + publishHouseNum + "套房源， " + "总共有" + viewNum + "人关注");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. Returning from the login screen therefore switches the layout and
		// loads, and each resume while logged in sends another request.
		isLogin();
		
	}

}
