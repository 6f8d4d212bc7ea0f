/*
 * Shows the logged-in user's favourite houses as a list, with tap, long-press remove and an empty
 * state. onCreateSupport wires the views and ends with loadData, which puts the loading layout
 * into its loading state, hides the empty covering and starts HouseFavListApi with a new
 * DataCallback. The callback reaches the activity through a weak reference and hands the final
 * result to onShowDataEnd, which shows the retry state, the empty covering or the rows. A long
 * press opens a confirm dialog whose OK button removes the row locally and sends
 * HouseFavRemoveApi.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.HouseFavListApi;
import com.quavozo.app.api.impl.HouseFavRemoveApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class HouseFavListActivity extends SupportActivity {
    /**
     * Shared data object, read for the logged-in user's id both when loading the list and when
     * removing a favourite.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListView mList;
    private SupportBar mSupportBar;
    private DataAdapter mDataAdapter;
    private LoadingLayout mLoading_layout;
    private View mLookList;
    /**
     * Empty-state view: shown after a load returns an empty list or after the last row is removed,
     * and hidden again at the start of every load.
     */
    private View mLoadingCovering;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.house_fav_list_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("收藏的房源");

        mList = (ListView) findViewByID(R.id.list);

        mLookList = findViewByID(R.id.lookList);

        mLoading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry simply reruns loadData, which resets the layout to the loading state before the
        // new request.
        mLoading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                HouseFavListActivity.this.loadData();
            }
        });

        mDataAdapter = new DataAdapter(this);
        mList.setAdapter(mDataAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped house is taken from the adapter by position, and its houseId is
                // passed to the detail screen under the "house_id" extra.
                House item = (House) parent.getAdapter().getItem(position);
                Logx.d("click House position=%s, >>>%s", position, item);

                Intent intent = new Intent(HouseFavListActivity.this.getContext(), HouseDetailActivity.class);
                intent.putExtra("house_id", item.houseId);
                startActivity(intent);
            }
        });

        /**
         * 长按移除房源
         */
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                House item = (House) parent.getAdapter().getItem(position);
                Logx.d("long click House position=%s, >>>%s", position, item);

                showDeleteDialog(position, item);

                // Returning true marks the long press as consumed, so the same gesture does not
                // also fire the item click listener.
                return true;
            }
        });

        mLookList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseFavListActivity.this, NewHouseListActivity.class);
                startActivity(intent);
            }
        });

        // Must be looked up before loadData, because loadData sets this view's visibility straight
        // away.
        mLoadingCovering = findViewByID(R.id.loadingCovering);
        loadData();
    }

    /**
     * The user id is read when the dialog opens and captured for the OK handler, so the remove
     * request uses the id current at that moment.
     */
    private void showDeleteDialog(final int position, final House item) {
        final String userId = mData.getUserData().getLoginUser(false).userId;
        FreeDialog dialog = new FreeDialog(this, R.layout.house_fav_list_activity_dialog_remove) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row leaves the adapter before the request is sent and execute takes
                        // no callback, so the list changes at once and the request's outcome is
                        // not reflected on screen.
                        mDataAdapter.remove(item);

                        HouseFavRemoveApi api = new HouseFavRemoveApi(HouseFavListActivity.this);
                        api.setHouse(item);
                        api.setUserId(userId);
                        api.execute();

                        dismiss();

                        // Removing the only remaining row, e.g. a count going from 1 to 0,
                        // switches to the empty covering without reloading.
                        if (mDataAdapter.getCount() == 0) {
                            mLoadingCovering.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        // Tapping outside closes the dialog with nothing removed, the same as Cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void loadData() {
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);

        // Hiding the covering here keeps an earlier empty state from staying over the new load.
        mLoadingCovering.setVisibility(View.GONE);

        String userId = mData.getUserData().getLoginUser(false).userId;

        HouseFavListApi api = new HouseFavListApi(this);
        api.setUserId(userId);
        // A new callback per load; only its end event changes the screen.
        api.execute(new DataCallback(this));
    }

    /**
     * Loading and progress events arrive through DataCallback but leave the screen as it is.
     */
    private void onShowDataLoading(ApiResponseLocal<List<House>> result, Exception exception) {

    }

    private void onShowDataProgress(ApiResponseLocal<List<House>> result, ProgressInfo progressInfo, Exception exception) {

    }

    /**
     * A failed load (an exception, or no list from the database) shows the retry state; an empty
     * list shows the empty covering.
     */
    private void onShowDataEnd(ApiResponseLocal<List<House>> result, Exception exception) {
        // Success is set first and then replaced by the failed state in the failure branch, so
        // only one of the three outcomes below remains visible.
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);

        // Clearing before filling keeps a retry or reload from appending to the old rows.
        mDataAdapter.clear();
        List<House> houses = null;
        if (result != null) {
            houses = result.getEntity();
        }
        if (exception != null || houses == null) {
            mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        } else if (EmptyUtil.isEmpty(houses)) {
            mLoadingCovering.setVisibility(View.VISIBLE);
        } else {
            mDataAdapter.addAll(houses);
        }
    }

    /**
     * Static with a weak reference so a request still running does not keep a closed activity
     * alive; once the activity is gone, every event is dropped.
     */
    private static class DataCallback extends ApiRequestLocalUiCallback.UiCallback<List<House>> {
        private WeakReference<HouseFavListActivity> mActivity;

        public DataCallback(HouseFavListActivity activity) {
            mActivity = new WeakReference<HouseFavListActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<List<House>> result, Exception exception) {
            HouseFavListActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDataLoading(result, exception);
            }
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<List<House>> result, ProgressInfo progressInfo, Exception exception) {
            HouseFavListActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDataProgress(result, progressInfo, exception);
            }
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<List<House>> result, Exception exception) {
            HouseFavListActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDataEnd(result, exception);
            }
        }
    }

    /**
     * Builds each row itself in getView, so the 0 passed as the base constructor's resource id is
     * not used by this getView.
     */
    private class DataAdapter extends ArrayAdapterSupport<House> {

        public DataAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            House item = getItem(position);

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.house_fav_list_activity_item, parent, false);
                holder = new Holder();
                holder.image = (ImageView) findViewByID(convertView, R.id.image);
                holder.title = (TextView) findViewByID(convertView, R.id.title);
                holder.price = (TextView) findViewByID(convertView, R.id.price);
                holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                holder.tip2 = (TextView) findViewByID(convertView, R.id.tip2);
                holder.house_type = (ImageView) findViewByID(convertView, R.id.house_type);

                // The holder is stored under the R.id.title tag key, and the reuse branch reads it
                // back with that same key.
                convertView.setTag(R.id.title, holder);

            } else {
                holder = (Holder) convertView.getTag(R.id.title);
            }

            holder.title.setText(item.title);

            // A propertyType of "5" gets the per-square-metre-per-day unit, any other value the
            // per-month unit; ".00" is stripped first, so "3500.00" becomes "3500元/月".
            if ("5".equals(item.propertyType)) {
                holder.price.setText(item.quotedPrice.replace(".00", "") + "元/平方米/天");
            } else {
                holder.price.setText(item.quotedPrice.replace(".00", "") + "元/月");
            }

            // Feature labels are joined with "|", e.g. {"A","B","C"} gives "A|B|C"; a null or
            // empty array leaves the line blank.
            String[] lables = item.getFeaturesLable();
            String str = "";
            if (!EmptyUtil.isEmpty(lables) && lables.length > 0) {
                for (int i = 0; i < lables.length; i++) {
                    str += lables[i];
                    if (i != lables.length - 1) {
                        str += "|";
                    }
                }
            }
            holder.tip1.setText(str);

            holder.tip2.setText(HouseUtil.getTip2(item));

            ImageLoader.display(item.pictureUrl, holder.image);

            // The type icon is a drawable resource id supplied by the House itself.
            holder.house_type.setImageDrawable(getContext().getResources().getDrawable(item.getHouseListResTypeIcon()));

            return convertView;
        }

        class Holder {
            ImageView image;
            TextView title;
            TextView price;
            TextView tip1;
            TextView tip2;
            ImageView house_type;
        }
    }

}
