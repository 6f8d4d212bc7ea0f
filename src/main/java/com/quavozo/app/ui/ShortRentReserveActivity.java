/*
 * Shows a booking screen for a short-rent house and collects the tenant and an optional rental
 * coupon. The house comes from the shared temporary memory store, where open() puts it, and fills
 * the header; if none is found, an empty house is used instead. The add-person screen is opened
 * for a result, and the person it returns fills the name and ID lines. A coupon dialog helper
 * reports the available coupons, which enable or disable the coupon row, and the chosen coupon,
 * which is kept only if the rent covers its value.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.api.impl.entity.ShortRentPerson;
import com.quavozo.app.util.ShortRentHouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.UseRentalCouponDialogUtil;

import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;

public class ShortRentReserveActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Not null once onCreateSupport finishes, because a missing extra is replaced by an empty
     * house.
     */
    private ShortRentHouse mHouse;
    /**
     * Null until the add-person screen returns one; it is passed to that screen on every open.
     */
    private ShortRentPerson mPerson;
    private View mSelectRentalCoupon;

    private static final int REQUEST_CODE_ADD_PERSON = 1000;
    private View mAddPersonBtn;
    /**
     * The accepted coupon, or null when none has been chosen or the choice was cleared.
     */
    private RentalCouponDetailEntry mCouponDetailEntry;
    private TextView mRentalCouponPrice;
    private UseRentalCouponDialogUtil mCouponDialogUtil;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_short_rent_reserve);
        mHouse = (ShortRentHouse) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_short_rent_house");
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("预定");
        mCouponDialogUtil = new UseRentalCouponDialogUtil(getContext());
        initView();
        setListener();
        // The null check comes after initView and setListener, which do not read the house, and
        // before initHouseInfo, which does.
        if (mHouse == null) {
            mHouse = new ShortRentHouse();
        }
        initHouseInfo();

        setOnSelectCouponListener();
    }

    private void initView() {
        mSelectRentalCoupon = findViewByID(R.id.selectRentalCoupon);
        mRentalCouponPrice = (TextView) findViewByID(R.id.RentalCouponPrice);
        mAddPersonBtn = findViewById(R.id.addPersonBtn);


    }

    private void setOnSelectCouponListener() {
        mCouponDialogUtil.setOnSelectCouponListener(new UseRentalCouponDialogUtil.OnSelectCouponListener() {
            @Override
            public void onSelectCoupon(RentalCouponDetailEntry couponDetailEntry) {
                    // A coupon that has a name and price is stored and shown when the rent is at
                    // least its value, else refused with the toast; an empty selection clears the
                    // field.
                    if (!EmptyUtil.isEmpty(couponDetailEntry) && !EmptyUtil.isEmpty(couponDetailEntry.getCouponNamePrice())) {
                        // Rent is parsed as a float and the coupon price as an integer. For
                        // example, rent "199.5" with price "50" passes (199.5 >= 50); with price
                        // "200" it fails, the toast shows and the previous choice stays.
                        if (Float.parseFloat(mHouse.rentPrice) >= Integer.parseInt(couponDetailEntry.price)) {
                            mCouponDetailEntry = couponDetailEntry;
                            mRentalCouponPrice.setText(couponDetailEntry.getCouponNamePrice());
                        } else {
                            ToastUtil.showShort("租房券金额必须小于支付房租金额才能使用");
                        }
                    } else {
                        mCouponDetailEntry = null;
                        mRentalCouponPrice.setText("");
                    }
            }

            @Override
            public void onCouponList(List<RentalCouponDetailEntry> couponList) {
                // A null or empty list disables the coupon row and shows a hint where the price
                // would go.
                if (couponList!=null && couponList.size()>0){
                    mSelectRentalCoupon.setEnabled(true);
                }else{
                    mSelectRentalCoupon.setEnabled(false);
                    mRentalCouponPrice.setHint("暂无可用租房券");
                }
            }

        });
    }

    private void initHouseInfo() {
        TextView title = (TextView) findViewByID(R.id.title);
        ImageView image = (ImageView) findViewByID(R.id.image);
        TextView tip1 = (TextView) findViewByID(R.id.tip1);
        TextView tip2 = (TextView) findViewByID(R.id.tip2);
        ImageLoader.display(mHouse.pictureUrl, image);
        title.setText(mHouse.title);
        tip2.setText(mHouse.address);
        tip1.setText(ShortRentHouseUtil.getHouseMore(mHouse));
    }

    private void setListener() {
        mAddPersonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first tap mPerson is still null.
                ShortRentAddPersonActivity.open(getContext(), mPerson, REQUEST_CODE_ADD_PERSON);
            }
        });
    }

    public static void open(Context context, ShortRentHouse house) {
        MainData mainData = (MainData) MainData.getInstance();
        Intent i = new Intent(context, ShortRentReserveActivity.class);
        mainData.getTmpMemoryData().putIntentObject(i, "extra_short_rent_house", house);
        context.startActivity(i);
    }

    private void updatePersonUi() {
        // Views are looked up on each call; this is only reached after a non-null person has been
        // set.
        TextView name = (TextView) findViewByID(R.id.name);
        TextView idCard = (TextView) findViewByID(R.id.idCard);
        name.setText(mPerson.realName);
        idCard.setText("身份证号：" + mPerson.peopleCert);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results go to the superclass unchanged.
        if (requestCode == REQUEST_CODE_ADD_PERSON && resultCode == RESULT_OK) {
            if (data != null) {
                // The tenant comes back under the key the add-person screen writes,
                // "extra_short_rent_person".
                mPerson = (ShortRentPerson) mData.getTmpMemoryData().removeIntentObject(data, "extra_short_rent_person");
                // If no person comes back, the previous tenant and its display stay in place.
                if (mPerson != null) {
                    updatePersonUi();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
