/*
 * Screen that fetches a house list and shows one text row per house. onCreateSupport wires the row
 * clicks and the retry action, then calls loadData. loadData switches the loading layout to its
 * loading state and sends DongDongTuiJianHouseApi. ListLoader receives the reply and calls
 * showHouses, which refills mHouses and sets a fresh adapter. mHouses and the adapter rows share
 * one order, which lets a clicked position index the house list.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DongDongTuiJianHouseApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 东东优家 more houses: the DongDong home houses (DongDongTuiJianHouseApi, command 3182) as a list;
 * a row opens DongDongHouseDetailActivity.
 */
public class DongDongHouseListActivity extends SupportActivity {

    private ListView mListView;
    private LoadingLayout mLoadingLayout;
    /**
     * Kept in step with the adapter rows; it is final, so it is cleared and refilled rather than
     * replaced.
     */
    private final List<House> mHouses = new ArrayList<House>();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_dongdong_house_list);
        new SupportBar(this).getTitle().setText("东东优家房源");

        mListView = (ListView) findViewByID(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mHouses directly, which is valid because showHouses adds
                // each house and its title in the same loop.
                DongDongHouseDetailActivity.open(DongDongHouseListActivity.this, mHouses.get(position).houseId);
            }
        });
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setEmptyInfo("暂无东东优家房源");
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry reruns the whole load, so the loading state shows again before the new
                // request.
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        new DongDongTuiJianHouseApi(this).execute(new ListLoader(this));
    }

    private void showHouses(List<House> houses) {
        // Cleared first so that a reload replaces the rows instead of appending to them.
        mHouses.clear();
        List<String> titles = new ArrayList<String>();
        // A null list means no houses, so the list empties and the empty state is shown.
        if (houses != null) {
            for (House house : houses) {
                mHouses.add(house);
                // For example, title "A", district "B", business "C" and price 2000 give the row
                // "A", then a new line with "B-C  2000元/月".
                titles.add(house.title + "\n" + house.districtName + "-" + house.businessName + "  " + house.quotedPrice + "元/月");
            }
        }
        // A new adapter is built each time; the rows come from titles, while clicks read from
        // mHouses.
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        // An empty mHouses selects the empty status with the text set in onCreateSupport;
        // otherwise the success status is shown.
        mLoadingLayout.setLoadingStatus(mHouses.isEmpty() ? LoadingLayout.Status.loading_empty : LoadingLayout.Status.loading_success);
    }

    private static class ListLoader extends ApiRequestSocketUiCallback.UiCallback<List<House>> {
        private final WeakReference<DongDongHouseListActivity> mActivityRef;

        ListLoader(DongDongHouseListActivity activity) {
            mActivityRef = new WeakReference<DongDongHouseListActivity>(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<List<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            DongDongHouseListActivity activity = mActivityRef.get();
            // The screen is gone, so the reply is dropped.
            if (activity == null) {
                return;
            }
            // A null result, isOk() false or a null entity shows the failed state with its retry.
            // An empty list goes to showHouses as null and ends in the empty state.
            if (result != null && result.isOk() && result.getEntity() != null) {
                activity.showHouses(EmptyUtil.isEmpty(result.getEntity().result) ? null : result.getEntity().result);
            } else {
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }
    }
}
