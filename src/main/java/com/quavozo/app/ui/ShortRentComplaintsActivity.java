/*
 * Shows a complaint record for a short-rent house. open() puts a House into the launching intent,
 * and onCreateSupport binds the views, fills the house header from that extra, then requests a
 * CheckComment through CheckCommentApi. The reply goes through ContactListLoader to an anonymous
 * OnContactListLoadListener, which sets the LoadingLayout state and, for a non-null result, stores
 * it in currentCheckComment and fills the picture grid and description. The retry button in the
 * loading layout sends the same request again.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CheckCommentApi;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.entity.CheckComment;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.PictureStringListAdapter;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class ShortRentComplaintsActivity extends BaseActivity {

    private TextView complaints_createtime;
    private TextView complaints_status;
    private TextView complaints_title;
    private TextView complaints_periodtime;
    private TextView complaints_price;
    private TextView complaints_type;
    private TextView complaints_content;
    private ImageView complaints_icon;
    private ScrollViewWithGridView complaints_gridview;
    private Context mContext;
    private House currentRentHouse;
    private LoadingLayout loading_layout;
    private MainData mainData = (MainData) MainData.getInstance();
    /**
     * Set only by the success callback, and read by setContactData right after it is assigned.
     */
    private CheckComment currentCheckComment;
    private PictureStringListAdapter pictureListAdapter;


    @Override
    protected void onCreateSupport(Bundle bundle) {
        super.onCreateSupport(bundle);
        setContentView(R.layout.activity_complaints);
        mContext = this;
        SupportBar bar = new SupportBar(this);
        bar.getTitle().setText("查看投诉");
        // findWidgets must come first, because initLoadingLayout and initHouseData use the view
        // fields it assigns.
        findWidgets();
        initLoadingLayout();
        // The key matches the one written by open(). If the extra is missing, initHouseData and
        // the request each show a toast and do nothing else.
        currentRentHouse = (House) getIntent().getSerializableExtra("shortRentHouse");
        initHouseData();
        startRetalContactApi();
    }

    private void initLoadingLayout() {
        loading_layout.setEmptyInfo("点评数据为空", R.drawable.ic_search_not_house);
        // Retry runs the whole request path again, including the login, network and house checks.
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                startRetalContactApi();
            }
        });
    }

    private void startRetalContactApi() {
        User user = mainData.getUserData().getLoginUser(true);
        // The checks run in order: login, then network, then house. A failed check shows a toast
        // and returns without changing the loading status, so the layout keeps whatever state it
        // had.
        if (user == null) {
            Toast.makeText(mContext, "请登录之后重试", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtil.hasConnectedActiveNetwork()) {
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
        } else if (currentRentHouse == null) {
            ToastUtil.showLong("房源信息为空");
        } else {
            // Loading is shown before the call, and the callback below moves it to success or
            // failed.
            loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
            CheckCommentApi api = new CheckCommentApi(this);
            // Runs only after the login, network and house checks pass, so currentRentHouse is
            // not null here.
            api.setHouseId(currentRentHouse.houseId);
            api.setUserId(user == null ? "" : user.userId);
            api.execute(new ContactListLoader(this, new OnContactListLoadListener() {
                @Override
                public void onHouseListLoadShowEnd(CheckComment page) {
                    // Success is set even when page is null, so a missing result shows a toast
                    // instead of the failed view.
                    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    if (page != null) {
                        currentCheckComment = page;
                        setContactData();
                    } else {
                        ToastUtil.showLong("看房点评图片为空");
                    }
                }

                @Override
                public void onHouseListLoadException(Exception e) {
                    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }));
        }
    }

    private void initHouseData() {
        if (currentRentHouse == null) {
            ToastUtil.showLong("房源信息为空");
        } else {
            ImageLoader.display(currentRentHouse.pictureUrl, complaints_icon);
            complaints_title.setText(currentRentHouse.title);
            // propertyType is held as a string and parsed here, so a non-numeric value throws
            // NumberFormatException during onCreateSupport.
            complaints_type.setText(ConstantValues.getpropertyTypeStr(Integer.parseInt(currentRentHouse.propertyType)));
            // The price is joined into an HTML fragment as is and shown inside an orange font tag.
            // For example, a price of 3 gives orange text ending in "3次".
            Spanned content = Html.fromHtml("订单总金额：<font color='#ff9900'>" + currentRentHouse.price + "次</font>");
            complaints_price.setText(content);
        }
    }

    private void setContactData() {
        if (!EmptyUtil.isEmpty(currentCheckComment.imgUrls)) {
            pictureListAdapter = new PictureStringListAdapter(mContext,currentCheckComment.imgUrls);
            complaints_gridview.setAdapter(pictureListAdapter);
        } else {
            ToastUtil.showLong("看房点评图片为空");
        }
        complaints_content.setText(currentCheckComment.description);
        if (currentCheckComment.status == 2) {

        }
    }

    /**
     * Turns the API callback into the activity's two listener methods.
     */
    private static class ContactListLoader extends ApiRequestSocketUiCallback.UiCallback<CheckComment> {
        private WeakReference<ShortRentComplaintsActivity> mActivityRef;
        private ShortRentComplaintsActivity.OnContactListLoadListener onHouseListLoadListener;


        public ContactListLoader(ShortRentComplaintsActivity activity, ShortRentComplaintsActivity.OnContactListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<ShortRentComplaintsActivity>(activity);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<CheckComment> response, Exception e, SocketApiResponse.SARespFrom from) {
            // The base UiCallback handling runs first, before the listener is called.
            super.onShowEnd(response, e, from);
            if (e != null) {
                onHouseListLoadListener.onHouseListLoadException(e);
            } else if (response.getEntity() != null && response.getEntity().result != null) {
                CheckComment newList = response.getEntity().result;
                onHouseListLoadListener.onHouseListLoadShowEnd(newList);
            } else {
                onHouseListLoadListener.onHouseListLoadShowEnd(null);
            }
        }
    }

    /**
     * Static entry point that puts the house in a Bundle under the same key that onCreateSupport
     * reads back.
     */
    public static void open(Context context, House house) {
        Intent intent = new Intent(context, ShortRentComplaintsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shortRentHouse", house);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 数据列表加载回调
     *
     */
    public interface OnContactListLoadListener {

        /**
         * 数据显示结束回调
         *
         * @param newList    显示到UI上的数据
         */
        public void onHouseListLoadShowEnd(CheckComment newList);

        /**
         * 数据加载是否发生异常
         *
         * @param e 异常信息
         */
        public void onHouseListLoadException(Exception e);
    }

    /**
     * Each lookup is cast to the widget type that the rest of the class expects for that id in
     * activity_complaints.
     */
    private void findWidgets() {
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        complaints_createtime = (TextView) findViewByID(R.id.complaints_createtime);
        complaints_status = (TextView) findViewByID(R.id.complaints_status);
        complaints_title = (TextView) findViewByID(R.id.complaints_title);
        complaints_periodtime = (TextView) findViewByID(R.id.complaints_periodtime);
        complaints_price = (TextView) findViewByID(R.id.complaints_price);
        complaints_type = (TextView) findViewByID(R.id.complaints_type);
        complaints_content = (TextView) findViewByID(R.id.complaints_content);
        complaints_icon = (ImageView) findViewByID(R.id.complaints_icon);
        complaints_gridview = (ScrollViewWithGridView) findViewByID(R.id.complaints_gridview);
    }
}
