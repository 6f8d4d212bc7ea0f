/*
 * Lets the user pick a residential village from three sources: a grid of hot words loaded for the
 * selected city, a list of saved search history, and server autocomplete results for the typed
 * text. The hot-words grid's visibility doubles as the mode flag. While it is visible, the shared
 * list shows history rows stored as "name,id". While it is gone, the list shows autocomplete names
 * whose positions match mKeyWordsList. Typing drives hide() and show() through the autocomplete
 * callback and the text watcher, and show() re-queries history each time. A chosen village is
 * either returned to the caller as a VillageInfo result, when the screen was started through
 * open(), or opened in VillageDetailActivity with request code 1, and choices are written back
 * into history. Hot-word and autocomplete requests each carry a token object that the activity
 * keeps only for the newest request, so the availability check reports false for any older one.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.HotWordsApi;
import com.quavozo.app.api.impl.SearchAutoCompleteApi;
import com.quavozo.app.api.impl.SearchHistoryAddApi;
import com.quavozo.app.api.impl.SearchHistoryQueryApi;
import com.quavozo.app.api.impl.SearchHistoryRemoveApi;
import com.quavozo.app.api.impl.entity.SearchAutoComplete;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.VillageInfo;
import com.quavozo.app.extdata.database.SearchKeyHistory;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class SearchActivity extends SupportActivity {
    private SearchSupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;
    private SearchHotWords mSearchHotWords;
    private KeyWordsSelector mKeyWordsSelector;
    /**
     * Intent extra; when true, a selection is returned to the caller with setResult instead of
     * opening a detail screen.
     */
    private static final String GET_INFO = "get_village_info";
    /**
     * Read once in onCreateSupport; false when the extra is absent or the intent is null.
     */
    private boolean mIsGetInfo;
    /**
     * Token of the newest hot-words request, written by HotWordsApiAvailable and compared in its
     * isAvailable.
     */
    private Object mHotWordsTag;
    /**
     * Token of the newest autocomplete request; replaced by each KeywordsSelectorApiAvailable and
     * by every text change, which makes any pending response stale.
     */
    private Object mKeywordsTag;


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_search);
        getIntentData();
        mSupportBar = new SearchSupportBar(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Hot words are built before the keyword selector because KeywordsAdapter.getView, hide()
        // and show() read mSearchHotWords.mGridView; building them also starts the first hot-word
        // request.
        mSearchHotWords = new SearchHotWords();
        // The bar's search button is hidden right after SearchSupportBar attached its click
        // handler to it.
        findViewByID(R.id.supportBarSearch).setVisibility(View.GONE);
        mKeyWordsSelector = new KeyWordsSelector();
        // Runs last since its callback fills mKeyWordsSelector, which has to exist by then.
        searchHistoryQuery();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mIsGetInfo = intent.getBooleanExtra(GET_INFO, false);
        }
    }

    /**
     * Starts this screen in return mode: the caller's onActivityResult receives RESULT_OK with a
     * VillageInfo under "extra_village_info" once a village is picked.
     */
    public static void open(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(GET_INFO, true);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Switches to autocomplete mode: empties the list and hides the grid, so the adapter and click
     * handler treat rows as autocomplete results; the list stays empty until the caller adds rows.
     */
    private void hide() {

        mKeyWordsSelector.mAdapter.clear();
        mKeyWordsSelector.mAdapter.notifyDataSetChanged();
        mSearchHotWords.mGridView.setVisibility(View.GONE);
    }

    /**
     * Switches back to history mode: empties the list, shows the grid and re-queries history,
     * whose callback refills the list through loadHistoryQuery.
     */
    private void show() {
        mKeyWordsSelector.mAdapter.clear();
        mKeyWordsSelector.mAdapter.notifyDataSetChanged();
        mSearchHotWords.mGridView.setVisibility(View.VISIBLE);
        searchHistoryQuery();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used for both the detail screen and the keyword result list; coming
        // back in history mode reloads history so entries added before leaving are shown.
        if (requestCode == 1) {
            if (mSearchHotWords.mGridView.getVisibility() == View.VISIBLE) {
                show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Owns the hot-words grid; its constructor wires the click handler and immediately starts the
     * first load.
     */
    private class SearchHotWords {
        private GridView mGridView;
        private HotWordsAdapter mHotWordsAdapter;

        private SearchHotWords() {
            mGridView = (GridView) findViewByID(R.id.gridView);
            mHotWordsAdapter = new HotWordsAdapter(getContext());
            mGridView.setAdapter(mHotWordsAdapter);
            // Opens the tapped hot word's village and records it in the search history as
            // "name,id", the form the history rows are read in.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchAutoCompleteInfo info = (SearchAutoCompleteInfo) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(SearchActivity.this, VillageDetailActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing
                    // VillageDetailActivity in the task are closed instead of another copy being
                    // stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("vallage_id", info.villageId);
                    searchHistoryAdd(info.businessName + "," + info.villageId);
                    // The detail intent is built even in return mode but only started when no
                    // result is wanted.
                    if (mIsGetInfo) {
                        Intent _intent = new Intent();
                        _intent.putExtra("extra_village_info", new VillageInfo(info.villageId, info.businessName));
                        setResult(RESULT_OK, _intent);
                        finish();
                    } else {
                        getContext().startActivityForResult(intent, 1);
                    }

                }
            });
            loadHotWords();
        }

        private void loadHotWords() {
            // Each attempt puts the layout in loading state and installs a retry that repeats the
            // load; the layout holds one retry listener, so whichever of this and loadData ran
            // last decides what retry does.
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    loadHotWords();
                }
            });
            // A new HotWordsApiAvailable replaces mHotWordsTag, so a response to an earlier
            // attempt fails its availability check.
            HotWordsApi api = new HotWordsApi(new HotWordsApiAvailable(SearchActivity.this));
            api.execute(new HotWordsApiCallback(SearchActivity.this));
        }

    }

    /**
     * Grid cells are checkboxes used as labels, showing each hot word's businessName in the theme
     * color.
     */
    public class HotWordsAdapter extends ArrayAdapterSupport<SearchAutoCompleteInfo> {
        public HotWordsAdapter(Context context) {
            super(context, 0);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            SearchAutoCompleteInfo info = getItem(position);
            // Views are inflated once per cell and reused through the ViewHolder kept in the view
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.house_more_gridview_item, null);
                holder.checkBox = (CheckBox) findViewByID(convertView, R.id.box);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkBox.setText(info.businessName);
            holder.checkBox.setTextColor(getResources().getColor(R.color.color_theme));

            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
        }


    }

    /**
     * Adapter shared by both list modes; items are strings, either history entries or autocomplete
     * village names.
     */
    public class KeywordsAdapter extends ArrayAdapterSupport<String> {
        public KeywordsAdapter(Context context) {
            super(context, 0);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_keywords_selector_list_item, null);
                holder.keywordsText = (TextView) convertView.findViewById(R.id.keywords);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the text before the first comma, so the history entry "Green Park,1024"
            // displays as "Green Park", and a string without a comma displays whole.
            holder.keywordsText.setText(getItem(position).split(",")[0]);

            // Grid visibility selects the icon: a history icon per row in history mode, and the
            // search-field icon in autocomplete mode.
            if (mSearchHotWords.mGridView.getVisibility() == View.VISIBLE) {
                Drawable img = getResources().getDrawable(R.drawable.ic_search_history);
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first; otherwise the icon would have no size.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.keywordsText.setCompoundDrawables(img, null, null, null);

                // The last row is the appended clear-history entry, marked with the theme color
                // and a delete icon in place of the history icon.
                if (position == getCount() - 1) {
                    holder.keywordsText.setTextColor(getResources().getColor(R.color.color_theme));
                    Drawable img1 = getResources().getDrawable(R.drawable.ic_search_delete);
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                    holder.keywordsText.setCompoundDrawables(img1, null, null, null);
                }

            } else {
                Drawable img = getResources().getDrawable(R.drawable.main_activity_edittext_ic);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.keywordsText.setCompoundDrawables(img, null, null, null);
            }

            return convertView;
        }

        class ViewHolder {
            TextView keywordsText;
        }
    }

    /**
     * Owns the search field, the shared list and the two data lists whose indexes line up with
     * list rows in each mode.
     */
    private class KeyWordsSelector {
        private EditText mKeywordsEdit;
        private ListView mListView;
        private KeywordsAdapter mAdapter;
        private MainData mData = (MainData) MainData.getInstance();
        /**
         * Latest autocomplete results; in autocomplete mode, row i of the list is villageName of
         * element i.
         */
        private List<SearchAutoCompleteInfo> mKeyWordsList = new ArrayList<SearchAutoCompleteInfo>();
        private View mClearBtn;
        /**
         * History strings plus the trailing clear entry, so in history mode row i is element i;
         * null until the first history query returns.
         */
        private List<String> mHistoryList;

        public KeyWordsSelector() {
            mListView = (ListView) findViewByID(R.id.listView);
            mAdapter = new KeywordsAdapter(getContext());
            mListView.setAdapter(mAdapter);
            initKeywordsEdit();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In history mode the last row is the clear-history entry and removes all
                    // history instead of opening a village.
                    if (mSearchHotWords.mGridView.getVisibility() == View.VISIBLE && position == parent.getCount() - 1) {
                        //清除历史记录
                        searchHistoryRemove();
                    } else {
                        String villageKeyWords = null;
                        if (mSearchHotWords.mGridView.getVisibility() == View.VISIBLE) {
                            villageKeyWords = mHistoryList.get(position);
                        }
                        Intent intent = new Intent(SearchActivity.this, VillageDetailActivity.class);
                        VillageInfo info = null;
                        // Autocomplete mode: the row position indexes mKeyWordsList, and the pick
                        // is stored in history as "villageName,villageId"; if the list is empty,
                        // info stays null and the intent carries no extras.
                        if (mSearchHotWords.mGridView.getVisibility() == View.GONE) {
                            if (mKeyWordsList != null && mKeyWordsList.size() > 0) {
                                intent.putExtra("vallage_id", mKeyWordsList.get(position).villageId);
                                intent.putExtra("extra_house_list_keyword", mKeyWordsList.get(position).villageName);
                                searchHistoryAdd(mKeyWordsList.get(position).villageName + "," + mKeyWordsList.get(position).villageId);
                                info = new VillageInfo(mKeyWordsList.get(position).villageId, mKeyWordsList.get(position).villageName);
                            }
                        } else {
                            // History mode: the entry is split on commas, so "Green Park,1024"
                            // gives keyword "Green Park" and village id "1024", and the entry is
                            // re-added to history.
                            intent.putExtra("extra_house_list_keyword", villageKeyWords.split(",")[0]);
                            intent.putExtra("vallage_id", villageKeyWords.split(",")[1]);
                            if (villageKeyWords != null) {
                                searchHistoryAdd(villageKeyWords);
                            }
                            info = new VillageInfo(villageKeyWords.split(",")[1], villageKeyWords.split(",")[0]);
                        }
                        //获取小区信息并返回
                        if (mIsGetInfo) {
                            // Return mode hands back info, which is null when autocomplete had no
                            // results, and closes the screen; otherwise the detail screen opens
                            // with request code 1.
                            Intent _intent = new Intent();
                            _intent.putExtra("extra_village_info", info);
                            setResult(RESULT_OK, _intent);
                            finish();
                        } else {
                            getContext().startActivityForResult(intent, 1);
                        }
                    }
                }
            });
            // The clear button starts hidden; emptying the field through it triggers the text
            // watcher, which switches back to history mode.
            mClearBtn = findViewById(R.id.clearBtn);
            mClearBtn.setVisibility(View.GONE);
            mClearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeywordsEdit.setText("");
                }
            });
        }

        /**
         * Rebuilds mHistoryList from the stored keyWords and appends the clear entry only when
         * there is at least one, so an empty history leaves the list empty with no clear row.
         */
        private void loadHistoryQuery(List<SearchKeyHistory.SearchKey> list) {
            mHistoryList = new ArrayList<String>();
            for (SearchKeyHistory.SearchKey key : list) {
                mHistoryList.add(key.keyWords);
            }

            if (mHistoryList != null && mHistoryList.size() > 0) {
                mHistoryList.add("清除历史记录");
            }

            mAdapter.clear();
            mAdapter.addAll(mHistoryList);
            mAdapter.notifyDataSetChanged();
        }

        private void initKeywordsEdit() {
            mKeywordsEdit = (EditText) findViewByID(R.id.searchEdit);
            mKeywordsEdit.addTextChangedListener(new TextWatcher() {
                // Number of characters the pending edit replaces, recorded in beforeTextChanged
                // for afterTextChanged.
                private int mBefore;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mBefore = count;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A new token makes any pending autocomplete response stale before the next
                    // request is made.
                    mKeywordsTag = new Object();
                    String key = s.toString();
                    // Only an edit that removed text and left the field empty returns to history
                    // mode; for example, deleting the last letter of "a" gives key "" with mBefore
                    // 1. Any other edit, including one that leaves the field empty without
                    // removing anything, shows the clear button and queries autocomplete with the
                    // current text.
                    if (EmptyUtil.isEmpty(key) && mBefore > 0) {
                        show();
                        mClearBtn.setVisibility(View.GONE);
                    } else {
                        mClearBtn.setVisibility(View.VISIBLE);
                        loadData(key);
                    }
                }
            });
            mKeywordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // When the action arrives with a key event, both key down and key up are
                    // consumed and the search runs only on key up, so once per press; without a
                    // key event the action is not handled here.
                    if (event != null) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            startSearch();
                        }
                        return true;
                    }
                    return handled;
                }
            });
        }

        /**
         * Prompts for a village name when the field is empty.
         */
        private void startSearch() {
            String key = mKeywordsEdit.getText().toString();
            if (EmptyUtil.isEmpty(key)) {
                Toast.makeText(getApplicationContext(),"请输入小区名",Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Puts the layout in loading state with a retry that repeats this keyword, then asks
         * autocomplete for the selected city; the new KeywordsSelectorApiAvailable replaces
         * mKeywordsTag, so a response to an earlier keyword fails its availability check.
         */
        private void loadData(final String keyword) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    loadData(keyword);
                }
            });
            Long timeNow = System.currentTimeMillis();
            mListView.setTag(R.id.list, timeNow);
            SearchAutoCompleteApi api = new SearchAutoCompleteApi(new KeywordsSelectorApiAvailable(SearchActivity.this));
            api.setCityName(mData.getCitySelected());
            api.setKeyword(keyword);
            api.setMiniQuery(true);
            api.execute(new KeywordsSelectorApiCallback(SearchActivity.this));
        }
    }

    /**
     * Support bar whose search button opens HouseSearchListActivity for the typed text.
     */
    private class SearchSupportBar extends SupportBar {

        public SearchSupportBar(SupportActivity activity) {
            super(activity);
            final EditText searchEdit = (EditText) findViewByID(R.id.searchEdit);
            findViewByID(R.id.supportBarSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed text is required, and when it is empty the field's hint is shown
                    // as a toast; otherwise it opens the result list with request code 1 and
                    // stores the keyword in history as plain text with no id part.
                    String keywords = mKeyWordsSelector.mKeywordsEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(keywords)) {
                        ToastUtil.showShort(searchEdit.getHint().toString());
                    } else {
                        Intent intent = new Intent(SearchActivity.this, HouseSearchListActivity.class);
                        intent.putExtra("extra_house_list_keyword", keywords);
                        getContext().startActivityForResult(intent, 1);
                        searchHistoryAdd(keywords);
                    }
                }
            });
        }

    }

    /*Api Callback*/

    private static class KeywordsSelectorApiAvailable extends WeakAvailable {
        /**
         * Token made per request and published to the activity in the constructor; the activity
         * keeps only the newest one.
         */
        private Object mKeywordsTag = new Object();

        public KeywordsSelectorApiAvailable(SearchActivity activity) {
            super(activity);
            activity.mKeywordsTag = mKeywordsTag;
        }

        /**
         * True only while the base check passes, the activity is still reachable and no later
         * request or text change has replaced the token.
         */
        @Override
        public boolean isAvailable() {
            boolean result = false;
            if (super.isAvailable()) {
                SearchActivity activity = (SearchActivity) getObject();
                if (activity != null && mKeywordsTag == activity.mKeywordsTag) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Fills the list with autocomplete results; holds the activity through WeakObject and does
     * nothing once that returns null.
     */
    private static class KeywordsSelectorApiCallback extends ApiRequestSocketUiCallback.UiCallback<SearchAutoComplete> {
        private WeakObject<SearchActivity> mActivity;

        public KeywordsSelectorApiCallback(SearchActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private SearchActivity getSearchActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SearchAutoComplete> apiResponse, Exception exception, SocketApiResponse.SARespFrom sarespFrom) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SearchAutoComplete> apiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom sarespFrom) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SearchAutoComplete> apiResponse, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            SearchActivity activity = getSearchActivity();
            if (activity != null) {
                // Status code 0 is treated as success; the result list replaces the shown rows
                // only when it has entries.
                if (apiResponse != null && apiResponse.getStatusCode() == 0) {
                    SearchAutoComplete result = apiResponse.getEntity().result;
                    List<SearchAutoCompleteInfo> list = result.list;
                    if (list != null && list.size() > 0) {
                        List<String> keywords = new ArrayList<String>();
                        for (SearchAutoCompleteInfo data : list) {
                            keywords.add(data.villageName);
                        }
                        // hide() empties the list first, so the added names line up with
                        // mKeyWordsList by position.
                        activity.hide();
                        activity.mKeyWordsSelector.mKeyWordsList = list;
                        activity.mKeyWordsSelector.mAdapter.addAll(keywords);
                        activity.mKeyWordsSelector.mListView.setAdapter(activity.mKeyWordsSelector.mAdapter);
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // No matches: notifies the user and returns to history mode.
                        Toast.makeText(activity, "没有查询到数据", Toast.LENGTH_SHORT).show();
                        List<String> keywords = new ArrayList<String>();
                        activity.show();
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    }
                } else {
                    // A failure with an exception and one without show different toasts; both mark
                    // loading failed and return to history mode.
                    if (e != null) {
                        Toast.makeText(activity, "获取数据异常", Toast.LENGTH_SHORT).show();
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                        activity.show();
                    } else {
                        activity.show();
                        Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
        }

    }

    /*数据操作*/
    private void searchHistoryAdd(String businessName) {
        // Stores the given string as a history entry; entries picked from lists are "name,id"
        // while bar searches are plain keywords, and the callback passes its result on with flag
        // 1.
        SearchHistoryAddApi api = new SearchHistoryAddApi(this);
        api.setBusinessName(businessName);
        api.execute(new SearchHistoryAddCallback(this));
    }

    private void searchHistoryRemove() {
        // Deletes all history; the callback reports with flag 0.
        SearchHistoryRemoveApi api = new SearchHistoryRemoveApi(this);
        api.execute(new SearchHistoryRemoveCallback(this));
    }

    private void searchHistoryQuery() {
        // Reads history; the callback fills the list through loadHistoryQuery and reports with
        // flag 2.
        SearchHistoryQueryApi api = new SearchHistoryQueryApi(this);
        api.execute(new SearchHistoryQueryCallback(this));
    }

    private void notifySearchHistoryDataChanged(int flag, boolean sucess) {
        // Only flag 0, from the remove callback, has a case, and on success it empties the list;
        // add (1) and query (2) results change nothing here.
        switch (flag) {
            case 0:
                if (sucess) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    mKeyWordsSelector.mAdapter.clear();
                    mKeyWordsSelector.mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The three history callbacks hold the activity by WeakReference and do nothing once it is
     * collected; a missing response or entity counts as failure.
     */
    private static class SearchHistoryAddCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<SearchActivity> mActivity;

        public SearchHistoryAddCallback(SearchActivity activity) {
            mActivity = new WeakReference<SearchActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> apiResponseLocal, Exception e) {

        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> apiResponseLocal, ProgressInfo progressInfo, Exception e) {

        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> apiResponseLocal, Exception e) {
            SearchActivity activity = mActivity.get();
            if (activity != null) {
                boolean sucess = false;
                if (apiResponseLocal != null) {
                    SimpleResult result = apiResponseLocal.getEntity();
                    if (result != null) {
                        sucess = result.isTrue();
                    }
                }
                activity.notifySearchHistoryDataChanged(1, sucess);
            }
        }

    }

    /**
     * Reports the outcome of clearing history with flag 0.
     */
    private static class SearchHistoryRemoveCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<SearchActivity> mActivity;

        public SearchHistoryRemoveCallback(SearchActivity activity) {
            mActivity = new WeakReference<SearchActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> apiResponseLocal, Exception e) {

        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> apiResponseLocal, ProgressInfo progressInfo, Exception e) {

        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> apiResponseLocal, Exception e) {
            SearchActivity activity = mActivity.get();
            if (activity != null) {
                boolean sucess = false;
                if (apiResponseLocal != null) {
                    SimpleResult result = apiResponseLocal.getEntity();
                    if (result != null) {
                        sucess = result.isTrue();
                    }
                }
                activity.notifySearchHistoryDataChanged(0, sucess);
            }
        }


    }

    /**
     * Delivers stored history; any non-null list, even an empty one, replaces the list rows.
     */
    private static class SearchHistoryQueryCallback extends ApiRequestLocalUiCallback.UiCallback<List<SearchKeyHistory.SearchKey>> {
        private WeakReference<SearchActivity> mActivity;

        public SearchHistoryQueryCallback(SearchActivity activity) {
            mActivity = new WeakReference<SearchActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<List<SearchKeyHistory.SearchKey>> apiResponseLocal, Exception e) {

        }

        @Override
        protected void onShowProgress(ApiResponseLocal<List<SearchKeyHistory.SearchKey>> apiResponseLocal, ProgressInfo progressInfo, Exception e) {

        }

        @Override
        protected void onShowEnd(ApiResponseLocal<List<SearchKeyHistory.SearchKey>> apiResponseLocal, Exception e) {
            SearchActivity activity = mActivity.get();
            if (activity != null) {
                boolean sucess = false;
                if (apiResponseLocal != null) {
                    List<SearchKeyHistory.SearchKey> sr = apiResponseLocal.getEntity();
                    if (sr != null) {
                        sucess = true;
                        activity.mKeyWordsSelector.loadHistoryQuery(sr);
                    }
                }
                activity.notifySearchHistoryDataChanged(2, sucess);
            }

        }
    }

    /*拉取热词*/
    private static class HotWordsApiAvailable extends WeakAvailable {
        /**
         * Per-request token for hot words, handled like the autocomplete token.
         */
        private Object mHotWordsTag = new Object();

        public HotWordsApiAvailable(SearchActivity activity) {
            super(activity);
            activity.mHotWordsTag = mHotWordsTag;
        }

        /**
         * True only while the base check passes, the activity is reachable and this is still the
         * newest hot-words request.
         */
        @Override
        public boolean isAvailable() {
            boolean result = false;
            if (super.isAvailable()) {
                SearchActivity activity = (SearchActivity) getObject();
                if (activity != null && mHotWordsTag == activity.mHotWordsTag) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Adds the selected city's hot words to the grid.
     */
    private static class HotWordsApiCallback extends ApiRequestSocketUiCallback.UiCallback<Map<String, List<SearchAutoCompleteInfo>>> {
        private MainData mData = (MainData) MainData.getInstance();
        private WeakObject<SearchActivity> mActivity;

        public HotWordsApiCallback(SearchActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private SearchActivity getSearchActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<Map<String, List<SearchAutoCompleteInfo>>> apiResponse, Exception exception, SocketApiResponse.SARespFrom sarespFrom) {

        }

        @Override
        protected void onShowProgress(ApiResponse<Map<String, List<SearchAutoCompleteInfo>>> apiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom sarespFrom) {

        }

        @Override
        protected void onShowEnd(ApiResponse<Map<String, List<SearchAutoCompleteInfo>>> apiResponse, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            SearchActivity activity = getSearchActivity();
            if (activity != null) {
                if (apiResponse != null && apiResponse.getStatusCode() == 0) {
                    Map<String, List<SearchAutoCompleteInfo>> map = apiResponse.getEntity().result;
                    // The response map is keyed by city id as text, so city id 21 reads key "21".
                    List<SearchAutoCompleteInfo> list = map.get("" + mData.getCitySelectedId());
                    // A missing or empty list leaves the grid as it is but still ends loading as
                    // successful; entries are appended rather than replacing existing ones.
                    if (list != null && list.size() > 0) {
                        activity.mSearchHotWords.mHotWordsAdapter.addAll(list);
                    }
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    // Both failure kinds toast and mark loading failed, which offers the retry
                    // installed by loadHotWords, unless loadData has replaced it since.
                    if (e != null) {
                        Toast.makeText(activity, "热词获取异常", Toast.LENGTH_SHORT).show();
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);

                    } else {
                        Toast.makeText(activity, "热词获取失败", Toast.LENGTH_SHORT).show();
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);

                    }
                }
            }
        }
    }


}
