/*
 * Fills one inflated house-detail layout from a House and places it in a container the caller
 * supplies. The constructor inflates the layout once and empties the container. Each houseData
 * call stores the House, reruns every section filler through fillHouseDetail, and adds the layout
 * to the container only on the first call, which isAddView tracks. The fillers look up children
 * inside mView and read mHouseDetail, so houseData must run before any of them. A private pager
 * adapter and a Displayer subclass supply the photo strip.
 */
package com.quavozo.app.util;

import static support.vx.app.SupportActivity.findViewByID;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.ui.HouseMapActivity;
import com.quavozo.app.ui.RichAboutFZBActivity;
import com.quavozo.app.ui.UserOneMoneyTouSuActivity;
import com.quavozo.app.ui.VipKyjActivity;
import com.quavozo.app.widget.FlowLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.t3party.pagerindicator.CirclePageIndicator;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;

public class LoadLayoutZhuzhaiOrBieShuUtil {
	public SupportActivity mContext;
	private House mHouseDetail;
	/**
	 * Shared app singleton; only its temporary memory store is used, to hand the House to the map
	 * screen.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * True until the first houseData call adds mView, so later calls refresh the same view without
	 * adding it twice.
	 */
	private boolean isAddView;
	private View mView;
	private LinearLayout mLinear;
	private LoadingLayout mLoadingLayout;

	public LoadLayoutZhuzhaiOrBieShuUtil(SupportActivity context,
			LinearLayout linear, LoadingLayout loadingLayout) {
		this.mContext = context;
		// Inflated with a null parent, so the XML root's layout attributes are not applied when it
		// is later added to mLinear.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.includ_house_type_zhuzhai_or_bieshu, null);
		mLinear = linear;
		mLinear.removeAllViews();
		mLoadingLayout = loadingLayout;
		isAddView = true;
	}

	public void houseData(House houses) {
		mHouseDetail = houses;
		fillHouseDetail();
		if (isAddView) {
			isAddView = false;
			mLinear.addView(mView);
		}

	}

	private void fillHouseDetail() {
		// Property type "3" skips the feature labels here; updateGridArea shows the extra
		// house-type row for that type instead.
		updateImages();
		if (!"3".equals(mHouseDetail.propertyType)) {
			updateTipArea();
		}

		updateGridArea();
		updateMap();
		updateFacilities();
		updateReadme();
		updateComment();
	}

	private void updateComment() {
		LinearLayout mCommentLayout = (LinearLayout) findViewByID(mView,
				R.id.comment);

	}

	private void updateImages() {
		// With no pictures, the pager gets no adapter and the page counter keeps its layout text.
		if (EmptyUtil.isEmpty(mHouseDetail.pictureList)
				|| mHouseDetail.pictureList.size() <= 0) {
			return;
		}

		final ViewPager imagesPager = (ViewPager) findViewByID(mView,
				R.id.imagesPager);
		final ImagesAdapter adapter = new ImagesAdapter(
				mHouseDetail.pictureList);
		Logx.d(" ImagesAdapter size:%s, houseId:%s ", adapter.getCount(),
				mHouseDetail.houseId);

		imagesPager.setAdapter(adapter);
		final TextView page = (TextView) findViewByID(mView, R.id.page);
		if (mHouseDetail.pictureList.size() >= 0) {
			// Starts as the total with a suffix, so 5 pictures show 5张; after a page change the
			// text switches to position/count form.
			page.setText(mHouseDetail.pictureList.size() + "张");
		}
		CirclePageIndicator imagesPagerIndicator = (CirclePageIndicator) findViewByID(
				mView, R.id.imagesPagerIndicator);
		imagesPagerIndicator.setViewPager(imagesPager);
		imagesPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {

						// The modulo wraps the position onto the picture list, but the count comes
						// from adapter.getCount, which is at most 1. With 5 pictures, position 0
						// therefore shows 1/1.
						int index = arg0
								% mHouseDetail.pictureList.size();
						page.setText((index + 1) + "/" + adapter.getCount());
					}
				});
	}

	private void updateTipArea() {
		FlowLayout tipArea = (FlowLayout) findViewByID(mView, R.id.tipArea);
		String[] lables = mHouseDetail.getFeaturesLable();
		// With no labels, nothing is added and the area keeps the visibility set in the layout.
		if (EmptyUtil.isEmpty(lables) || lables.length <= 0) {
			return;
		}
		tipArea.addTextLabels(lables);
		tipArea.setVisibility(View.VISIBLE);
	}

	private void updateGridArea() {

		TextView toTreasure = (TextView) findViewByID(mView, R.id.toTreasure);
		toTreasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RichAboutFZBActivity.open(mContext, Host.ABOUT_FZB_URL, "了解富租金", true);
			}
		});

		ImageView houseTypeIc = (ImageView) findViewByID(mView,
				R.id.iv_vip_house_detail);
		houseTypeIc.setImageResource(mHouseDetail.getHouseResTypeIcon());
		TextView housePrompt = (TextView) findViewByID(mView, R.id.housePrompt);
		TextView addvip = (TextView) findViewByID(mView, R.id.addvip);
		// Both the guarantee prompt and the join link follow the same isShow result.
		housePrompt.setVisibility(isShow() ? View.VISIBLE : View.GONE);
		addvip.setVisibility(isShow() ? View.VISIBLE : View.GONE);
		String payTime = "";
		// Without a guarantee time, the prompt is only the string resource; otherwise the date
		// DateUtil.dateAddDay returns for 30 days is placed in front of it.
		if (!EmptyUtil.isEmpty(mHouseDetail.payGuaranteeTime)) {
			payTime = DateUtil.dateAddDay(mHouseDetail.payGuaranteeTime, 30);
		}

		housePrompt.setText(new StringBuilder().append(payTime)
				.append(mContext.getResources().getString(R.string.house_detail_shanzu_quan))
				.toString());
		addvip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipKyjActivity.open(mContext);
			}
		});
		TextView title = (TextView) findViewByID(mView, R.id.title);
		title.setText(TextViewUtil.toDBC(mHouseDetail.title));
		TextView Comment = (TextView) findViewByID(mView, R.id.Comment);
		Comment.setText(mHouseDetail.adminNote);

		Button feedback = (Button) findViewByID(mView, R.id.feedback);
		// The button is hidden, but its listener stays attached, so making it visible is enough to
		// enable it.
		feedback.setVisibility(View.GONE);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 一元投诉
				UserOneMoneyTouSuActivity.open(mContext, mHouseDetail.title,
						mHouseDetail.houseId);
			}
		});
		TextView price = (TextView) findViewByID(mView, R.id.price);
		String pt = HouseUtil.getPricesTip(mHouseDetail);
		if (EmptyUtil.isEmpty(pt)) {
			price.setText("未知");
		} else {
			price.setText(pt);
		}
		// For property type 3, the price variables are reused to fill the house-type row, which
		// shows empty text when HouseUtil returns nothing.
		if ("3".equals(mHouseDetail.propertyType)) {
			View houseTypeView = findViewByID(mView, R.id.houseTypeView);
			houseTypeView.setVisibility(View.VISIBLE);
			price = (TextView) findViewByID(mView, R.id.houseType);
			pt = HouseUtil.getHouseType(mHouseDetail);
			if (EmptyUtil.isEmpty(pt)) {
				price.setText("");
			} else {
				price.setText(pt);
			}
		}

		TextView payRentType = (TextView) findViewByID(mView, R.id.payRentType);
		String prt = HouseUtil.getTip3(mHouseDetail);
		payRentType.setText(prt);

		TextView roomType = (TextView) findViewByID(mView, R.id.roomType);
		String rt = HouseUtil.getTip20(mHouseDetail);
		roomType.setText(rt);

		TextView renovation = (TextView) findViewByID(mView, R.id.renovation);
		String r = HouseUtil.getTip5(mHouseDetail);
		renovation.setText(r);
		TextView orientation = (TextView) findViewByID(mView, R.id.address);
		String o = mHouseDetail.address;
		orientation.setText(o);
		TextView rentType = (TextView) findViewByID(mView, R.id.rentType);
		rt = HouseUtil.getRentType(mHouseDetail);
		rentType.setText(rt);
		TextView area = (TextView) findViewByID(mView, R.id.area);
		area.setText(HouseUtil.getTip6(mHouseDetail));
		TextView payType = (TextView) findViewByID(mView, R.id.buildingType);

		payType.setText(HouseUtil.getPayType(mHouseDetail));
		TextView floor = (TextView) findViewByID(mView, R.id.floor);
		floor.setText(HouseUtil.getTip8(mHouseDetail));

		TextView houseId = (TextView) findViewByID(mView, R.id.houseId);
		houseId.setText(mHouseDetail.houseId);

		TextView rentTypes = (TextView) findViewByID(mView, R.id.rentTypes);
		rentTypes.setText(mHouseDetail.getRentTypeStr());

		TextView villageName = (TextView) findViewByID(mView, R.id.villageName);
		String vn = mHouseDetail.villageName;
		if (EmptyUtil.isEmpty(vn)) {
			villageName.setText("未知");
		} else {
			villageName.setText(vn);
			// District and business names are appended only when both are present: name X with A
			// and B becomes X(A-B); if either is missing, only the name shows.
			if (!EmptyUtil.isEmpty(mHouseDetail.districtName)
					&& !EmptyUtil.isEmpty(mHouseDetail.businessName)) {
				villageName.setText(vn + "(" + mHouseDetail.districtName + "-"
						+ mHouseDetail.businessName + ")");
			}
		}

		TextView lookHour = (TextView) findViewByID(mView, R.id.district);
		// Without a viewing time, the view keeps its layout text; otherwise an hour suffix is
		// appended.
		if (!EmptyUtil.isEmpty(mHouseDetail.lookHouseDate)) {
			lookHour.setText(mHouseDetail.lookHouseDate + "时");
		}

		TextView checkInTime = (TextView) findViewByID(mView, R.id.homeInTime);
		checkInTime.setText(mHouseDetail.checkInTime);
		TextView updateTime = (TextView) findViewByID(mView, R.id.updateTime);
		updateTime.setText(DateUtil.fullFormat(DateUtil
				.parse2FullDate(mHouseDetail.updateTime)));
		TextView Comment1 = (TextView) findViewByID(mView, R.id.addPrice);
		Comment1.setVisibility(mHouseDetail.isPropertyType() ? View.VISIBLE
				: View.GONE);
		Comment1.setText(Html.fromHtml("成交再奖励租客<big>500</big>元"));
	}

	private boolean isShow() {
		// True only when the house type is 2 or 3 and isPropertyType also holds.
		if ((mHouseDetail.getHouseType() == 3 || mHouseDetail.getHouseType() == 2)
				&& mHouseDetail.isPropertyType()) {
			return true;
		} else {
			return false;
		}
	}

	private void updateMap() {
		View mapTip = findViewByID(mView, R.id.mapTip);
		// This default listener shows a no-map toast; it is replaced below when the House has
		// coordinates.
		mapTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "该房源没有地图信息",
						Toast.LENGTH_SHORT).show();
			}
		});
		ImageView imageView = (ImageView) findViewByID(mView, R.id.map);
		// Index 0 goes into lat and index 1 into lng; a null result leaves the map image and the
		// no-map listener in place.
		double[] gps = HouseUtil.getGps(mHouseDetail);
		if (gps != null) {
			final double lat = gps[0];
			final double lng = gps[1];
			mapTip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HouseMapActivity.class);
					// The House is handed over through putIntentObject on the shared temporary
					// store under the name house, not as a plain intent extra.
					mData.getTmpMemoryData().putIntentObject(intent, "house",
							mHouseDetail);
					mContext.startActivity(intent);
				}
			});

			int mapWidth = 200;
			int mapHeight = 150;

			// Puts lng before lat with the comma percent-encoded: lng 10.5 and lat 20.25 give
			// center=10.5%2C20.25. The image is 200 by 150 at zoom 14, with a marker at the same
			// point.
			String mapUrl = Host.getPHPAddress() + "staticimage/"
					+ "v2?center=" + lng + Uri.encode(",") + lat + "&width="
					+ mapWidth + "&height=" + mapHeight
					+ "&zoom=14&markers=" + lng + Uri.encode(",") + lat
					+ "&markerStyles=m" + Uri.encode(",") + Uri.encode(",")
					+ "0xFF0000";
			ImageLoader.display(mapUrl, imageView);
		}
	}

	private void updateFacilities() {
		LinearLayout container = (LinearLayout) findViewByID(mView,
				R.id.facilities);
		// Cleared first so each houseData call rebuilds the grid instead of appending to it.
		container.removeAllViews();
		List<String> facilities = HouseUtil.getFacilities(mHouseDetail);
		int totalCount = facilities.size();
		int columnCount = 4;
		int rowCount = 1;
		// Rows are the ceiling of count over 4: 10 facilities give 10/4 = 2, plus 1 for the
		// remainder, so 3 rows. An empty list still gets one row.
		if (totalCount > 0) {
			rowCount = totalCount / columnCount;
			if (totalCount % columnCount != 0) {
				rowCount++;
			}
		}

		Resources res = mContext.getResources();
		int compoundDrawablePadding = res.getDimensionPixelOffset(R.dimen.padding_small2);
		int rowPadding = res.getDimensionPixelOffset(R.dimen.padding_normal2);

		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			llp.bottomMargin = rowPadding;

			LinearLayout ll = new LinearLayout(mContext);
			ll.setLayoutParams(llp);
			ll.setOrientation(LinearLayout.HORIZONTAL);

			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				int index = rowIndex * columnCount + columnIndex;

				// Width 0 with weight 1 splits a row into four equal cells; cells past the last
				// facility are added blank, so a short last row keeps the same column widths.
				LayoutParams p = new LayoutParams(0, LayoutParams.MATCH_PARENT,
						1);
				TextView text = new TextView(mContext);
				text.setLayoutParams(p);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setTextColor(0xFF666666);
				text.setTextSize(12);

				if (index < totalCount) {
					text.setText(facilities.get(index));
					text.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.house_detail_exist_facility, 0, 0, 0);
					text.setCompoundDrawablePadding(compoundDrawablePadding);
				}
				ll.addView(text);
			}
			container.addView(ll);
		}
	}

	private void updateReadme() {
		final TextView text = (TextView) findViewByID(mView, R.id.readme);
		final ImageView image = (ImageView) findViewByID(mView, R.id.readmeMore);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag marks the expanded state: null means collapsed to 3 lines, and 1 means
				// unlimited lines with the shrink icon.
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
			// The description is rendered as HTML, so its tags are interpreted rather than shown.
			text.setText(Html.fromHtml(readme));
		}
	}

	private class ImagesAdapter extends PagerAdapter {
		/**
		 * A private copy of the list, left empty when the House has none.
		 */
		private List<Picture> mPictures = new ArrayList<Picture>();

		public ImagesAdapter(List<Picture> pictures) {
			if (!EmptyUtil.isEmpty(pictures)) {
				mPictures.addAll(pictures);
			}
		}

		@Override
		public int getCount() {
			// Reports at most one page, so the pager only instantiates position 0, whatever the
			// list size.
			return mPictures.size() < 1 ? 0 : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Picture item = mPictures.get(position);
			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(false);

			MainData data = (MainData) MainData.getInstance();
			// Requests twice the screen width at a 1.8 ratio; a 1080-pixel screen gives 2160 by
			// 1200.
			int bestWidth = data.getScreenRealWidth() * 2;
			int bestHeight = (int) (bestWidth / 1.8);

			ImageLoader.display(item.url, imageView, bestWidth, bestHeight,
					BitmapUtil.ScaleType.INSIDE, new DisplayerImageView());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the full picture list and index 0 to PhotoViewToSwitchManager; the
					// created object is not kept.
					new PhotoViewToSwitchManager(mHouseDetail.pictureList,
							mContext, 0);
				}
			});
			container.addView(imageView);

			return imageView;
		}
	}

	/**
	 * Both while loading and at the end, shows the bitmap when the loader has one and the default
	 * banner otherwise; progress updates are ignored.
	 */
	public static class DisplayerImageView extends Displayer<ImageView> {

		@Override
		protected void onShowLoading(ImageView view, Bitmap bitmap,
				Exception exception, From from) {
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else {
				view.setImageResource(R.drawable.default_loading_banner_news);
			}
		}

		@Override
		protected void onShowProgress(ImageView view, ProgressInfo progressInfo,
				Bitmap bitmap, Exception exception, From from) {
		}

		@Override
		protected void onShowEnd(ImageView view, Bitmap bitmap,
				Exception exception, From from) {
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else {
				view.setImageResource(R.drawable.default_loading_banner_news);
			}
		}
	}

}
