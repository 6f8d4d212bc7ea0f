/*
 * Loads the logged-in user's deposit-guarantee service records and shows them in a
 * swipe-to-refresh list, with a spinner above it that filters the list by record title. Loading
 * runs through SearchOptions, which creates a fresh DataLoader for each load; DataLoader forwards
 * the loading, progress and end callbacks to ListContent, which fills both the list adapter and
 * the spinner adapter. For a record whose state is "2" or "3", the row button stores that record
 * in mItem and opens HouseDateWheelViewDialog. Confirming a date starts OnlineLoad, which sends a
 * DeliveryServiceApi request with mItem's demand id and then reloads the list. The layout has to
 * be set before ListContent is built, and ListContent has to exist before the first load, because
 * load callbacks write into it.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DeliveryServiceApi;
import com.quavozo.app.api.impl.ServiceDetailApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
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
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 已开通的押金保障服务
 * <p/>
 * 界面：
 * <ul>
 * <li>主要功能：展示所有状态服务</li>
 * <li>跳转：{@link HouseDetailPreviewActivity} listItem 房源名称</li>
 * </ul>
 * <p/>
 * API：
 * <ul>
 * <li>获取已开通服务：{@link ServiceDetailApi.ServiceDetailApiSecurityImpl}</li>
 * <li>物业交割：{@link DeliveryServiceApi}</li>
 * </ul>
 */
@SuppressWarnings("unused")
public class ServiceForSecurityActivity extends SupportActivity {
    /**
     * Shared singleton that supplies the logged-in user; OnlineLoad also reads it through its weak
     * activity reference when it builds the delivery request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Read once in onCreateSupport. fillBase uses it for the VIP rate choice, and the date
     * dialog's OK button uses its name and mobile when it creates OnlineLoad.
     */
    private User mUser;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Must come before ListContent is built: that class's field initializer and constructor
        // look up views in this layout.
        setContentView(R.layout.service_for_security_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的押金保障服务");

        // Built before SearchOptions.loadData runs, so the first load callbacks already have a
        // ListContent to update.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        // Fetched once; a later change of login is not picked up by this activity.
        mUser = mData.getUserData().getLoginUser(false);
        // Starts the first load with the user id that SearchOptions captured in its constructor.
        mSearchOptions.loadData();

    }

    /*
    * 列表内容
    */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener {
        /**
         * Filter spinner; position 0 means "all" and positions from 1 up map to list records
         * shifted by one.
         */
        private Spinner mListSpinner;
        private ListSpinnerAdapter mListSpinnerAdapter;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;

        /**
         * Field initializer runs before the constructor body, so it depends on setContentView
         * having already run in onCreateSupport.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            // The tip starts hidden; ensureRefreshTipShowing makes it visible and slides it in
            // when a load or drag begins.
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
            // The hide animation leaves the tip VISIBLE while it plays; only its end listener sets
            // GONE, so the tip slides out before it disappears.
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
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

            mListSpinner = (Spinner) findViewByID(R.id.listSpinner);
            mListSpinnerAdapter = new ListSpinnerAdapter();
            mListSpinner.setAdapter(mListSpinnerAdapter);
            mListSpinner.setOnItemSelectedListener(this);

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * First load callback: sets the tip text and shows the tip; the list is left unchanged
         * until onApiEnd.
         */
        public void onApiLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast assumes the socket API always reports a SocketApiProgressInfo; any other
            // ProgressInfo type would throw ClassCastException here.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progressInt = pi.getProgressPercentInt();
            int progress = 0;
            // Maps the two phases onto one bar: request progress fills 0–50% and response progress
            // fills 50–100%. For example, response progress of 40 gives 40 / 2 + 50 = 70%.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progressInt / 2;  // 0-50%
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progressInt / 2 + 50;  // 50-100%
            } else {
                // Any progress source other than REQUEST or RESPONSE stops with an error instead
                // of showing a wrong percentage.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            // Stops the swipe spinner whether or not the load worked, so a failed pull-to-refresh
            // does not stay spinning.
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            List<ServiceDetailApi.ServiceDetailSecurity> list = null;
            // A null response or null entity leaves list null, which gives the "load failed" toast
            // below and leaves the old rows in place.
            if (result != null && result.getEntity() != null) {
                list = result.getEntity().result;
            }
            try {
                if (list != null) {
                    // Clears before adding, so a reload replaces the rows instead of appending.
                    // ListContentAdapter.clear also empties the spinner and resets the filter. An
                    // empty but non-null list leaves the view empty and shows the "no records"
                    // toast.
                    mAdapter.clear();
                    int size = list.size();
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Shows the tip only when the application-level flag allows it, and only if it is not
         * already visible and not already running the show animation. Repeated progress calls
         * therefore do not restart the slide-in.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                        && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Starts the slide-out only while the tip is visible and not already sliding out. The hide
         * animation's end listener then sets GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh runs a new load through SearchOptions. Each load uses a new DataLoader,
         * which makes any older loader report itself unavailable.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();

            mSearchOptions.loadData();
        }

        /**
         * Called while the user drags the list down; it only updates and shows the tip and does
         * not start a load.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        /**
         * When a drag is abandoned, the tip slides out again.
         */
        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("xxx list spinner onItemSelected position#" + position);
            String filterString = null;
            // Position 0 is the "all" entry and leaves filterString null. Any other position p
            // reads spinner item p - 1, so position 1 filters by the first record's title.
            if (position != 0) {
                ServiceDetailApi.ServiceDetailSecurity item = mListSpinnerAdapter.getItem(position - 1);
                filterString = ServiceSecurityUtil.getTitle(item);
            }
            // Filtering is done by the list adapter's own filter; a null constraint is what
            // resetSpinner also passes to show all rows.
            mAdapter.getFilter().filter(filterString);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Logx.d("xxx list spinner onNothingSelected");
        }

        /**
         * Spinner adapter that holds the same records as the list adapter, with an extra "all" row
         * in front. ListContentAdapter's add, addAll and clear overrides keep the two adapters in
         * step.
         */
        private class ListSpinnerAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailSecurity> {
            public ListSpinnerAdapter() {
                super(ServiceForSecurityActivity.this, 0);
            }

            @Override
            public int getCount() {
                // The one extra slot is the "all" row at position 0, so the spinner count is
                // always the record count plus one. For example, three records give four spinner
                // rows.
                return super.getCount() + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner uses the same plain text row as the drop-down list.
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as a TextView, and every style is set again below so
                // reused rows look the same as new ones.
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(parent.getContext());
                }
                textView.setTextColor(getResources().getColor(R.color.color666666));
                textView.setTextSize(13);
                textView.setPadding(10, 16, 10, 16);
                textView.setBackgroundResource(R.drawable.ic_list_item_background_1_selector);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);

                // Position 0 shows the "all" label; any other position shows the title of record
                // position - 1.
                if (position == 0) {
                    textView.setText("全部");
                } else {
                    ServiceDetailApi.ServiceDetailSecurity item = getItem(position - 1);
                    textView.setText(ServiceSecurityUtil.getTitle(item));
                }

                return textView;
            }
        }

        /**
         * Main list adapter. Its add, addAll and clear overrides copy each change into
         * mListSpinnerAdapter, then reset the spinner and filter so the two adapters never show
         * different record sets.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailSecurity> {
            public ListContentAdapter() {
                super(ServiceForSecurityActivity.this, 0);
            }

            /**
             * Mirrors the single add into the spinner and then calls resetSpinner, so an active
             * filter is cleared.
             */
            @Override
            public void add(ServiceDetailApi.ServiceDetailSecurity object) {
                super.add(object);
                mListSpinnerAdapter.add(object);
                resetSpinner();
            }

            /**
             * onApiEnd uses this collection overload after clear, so a reload fills both adapters
             * and shows all rows.
             */
            @Override
            public void addAll(Collection<? extends ServiceDetailApi.ServiceDetailSecurity> collection) {
                super.addAll(collection);
                mListSpinnerAdapter.addAll(collection);
                resetSpinner();
            }

            @Override
            public void addAll(ServiceDetailApi.ServiceDetailSecurity... items) {
                super.addAll(items);
                mListSpinnerAdapter.addAll(items);
                resetSpinner();
            }

            /**
             * Empties both adapters together; without the mirrored clear, the spinner would keep
             * titles from the previous load.
             */
            @Override
            public void clear() {
                super.clear();
                mListSpinnerAdapter.clear();
                resetSpinner();
            }

            /**
             * Selects the "all" row and removes the filter. setSelection(0) may also trigger
             * onItemSelected, which filters with null as well.
             */
            private void resetSpinner() {
                mListSpinner.setSelection(0);
                getFilter().filter(null);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ServiceDetailApi.ServiceDetailSecurity item = getItem(position);
                Holder holder;
                // A new row inflates the item layout once and keeps its views in a Holder, stored
                // under the R.id.title tag key so getTag(R.id.title) finds it again on reuse.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_security_activity_item, parent, false);

                    holder = new Holder();
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.ownerName = findViewByID(convertView, R.id.ownerName);
                    holder.openTime = findViewByID(convertView, R.id.openTime);
                    holder.deposit = findViewByID(convertView, R.id.deposit);
                    holder.depositPer = findViewByID(convertView, R.id.depositPer);
                    holder.depositPerResult = findViewByID(convertView, R.id.depositPerResult);

                    holder.imagePannel = findViewByID(convertView, R.id.imagePanel);
                    holder.imageLeft = findViewByID(holder.imagePannel, R.id.imageLeft);
                    holder.imageCenter = findViewByID(holder.imagePannel, R.id.imageCenter);
                    holder.imageRight = findViewByID(holder.imagePannel, R.id.imageRight);

                    holder.optionPanel = findViewByID(convertView, R.id.optionPanel);
                    holder.btnCommit = findViewByID(holder.optionPanel, R.id.btnCommit);
                    holder.btnCommitText = findViewByID(holder.optionPanel, R.id.btnCommitText);

                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                // Every fill step first resets the state a recycled row may carry, then sets
                // values for this item.
                fillBase(holder, item);
                fillImages(holder, item);
                fillBtn(holder, item);

                return convertView;
            }

            private void fillBase(Holder holder, final ServiceDetailApi.ServiceDetailSecurity item) {
                String title = ServiceSecurityUtil.getTitle(item);
                // A missing title is shown as an empty name after the label rather than as the
                // word "null".
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.ownerName.setText(ServiceSecurityUtil.getOwnerNameAndPhone(item));
                holder.openTime.setText(ServiceSecurityUtil.getOpenTime(item));
                holder.deposit.setText(ServiceSecurityUtil.getDeposit(item));

                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title opens house detail only when the record has house info with a
                        // non-null house id; otherwise the click does nothing.
                        if (item.houseInfo != null
                                && item.houseInfo.houseId != null) {
                            Intent intent = new Intent(ServiceForSecurityActivity.this, HouseDetailPreviewActivity.class);
                            intent.putExtra("house_id", item.houseInfo.houseId);
                            startActivity(intent);
                        }
                    }
                });

                // Super VIP users see and are charged at a 15% rate and everyone else at 20%. The
                // same fraction is passed to ServiceSecurityUtil to compute the amount shown next
                // to it.
                if (mUser.isSuperVip()) {
                    holder.depositPer.setText("15%");
                    holder.depositPerResult.setText(ServiceSecurityUtil.getDepositPerResult(item, 0.15f));
                } else {
                    holder.depositPer.setText("20%");
                    holder.depositPerResult.setText(ServiceSecurityUtil.getDepositPerResult(item, 0.2f));
                }
            }

            class Holder {
                TextView title;
                TextView ownerName;
                TextView openTime;
                TextView deposit;
                TextView depositPer;
                TextView depositPerResult;

                View imagePannel;
                ImageView imageLeft;
                ImageView imageCenter;
                ImageView imageRight;

                View optionPanel;
                View btnCommit;
                TextView btnCommitText;
            }

            /**
             * Resets a recycled row: hides the panel and removes the old images and click
             * listeners from all three slots.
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

            private void fillImages(Holder holder, final ServiceDetailApi.ServiceDetailSecurity item) {
                clearImages(holder);

                // The panel is made visible for every item, even with no pictures; in that case
                // the three slots stay empty after clearImages.
                holder.imagePannel.setVisibility(View.VISIBLE);
                // Fills up to three slots in list order: picture 0 on the left, 1 in the centre, 2
                // on the right. Pictures past the third are not shown. A null Picture entry passes
                // a null url to ImageLoader.
                if (item.pictureList != null) {
                    if (item.pictureList.size() >= 1) {
                        Picture picture = item.pictureList.get(0);
                        String url = null;
                        if (picture != null) {
                            url = picture.url;
                        }
                        ImageLoader.display(url, holder.imageLeft);
                    }
                    if (item.pictureList.size() >= 2) {
                        Picture picture = item.pictureList.get(1);
                        String url = null;
                        if (picture != null) {
                            url = picture.url;
                        }
                        ImageLoader.display(url, holder.imageCenter);
                    }
                    if (item.pictureList.size() >= 3) {
                        Picture picture = item.pictureList.get(2);
                        String url = null;
                        if (picture != null) {
                            url = picture.url;
                        }
                        ImageLoader.display(url, holder.imageRight);
                    }
                }
            }

            /**
             * Resets a recycled row's button: panel hidden, text empty and not clickable, before
             * fillBtn applies this item's state.
             */
            private void clearBtnStatus(Holder holder) {
                holder.optionPanel.setVisibility(View.GONE);

                holder.btnCommit.setClickable(false);
                holder.btnCommitText.setText("");
            }

            private void fillBtn(Holder holder, final ServiceDetailApi.ServiceDetailSecurity item) {
                clearBtnStatus(holder);

                // Only records whose state string is "2" or "3" get a click handler;
                // setOnClickListener makes the button clickable again after clearBtnStatus.
                if ("2".equals(item.state) || "3".equals(item.state)) {
                    holder.optionPanel.setVisibility(View.VISIBLE);

                    holder.btnCommitText.setText("申请物业交割");
                    holder.btnCommitText.setBackground(getResources().getDrawable(R.drawable.simple_button_background_selector));
                    holder.btnCommit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen record is stored on the activity because OnlineLoad later
                            // reads its demand id from activity.mItem when it builds the request.
                            mItem = item;
                            payRentPrice();
                        }
                    });
                } else {
                    // Other states show the same label on a grey background and do not set a click
                    // handler here.
                    holder.optionPanel.setVisibility(View.VISIBLE);
                    //不可点击
                    holder.btnCommitText.setText("申请物业交割");
                    holder.btnCommitText.setBackgroundColor(getResources().getColor(R.color.color999999));
                }
            }

            /**
             * 选择物业交割时间
             */
            private void payRentPrice() {
                // Passes no target TextView, so confirming only starts the request and writes the
                // date into no view. A new dialog object is created for every click.
                mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(getContext(), null, "物业交割时间");
                mHouseDateWheelViewDialog.show();
            }
        }
    }

    /**
     * Record whose button was tapped last. It is set by fillBtn's click handler and read by
     * OnlineLoad.startAssestApi; it stays null until a button is tapped.
     */
    ServiceDetailApi.ServiceDetailSecurity mItem;

    private HouseDateWheelViewDialog mHouseDateWheelViewDialog;

    /**
     * 日期选择对话框
     */
    private class HouseDateWheelViewDialog {
        /**
         * Year, month and day wheels. Each wheel's current item is a zero-based index into its
         * adapter's range.
         */
        private WheelView mYearWheelView, mMonthWheelView, mDayWheelView;
        private DateNumericAdapter mYearAdapter, mMonthAdapter, mDayAdapter;
        /**
         * Fallback wheel indexes, used only when mCurrItem holds no "-"; the constructor normally
         * sets today's date, which replaces them.
         */
        private int mCurYear = 80, mCurMonth = 5, mCurDay = 14;
        private TextView mDialogTitleText;
        private View mCancelBtn;
        private View mOkBtn;

        private Context mContext;
        private TextView mTextView;
        private FreeDialog mHouseMoreDialog;
        private String mTitle;
        // 选中时间
        private String mCurrItem;

        /**
         * Starts with today's date as "yyyy-MM-dd" in mCurrItem. initWheelViewData parses that
         * string to place the wheels, and updateDays rewrites it whenever a wheel moves.
         */
        public HouseDateWheelViewDialog(Context context, TextView textView, String title) {
            mContext = context;
            mTextView = textView;
            mTitle = title;

            //初始时间为当前时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间 ;
            String dateText = formatter.format(curDate);
            mCurrItem = dateText;
        }

        /**
         * The dialog views exist only after show: initDialog creates the FreeDialog, and its
         * onCreate calls initView.
         */
        private void show() {
            initDialog();
        }

        private void initDialog() {
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_pre_rent_date) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // Views are wired inside the dialog's onCreate, so findViewByID on
                    // mHouseMoreDialog works only from this point on.
                    initView();
                }
            };
            // Touching outside just dismisses the dialog without sending anything; only the OK
            // button starts a request.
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
                    // The dialog closes before validation, so a rejected date closes it and the
                    // user has to tap the row button again.
                    mHouseMoreDialog.dismiss();
                    if (mTextView != null) {
                        mTextView.setText(mCurrItem);
                    }

                    // Today and the chosen date both go through the same format, so today is cut
                    // to midnight. diff > 0 then means the chosen day is before today; today
                    // itself gives diff 0 and is accepted.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String dateNowStr = simpleDateFormat.format(new Date());
                    Date d1 = null;
                    Date d2 = null;
                    try {
                        d1 = simpleDateFormat.parse(dateNowStr);
                        // mCurrItem is built without zero padding (for example "Y-3-5").
                        // SimpleDateFormat parsing accepts fewer digits than the pattern letters.
                        // If parsing fails, the exception is printed and the request still goes
                        // ahead.
                        d2 = simpleDateFormat.parse(mCurrItem);

                        long diff = d1.getTime() - d2.getTime();
                        if (diff > 0) {
                            //已经是过去的日期
                            Toast.makeText(mContext, "只能选择今日之后的日期", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Every confirmation creates a new OnlineLoad, so its one-run guards apply
                    // only to that object.
                    OnlineLoad load = new OnlineLoad(ServiceForSecurityActivity.this,
                            mUser.userName, mUser.mobile, mCurrItem);
                    load.execute();
                }

            });
        }

        /**
         * Sets up the three wheels from mCurrItem. The shared listener recomputes the day range
         * and the selected date text whenever a wheel moves.
         */
        private void initWheelViewData() {
            mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
            mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
            mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);

            final Calendar calendar = Calendar.getInstance();

            OnWheelChangedListener listener = new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Any change first rebuilds the day wheel for the new year and month, then
                    // refreshes the year and month adapters so the highlighted item size follows
                    // the new selection.
                    updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
                    mYearAdapter.forceUpdate();
                    mMonthAdapter.forceUpdate();
                }
            };

            int curYear = calendar.get(Calendar.YEAR);
            // Converts the date into wheel indexes. The year wheel starts at curYear - 100, so
            // year value y sits at index 100 - (curYear - y); today gives index 100. Month and day
            // become zero-based, so month 3, day 5 gives indexes 2 and 4.
            if (mCurrItem != null && mCurrItem.contains("-")) {
                String[] ymd = mCurrItem.split("-");

                mCurYear = 100 - (curYear - Integer.parseInt(ymd[0]));
                mCurMonth = Integer.parseInt(ymd[1]) - 1;
                mCurDay = Integer.parseInt(ymd[2]) - 1;
            }

            // month
            mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
            // The month adapter covers 1 to 12, so month index i shows month i + 1.
            mMonthWheelView.setViewAdapter(mMonthAdapter);
            mMonthWheelView.setCurrentItem(mCurMonth);
            mMonthWheelView.addChangingListener(listener);

            // year
            mYearAdapter = new DateNumericAdapter(mContext, curYear - 100, curYear + 100, 80, mYearWheelView);
            // The year adapter covers curYear - 100 to curYear + 100, which is 201 entries with
            // the current year at index 100.
            mYearWheelView.setViewAdapter(mYearAdapter);
            mYearWheelView.setCurrentItem(mCurYear);
            mYearWheelView.addChangingListener(listener);

            // day
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            // The first updateDays call installs a day adapter sized for the restored month, so
            // setting the day index here has a valid range.
            mDayWheelView.setCurrentItem(mCurDay);

            // Called again so that mCurrItem is rebuilt from the day index just restored, not from
            // the day wheel's earlier position.
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.addChangingListener(listener);
        }

        /**
         * Updates day wheel. Sets max days according to selected month and year
         */
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            // Day of month is set to 1 before the year and month change, so moving to a shorter
            // month cannot roll over. For example, the 31st set into a 30-day month would move the
            // date into the next month.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Starts from the current calendar year plus the year wheel index, so index i gives
            // curYear + i. The text below subtracts 100 again to get curYear - 100 + i, which is
            // the value the wheel shows.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());

            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The day wheel gets a new adapter with exactly as many days as the chosen month has,
            // for example 29 or 28 for February depending on the year.
            mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
            day.setViewAdapter(mDayAdapter);
            // Keeps the selected day but caps it at the month length: index 30 (the 31st) moved
            // into a 30-day month becomes day 30, index 29.
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);

            int years = calendar.get(Calendar.YEAR) - 100;
            // The selected date becomes "year-month-day" without zero padding, read back from the
            // three wheel indexes. This is the string the OK button validates and sends.
            mCurrItem = years + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
        }

        /**
         * Adapter for numeric wheels. Highlights the wheel's current item.
         */
        private class DateNumericAdapter extends NumericWheelAdapter {
            int currentItem;
            int currentValue;
            private WheelView mWheelView;

            /**
             * Wraps a numeric range for one wheel. It keeps that wheel so getItem can compare each
             * index with the wheel's current item.
             */
            public DateNumericAdapter(Context context, int minValue, int maxValue, int current, WheelView wheelView) {
                super(context, minValue, maxValue);
                this.currentValue = current;
                // Base text size for this adapter; getItem then sets each row to 18 or 12
                // depending on whether it is the selected index.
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
                // Records the index most recently asked for, before the base class formats the
                // number.
                currentItem = index;
                return super.getItemText(index);
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getItem(index, convertView, parent);
                // The selected index gets a larger text size, so recycled rows have to be resized
                // on every call. forceUpdate lets the listener trigger this after a wheel moves.
                int cci=mWheelView.getCurrentItem();
                if (cci==index) {
                    tv.setTextSize(18);
                }
                else {
                    tv.setTextSize(12);
                }
                return tv;
            }

            /**
             * 强制刷新
             */
            public void forceUpdate() {
                // Tells the wheel its data is invalid so it rebuilds its item views and reapplies
                // the highlight sizes.
                notifyDataInvalidatedEvent();
            }
        }

    }

    /*
     * 加载ui
     */
    private static class OnlineLoad extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        /**
         * Load state guarded by synchronized(this): mIsLoading is true between execute and
         * notifyLoadEnd, and mIsLoadSuccess makes a later execute return at once.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private String name;
        /**
         * Date string passed to the request as its end date. The phone argument of the constructor
         * is not stored.
         */
        private String data;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Weak reference so a pending request does not keep the activity alive; each use checks
         * for null before touching the activity.
         */
        private WeakReference<ServiceForSecurityActivity> mActivityRef;

        public OnlineLoad(ServiceForSecurityActivity activity, String name, String phone, String data) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            this.name = name;
            this.data = data;
        }

        private ServiceForSecurityActivity getServiceForSecurityActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * One run at a time: a second execute while loading throws, and execute after a successful
         * end does nothing. The flag is set under the lock before load is called.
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
         * Ends the current run: saves the result and clears the dialog and its view references
         * under the lock, then dismisses outside it. It throws if no run is in progress, so each
         * run may end only once.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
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
            // After mDialog is set to null, isAvailable reports false, which marks this callback
            // as finished.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The dialog's onCreate, not this method, starts the first request; the API call
            // begins only once the dialog is shown.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView title = (TextView) findViewByID(R.id.text);
                    title.setText("提示");
                    View cancel = findViewByID(R.id.btnCancel);
                    View retry = findViewByID(R.id.btnOk);

                    // The text and retry views are kept only weakly; onShowLoading, onShowProgress
                    // and onShowEnd check each reference before use.
                    mDialogText = new WeakReference<TextView>(title);
                    mDialogBtnRetry = new WeakReference<View>(retry);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Inside the FreeDialog subclass this calls the dialog's own cancel(),
                            // which fires the OnCancelListener below and so ends the run as
                            // failed.
                            cancel();
                        }
                    });
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    // The retry button calls this same method again after a network error.
                    startAssestApi();
                }
            };
            // Back key and outside touches cannot close the dialog, so the cancel button is the
            // only way to leave before a result arrives.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // Cancelling counts as a failed end, so execute is allowed to run again afterwards.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // The retry button stays hidden during a request and is shown again only by onShowEnd
            // after a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            ServiceForSecurityActivity activity = this.getServiceForSecurityActivity();
            if (activity != null) {
                DeliveryServiceApi api = new DeliveryServiceApi(this);
                // Reads the user id fresh from the shared data and the demand id from the
                // activity's mItem. mItem must have been set by the row button before this runs.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setEndDate(data);
                api.setDemandId(activity.mItem.demandId);

                api.execute(this);
            }
        }

        /**
         * True only while the activity is still reachable and available and the load has not
         * ended; notifyLoadEnd clears mDialog, which turns this false.
         */
        @Override
        public boolean isAvailable() {
            ServiceForSecurityActivity act = mActivityRef.get();
            return act != null && act.isAvailable()
                    && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                text.setText("正在执行操作...");
            }
        }


        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                int progressInt = progressInfo.getProgressPercentInt();

                // A zero percentage keeps the plain "in progress" text instead of showing 0%.
                if (progressInt > 0) {
                    text.setText("正在执行操作..." + progressInt + "%");
                }
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open and the run in progress, with the retry button
            // shown; notifyLoadEnd is not called on this path.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView text = mDialogText.get();
                View retry = mDialogBtnRetry.get();
                if (text != null && retry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    retry.setVisibility(View.VISIBLE);
                }
            } else {
                ServiceForSecurityActivity activity = getServiceForSecurityActivity();
                if (activity != null) {
                    if (result != null) {
                        // Status 0 counts as success, -3029 gets its own message, and any other
                        // code shows a generic failure. A null result shows no toast.
                        if (result.getStatusCode() == 0) {
                            Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                        } else if (result.getStatusCode() == -3029) {
                            Toast.makeText(activity, "未申请押金保障", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Reloads the list 100 ms later through the activity's UI handler, looking the
                    // activity up again in case it was released in the meantime.
                    activity.mHandlerUi.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ServiceForSecurityActivity activity = getServiceForSecurityActivity();
                            if (activity != null) {
                                activity.mSearchOptions.loadData();
                            }
                        }
                    }, 100);

                    // Here success means only that there was no exception; a non-zero status code
                    // still ends the run as successful, so execute on this object will not send
                    // again.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /*
     * 查询
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        /**
         * User id captured once when the activity starts; every later load, refreshes included,
         * sends this same id.
         */
        private final String mUserId;

        public SearchOptions() {
            User user = mData.getUserData().getLoginUser(false);
            mUserId = user.userId;
        }

        /**
         * Creates a new DataLoader for each call because a DataLoader may run only once. The new
         * one also replaces the static tag, so results still arriving for earlier loaders are
         * treated as unavailable.
         */
        private synchronized void loadData() {
            DataLoader load = new DataLoader(this, ServiceForSecurityActivity.this);
            load.load(this);
        }

        /**
         * Each of these three callbacks prints any exception and then passes the same arguments on
         * to ListContent, which decides what the user sees.
         */
        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(result, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(result, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiEnd(result, exception, from);
        }
    }

    /*
     * 加载
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailApi.ServiceDetailSecurity>> implements Available {
        /**
         * Static tag shared by all loaders. Each constructor writes its own tag here, so only the
         * most recently created loader finds a match in isAvailable.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<ServiceForSecurityActivity> mActivityRef;
        private WeakReference<OnDataLoadListener> mListenerRef;
        private boolean mHasExecute;

        public interface OnDataLoadListener {
            void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        public DataLoader(DataLoader.OnDataLoadListener listener, ServiceForSecurityActivity activity) {
            setFlagShow(7);
            // Sets the private tag and the shared static tag to the same new object; creating
            // another loader later replaces the static one.
            mLoadTag = mLoadTagPrivate = new Object();
            // Listener and activity are held weakly, so an unfinished request does not keep them
            // alive.
            mListenerRef = new WeakReference<DataLoader.OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            // A loader that has been replaced by a newer one reports unavailable even while its
            // activity is still alive.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            ServiceForSecurityActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable()
                    && mListenerRef.get() != null;
        }

        public void load(SearchOptions options) {
            // Enforces a single run per loader: a second load call throws instead of sending
            // another request.
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;

            // The loader is passed both to the request constructor and to execute, so the request
            // uses this loader as its UI callback and its availability check.
            ServiceDetailApi.ServiceDetailApiSecurityImpl impl = new ServiceDetailApi.ServiceDetailApiSecurityImpl(options.mUserId, this);

            impl.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each of these callbacks forwards only while the listener is still reachable; once it
            // has been released, the result is dropped.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(result, exception, from);
            }
        }

    }
}
