/*
 * Drives the paged, pull-to-refresh list of houses and their hired brokers shown inside
 * UserBrokerRentActivity, in one of three modes chosen by mType (the constructor's comment at
 * mType lists them). The constructor wires the views and starts the first load. SearchOptions
 * keeps the paging state and creates one ListContentLoader per request. That loader calls
 * BrokerUserHouseApi and reports back through OnHouseListLoadListener to onApiEnd, which fills
 * DataAdapter and sets the loading layout and the has-more flag. Each house row nests a
 * DataSubAdapter of broker rows whose buttons open confirmation dialogs; after a successful submit
 * these reload the list.
 */
package com.quavozo.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerUserHouseApi;
import com.quavozo.app.api.impl.entity.BrokerEntry;
import com.quavozo.app.api.impl.entity.BrokerHouseEntry;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.BrokerApplyDrawbackActivity;
import com.quavozo.app.ui.BrokerPublishCommentActivity;
import com.quavozo.app.ui.BrokerPublishComplaintActivity;
import com.quavozo.app.ui.LandMoneyHousingDetailsActivity;
import com.quavozo.app.ui.PaymentNewActivity;
import com.quavozo.app.ui.ServiceDataListActivity;
import com.quavozo.app.ui.UserBrokerRentActivity;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.SimpleRatingBar;
import com.quavozo.app.widget.listview.ScrollViewWithListView;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Serves as the swipe adapter's load-more listener and the refresh layout's refresh listener. The
 * host activity's layout must contain swipeRefresh, listView and loading_layout, because the
 * constructor looks them up and uses them without null checks.
 */
public class UserBrokerLoadDataPay implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Host activity, used for view lookup, dialogs, toasts and launching screens;
	 * ListContentLoader.isAvailable also checks that it is still available.
	 */
	private UserBrokerRentActivity context;

	public DataAdapter mAdapter;
	/**
	 * Tracks the has-more and more-loading flags for paging; DataAdapter.getView calls
	 * getViewSwipe on it for every row but returns its own view.
	 */
	private SwipeAdapter<android.widget.Adapter> mSwipeAdapter;

	private SwipeRefreshLayout mSwipeRefresh;
	private ScrollViewWithListView mListView;// 列表
	private LoadingLayout mLoadingLayout;// 加载状态层
	private SearchOptions mSearchOptions;

	private Animation mAnimRefreshShow, mAnimRefreshHide;
	/**
	 * commentEdit, mMaxLengthText, mFreeDialog and btnOk belong to the refusal dialog; each
	 * juJuePay call overwrites them, so they refer only to the most recently opened refusal
	 * dialog.
	 */
	private EditText commentEdit;
	private TextView mMaxLengthText;
	private FreeDialog mFreeDialog;
	private View btnOk;
	private MainData mData = (MainData) MainData.getInstance();

	/**
	 * Fixed for the life of the instance: it selects the button set in every row and is sent as
	 * the type parameter of the list request.
	 */
	private int mType = 0;// "状态 0:待支付服务 1:服务中 2:服务记录";

	/**
	 * Order matters: the views are found first, then the adapters are chained, and loadData runs
	 * last, so the first request starts as soon as construction ends.
	 */
	public UserBrokerLoadDataPay(UserBrokerRentActivity context, int type) {
		this.context = context;
		this.mType = type;
		this.mSwipeRefresh = (SwipeRefreshLayout) context.findViewByID(R.id.swipeRefresh);
		this.mListView = (ScrollViewWithListView) context.findViewByID(R.id.listView);
		this.mLoadingLayout = (LoadingLayout) context.findViewById(R.id.loading_layout);
		// Retry reloads whatever page mPageNo currently names, not necessarily page 1;
		// mSearchOptions is read only when the retry fires, after the constructor has set it.
		mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				mSearchOptions.loadData();
			}
		});
		this.mAnimRefreshShow = AnimationUtils.loadAnimation(context, R.anim.slide_from_up_self100);
		mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		this.mAnimRefreshHide = AnimationUtils.loadAnimation(context, R.anim.slide_to_up_self100);
		mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		this.mSwipeRefresh.setOnRefreshListener(this);
		// The swipe adapter wraps mAdapter and receives load-more events, while the list view is
		// given mAdapter directly.
		this.mSwipeAdapter = new SwipeAdapter<android.widget.Adapter>();
		this.mAdapter = new DataAdapter(context, mSwipeAdapter);
		this.mSwipeAdapter.setAdapter(mAdapter);
		this.mSwipeAdapter.setOnLoadMoreListener(this);
		this.mListView.setAdapter(mAdapter);
		this.mSearchOptions = new SearchOptions();
		this.mSearchOptions.loadData();
	}

	private void setHasMorePage(boolean hasMorePage) {
		this.mSwipeAdapter.setHasMore(hasMorePage);
	}

	/**
	 * Single sink for list responses, and also for the no-user case, where loadData passes a null
	 * response for page 1. It always stops both spinners first, then branches on whether a list
	 * could be taken from the response.
	 */
	public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerHouseEntry>> result, Exception error, SocketApiResponse.SARespFrom from) {
		this.mSwipeRefresh.setRefreshing(false);
		mSwipeAdapter.setMoreLoading(false);
		ensureRefreshTipHiding();
		List<BrokerHouseEntry> list = null;
		// A null response, entity or list counts as failure; an empty but non-null list is a
		// success with no rows.
		if (result != null && null != result.getEntity() && result.getEntity().result.list != null) {
			list = result.getEntity().result.list;
		}
		if (list != null) {
			// 判断是否还有下一页
			if (list.size() == pageSize) {
				mSearchOptions.setTotalSize(Integer.MAX_VALUE);
			} else {
				mSearchOptions.setTotalSize(list.size());
			}

			// On the first page the old rows are dropped, so a refresh replaces the list instead
			// of appending to it.
			if (pageNo <= 1) {
				mAdapter.clear();
			}

			int size = list != null ? list.size() : 0;
			if (size > 0) {
				mSwipeRefresh.setVisibility(View.VISIBLE);
				mAdapter.addAll(list);
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
			} else {
				// An empty later page keeps the rows already shown. An empty first page hides the
				// list and shows the empty state that loadData prepared.
				if (pageNo > 1) {
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
				} else {
					mSwipeRefresh.setVisibility(View.GONE);
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
				}
			}
		} else {
			// On failure only a first-page load clears the rows, but the failed status is shown
			// for any page.
			if (pageNo <= 1) {
				mAdapter.clear();
			}
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
		}
	}

	@Override
	public void onLoadMore() {
		mSearchOptions.loadNextPage();
	}

	private void ensureRefreshTipHiding() {
	}

	@Override
	public void onRefresh() {
		mSearchOptions.loadFirstPage();
	}

	@Override
	public void onDrag(float diff, float max) {
	}

	@Override
	public void onDragCancelled() {
		ensureRefreshTipHiding();
	}

	/**
	 * 投诉,拒绝等...
	 *
	 * @param serviceNum
	 * @param item
	 * @param holder
	 */
	private void initViewitemNomal(final String serviceNum, final BrokerEntry item, final ViewHolder holder) {
		ImageLoader.display(item.logoUrl, holder.image, BitmapUtil.ScaleType.CROP, new HeadViewDisplayer<>(this, R.drawable.iv_square_head_portrait));
		holder.title.setText(item.userName + "|" + item.age + "岁");
		holder.createTime.setText("聘用时间:" + DateUtil.getYyyyMmDdHm(new Date(item.createTime)));
		holder.statusText.setText(item.getStateStr());
		holder.servicePrice.setText(item.price + "元");
		if (EmptyUtil.isEmpty(item.title)) {
			holder.houseTitle.setText("房源：暂无相关房源");
		} else {
			holder.houseTitle.setText("房源：" + item.title);
		}


		holder.brokerStatus.setVisibility(View.VISIBLE);

		// In mode 0 the label is always the pending one; in other modes employState() picks
		// between the two hired labels.
		String brokerString = mType == 0 ? "待聘请" : item.employState() ? "已解聘" : "已聘请";
		holder.brokerStatus.setText(brokerString);
		// The house title is set above but always hidden here.
		holder.houseTitle.setVisibility(View.GONE);

		holder.rating_bar.setRating(item.avgScore);//设置平均分数
		holder.workTime.setText("从业时长" + item.workTime + "年");

		// mType 0 shows the pay flow, 1 the active-service flow, and anything else the history
		// flow.
		if (mType == 0) {
			initViewItemDaiPay(item, holder);
		} else if (mType == 1) {//房源服务
			initViewItemService(item, holder);
		} else { //房源服务历史
			initViewItemComplete(item, holder);
		}
		//1:男性
		if ("1".equals(item.sex)) {
			holder.iv_sex.setImageResource(R.drawable.ic_user_boy);
		} else {
			holder.iv_sex.setImageResource(R.drawable.ic_user_girl);
		}

		// Listeners are re-attached on every bind because rows are recycled and each lambda must
		// capture the current item.
		if (holder.text_del.getVisibility() == View.VISIBLE) {
			holder.text_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the house-level id as serviceId and the broker's item.serviceId as
					// the id to delete.
					delDataDialog(serviceNum, item.houseId, item.agentId, item.serviceId);
				}
			});
		}

		if (holder.contant_mobile.getVisibility() == View.VISIBLE) {
			holder.contant_mobile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CallPhoneUtil.callPhone(context, "确定要联系经纪人吗？", "" + item.mobile);
				}
			});
		}

		if (holder.text_pay.getVisibility() == View.VISIBLE) {
			holder.text_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Payment is requested against the house-level service id together with this
					// broker's agentId.
					brokerPay(serviceNum, item.agentId);
				}
			});
		}
		if (holder.applyPay.getVisibility() == View.VISIBLE) {
			holder.applyPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					applyExitPay(item.serviceId, item.agentId);
				}
			});
		}
		if (holder.argreePay.getVisibility() == View.VISIBLE) {
			holder.argreePay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					argreePay(item.serviceId, item.agentId, item.isOwner);
				}
			});
		}

		if (holder.text_pingjia.getVisibility() == View.VISIBLE) {
			holder.text_pingjia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pingJiaOpen(item.serviceId, item.agentId + "");
				}
			});
		}
		if (holder.text_tousu.getVisibility() == View.VISIBLE) {
			holder.text_tousu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					touSuOpen(item.serviceId, item.agentId + "");
				}
			});
		}
		if (holder.jujuePay.getVisibility() == View.VISIBLE) {
			holder.jujuePay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					juJuePay(item.serviceId, item.agentId);
				}
			});
		}
		if (holder.serveiceData.getVisibility() == View.VISIBLE) {
			holder.serveiceData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceDataOpen(item);
				}
			});
		}
		if (holder.service_jiePin.getVisibility() == View.VISIBLE) {
			holder.service_jiePin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					argreeJiePin(item.serviceId, item.agentId);
				}
			});
		}

	}

	/**
	 * 待支付
	 *
	 * @param item
	 * @param holder
	 */
	private void initViewItemDaiPay(BrokerEntry item, ViewHolder holder) {
		holder.argreePay.setVisibility(View.GONE);
		holder.jujuePay.setVisibility(View.GONE);
		holder.text_pay.setVisibility(View.VISIBLE);
		holder.text_del.setVisibility(View.VISIBLE);
		holder.text_tousu.setVisibility(View.GONE);
		holder.text_pingjia.setVisibility(View.GONE);
		holder.contant_mobile.setVisibility(View.GONE);
		holder.applyPay.setVisibility(View.GONE);
		holder.statusView.setVisibility(View.GONE);
		holder.service_jiePin.setVisibility(View.GONE);
		holder.serveiceData.setVisibility(View.GONE);
	}

	/**
	 * 服务中
	 *
	 * @param item
	 * @param holder
	 */
	@SuppressLint("NewApi")
	private void initViewItemService(BrokerEntry item, ViewHolder holder) {
		holder.applyPay.setVisibility(View.GONE);
		holder.statusView.setVisibility(View.GONE);
		holder.argreePay.setVisibility(View.GONE);
		holder.jujuePay.setVisibility(View.GONE);
		holder.service_jiePin.setVisibility(View.GONE);
		holder.serveiceData.setVisibility(View.VISIBLE);

		// isCanReturn of -1 keeps refund hidden; 0 or any higher value allows it.
		if (item.state == 1) {
			if (item.isCanReturn >= 0) {//退款申请按钮
				holder.applyPay.setVisibility(View.VISIBLE);
			}
		} else if (item.state == 2 || item.state == 3 || item.state == 8) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusText.setText(item.getStateStr());
			holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.user_broker_fense));
		} else if (item.state == 7) {
			holder.argreePay.setVisibility(View.VISIBLE);
			holder.jujuePay.setVisibility(View.VISIBLE);
		}

		if (item.employState()) {
			holder.service_jiePin.setVisibility(View.GONE);//解聘按钮
		} else {
			holder.applyPay.setVisibility(View.GONE);
			holder.service_jiePin.setVisibility(View.VISIBLE);//解聘按钮
		}

		// The complaint button appears only when hasComplaint is exactly "0"; null or any other
		// value hides it.
		if ("0".equals(item.hasComplaint)) {
			holder.text_tousu.setVisibility(View.VISIBLE);//投诉
		} else {
			holder.text_tousu.setVisibility(View.GONE);//投诉
		}
		holder.text_pingjia.setVisibility(View.GONE);//评价

		if (item.employState()) {
			holder.text_del.setVisibility(View.VISIBLE);
			holder.argreePay.setVisibility(View.GONE);
			holder.jujuePay.setVisibility(View.GONE);
		} else {
			holder.text_del.setVisibility(View.GONE);
		}
		holder.text_pay.setVisibility(View.GONE);//付款
		holder.contant_mobile.setVisibility(View.VISIBLE);//联系电话

	}

	/**
	 * 服务记录
	 *
	 * @param item
	 * @param holder
	 */
	@SuppressLint("NewApi")
	private void initViewItemComplete(BrokerEntry item, ViewHolder holder) {
		holder.text_pingjia.setVisibility(View.GONE);
		holder.argreePay.setVisibility(View.GONE);
		holder.jujuePay.setVisibility(View.GONE);
		holder.text_pay.setVisibility(View.GONE);
		holder.contant_mobile.setVisibility(View.VISIBLE); //联系电话
		holder.applyPay.setVisibility(View.GONE);
		holder.statusView.setVisibility(View.GONE);
		holder.text_del.setVisibility(View.VISIBLE);
		holder.service_jiePin.setVisibility(View.GONE);
		holder.serveiceData.setVisibility(View.VISIBLE);

		// Only states 4, 5, 6, 9, 10 and 11 show the badge; any other state leaves it hidden and
		// the broker label shown instead.
		if (item.state == 4 || item.state == 5 || item.state == 6 || item.state == 9 || item.state == 10 || item.state == 11) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusText.setText(item.getStateStr());
			// A comment is offered only when none exists yet ("0") and the state is 9 or 10.
			if ("0".equals(item.hasComment) && (item.state == 9 || item.state == 10)) {
				holder.text_pingjia.setVisibility(View.VISIBLE);//评价
			}
			holder.text_del.setVisibility(View.VISIBLE);
			// Badge background: state 6 gets one drawable, states 4, 5 and 11 another, and states
			// 9 and 10 a third.
			if (item.state == 6) {
				holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.user_broker_orange));
			} else if (item.state == 4 || item.state == 5 || item.state == 11) {
				holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.user_broker_fense));
			} else {
				holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.user_broker_green));
			}
		}

		if ("0".equals(item.hasComplaint)) {
			holder.text_tousu.setVisibility(View.VISIBLE);//投诉
		} else {
			holder.text_tousu.setVisibility(View.GONE);//投诉
		}
		// The badge and brokerStatus never show together in this mode.
		if (holder.statusView.getVisibility() == View.VISIBLE) {
			holder.brokerStatus.setVisibility(View.GONE);
		} else {
			holder.brokerStatus.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Views of one broker row, stored on the row under tag key R.id.image by DataSubAdapter.
	 */
	class ViewHolder {

		ImageView image, iv_sex;
		TextView title, createTime, statusText;
		View statusView;
		TextView argreePay;
		TextView jujuePay, applyPay;

		TextView text_pay, text_del;

		TextView text_tousu;
		TextView text_pingjia;

		TextView contant_mobile;

		SimpleRatingBar rating_bar;
		TextView workTime, serveiceData, brokerStatus, houseTitle, servicePrice, service_jiePin;
	}

	//删除记录
	private void delDataDialog(final String serviceId, final String housed, final String agentUserId, final String serviceId1) {
		FreeDialog dialog = new FreeDialog(context, R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView title = (TextView) findViewByID(R.id.title);
				String stitle = "删除";
				String info = "您真的要删除这条记录吗?";
				title.setText(stitle);
				TextView message = (TextView) findViewByID(R.id.message);
				message.setText(info);

				findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before submitting, so cancelling is no longer
						// possible once the request starts.
						dismiss();
						Map<String, Object> mParams = new HashMap<String, Object>();
						mParams.put("houseId", housed);
						mParams.put("agentUserId", agentUserId);
						mParams.put("type", "1");
						mParams.put("serviceId", serviceId);
						mParams.put("deleteServiceId", serviceId1);
						SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(UserBrokerLoadDataPay.this.context, mParams, 5026, true);
						su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
							@Override
							public void onShowEnd(ApiResponse result) {
								// Success needs an OK response, a non-null entity and a parsed
								// SimpleResult whose isTrue() holds; only then is page 1 reloaded.
								if (result != null && result.isOk() && result.getEntity() != null) {
									SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
									if (resu != null && resu.isTrue()) {
										ToastUtil.showShort("操作成功!");
										mSearchOptions.loadFirstPage();
									} else {
										ToastUtil.showShort("操作失败!");
									}
								} else {
									ToastUtil.showShort("操作失败!");
								}
							}
						});
						su.execute();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	/**
	 * Asks the server for an order (request 5008) and branches on its answer. isPay false opens
	 * PaymentNewActivity with the order number and the price rounded by FloatUtil.getTowDouble,
	 * request code 1001. isPay true means nothing is left to pay, so it reports success and
	 * reloads. A null isPay is treated as failure.
	 */
	private void brokerPay(String serviceNum, String agentUserId) {

		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("serviceId", serviceNum);
		mParams.put("agentUserId", agentUserId);
		SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(context, mParams, 5008, true);
		su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
			@Override
			public void onShowEnd(ApiResponse result) {
				if (result != null && result.isOk() && result.getEntity() != null) {
					SimpleOrderNoResult resultInfo = (SimpleOrderNoResult) DataLoaderGoBackUtil.getOrderResult(result.getEntity().result.toString()).result;
					if (resultInfo != null) {
						Boolean isPay = resultInfo.isPay;
						if (isPay != null && !isPay) {
							String price = resultInfo.price;
							PaymentNewActivity.open(context, resultInfo.orderNo, context.getString(R.string.broker_pay_title)
									, String.valueOf(FloatUtil.getTowDouble(Double.parseDouble(price))), 1001);
						} else if (isPay != null && isPay) {
							Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
							mSearchOptions.loadFirstPage();
						} else {
							Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastUtil.showShort("获取订单号失败!");
					}
				} else if (result == null) {
					ToastUtil.showShort("获取订单号失败!");
				} else if (result.getStatusCode() == -8) {
					ToastUtil.showShort("不能重复支付!");
				} else if (result.getStatusCode() == -10) {
					ToastUtil.showShort("经纪人已停止服务!");
				} else if (result.getStatusCode() == -3006) {
					ToastUtil.showShort("相关房源已下架,支付失败!");
				} else {
					ToastUtil.showShort("获取订单号失败!");
				}
			}
		});
		su.execute();
	}

	//申请退款
	private void applyExitPay(final String serviceId, final String agentId) {
		FreeDialog dialog = new FreeDialog(context, R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				((TextView) findViewByID(R.id.title)).setText("申请退款");
				((TextView) findViewByID(R.id.message)).setText("申请退费后将解聘为此房源服务所有网络经纪人");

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
						BrokerApplyDrawbackActivity.open(UserBrokerLoadDataPay.this.context, serviceId, agentId, UserBrokerRentActivity.REQUEST_RESULT);
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	//同意付款
	private void argreePay(final String serviceId, final String agentId, final String isOwner) {
		FreeDialog dialog = new FreeDialog(context, R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				((TextView) findViewByID(R.id.title)).setText("同意付款");
				TextView message = (TextView) findViewByID(R.id.message);
				String msg = "您已经成功租到房源，并同意经纪人的收款请求吗?确定付款后将解聘此房源的其他经纪人!";
				if (!EmptyUtil.isEmpty(isOwner) && "true".equals(isOwner)) {
					msg = "您已经成功出租房源，并同意经纪人的收款请求吗?确定付款后将解聘此房源的其他经纪人!";
				}
				message.setText(msg);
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
						Map<String, Object> mParams = new HashMap<String, Object>();
						mParams.put("serviceId", serviceId);
						// Sent through request 6001 with the state string RECEIVE_SUCCESS;
						// argreeJiePin and the refusal dialog use the same request id with other
						// state strings.
						mParams.put("state", "RECEIVE_SUCCESS");
						mParams.put("reason", "");
						mParams.put("note", "");
						mParams.put("agentId", agentId);
						SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(UserBrokerLoadDataPay.this.context, mParams, 6001, false);
						su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
							@Override
							public void onShowEnd(ApiResponse result) {
								if (result != null && result.isOk() && result.getEntity() != null) {
									SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
									if (resu != null && resu.isTrue()) {
										ToastUtil.showShort("操作成功!");
										mSearchOptions.loadFirstPage();
									} else {
										ToastUtil.showShort("操作失败!");
									}
								} else {
									ToastUtil.showShort("操作失败!");
								}
							}
						});
						su.execute();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	//解聘
	private void argreeJiePin(final String serviceId, final String agentId) {
		FreeDialog dialog = new FreeDialog(context, R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				((TextView) findViewByID(R.id.title)).setText("解聘");
				TextView message = (TextView) findViewByID(R.id.message);
				String msg = "您确定要解聘此经纪人吗？解聘后经纪人将无法再为您服务!";
				message.setText(msg);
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
						Map<String, Object> mParams = new HashMap<String, Object>();
						mParams.put("serviceId", serviceId);
						mParams.put("state", "NOT_EMPOLYEE");//解聘
						mParams.put("reason", "");
						mParams.put("note", "");
						mParams.put("agentId", agentId);
						SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(UserBrokerLoadDataPay.this.context, mParams, 6001, false);
						su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
							@Override
							public void onShowEnd(ApiResponse result) {
								if (result != null && result.isOk() && result.getEntity() != null) {
									SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
									if (resu != null && resu.isTrue()) {
										ToastUtil.showShort("操作成功!");
										mSearchOptions.loadFirstPage();
									} else {
										ToastUtil.showShort("操作失败!");
									}
								} else {
									ToastUtil.showShort("操作失败!");
								}
							}
						});
						su.execute();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	//评价
	public void pingJiaOpen(String serviceID, String agentID) {
		BrokerPublishCommentActivity.open(context, serviceID, agentID, UserBrokerRentActivity.REQUEST_RESULT);
	}

	//服务记录
	public void serviceDataOpen(BrokerEntry entry) {
		ServiceDataListActivity.open(context, entry);
	}

	//投诉
	public void touSuOpen(String serviceID, String agentID) {
		BrokerPublishComplaintActivity.open(context, serviceID, agentID, UserBrokerRentActivity.REQUEST_RESULT);
	}

	//拒绝
	private void juJuePay(final String serviceId, final String agentId) {
		mFreeDialog = new FreeDialog(context, R.layout.dialog_broker_pay_jujue) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				dialogInitView(serviceId, agentId);
			}
		};
		mFreeDialog.setCanceledOnTouchOutside(true);
		mFreeDialog.show();
	}

	//拒绝
	private void dialogInitView(final String serviceId, final String agentId) {
		this.commentEdit = (EditText) mFreeDialog.findViewByID(R.id.commentEdit);
		this.btnOk = mFreeDialog.findViewByID(R.id.btnOk);
		this.mMaxLengthText = (TextView) mFreeDialog.findViewByID(R.id.maxLength);
		this.commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter uses the trimmed length. Under 90 it is hidden. From 90 to 99 it
				// shows the remaining count in the first colour, so 95 characters shows 4. Above
				// 99 it shows a negative number in the second colour, so 102 shows -3.
				int length = commentEdit.getText().toString().trim().length();
				if (length < 90) {
					mMaxLengthText.setVisibility(View.GONE);
				} else if (length >= 89 && length <= 99) {
					mMaxLengthText.setVisibility(View.VISIBLE);
					mMaxLengthText.setText(99 - length + "");
					mMaxLengthText.setTextColor(context.getResources().getColor(R.color.color666666));
				} else if (length > 99) {
					mMaxLengthText.setVisibility(View.VISIBLE);
					mMaxLengthText.setText(99 - length + "");
					mMaxLengthText.setTextColor(context.getResources().getColor(R.color.colorFB8580));
				}
			}
		});

		this.btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reason is sent with a ";" appended. Because the limit is checked after
				// appending, 100 typed characters become 101 and are rejected, while 99 are
				// accepted. The check uses the untrimmed text.
				String msg = "";
				if (!EmptyUtil.isEmpty(commentEdit.getText().toString())) {
					msg += commentEdit.getText().toString() + ";";
				}
				if (EmptyUtil.isEmpty(msg)) {
					ToastUtil.show("拒绝原因不能为空!", Toast.LENGTH_SHORT);
				} else if (msg.length() > 100) {
					ToastUtil.show("最多只能输入100个字符!", Toast.LENGTH_SHORT);
				} else {
					mFreeDialog.dismiss();
					Map<String, Object> mParams = new HashMap<String, Object>();
					mParams.put("serviceId", serviceId);
					mParams.put("state", "REFUSE_RECEIVE");
					mParams.put("reason", msg);
					mParams.put("note", "");
					mParams.put("agentId", agentId);
					SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(context, mParams, 6001, false);
					su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
						@Override
						public void onShowEnd(ApiResponse result) {
							if (result != null && result.isOk() && result.getEntity() != null) {
								SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
								if (resu != null && resu.isTrue()) {
									ToastUtil.showShort("操作成功!");
									// After a refusal the list reloads the current mPageNo through
									// loadData, unlike the other actions, which reload page 1.
									mSearchOptions.loadData();
								} else {
									ToastUtil.showShort("操作失败!");
								}
							} else if (result == null) {
								ToastUtil.showShort("操作失败!");
							} else if (result.getStatusCode() == -8) {
								ToastUtil.showShort("不能重复提交数据!");
							} else {
								ToastUtil.showShort("操作失败!");
							}
						}
					});
					su.execute();
				}
			}
		});


	}

	/**
	 * One-shot loader for one page. It holds its listener and owner only through weak references,
	 * so a pending request does not keep them alive.
	 */
	private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<BrokerHouseEntry>> implements Available {

		public interface OnHouseListLoadListener {
			public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerHouseEntry>> response, Exception error,
			                                       SocketApiResponse.SARespFrom from);

			public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerHouseEntry>> response,
			                                        ProgressInfo progress, Exception error,
			                                        SocketApiResponse.SARespFrom from);

			public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerHouseEntry>> response, Exception error,
			                                   SocketApiResponse.SARespFrom from);
		}

		private WeakReference<OnHouseListLoadListener> mListenerRef;
		private WeakReference<UserBrokerLoadDataPay> mActivityRef;
		private int mPageSize = -1;
		private int mPageNo;
		private boolean mHasExecute;

		public ListContentLoader(OnHouseListLoadListener listener, UserBrokerLoadDataPay activity) {
			// Flag value passed to the UiCallback base as it stands.
			setFlagShow(7);
			mPageNo = -1;
			// Each new loader writes its own token into the static mLoadTag. This makes
			// isAvailable return false for every earlier loader, including loaders created by
			// other instances of this class, since the field is static.
			mLoadTag = mLoadTagPrivate = new Object();
			mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
			mActivityRef = new WeakReference<UserBrokerLoadDataPay>(activity);
		}

		@Override
		public boolean isAvailable() {
			// Available only while this is the newest loader, the owner and its activity still
			// exist and the activity reports itself available, and the listener is still
			// reachable.
			UserBrokerLoadDataPay activity = mActivityRef.get();
			return (mLoadTag == mLoadTagPrivate)
					&& (activity != null && activity.context.isAvailable())
					&& mListenerRef.get() != null;
		}

		private final Object mLoadTagPrivate;
		private static Object mLoadTag;

		/**
		 * A second call throws IllegalAccessError. If no logged-in user is found, a toast is shown
		 * and no request is sent. mHasExecute then stays false and no callback reaches onApiEnd,
		 * so the loading layout keeps the status loadData set.
		 */
		public void load(int pageSize, int pageNo, String userId) {
			if (mHasExecute) {
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			}

			MainData data = (MainData) MainData.getInstance();
			User user = data.getUserData().getLoginUser(true);
			if (user == null || EmptyUtil.isEmpty(user.userId)) {
				ToastUtil.showShort("登录无效，请重新登录");
			} else {
				mHasExecute = true;
				mPageSize = pageSize;
				mPageNo = pageNo;
				BrokerUserHouseApi api = new BrokerUserHouseApi(this);
				api.setmUserId(userId);
				// start is the 1-based page number and rows the page size, both sent as strings.
				api.setStart(String.valueOf(pageNo));
				api.setRows(String.valueOf(pageSize));
				api.setType(mActivityRef.get().mType + "");
				api.execute(this);
			}
		}

		/**
		 * The base callbacks are forwarded with the page size and number stored by load(), so the
		 * listener knows which page a response belongs to.
		 */
		@Override
		protected void onShowLoading(ApiResponse<Page<BrokerHouseEntry>> response, Exception error,
		                             SocketApiResponse.SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, error, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<Page<BrokerHouseEntry>> response, ProgressInfo progress, Exception error,
		                              SocketApiResponse.SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progress, error, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<Page<BrokerHouseEntry>> response, Exception error,
		                         SocketApiResponse.SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, error, from);
			}
		}
	}

	/**
	 * Paging state. mPageNo is the 1-based page last requested; mPageCount is -1 until a response
	 * arrives, and reset to -1 on every refresh.
	 */
	private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
		private static final int DEFAULT_PAGER_SIZE = 10;
		private final int mPageSize = DEFAULT_PAGER_SIZE;
		private int mPageNo = 1;
		private int mPageCount = -1;

		/**
		 * Ceiling division of the total by the page size; for example, a total of 25 gives 3
		 * pages. The has-more flag is true only while pages remain after mPageNo.
		 */
		private void setTotalSize(int totalSize) {
			if (totalSize % mPageSize == 0) {
				mPageCount = totalSize / mPageSize;
			} else {
				mPageCount = totalSize / mPageSize + 1;
			}
			boolean hasMore = mPageCount > mPageNo;
			setHasMorePage(hasMore);
		}

		/**
		 * Clearing mPageCount makes loadNextPage refuse until the first page's response sets it
		 * again.
		 */
		private synchronized void loadFirstPage() {
			mPageCount = -1;
			loadPage(1);
		}

		/**
		 * mPageNo is advanced before the request, so it already names the new page while the
		 * response is pending and stays advanced even if the request fails.
		 */
		private synchronized void loadPage(int pageNo) {
			mPageNo = pageNo;
			loadData();
		}

		private synchronized void loadNextPage() {
			// Refuses when the count is unknown or zero, or when the last page is already shown,
			// and shows the all-loaded toast instead.
			if (mPageCount <= 0 || mPageNo >= mPageCount) {
				Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
				Toast.makeText(context, "已加载完所有记录", Toast.LENGTH_SHORT).show();
			} else {
				loadPage(mPageNo + 1);
			}
		}

		/**
		 * With no logged-in user, onApiEnd receives a null response for page 1, so the rows are
		 * cleared and the failed status is shown. Otherwise it prepares the loading layout and
		 * starts a fresh loader, making any earlier one stale.
		 */
		private synchronized void loadData() {
			User user = mData.getUserData().getLoginUser(false);
			if (user == null) {
				onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
			} else {
				// The first page is cleared before the request so the loading status can be shown
				// over an empty list; the empty-state text is set ahead of time for onApiEnd.
				if (mPageNo <= 1) {
					mAdapter.clear();
				}
				if (mAdapter.isEmpty()) {
					mLoadingLayout.setEmptyInfo("暂无相关数据");
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
				}
				ListContentLoader loader = new ListContentLoader(this, UserBrokerLoadDataPay.this);
				loader.load(mPageSize, mPageNo, user.userId);
			}
		}

		/**
		 * Loading and progress events are only logged; the list changes only at
		 * onHouseListLoadShowEnd.
		 */
		@Override
		public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerHouseEntry>> response, Exception error,
		                                       SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (error != null) {
				error.printStackTrace();
			}
		}

		@Override
		public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerHouseEntry>> response,
		                                        ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (error != null) {
				error.printStackTrace();
			}
		}

		@Override
		public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerHouseEntry>> response, Exception error,
		                                   SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (error != null) {
				error.printStackTrace();
			}
			onApiEnd(pageSize, pageNo, response, error, from);
		}
	}

	/**
	 * Renders one house per row, each with an expandable nested list of its brokers.
	 */
	private class DataAdapter extends ArrayAdapterSupport<BrokerHouseEntry> {
		private SwipeAdapter<android.widget.Adapter> mSwipeAdapter;

		public DataAdapter(Context context, SwipeAdapter<android.widget.Adapter> swipeAdapter) {
			super(context, 0);
			mSwipeAdapter = swipeAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mSwipeAdapter.getViewSwipe(position, convertView, parent);
			return getTypeHouseItemView(position, convertView, parent);
		}

		public View getTypeHouseItemView(final int position, View convertView, final ViewGroup parent) {
			final BrokerHouseEntry item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_user_house_broker_item, parent, false);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) findViewByID(convertView, R.id.iv_pic);
				holder.isVip = (ImageView) findViewByID(convertView, R.id.isVip);
				holder.m_house_time = (TextView) findViewByID(convertView, R.id.m_house_time);
				holder.m_house_status = (TextView) findViewByID(convertView, R.id.m_house_status);
				holder.textInfo1 = (TextView) findViewByID(convertView, R.id.textInfo1);
				holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
				holder.bzprcie = (TextView) findViewByID(convertView, R.id.bzprcie);
				holder.price = (TextView) findViewByID(convertView, R.id.price);
				holder.openService = (ImageView) findViewByID(convertView, R.id.openService);
				holder.subList = (ScrollViewWithListView) findViewByID(convertView, R.id.subList);
				holder.contentLayout = findViewByID(convertView, R.id.contentLayout);
				holder.brokerListTopView = findViewByID(convertView, R.id.brokerListTopView);
				holder.btnView = (Button) findViewByID(convertView, R.id.btnView);
				holder.m_house_up_time = (TextView) findViewByID(convertView, R.id.m_house_up_time);
				// The holder is stored under key R.id.tip1 rather than the plain tag.
				convertView.setTag(R.id.tip1, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tip1);
			}

			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LandMoneyHousingDetailsActivity.open(UserBrokerLoadDataPay.this.context, item.houseId);
				}
			});

			// Because mType is fixed per instance, every row in one list takes the same branch.
			// Mode 0 never changes visibility or enabled state and keeps the layout's own. Mode 1
			// shows the refund button only when isCanReturn is 0 or more and status is not 3. In
			// other modes the button is disabled and shown only for status 3.
			if (mType == 0) {
				holder.btnView.setText("去支付");
			} else if (mType == 1) {
				holder.btnView.setText("退服务费");
				if (item.isCanReturn >= 0 && item.status != 3) { //是否可退款 -1 否，0 是
					holder.btnView.setVisibility(View.VISIBLE);
				} else {
					holder.btnView.setVisibility(View.GONE);
				}
			} else {//已退款
				holder.btnView.setEnabled(false);
				if (item.status == 3) {
					holder.btnView.setText("已退款");
					holder.btnView.setVisibility(View.VISIBLE);
				} else {
					holder.btnView.setVisibility(View.GONE);
				}
			}
			holder.btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mType == 0) {
						// The house-level button sends an empty agent id, unlike the broker-row
						// buttons.
						brokerPay(item.serviceId, "");
					} else {
						applyExitPay(item.serviceId, "");
					}
				}
			});

			holder.m_house_status.setText(item.statusName());
			holder.tip1.setText(item.title);
			holder.textInfo1.setText("有" + item.viewNum + "人浏览");
			holder.m_house_time.setText("发布时间:" + DateUtil.format(new Date(item.createTime)));
			holder.m_house_up_time.setText("上架时间:" + DateUtil.format(new Date(item.authenticationTime)));
			ImageLoader.display(item.pictureUrl, holder.iv_pic);

			holder.bzprcie.setVisibility(View.GONE);
			// The deposit line is hidden on every bind and shown again only for house type 2, so a
			// recycled row never keeps an old deposit.
			if (item.getHouseType() == 2) {
				holder.bzprcie.setText("保证金:" + FloatUtil.getTowDouble(item.sincerity) + "元");
				holder.bzprcie.setVisibility(View.VISIBLE);
			}
			// The quoted price is rounded to whole units, so "3500.6" shows as 3501. Any parse
			// failure, including a null price, leaves the price empty. Property type "5" uses the
			// per-square-metre-per-day unit; all other types show a monthly price.
			try {
				float quoted = Float.valueOf(item.quotedPrice);
				String text = String.format("%.0f", quoted);
				if ("5".equals(item.propertyType)) { //5:写字楼，按平方米每天计价
					holder.price.setText(text + "元/平方米/天");
				} else {
					holder.price.setText(text + "元/月");
				}

			} catch (Exception e) {
				holder.price.setText("");
			}


			holder.isVip.setImageDrawable(UserBrokerLoadDataPay.this.context.getResources().getDrawable(item.getHouseListResTypeIcon()));
			// A new DataSubAdapter is built on every bind from the item's broker list and the
			// house-level service id.
			holder.subList.setAdapter(new DataSubAdapter(UserBrokerLoadDataPay.this.context, item.serviceId, item.list));

			// isShowBroker gives the starting expanded state. The image view's tag holds the
			// current state text, which the click handler reads to toggle. Toggling never writes
			// back to item.isShowBroker, so a re-bound row returns to the item's flag.
			if (item.isShowBroker) {
				holder.brokerListTopView.setBackgroundColor(UserBrokerLoadDataPay.this.context.getResources().getColor(R.color.colorf1f1f1));
				holder.openService.setImageResource(R.drawable.iv_broker_list_up);
				holder.subList.setVisibility(View.VISIBLE);
				holder.openService.setTag("收起");
			} else {
				holder.subList.setVisibility(View.GONE);
				holder.openService.setImageResource(R.drawable.iv_broker_list_down);
				holder.brokerListTopView.setBackgroundColor(UserBrokerLoadDataPay.this.context.getResources().getColor(R.color.white));
				holder.openService.setTag("展开");
			}
			// Final locals let the click listener toggle this row's views.
			final ListView slist = holder.subList;
			final ImageView openService = holder.openService;
			final View brokerListTopView = holder.brokerListTopView;
			brokerListTopView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (openService.getTag().toString().contains("展开")) {
						slist.setVisibility(View.VISIBLE);
						brokerListTopView.setBackgroundColor(UserBrokerLoadDataPay.this.context.getResources().getColor(R.color.colorf1f1f1));
						openService.setImageResource(R.drawable.iv_broker_list_up);
						openService.setTag("收起");
					} else {
						openService.setTag("展开");
						slist.setVisibility(View.GONE);
						openService.setImageResource(R.drawable.iv_broker_list_down);
						brokerListTopView.setBackgroundColor(UserBrokerLoadDataPay.this.context.getResources().getColor(R.color.white));
					}
				}
			});
			return convertView;
		}

		/**
		 * Shadows the outer ViewHolder inside DataAdapter; it holds the house row's views.
		 */
		class ViewHolder {
			ImageView iv_pic;
			ImageView isVip;
			TextView m_house_time, m_house_up_time;
			TextView m_house_status;
			TextView textInfo1;
			TextView tip1;
			TextView bzprcie;
			TextView price;
			ScrollViewWithListView subList;
			ImageView openService;
			View contentLayout;
			Button btnView;
			View brokerListTopView;
		}
	}

	/**
	 * Lists the brokers of one house; serviceId is the house-level id passed to each broker row as
	 * serviceNum.
	 */
	private class DataSubAdapter extends BaseAdapter {
		private String serviceId;
		private List<BrokerEntry> list;

		public DataSubAdapter(Context context, String serviceId, List<BrokerEntry> list) {

			this.serviceId = serviceId;
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getTypeHouseItemView(position, convertView, parent);
		}

		/**
		 * Inflates and caches the broker row on first use (tag key R.id.image), then delegates all
		 * binding to initViewitemNomal.
		 */
		public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
			final BrokerEntry item = getItem(position);

			ViewHolder holder;

			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.activity_user_broker_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) SupportActivity.findViewByID(convertView, R.id.image);
				holder.title = (TextView) SupportActivity.findViewByID(convertView, R.id.title);
				holder.createTime = (TextView) SupportActivity.findViewByID(convertView, R.id.createTime);
				holder.statusText = (TextView) SupportActivity.findViewByID(convertView, R.id.statusText);
				holder.statusView = SupportActivity.findViewByID(convertView, R.id.statusView);
				holder.argreePay = (TextView) SupportActivity.findViewByID(convertView, R.id.argreePay);
				holder.jujuePay = (TextView) SupportActivity.findViewByID(convertView, R.id.jujuePay);
				holder.text_pay = (TextView) SupportActivity.findViewByID(convertView, R.id.text_pay);
				holder.text_del = (TextView) SupportActivity.findViewByID(convertView, R.id.text_del);
				holder.text_tousu = (TextView) SupportActivity.findViewByID(convertView, R.id.text_tousu);
				holder.text_pingjia = (TextView) SupportActivity.findViewByID(convertView, R.id.text_pingjia);
				holder.contant_mobile = (TextView) SupportActivity.findViewByID(convertView, R.id.contant_mobile);
				holder.applyPay = (TextView) SupportActivity.findViewByID(convertView, R.id.applyPay);
				holder.iv_sex = (ImageView) SupportActivity.findViewByID(convertView, R.id.iv_sex);

				holder.houseTitle = (TextView) SupportActivity.findViewByID(convertView, R.id.houseTitle);
				holder.servicePrice = (TextView) SupportActivity.findViewByID(convertView, R.id.servicePrice);
				holder.rating_bar = (SimpleRatingBar) SupportActivity.findViewByID(convertView, R.id.rating_bar);
				holder.workTime = (TextView) SupportActivity.findViewByID(convertView, R.id.workTime);
				holder.service_jiePin = (TextView) SupportActivity.findViewByID(convertView, R.id.service_jiePin);
				holder.serveiceData = (TextView) SupportActivity.findViewByID(convertView, R.id.serveiceData);
				holder.brokerStatus = (TextView) SupportActivity.findViewByID(convertView, R.id.brokerStatus);
				convertView.setTag(R.id.image, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.image);
			}
			initViewitemNomal(serviceId, item, holder);

			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public BrokerEntry getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every position returns id 0.
			return 0;
		}

	}


}
