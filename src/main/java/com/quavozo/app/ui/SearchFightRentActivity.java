/*
 * Shows a keyword search screen whose list holds earlier search words and returns the chosen or
 * typed word to the caller as an activity result. onCreateSupport builds the list helper, then the
 * bar, then starts the history query. The query callback fills the adapter through
 * loadHistoryQuery, which adds a final clear-history row when there is any entry. A word picked
 * from the list or typed and sent with the search button goes through onBackActivity, which starts
 * an add request, sets the result and finishes. Each API call gets its own static callback that
 * reaches the activity only through a weak reference.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.SearchFigthRentAddApi;
import com.quavozo.app.api.impl.SearchFigthRentQueryApi;
import com.quavozo.app.api.impl.SearchFigthRentRemoveApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.extdata.database.SearchKeyFigthRent;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class SearchFightRentActivity extends SupportActivity {

    public static String key;

    private SearchSupportBar bar;

    /**
     * Owns the list, adapter, search field and clear button. The bar and all three callbacks reach
     * into it, so it must exist before any of them runs.
     */
    private KeyWordsSelector mKeyWordsSelector;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must be built before the bar, because the SearchSupportBar constructor reads
        // mKeyWordsSelector.mKeywordsEdit and would throw if this field were still null.
        mKeyWordsSelector = new KeyWordsSelector();
        bar = new SearchSupportBar(getContext());

        // The list stays empty until the query callback delivers entries.
        searchHistoryQuery();//加载历史记录
    }

    /**
     * Starts a request that stores words as a history entry. Its outcome only shows up as a toast
     * from SearchHistoryAddCallback.
     */
    private void searchHistoryAdd(String words) {
        SearchFigthRentAddApi api = new SearchFigthRentAddApi(this);
        api.setBusinessName(words);
        api.execute(new SearchHistoryAddCallback(this));
    }

    /**
     * Asks for the stored history to be deleted. On success the callback empties the adapter; on
     * failure it shows a toast and the rows stay.
     */
    private void searchHistoryRemove() {
        SearchFigthRentRemoveApi api = new SearchFigthRentRemoveApi(this);
        api.execute(new SearchHistoryRemoveCallback(this));
    }

    private void searchHistoryQuery() {
        SearchFigthRentQueryApi api = new SearchFigthRentQueryApi(this);
        api.execute(new SearchHistoryQueryCallback(this));
    }

    /**
     * Common exit for a picked word, whether it was typed or tapped in the list. The add request
     * starts before finish, and its callback holds the activity only weakly, so the pending
     * request does not keep the closed screen alive. The caller reads the word from the
     * extra_village_info extra.
     */
    public void onBackActivity(String words) {
        searchHistoryAdd(words);
        Intent data = new Intent();
        data.putExtra("extra_village_info", words);
        setResult(RESULT_OK, data);
        finish();
    }

    private class SearchSupportBar extends SupportBar {
        public SearchSupportBar(SupportActivity activity) {
            super(activity);
            mKeyWordsSelector.mKeywordsEdit.setHint("请输入地名/地铁线路/站点名");
            // The typed text is trimmed first, so input of only spaces counts as empty. Empty
            // input shows a toast with the hint text instead of returning a result.
            findViewByID(R.id.supportBarSearch).setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    String words = mKeyWordsSelector.mKeywordsEdit.getText().toString().trim();

                    if (EmptyUtil.isEmpty(words)){
                        Toast.makeText(getApplicationContext(),"请输入地名/地铁线路/站点名",Toast.LENGTH_SHORT).show();
                    }else {
                        onBackActivity(words);
                    }

                }
            });
        }
    }


    /**
     * Groups the history list and the search field. Its constructor looks up views in the
     * activity's content, so it can only be created after setContentView.
     */
    private class KeyWordsSelector {
        private ListView mListView;
        private EditText mKeywordsEdit;
        private View mClearBtn;
        private KeywordsAdapter mAdapter;
        private List<String> mHistoryList;

        public KeyWordsSelector() {
            mListView = (ListView) findViewByID(R.id.listView);
            mAdapter = new KeywordsAdapter(getContext());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the last entry is the "clear history" item
                    if (position == parent.getCount() - 1) {
                        searchHistoryRemove();
                    } else {
                        // The index maps straight into mHistoryList because the adapter was filled
                        // from that same list. For entries a and b the rows are a, b and the clear
                        // row: tapping position 1 returns b, and tapping position 2 (count minus
                        // one) deletes the history.
                        onBackActivity(mHistoryList.get(position));
                    }
                }
            });
            mKeywordsEdit = (EditText) findViewByID(R.id.searchEdit);
            mClearBtn = findViewById(R.id.clearBtn);
            mClearBtn.setVisibility(View.GONE);
            // A tap only empties the search field and leaves the list untouched.
            mClearBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mKeywordsEdit.setText("");
                }
            });
        }


        /**
         * Rebuilds the list from scratch on each query result. The clear row is appended only when
         * at least one entry exists, so an empty history shows no rows at all rather than a lone
         * clear row.
         */
        private void loadHistoryQuery(List<SearchKeyFigthRent.SearchKey> list) {
            mHistoryList = new ArrayList<String>();
            for (SearchKeyFigthRent.SearchKey key : list) {
                mHistoryList.add(key.keyWords);
            }
            if (mHistoryList != null && mHistoryList.size() > 0) {
                mHistoryList.add("清除历史记录");
            }
            // Clearing before addAll replaces the old rows instead of stacking a second copy under
            // them.
            mAdapter.clear();
            mAdapter.addAll(mHistoryList);
            mAdapter.notifyDataSetChanged();
        }
    }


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

            holder.keywordsText.setText(getItem(position).split(",")[0]);

            // The history icon is set on every call, so a recycled row that last showed the delete
            // icon gets the right icon back.
            Drawable d = getResources().getDrawable(R.drawable.ic_search_history);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.keywordsText.setCompoundDrawables(d, null, null, null);

            // The last position is treated as the clear row, matching the click listener, and gets
            // the theme colour and the delete icon.
            if (position == getCount() - 1) {
                holder.keywordsText.setTextColor(getResources().getColor(R.color.color_theme));
                d = getResources().getDrawable(R.drawable.ic_search_delete);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                holder.keywordsText.setCompoundDrawables(d, null, null, null);
            }

            return convertView;
        }

        class ViewHolder {
            TextView keywordsText;
        }
    }

    /**
     * Hands the stored entries to loadHistoryQuery. The loading and progress hooks are empty, so
     * only the end of the request touches the UI.
     */
    private static class SearchHistoryQueryCallback extends ApiRequestLocalUiCallback.UiCallback<List<SearchKeyFigthRent.SearchKey>> {
        private WeakReference<SearchFightRentActivity> mActivity;

        public SearchHistoryQueryCallback(SearchFightRentActivity activity) {
            // The weak reference keeps a pending request from holding a closed activity in memory.
            // onShowEnd does nothing if the activity is gone.
            mActivity = new WeakReference<SearchFightRentActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<List<SearchKeyFigthRent.SearchKey>> result, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<List<SearchKeyFigthRent.SearchKey>> result, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<List<SearchKeyFigthRent.SearchKey>> result, Exception exception) {
            SearchFightRentActivity activity = mActivity.get();
            // A missing response is ignored, and the list keeps whatever it showed before.
            if (activity != null && result != null) {
                List<SearchKeyFigthRent.SearchKey> sr = result.getEntity();
                activity.mKeyWordsSelector.loadHistoryQuery(sr);
            }
        }
    }

    /**
     * On a true result it clears the adapter and toasts success. On a false one it toasts failure
     * and keeps the rows. A missing response or entity shows no toast.
     */
    private static class SearchHistoryRemoveCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<SearchFightRentActivity> mActivity;

        public SearchHistoryRemoveCallback(SearchFightRentActivity activity) {
            mActivity = new WeakReference<SearchFightRentActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> result, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> result, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> result, Exception exception) {
            SearchFightRentActivity activity = mActivity.get();
            if (activity != null) {
                if (result != null) {
                    SimpleResult sr = result.getEntity();
                    if (sr != null) {
                        if (sr.isTrue()) {
                            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                            // Only the adapter is emptied, which also removes the clear row, so no
                            // clickable item remains.
                            activity.mKeyWordsSelector.mAdapter.clear();
                            activity.mKeyWordsSelector.mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Runs on every outcome while the activity is alive, so the list redraws even when
                // the response was missing.
                activity.mKeyWordsSelector.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only reports success; a missing or false result stays silent. The result already set by
     * onBackActivity does not depend on this callback.
     */
    private static class SearchHistoryAddCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<SearchFightRentActivity> mActivity;

        public SearchHistoryAddCallback(SearchFightRentActivity activity) {
            mActivity = new WeakReference<SearchFightRentActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> result, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> result, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> result, Exception exception) {
            SearchFightRentActivity activity = mActivity.get();
            if (activity != null && result != null) {
                SimpleResult sr = result.getEntity();
                if (sr != null && sr.isTrue()) {
                    // Goes through ToastUtil, which takes no activity context; the activity is
                    // only checked for non-null beforehand.
                    ToastUtil.showLong("添加历史成功");
                }
            }
        }
    }

}
