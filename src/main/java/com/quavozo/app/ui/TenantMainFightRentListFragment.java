/*
 * Shows a paged, filterable list of shared-rent posts with category tabs, a screening dialog, a
 * keyword search and entry points for publishing or joining a post. onViewCreated builds
 * ListContent (the views, row adapters and refresh tip) and then SearchOptions (filters and
 * paging), and requests the category labels; UIDataCallback hands that result to onResultCallback,
 * which builds the tabs. A tab change, a screening choice or a search result calls
 * notifyOptionsChanged, which restarts at page 1. SearchOptions creates a new HouseListLoader for
 * every page request; a static tag leaves only the newest loader reporting itself available.
 * Loader callbacks pass through SearchOptions into ListContent, which updates the adapter, the
 * loading layout, the tip bar and the has-more state.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.FightRentListApi;
import com.quavozo.app.api.impl.RentHouseKindApi;
import com.quavozo.app.api.impl.entity.FightPartners;
import com.quavozo.app.api.impl.entity.FigthRent;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.RentKindNext;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.FightRentUserCompleteInfoApiUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class TenantMainFightRentListFragment extends SupportFragment  {

    /**
     * Shared app data: it supplies the selected city id, the login user and the guide flag, and it
     * is read again on each bind and each request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Holds the active filters and the paging counters; HouseListLoader reads it when it builds
     * each request.
     */
    private SearchOptions mSearchOptions;
    private LoadingLayout mLoadingLayout;
    private ListContent mListContent;
    private MainSupportBar mSupportBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fight_rent, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible rows so that the login-dependent parts, such as the join tile chosen
        // by isUser, match the current login user. This relies on onViewCreated having already
        // created mListContent.
        mListContent.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mSupportBar = new MainSupportBar(this);
        // Retry reruns only the category request; the post list is reloaded from onResultCallback
        // once the categories load.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        // ListContent must exist before SearchOptions starts any load, because
        // HouseListLoader.load reads the keyword from mListContent.mSearch.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        loadData();

        // The guide appears until the user has clicked through both guide views; the second click
        // stores 2 in mData.
        int i = mData.getFightRentSelected();
        if (i != 2) {
            mListContent.mGuide1.setVisibility(View.VISIBLE);
        }
        // Requests page 1 at once without waiting for the categories; a successful category load
        // requests page 1 again.
        mSearchOptions.loadFirstPage();
    }

    /**
     * Puts the loading layout into its loading state and asks for the category labels; the
     * callback keeps only a weak reference to this fragment.
     */
    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        RentHouseKindApi api = new RentHouseKindApi(this);
        api.setClassId("2");
        api.execute(new UIDataCallback(this));
    }

    private void onResultCallback(ApiResponse<List<RentKindNext>> result, Exception e,
                                  SocketApiResponse.SARespFrom from) {
        // A missing or unsuccessful response leaves the layout in its failed state, so the retry
        // button is the way back.
        if (result == null || !result.isOk()) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        ApiResponse.Entity<List<RentKindNext>> entity = result.getEntity();
        // An empty category list is treated the same as a failed request.
        if (entity == null || EmptyUtil.isEmpty(entity.result)) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        // Reloads page 1 alongside the new tabs; the unionType in effect for this request is
        // whatever an earlier tab selection left.
        mSearchOptions.loadFirstPage();
        updateUI(entity.result);
    }

    /**
     * Replaces all tabs with an "all" tab followed by one tab per category; checking a tab writes
     * its id into SearchOptions.unionType and reloads from page 1.
     */
    private void updateUI(List<RentKindNext> result) {
        mListContent.mPubHouseTitle.removeAllViews();
        int i = 0;
        RadioButton radioButton = null;
        radioButton = new RadioButton(getSupportActivity());
        // The "all" tab takes view id 9 and the categories take ids counted from 0. With three
        // categories the ids are 9, 0, 1 and 2, and the RadioGroup uses them to keep a single tab
        // checked.
        initRadioButton(9, "全部", radioButton);
        // The tab is checked before its listener is attached, so building the tabs does not start
        // a reload by itself.
        radioButton.setChecked(true);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The RadioGroup also fires for the tab being unchecked; only the newly checked
                // tab triggers a reload.
                if (isChecked) {
                    // An empty unionType means no category filter; the category tabs below send
                    // their labelId as a string.
                    mSearchOptions.unionType = "";
                    mSearchOptions.notifyOptionsChanged();
                }
            }
        });
        mListContent.mPubHouseTitle.addView(radioButton);
        for (final RentKindNext next : result) {
            radioButton = new RadioButton(getSupportActivity());
            initRadioButton(i, next.labelName,  radioButton);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSearchOptions.unionType = next.labelId + "";
                        mSearchOptions.notifyOptionsChanged();
                    }
                }
            });
            mListContent.mPubHouseTitle.addView(radioButton);
            i++;
        }
    }

    /**
     * Turns a RadioButton into a text tab: the transparent button drawable hides the radio circle,
     * the selector background shows the checked state, and each tab is 100dp wide and fills the
     * bar's height.
     */
    private void initRadioButton(int i, String str, RadioButton radioButton) {
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setText(str);
        radioButton.setBackgroundResource(R.drawable.pub_house_selector);
        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(DimenUtil.dp2px(100), ViewGroup.LayoutParams.MATCH_PARENT);
        radioButton.setLayoutParams(lp1);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setId(i);
    }

    /**
     * Opens the poster's profile and passes along the id of the rent post that the tap came from.
     */
    private void startPersonHome(String userId,String mUnionRentId) {
        PersonHomePageActivity.open(getSupportActivity(), userId,mUnionRentId);
    }






    //发布拼租
    private void onSelsetPublishFightRent() {
        // The dialog offers two publish paths. Each one closes the dialog, requires a login user,
        // and then checks profile completeness before it opens the publish screen or the
        // completion screen.
        FreeDialog dlg = new FreeDialog(getSupportActivity(), R.layout.dialog_publish_fight_rent) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                View PublishFightRentHouse = findViewById(R.id.publishFigthRentHouse);
                View PublishFightRent = findViewById(R.id.publishFigthRent);
                PublishFightRentHouse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // A null login user ends the click with nothing else happening.
                        User loginUser = mData.getUserData().getLoginUser(true);
                        if (loginUser != null) {
                            // The util reports through onLoaderFinish whether the profile is
                            // complete; only a complete profile reaches the publish screen, and
                            // otherwise the completion screen opens with mode 1.
                            FightRentUserCompleteInfoApiUtil util = new FightRentUserCompleteInfoApiUtil(getSupportActivity(), new FightRentUserCompleteInfoApiUtil.OnFightUserInfoListener() {
                                @Override
                                public void onLoaderFinish(boolean boo) {
                                    if (boo) {
                                        FightRentHaveHouseNewActivity.open(getSupportActivity());
                                    } else {
                                        CompleteInformationActivity.open(getContext(), 1, "", "");
                                    }
                                }
                            });
                            util.load();
                        }
                    }
                });
                PublishFightRent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        User loginUser = mData.getUserData().getLoginUser(true);
                        if (loginUser != null) {
                            FightRentUserCompleteInfoApiUtil util = new FightRentUserCompleteInfoApiUtil(getSupportActivity(), new FightRentUserCompleteInfoApiUtil.OnFightUserInfoListener() {
                                @Override
                                public void onLoaderFinish(boolean boo) {
                                    // This toast is shown whatever the completeness result is,
                                    // before the branch below.
                                    ToastUtil.showShort("无房拼租");
                                    if (boo) {
                                        getSupportActivity().startActivity(new Intent(getSupportActivity(), LaunchNoHomeRent.class));
                                    } else {
                                        // The no-house path opens the completion screen with mode
                                        // 2, which keeps it apart from the with-house path (1) and
                                        // the join path (3).
                                        CompleteInformationActivity.open(getContext(), 2, "", "");
                                    }

                                }
                            });
                            util.load();
                        }
                    }
                });
            }
        };

        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }


    //显示帅选条件
    private void onSelectScreening() {
        // Shows the three screening choices in a list dialog; a tap stores the index, closes the
        // dialog and reloads page 1 with that user-type filter.
        FreeDialog floorDlg = new FreeDialog(getSupportActivity(), R.layout.house_list_dialog_search_option_area_like) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                ListView list = findViewByID(R.id.list);
                SearchOptionsScreeningSelector floorSelector = new SearchOptionsScreeningSelector(list);
                floorSelector.setOnOptionsScreeningSelectedListener(new OnOptionsFloorSelectedListener() {
                    @Override
                    public void onOptionsScreeningSelected(int floorIndex) {
                        dismiss();
                        // The stored index is turned into the request's user-type value by
                        // SearchOptions.getunionUserType, so it has to stay within 0..2.
                        mSearchOptions.mScreeningIndex = floorIndex;
                        Logx.d("onSpaceSelected floorIndex:%s", floorIndex);
                        mSearchOptions.notifyOptionsChanged();
                    }
                });
            }
        };
        floorDlg.setCanceledOnTouchOutside(true);
        floorDlg.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportActivity();
        // Any OK result is handled here, whatever its request code; the search screen is started
        // with request code 1 from the search field.
        if (resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("extra_village_info");
            // The returned text becomes the keyword, because HouseListLoader reads the keyword
            // straight from this field at request time.
            mListContent.mSearch.setText(str);
            mSearchOptions.notifyOptionsChanged();
        }
    }

    /**
     * Owns the list views, the animated tip under the support bar and the paging adapter;
     * SearchOptions forwards every load callback into it, and it drives refresh and load-more
     * through SearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private TextView mSupportBarRefreshTip;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private TextView mSearch;
        private View mRefresh;
        private RadioGroup mPubHouseTitle;
        private View mGuide1,mGuide2;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            // The show animation slides the tip in; the hide animation's end listener below sets
            // it to GONE once it has slid out.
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding by animation alone would leave the view VISIBLE, so the tip is set to
                    // GONE only here, once the slide-out has finished.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = findViewByID(R.id.listContent);
            // The refresh layout is looked up inside the list container, and the list inside the
            // refresh layout.
            mRefreshLayout = SupportFragment.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mRefresh = findViewByID(R.id.Refresh);
            mGuide1 = findViewByID(R.id.guide1);
            mGuide2 = findViewByID(R.id.guide2);
            mList = SupportFragment.findViewByID(mRefreshLayout, R.id.list);
            mPubHouseTitle = findViewByID(R.id.pub_house_Title);
            mAdapter = new ListContentAdapter();

            // The swipe adapter wraps the row adapter, tracks has-more and more-loading state, and
            // calls onLoadMore; the ListView itself is bound to mAdapter, and each row's getView
            // passes its position to mSwipeAdapter.getViewSwipe.
            mSwipeAdapter = new SwipeAdapter<>();


            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
            mSearch = (TextView) findViewByID(R.id.searchEdit);
            mSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getSupportActivity(), SearchFightRentActivity.class);
                    // Request code 1; the chosen text comes back through the fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });
            mRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls back to the top only when there is more than one row.
                    if (mAdapter.getCount() > 1) {
                        mList.setSelection(0);
                    }
                }
            });
            findViewByID(R.id.pullTo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectScreening();
                }
            });
            findViewByID(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the field does not reload; the empty keyword only takes effect with
                    // the next request.
                    mSearch.setText("");
                }
            });
            // A ListView holds one item-click listener, so this one replaces the ListContent
            // listener set just above, and a tap opens the post's detail screen.
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The item comes from mAdapter, the adapter bound to the list, so positions
                    // map directly to posts.
                    FigthRent item = (FigthRent) adapterView.getAdapter().getItem(position);
                    FightRentDetailActivity.open(getSupportActivity(), item.id);
                }
            });
            // The two guide views are shown in sequence: tapping the first reveals the second, and
            // tapping the second stores 2, the value that stops the guide from appearing on later
            // visits.
            mGuide1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGuide1.setVisibility(View.GONE);
                    mGuide2.setVisibility(View.VISIBLE);
                }
            });
            mGuide2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGuide2.setVisibility(View.GONE);
                    mData.setFightRentSelected(2);
                }
            });
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<FigthRent>> result, Exception e,
                                 SocketApiResponse.SARespFrom from) {
            // Page numbers above 1 get the "loading more" wording, and page 1 gets the plain
            // loading wording.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多拼租...");
            } else {
                mSupportBarRefreshTip.setText("正在加载拼租...");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Shows the load progress as a single percentage: the request phase fills 0 to 50 and the
         * response phase fills 50 to 100.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<FigthRent>> result,
                                  ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int percent = pi.getProgressPercentInt();
            //请求与响应各占一半进度
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                // For example, 60% of the request shows as 30%, and 40% of the response shows as
                // 40 / 2 + 50 = 70%.
                percent = percent / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percent = percent / 2 + 50;
            } else {
                // Only request and response progress is expected; any other source throws.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多拼租..." + percent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载拼租..." + percent + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<FigthRent>> result, Exception e,
                             SocketApiResponse.SARespFrom from) {
            // For page 1 the loading layout shows success when there was no exception. After an
            // exception it switches to failed only when there are no rows, so rows that are
            // already shown stay visible.
            if (pageNo == 1) {
                if (e == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else if (mAdapter.isEmpty()) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
            Page<FigthRent> page = null;

            // Results for a page other than the one SearchOptions is on now are not applied; this
            // also stops the refresh spinner only for the current request.
            if (pageSize == 10
                    && mSearchOptions.mPageNo == pageNo) {
                mSupportBarRefreshTip.setText("加载结束");
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                ensureRefreshTipHiding();
                if (result != null && result.getEntity() != null) {
                    page = result.getEntity().result;
                }
                try {
                    if (page != null) {
                        // page.sum is parsed as the total count. A non-number, or a mismatch
                        // between page number and page size inside setTotalSize, throws and falls
                        // into the catch below.
                        mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                        if (pageNo <= 1) {
                            // Page 1 replaces the rows and later pages append to them.
                            mAdapter.clear();
                        }
                        List<FigthRent> list = page.list;
                        int count = list == null ? 0 : list.size();
                        if (count > 0) {
                            mAdapter.addAll(list);
                        } else if (pageNo > 1) {
                            // An empty page after page 1 means nothing further matched; an empty
                            // first page means the filters matched nothing.
                            Toast.makeText(getSupportActivity(), "没有找到更多拼租", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getSupportActivity(), "该条件下没找到拼租！！！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (pageNo > 1) {
                            // Steps the page number back so the next load-more asks for the same
                            // page again. For example, when page 3 fails, mPageNo returns to 2 and
                            // the next load-more requests 3.
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(getSupportActivity(), "拼租加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(getSupportActivity(), "拼租加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }


        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多拼租");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Shows the tip only when the application flag allows it, and only when it is not already
         * visible or sliding in, so repeated progress callbacks do not restart the animation.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getSupportActivity().getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Starts the slide-out only when the tip is visible and not already hiding; the hide
         * animation's end listener makes it GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载拼租");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

        /**
         * Resource 0 is passed because getView inflates the row layout itself.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<FigthRent> {

            public ListContentAdapter() {
                super(getSupportActivity(), 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Runs for every row before any binding, with the unchanged convertView.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                Holder holder = null;
                final FigthRent item = getItem(position);
                // View-holder pattern: a new row inflates its layout and caches its child views in
                // the tag, and a recycled row reads them back.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_fight_rent_item, parent, false);
                    holder = new Holder();

                    holder.userAddFight = findViewByID(convertView, R.id.userAddFight); //参与用户
                    holder.userFightPicture = findViewByID(convertView, R.id.userFightPicture); //图片
                    holder.image = findViewByID(convertView, R.id.image); //头像
                    holder.userName = findViewByID(convertView, R.id.userName); // 名字
                    holder.createTime = findViewByID(convertView, R.id.createTime); // 创建时间
                    holder.sex = findViewByID(convertView, R.id.sex); //性别
                    holder.top1 = findViewByID(convertView, R.id.top1); //年龄
                    holder.top2 = findViewByID(convertView, R.id.top2); //职业
                    holder.fightHot = findViewByID(convertView, R.id.fightHot);//热度
                    holder.fightCommend = findViewByID(convertView, R.id.fightCommend); //评论
                    holder.fightApply = findViewByID(convertView, R.id.fightApply);     //申请
                    holder.title = findViewByID(convertView, R.id.title); //标题
                    holder.info = findViewByID(convertView, R.id.info); //信息
                    holder.Userinfo = findViewByID(convertView, R.id.userInfo);
                    holder.Labs = findViewByID(convertView, R.id.Labs);//标签
                    holder.LabsName = findViewByID(convertView, R.id.LabsName);//房屋信息等名字
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.userName.setText(item.userName);
                // Shows the post's update time, formatted by DateUtil, in the creation-time field.
                holder.createTime.setText(DateUtil.strFormatTimeStr(item.updateTime));
                holder.fightHot.setText("热度(" + item.clickCount + ")");
                holder.fightCommend.setText("评论(" + item.commentCount + ")");
                holder.fightApply.setText("申请(" + item.applyNum + ")");
                // Posts whose user type is "1" get a bracketed has-house prefix and label their
                // tag row as house info; any other type labels it as rental preferences.
                if ("1".equals(item.unionUserType)) {
                    holder.title.setText("【有房】" + item.title);
                    holder.LabsName.setText("房屋信息：");
                } else {
                    holder.title.setText(item.title);
                    holder.LabsName.setText("租房意愿：");
                }
                holder.info.setText(item.remark);
                // Visibility is set in both branches because rows are recycled, and a row hidden
                // for one post must show again for the next.
                if (EmptyUtil.isEmpty(item.age)) {
                    holder.top1.setVisibility(View.GONE);
                } else {
                    holder.top1.setVisibility(View.VISIBLE);
                    holder.top1.setText(item.age);
                }

                if (EmptyUtil.isEmpty(item.profession)) {
                    holder.top2.setVisibility(View.GONE);
                } else {
                    holder.top2.setVisibility(View.VISIBLE);
                    holder.top2.setText(item.profession);
                }

              // A new listener is attached on every bind so that a recycled row opens the profile
              // of the post it now shows.
              holder.Userinfo.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      startPersonHome(item.userId,item.id);
                  }
              });
                initLbs(item,holder);
                initPicture(item,holder);
                return convertView;
            }

            /**
             * Joins the post's labels into one HTML string, underlining each label and adding
             * spacing after it and skipping empty or literal "null" labels. For example, ["A", "",
             * "null", "B"] gives two underlined labels, A and B.
             */
            private void initLbs(FigthRent item, Holder holder) {
                String str = "";
                for (String lab : item.showLabs) {
                    if(!EmptyUtil.isEmpty(lab) && !"null".equals(lab)) {
                        str += "<u>" + lab + "</u>&nbsp&nbsp&nbsp";
                    }
                }
                holder.Labs.setText(Html.fromHtml(str));
            }

            /**
             * Binds the avatar, up to three post photos, the partner grid with an optional join
             * tile, and the sex icon.
             */
            private void initPicture(FigthRent item, Holder holder) {
                int width = -1;
                int height = -1;
                // The avatar is decoded onto a square canvas half of 53dp; because of integer
                // division, a 159px result becomes 79px.
                int canvasWidth = DimenUtil.dp2px(53) / 2;
                int canvasHeigt = canvasWidth;
                ImageLoader.display(item.headUrl, holder.image, width, height, canvasWidth, canvasHeigt, null, new AdDisplayer(TenantMainFightRentListFragment.this), null);
                // A new photo adapter is built on each bind, so a recycled row never keeps the
                // previous post's photos.
                PictureListAdapter adapter = new PictureListAdapter(getContext(), item.userPhotos);
                holder.userFightPicture.setAdapter(adapter);

                // The partner grid gets the post id and the item's unionType, which the join tile
                // passes on when tapped.
                UserAddFightAdapter userAddFightAdapter = new UserAddFightAdapter(getContext(), item.id, item.unionType);
                holder.userAddFight.setAdapter(userAddFightAdapter);
                // A user who already counts as a member (or the post is full) sees only the
                // partner photos. Anyone else gets one extra column for the join tile, so two
                // partner photos give a three-column grid.
                if (isUser(item)) {
                    if (!EmptyUtil.isEmpty(item.roomerPhotos)) {
                        holder.userAddFight.setNumColumns(item.roomerPhotos.size());
                        userAddFightAdapter.addAll(item.roomerPhotos);
                    }
                } else {
                    if (!EmptyUtil.isEmpty(item.roomerPhotos)) {
                        holder.userAddFight.setNumColumns(item.roomerPhotos.size() + 1);
                        userAddFightAdapter.addAll(item.roomerPhotos);
                    } else {
                        holder.userAddFight.setNumColumns(1);
                    }
                    // The join tile is a FightPartners whose iconId is the join drawable;
                    // UserAddFightAdapter uses that id to tell it apart from partner entries.
                    FightPartners adds = new FightPartners();
                    adds.iconId = R.drawable.tenant_mian_fragment_fight_selector;
                    userAddFightAdapter.add(adds);
                }

                // Sex "1" shows the boy icon, and any other value, including null, shows the girl
                // icon.
                if ("1".equals(item.sex)) {
                    holder.sex.setImageResource(R.drawable.ic_user_boy);
                } else {
                    holder.sex.setImageResource(R.drawable.ic_user_girl);
                }
                isUser(item);
            }

            /**
             * Returns true when the post is full, when the login user is the poster, or when the
             * login user's id is in memberUser. It returns false when the post is not full and no
             * one is logged in. For example, with the post not full, login "u5", poster "u1" and
             * members ["u3", "u5"], it returns true.
             */
            private boolean isUser(FigthRent item) {
                //  如果参与的人里面有用户，
                boolean boo = true;

                User user = mData.getUserData().getLoginUser(false);
                if (!item.isFull) {
                    if (EmptyUtil.isEmpty(user)) {
                        boo = false;
                    } else if (!user.userId.equals(item.userId)) {
                        if (!EmptyUtil.isEmpty(item.memberUser)) {
                            boo = false;
                            for (String memberId : item.memberUser) {
                                if (memberId.equals(mData.getUserData().getLoginUser(false).userId)) {
                                    boo = true;
                                    break;
                                }
                            }
                        } else {
                            boo = false;
                        }
                    }
                }
                return boo;
            }

            /**
             * Caches the child views of one list row.
             */
            class Holder {
                ImageView image;    //图片
                TextView userName, createTime, top1, top2, fightHot, fightCommend, fightApply, title, info,Labs;
                ImageView sex;
                GridView userFightPicture, userAddFight;
                View Userinfo;
                TextView LabsName;
            }
        }
    }

    /**
     * Renders the partner avatars of one post and the optional join tile; it keeps the post id and
     * type so that a join tap can hand them to the next screen.
     */
    private class UserAddFightAdapter extends ArrayAdapterSupport<FightPartners> {
        String unionRentInfoId;
        String unionUserType;

        public UserAddFightAdapter(Context context, String unionRentInfoId, String unionUserType) {
            super(context, 0);
            this.unionRentInfoId = unionRentInfoId;
            this.unionUserType = unionUserType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            final FightPartners item = getItem(position);
            int canvasWidth = 0;
            int canvasHeight = 0;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_fight_rent_add_fight_item, parent, false);
                holder = new Holder();
                holder.image = findViewByID(convertView, R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The join tile is recognised only by its iconId matching the join drawable; every
            // other entry is drawn as a partner avatar.
            if (item.iconId == R.drawable.tenant_mian_fragment_fight_selector) {
                holder.image.setImageResource(item.iconId);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joining requires a login user and a complete profile; an incomplete
                        // profile opens the completion screen with mode 3 and the same post id and
                        // type.
                        User loginUser = mData.getUserData().getLoginUser(true);
                        if (loginUser != null) {
                            FightRentUserCompleteInfoApiUtil util = new FightRentUserCompleteInfoApiUtil(getSupportActivity(), new FightRentUserCompleteInfoApiUtil.OnFightUserInfoListener() {
                                @Override
                                public void onLoaderFinish(boolean boo) {
                                    if (boo) {
                                        JoinTogethorRent.open(getSupportActivity(), unionRentInfoId, unionUserType);
                                    } else {
                                        CompleteInformationActivity.open(getContext(), 3,
                                                unionRentInfoId, unionUserType);
                                    }
                                }
                            });
                            util.load();
                        }
                    }
                });
            } else {
                // Uses the same half-of-53dp canvas as the poster's avatar.
                canvasWidth = DimenUtil.dp2px(53) / 2;
                canvasHeight = canvasWidth;
                ImageLoader.display(item.headPhoto, holder.image, -1, -1, canvasWidth, canvasHeight, null, new AdDisplayer(TenantMainFightRentListFragment.this), null);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A partner avatar opens that partner's profile, tied to this post's id.
                        startPersonHome(item.userId,unionRentInfoId);
                    }
                });
            }

            return convertView;
        }

        class Holder {
            ImageView image;
        }
    }

    /**
     * Shows at most three photo cells for a post. It keeps its own Picture list for the count and
     * the viewer, so that list, not the adapter's internal contents, decides what is shown.
     */
    public class PictureListAdapter extends ArrayAdapterSupport<Picture> {

        List<Picture> list;

        public PictureListAdapter(Context context, List<Picture> list) {
            super(context, 0);
            this.list = list;
            if (!EmptyUtil.isEmpty(list)) {
                addAll(list);
            }
        }

        /**
         * Wraps each photo URL in a Picture; an empty or null input leaves the adapter with no
         * items.
         */
        public PictureListAdapter(Context context, ArrayList<String> userPhotos) {
            super(context, 0);
            this.list = new ArrayList<>();
            if (!EmptyUtil.isEmpty(userPhotos)) {
                for (String str : userPhotos) {
                    Picture picture = new Picture();
                    picture.url = str;
                    list.add(picture);
                }
                addAll(list);
            }
        }

        @Override
        public int getCount() {
            // Caps the cells at three: five photos give three cells.
            return list.size() <= 3 ? list.size() : 3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            Picture item = getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.the_sun_list_item_picture_list_item, parent, false);
                holder = new Holder();
                holder.image = findViewByID(convertView, R.id.pictureLayoutItem);
                holder.number = findViewByID(convertView, R.id.number);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ImageLoader.display(item.url, holder.image);
            // The third cell carries the total count, so five photos show three cells with "共5张"
            // on the last one.
            if (position == 2 && list.size() >= 3) {
                holder.number.setVisibility(View.VISIBLE);
                holder.number.setText("共" + list.size() + "张");
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets the full photo list, not only the three shown cells, along
                    // with the tapped position.
                    new PhotoViewToSwitchManager(list, getContext(), position);
                }
            });
            return convertView;
        }

        class Holder {
            ImageView image;
            TextView number;
        }
    }
    /**
     * A one-shot loader for one page of posts: it builds the request from the fragment's current
     * filters and passes the UI callbacks on to a listener, together with the page size and number
     * it was created for.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<FigthRent>>
            implements Available {
        private final Object mLoadTagPrivate;
        /**
         * Static and shared by all loaders. Each new loader writes its own private tag here, so
         * only the most recently created loader reports itself available.
         */
        private static Object mLoadTag;
        /**
         * Weak references, so a request still in flight does not keep the fragment or its listener
         * from being collected.
         */
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<TenantMainFightRentListFragment> mActivityRef;
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public HouseListLoader(OnHouseListLoadListener listener, TenantMainFightRentListFragment activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<HouseListLoader.OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<TenantMainFightRentListFragment>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean boo = false;
            // Available only when this is the newest loader and both the fragment (which must also
            // report itself available) and the listener are still alive.
            if (mLoadTag == mLoadTagPrivate) {
                TenantMainFightRentListFragment activity = mActivityRef.get();
                OnHouseListLoadListener listener = mListenerRef.get();
                if (activity != null && activity.isAvailable() && listener != null) {
                    boo = true;
                }
            }
            return boo;
        }

        public void load(int pageSize, int pageNo, SearchOptions searchOptions) {
            TenantMainFightRentListFragment activity = mActivityRef.get();
            if (activity != null) {
                // A loader may run only once; SearchOptions creates a new one for every page.
                if (mHasExecute) {
                    throw new IllegalAccessError("HouseListLoader 已经执行过");
                }
                mHasExecute = true;
                mPageSize = pageSize;
                mPageNo = pageNo;
                FightRentListApi api = new FightRentListApi(this);
                // The page number itself is sent as the start value, not a row offset, so page 2
                // with size 10 sends start "2" and rows "10".
                api.setStart(String.valueOf(mPageNo));
                api.setRows(String.valueOf(mPageSize));
                // City, keyword, category and user-type filters are read from the fragment at this
                // moment, so changes made later apply only to the next request.
                api.setCityId(activity.mData.getCitySelectedId());
                api.setKeyword(activity.mListContent.mSearch.getText().toString());
                api.setUnionType(activity.mSearchOptions.unionType);
                api.setUnionUserType(activity.mSearchOptions.getunionUserType());
                api.execute(this);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<FigthRent>> result, Exception e,
                                     SocketApiResponse.SARespFrom from) {
            // Each callback passes on the page size and number stored by load so the listener can
            // match the result to its request.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<FigthRent>> result, ProgressInfo progressInfo,
                                      Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<FigthRent>> result, Exception e,
                                 SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, e, from);
            }
        }

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<FigthRent>> result, Exception e,
                                            SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<FigthRent>> result,
                                             ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<FigthRent>> result, Exception e,
                                        SocketApiResponse.SARespFrom from);
        }
    }


    /**
     * Tracks the page being loaded and the page count. Every filter change funnels into
     * loadFirstPage, and it passes loader callbacks on to ListContent.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private int mScreeningIndex;
        private String keyword;
        /**
         * Category filter: an empty string for the "all" tab, otherwise the selected label id; it
         * stays null until a tab is checked.
         */
        private String unionType;

        /**
         * -1 means the total is not yet known, which blocks loadNextPage until a response sets it.
         */
        private int mPageCount = -1;
        /**
         * The page size; onApiEnd only applies results whose page size equals 10.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;

        /**
         * Works out the page count by rounding up, so 23 posts give 3 pages and 20 give 2; a total
         * of 0 gives 0 pages and no more data.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Rejects totals for any page other than the current one; the exception is caught in
            // onApiEnd.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" +
                        mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            // For example, being on page 2 of 3 leaves load-more enabled.
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        private synchronized void loadFirstPage() {
            // Resets the count so load-more stays blocked until page 1's total arrives.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            // mPageNo is set before the request goes out, because onApiEnd compares the response's
            // page with it.
            mPageNo = pageNo;
            loadData();
            if (pageNo > 1) {
                ToastUtil.showShort("正在加载更多拼租~");
            }
        }

        private synchronized void loadNextPage() {
            // Example: with 3 pages counted and page 3 loaded, this branch is skipped and the
            // toast below reports that everything is loaded.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getSupportActivity(), "已加载完所有拼租", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader per request; creating it makes every earlier loader unavailable.
            HouseListLoader loader = new HouseListLoader(SearchOptions.this, TenantMainFightRentListFragment.this);
            loader.load(mPageSize, mPageNo, SearchOptions.this);
        }

        private void notifyOptionsChanged() {
            // Any filter change restarts from page 1 with the page count reset.
            loadFirstPage();
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<FigthRent>> result,
                                               Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            // Exceptions are printed and also passed on, so that ListContent can decide on the
            // failed state.
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                ApiResponse<Page<FigthRent>> result, ProgressInfo progressInfo,
                                                Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<FigthRent>> result,
                                           Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, e, from);
        }


        /**
         * Turns the screening index into the request's user-type filter: 0 means no filter (null),
         * 1 gives "1" and 2 gives "2"; the indexes follow the order of the three labels in the
         * screening list.
         */
        public String getunionUserType() {
            String type = null;
            switch (mScreeningIndex) {
                case 0:
                    type = null;
                    break;
                case 1:
                    type = "1";
                    break;
                case 2:
                    type = "2";
                    break;
                default:
                    // Any index other than 0, 1 or 2 throws while a request is being built.
                    throw new IllegalArgumentException("unsupport query floor index " + mScreeningIndex);
            }

            return type;
        }
    }

    /**
     * Fills the screening dialog's list with the three choices, highlights the current one, and
     * reports a tap to the listener with the tapped position.
     */
    private class SearchOptionsScreeningSelector {

        private ListView mList;
        private Context mContext;
        private ScreeningAdapter mScreeningAdapter;
        private LayoutInflater mInflater;
        private OnOptionsFloorSelectedListener mListener;

        public SearchOptionsScreeningSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The adapter is told the currently active index so it can highlight that row.
            mScreeningAdapter = new ScreeningAdapter(mSearchOptions.mScreeningIndex);
            mScreeningAdapter.addAll("全部拼租", "有房拼租", "无房拼租");
            mList.setAdapter(mScreeningAdapter);
            int sel = mSearchOptions.mScreeningIndex;
            // Scrolls only for a non-zero index, because the first row is already at the top.
            if (sel > 0 && sel < mScreeningAdapter.getCount()) {
                mList.setSelection(sel);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // setOnOptionsScreeningSelectedListener must be called before the user can tap
                    // a row.
                    mListener.onOptionsScreeningSelected(position);
                }
            });
        }

        public void setOnOptionsScreeningSelectedListener(OnOptionsFloorSelectedListener listener) {
            mListener = listener;
        }

        private class ScreeningAdapter extends ArrayAdapterSupport<String> {

            /**
             * Fixed when the adapter is built; the dialog creates a new selector each time it
             * opens, so the highlight follows the latest choice.
             */
            private final int mPositionSelected;

            public ScreeningAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);
                    // The holder is stored under a keyed tag, so it is read back with the same
                    // key.
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                // Only the active row gets the highlighted background and a visible check mark;
                // the others get the normal background, and their check mark is INVISIBLE so every
                // row keeps the same layout.
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position));
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }
    }

    private interface OnOptionsFloorSelectedListener {
        void onOptionsScreeningSelected(int floorIndex);
    }


    /**
     * Receives the category response and, while the fragment is still reachable through the weak
     * reference, passes it to onResultCallback; it overrides only the end callback.
     */
    private static class UIDataCallback extends ApiRequestSocketUiCallback.UiCallback<List<RentKindNext>> {
        private final WeakObject<TenantMainFightRentListFragment> mActivityRef;

        public UIDataCallback(TenantMainFightRentListFragment activity) {
            mActivityRef = WeakObject.create(activity);
        }

        private TenantMainFightRentListFragment getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<RentKindNext>> result, Exception e, SocketApiResponse.SARespFrom from) {
            if (getActivity() != null) {
                getActivity().onResultCallback(result, e, from);
            }
        }
    }

    /**
     * Sets up the support bar's switch view as the publish button, which opens the publish dialog.
     */
    private class MainSupportBar extends SupportBarFragment {
        private TextView mSwitch2Landlord;

        public MainSupportBar(SupportFragment fragment) {
            super(fragment);
            mSwitch2Landlord = findViewByID(R.id.switchToLandlord);
            mSwitch2Landlord.setText("发布拼租");
            mSwitch2Landlord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelsetPublishFightRent();
                }
            });
        }
    }

    /**
     * Draws a loaded avatar stretched to fill its ImageView; only the end callback is handled, and
     * the loading and progress callbacks throw.
     */
    private static class AdDisplayer extends Displayer<ImageView> {
        private WeakReference<TenantMainFightRentListFragment> mActivityRef;

        public AdDisplayer(TenantMainFightRentListFragment activity) {
            mActivityRef = new WeakReference<TenantMainFightRentListFragment>(activity);
            this.setFlagShow(4);
        }

        private TenantMainFightRentListFragment getUserProfileFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView imageView, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView imageView, ProgressInfo progressInfo, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap bitmap, Exception e, From from) {
            TenantMainFightRentListFragment fragment = getUserProfileFragment();
            // A null bitmap or a collected fragment leaves the ImageView unchanged.
            if (fragment != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }
}
