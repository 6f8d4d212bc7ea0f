/*
 * Shows the confirmation screen after a house model endorsement is chosen. onCreateSupport takes
 * the HouseModel handed over through the shared temporary memory store, looked up by this screen's
 * intent, and the inner view holder then binds the model's fields to the layout.
 * onSaveInstanceState stores the same object back under that key. The image callback holds the
 * activity weakly and sets the bitmap only when the load ends with one.
 */
package com.quavozo.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.HouseModel;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;

public class HouseModelSuccessfulActivity extends SupportActivity {

    private SupportBar mSupportBar;
    /**
     * App-wide singleton whose temporary memory store carries the HouseModel into this screen.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private HouseModel mHouseModel;
    private HouseModelSuccessfulView mHouseModelSuccessfulView;
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_house_model_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功选择房模代言");
        // The object is removed on read; onSaveInstanceState puts it back, so a recreation reads
        // it again.
        mHouseModel = (HouseModel) mData.getTmpMemoryData().removeIntentObject(getIntent(),
                "extra_house_model_info");
        mHouseModelSuccessfulView = new HouseModelSuccessfulView();
        // If no model is found, the layout keeps its default content and the null model is never
        // read.
        if (mHouseModel != null) {
            mHouseModelSuccessfulView.updateView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is the intent's string extra of this name, taken from the same intent that
        // onCreateSupport passes to removeIntentObject, so the two lookups match.
        mData.getTmpMemoryData().putTmpData(getIntent().getStringExtra("extra_house_model_info"), mHouseModel);
    }
    /**
     * The field initializers call findViewByID, so this holder must be built after setContentView.
     */
    private class HouseModelSuccessfulView {
        private ImageView mHead = (ImageView) findViewByID(R.id.houseModelHead);
        private ImageView mStyle= (ImageView) findViewByID(R.id.houseModelStyle);
        private TextView mName = (TextView) findViewByID(R.id.houseModelName);
        private TextView mHeight= (TextView) findViewByID(R.id.houseModelInfo);
        private TextView mDate= (TextView) findViewByID(R.id.houseModelDate);
        private TextView mTitle = (TextView) findViewByID(R.id.houseModelHouse);
        private void updateView() {
            ImageLoader.display(mHouseModel.pictureUrl, mHead);

            // Target size for the head image is 60dp in pixels, halved, and used for both sides.
            // For example, 120px at a density of 2.0 becomes 60px by 60px.
            final int width = DimenUtil.dp2px(60) / 2;
            int height = width;
            // A second load of the same URL into mHead, this time with the size limit and an
            // AdDisplayer that sets the bitmap itself in onShowEnd.
            ImageLoader.display(mHouseModel.pictureUrl, mHead, -1, -1, width, height, null, new AdDisplayer(HouseModelSuccessfulActivity.this), null);
            ImageLoader.display(mHouseModel.stylePictureUrl, mStyle);
            mName.setText(mHouseModel.modelName);
            mHeight.setText("身高："+mHouseModel.modelHeight+"　　三围："+mHouseModel.bwh);
            // Sorts applyDate in place on the model object, so a later save keeps the sorted
            // order. Arrays.toString then renders it as [a, b, ...].
            Arrays.sort(mHouseModel.applyDate);
            mDate.setText(Arrays.toString(mHouseModel.applyDate));
            mTitle.setText(mHouseModel.houseTitle);
        }
    }
    /**
     * Holds the activity weakly, so a pending image load does not keep a finished activity
     * reachable.
     */
    private static class AdDisplayer extends Displayer<ImageView> {
        private WeakReference<HouseModelSuccessfulActivity> mActivityRef;

        public AdDisplayer(HouseModelSuccessfulActivity pictrueApiCallback) {
            mActivityRef = new WeakReference<HouseModelSuccessfulActivity>(pictrueApiCallback);
            setFlagShow(4);
        }

        private HouseModelSuccessfulActivity getHouseModelSuccessfulActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView pictureView, Bitmap bitmap, Exception e, From from) {
            // Throws if the loader ever calls it; only onShowEnd is handled.
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView pictureView, ProgressInfo info, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView pictureView, Bitmap bitmap, Exception e, From from) {
            HouseModelSuccessfulActivity activity = getHouseModelSuccessfulActivity();
            // If the activity is gone or the load produced no bitmap, the view is left as it was.
            if (activity != null && bitmap != null) {
                pictureView.setImageBitmap(bitmap);
            }
        }
    }
}
