/*
 * Shows the logged-in user's opened rental guarantee services as a list and lets the user act on
 * each record. onCreateSupport builds ListContent, which binds the views and the adapter, then
 * SearchOptions, whose loadData starts a one-shot DataLoader. The loader's loading, progress and
 * end callbacks pass through SearchOptions into ListContent, which updates the refresh tip and
 * refills the adapter. A row in state "1" offers two actions, and both first store that row in
 * mItem: a date dialog whose confirmation runs OnlineLoad, and an exit confirmation that runs
 * OnlineExitRentalPriceLoad. Those loaders show a blocking progress dialog, read mItem.demandId
 * from the activity, and reload the list when a request ends without a network error.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DeliveryServiceApi;
import com.quavozo.app.api.impl.ExitRentalServiceApi;
import com.quavozo.app.api.impl.ServiceDetailApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.ScaleableImageViewFragmentUtil;
import com.quavozo.app.util.ServiceSecurityUtil;
import com.quavozo.app.widget.wheel.OnWheelChangedListener;
import com.quavozo.app.widget.wheel.WheelView;
import com.quavozo.app.widget.wheel.adapter.NumericWheelAdapter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Holds the state that the nested helpers read directly: mData for the logged-in user,
 * isLoadingShow for the full-screen covering, mSearchOptions for reloads and mItem for the row
 * being acted on.
 */
public class ServiceForRentalActivity extends SupportActivity {
    /**
     * Obtained in the constructor, so it is ready before onCreateSupport runs. It supplies the
     * logged-in user here and, through the activity reference, to the static loaders.
     */
    private MainData mData;
    /**
     * When true, the next SearchOptions.loadData shows loadingCovering, and ListContent.onApiEnd
     * clears it once a list arrives. It is set before the first load and after each successful
     * action, but not by pull-to-refresh, so a refresh keeps the current rows visible.
     */
    private boolean isLoadingShow;
    private SupportBar mSupportBar;
    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    private TextView mAllCount;
    /**
     * Row last acted on. The state-"1" button handlers write it just before they open a dialog,
     * and OnlineLoad and OnlineExitRentalPriceLoad later read its demandId, so it must be set
     * before either loader sends its request.
     */
    ServiceDetailApi.ServiceDetailSecurity mItem;
    /**
     * A new dialog replaces this one on each tap of a row's commit button.
     */
    private HouseDateWheelViewDialog mHouseDateWheelViewDialog;
    /**
     * Full-screen covering, looked up in ListContent's constructor. SearchOptions.loadData shows
     * it and onApiEnd hides it once a list arrives.
     */
    private ImageView loadingCovering;
    /**
     * Read when the delivery confirmation creates OnlineLoad, which takes the user name and mobile
     * from it.
     */
    private User mUser;

    public ServiceForRentalActivity() {
        mData = (MainData) MainData.getInstance();
        isLoadingShow = false;
    }

    @Override
    protected void onCreateSupport(Bundle bundle) {
        super.onCreateSupport(bundle);
        setContentView(R.layout.service_for_rental_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的租房保服务");
        // ListContent must be built before SearchOptions.loadData runs, because its constructor
        // looks up loadingCovering and mAllCount, and the load path uses both.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mUser = mData.getUserData().getLoginUser(false);
        // Shows the covering for the first load only; later pull-to-refresh loads leave it hidden.
        isLoadingShow = true;
        mSearchOptions.loadData();
    }


    /**
     * Owns the list area: the swipe-to-refresh layout, the sliding refresh tip, the adapter and
     * the exit confirmation dialog. It receives load events from SearchOptions and turns them into
     * tip text and adapter contents.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
        private SwipeRefreshLayout mRefreshLayout;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private ListContentAdapter mAdapter;
        private ListView mList;
        private FreeDialog mDialog;

        public ListContent() {
            loadingCovering = (ImageView) findViewByID(R.id.loadingCovering);
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            // Starts hidden; ensureRefreshTipShowing makes it visible and slides it in.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tip is set GONE only when the slide-out ends, so the animation plays
                    // before the tip disappears.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mAllCount = (TextView) findViewByID(R.id.allCount);
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            // The refresh layout and the list are looked up inside listContent rather than across
            // the whole window.
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * Only updates the tip text; the list keeps its rows until onApiEnd.
         */
        public void onApiLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception e, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        /**
         * Maps the two transfer phases onto one 0–100 scale: request progress fills 0–50 and
         * response progress fills 50–100. For example, a response at 40% gives 40 / 2 + 50 = 70%,
         * and a request at 99% gives 49 because of integer division.
         */
        public void onApiProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            // The cast assumes every progress report on this path is a SocketApiProgressInfo.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progress;
            int pp = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                // 请求阶段，占50%
                pp /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                // 响应阶段，占50%
                pp /= 2;
                pp += 50;
            } else {
                // Any third phase stops with an error instead of showing a percentage on the wrong
                // scale.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + pp + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Stops the swipe spinner and hides the tip on every outcome, then replaces the rows only
         * when the response carries a list. A non-null list, even an empty one, clears the old
         * rows and removes the covering. A null response, null entity or null list keeps the old
         * rows and the covering, and only shows a failure toast.
         */
        public void onApiEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception e, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();
            List<ServiceDetailApi.ServiceDetailSecurity> listResult = null;
            if (result != null && result.getEntity() != null) {
                listResult = result.getEntity().result;
            }
            try {
                if (listResult != null) {
                    mAdapter.clear();
                    int size = listResult.size();
                    if (size > 0) {
                        mAdapter.addAll(listResult);
                        // The count is written only for a non-empty list; an empty list leaves the
                        // previous count text in place.
                        mAllCount.setText("" + size);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                    loadingCovering.setVisibility(View.GONE);
                    // Cleared so that later reloads from pull-to-refresh do not bring the covering
                    // back.
                    isLoadingShow = false;
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Shows the tip only when the application flag mIsShowRefreshTip is on. The visibility
         * check and the current-animation check stop repeated progress callbacks from restarting
         * the slide-in on every update.
         */
        private void ensureRefreshTipShowing() {
            MainApplication app = (MainApplication) getApplication();
            if (app.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }


        /**
         * Starts the slide-out only for a tip that is visible and not already sliding out; the
         * view becomes GONE in the hide animation's end listener.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Logx.d("onItemClick #" + i);
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Logx.d("xxx list spinner onItemSelected position#" + i);
            mAdapter.getFilter().filter("test");

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            Logx.d("xxx list spinner onNothingSelected");

        }

        /**
         * Row adapter over the service records. Each add, addAll or clear is followed by
         * resetSpinner, which runs the adapter filter again with a null constraint.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailSecurity> {

            public ListContentAdapter() {
                super(ServiceForRentalActivity.this, 0);
            }

            @Override
            public void add(ServiceDetailApi.ServiceDetailSecurity object) {
                super.add(object);
                resetSpinner();
            }

            @Override
            public void addAll(Collection<? extends ServiceDetailApi.ServiceDetailSecurity> collection) {
                super.addAll(collection);
                resetSpinner();
            }

            @Override
            public void addAll(ServiceDetailApi.ServiceDetailSecurity... items) {
                super.addAll(items);
                resetSpinner();
            }

            @Override
            public void clear() {
                super.clear();
                resetSpinner();
            }

            private void resetSpinner() {
                getFilter().filter(null);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ServiceDetailApi.ServiceDetailSecurity item = getItem(position);
                Holder holder = null;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.service_for_rental_activity_item, parent, false);
                    holder = new Holder();
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.ownerName = (TextView) findViewByID(convertView, R.id.ownerName);
                    holder.openTime = (TextView) findViewByID(convertView, R.id.openTime);
                    holder.longTime = (TextView) findViewByID(convertView, R.id.longTime);
                    holder.deposit = (TextView) findViewByID(convertView, R.id.deposit);
                    holder.depositPer = (TextView) findViewByID(convertView, R.id.depositPer);
                    holder.depositPerResult = (TextView) findViewByID(convertView, R.id.depositPerResult);

                    holder.imagePannel = findViewByID(convertView, R.id.imagePanel);
                    holder.imageLeft = (ImageView) findViewByID(holder.imagePannel, R.id.imageLeft);
                    holder.imageCenter = (ImageView) findViewByID(holder.imagePannel, R.id.imageCenter);
                    holder.imageRight = (ImageView) findViewByID(holder.imagePannel, R.id.imageRight);


                    holder.optionPanel = findViewByID(convertView, R.id.optionPanel);
                    holder.btnCommit = findViewByID(holder.optionPanel,
                            R.id.btnCommit);
                    holder.btnCommitText = (TextView) findViewByID(
                            holder.optionPanel, R.id.btnCommitText);
                    holder.iv_exit_deposit  = (TextView) findViewByID(holder.optionPanel, R.id.iv_exit_deposit);
                    holder.iv_exit_layout = (LinearLayout)findViewByID(holder.optionPanel, R.id.iv_exit_layout);
                    holder.iv_message = (TextView)findViewByID(holder.optionPanel, R.id.iv_message);
                    // This key must match the one in getTag below; with a different key the lookup
                    // would return null and the next fill call would fail.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                fillBase(holder, item);
                fillImages(holder, item);
                fillBtn(holder, item);
                return convertView;
            }

            /**
             * Shows the order number as the title, the house title or a placeholder when houseInfo
             * is empty, the start date, the deposit text and the month count. The start date is
             * parsed by DateUtil.strFormatDate, formatted by DateUtil.format, and its dashes are
             * turned into slashes.
             */
            private void fillBase(Holder holder,
                                  final ServiceDetailApi.ServiceDetailSecurity item) {
                ServiceSecurityUtil.getTitle(item);
                holder.title.setText("服务单号:" + item.orderNo);
                //串房源名称
                if (!EmptyUtil.isEmpty(item.houseInfo)) {
                    holder.ownerName.setText(item.houseInfo.title);
                } else {

                    holder.ownerName.setText("暂无房源");
                }

                holder.openTime.setText(DateUtil.format(DateUtil.strFormatDate(item.startDate, false)).replace("-", "/"));
                holder.deposit.setText(ServiceSecurityUtil.getHBDeposit(item));

                // The listener is set on every bind, so a recycled title opens the current row's
                // house. Rows without houseInfo or a houseId ignore the tap.
                holder.title.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (item.houseInfo != null && item.houseInfo.houseId != null) {
                            Intent intent = new Intent(
                                    ServiceForRentalActivity.this,
                                    HouseDetailPreviewActivity.class);
                            intent.putExtra("house_id", item.houseInfo.houseId);
                            startActivity(intent);
                        }

                    }
                });
                holder.longTime.setText(item.monthNum+"个月");

            }

            /**
             * Removes the drawables and click listeners from all three image slots, so a recycled
             * row keeps no image or tap target from its previous record.
             */
            private void clearImages(Holder holder) {
                holder.imagePannel.setVisibility(View.GONE);
                holder.imageLeft.setImageDrawable(null);
                holder.imageLeft.setOnClickListener(null);
                holder.imageCenter.setImageDrawable(null);
                holder.imageCenter.setOnClickListener(null);
                holder.imageRight.setImageDrawable(null);
                holder.imageRight.setOnClickListener(null);
            }

            /**
             * Only the left slot is filled, from pictureUrl. The panel is made visible even when
             * pictureUrl is empty, which leaves the cleared slots blank.
             */
            private void fillImages(Holder holder,
                                    final ServiceDetailApi.ServiceDetailSecurity item) {
                clearImages(holder);
                holder.imagePannel.setVisibility(View.VISIBLE);
                if (!EmptyUtil.isEmpty(item.pictureUrl)) {
                    ImageLoader.display(item.pictureUrl,
                            holder.imageLeft, BitmapUtil.ScaleType.INSIDE);
                    holder.imageLeft.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the picture full screen by adding a fragment over
                            // android.R.id.content; addToBackStack lets Back remove it.
                            ScaleableImageViewFragmentUtil fragment = new ScaleableImageViewFragmentUtil();
                            fragment.setImageUrl(item.pictureUrl);
                            getSupportFragmentManager().beginTransaction().add(
                                    android.R.id.content, fragment)
                                    .addToBackStack(null).commit();
                        }
                    });
                    holder.imageLeft.setVisibility(View.VISIBLE);
                }

            }

            /**
             * Resets the option panel, the commit button's clickability and its label. It does not
             * reset the visibility of btnCommit or iv_exit_deposit; each known state in fillBtn
             * sets both of them itself.
             */
            private void clearBtnStatus(Holder holder) {
                holder.optionPanel.setVisibility(View.GONE);
                holder.btnCommit.setClickable(false);
                holder.btnCommitText.setText("");
            }

            /**
             * Chooses the row's actions and message from item.state. "0" hides both actions and
             * shows no message. "1" shows the commit button and the exit link with a hint. "2",
             * "3" and "5" to "8" hide both with an exited message, and "4" and "9" hide both with
             * a completion message. Any other value leaves both views as the recycled row had them
             * and shows an empty message.
             */
            private void fillBtn(Holder holder, final ServiceDetailApi.ServiceDetailSecurity item) {
                clearBtnStatus(holder);
                holder.optionPanel.setVisibility(View.VISIBLE);

                holder.iv_exit_deposit.setText("\"申请退出服务退还保证金\"");
                String msg_str = "";
                if ("0".equals(item.state)) {
                    holder.btnCommit.setVisibility(View.GONE);
                    holder.iv_exit_deposit.setVisibility(View.GONE);
                }
                else if("1".equals(item.state)){
                    msg_str = "如果想终止租房保服务，请点击";
                    holder.btnCommitText.setText("申请物业交割");
                    holder.btnCommitText.setBackground(getResources().getDrawable(R.drawable.simple_button_background_selector));
                    holder.btnCommit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the row before the date dialog opens; OnlineLoad later reads
                            // mItem.demandId for its request.
                            mItem = item;
                            payRentPrice();
                        }
                    });
                    holder.iv_exit_deposit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                         // The same hand-off through mItem, for the exit request run by
                         // OnlineExitRentalPriceLoad.
                         mItem = item;
                            exitDeposit();
                        }
                    });

                    holder.btnCommit.setVisibility(View.VISIBLE);
                    holder.iv_exit_deposit.setVisibility(View.VISIBLE);
                }
                else if("2".equals(item.state) || "3".equals(item.state) || "5".equals(item.state) || "6".equals(item.state) || "7".equals(item.state) || "8".equals(item.state)){
                    msg_str = "服务已退出，保证金将尽快退还至您的账户";
                    holder.btnCommit.setVisibility(View.GONE);
                    holder.iv_exit_deposit.setVisibility(View.GONE);
                }
                else if("4".equals(item.state) || "9".equals(item.state)){
                    msg_str = "服务完成后请到我的钱包查询保证金和押金退还情况";
                    holder.btnCommit.setVisibility(View.GONE);
                    holder.iv_exit_deposit.setVisibility(View.GONE);
                }
                holder.iv_message.setText(msg_str);
            }

            /**
             * Opens the date wheel with no target TextView, so the chosen date reaches OnlineLoad
             * only through the dialog's mCurrItem.
             */
            private void payRentPrice() {
                mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(getContext(), null, "物业交割时间");
                mHouseDateWheelViewDialog.show();

            }

            /**
             * Child views of one row, cached so that getView avoids repeated lookups on recycled
             * rows.
             */
            class Holder {
                TextView title;
                TextView ownerName;
                TextView openTime;
                TextView longTime;
                TextView deposit;
                TextView depositPer;
                TextView depositPerResult;

                View imagePannel;
                ImageView imageLeft;
                ImageView imageCenter;
                ImageView imageRight;
                TextView iv_exit_deposit;   //退出服务退还保证金
                TextView iv_message;       //退出消息提示
                LinearLayout iv_exit_layout;  //退出布局

                View optionPanel;
                View btnCommit;
                TextView btnCommitText;
            }
        }

        /**
         * Asks for confirmation before exiting. The view with id btnCancelText carries the exit
         * label and, after closing this dialog, starts a new OnlineExitRentalPriceLoad. The
         * btnOkText view carries the keep label and only cancels. The dialog is kept in mDialog so
         * the keep handler can reach it through ListContent.this.
         */
        private void exitDeposit() {
            mDialog = new FreeDialog(ServiceForRentalActivity.this, R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("您是否确定现在退出服务？");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("如果未到约定时间提前退出服务，退还保证金时将自动扣除多领取的红包金额！");
                    dialogText.setGravity(Gravity.LEFT);


                    TextView dialogBtnCancel = (TextView) findViewByID(R.id.btnCancelText);
                    TextView dialogBtnRetry = (TextView) findViewByID(R.id.btnOkText);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancel();
                            // A new loader for each confirmation, so its execute guard never sees
                            // an earlier run.
                            OnlineExitRentalPriceLoad ol = new OnlineExitRentalPriceLoad(ServiceForRentalActivity.this);
                            ol.execute();
                        }


                    });
                    dialogBtnCancel.setText("退出");

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ListContent.this.mDialog.cancel();

                        }
                    });
                    dialogBtnRetry.setText("不退");
                }
            };
            mDialog.show();
        }

    }


    /**
     * One-shot loader for the service list. It forwards the UiCallback's loading, progress and end
     * events to the listener, and holds both the listener and the activity through weak
     * references. The static mLoadTag marks the newest loader: isAvailable reports false for any
     * older loader, and also when the activity or the listener is gone.
     */
    private static class DataLoader extends
            ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailApi.ServiceDetailSecurity>> implements
            Available {
        /**
         * Callback set implemented by SearchOptions; each method matches one UiCallback stage and
         * takes the same arguments.
         */
        public interface OnDataLoadListener {

            public void onDataLoadShowLoading(
                    ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                    Exception exception, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowProgress(
                    ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                    ProgressInfo progressInfo, Exception exception,
                    SocketApiResponse.SARespFrom from);

            public void onDataLoadShowEnd(
                    ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                    Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Shared by every instance. Each constructor overwrites it, so only the most recently
         * built loader matches its own private tag.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<ServiceForRentalActivity> mActivityRef;
        private WeakReference<OnDataLoadListener> mListenerRef;
        /**
         * Guards load so that one instance runs only once.
         */
        private boolean mHasExecute;

        public DataLoader(OnDataLoadListener l,
                          ServiceForRentalActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // The tag is published at construction, not at load, so creating a loader already
            // makes the previous one unavailable.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(l);
            mActivityRef = new WeakReference<ServiceForRentalActivity>(activity);
        }

        /**
         * Checks the tag first, then that the activity still exists and reports itself available,
         * then that the listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            ServiceForRentalActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable()
                    && mListenerRef.get() != null;
        }

        /**
         * Throws IllegalAccessError on a second call, so callers create a new DataLoader for each
         * load, as SearchOptions.loadData does. The loader is passed both to the API constructor
         * and to execute.
         */
        public void load(SearchOptions searchOptions) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;
            ServiceDetailApi.ServiceDetailApiSecurityImpl api =
                    new ServiceDetailApi.ServiceDetailApiSecurityImpl(
                            searchOptions.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(
                ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                Exception e, SocketApiResponse.SARespFrom from) {
            // If the listener has been collected, the event is dropped; the same rule holds for
            // the progress and end events below.
            OnDataLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onDataLoadShowLoading(result, e, from);
            }
        }

        @Override
        protected void onShowProgress(
                ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                ProgressInfo progress, Exception e,
                SocketApiResponse.SARespFrom from) {
            OnDataLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onDataLoadShowProgress(result, progress, e, from);
            }
        }

        @Override
        protected void onShowEnd(
                ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                Exception e, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onDataLoadShowEnd(result, e, from);
            }
        }
    }

    /**
     * Runs the exit request for mItem behind a non-cancelable progress dialog with a retry button.
     * execute opens the dialog, and the dialog's onCreate starts the API call. A network error
     * shows retry and keeps the dialog open; any other end shows a toast, reloads the list and
     * closes the dialog through notifyLoadEnd. The dialog's cancel button also ends the run,
     * through the cancel listener.
     */
    private static class OnlineExitRentalPriceLoad extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private WeakReference<ServiceForRentalActivity> mActivityRef;
        /**
         * Weak references to the dialog's text and retry views. They are set in the dialog's
         * onCreate and nulled by notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        /**
         * mIsLoading is true from execute until notifyLoadEnd. mIsLoadSuccess makes a later
         * execute on the same instance return without doing anything once a run has succeeded.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;


        public OnlineExitRentalPriceLoad(ServiceForRentalActivity activity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<ServiceForRentalActivity>(activity);
        }

        private ServiceForRentalActivity getServiceForSecurityActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The check and the flag update happen under the lock, so a second call made while a run
         * is active throws instead of opening another dialog. load runs outside the lock.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Throws if no run is in progress, which catches a second end for the same run. It clears
         * the dialog and view references under the lock, which makes isAvailable false, then
         * dismisses the dialog if it is still showing.
         */
        private void notifyLoadEnd(boolean success) {
            FreeDialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Builds the dialog but creates its views only in onCreate, so the weak view references
         * and the first API call are set up when show() creates the dialog. With
         * setCancelable(false) and no outside-touch cancel, the dialog's cancel button is left as
         * the way to abort.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // cancel() triggers the OnCancelListener below, which ends the run as
                            // failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Retry reuses the same loader and dialog; the loading flag is still
                            // set from the first execute.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry until the next network error, then sends the logged-in user's id and
         * mItem.demandId. If the activity has been collected, nothing is sent and the dialog keeps
         * waiting.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            ServiceForRentalActivity activity = getServiceForSecurityActivity();
            if (activity != null) {
                ExitRentalServiceApi api = new ExitRentalServiceApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setDemandId(activity.mItem.demandId);
                api.execute(this);
            }
        }

        /**
         * False once notifyLoadEnd has cleared mDialog, and also when the activity is gone or
         * reports itself unavailable.
         */
        @Override
        public boolean isAvailable() {
            ServiceForRentalActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result,
                                     Exception e, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                text.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result,
                                      ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                // A zero percent keeps the previous text rather than showing 0%.
                int pp = progress.getProgressPercentInt();
                if (pp > 0) {
                    text.setText("正在执行操作..." + pp + "%");
                }
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result,
                                 Exception e, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(e)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (text != null && btnRetry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {

                ServiceForRentalActivity activity = getServiceForSecurityActivity();
                if (activity != null) {

                    if (result != null) {
                        int statusCode = result.getStatusCode();
                        if (statusCode == 0) {

                            Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                            activity.isLoadingShow = true;
                            activity.mSearchOptions.loadData();
                        } else if (statusCode == -3029) {
                            Toast.makeText(activity, "未申请租房保服务", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "当前状态不能退出租房保服务，操作失败！", Toast.LENGTH_SHORT).show();
                        }

                    }
                    // In every non-network case a second reload is posted 100 ms later through the
                    // activity's mHandlerUi. Its new DataLoader supersedes an earlier one through
                    // mLoadTag. The activity is fetched again inside run because it may be gone
                    // after the delay.
                    activity.mHandlerUi.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ServiceForRentalActivity activity = getServiceForSecurityActivity();
                            if (activity != null) {

                                activity.mSearchOptions.loadData();
                            }
                        }
                    }, 100);

                    // e == null, not the status code, decides mIsLoadSuccess; a rejected request
                    // that brought no exception still counts as success and makes a later execute
                    // on this instance return at once.
                    notifyLoadEnd(e == null);
                }
            }
        }
    }

    /**
     * Follows the same dialog, retry and reload flow as OnlineExitRentalPriceLoad, but sends a
     * DeliveryServiceApi request that carries the date chosen in HouseDateWheelViewDialog as the
     * end date. That date arrives as data in year-month-day form without zero padding, as built by
     * updateDays.
     */
    private static class OnlineLoad extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private String name;
        private String data;
        private WeakReference<ServiceForRentalActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;


        /**
         * name and data are stored; data becomes the request's end date.
         */
        public OnlineLoad(ServiceForRentalActivity activity, String name, String mobile, String data) {
            setFlagShow(7);
            mActivityRef = new WeakReference<ServiceForRentalActivity>(activity);
            this.name = name;
            this.data = data;
        }

        private ServiceForRentalActivity getServiceForSecurityActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as the exit loader: throws while a run is active and returns at once after a
         * successful run.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Same end-of-run rules as in the exit loader: throws without an active run, clears the
         * references under the lock, then dismisses the dialog.
         */
        private void notifyLoadEnd(boolean success) {
            FreeDialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * As in the exit loader, the first API call starts from the dialog's onCreate, and the
         * cancel button is left as the way to abort.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Sends the chosen date along with the same user id and demandId that the exit request
         * sends.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            ServiceForRentalActivity activity = getServiceForSecurityActivity();
            if (activity != null) {
                DeliveryServiceApi api = new DeliveryServiceApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setEndDate(data);
                api.setDemandId(activity.mItem.demandId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            ServiceForRentalActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result,
                                     Exception e, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                text.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result,
                                      ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                int pp = progress.getProgressPercentInt();
                if (pp > 0) {
                    text.setText("正在执行操作..." + pp + "%");
                }
            }
        }

        /**
         * The status handling and the toasts match the exit request's, including the delayed
         * second reload and marking success as the absence of an exception.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result,
                                 Exception e, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(e)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (text != null && btnRetry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {

                ServiceForRentalActivity activity = getServiceForSecurityActivity();
                if (activity != null) {

                    if (result != null) {
                        int statusCode = result.getStatusCode();
                        if (statusCode == 0) {

                            Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                            activity.isLoadingShow = true;
                            activity.mSearchOptions.loadData();
                        } else if (statusCode == -3029) {
                            Toast.makeText(activity, "未申请租房保服务", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "当前状态不能退出租房保服务，操作失败！", Toast.LENGTH_SHORT).show();
                        }

                    }
                    activity.mHandlerUi.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ServiceForRentalActivity activity = getServiceForSecurityActivity();
                            if (activity != null) {

                                activity.mSearchOptions.loadData();
                            }
                        }
                    }, 100);

                    notifyLoadEnd(e == null);
                }
            }
        }
    }

    /**
     * Holds the user id captured at construction and starts list loads. As the DataLoader listener
     * it prints any exception and passes each event to ListContent unchanged.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;

        public SearchOptions() {
            // Fixed for the activity's lifetime because the field is final; a later change of
            // login does not reach it.
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * Each call builds a new DataLoader, which marks any loader still in flight as unavailable
         * through the shared tag, so only the newest one reports isAvailable as true.
         */
        private synchronized void loadData() {
            if (isLoadingShow) {
                loadingCovering.setVisibility(View.VISIBLE);
            }
            DataLoader loader = new DataLoader(this, ServiceForRentalActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(
                ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(result, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(
                ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                ProgressInfo progressInfo, Exception exception,
                SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(result, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(
                ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result,
                Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(result, exception, from);
        }
    }

    /**
     * Three-wheel date picker for the delivery date. The wheels start on today's date, and every
     * wheel change rebuilds the day wheel and rewrites mCurrItem. OK checks that this date is not
     * before today, then asks for confirmation and starts OnlineLoad with it.
     */
    private class HouseDateWheelViewDialog {
        private FreeDialog mHouseMoreDialog;
        private Context mContext;

        private TextView mDialogTitleText;
        private WheelView mYearWheelView;
        private WheelView mMonthWheelView;
        private WheelView mDayWheelView;
        private View mOkBtn;
        private View mCancelBtn;
        private TextView mTextView;
        private String mTitle;

        private DateNumericAdapter mYearAdapter;
        private DateNumericAdapter mMonthAdapter;
        private DateNumericAdapter mDayAdapter;
        /**
         * Defaults that initWheelViewData replaces from mCurrItem. The year is an index into a
         * 201-entry wheel where 100 is the current year; month and day are zero-based.
         */
        private int mCurYear = 80;
        private int mCurMonth = 5;
        private int mCurDay = 14;
        /**
         * Selected date as year-month-day. It starts as today in yyyy-MM-dd form and is rebuilt
         * without zero padding by updateDays.
         */
        private String mCurrItem;

        /**
         * textView may be null, as payRentPrice passes it; OK then writes no text anywhere.
         */
        public HouseDateWheelViewDialog(Context context, TextView textView, String title) {
            mContext = context;
            mTextView = textView;
            mTitle = title;

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // 获取当前时间
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            mCurrItem = str;
        }

        private void show() {
            initDialog();
        }

        /**
         * The views exist only after the dialog's onCreate, so initView runs from there and not
         * before show().
         */
        private void initDialog() {
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_pre_rent_date) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            // A tap outside closes the picker and takes no action.
            mHouseMoreDialog.setCanceledOnTouchOutside(true);
            mHouseMoreDialog.show();
        }

        private void initView() {

            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText(mTitle);
            initWheelViewData();
            mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mHouseMoreDialog.dismiss();
                }
            });

            mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the picker first, so a rejected date returns the user to the list
                    // rather than to the wheels.
                    mHouseMoreDialog.dismiss();
                    if (mTextView != null) {
                        mTextView.setText(mCurrItem);
                    }

                    // 所选日期不能早于今日
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = sdf.format(new Date());
                    try {
                        Date d1 = sdf.parse(dateString);
                        Date d2 = sdf.parse(mCurrItem);
                        // Both dates pass through the same pattern, so today's time of day is
                        // dropped. diff is positive only when the chosen day is earlier than
                        // today, so today itself is accepted.
                        double diff = d1.getTime() - d2.getTime();
                        if (diff > 0) {
                            Toast.makeText(mContext, "只能选择今日之后的日期", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Confirmation step: its btnOkText view closes it and starts OnlineLoad, while
                    // btnCancelText only closes it.
                    FreeDialog mDialog = new FreeDialog(ServiceForRentalActivity.this, R.layout.house_list_dialog_load_cityarea) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            TextView dialogTitle = (TextView) findViewByID(R.id.title);
                            dialogTitle.setText("提示");

                            TextView dialogText = (TextView) findViewByID(R.id.text);
                            dialogText.setText("服务结束后请到帐户余额查询保证金及退还押金！");
                            dialogText.setGravity(Gravity.LEFT);


                            TextView dialogBtnCancel = (TextView) findViewByID(R.id.btnCancelText);
                            TextView dialogBtnRetry = (TextView) findViewByID(R.id.btnOkText);


                            dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    cancel();
                                }
                            });

                            dialogBtnCancel.setText("取消");
                            dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    cancel();
                                    // mCurrItem is read at tap time, so it holds the date after
                                    // the last wheel change.
                                    new OnlineLoad(ServiceForRentalActivity.this,
                                            ServiceForRentalActivity.this.mUser.userName,
                                            ServiceForRentalActivity.this.mUser.mobile,
                                            HouseDateWheelViewDialog.this.mCurrItem).execute();
                                }
                            });
                            dialogBtnRetry.setText("确定");
                        }

                    };
                    mDialog.show();

                }
            });

        }

        /**
         * Order matters here. The month and year wheels get their adapters and current items
         * first, because updateDays reads them to size the day wheel. The first updateDays makes
         * the day range valid before the day index is set, and the second recomputes mCurrItem
         * with that day.
         */
        @SuppressWarnings("deprecation")
        private void initWheelViewData() {
            mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
            mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
            mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);
            Calendar calendar = Calendar.getInstance();
            // Any wheel change rebuilds the day wheel for the new month and year, and refreshes
            // the year and month adapters so their highlighted text size follows the current item.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
                    mYearAdapter.forceUpdate();
                    mMonthAdapter.forceUpdate();
                }
            };
            int curYear = calendar.get(Calendar.YEAR);
            if (mCurrItem != null && mCurrItem.contains("-")) {
                String[] itemArr = mCurrItem.split("-");
                // Turns the parsed year into a wheel index: 100 minus the distance from the
                // current year. Today's date gives index 100, and a year one past the current year
                // would give 101.
                mCurYear = 100 - (curYear - Integer.parseInt(itemArr[0]));
                mCurMonth = Integer.parseInt(itemArr[1]) - 1;
                mCurDay = Integer.parseInt(itemArr[2]) - 1;
            }
            // The month wheel shows 1 to 12, so index 0 is January.
            mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
            mMonthWheelView.setViewAdapter(mMonthAdapter);
            mMonthWheelView.setCurrentItem(mCurMonth);
            mMonthWheelView.addChangingListener(listener);
            // The year wheel spans 100 years on either side of the current year; index i shows
            // curYear - 100 + i.
            mYearAdapter = new DateNumericAdapter(mContext, curYear - 100, curYear + 100,
                    80, mYearWheelView);
            mYearWheelView.setViewAdapter(mYearAdapter);
            mYearWheelView.setCurrentItem(mCurYear);
            mYearWheelView.addChangingListener(listener);

            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.setCurrentItem(mCurDay);

            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.addChangingListener(listener);
        }

        /**
         * The selected year is curYear + index - 100, but the calendar holds curYear + index, and
         * 100 is subtracted only when mCurrItem is written. For example, index 100 puts curYear +
         * 100 in the calendar and writes curYear; with month index 1 and day index 9 the result is
         * curYear-2-10. Day of month is set to 1 first, so changing the year and month cannot roll
         * over into the next month.
         */
        @SuppressWarnings("deprecation")
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                    + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());

            // The day count comes from calendar year curYear + index and the selected month, and
            // the day adapter is rebuilt to show 1 up to that many days.
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays,
                    calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
            day.setViewAdapter(mDayAdapter);

            // Keeps the selected day inside the new month: a day index of 30 (the 31st) in a
            // 30-day month becomes index 29.
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);

            int years = calendar.get(Calendar.YEAR) - 100;
            mCurrItem = years + "-" + (month.getCurrentItem() + 1) + "-"
                    + (day.getCurrentItem() + 1);

        }

        /**
         * Numeric wheel adapter that styles each item by whether it is its wheel's current item:
         * size 18 for the current one, size 12 for the rest, in sans-serif.
         */
        private class DateNumericAdapter extends NumericWheelAdapter {
            // Index of current item
            int currentItem;
            int currentValue;

            private WheelView mWheelView;

            public DateNumericAdapter(Context context, int minValue,
                                      int maxValue, int current, WheelView wheelView) {
                super(context, minValue, maxValue);
                this.currentValue = current;
                setTextSize(24);
                mWheelView = wheelView;
            }

            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setTypeface(Typeface.SANS_SERIF);
            }

            @Override
            public CharSequence getItemText(int index) {
                currentItem = index;
                return super.getItemText(index);
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getItem(index, convertView,
                        parent);
                // Compares with the wheel's current position when the item is bound, so the
                // highlight moves only when the items are rebuilt, as forceUpdate causes.
                int currItem = mWheelView.getCurrentItem();
                if (currItem == index) {
                    view.setTextSize(18);
                } else {
                    view.setTextSize(12);
                }

                return view;
            }

            /**
             * Sends the adapter's invalidation event so the wheel rebuilds its items and getItem
             * applies the sizes again.
             */
            public void forceUpdate() {
                this.notifyDataInvalidatedEvent();
            }
        }

    }


}
