/*
 * Shows which services the landlord has enabled. When its view is created it puts the loading
 * layout into the loading state and requests a LandlordServiceCount for the logged-in user. The
 * request reports through LoadCallbackImpl, which holds the fragment weakly and forwards loading,
 * progress and end events to the inner LoadingView. LoadingView drives a sliding refresh tip in
 * the support bar and, at the end, passes the result to showPanel. showPanel picks the failed
 * state, the empty panel with its open-service button, or the service panel filled with one
 * clickable row per service type with a positive count. Retry from the loading layout repeats the
 * same showLoading and loadData pair.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandlordServiceCountApi;
import com.quavozo.app.api.impl.entity.LandlordServiceCount;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ServiceViewUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.lang.ProgressInfo;

public class LandlordServiceFragment extends SupportFragment {

    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();

    private View mNoServicePanel;
    private View mServicePanel;

    private LoadingLayout mLoadingLayout;
    /**
     * Created in onViewCreated before the first loadData, because every callback dereferences it.
     */
    private LoadingView mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSupportBar = new SupportBar(getSupportActivity());
        mSupportBar.getTitle().setText("我开通的服务");
        mNoServicePanel = findViewByID(R.id.noServicePanel);
        mServicePanel = findViewByID(R.id.servicePanel);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // LoadingView looks up the refresh tip view in its constructor, so it can only be built
        // once the fragment's view exists.
        mLoadingView = new LoadingView();
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                showLoading();
                loadData();
            }
        });
        // The open-service button is looked up inside the no-service panel rather than the whole
        // view.
        findViewByID(mNoServicePanel, R.id.openService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directToOpenService();
            }
        });

        showLoading();
        loadData();
    }

    private void directToOpenService() {
        Intent intent = new Intent(getSupportActivity(), LandlordUserOpenServiceActivity.class);
        startActivity(intent);
    }

    /**
     * Hides both panels so only the loading layout's loading state shows; it is paired with
     * loadData both at start and on retry.
     */
    private void showLoading() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        mNoServicePanel.setVisibility(View.GONE);
        mServicePanel.setVisibility(View.GONE);
    }

    private void showNoServicePanel() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        mNoServicePanel.setVisibility(View.VISIBLE);
        mServicePanel.setVisibility(View.GONE);
    }

    private void showServicePanel() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        mNoServicePanel.setVisibility(View.GONE);
        mServicePanel.setVisibility(View.VISIBLE);
    }

    /**
     * A null entity means the response, its entity or its result was missing. In that case it sets
     * the failed status, which is where the loading layout's retry applies, and shows a toast.
     * Otherwise hasService decides between the empty panel and the filled one.
     */
    private void showPanel(LandlordServiceCount entity) {
        if (entity == null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getSupportActivity(), "加载失败", Toast.LENGTH_SHORT).show();
        } else if (!entity.hasService()) {
            showNoServicePanel();
        } else {
            showServicePanel();
            fillServicePenel(entity);
        }
    }

    /**
     * Appends rows to servicePanelLayout: first a divider and a divider line, then, for each count
     * above zero, a row with icon, title and "<count>套房源开通" followed by a divider line. For counts
     * bonus 2, assistant 0, ads 1, house model 0, entrust 0, the layout gets divider, line, bonus
     * row, line, ads row, line. Each row's click opens the matching service activity.
     */
    private void fillServicePenel(final LandlordServiceCount service) {
        LinearLayout servicePanelLayout = (LinearLayout) findViewByID(mServicePanel, R.id.servicePanelLayout);
        LayoutInflater inflater = getSupportActivity().getLayoutInflater();

        ServiceViewUtil.addHorizontalDivider(servicePanelLayout);
        ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);

        if (service.publishHouseBonusService > 0) {
            View view = ServiceViewUtil.addServiceItem(inflater, servicePanelLayout,
                    R.drawable.home_release04, "发房成交奖",
                    (service.publishHouseBonusService + "套房源开通"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToHouseBankService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }

        if (service.assistantService > 0) {
            View view = ServiceViewUtil.addServiceItem(inflater, servicePanelLayout,
                    R.drawable.home_release01, "房东小帮手",
                    (service.assistantService + "套房源开通"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToAssistantService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }

        if (service.adsService > 0) {
            ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.home_release03, "广告位",
                    (service.adsService + "套房源开通")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToAdsService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }

        if (service.houseModelService > 0) {
            ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.home_release05, "房模代言",
                    (service.houseModelService + "套房源开通")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToHouseModelService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }

        if (service.entrustService > 0) {
            View view = ServiceViewUtil.addServiceItem(inflater, servicePanelLayout,
                    R.drawable.home_release02, "独家委托",
                    (service.entrustService + "套房源开通"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToEntrustService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }
    }

    private void directToHouseBankService() {
        Intent intent = new Intent(getSupportActivity(), ServiceForPublishrHouseBonusActivity.class);
        startActivity(intent);
    }

    private void directToAdsService() {
        Intent intent = new Intent(getSupportActivity(), ServiceForAdsActivity.class);
        startActivity(intent);
    }

    private void directToHouseModelService() {
        Intent intent = new Intent(getSupportActivity(), ServiceForHouseModelActivity.class);
        startActivity(intent);
    }

    private void directToAssistantService() {
        Intent intent = new Intent(getSupportActivity(), ServiceForSecretaryActivity.class);
        startActivity(intent);
    }

    private void directToEntrustService() {
        Intent intent = new Intent(getSupportActivity(), ServiceForEntrustActivity.class);
        startActivity(intent);
    }

    /**
     * getLoginUser(false) is dereferenced directly, so a logged-in user must exist when this runs.
     * Each call builds a new API object and a new callback.
     */
    private void loadData() {
        LandlordServiceCountApi api = new LandlordServiceCountApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new LoadCallbackImpl(this));
    }

    /**
     * Static, so the pending request does not hold the fragment through an implicit outer
     * reference. The WeakReference lets the fragment be collected, and every handler drops the
     * event once get returns null.
     */
    private static class LoadCallbackImpl extends ApiRequestSocketUiCallback.UiCallback<LandlordServiceCount> {

        private WeakReference<LandlordServiceFragment> mActivity;

        public LoadCallbackImpl(LandlordServiceFragment activity) {
            mActivity = new WeakReference<LandlordServiceFragment>(activity);
            setFlagShow(7);
        }

        private LandlordServiceFragment getActivity() {
            return mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<LandlordServiceCount> response, Exception e, SocketApiResponse.SARespFrom from) {
            LandlordServiceFragment activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiLoading(response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<LandlordServiceCount> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            LandlordServiceFragment activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiProgress(response, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<LandlordServiceCount> response, Exception e, SocketApiResponse.SARespFrom from) {
            LandlordServiceFragment activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiEnd(response, e, from);
            }
        }
    }

    private class LoadingView {

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private TextView mSupportBarRefreshTip;

        /**
         * Starts with the tip GONE and loads the slide-in and slide-out animations once; both are
         * reused for every request.
         */
        public LoadingView() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);

            mAnimRefreshShow = AnimationUtils.loadAnimation(getSupportActivity(),
                    R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getSupportActivity(),
                    R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility is set to GONE only here, after the slide-out finishes, so the
                    // tip stays on screen while it animates away.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Each phase rewrites the tip text before making sure the tip is showing.
         */
        public void onApiLoading(ApiResponse<LandlordServiceCount> response, Exception e, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载我开通的服务...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<LandlordServiceCount> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            // The cast assumes the socket API reports a SocketApiProgressInfo. The request phase
            // maps onto 0–50 and the response phase onto 50–100: a request at 60% shows 30%, and a
            // response at 60% shows 60 / 2 + 50 = 80%. Integer division drops halves, so a request
            // at 75% shows 37%. Any other phase throws IllegalAccessError.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;

            int process = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                process /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                process = process / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            mSupportBarRefreshTip.setText("正在加载..." + process + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(ApiResponse<LandlordServiceCount> response, Exception e, SocketApiResponse.SARespFrom from) {
            // The text changes at once, but the view hides only after the slide-out animation
            // ends.
            mSupportBarRefreshTip.setText("加载结束");
            ensureRefreshTipHiding();

            // Stays null when the response, its entity or its result is missing, which showPanel
            // treats as a failed load.
            LandlordServiceCount entity = null;
            if (response != null && response.getEntity() != null) {
                entity = response.getEntity().result;
            }
            showPanel(entity);
        }

        private void ensureRefreshTipShowing() {
            if (getActivity() == null) {
                return;
            }
            MainApplication main = (MainApplication) getActivity().getApplication();
            // The application is read through the fragment's host activity. After the fragment is
            // detached there is no activity, so the tip is left as it is.
            if (main.mIsShowRefreshTip
                    && mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                // The tip is shown only when the application's mIsShowRefreshTip flag is set, the
                // tip is not yet visible, and the show animation is not already attached, so
                // repeated progress events do not restart the slide-in. clearAnimation drops any
                // animation left on the view before the slide-in starts.
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Only a visible tip that is not already sliding out gets the hide animation, so a
            // repeated call does not restart a slide-out in progress.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

    }
}
