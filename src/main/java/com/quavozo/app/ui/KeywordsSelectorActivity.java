/*
 * A search screen where the user types a name and picks a match from a server autocomplete list;
 * the chosen entry is returned to the caller as the activity result. The search type from the
 * intent selects the title, the hint, the API category id and which field of
 * SearchAutoCompleteInfo is shown. Every text change starts a new SearchAutoCompleteApi request.
 * Each request gets its own Available object, which stamps a fresh tag on the activity, so only
 * the most recent request still counts as available. The callback fills the adapter from the
 * response and can put the typed text first as a row of its own.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SearchAutoCompleteApi;
import com.quavozo.app.api.impl.entity.SearchAutoComplete;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class KeywordsSelectorActivity extends SupportActivity {

    /**
     * The shared app data singleton, used for the fallback city and to pass the selected item back
     * through the result intent.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private KeywordsAdapter mAdapter;

    private EditText mKeywordsEdit;
    private View mClearBtn;
    private ListView mListView;
    private String mCityName;

    /**
     * Replaced by each new KeywordsSelectorApiAvailable. A request stays available only while this
     * still holds that request's own tag object.
     */
    private Object mKeywordsTag;

    private static final String IS_NEED_BACK_INPUT = "is_need_back_input";

    /**
     * 是否需要返回输入的搜索内容
     */
    private boolean mIsNeedBackInput;

    /**
     * Set only in initCom from searchType, and sent with every autocomplete request.
     */
    private int searchCategoryId;

    /**
     * Read from the "extra_key_type" extra and defaults to 0. It decides the labels in initCom,
     * the field the adapter shows, and the field the input row uses.
     */
    private int searchType;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_keywords_selector);

        mIsNeedBackInput = getIntent().getBooleanExtra(IS_NEED_BACK_INPUT, false);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_plot_title_text));

        mListView = (ListView) findViewByID(R.id.list);

        // The open overloads without a city name leave this extra unset, so the city chosen in the
        // app data is used in that case.
        mCityName = getIntent().getStringExtra("city_name");
        searchType = getIntent().getIntExtra("extra_key_type", 0);

        if (EmptyUtil.isEmpty(mCityName)) {
            mCityName = mData.getCitySelected();
        }
        // The edit box has to exist before initCom sets its hint, and the support bar has to exist
        // before initCom sets its title.
        initKeywordsEdit();
        initCom();
        mAdapter = new KeywordsAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The selected SearchAutoCompleteInfo is stored through the temp memory data under
                // "plot_info" instead of being put into the intent directly. The caller receives
                // it with RESULT_OK.
                mData.getTmpMemoryData().putIntentObject(intent, "plot_info", mAdapter.getItem(i));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mClearBtn = findViewById(R.id.clearBtn);
        mClearBtn.setVisibility(View.GONE);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeywordsEdit.setText("");
            }
        });
    }

    /**
     * Type 0 maps to category 3012, 1 to 6009, 2 to 6010 and 3 to 3012. Any other value keeps the
     * 3012 default and the title taken from the string resource.
     */
    private void initCom() {
        searchCategoryId = 3012;
        if (searchType == 0) {
            mSupportBar.getTitle().setText("请输入小区名称");
            mKeywordsEdit.setHint("输入小区名称");
            searchCategoryId = 3012;
        } else if (searchType == 1) {
            mSupportBar.getTitle().setText("请输入商铺名称");
            mKeywordsEdit.setHint("输入商铺名称");
            searchCategoryId = 6009;
        } else if (searchType == 2) {
            mSupportBar.getTitle().setText("请输入写字楼名称");
            mKeywordsEdit.setHint("输入写字楼名称");
            searchCategoryId = 6010;
        } else if (searchType == 3) {
            mSupportBar.getTitle().setText("请输入别墅区名称");
            mKeywordsEdit.setHint("输入别墅区名称");
            searchCategoryId = 3012;
        }
    }

    private void initKeywordsEdit() {
        mKeywordsEdit = (EditText) findViewByID(R.id.keywordsEdit);
        mKeywordsEdit.addTextChangedListener(new TextWatcher() {
            private int mBefore;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count is the number of characters about to be replaced. For example, deleting
                // the only character "a" sets mBefore to 1, so afterTextChanged takes the clearing
                // branch below.
                mBefore = count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String key = s.toString();
                if (EmptyUtil.isEmpty(key)) {
                    // When the text has just become empty through a deletion, the list and the
                    // clear button are reset and no request is sent.
                    if (mBefore > 0) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        mClearBtn.setVisibility(View.GONE);
                        return;
                    }
                }

                mClearBtn.setVisibility(View.VISIBLE);

                // Each change sends a request. Earlier requests that are still in flight become
                // unavailable because a new Available replaces the activity's tag.
                loadData(key);

            }
        });

        mKeywordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean consumed = true;
                // A null key event, as from an IME action button, is not consumed. With a key
                // event, both down and up are consumed, but only the up action runs startSearch.
                if (keyEvent != null) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        startSearch();
                    }
                } else {
                    consumed = false;
                }
                return consumed;
            }
        });
    }

    private void startSearch() {
        String input = mKeywordsEdit.getText().toString();
        // Only an empty box is handled here, with a toast. Non-empty text has already been
        // searched by the text watcher.
        if (EmptyUtil.isEmpty(input)) {
            Toast.makeText(getApplicationContext(), "请输入小区名称", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadData(String key) {
        Long timeNow = System.currentTimeMillis();
        mListView.setTag(R.id.list, timeNow);

        // Creating this Available object stamps a new tag on the activity, which makes every
        // earlier KeywordsSelectorApiAvailable return false from isAvailable.
        SearchAutoCompleteApi api = new SearchAutoCompleteApi(new KeywordsSelectorApiAvailable(this), searchCategoryId);
        api.setCityName(mCityName);
        api.setKeyword(key);
        api.setMiniQuery(false);
        api.setNotFilterHouse(true);
        // The callback gets the key and the type as they are now, so it can build the input row
        // for this exact request.
        api.execute(new KeywordsSelectorApiCallback(this,mIsNeedBackInput, key, searchType));
    }

    /**
     * An inner, non-static class because getView reads the activity's searchType to choose which
     * name field to show.
     */
    public class KeywordsAdapter extends ArrayAdapterSupport<SearchAutoCompleteInfo> {

        public KeywordsAdapter(Context context) {
            super(context, 0);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchAutoCompleteInfo keywords = getItem(position);
            ViewHolder holder;
            // Inflated rows are reused through ViewHolder, so the TextView lookup happens only
            // once per new row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_keywords_selector_list_item,
                        null);
                holder.keywordsText = (TextView) convertView.findViewById(R.id.keywords);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (searchType == 1) {
                holder.keywordsText.setText(keywords.shopName);
            } else if (searchType == 2) {
                holder.keywordsText.setText(keywords.officeBuidingName);
            } else {
                holder.keywordsText.setText(keywords.villageName);
            }
            return convertView;
        }

        class ViewHolder {
            TextView keywordsText;
        }
    }

    /**
     * Adds a staleness check to WeakAvailable. The object compares its own tag with the activity's
     * current tag by identity.
     */
    private static class KeywordsSelectorApiAvailable extends WeakAvailable {

        private Object mKeywordsTag = new Object();

        public KeywordsSelectorApiAvailable(KeywordsSelectorActivity activity) {
            super(activity);
            activity.mKeywordsTag = mKeywordsTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                KeywordsSelectorActivity activity = (KeywordsSelectorActivity) getObject();
                // A reference comparison: it stays true only while no newer request has replaced
                // the activity's tag.
                return activity != null && mKeywordsTag == activity.mKeywordsTag;
            }
            return false;
        }
    }

    private static class KeywordsSelectorApiCallback extends ApiRequestSocketUiCallback.UiCallback<SearchAutoComplete> {

        /**
         * Held weakly, so a closed activity can be collected. onShowEnd then finds null and
         * returns.
         */
        private WeakObject<KeywordsSelectorActivity> mActivity;
        private boolean mIsNeedBackInput;
        private String mKeyWord;
        private int mSearchType;

        public KeywordsSelectorApiCallback(KeywordsSelectorActivity activity, boolean isNeedBackInput, String keyWord,
                                           int searchType) {
            mActivity = WeakObject.create(activity);
            this.mIsNeedBackInput = isNeedBackInput;
            mKeyWord = keyWord;
            mSearchType = searchType;
            setFlagShow(7);
        }

        private KeywordsSelectorActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SearchAutoComplete> response, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SearchAutoComplete> response, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SearchAutoComplete> response, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            KeywordsSelectorActivity activity = getKeywordsSelectorActivity();
            if (activity == null) {
                return;
            }
            if (response != null && response.getStatusCode() == 0) {
                List<SearchAutoCompleteInfo> list = response.getEntity().result.list;
                // When the server sends no list, a "no data" toast is shown and the adapter is
                // still cleared. If an input row was requested, it is the only row left.
                if (list == null) {
                    Toast.makeText(activity, "没有查询到数据~", Toast.LENGTH_SHORT).show();
                    list = new ArrayList<SearchAutoCompleteInfo>();
                }

                activity.mAdapter.clear();
                // The typed text is added as the first row and marked isInputText. For types 0 and
                // 3 it is set as villageName.
                if (mIsNeedBackInput) {
                    SearchAutoCompleteInfo keywords = new SearchAutoCompleteInfo();
                    keywords.isInputText = true;
                    if (mSearchType == 1) {
                        keywords.shopName = mKeyWord;
                    } else if (mSearchType == 2) {
                        keywords.officeBuidingName = mKeyWord;
                    } else {
                        keywords.villageName = mKeyWord;
                    }
                    activity.mAdapter.add(keywords);
                }
                // Server results come after the optional input row, in the order received.
                activity.mAdapter.addAll(list);

            } else if (exception != null) {
                Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The context must be a SupportActivity because it is cast for startActivityForResult.
     * IS_NEED_BACK_INPUT is not set, so no input row is added.
     */
    public static void open(Context context, String city_name, int type, int requestCode) {
        Intent intent = new Intent(context, KeywordsSelectorActivity.class);
        intent.putExtra("extra_key_type", type);
        intent.putExtra("city_name", city_name);
        ((SupportActivity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * Without a city extra, onCreateSupport uses the selected city from the app data.
     */
    public static void open(Context context, int type, int requestCode) {
        Intent intent = new Intent(context, KeywordsSelectorActivity.class);
        intent.putExtra("extra_key_type", type);
        ((SupportActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes to the fragment, and no input row is added.
     */
    public static void open(SupportFragment mFragment, int type, int requestCode) {
        open(mFragment, type, requestCode, false);
    }

    /**
     * Passing true makes the callback put the typed text in front of the server results as a
     * selectable row.
     */
    public static void open(SupportFragment mFragment, int type, int requestCode, boolean isNeedBackInput) {
        Intent intent = new Intent(mFragment.getSupportActivity(), KeywordsSelectorActivity.class);
        intent.putExtra("extra_key_type", type);
        intent.putExtra(IS_NEED_BACK_INPUT, isNeedBackInput);
        mFragment.startActivityForResult(intent, requestCode);
    }

}
