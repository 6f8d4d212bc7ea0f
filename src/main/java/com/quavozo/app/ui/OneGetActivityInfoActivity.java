/*
 * Shows one of three page modes chosen by an int intent extra: 0 is an introduction with the prize
 * icon only, 1 is participation details including the logged-in user's entries, and 2 is the
 * winners section. onCreateSupport reads the extras, binds the views, then lets initTitleAndView
 * pick the mode. For modes 1 and 2 it sends an OneGetPrizeInfoApi request for the period in
 * mOneGetInfo. UIDataCallback returns the reply to onResultCallback, and updateUI fills the
 * participation rows from it. mOneGetInfo comes from the intent and is shared by the first render
 * and the click handler that opens the number list.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneGetPrizeInfoApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;

import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 获奖名单 或者是  参与详情
 * 回调 接口
 */
public class OneGetActivityInfoActivity extends SupportActivity {
    /**
     * Extra keys written by open() and read back by getIntentData, so both sides must use the same
     * constants.
     */
    private static final String PAGE_TYPE = "page_type";
    private static final String ONE_GET_INFO = "one_get_info";
    /**
     * Fixed value shown in the join-count line; the response never changes it.
     */
    private static final int MAX_COUNT = 2000;
    private OneGetEquityInfo mOneGetInfo;
    //提示用户
    private LinearLayout mUserInfo_ll;
    //头像
    private ImageView mHead_iv;
    //详情全部内容
    private LinearLayout mBottom_ll;
    //领奖者 tv
    private TextView mPrizer_tv;
    //领奖者 期号
    private TextView mNum_id_tv;
    //参与人数
    private TextView mJoinNum_tv;
    //开奖时间
    private TextView mPrizeTime_tv;
    //幸运号码
    private TextView mLuckyNum_tv;
    //查看本期中间
    private TextView mPrizeNum_tv;
    //ICON 参与详情
    private TextView mIconInfo;
    //ICON 中奖号码
    private TextView mIconPrize;
    //您参与了几次
    private TextView mYouJoinNum_tv;
    //中间栏 title
    private TextView mCurrentIng_tv;
    //马上参与
    private TextView mGoNow;

    /**
     * 0, 1 and 2 select the modes; any other value still gets the details title but leaves every
     * section as the layout declares it.
     */
    private int mPageType;

    private LinearLayout mUserAbout;


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Order matters: extras must be read before initTitleAndView picks a mode, and views must
        // be bound before it toggles their visibility.
        setContentView(R.layout.activity_one_get_info);
        getIntentData();
        findView();
        initTitleAndView();
    }

    /**
     * Does nothing when no info extra was passed. Otherwise fills the header from the intent data.
     * The user section is shown and a per-user request sent only when a logged-in user with a
     * non-empty id exists; otherwise that section is hidden.
     */
    private void initData() {
        User userInfo;
        MainData mData = (MainData) MainData.getInstance();
        if (mOneGetInfo != null) {
            // An empty prize name becomes an empty string instead of being passed to
            // getPatternName.
            mPrizer_tv.setText(getString(R.string.prizer, EmptyUtil.isEmpty(mOneGetInfo.prizeName) ? "" : (OneMoneyUtil.getPatternName(mOneGetInfo.prizeName))));
            mNum_id_tv.setText(getString(R.string.num_id_str, OneMoneyUtil.getOneMoneyNumString(mOneGetInfo.periodId)));
            mJoinNum_tv.setText(getString(R.string.join_num_str, MAX_COUNT));
            // prizeTime is passed to the Date constructor, so it is read as epoch milliseconds.
            mPrizeTime_tv.setText(getString(R.string.prize_time_str, DateUtil.fullFormat(new Date(mOneGetInfo.prizeTime))));
            // A lucky number of 0 is shown as blank rather than as "0".
            mLuckyNum_tv.setText(getString(R.string.lucky_num_str, mOneGetInfo.luckNum == 0 ? "" : "" + mOneGetInfo.luckNum));
            userInfo = mData.getUserData().getLoginUser(false);
            if (userInfo != null && !EmptyUtil.isEmpty(userInfo.userId)) {
                mUserAbout.setVisibility(View.VISIBLE);
                //展示用户参与详情
                OneGetPrizeInfoApi api = new OneGetPrizeInfoApi(this);
                api.setPeriodId(mOneGetInfo.periodId);
                api.setUserId(userInfo.userId);
                // The reply is handled by onResultCallback through the weakly held callback, so a
                // reply that arrives after the activity is collected is dropped.
                api.execute(new UIDataCallback(this));
            } else {
                mUserAbout.setVisibility(View.GONE);
            }
        }
    }


    private void findView() {
        mUserInfo_ll = (LinearLayout) findViewByID(R.id.user_info);//提示用户登录
        mIconInfo = (TextView) findViewByID(R.id.icon_info);
        mIconPrize = (TextView) findViewByID(R.id.icon_prize);
        mBottom_ll = (LinearLayout) findViewByID(R.id.info_bottom);
        mHead_iv = (ImageView) findViewByID(R.id.user_head_iv);
        mPrizer_tv = (TextView) findViewByID(R.id.prizer_tv);
        mNum_id_tv = (TextView) findViewByID(R.id.num_id_tv);
        mJoinNum_tv = (TextView) findViewByID(R.id.join_num_tv);
        mPrizeTime_tv = (TextView) findViewByID(R.id.prize_time_tv);
        mLuckyNum_tv = (TextView) findViewByID(R.id.lucky_num_tv);
        TextView mCanyu_detail = (TextView) findViewByID(R.id.canyu_detail);
        mCanyu_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mYouJoinNum_tv = (TextView) findViewByID(R.id.you_join_tv);
        mPrizeNum_tv = (TextView) findViewByID(R.id.prize_num_tv);
        mCurrentIng_tv = (TextView) findViewByID(R.id.current_ing);
        mGoNow = (TextView) findViewByID(R.id.go_now_tv);
        mUserAbout = (LinearLayout) findViewByID(R.id.user_about_ll);
        // The "go now" text opens the equity activity regardless of page mode.
        mGoNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneGetEquityActivity.open(getContext());
            }
        });
    }

    private void getIntentData() {
        // A missing extra gives 0, the introduction mode.
        mPageType = getIntent().getIntExtra(PAGE_TYPE, 0);
        // Null when the two-argument open() was used; initData and initDataForBottom both check
        // for it before using it.
        mOneGetInfo = (OneGetEquityInfo) getIntent().getSerializableExtra(ONE_GET_INFO);
    }

    private void initTitleAndView() {
        SupportBar supportBar = new SupportBar(this);
        if (mPageType == 0) {
            supportBar.getTitle().setText(getString(R.string.one_get_prize_introduction));
        } else {
            supportBar.getTitle().setText(getString(R.string.info_title));
        }
        switch (mPageType) {
            case 0://1元领取说明
                mUserInfo_ll.setVisibility(View.GONE);
                mBottom_ll.setVisibility(View.GONE);
                mIconPrize.setVisibility(View.VISIBLE);
                mIconInfo.setVisibility(View.GONE);
                break;
            case 1://参与详情
                mUserInfo_ll.setVisibility(View.VISIBLE);
                mBottom_ll.setVisibility(View.VISIBLE);
                mIconInfo.setVisibility(View.VISIBLE);
                mIconPrize.setVisibility(View.GONE);
                initData();
                break;
            case 2://中奖名单入口
                mUserInfo_ll.setVisibility(View.GONE);
                mBottom_ll.setVisibility(View.VISIBLE);
                mIconPrize.setVisibility(View.VISIBLE);
                mIconInfo.setVisibility(View.GONE);
                initDataForBottom();
                break;
            default:
                break;
        }
    }

    /**
     * Winners mode sends the request without a user id but uses the same callback and updateUI
     * path as the details mode. It returns early when no info was passed.
     */
    private void initDataForBottom() {
        if (mOneGetInfo == null) {
            return;
        }
        OneGetPrizeInfoApi api = new OneGetPrizeInfoApi(this);
        api.setPeriodId(mOneGetInfo.periodId);
        api.execute(new UIDataCallback(this));

    }

    /**
     * Passes no info, so only mode 0 shows anything meaningful; modes 1 and 2 would skip their
     * requests.
     */
    public static void open(Context context, int pageType) {
        Intent intent = new Intent(context, OneGetActivityInfoActivity.class);
        intent.putExtra(PAGE_TYPE, pageType);
        context.startActivity(intent);
    }

    public static void open(Context context, int pageType, OneGetEquityInfo info) {
        Intent intent = new Intent(context, OneGetActivityInfoActivity.class);
        intent.putExtra(PAGE_TYPE, pageType);
        intent.putExtra(ONE_GET_INFO, info);
        context.startActivity(intent);
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; the activity is
     * reached only through the weak reference.
     */
    private static class UIDataCallback extends ApiRequestSocketUiCallback.UiCallback<OneGetEquityInfo> {

        private final WeakObject<OneGetActivityInfoActivity> mActivityRef;

        public UIDataCallback(OneGetActivityInfoActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        private OneGetActivityInfoActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the activity has already been collected, the result is discarded.
            if (getActivity() != null) {
                getActivity().onResultCallback(result, exception, from);
            }
        }
    }

    private void onResultCallback(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {

        // Only a successful response with a non-empty entity result updates the screen; any other
        // outcome leaves the views unchanged and shows no error.
        if (result != null && result.isOk()) {
            ApiResponse.Entity<OneGetEquityInfo> entity = result.getEntity();
            if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
                OneGetEquityInfo info = entity.result;
                updateUI(info);
            }
        }
    }


    private void updateUI(OneGetEquityInfo result) {

        // A userNum of 0 means the user has no entries in this period. The prize numbers are
        // hidden and no click listener is set on the user section.
        if (result.userNum == 0) {
            mYouJoinNum_tv.setText(getString(R.string.you_not_buy_this));
            mPrizeNum_tv.setVisibility(View.GONE);
        } else {
            mPrizeNum_tv.setVisibility(View.VISIBLE);
            mYouJoinNum_tv.setText(getString(R.string.you_join_num_str, result.userNum));
            mPrizeNum_tv.setText(getPrizeNums(result.luckNumStr));
            // Set only when the user has entries. It opens the number list with the period id as a
            // string under "extra_periodId", read from mOneGetInfo, which is non-null whenever a
            // request was sent.
            mUserAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OneGetActivityInfoActivity.this, OneMoneyNumberListActivity.class);
                    intent.putExtra("extra_periodId", mOneGetInfo.periodId + "");
                    OneGetActivityInfoActivity.this.startActivity(intent);
                }
            });
        }
        // Runs in every case, so the ongoing-period line is refreshed even when the user has no
        // entries.
        mCurrentIng_tv.setText(getString(R.string.one_get_hotting, OneMoneyUtil.getOneMoneyNumString(result.onGoingPeriodId)));
    }

    /**
     * Returns the label followed by at most three numbers, each followed by a space. For
     * ["11","22","33","44"], count reaches 3 after "33", giving label + "11 22 33 ". A null or
     * empty list gives the label alone.
     */
    private String getPrizeNums(List<String> luckNumStr) {
        if (!EmptyUtil.isEmpty(luckNumStr)) {
            int count = 0;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(getString(R.string.prize_num_str));
            // show at most the first three winning numbers
            for (String code : luckNumStr) {
                stringBuffer.append(code + " ");
                if (++count == 3) {
                    break;
                }
            }
            return stringBuffer.toString();
        } else {
            return getString(R.string.prize_num_str);
        }
    }


}
