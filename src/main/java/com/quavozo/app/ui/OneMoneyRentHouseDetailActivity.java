/*
 * Shows the detail page for one rental period: the house id and period id come from the launching
 * Intent, and every onResume fetches the detail through OneMoneyRentHouseDetailManager. When the
 * fetch finishes, the house info, the participant list, the join button and a countdown are filled
 * in. When the countdown ends it calls load() again, so the page refreshes itself when a phase
 * runs out. A finished payment is reported either through onActivityResult or through a flag
 * checked in onRestart, and both open the success screen with the order number captured from the
 * join dialog.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.api.impl.entity.OneMoneyRentHouseDetail;
import com.quavozo.app.api.impl.entity.OneRentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.util.UpdateHouseDetailViewUtil;
import com.quavozo.app.util.api.OneMoneyRentHouseDetailManager;

import java.lang.ref.WeakReference;
import java.util.Date;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Logx;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class OneMoneyRentHouseDetailActivity extends SupportActivity {
    private TextView mTimeText;
    private TextView mTimeHintText;
    /**
     * Shared app data, read here only to get the logged-in user before joining and after a payment
     * returns.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private OneMoneyRentHouseDetailManager mManager;
    private OneMoneyRentHouseDetail mDetail;
    private ListContentAdapter mListContentAdapter;
    private ListView mListView;
    private View mSupportBarRight;
    private View mSupportBarRightShare;
    private CountDownTask mCountDownTask;
    private String mHouseId;
    /**
     * Defaults to 0 when the extra is missing, and 0 selects the generic title in onCreateSupport.
     */
    private int mPeriodId;
    private String mOrderNo;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mHouseId = getIntent().getStringExtra("house_id");
        mPeriodId = getIntent().getIntExtra("extra_one_money_period_id", 0);
        setContentView(R.layout.activity_one_money_rent_housing);
        // A period id of 0 gets a fixed title; any other id is formatted by
        // OneMoneyUtil.getOneMoneyHouseNumString.
        new SupportBar(this).getTitle().setText(mPeriodId == 0 ? "1元租房" : OneMoneyUtil.getOneMoneyHouseNumString(mPeriodId));

        mSupportBarRight = findViewById(R.id.supportBarRight);
        mSupportBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneMoneyHouseRegularActivity.open(getContext(), mPeriodId, false, 0L, "", 0);
            }
        });
        mSupportBarRightShare = findViewById(R.id.supportBarShare);
        // Stays hidden until the first detail has loaded, because startShare reads mDetail and
        // would fail while it is still null.
        mSupportBarRightShare.setVisibility(View.GONE);
        mSupportBarRightShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    /**
     * Builds the share from the loaded detail: the house title as message, the first picture if
     * there is one, and a server page keyed by the period id.
     */
    private void startShare() {
        ShareMessage shareMessage = new ShareMessage(getContext());
        shareMessage.setShareTitle("一元租房");
        shareMessage.setShareMessage(mDetail.houseInfo.title);
        if (!EmptyUtil.isEmpty(mDetail.houseInfo.pictureList) && mDetail.houseInfo.pictureList.size() > 0) {
            shareMessage.setShareImageUrl(mDetail.houseInfo.pictureList.get(0).url);
        }
        shareMessage.setShareUrl(Host.getPHPAddress() + "index.php/yyzf/info?periodId=" + mPeriodId);
        shareMessage.startShare();
    }

    /**
     * Runs on every resume and after each countdown finishes, each time with a new manager, so the
     * page always shows freshly fetched data.
     */
    private void load() {
        mManager = new OneMoneyRentHouseDetailManager(this, mHouseId, mPeriodId + "");

        mManager.setOnLoadHouseListener(new OneMoneyRentHouseDetailManager.OnLoadHouseListener() {
            @Override
            public void onFinish(OneMoneyRentHouseDetail detail) {
                mDetail = detail;
                updateUi();
                // The share button is only shown here, once mDetail is set.
                mSupportBarRightShare.setVisibility(View.VISIBLE);
            }
        });
        mManager.load();
    }

    private void updateUi() {
        fillHouseInfo();
        fillList();
    }

    private void fillHouseInfo() {
        UpdateHouseDetailViewUtil updateHouseDetailViewUtil = new UpdateHouseDetailViewUtil(this, mDetail);
        updateHouseDetailViewUtil.fillHouseDetail();
    }

    /**
     * Rebuilds the list adapter and all button handlers on every load. It then decides what to
     * show from sale counts and remaining times.
     */
    private void fillList() {
        final View moreLayout = findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        View moreBtn = findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneYuanJoinListActivity.open(getContext(), mPeriodId);
            }
        });

        mListContentAdapter = new ListContentAdapter();

        mListView = findViewByID(R.id.list);
        mListContentAdapter.addAll(mDetail.joinList);
        mListView.setAdapter(mListContentAdapter);
        final View submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    // houseId is parsed with Integer.parseInt, so a non-numeric id would throw
                    // NumberFormatException. The dialog reports the order number back through the
                    // listener, and openSuccess uses it later.
                    new OneRentIngFragment.JoinAtOnceDialog(getContext(), new OneRentInfo(mDetail.periodId, mDetail.sailNum, mDetail.totalNum, mDetail.houseInfo.title, Integer.parseInt(mDetail.houseInfo.houseId)), new OneRentIngFragment.OnGetPayOrderNoListener() {
                        @Override
                        public void onGetPayOrderNo(String orderNo) {
                            mOrderNo = orderNo;
                        }
                    }).show();
                }

            }
        });
        mTimeText = findViewByID(R.id.activityTime);
        mTimeHintText = findViewByID(R.id.activityHint);
        // A period counts as sold out only when totalNum is nonzero and sailNum has reached it. In
        // that case the list, the more link, the join button and the rules button are all hidden.
        if (mDetail.totalNum != 0 && mDetail.sailNum == mDetail.totalNum) {
            moreLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            mSupportBarRight.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            submit.setVisibility(View.VISIBLE);
            mSupportBarRight.setVisibility(View.VISIBLE);

            if (mDetail.remainSecond > 0) {
                // With time left, the countdown runs unless the house state is "0", in which case
                // any running timer is stopped.
                if (!"0".equals(mDetail.houseInfo.state)) {
                    updateTime(mDetail.remainSecond);
                } else {
                    cancelCountDownTask();
                }
            } else {
                // The main phase has ended, so joining is hidden. If delayRemainSecond is still
                // positive, a second countdown runs under the delay hint text.
                cancelCountDownTask();
                moreLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                mSupportBarRight.setVisibility(View.GONE);

                if (mDetail.delayRemainSecond > 0) {
                    mTimeHintText.setText("等待房东延期：");
                    updateTime(mDetail.delayRemainSecond);
                } else {
                    cancelCountDownTask();
                }
            }
        }

    }

    private void updateTime(long time) {
        // stop a timer left from an earlier load before starting a new one
        cancelCountDownTask();
        mCountDownTask = new CountDownTask(time);
        mCountDownTask.start();
    }

    /**
     * Starts this screen. The extra keys must match the ones read in onCreateSupport.
     */
    public static void open(Context context, String houseId, int peroidId) {
        Intent intent = new Intent(context, OneMoneyRentHouseDetailActivity.class);
        intent.putExtra("house_id", houseId);
        intent.putExtra("extra_one_money_period_id", peroidId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroySupport() {
        // Stops the timer so its onFinish cannot call load() after the activity is gone.
        cancelCountDownTask();
        super.onDestroySupport();
    }

    private void cancelCountDownTask() {
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A userPayResp of 0 marks a payment that has completed. It is reset to -1 before the
        // success screen opens, so a later restart does not open it again.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openSuccess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1003 is handled here, and only a RESULT_OK result leads on. Every
        // other request goes to the superclass.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                openSuccess();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void openSuccess() {
        // mOrderNo is null if the join dialog never reported an order number.
        OneMoneyRentHouseSuccessActivity.open(mPeriodId + "", mOrderNo, getContext());
    }

    /**
     * Holds the activity weakly so an image load that is still pending does not keep a finished
     * activity in memory.
     */
    private static class HeadViewDisplayer extends Displayer<ImageView> {

        private WeakReference<OneMoneyRentHouseDetailActivity> mActivityRef;

        public HeadViewDisplayer(OneMoneyRentHouseDetailActivity activity) {
            mActivityRef = new WeakReference<OneMoneyRentHouseDetailActivity>(activity);
            setFlagShow(4);
        }

        private OneMoneyRentHouseDetailActivity getOneMoneyRentHousingActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception e, From from) {
            OneMoneyRentHouseDetailActivity activity = getOneMoneyRentHousingActivity();
            // The load finished after the activity was collected, so nothing is drawn.
            if (activity == null) {
                return;
            }
            // On failure the bitmap is null and the placeholder set in getView stays.
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds one row per join record, reusing recycled row views through a ViewHolder kept in the
     * view's tag.
     */
    private class ListContentAdapter extends ArrayAdapterSupport<OneGetRecords> {

        public ListContentAdapter() {
            super(OneMoneyRentHouseDetailActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OneGetRecords user = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OneMoneyRentHouseDetailActivity.this).inflate(R.layout.one_get_records_item, parent, false);
                holder = new ViewHolder();
                holder.user_buy_num = findViewByID(convertView, R.id.user_buy_num);
                holder.user_buy_time = findViewByID(convertView, R.id.user_buy_time);
                holder.user_head_iv = findViewByID(convertView, R.id.user_head_iv);
                holder.user_tel_num = findViewByID(convertView, R.id.user_tel_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so the placeholder is set first; otherwise the previous row's
            // avatar would show until the new image arrives.
            holder.user_head_iv.setImageResource(R.drawable.user_logo);
            // Half of 76dp in pixels, used as both the target width and height of the decoded
            // avatar.
            int wh = DimenUtil.dp2px(76) / 2;
            ImageLoader.display(user.logoUrl, holder.user_head_iv, -1, -1, wh, wh, null, new HeadViewDisplayer(OneMoneyRentHouseDetailActivity.this), null);
            // An empty mobile clears the text so a recycled row does not keep the old number.
            if (!EmptyUtil.isEmpty(user.mobile)) {
                holder.user_tel_num.setText(OneMoneyUtil.getPatternName(user.mobile));
            } else {
                holder.user_tel_num.setText("");
            }
            // buyTime is taken as milliseconds since the epoch, as Date(long) expects.
            holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(user.buyTime)));
            holder.user_buy_num.setText(getString(R.string.join_count, user.num));
            return convertView;
        }

        private class ViewHolder {
            public TextView user_buy_num, user_tel_num, user_buy_time;
            public ImageView user_head_iv;
        }
    }

    /**
     * Counts down from a number of seconds and writes days, hours, minutes and seconds into
     * mTimeText.
     */
    private class CountDownTask extends CountDownTimer {

        public CountDownTask(long mRemainTime) {
            // Seconds are converted to milliseconds, with one tick per second.
            super(mRemainTime * 1000, 1000L);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int l = 1000;
            // Each unit takes what remains after the larger units are removed. For example,
            // 90061000 ms gives 1 day, leaving 3661000, which gives 1 hour, leaving 61000, which
            // gives 1 minute and 1 second.
            long day = millisUntilFinished / (l * 60 * 60 * 24);
            long hour = (millisUntilFinished - (day * (l * 60 * 60 * 24))) / (l * 60 * 60);
            long minute = (millisUntilFinished - day * (l * 60 * 60 * 24) - hour * (l * 60 * 60)) / (l * 60);
            long second = (millisUntilFinished - day * (l * 60 * 60 * 24) - hour * (l * 60 * 60) - minute * (l * 60)) / 1000;
            long milliSecond = millisUntilFinished - day * (l * 60 * 60 * 24) - hour * (l * 60 * 60) - minute * (l * 60) - second;
            String dayStr = "";
            // Each value below 10 gets a leading zero, so the example above shows as 01天
            // 01时01分01秒.
            if (day < 10) {
                dayStr = "0" + day;
            } else {
                dayStr = "" + day;
            }

            String hourStr = "";
            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = "" + hour;
            }

            String minuteStr = "";
            if (minute < 10) {
                minuteStr = "0" + minute;
            } else {
                minuteStr = "" + minute;
            }

            String secondStr = "";
            if (second < 10) {
                secondStr = "0" + second;
            } else {
                secondStr = "" + second;
            }

            String milliSecondStr = "";
            if (milliSecond < 10) {
                milliSecondStr = "0" + milliSecond;
            } else {
                milliSecondStr = "" + milliSecond;
            }
            if (milliSecond < 100) {
                milliSecondStr = "0" + milliSecondStr;
            }
            mTimeText.setText(dayStr + "天\u3000" + hourStr + "时" + minuteStr + "分" + secondStr + "秒");
        }

        @Override
        public void onFinish() {
            // When time runs out, the detail is fetched again. fillList then either shows the
            // delay countdown or stops the timer, depending on the new data.
            load();
        }
    }

}
