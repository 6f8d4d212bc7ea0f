/*
 * Fetches the label dictionary for one numeric type from the server and hands it to a listener in
 * two shapes: a list of SimpleLable and an id-to-name map. The caller builds the manager with an
 * activity and type, sets the listener, then calls loadData; the listener is read only when the
 * response arrives. The request's availability check and its callback hold the activity and
 * manager weakly, so nothing is delivered once either is gone. A response with a nonzero status
 * shows a retry toast instead.
 */
package com.quavozo.app.util.api;

import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ShortRentHouseLableApi;
import com.quavozo.app.api.impl.entity.ShortHouseLable;
import com.quavozo.app.api.impl.entity.SimpleLable;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import support.vx.app.SupportActivity;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;

/**
 * 管理标签的数据加载
 */

public class ShortRentHouseLableManager {

    /**
     * Receives the labels in server order plus the same ids mapped to names.
     */
    public interface OnLoadShortRentHouseLableListener {
        void onLoadData(List<SimpleLable> simpleLableList, TreeMap<Integer, String> idNameMap);
    }

    private SupportActivity mActivity;
    private OnLoadShortRentHouseLableListener mOnLoadShortRentHouseLableListener;
    private int mType;

    public ShortRentHouseLableManager(SupportActivity activity, int type) {
        this.mActivity = activity;
        mType = type;
    }

    public void setOnLoadShortRentHouseLableListener(OnLoadShortRentHouseLableListener onLoadShortRentHouseLableListener) {
        mOnLoadShortRentHouseLableListener = onLoadShortRentHouseLableListener;
    }

    /**
     * Each call sends a new request with a new callback, so overlapping calls can each reach the
     * listener.
     */
    public void loadData() {
        ShortRentHouseLableApi api = new ShortRentHouseLableApi(new KeywordsSelectorApiAvailable(mActivity));
        // The type goes out as its decimal string, e.g. 2 becomes "2".
        api.setType(mType + "");
        api.execute(new KeywordsSelectorApiCallback(this, mActivity, mType));
    }

    /**
     * Availability gate handed to the API: true only when the base weak check passes and the
     * referenced activity is still non-null.
     */
    private static class KeywordsSelectorApiAvailable extends WeakAvailable {
        public KeywordsSelectorApiAvailable(SupportActivity activity) {
            super(activity);
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                SupportActivity supportActivity = (SupportActivity) getObject();
                if (supportActivity != null) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Converts the reply into the listener's two shapes; loading and progress steps are left
     * empty.
     */
    private static class KeywordsSelectorApiCallback extends ApiRequestSocketUiCallback.UiCallback<List<ShortHouseLable>> {

        private WeakObject<ShortRentHouseLableManager> mShortRentHouseLableManagerRef;
        private WeakObject<SupportActivity> mActivity;

        public KeywordsSelectorApiCallback(ShortRentHouseLableManager shortRentHouseLableManager, SupportActivity activity, int type) {
            mShortRentHouseLableManagerRef = WeakObject.create(shortRentHouseLableManager);
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private SupportActivity getSupportActivity() {
            return (mActivity == null) ? null : mActivity.get();
        }

        private ShortRentHouseLableManager getShortRentHouseLableManager() {
            return (mShortRentHouseLableManagerRef == null) ? null : mShortRentHouseLableManagerRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ShortHouseLable>> response, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<List<ShortHouseLable>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<List<ShortHouseLable>> response, Exception e, SocketApiResponse.SARespFrom from) {
            SupportActivity activity = getSupportActivity();
            if (activity != null) {
                // Only status 0 counts as success; the toast appears only while the activity is
                // still referenced, otherwise the reply is dropped silently.
                if (response != null && response.getStatusCode() == 0) {
                    List<ShortHouseLable> shortHouseLableList = response.getEntity().result;
                    List<SimpleLable> simpleLableList = new ArrayList<>();
                    // TreeMap keeps ids sorted ascending, and a repeated dictId keeps the last
                    // name while the list keeps both entries: dictIds 3, 1, 3 give three labels
                    // but the map {1, 3} with the second name for 3.
                    TreeMap<Integer, String> idNameMap = new TreeMap<>();

                    // A null or empty result still reaches the listener, with an empty list and an
                    // empty map.
                    if (shortHouseLableList != null && shortHouseLableList.size() > 0) {
                        for (int i = 0; i < shortHouseLableList.size(); i++) {
                            ShortHouseLable shortHouseLable = shortHouseLableList.get(i);
                            SimpleLable simpleLable = new SimpleLable();
                            // Label ids are converted to strings for SimpleLable while the map
                            // keeps them as ints.
                            simpleLable.labelId = shortHouseLable.dictId + "";
                            simpleLable.labelName = shortHouseLable.name;
                            simpleLableList.add(simpleLable);

                            idNameMap.put(shortHouseLable.dictId,shortHouseLable.name);
                        }
                    }

                    if(getShortRentHouseLableManager() != null && mShortRentHouseLableManagerRef.get().mOnLoadShortRentHouseLableListener != null){
                        mShortRentHouseLableManagerRef.get().mOnLoadShortRentHouseLableListener.onLoadData(simpleLableList, idNameMap);
                    }


                } else {
                    ToastUtil.showShort("获取数据失败，请重试");
                }
            }
        }
    }
}
