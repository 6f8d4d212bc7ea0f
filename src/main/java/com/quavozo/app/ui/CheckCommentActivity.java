/*
 * Shows a read-only viewing review for one house: the house summary taken from the launching
 * intent, then the ratings, text, pictures and review status fetched through CheckCommentApi. open
 * starts the screen with the House stored under "house". onCreateSupport reads that House, binds
 * its fields, wires the loading layout's retry and sends the request. The response passes through
 * ContactListLoader to an anonymous listener, which stores currentCheckComment and calls
 * setContactData to fill the views.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class CheckCommentActivity extends BaseActivity{

	 private Context mContext;
	 private ImageView my_sub_icon;
	 private ImageView house_type;
	 private TextView my_sub_item_title;
	 private TextView my_sub_item_square;
	 private TextView my_sub_item_type;
	 private TextView my_sub_item_price;
	 private GridView contact_gridview;
	 private LoadingLayout loading_layout;
	 private LinearLayout show_layout;
	 /**
	  * Read from the "house" extra; it stays null when there are no extras, and then the summary
	  * and the request are skipped with a toast.
	  */
	 private House currentHouse;
	 /**
	  * Set only when a non-null response arrives; setContactData reads every field from it.
	  */
	 private CheckComment currentCheckComment;
	 private PictureStringListAdapter pictureListAdapter;
	 private MainData mainData = (MainData) MainData.getInstance();
	 private TextView failed_reason_text;
	 private RatingBar house_rating;
	 private RatingBar attitude_rating;
	 private RatingBar facility_rating;
	 private TextView comment_content ;
	
	 
	 @Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_checkcomment);

		SupportBar bar = new SupportBar(this);
		bar.getTitle().setText("查看点评");
		
	     mContext = getContext();
		 // The house must be read and the views found before initHouseData binds them, and the
		 // retry listener is wired before the first request.
		 getIntentData();
		 findWedgit();
		 initHouseData();
		 initLoadingLayout();
		 startRetalContactApi();
	}
	
	private void findWedgit(){
		 my_sub_icon = (ImageView) findViewByID(R.id.my_sub_icon);
		 house_type = (ImageView) findViewByID(R.id.house_type);
		 my_sub_item_title = (TextView) findViewByID(R.id.my_sub_item_title);
		 my_sub_item_square = (TextView) findViewByID(R.id.my_sub_item_square);
		 my_sub_item_type = (TextView) findViewByID(R.id.my_sub_item_type);
		 my_sub_item_price = (TextView) findViewByID(R.id.my_sub_item_price);
		 contact_gridview = (GridView) findViewByID(R.id.contact_gridview);
		 loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
		 show_layout = (LinearLayout) findViewByID(R.id.show_layout);
		 failed_reason_text = (TextView) findViewByID(R.id.failed_reason_text);
		 
		 house_rating = (RatingBar) findViewByID(R.id.house_rating);
		 attitude_rating = (RatingBar) findViewByID(R.id.attitude_rating);
		 facility_rating = (RatingBar) findViewByID(R.id.facility_rating);
		 comment_content = (TextView) findViewByID(R.id.comment_content);
	}
	
	private void initLoadingLayout() {
	        // The retry listener reruns the same request for the same house.
	        loading_layout.setEmptyInfo("点评数据为空", R.drawable.ic_search_not_house);
	        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
	            @Override
	            public void retry() {
	                startRetalContactApi();
	            }
	        });
    }
    
    private void getIntentData() {// 获取传递过来的房源
        Bundle e = getIntent().getExtras();
        if (e != null) {
            currentHouse = (House) e.getSerializable("house");
        }
    }
    
    /**
     * Checks login, then network, then house, in that order; the first failing check toasts and
     * returns without changing the loading layout.
     */
    private void startRetalContactApi(){
    	User loginUser = mainData.getUserData().getLoginUser(true);
    	if(loginUser == null){
			Toast.makeText(mContext, "请登录之后重试", Toast.LENGTH_SHORT).show();
        }else if (!NetworkUtil.hasConnectedActiveNetwork()) {
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
        }else if (currentHouse == null) {
            ToastUtil.showLong("房源信息为空");
        }else{
        	loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        	CheckCommentApi api = new CheckCommentApi(this);
        	api.setHouseId(currentHouse.houseId);
        	api.setUserId(loginUser == null ? "" : loginUser.userId);
            api.execute(new ContactListLoader(this, new OnContactListLoadListener() {
                @Override
                public void onHouseListLoadShowEnd(CheckComment checkComment) {
                    // On success the content area is shown even when the comment is null; a null
                    // comment only produces a toast.
                    show_layout.setVisibility(View.VISIBLE);
                    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    if(checkComment != null){
                    	currentCheckComment = checkComment; 
                    	setContactData();
                    }else{
                    	ToastUtil.showLong("看房点评图片为空");
                    }
                }

                @Override
                public void onHouseListLoadException(Exception exception) {
                    // On failure the content is hidden and the failed status is shown, and its
                    // retry listener from initLoadingLayout reruns the request.
                    show_layout.setVisibility(View.GONE);
                    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }));
        }	
    }
	 
    private void initHouseData() {
        if (currentHouse == null) {
            ToastUtil.showLong("房源信息为空");
        } else {
            house_type.setImageDrawable(mContext.getResources().getDrawable(currentHouse.getHouseListResTypeIcon()));
            ImageLoader.display(currentHouse.pictureUrl, my_sub_icon);
            my_sub_item_title.setText(currentHouse.title);
            // propertyType must hold an integer string here, because Integer.parseInt throws
            // NumberFormatException otherwise.
            my_sub_item_type.setText(ConstantValues.getpropertyTypeStr(Integer.parseInt(currentHouse.propertyType)));
            my_sub_item_square.setText(HouseUtil.getTip9(currentHouse));
            my_sub_item_price.setText(formatPrice(currentHouse));
        }   
    }
    
    private void setContactData(){
    	// Pictures are shown only when imgUrls is non-empty; otherwise a toast appears, but the
    	// text and ratings are still filled.
    	if(!EmptyUtil.isEmpty(currentCheckComment.imgUrls)){
    		pictureListAdapter = new PictureStringListAdapter(mContext,currentCheckComment.imgUrls);
    		contact_gridview.setAdapter(pictureListAdapter);
    	}else{
    		 ToastUtil.showLong("看房点评图片为空");
    	}
    	comment_content.setText(currentCheckComment.description);
		house_rating.setRating(currentCheckComment.houseQuality);
		attitude_rating.setRating(currentCheckComment.serviceAttitude);
		facility_rating.setRating(currentCheckComment.facilities);
		
    	// Status 2 is the only value that shows the result line; an empty reason falls back to the
    	// generic rejection text, and any other status hides the line.
    	if(currentCheckComment.status == 2){
    		failed_reason_text.setVisibility(View.VISIBLE);
    		if(EmptyUtil.isEmpty(currentCheckComment.reason)){
    			failed_reason_text.setText("审核结果：审核不通过");
    		}else{
    			failed_reason_text.setText("审核结果："+currentCheckComment.reason);
    		}
    	}else{
    		failed_reason_text.setVisibility(View.GONE);
    	}
    }
    
    private String formatPrice(House mHouse){
    	// Property type "5" is priced per square metre per day and every other type per month; for
    	// example, quotedPrice 3 with type "5" gives "3元/平米/天".
    	return ("5".equals(mHouse.propertyType)) ? (mHouse.quotedPrice + "元/平米/天") : (mHouse.quotedPrice + "元/月");
    }
    
    private static class ContactListLoader extends ApiRequestSocketUiCallback.UiCallback<CheckComment> {

        private WeakReference<CheckCommentActivity> mActivityRef;
        private OnContactListLoadListener onHouseListLoadListener;

        public ContactListLoader(CheckCommentActivity mContext, OnContactListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<CheckCommentActivity>(mContext);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<CheckComment> result, Exception excepiton, SocketApiResponse.SARespFrom from) {
            // An exception goes to the exception callback; otherwise the entity's result is
            // delivered, or null when the entity or its result is missing.
            super.onShowEnd(result, excepiton, from);
            if (excepiton != null) {
                onHouseListLoadListener.onHouseListLoadException(excepiton);
            } else if (result.getEntity() != null && result.getEntity().result != null) {
    			CheckComment page = result.getEntity().result;
                onHouseListLoadListener.onHouseListLoadShowEnd(page);
            } else {
                onHouseListLoadListener.onHouseListLoadShowEnd(null);
            }
        }
    }
    
    public interface OnContactListLoadListener {
        public void onHouseListLoadShowEnd(CheckComment checkComment);
        public void onHouseListLoadException(Exception exception);
    }
    
    /**
     * Static launcher; the House goes in as a Serializable extra, matching the getSerializable
     * call in getIntentData.
     */
    public static void open(Context activity, House house) {
        Intent i = new Intent(activity, CheckCommentActivity.class);
        i.putExtra("house", house);
        activity.startActivity(i);
    }
}
