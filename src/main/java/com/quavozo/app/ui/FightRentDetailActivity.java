/*
 * Shows one joint-rent listing, picked by the id in the launching intent, and lets the viewer
 * comment on it, apply to join it or open the full list of applicants. Each resume reloads the
 * listing through FightRentDetailApiUtil. A successful load makes FightRentDetailView refill every
 * section of the layout and rebind its buttons. If the listing is not full, a second request asks
 * whether the logged-in user may still join, and its callback enables or disables the join button
 * through the shared mApplyStatus flag. Callbacks hold the activity weakly, and a tag object
 * stored on the activity lets only the newest join-status request reach the screen.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SelectUserIsJoinFightRentApi;
import com.quavozo.app.api.impl.entity.FightRentDetail;
import com.quavozo.app.api.impl.entity.FightRentRoomDetail;
import com.quavozo.app.api.impl.entity.FightRentUser;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.FightRentLableAdapter;
import com.quavozo.app.ui.adapter.PictureListAdapter;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.FightRentDetailApiUtil;
import com.quavozo.app.util.api.FightRentUserCompleteInfoApiUtil;
import com.quavozo.app.util.api.SpecialCommentApiUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;

/**
 * Screen state is split between this class (listing id, request tag) and FightRentDetailView,
 * which owns the views and the apply and full flags.
 */
public class FightRentDetailActivity extends SupportActivity {
    /**
     * Shared app data, used here only to read the logged-in user; the cast relies on getInstance
     * returning a MainData.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private FightRentDetailView mFightRentDetailView;
    private FightRentDetailSupportBar mSupportBar;
    /**
     * Listing id from the launching intent; if it is null or empty, loadData shows a failure toast
     * and sends no request.
     */
    private String mUnionRentId;
    /**
     * Tag of the most recent join-status request: SelectUserApiAvailable's constructor writes it,
     * and its isAvailable compares against it.
     */
    private Object mLoaderTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // The extra key must match the one open() writes, or the id is null and nothing loads.
        mUnionRentId = getIntent().getStringExtra("extra_fight_rent_detail_id");
        // The layout must be set before the support bar and the detail view are built, because
        // both look up their views in it.
        setContentView(R.layout.fight_rent_detail_list_header);
        mSupportBar = new FightRentDetailSupportBar(this);
        mSupportBar.getTitle().setText("拼租详情");
        // Creating the view only binds view references; data arrives in onResume.
        mFightRentDetailView = new FightRentDetailView();
    }

    /**
     * Starts this screen for the given listing id, using the same extra key that onCreateSupport
     * reads back.
     */
    public static void open(SupportActivity activity, String unionRentId) {
        Intent intent = new Intent(activity, FightRentDetailActivity.class);
        intent.putExtra("extra_fight_rent_detail_id", unionRentId);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes counts, applicants and button state after the user
        // returns from the comment, join or profile screens opened here.
        mFightRentDetailView.loadData();
    }

    /**
     * Asks the server whether the logged-in user may join this listing. With no logged-in user, no
     * request is made and the join button keeps the state updateStatus gave it.
     */
    private void loadUserStatusData() {
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            // Each call builds a new availability object, which replaces mLoaderTag, so responses
            // to earlier calls stop being delivered.
            SelectUserIsJoinFightRentApi api = new SelectUserIsJoinFightRentApi(new SelectUserApiAvailable(this));
            api.setUserId(user.userId);
            api.setUnionRentId(mUnionRentId);
            api.execute(new SelectUserApiCallback(this));
        }
    }

    /**
     * Handles the join-status reply. Only the end callback does work; the loading and progress
     * callbacks are left empty on purpose.
     */
    private static class SelectUserApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<FightRentDetailActivity> mActivity;

        public SelectUserApiCallback(FightRentDetailActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private FightRentDetailActivity getFightRentDetailActivity() {
            // Returns null once the activity has been collected, so the callback then does
            // nothing.
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            FightRentDetailActivity activity = getFightRentDetailActivity();
            if (activity != null) {
                // An OK reply means the user may apply and status code -8 means they may not; both
                // end in updateApplyStatus. Any other reply leaves mApplyStatus unchanged and only
                // shows a toast, with a different message when an exception was raised.
                if (result != null && result.isOk()) {
                    activity.mFightRentDetailView.mApplyStatus = true;
                    activity.mFightRentDetailView.updateApplyStatus();
                } else if (result != null && result.getStatusCode() == -8) {
                    activity.mFightRentDetailView.mApplyStatus = false;
                    activity.mFightRentDetailView.updateApplyStatus();

                } else if (exception != null) {
                    Toast.makeText(activity, "获取数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Gates delivery of the join-status reply: the weakly held activity must still be available
     * and still hold this request's tag.
     */
    private static class SelectUserApiAvailable extends WeakAvailable {
        private Object mLoaderTag = new Object();

        public SelectUserApiAvailable(FightRentDetailActivity activity) {
            super(activity);
            // Construction has a side effect: it makes this request the current one by writing its
            // tag into the activity.
            activity.mLoaderTag = mLoaderTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                FightRentDetailActivity activity = (FightRentDetailActivity) getObject();
                if (activity != null) {
                    // Identity comparison of tags. For example, request A stores tag a, then a
                    // later resume sends request B, which stores tag b. From then on, A's
                    // isAvailable is false and only B's reply reaches the screen.
                    return mLoaderTag == activity.mLoaderTag;
                }
            }
            return false;
        }
    }

    /**
     * Image displayer shared by every avatar on this screen. It sets the bitmap only while the
     * activity is still referenced and the load produced a bitmap, so a failed load leaves the
     * ImageView's current image in place.
     */
    private static class HeadViewDisplayer extends Displayer<ImageView> {
        private WeakReference<SupportActivity> mActivityRef;

        public HeadViewDisplayer(SupportActivity activity) {
            mActivityRef = new WeakReference<SupportActivity>(activity);
            setFlagShow(4);
        }

        private SupportActivity getSupportActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView target, Bitmap result, Exception exception, From from) {
            SupportActivity activity = getSupportActivity();
            if (activity != null) {
                if (result != null) {
                    target.setImageBitmap(result);
                }
            }
        }
    }

    /**
     * Support bar whose comment counter doubles as a link to the comment list for this listing.
     */
    private class FightRentDetailSupportBar extends SupportBar {
        private TextView mCommentCount;

        public FightRentDetailSupportBar(SupportActivity activity) {
            super(activity);
            mCommentCount = (TextView) findViewByID(R.id.supportBarComment);
            mCommentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mUnionRentId when clicked, not when the bar is built, so it uses the
                    // id current at click time.
                    FightRentCommentListActivity.open(FightRentDetailActivity.this.getContext(), mUnionRentId);
                }
            });
        }

        private void updateSupportBarComment(FightRentDetail detail) {
            // Formats the count through a string resource, so the wording lives in resources and
            // only the number comes from the detail.
            mCommentCount.setText(FightRentDetailActivity.this.getString(R.string.fight_rent_detail_comment_count, detail.commentCount));
        }
    }

    /**
     * Binds the listing to the inflated layout. Every list section clears its container before
     * inflating rows, so repeated loads on resume replace rows rather than adding to them.
     */
    private class FightRentDetailView {
        private ImageView mHeadImage;
        private TextView mUserName;
        private TextView mTitle;
        private TextView mRemark;
        private TextView mHotText;
        private TextView mTimeText;
        private TextView mApplyCount;
        private TextView mApplyHint;
        private ImageView mUserSexImage;
        private TextView mUpdateTime;

        private Button mApplyMoreBtn;
        private Button mBtnPublish;
        private Button mBtnAllay;
        private Button mMoreApplyBtn;

        private LinearLayout mApplyFightRentView;
        private LinearLayout mRoomView;
        private LinearLayout mSuccessFightRentView;
        private LinearLayout mRoomerView;
        private GridView mUserPictureGridView;

        private View mUserInfoView;
        private View mSuccessFightRentLayout;
        private View mRoomerLayout;

        /**
         * Whether the current user may apply. It starts true, is set by the join-status callback,
         * and is read by updateApplyStatus and by the more-applicants click handler.
         */
        private boolean mApplyStatus = true;
        /**
         * Copied from the listing in updateStatus; a full listing hides the apply button on the
         * applicant list screen.
         */
        private boolean mIsFull = false;

        public FightRentDetailView() {
            iniView();
        }

        private void iniView() {
            mUserInfoView = findViewById(R.id.userInfoView);
            // Most views are found with findViewByID; mUserInfoView and mRoomerLayout use
            // findViewById, and both resolve in the activity's content layout.
            mHeadImage = (ImageView) findViewByID(R.id.headImage);

            mUserName = (TextView) findViewByID(R.id.username);
            mUserSexImage = (ImageView) findViewByID(R.id.userSexImage);
            mUpdateTime = (TextView) findViewByID(R.id.updateTime);
            mTitle = (TextView) findViewByID(R.id.title);
            mSuccessFightRentLayout = findViewByID(R.id.successFightRentLayout);
            mSuccessFightRentView = (LinearLayout) findViewByID(R.id.successFightRentView);
            mRemark = (TextView) findViewByID(R.id.remark);
            mHotText = (TextView) findViewByID(R.id.hotText);
            mTimeText = (TextView) findViewByID(R.id.timeText);
            mUserPictureGridView = (GridView) findViewByID(R.id.userPictureGridView);
            mRoomView = (LinearLayout) findViewByID(R.id.roomView);
            mRoomerLayout = findViewById(R.id.roomerLayout);
            mRoomerView = (LinearLayout) findViewByID(R.id.roomerView);
            mApplyFightRentView = (LinearLayout) findViewByID(R.id.applyFightRentView);
            mApplyCount = (TextView) findViewByID(R.id.applyCount);
            mApplyHint = (TextView) findViewByID(R.id.applyHint);
            // mApplyMoreBtn and mMoreApplyBtn are both looked up by R.id.moreApplyBtn, so they
            // refer to the same button: visibility is set through one field and the click listener
            // through the other.
            mApplyMoreBtn = (Button) findViewByID(R.id.moreApplyBtn);
            mBtnPublish = (Button) findViewByID(R.id.btnPublish);
            mBtnAllay = (Button) findViewByID(R.id.btnAllay);
            mMoreApplyBtn = (Button) findViewByID(R.id.moreApplyBtn);
        }

        /**
         * Binds the comment, join and more-applicants buttons for this detail. It runs on every
         * load, so the listeners always capture the latest detail.
         */
        private void applayFightRent(final FightRentDetail detail) {
            mBtnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when no logged-in user is returned.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        Intent intent = new Intent(FightRentDetailActivity.this, PublishCommentActivity.class);
                        // The numeric comment source type is turned into a string by concatenating
                        // it with an empty string before it is passed as an extra.
                        intent.putExtra("extra_comment_source_type_key", SpecialCommentApiUtil.getCommentSourceType("extra_comment_fight_rent") + "");
                        intent.putExtra("extra_fight_rent_unionrentinfo_id", mUnionRentId);
                        startActivity(intent);
                    }
                }
            });

            mBtnAllay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        // The listing owner gets a toast instead of the join flow.
                        if (detail.userId.equals(user.userId)) {
                            ToastUtil.showShort("不能加入自己发起的拼租");
                        } else {
                            // Before joining, the user's profile info is checked: if it is
                            // missing, the complete-information screen opens; otherwise the join
                            // screen opens directly. Both receive the listing id and its
                            // unionUserType.
                            FightRentUserCompleteInfoApiUtil util = new FightRentUserCompleteInfoApiUtil(FightRentDetailActivity.this, new FightRentUserCompleteInfoApiUtil.OnFightUserInfoListener() {
                                @Override
                                public void onLoaderFinish(boolean isExist) {
                                    if (!isExist) {
                                        CompleteInformationActivity.open(getContext(), 3, mUnionRentId, detail.unionUserType);
                                    } else {
                                        JoinTogethorRent.open(getContext(), mUnionRentId, detail.unionUserType);
                                    }
                                }
                            });
                            util.load();
                        }
                    }
                }
            });

            mMoreApplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FightRentDetailActivity.this, UserFightParentActivity.class);
                    intent.putExtra("periodId", mUnionRentId);
                    User user = mData.getUserData().getLoginUser(false);
                    // Decides whether the applicant list shows an apply button. The owner never
                    // gets it, nor does anyone on a full listing; otherwise mApplyStatus decides.
                    // For example, a non-owner on a non-full listing whose status reply was -8
                    // gets false.
                    if (user != null && detail.userId.equals(user.userId)) {
                        intent.putExtra("btnshow", false);
                    } else if (mIsFull) {
                        intent.putExtra("btnshow", false);
                    } else if (mApplyStatus) {
                        intent.putExtra("btnshow", true);
                    } else {
                        intent.putExtra("btnshow", false);
                    }
                    intent.putExtra("type", 1);
                    intent.putExtra("extra_fight_rent_unionrentinfo_type", detail.unionUserType);
                    startActivity(intent);
                }
            });
        }

        public void loadData() {
            // A missing id is reported with a toast and a debug log instead of a request.
            if (EmptyUtil.isEmpty(mUnionRentId)) {
                ToastUtil.showShort("拼租详情加载失败");
                Logx.d("FightRentDetailActivity#loadData:unionRentId is null");
            } else {
                FightRentDetailApiUtil util = new FightRentDetailApiUtil(FightRentDetailActivity.this, mUnionRentId, new FightRentDetailApiUtil.OnFightRentDetailLoaderListener() {
                    @Override
                    public void onLoaderSuccess(FightRentDetail detail) {
                        updateView(detail);
                    }

                    @Override
                    public void onLoaderFail() {

                    }
                });
                util.load();
            }
        }

        /**
         * Section order matters only at the end: updateStatus runs last because it sets the join
         * button's final state and may start the join-status request, whose reply can change that
         * button again.
         */
        private void updateView(FightRentDetail detail) {
            mSupportBar.updateSupportBarComment(detail);
            updateUserInfoView(detail);
            updateTitleLableView(detail);
            updateRemarkView(detail);
            updateSuccessFightRentView(detail);
            updateFightRentFriendView(detail);
            applayFightRent(detail);
            updateRoomView(detail);
            updateRoomerView(detail);
            updateStatus(detail);
        }

        private void updateUserInfoView(final FightRentDetail detail) {
            // Avatars are requested at half of dp2px(76) in both dimensions; if that returns 152,
            // the image is requested at 76 by 76.
            int size = DimenUtil.dp2px(76) / 2;
            ImageLoader.display(detail.headUrl, mHeadImage, -1, -1, size, size, null, new HeadViewDisplayer(FightRentDetailActivity.this), null);

            mUserInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the poster's area opens their profile, passing the listing id along.
                    PersonHomePageActivity.open(getContext(), detail.userId, mUnionRentId);
                }
            });
            mUserName.setText(detail.userName);
            // Sex "1" shows the boy icon; any other value, including null, shows the girl icon.
            mUserSexImage.setImageResource("1".equals(detail.sex) ? R.drawable.ic_user_boy : R.drawable.ic_user_girl);
            // The raw update time string is parsed to a date and reformatted down to minutes.
            mUpdateTime.setText(DateUtil.getYyyyMmDdHm(DateUtil.strFormatDate(detail.updateTime, true)));
        }

        private void updateTitleLableView(FightRentDetail detail) {
            // The title is prefixed with the has-room tag when unionUserType is "1" and the
            // no-room tag otherwise.
            mTitle.setText(("1".equals(detail.unionUserType) ? "【有房】" : "【无房】") + detail.title);
            //标签的内容
            updateLabsTip(detail);
        }

        private void updateLabsTip(FightRentDetail detail) {
            // Fills the four fixed label slots from showLabs.
            ViewGroup labsLayout = (ViewGroup) findViewByID(R.id.labsLayout);
            TextView tip1 = SupportActivity.findViewByID(labsLayout, R.id.tip1);
            TextView tip2 = SupportActivity.findViewByID(labsLayout, R.id.tip2);
            TextView tip3 = SupportActivity.findViewByID(labsLayout, R.id.tip3);
            TextView tip4 = SupportActivity.findViewByID(labsLayout, R.id.tip4);
            // Everything is hidden first, so labels from an earlier load do not remain when the
            // new list is shorter or empty.
            labsLayout.setVisibility(View.GONE);
            tip1.setVisibility(View.GONE);
            tip2.setVisibility(View.GONE);
            tip3.setVisibility(View.GONE);
            tip4.setVisibility(View.GONE);
            TextView[] labarray = new TextView[]{tip1, tip2, tip3, tip4};
            List<String> list = detail.showLabs;

            if (!EmptyUtil.isEmpty(list) && labarray.length > 0) {
                labsLayout.setVisibility(View.VISIBLE);
                int tipsSize = labarray.length;
                int labsSize = list.size();
                // Fills slots by index and skips empty strings. For example, labels ["a", "", "b"]
                // show tip1 "a" and tip3 "b" and leave tip2 and tip4 hidden; labels beyond the
                // fourth are ignored.
                for (int i = 0; i < tipsSize && i < labsSize; i++) {
                    String labTxt = list.get(i);
                    if (!EmptyUtil.isEmpty(labTxt)) {
                        labarray[i].setVisibility(View.VISIBLE);
                        labarray[i].setText(list.get(i));
                    }
                }
            }
        }

        private void updateSuccessFightRentView(FightRentDetail detail) {
            // The partner section is shown only when there is at least one partner.
            mSuccessFightRentLayout.setVisibility((detail.partners == null || detail.partners.size() == 0) ? View.GONE : View.VISIBLE);
            mSuccessFightRentView.removeAllViews();

            if (detail.partners != null && detail.partners.size() != 0) {
                for (int i = 0; i < detail.partners.size(); i++) {
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_fight_rent_add_fight_item, mSuccessFightRentView, false);
                    ImageView userImage = SupportActivity.findViewByID(convertView, R.id.image);

                    int size = DimenUtil.dp2px(76) / 2;
                    final FightRentUser user = detail.partners.get(i);
                    ImageLoader.display(user.headUrl, userImage,
                            -1, -1, size, size, null, new HeadViewDisplayer(FightRentDetailActivity.this), null);
                    // Each avatar opens that partner's profile; user is final so the listener
                    // captures the partner of its own iteration.
                    userImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersonHomePageActivity.open(getContext(), user.userId, mUnionRentId);
                        }
                    });

                    mSuccessFightRentView.addView(convertView);
                }
            }
        }

        private void updateRemarkView(FightRentDetail detail) {
            // Two ideographic spaces indent the first line of the remark.
            mRemark.setText("\u3000\u3000" + detail.remark);
            mHotText.setText(getString(R.string.fight_rent_detail_hot, detail.clickCount));
            // Only the date part of the expiration time is shown.
            mTimeText.setText(getString(R.string.fight_rent_detail_time, DateUtil.getYyyyMmDd(DateUtil.strFormatDate(detail.expirationTime, true))));

            final PictureListAdapter adapter = new PictureListAdapter(getContext(),
                    detail.userPhotos);
            // A new adapter is set on every load rather than updating the old one.
            mUserPictureGridView.setAdapter(adapter);
        }

        private void updateFightRentFriendView(FightRentDetail detail) {
            mApplyCount.setText(getString(R.string.fight_rent_detail_apply_count, detail.applyNum));
            // The empty-state hint shows only when there are no member users.
            mApplyHint.setVisibility((detail.memberUser == null || detail.memberUser.size() <= 0) ? View.VISIBLE : View.GONE);
            // The more button shows only when there are more members than the two rows shown
            // inline; for example, three members give two rows plus the button.
            mApplyMoreBtn.setVisibility((detail.memberUser == null || detail.memberUser.size() <= 2) ? View.GONE : View.VISIBLE);
            addApplyView(detail);
        }

        private void addApplyView(final FightRentDetail detail) {
            // Inflates at most two applicant rows from memberUser.
            mApplyFightRentView.removeAllViews();
            if (detail.memberUser != null && detail.memberUser.size() > 0) {
                for (int i = 0; i < detail.memberUser.size(); i++) {
                    // Caps the inline list at two rows, matching the more-button rule in
                    // updateFightRentFriendView.
                    if (i == 2) {
                        break;
                    }
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.fight_rent_detail_apply_list_item, mApplyFightRentView, false);

                    View userInfoView = SupportActivity.findViewByID(convertView, R.id.userInfoView);
                    final FightRentUser user = detail.memberUser.get(i);
                    // A null member ends the loop, so no members after it are shown.
                    if (user == null) {
                        return;
                    }

                    ImageView userImage = SupportActivity.findViewByID(convertView, R.id.iv_pic);
                    int size = DimenUtil.dp2px(76) / 2;
                    ImageLoader.display(user.headUrl, userImage,
                            -1, -1, size, size, null, new HeadViewDisplayer(FightRentDetailActivity.this), null);

                    userInfoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersonHomePageActivity.open(getContext(), user.userId, mUnionRentId);
                        }
                    });

                    TextView name = SupportActivity.findViewByID(convertView, R.id.name);
                    ImageView iv_sex = SupportActivity.findViewByID(convertView, R.id.iv_sex);
                    TextView fight_date = SupportActivity.findViewByID(convertView, R.id.fight_date);
                    name.setText(user.userName);
                    iv_sex.setImageResource("1".equals(user.sex) ? R.drawable.ic_user_boy : R.drawable.ic_user_girl);
                    // The join time is shown through DateUtil.strFormatTimeStr rather than the
                    // date formats used elsewhere on this screen.
                    fight_date.setText(DateUtil.strFormatTimeStr(user.createTime));

                    TextView fight_price = SupportActivity.findViewByID(convertView, R.id.fight_price);
                    TextView fight_peNumber = SupportActivity.findViewByID(convertView, R.id.fight_peNumber);
                    TextView fight_desc = SupportActivity.findViewByID(convertView, R.id.fight_desc);
                    fight_price.setText(user.rentMoney);
                    fight_peNumber.setText(user.peoples);
                    fight_desc.setText(user.remark);

                    mApplyFightRentView.addView(convertView);
                }
            }
        }

        private void updateRoomView(FightRentDetail detail) {
            // The room section is visible whenever houseList is non-null, even if it is empty;
            // rows are added only when it has entries.
            mRoomView.setVisibility((detail.houseList == null) ? View.GONE : View.VISIBLE);
            mRoomView.removeAllViews();

            if (detail.houseList != null && detail.houseList.size() != 0) {

                for (int i = 0; i < detail.houseList.size(); i++) {
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.fight_rent_detail_list_header_room, mRoomView, false);
                    final FightRentRoomDetail roomDetail = detail.houseList.get(i);

                    TextView roomId = SupportActivity.findViewByID(convertView, R.id.roomId);
                    TextView area = SupportActivity.findViewByID(convertView, R.id.area);
                    TextView price = SupportActivity.findViewByID(convertView, R.id.price);
                    TextView remark = SupportActivity.findViewByID(convertView, R.id.remark);

                    // Room labels come as one comma-separated string; for example, "a,b" becomes
                    // two labels.
                    String[] lable = roomDetail.houseLabel.split(",");

                    GridView gridView = SupportActivity.findViewByID(convertView, R.id.lableGridView);
                    // A transparent selector keeps taps on label cells from showing a highlight.
                    gridView.setSelector(new ColorDrawable(0));
                    final FightRentLableAdapter lableAdapter = new FightRentLableAdapter(getContext(),
                            getLableData(lable));
                    gridView.setAdapter(lableAdapter);

                    GridView userRoomGridView = SupportActivity.findViewByID(convertView, R.id.userRoomGridView);
                    final PictureListAdapter adapter = new PictureListAdapter(getContext(),
                            roomDetail.pictureList);

                    // Rooms are numbered from 1 in list order.
                    roomId.setText("拼租房间" + (i + 1));
                    area.setText(roomDetail.houseArea + "平米");
                    price.setText(roomDetail.rentMoney + "元/月");
                    remark.setText("\u3000\u3000" + roomDetail.remark);

                    userRoomGridView.setAdapter(adapter);
                    mRoomView.addView(convertView);
                }
            }
        }

        private void updateRoomerView(FightRentDetail detail) {
            // As with rooms, the roommate section is visible for any non-null list, and rows are
            // added only when it has entries.
            mRoomerLayout.setVisibility((detail.roomers == null) ? View.GONE : View.VISIBLE);
            mRoomerView.removeAllViews();
            if (detail.roomers != null && detail.roomers.size() != 0) {
                for (int i = 0; i < detail.roomers.size(); i++) {
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.fight_rent_detail_list_header_friend, mRoomerView, false);
                    final FightRentUser roomer = detail.roomers.get(i);
                    // Roommate labels use the same comma-separated form as room labels.
                    String[] lable = roomer.roommateLabel.split(",");

                    GridView gridView = SupportActivity.findViewByID(convertView, R.id.lableGridView);
                    gridView.setSelector(new ColorDrawable(0));
                    final FightRentLableAdapter adapter = new FightRentLableAdapter(getContext(), getLableData(lable));
                    gridView.setAdapter(adapter);

                    ImageView headImage = SupportActivity.findViewByID(convertView, R.id.headImage);
                    TextView roomerName = SupportActivity.findViewByID(convertView, R.id.username);
                    ImageView sex = SupportActivity.findViewByID(convertView, R.id.sex);

                    int size = DimenUtil.dp2px(76) / 2;
                    ImageLoader.display(roomer.headUrl, headImage,
                            -1, -1, size, size, null, new HeadViewDisplayer(FightRentDetailActivity.this), null);
                    roomerName.setText(roomer.userName);
                    sex.setImageResource("1".equals(roomer.sex) ? R.drawable.ic_user_boy : R.drawable.ic_user_girl);
                    mRoomerView.addView(convertView);
                }
            }
        }

        /**
         * Applies mApplyStatus to the join button, switching both its enabled state and its
         * background.
         */
        private void updateApplyStatus() {
            if (mApplyStatus) {
                mBtnAllay.setEnabled(true);
                mBtnAllay.setBackgroundResource(R.drawable.add_vip_dialog_btn_right_selector);
            } else {
                mBtnAllay.setEnabled(false);
                mBtnAllay.setBackgroundResource(R.drawable.circular_btn_grey_shape_normal);
            }
        }

        private void updateStatus(FightRentDetail detail) {

            // The full flag is stored for the more-applicants click as well as used here.
            mIsFull = detail.isFull;
            if (!mIsFull) {
                mBtnAllay.setEnabled(true);
                mBtnAllay.setBackgroundResource(R.drawable.add_vip_dialog_btn_right_selector);
                // The join-status request is sent only for listings that are not full; its reply
                // can later change the button through updateApplyStatus.
                loadUserStatusData();
            } else {
                mBtnAllay.setEnabled(false);
                mBtnAllay.setBackgroundResource(R.drawable.circular_btn_grey_shape_normal);
                // A full listing also changes the button's text.
                mBtnAllay.setText("拼租人满");
            }

            User user = mData.getUserData().getLoginUser(false);
            // This owner check runs after the full check, so the owner always sees the join button
            // disabled at this point.
            if (user != null && detail.userId.equals(user.userId)) {
                mBtnAllay.setEnabled(false);
                mBtnAllay.setBackgroundResource(R.drawable.circular_btn_grey_shape_normal);
            }

        }

        /**
         * Wraps split label strings in a list for FightRentLableAdapter. It returns null for a
         * null or empty array. A blank label string still splits into one empty label, so it gives
         * a one-item list.
         */
        private List<String> getLableData(String[] arr) {

            if (arr == null || arr.length == 0) {
                return null;
            }

            List<String> list = new ArrayList<String>();
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            return list;
        }
    }
}
