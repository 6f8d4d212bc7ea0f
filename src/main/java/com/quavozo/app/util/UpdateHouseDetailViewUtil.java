/*
 * Fills a house detail screen in the given activity from one OneMoneyRentHouseDetail and the House
 * embedded in it. The constructor captures the activity and the detail. fillHouseDetail then runs
 * seven private update steps in a fixed order, and each step looks up its own views by id and
 * writes text, visibility, click listeners or images. The steps share only the captured fields and
 * do not depend on each other's results. Pictures feed an inner pager adapter, GPS coordinates
 * become a static map image URL, and facility names are laid out in rows of four.
 */
package com.quavozo.app.util;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.OneMoneyRentHouseDetail;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.ui.HouseMapActivity;
import com.quavozo.app.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Logx;
import support.vx.t3party.pagerindicator.CirclePageIndicator;
import support.vx.util.EmptyUtil;

public class UpdateHouseDetailViewUtil {

    private SupportActivity mActivity;
    private House mHouseDetail;
    private OneMoneyRentHouseDetail mDetail;

    /**
     * Shared app data, used here only to hand the House to HouseMapActivity through its temporary
     * memory store.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private String TAG = UpdateHouseDetailViewUtil.class.getSimpleName();


    /**
     * Keeps detail.houseInfo in its own field so most steps read the House directly, while
     * updateTitle reads the draw counters from the outer detail.
     */
    public UpdateHouseDetailViewUtil(SupportActivity activity, OneMoneyRentHouseDetail detail) {
        this.mActivity = activity;
        this.mHouseDetail = detail.houseInfo;
        this.mDetail = detail;
    }


    /**
     * No step reads another's output, so this order only decides which screen sections are filled
     * first.
     */
    public void fillHouseDetail() {
        updateImages();
        updateTitle();
        updateTipArea();
        updateGridArea();
        updateMap();
        updateFacilities();
        updateReadme();
    }

    private void updateImages() {
        ViewPager imagesPager = mActivity.findViewByID(R.id.imagesPager);
        // The adapter copies the picture list, so a null or empty list gives a pager with zero
        // pages.
        ImagesAdapter adapter = new ImagesAdapter(mHouseDetail.pictureList);
        Logx.d(TAG + " ImagesAdapter size:%s, houseId:%s ", adapter.getCount(), mHouseDetail.houseId);

        imagesPager.setAdapter(adapter);

        CirclePageIndicator imagesPagerIndicator = mActivity.findViewByID(R.id.imagesPagerIndicator);
        imagesPagerIndicator.setViewPager(imagesPager);

        imagesPager.setFocusable(true);
        imagesPager.setFocusableInTouchMode(true);
        imagesPager.requestFocus();
    }

    private void updateTitle() {
        TextView title = mActivity.findViewByID(R.id.title);
        title.setText(TextViewUtil.toDBC(mHouseDetail.title));
        TextView status = mActivity.findViewByID(R.id.status);

        View activityArea = mActivity.findViewByID(R.id.activityArea);

        LinearLayout activityView = mActivity.findViewByID(activityArea, R.id.activityView);
        TextView activityHint = mActivity.findViewByID(activityArea, R.id.activityHint);
        TextView activityTime = mActivity.findViewByID(activityArea, R.id.activityTime);

        View progressView = mActivity.findViewById(R.id.progressView);
        ProgressBar progressBar = mActivity.findViewByID(progressView, R.id.progressBar);
        TextView totalNum = mActivity.findViewByID(progressView, R.id.totalNum);
        TextView surplusCount = mActivity.findViewByID(progressView, R.id.surplusCount);
        TextView alreadyNum = mActivity.findViewByID(progressView, R.id.alreadyNum);

        // Drawn state: every share is sold, meaning sailNum equals a nonzero totalNum. For
        // example, totalNum 100 and sailNum 100 show the gray badge and luckNum and hide the
        // progress view. A totalNum of 0 never counts as drawn, even when sailNum is also 0.
        if (mDetail.totalNum != 0 && mDetail.sailNum == mDetail.totalNum) {
            status.setText("已揭晓");
            status.setBackgroundResource(R.drawable.tag_circular_bg_gray);
            status.setTextColor(mActivity.getResources().getColor(R.color.color999999));

            activityView.setBackgroundResource(R.color.color_orange2);
            activityHint.setText("幸运号码：");
            activityTime.setText(mDetail.luckNum + "");
            progressView.setVisibility(View.GONE);

        } else {
            status.setText("进行中");
            status.setBackgroundResource(R.drawable.tag_circular_bg_orange);
            activityHint.setText("距活动结束：");
            activityView.setBackgroundResource(R.color.color_orange2);
            progressView.setVisibility(View.VISIBLE);
            // The bar's range is totalNum and its progress is sailNum. For example, 100 and 30
            // fill 30% of the bar, and the remaining count shows 70.
            progressBar.setMax(mDetail.totalNum);
            progressBar.setProgress(mDetail.sailNum);
            totalNum.setText("" + mDetail.totalNum);
            surplusCount.setText("" + (mDetail.totalNum - mDetail.sailNum));
            alreadyNum.setText("" + mDetail.sailNum);


            // Replaces the in-progress look when the house state is "0" or no seconds remain: the
            // badge and the activity strip turn gray and the progress view is hidden.
            if("0".equals(mDetail.houseInfo.state) || mDetail.remainSecond <= 0){
                progressView.setVisibility(View.GONE);
                activityHint.setText("");
                activityTime.setText("已结束");

                status.setText("已结束");
                status.setTextColor(mActivity.getResources().getColor(R.color.color999999));
                status.setBackgroundResource(R.drawable.tag_circular_bg_gray);

                activityView.setBackgroundResource(R.color.color_gray);
            }
        }
    }

    private void updateTipArea() {
        FlowLayout tipArea = mActivity.findViewByID(R.id.tipArea);
        String[] lables = mHouseDetail.getFeaturesLable();
        // Visibility changes only when there is at least one label, so with none the area keeps
        // whatever visibility its layout gives it.
        if (!EmptyUtil.isEmpty(lables) && lables.length > 0) {
            tipArea.addTextLabels(lables);
            tipArea.setVisibility(View.VISIBLE);
        }
    }

    private void updateGridArea() {
        View gridArea = mActivity.findViewByID(R.id.gridArea);

        TextView price = (TextView) mActivity.findViewByID(R.id.price);
        String pt = HouseUtil.getRentMoneyAll(mHouseDetail,mDetail);
        // HouseUtil may return an empty price string, and a fixed placeholder text is shown in
        // that case.
        if(EmptyUtil.isEmpty(pt)){
            price.setText("未知");
        }else{
            price.setText(pt);
        }

        TextView roomType = mActivity.findViewByID(gridArea, R.id.roomType);
        String rt = HouseUtil.getTip4(mHouseDetail);
        roomType.setText(rt);

        TextView renovation = mActivity.findViewByID(gridArea, R.id.renovation);
        String r = HouseUtil.getTip5(mHouseDetail);
        renovation.setText(r);

        TextView orientation = mActivity.findViewByID(gridArea, R.id.orientation);
        String o = HouseUtil.getTip10(mHouseDetail);
        orientation.setText(o);

        TextView rentType = mActivity.findViewByID(gridArea, R.id.rentType);
        rt = HouseUtil.getTip11(mHouseDetail);
        rentType.setText(rt);


        TextView area = mActivity.findViewByID(gridArea, R.id.area);
        area.setText(HouseUtil.getTip6(mHouseDetail));

        TextView buildingType = mActivity.findViewByID(gridArea, R.id.buildingType);
        buildingType.setText(HouseUtil.getTip7(mHouseDetail));
        TextView floor = mActivity.findViewByID(gridArea, R.id.floor);
        floor.setText(HouseUtil.getTip8(mHouseDetail));

        TextView checkInTime = mActivity.findViewByID(gridArea, R.id.checkInTime);
        checkInTime.setText(HouseUtil.getTip2(mHouseDetail));

        TextView villageName = mActivity.findViewByID(gridArea, R.id.villageName);
        villageName.setText(mHouseDetail.villageName);

        TextView district = mActivity.findViewByID(gridArea, R.id.district);
        district.setText(HouseUtil.getTip9(mHouseDetail));
    }

    private void updateMap() {
        View mapTip = mActivity.findViewByID(R.id.mapTip);
        // The default click handler shows a "no map" toast, and it is replaced below only when GPS
        // coordinates exist.
        mapTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mActivity.getContext(), "该房源没有地图信息", Toast.LENGTH_SHORT).show();
            }
        });

        ImageView imageView = (ImageView) mActivity.findViewByID(R.id.map);
        // gps[0] is latitude and gps[1] is longitude. A null result leaves the map image untouched
        // and keeps the toast listener.
        double[] gps = HouseUtil.getGps(mHouseDetail);
        if (gps != null) {
            double lat = gps[0];
            double lng = gps[1];
            mapTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity.getContext(), HouseMapActivity.class);
                    // The House is stored in shared temporary memory under the intent's "house"
                    // entry, where HouseMapActivity can read it.
                    mData.getTmpMemoryData().putIntentObject(intent, "house", mHouseDetail);
                    mActivity.startActivity(intent);
                }
            });

            int mapWidth = 200;
            int mapHeight = 150;

            // Both center and marker put longitude before latitude, joined by an encoded comma.
            // For example, lat 31.2 and lng 121.4 give center=121.4%2C31.2 on a 200x150 image at
            // zoom 14.
            String mapUrl = Host.getPHPAddress() + "staticimage?center=" + lng + Uri.encode(",") + lat
                    + "&width=" + mapWidth + "&height=" + mapHeight + "&zoom=14"
                    + "&markers=" + lng + Uri.encode(",") + lat
                    + "&markerStyles=m" + Uri.encode(",") + Uri.encode(",") + "0xFF0000";

            ImageLoader.display(mapUrl, imageView);
        }
    }

    private void updateFacilities() {
        LinearLayout facilities = mActivity.findViewByID(R.id.facilities);
        facilities.removeAllViews();

        List<String> list = HouseUtil.getFacilities(mHouseDetail);

        int count = list.size();

        final int columnCount = 4;
        // rowCount is count divided by 4, rounded up. For example, 9 facilities give 2 full rows
        // plus 1 for the remainder, 3 rows in all. With no facilities it stays 1, which gives one
        // row of blank cells.
        int rowCount = 1;

        if (count > 0) {
            rowCount = count / columnCount;
            if (count % columnCount != 0) {
                rowCount++;
            }
        }

        Resources res = mActivity.getResources();
        int drawablePadding = res.getDimensionPixelOffset(R.dimen.padding_small2);
        int rowPadding = res.getDimensionPixelOffset(R.dimen.padding_normal2);
        for (int m = 0; m < rowCount; m++) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.bottomMargin = rowPadding;
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setLayoutParams(llp);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int n = 0; n < columnCount; n++) {
                int offset = m * columnCount + n;
                // A width of zero with weight 1 splits each row into four equal columns.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                TextView textView = new TextView(mActivity);
                textView.setLayoutParams(lp);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(0xff666666);
                textView.setTextSize(12);
                // Cells past the end of the list stay blank but are still added, so the last row
                // keeps the same column widths. For example, with 9 items the third row has 1
                // filled cell and 3 empty ones.
                if (offset < count) {
                    textView.setText(list.get(offset));
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.house_detail_exist_facility, 0, 0, 0);
                    textView.setCompoundDrawablePadding(drawablePadding);
                }
                layout.addView(textView);
            }
            facilities.addView(layout);
        }
    }

    private void updateReadme() {
        final TextView text = mActivity.findViewByID(R.id.readme);
        final ImageView image = mActivity.findViewByID(R.id.readmeMore);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag marks the collapsed state. Expanding sets the tag to 1 and removes
                // the line limit, and collapsing restores the 3-line limit and the expand icon.
                if (text.getTag() == null) {
                    text.setMaxLines(Integer.MAX_VALUE);
                    text.setTag(1);
                    image.setImageResource(R.drawable.ic_shrink_selector);
                } else {
                    text.setMaxLines(3);
                    text.setTag(null);
                    image.setImageResource(R.drawable.ic_expand_selector);
                }
            }
        });

        String readme = mHouseDetail.description;
        if (EmptyUtil.isEmpty(readme)) {
            text.setText("");
        } else {
            // The description is treated as HTML markup and rendered as styled text.
            text.setText(Html.fromHtml(readme));
        }
    }

    /**
     * Pager adapter that creates one stretched ImageView per picture on demand and uses that view
     * itself as the page key.
     */
    private class ImagesAdapter extends PagerAdapter {

        private List<Picture> mPictures = new ArrayList<Picture>();

        public ImagesAdapter(List<Picture> pics) {
            if (!EmptyUtil.isEmpty(pics)) {
                mPictures.addAll(pics);
            }
        }

        @Override
        public int getCount() {
            return mPictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages match by identity because instantiateItem returns the same view it added to
            // the container.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops that position from the pages it keeps.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Picture pic = mPictures.get(position);
            ImageView imageView = new ImageView(mActivity.getContext());
            imageView.setAdjustViewBounds(false);
            // FIT_XY stretches each image to the page bounds, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.display(pic.url, imageView);
            container.addView(imageView);
            return imageView;
        }
    }

}
