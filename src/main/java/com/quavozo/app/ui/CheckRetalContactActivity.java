/*
 * Shows one house's summary and the rental-contract record fetched for it. The contract pictures
 * are shown in a grid, and for certain upload statuses the server remark is shown in the
 * failure-reason views. The house comes from the "house" intent extra set by open().
 * startRetalContactApi() checks the login, the network and the house before sending
 * CheckContractApi. ContactListLoader then forwards the contract, or the error, to an anonymous
 * listener, which toggles show_layout and the loading layout and calls setContactData().
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CheckContractApi;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.entity.ContractInfo;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.PictureStringListAdapter;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class CheckRetalContactActivity extends BaseActivity {
    private GridView contact_gridview;
    private LoadingLayout loading_layout;

    private MainData mainData;
    private Context mContext;
    private ImageView my_sub_icon;
    private ImageView house_type;
    private TextView my_sub_item_title;
    private TextView my_sub_item_square;
    private TextView my_sub_item_type;
    private TextView my_sub_item_price;
    private LinearLayout show_layout;
    private TextView failed_reason;
    private TextView failed_reason_text;

    private House currentHouse;
    /**
     * Set only when the request returns a non-null contract; setContactData reads it afterwards.
     */
    private ContractInfo currentContractInfo;
    private PictureStringListAdapter pictureListAdapter;

    public CheckRetalContactActivity() {
        mainData = (MainData) MainData.getInstance();

    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_checkretalcontract);
        new SupportBar(this).getTitle().setText("查看租房合同");
        mContext = getContext();
        getIntentData();
        findWedgit();
        initHouseData();
        initLoadingLayout();
        // Runs after initHouseData even when currentHouse is null, and startRetalContactApi then
        // skips the request.
        startRetalContactApi();
    }

    private void findWedgit() {
        my_sub_icon = (ImageView) findViewByID(R.id.my_sub_icon);
        house_type = (ImageView) findViewByID(R.id.house_type);
        my_sub_item_title = (TextView) findViewByID(R.id.my_sub_item_title);
        my_sub_item_square = (TextView) findViewByID(R.id.my_sub_item_square);
        my_sub_item_type = (TextView) findViewByID(R.id.my_sub_item_type);
        my_sub_item_price = (TextView) findViewByID(R.id.my_sub_item_price);
        contact_gridview = (GridView) findViewByID(R.id.contact_gridview);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        show_layout = (LinearLayout) findViewByID(R.id.show_layout);
        failed_reason = (TextView) findViewByID(R.id.failed_reason);
        failed_reason_text = (TextView) findViewByID(R.id.failed_reason_text);
    }

    private void initLoadingLayout() {
        loading_layout.setEmptyInfo("租房合同数据为空", R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                startRetalContactApi();
            }
        });
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentHouse = (House) bundle.getSerializable("house");
        }

    }


    private void startRetalContactApi() {
        // The guards run in this order: login, then network, then house. Each one shows a toast
        // and returns before the loading state is set, so a blocked call leaves the layout as it
        // was.
        User loginUser = mainData.getUserData().getLoginUser(true);
        if (loginUser == null) {
            Toast.makeText(mContext, "请登录之后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentHouse == null) {
            ToastUtil.showLong("房源信息为空");
            return;
        }
        // From here on, exactly one of the two listener methods moves the layout out of its
        // loading state.
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        CheckContractApi checkContract = new CheckContractApi(this);
        checkContract.setHouseId(currentHouse.houseId);
        checkContract.setUserId(loginUser == null ? "" : loginUser.userId);
        checkContract.execute(new ContactListLoader(this, new OnContactListLoadListener() {
            @Override
            public void onHouseListLoadShowEnd(ContractInfo result) {
                // A successful response with no contract still counts as success: the content area
                // is shown and only a toast reports the empty result.
                show_layout.setVisibility(View.VISIBLE);
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                if (result != null) {
                    currentContractInfo = result;
                    setContactData();
                } else {
                    ToastUtil.showLong("租房合同图片为空");
                }
            }

            @Override
            public void onHouseListLoadException(Exception e) {
                // A failure hides the content area. The failed state offers a retry that re-enters
                // startRetalContactApi through all three guards.
                show_layout.setVisibility(View.GONE);
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }));
    }

    public interface OnContactListLoadListener {
        void onHouseListLoadShowEnd(ContractInfo result);

        void onHouseListLoadException(Exception e);
    }


    /**
     * Forwards the contract result on the UI callback. The activity is referenced only weakly and
     * is not read in onShowEnd.
     */
    private static class ContactListLoader extends ApiRequestSocketUiCallback.UiCallback<ContractInfo> {
        private OnContactListLoadListener onHouseListLoadListener;
        private WeakReference<CheckRetalContactActivity> mActivityRef;

        public ContactListLoader(CheckRetalContactActivity context, OnContactListLoadListener listener) {
            mActivityRef = new WeakReference<CheckRetalContactActivity>(context);
            onHouseListLoadListener = listener;
        }

        @Override
        protected void onShowEnd(ApiResponse<ContractInfo> result, Exception e, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, e, from);
            // An exception wins over any result. A missing entity or missing result is forwarded
            // as null.
            if (e != null) {
                onHouseListLoadListener.onHouseListLoadException(e);
            } else if (result.getEntity() != null && result.getEntity().result != null) {
                ContractInfo data = result.getEntity().result;
                onHouseListLoadListener.onHouseListLoadShowEnd(data);
            } else {
                onHouseListLoadListener.onHouseListLoadShowEnd(null);
            }
        }
    }


    /**
     * A missing house leaves the header empty apart from the toast.
     */
    private void initHouseData() {
        if (currentHouse == null) {
            ToastUtil.showLong("房源信息为空");
            return;
        }
        house_type.setImageDrawable(mContext.getResources().getDrawable(currentHouse.getHouseListResTypeIcon()));
        ImageLoader.display(currentHouse.pictureUrl, my_sub_icon);
        my_sub_item_title.setText(currentHouse.title);
        // propertyType must be a numeric string here; Integer.parseInt throws on null or
        // non-digits.
        my_sub_item_type.setText(ConstantValues.getpropertyTypeStr(Integer.parseInt(currentHouse.propertyType)));
        my_sub_item_square.setText(HouseUtil.getTip9(currentHouse));
        my_sub_item_price.setText(formatPrice(currentHouse));

    }

    /**
     * Called only after currentContractInfo has been set to a non-null contract.
     */
    private void setContactData() {
        // The grid adapter is created only when there are pictures. Otherwise the grid keeps
        // whatever adapter it already had.
        if (!EmptyUtil.isEmpty(currentContractInfo.concatPicList)) {
            pictureListAdapter = new PictureStringListAdapter(mContext, currentContractInfo.concatPicList);
            contact_gridview.setAdapter(pictureListAdapter);
        } else {
            ToastUtil.showLong("租房合同图片为空");
        }
        // Upload statuses 3 and 6 show the contract remark in the failure-reason views; every
        // other status hides both views.
        if (currentContractInfo.uploadConcatStatus == 3 || currentContractInfo.uploadConcatStatus == 6) {
            failed_reason.setVisibility(View.VISIBLE);
            failed_reason_text.setVisibility(View.VISIBLE);
            failed_reason_text.setText(currentContractInfo.remark);
        } else {
            failed_reason.setVisibility(View.GONE);
            failed_reason_text.setVisibility(View.GONE);
        }
    }

    private String formatPrice(House house) {
        // Same rule as the phone screen: type "5" uses the per-square-metre-per-day unit, and
        // anything else uses the monthly unit.
        if ("5".equals(house.propertyType)) {
            return house.quotedPrice + "元/平米/天";
        } else {
            return house.quotedPrice + "元/月";
        }
    }

    /**
     * The house must be serializable, since getIntentData reads it back with getSerializable.
     */
    public static void open(Context context, House house) {
        Intent intent = new Intent(context, CheckRetalContactActivity.class);
        intent.putExtra("house", house);
        context.startActivity(intent);
    }


}
