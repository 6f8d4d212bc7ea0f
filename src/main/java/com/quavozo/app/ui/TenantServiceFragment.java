/*
 * Shows the logged-in user's opened services, or a prompt to open one, after loading them from the
 * server. onViewCreated looks up the panels, builds the LoadingView helper, shows the loading
 * state and calls loadData, which runs ServiceCountApi with a LoadCallbackImpl. That callback
 * forwards the loading, progress and end events to LoadingView. LoadingView updates a refresh tip
 * in the bar and, at the end, passes the result to showPanel. showPanel chooses between the
 * failure state, the no-service panel and a filled service list. The retry listener repeats the
 * same showLoading then loadData sequence.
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
import com.quavozo.app.api.impl.ServiceCountApi;
import com.quavozo.app.api.impl.entity.ServiceCount;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ServiceViewUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.lang.ProgressInfo;

public class TenantServiceFragment extends SupportFragment {

    /**
     * Shared singleton, read here only in loadData to get the logged-in user's id for the request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBarFragment mSupportBar;
    private View mNoServicePanel;
    private View mServicePanel;
    private LoadingLayout mLoadingLayout;
    private LoadingView mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must hold every id looked up later: noServicePanel, servicePanel,
        // loading_layout, openService, servicePanelLayout and supportBarRefreshTip.
        return inflater.inflate(R.layout.service_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSupportBar = new SupportBarFragment(this);
        mSupportBar.getTitle().setText("我开通的服务");

        mNoServicePanel = findViewByID(R.id.noServicePanel);
        mServicePanel = findViewByID(R.id.servicePanel);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry first resets both panels to the loading state, then sends a fresh request, the
        // same two steps as the first load.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                showLoading();
                loadData();
            }
        });
        // Must be created before loadData runs, because every callback dereferences mLoadingView
        // and would throw a NullPointerException if it were still null.
        mLoadingView = new LoadingView();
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
        // 启动开通服务页
        Intent intent = new Intent(getSupportActivity(), TenantUserOpenServiceActivity.class);
        startActivity(intent);
    }

    /**
     * Together with showNoServicePanel and showServicePanel, this keeps at most one of the two
     * panels visible, and sets the matching loading status on the same layout.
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
     * A null service means no usable response arrived. It sets the failed status, which offers the
     * retry listener, and shows a toast. A non-null service without services shows the
     * open-service prompt instead.
     */
    private void showPanel(ServiceCount service) {
        if (service == null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getSupportActivity(), "加载失败", Toast.LENGTH_SHORT).show();
        }else if (!service.hasService()) {
            showNoServicePanel();
        }
        else {
            showServicePanel();
            fillServicePenel(service);
        }
    }

    /**
     * Adds to servicePanelLayout one top divider and line, then one row per service, each followed
     * by its own divider line. For example, rentSecurityService=3, signService=0 and
     * followService=0 give a rent row reading "3套房源开通" and a follow row reading "剩余0次带看房服务", but
     * no sign row.
     */
    private void fillServicePenel(final ServiceCount service) {
        LinearLayout servicePanelLayout = (LinearLayout) findViewByID(mServicePanel, R.id.servicePanelLayout);
        LayoutInflater inflater = LayoutInflater.from(getSupportActivity());
        ServiceViewUtil.addHorizontalDivider(servicePanelLayout);
        ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        if (service.rentSecurityService > 0) {
            View item = ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.service_security, "租房保", service.rentSecurityService + "套房源开通");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToRentalService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }
        if (service.signService > 0) {
            View item = ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.service_sign, "签约见证", service.signService + "套房源开通");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToSignService(service.signService);
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }
        // This check is >= 0, unlike the > 0 checks above, so the follow row also appears when no
        // viewings remain.
        if (service.followService >= 0) {
            View item = ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.service_accompany, "带看服务", "剩余" + service.followService + "次带看房服务");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToFollowService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }
    }

    private void directToSignService(int signCount) {
        startActivity(new Intent(getSupportActivity(), ServiceForSignActivity.class));
    }

    private void directToRentalService()
    {
        startActivity(new Intent(getSupportActivity(), ServiceForRentalActivity.class));
    }

    private void directToFollowService() {
        startActivity(new Intent(getSupportActivity(), ServiceForAccompanyActivity.class));
    }

    private void loadData() {
        ServiceCountApi api = new ServiceCountApi(this);
        // The request is scoped to the id of the currently logged-in user.
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        // The callback is given the fragment only through a weak reference, so the pending request
        // does not keep the fragment reachable.
        api.execute(new LoadCallbackImpl(this));
    }

    /**
     * Drives the refresh tip text view in the bar during a load. It slides the tip in while
     * loading or progressing, and slides it out at the end before handing the result to showPanel.
     */
    private class LoadingView {
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public LoadingView() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The hide animation sets the tip to GONE only when it finishes, so the slide-out
            // stays visible before the view disappears.
            mAnimRefreshHide = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        public void onApiLoading(ApiResponse<ServiceCount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载我开通的服务...");
            ensureRefreshTipShowing();
        }

        /**
         * Splits one bar across both phases. For example, 60% of the request shows as 30%, and 60%
         * of the response shows as 80%, so the number never goes backwards between phases.
         */
        public void onApiProgress(ApiResponse<ServiceCount> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progressPercentInt = pi.getProgressPercentInt();
            // 请求阶段映射到0-50，响应阶段映射到50-100
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progressPercentInt = progressPercentInt / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progressPercentInt = progressPercentInt / 2 + 50;
            } else {
                // Any phase other than REQUEST or RESPONSE aborts the update by throwing.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + progressPercentInt + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Runs whether or not the load succeeded. A null result or a null entity reaches showPanel
         * as null, which selects the failure state.
         */
        public void onApiEnd(ApiResponse<ServiceCount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            ensureRefreshTipHiding();

            ServiceCount content = null;
            if (result != null && result.getEntity() != null) {
                content = result.getEntity().result;
            }
            showPanel(content);
        }

        /**
         * Returns early when the fragment has no activity, and shows the tip only while the
         * application's mIsShowRefreshTip flag is set.
         */
        private void ensureRefreshTipShowing() {
            if (getActivity() == null) {
                return;
            }
            MainApplication main = (MainApplication) getActivity().getApplication();
            if (main.mIsShowRefreshTip) {
                // Starts the slide-in only when the tip is not yet visible and the show animation
                // is not already attached, so repeated progress updates do not restart it.
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        private void ensureRefreshTipHiding() {
            // Starts the slide-out only when the tip is visible and not already hiding, so a
            // second end event does not restart the animation.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }
    }

    /**
     * Static, and it holds the fragment only weakly. Each callback does nothing once the fragment
     * has been collected, so a late response cannot touch released views.
     */
    private static class LoadCallbackImpl extends ApiRequestSocketUiCallback.UiCallback<ServiceCount> {
        private WeakReference<TenantServiceFragment> mActivity;

        public LoadCallbackImpl(TenantServiceFragment activity) {
            mActivity = new WeakReference<>(activity);
            setFlagShow(7);
        }

        private TenantServiceFragment getActivity() {
            return mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<ServiceCount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TenantServiceFragment activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<ServiceCount> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TenantServiceFragment activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<ServiceCount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TenantServiceFragment activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiEnd(result, exception, from);
            }
        }
    }

}
