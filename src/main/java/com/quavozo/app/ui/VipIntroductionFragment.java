/*
 * Presents the VIP introduction page as a fixed list of nine layout rows, a comment and praise
 * bar, and an add-VIP button whose label and click action come from the logged-in user's VIP
 * duration data. onAttach stores the host activity, and onViewCreated builds VipIntroductionView,
 * which binds the views and restores the saved praise state. Each onResume then calls loadVipInfo.
 * With no user, that wires the button to a login lookup and loads comments. Otherwise it starts
 * SelectUserVipLoader, which hides the content, runs the API, picks a button mode, loads comments
 * and settles the loading layout; openMyVip marks the user as VIP and opens the VIP page.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.api.impl.SelectUserVipDurationApi;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserVipDurationInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.PayVipDialogUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.api.SpecialPraiseApiUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;
import support.vx.widget.photoview.PhotoView;

public class VipIntroductionFragment  extends SupportFragment {
    /**
     * Request code checked in onActivityResult; only a result carrying this code together with
     * RESULT_OK leads to openMyVip.
     */
    private int CODE_ADD_SVIP = 1;

    private MainData mData = (MainData) MainData.getInstance();
    private VipIntroductionView mVipIntroductionView;
    private SupportBarFragment mSupportBar;

    private SupportActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vip_introduction, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onViewCreated, so mActivity is already set when VipIntroductionView
        // reads preferences and builds API helpers with it.
        mActivity = (SupportActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSupportBar = new SupportBarFragment(this);
        mSupportBar.getTitle().setText("虚拟股权众筹");

        // Built here because onResume follows onViewCreated and loadVipInfo dereferences this
        // object's fields right away.
        mVipIntroductionView = new VipIntroductionView();
    }

    /**
     * Holds the page's view references and, as the comment-load listener, toggles the comment area
     * and writes the returned row count onto the praise button.
     */
    private class VipIntroductionView implements SpecialCommentApiUtil.OnLoadSpecialCommentListener {
        private ListView mListView;
        private SvipAdaper mSvipAdaper;
        private View mAddVipBtn;
        private View mMyVipBtn;
        private TextView mAddVipBtnText;
        private View mVipContent;
        private LoadingLayout mLoadingLayout;
        private View mCommentView;
        private TextView mNiceNumBtn;
        private View mCommentBtn;

        public VipIntroductionView() {
            initView();
            // Runs after initView because loadPraiseStatus writes to mNiceNumBtn, which is still
            // null until initView has bound it.
            loadPraiseStatus();
        }

        private void loadComment() {
            // The VIP comment source type is looked up by key and turned into a string with + "",
            // the same conversion the praise and publish paths use, so all three name one source.
            SpecialCommentApiUtil _mApiutil = new SpecialCommentApiUtil(mActivity, 0, SpecialCommentApiUtil.getCommentSourceType("extra_comment_vip") + "");
            _mApiutil.setOnLoadSpecialCommentListener(this);
        }

        private void loadPraiseStatus() {
            // Preferences file "comment_type", key "1": any non-empty stored value counts as
            // already praised. The empty default leaves the button enabled and unchanged.
            SharedPreferences sp = mActivity.getSharedPreferences("comment_type", 0);
            String sourceID = sp.getString("1", "");

            if (!EmptyUtil.isEmpty(sourceID)) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_praise_checked);
                // setCompoundDrawables uses the drawable's existing bounds, so they are set to the
                // intrinsic minimum size first; without bounds the icon would not be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mNiceNumBtn.setCompoundDrawables(drawable, null, null, null);
                mNiceNumBtn.setEnabled(false);
            }
        }

        private void initView() {
            mListView = (ListView) findViewByID(R.id.vipListView);
            mAddVipBtn = findViewByID(R.id.addVipBtn);
            mAddVipBtnText = (TextView) findViewByID(R.id.addVipBtnText);
            mMyVipBtn = findViewByID(R.id.myVipBtn);
            mSvipAdaper = new SvipAdaper();
            mListView.setAdapter(mSvipAdaper);
            mVipContent = findViewByID(R.id.vipContent);
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    // Resolves to the fragment's own onResume, so a retry re-runs loadVipInfo and,
                    // for a logged-in user, starts a fresh loader.
                    onResume();
                }
            });
            mMyVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click paths call getLoginUser(true) and load paths call getLoginUser(false);
                    // a null user here means the click opens nothing.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        MyVipActivity.open(mActivity);
                    }
                }
            });


            mCommentView = findViewByID(R.id.commentView);
            mNiceNumBtn = (TextView) findViewByID(R.id.niceNumBtn);
            mNiceNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpecialPraiseApiUtil _mApiutil = new SpecialPraiseApiUtil(mActivity, SpecialCommentApiUtil.getCommentSourceType("extra_comment_vip") + "", mNiceNumBtn);
                    // The helper is given the button itself, and disabling it at once stops a
                    // second tap from starting another praise request.
                    mNiceNumBtn.setEnabled(false);
                }
            });

            mCommentBtn = findViewByID(R.id.commentBtn);

            mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        Intent printCommentIntent = new Intent(mActivity, PublishCommentActivity.class);
                        printCommentIntent.putExtra("extra_comment_source_type_key", SpecialCommentApiUtil.getCommentSourceType("extra_comment_vip") + "");
                        startActivity(printCommentIntent);
                    }
                }
            });
        }

        @Override
        public void onLoadFail(int code) {
            // A failed comment load hides the whole comment area, and the praise count is left as
            // it was.
            mCommentView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadSuccess(List<SpecialCommentInfo> data, int rowCount) {
            mCommentView.setVisibility(View.VISIBLE);

            // rowCount becomes the praise button's text, so the count is shown through that button
            // rather than a separate label.
            mNiceNumBtn.setText(rowCount + "");
        }

        @Override
        public void onLoadNot(int rowCount) {
            // With no comments the area stays hidden, but the count is still written, so the
            // button text stays current.
            mCommentView.setVisibility(View.GONE);

            mNiceNumBtn.setText(rowCount + "");
        }
    }

    /**
     * Serves a fixed count of nine rows, with position n inflating layout item_(n+1). convertView
     * is ignored, so every call inflates a new view. Rows 1, 4 and 8 get whole-row click actions,
     * and row 6 gets two link actions.
     */
    public class SvipAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return 9;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Stays null for positions outside 0..8, but getCount keeps ListView from asking for
            // them.
            View item = null;
            if (position == 0) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_1, null);
            } else if (position == 1) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_2, null);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showShort("了解快有家");
                    }
                });
            } else if (position == 2) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_3, null);
            } else if (position == 3) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_4, null);
            } else if (position == 4) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_5, null);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewProtPicActivity.open(getSupportActivity());
                    }
                });
            } else if (position == 5) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_6, null);
            } else if (position == 6) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_7, null);
                // Row 6 holds two links that open the full-screen example overlay: tag 1 for
                // vipLink and tag 2 for receiptLink.
                TextView vipLink = (TextView) findViewByID(item, R.id.vipLink);
                TextView receiptLink = (TextView) findViewByID(item, R.id.receiptLink);
                vipLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageExample(1);
                    }
                });
                receiptLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageExample(2);
                    }
                });
            } else if (position == 7) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_8, null);
            } else if (position == 8) {
                item = LayoutInflater.from(getSupportActivity().getContext()).inflate(R.layout.activity_vip_introduction_svip_item_9, null);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a web page at Constant.VIP_NOTARIZATION, with the given title
                        // shown on it.
                        LoadWebViewActivity.open(getSupportActivity().getContext(), Constant.VIP_NOTARIZATION, "查看公证书");
                    }
                });
            }
            return item;
        }
    }

    /**
     * Tag 1 selects the VIP example image and any other value selects the receipt example, as
     * chosen in ScaleableImageViewFragment.onCreateView.
     */
    private void showImageExample(int tag) {
        ScaleableImageViewFragment f = new ScaleableImageViewFragment();
        f.setImageTag(tag);
        // Added over android.R.id.content, the activity's root content view, and pushed to the
        // back stack, so Back or a single tap removes only the overlay.
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, f)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A full-screen zoomable image overlay. The image is chosen by mImageTag, which must be set
     * before the fragment's view is created.
     */
    public static class ScaleableImageViewFragment extends SupportFragment {
        private int mImageTag;

        private void setImageTag(int tag) {
            mImageTag = tag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // container is the activity content view passed by the transaction in
            // showImageExample, so its context is the hosting activity.
            PhotoView view = new PhotoView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (mImageTag == 1) {
                view.setImageResource(R.drawable.svip_example);
            } else {
                view.setImageResource(R.drawable.svip_receipt_example);
            }

            // Returning true from both double-tap callbacks consumes them. A confirmed single tap
            // calls onBackPressed, which pops this overlay off the back stack.
            view.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent event) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    getActivity().onBackPressed();
                    return false;
                }
            });
            // A half-transparent black background keeps the page beneath faintly visible around
            // the image.
            view.setBackgroundColor(getResources().getColor(R.color.black_transparent_50p));
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from login or payment pages, so the button
        // mode follows the current user.
        loadVipInfo();
    }

    private void loadVipInfo() {
        User user = mData.getUserData().getLoginUser(false);
        // Without a user, the add button only triggers getLoginUser(true), and comments load
        // directly. With a user, comments load later inside onShowEnd, once the VIP data has been
        // read.
        if (user == null) {
            mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.getUserData().getLoginUser(true);
                }
            });
            mVipIntroductionView.loadComment();
        } else {
            // A new loader is made on each call, so the mIsLoading and mIsLoadSuccess guard in
            // execute applies only within one loader instance.
            new SelectUserVipLoader(this).execute();
        }
    }

    /**
     * message is captured as final so the dialog's onCreate can set it once the layout is
     * inflated; OK just cancels the dialog.
     */
    private void showVipFailDialog(final String message) {
        FreeDialog dialog = new FreeDialog(mActivity, R.layout.dialog_vip_fail) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView messageText = (TextView) findViewByID(R.id.message);
                messageText.setText(message);
                View btnOk = findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
            }
        };
        dialog.show();
    }
    /**
     * Runs the VIP duration request and applies its result to the fragment. It holds the fragment
     * only through a WeakReference, so each callback first checks the reference and does nothing
     * once the fragment is gone.
     */
    private static class SelectUserVipLoader extends ApiRequestSocketUiCallback.UiCallback<UserVipDurationInfo> implements Available {
        private WeakReference<VipIntroductionFragment> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;//上次加载是否成功

        public SelectUserVipLoader(VipIntroductionFragment vipIntroductionActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<VipIntroductionFragment>(vipIntroductionActivity);
        }

        private VipIntroductionFragment getVipIntroductionActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            // The check and the flag update share one lock, so two concurrent execute calls cannot
            // both pass. A call made while loading throws IllegalAccessError, and one made after a
            // recorded success returns without a request.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }

                if (mIsLoadSuccess) {
                    //已经加载成功
                    return;
                }
                mIsLoading = true;
            }

            startAssestApi();
        }

        /**
         * Shows the content again and sets the loading layout to success or failure. Nothing
         * happens if the fragment has already been collected.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            VipIntroductionFragment vipIntroductionActivity = getVipIntroductionActivity();
            if (vipIntroductionActivity != null) {
                vipIntroductionActivity.mVipIntroductionView.mVipContent.setVisibility(View.VISIBLE);

                if (isSuccess) {
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        /**
         * 启动io请求
         */
        private void startAssestApi() {
            // Hides the content and shows the loading state before the request, so stale button
            // state is not visible while it runs.
            VipIntroductionFragment vipIntroductionActivity = getVipIntroductionActivity();
            if (vipIntroductionActivity != null) {
                vipIntroductionActivity.mVipIntroductionView.mVipContent.setVisibility(View.GONE);
                vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);

                SelectUserVipDurationApi api = new SelectUserVipDurationApi(this);
                // Needs a logged-in user; loadVipInfo creates this loader only after
                // getLoginUser(false) returned non-null.
                api.setUserId(vipIntroductionActivity.mData.getUserData().getLoginUser(false).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // Reports available only while the fragment is still referenced and its own
            // isAvailable holds.
            VipIntroductionFragment vipIntroductionActivity = mActivityRef.get();
            return vipIntroductionActivity != null && vipIntroductionActivity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<UserVipDurationInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<UserVipDurationInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            VipIntroductionFragment vipIntroductionActivity = getVipIntroductionActivity();
            if (vipIntroductionActivity != null) {
                // On a network exception the content stays hidden and the layout shows failed,
                // leaving its retry action, which calls onResume, as the way forward.
                if (ExceptionUtil.isNetworkException(exception)) {
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    Toast.makeText(vipIntroductionActivity.mActivity, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    return;
                }
                // A non-network exception with an OK result still reaches the entity, and its
                // loading status ends as failed through exception == null.
                if (result != null && result.isOk()) {

                    final UserVipDurationInfo info = result.getEntity().result;
                    if (info != null) {
                        // Example: stockNum 0 and hasBuyNum 0 give the join mode, and stockNum 3
                        // gives the renew mode. stockNum 0 with hasBuyNum 2 matches neither
                        // branch, so the button keeps its previous label and listener.
                        if (info.stockNum <= 0 && info.hasBuyNum <= 0) {
                            onVipFirst(vipIntroductionActivity, info);
                        } else if (info.stockNum > 0) {
                            onVipNext(vipIntroductionActivity, info);
                        }
                        // Applied after the branches above, so remainBuyNum <= 0 overrides either
                        // mode. For stockNum 0, hasBuyNum 0 and remainBuyNum 0, onVipFirst runs
                        // and then onVipFinish replaces its label and click action.
                        if(info.remainBuyNum <= 0) {
                            onVipFinish(vipIntroductionActivity);
                        }

                        vipIntroductionActivity.mVipIntroductionView.loadComment();

                        // The content is made visible again and the loading status is settled
                        // here, once the entity was read.
                        notifyLoadEnd(exception == null);
                    } else {
                        Toast.makeText(vipIntroductionActivity.mActivity, "获取vip信息失败", Toast.LENGTH_SHORT).show();
                        notifyLoadEnd(false);
                    }
                } else {
                    Toast.makeText(vipIntroductionActivity.mActivity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    notifyLoadEnd(false);
                }
            }
        }

        /**
         * Join mode: the join label, My VIP hidden, and a purchase dialog for a logged-in user. It
         * differs from onVipNext's dialog only in the second constructor argument, 0 here and 1
         * there.
         */
        private void onVipFirst(final VipIntroductionFragment activity, final UserVipDurationInfo info) {
            activity.mVipIntroductionView.mAddVipBtnText.setText("立即加入VIP");
            activity.mVipIntroductionView.mMyVipBtn.setVisibility(View.GONE);
            activity.mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = activity.mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        PayVipDialogUtil dialog = new PayVipDialogUtil(activity.mActivity, info, 0, 1, 0);
                        dialog.showDialog();
                    }
                }
            });
        }

        /**
         * Renew mode: the renewal label rendered big through Html.fromHtml, My VIP shown, and the
         * purchase dialog built with 1 as its second argument.
         */
        private void onVipNext(final VipIntroductionFragment activity, final UserVipDurationInfo info) {
            activity.mVipIntroductionView.mAddVipBtnText.setText(Html.fromHtml("<big>续购VIP服务</big>"));
            activity.mVipIntroductionView.mMyVipBtn.setVisibility(View.VISIBLE);
            activity.mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = activity.mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        PayVipDialogUtil dialog = new PayVipDialogUtil(activity.mActivity, info, 1, 1, 0);
                        dialog.showDialog();
                    }
                }
            });
        }

        /**
         * Sets the join label and shows My VIP, but the click opens the fail dialog with
         * vip_fail_dialog_message2 instead of a purchase dialog.
         */
        private void onVipFail(final VipIntroductionFragment activity) {
            activity.mVipIntroductionView.mAddVipBtnText.setText("立即加入VIP");
            activity.mVipIntroductionView.mMyVipBtn.setVisibility(View.VISIBLE);
            activity.mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message2));
                }
            });
        }

        /**
         * Uses the same label and My VIP visibility as renew mode, but the click only shows the
         * fail dialog with vip_fail_dialog_message3.
         */
        private void onVipFinish(final VipIntroductionFragment activity) {
            activity.mVipIntroductionView.mAddVipBtnText.setText(Html.fromHtml("<big>续购VIP服务</big>"));
            activity.mVipIntroductionView.mMyVipBtn.setVisibility(View.VISIBLE);
            activity.mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message3));
                }
            });
        }

        @Override
        protected void onShowProgress(ApiResponse<UserVipDurationInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            //ignore
        }
    }


    /**
     * Acts when the logged-in user's userPayResp is 0, resetting it to -1 before openMyVip so the
     * same response does not open the VIP page twice.
     */
    protected void onRestart() {
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openMyVip();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_ADD_SVIP) {
            // RESULT_OK is a static Activity constant, read here through the instance.
            if (resultCode == mActivity.RESULT_OK) {
                openMyVip();
            }
        }
    }

    /**
     * Needs a logged-in user, since getLoginUser(false) is dereferenced three times. The user's
     * VIP fields are overwritten and notifySettingsChanged is called before MyVipActivity opens,
     * so the new values are published before that page runs.
     */
    private void openMyVip() {
        mData.getUserData().getLoginUser(false).vipType = "3";
        mData.getUserData().getLoginUser(false).oldVip = "0";
        mData.getUserData().notifySettingsChanged();
        MyVipActivity.open(mActivity);
    }
}
