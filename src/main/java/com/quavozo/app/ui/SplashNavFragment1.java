/*
 * Shows a swipeable guide with indicator dots, and as the user drags it shifts the current page's
 * text image and a bottom horizontal strip along with the finger. onCreateView builds the page
 * list, adapter and touch listener in initViews, then binds the dots in initDots, which must come
 * second because it sizes the dot array from that list. Page changes flow from the ViewPager
 * through onPageSelected into setCurrentDot, which updates currentIndex, the field the touch
 * listener reads to pick which image and strip offset to move. Tapping the start image writes
 * isFirstIn=false to "first_pref" and hands control to the host activity through
 * OnNavSubmitListener.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavozo.app.R;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportFragment;

public class SplashNavFragment1 extends SupportFragment implements ViewPager.OnPageChangeListener{
	
	/**
	 * viewpager相关
	 */
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
    private List<View> views;   

    /**
     * 事件
     */
    private View mSubmit;

    /**
     * 引导总数相关
     */
    // 底部小点图片
    private ImageView[] dots ; 

    // 记录当前选中位置
    private int currentIndex; 
    
    /**
     * X of the last ACTION_DOWN; each ACTION_MOVE measures its drag distance from here.
     */
    private float mEx = 0;
    
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; while false, move events are ignored.
     */
    private boolean flagmove = false;
    
    
    private ImageView img_text_id1,img_text_id2,img_text_id3,img_text_id4;
    
    /**
     * Resting bounds of each page's text image, captured on the first touch and used to put an
     * image back after a drag or page change; a top of 0 means not captured yet.
     */
    private int img1_L = 0;
    private int img1_R = 0;
    private int img1_T = 0;
    private int img1_B = 0;
    
    private int img2_L = 0;
    private int img2_R = 0;
    private int img2_T = 0;
    private int img2_B = 0;
    
    private int img3_L = 0;
    private int img3_R = 0;
    private int img3_T = 0;
    private int img3_B = 0;
    
    private int img4_L = 0;
    private int img4_R = 0;
    private int img4_T = 0;
    private int img4_B = 0;
    
    private HorizontalScrollView img_bottom_id;
    
    /**
     * Base scroll X of the bottom strip for pages 0 to 3; a drag scrolls the strip to this value
     * minus the drag distance.
     */
    private int bottom_x1 = 0;
    private int bottom_x2 = 300;
    private int bottom_x3 = 500;
    private int bottom_x4 = 1100;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_activity, container, false);
        initViews(view);               
        initDots(view);
        return view;
    }
    
    
	/**
	 * The four page views are inflated once and kept in views, which the adapter shares, so index
	 * 0 to 3 here matches the adapter's position and currentIndex.
	 */
	private void initViews(View view) {
    	
    	
        img_bottom_id = (HorizontalScrollView) view.findViewById(R.id.img_bottom_id);
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
               
        //初始化引导页视图列表 
        views = new ArrayList<View>();
        views.add(inflater.inflate(R.layout.yindao_new_one, null));
        views.add(inflater.inflate(R.layout.yindao_new_four, null));
        views.add(inflater.inflate(R.layout.yindao_new_two, null));
        views.add(inflater.inflate(R.layout.yindao_new_three, null));
        
        
        img_text_id1 = (ImageView) views.get(0).findViewById(R.id.img_text_id);
        img_text_id2 = (ImageView) views.get(1).findViewById(R.id.img_text_id);
        img_text_id3 = (ImageView) views.get(2).findViewById(R.id.img_text_id);
        img_text_id4 = (ImageView) views.get(3).findViewById(R.id.img_text_id);
        
        //初始化adapter
        vpAdapter = new ViewPagerAdapter(views,getActivity());       
        vp = (ViewPager) view.findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        //绑定回调
        vp.setOnPageChangeListener(this);
               

        // Returning false leaves the event to the ViewPager, so paging still works while this
        // listener moves the images alongside it.
        vp.setOnTouchListener(new View.OnTouchListener(){
           
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               
        	   // Runs on the first touch, after layout, when the views have real bounds. All four
        	   // sets are read from the first page's image. If its left really is 0, img1_L stays
        	   // 0 and the capture repeats on every event.
        	   if(img1_L == 0){
        		   img1_L = img_text_id1.getLeft();
        		   img1_R = img_text_id1.getRight();
        		   img1_T = img_text_id1.getTop();
        		   img1_B = img_text_id1.getBottom();
        		   
        		   img2_L = img_text_id1.getLeft();
        		   img2_R = img_text_id1.getRight();
        		   img2_T = img_text_id1.getTop();
        		   img2_B = img_text_id1.getBottom();
        		   
        		   img3_L = img_text_id1.getLeft();
        		   img3_R = img_text_id1.getRight();
        		   img3_T = img_text_id1.getTop();
        		   img3_B = img_text_id1.getBottom();
        		   
        		   img4_L = img_text_id1.getLeft();
        		   img4_R = img_text_id1.getRight();
        		   img4_T = img_text_id1.getTop();
        		   img4_B = img_text_id1.getBottom();
        	   }
        	  
               int textmove;
               switch (event.getAction()) {
               
               case MotionEvent.ACTION_DOWN:
                   mEx = event.getX();
                   flagmove = true;
                   break;
               case MotionEvent.ACTION_MOVE:
            	   // Example: down at x=200, move to x=150 on page 1 gives mx=-50, textmove=-51,
            	   // image 2 laid out at left -51, and the strip scrolled to 300-(-50)=350.
            	   int mflagx = 0;
            	   int mx = (int) (event.getX() - mEx);
            	   textmove  = mx;
            	   // 忽略微小移动及首页右滑、末页左滑
            	   if( ((mx < 0 && mx > -5) || (mx < 5 && mx >= 0)) || flagmove == false){
            	   }else{
            		   // A rightward drag on page 0 or a leftward drag on page 3 moves nothing.
            		   if(mx > 0 && currentIndex == 0){
            		   }else if(mx < 0 && currentIndex == 3){
            		   }else{
            			   // Pushes textmove one pixel further from zero, in the drag's direction.
            			   if(textmove > 0)
            				   textmove += 1;
            			   else if(textmove < 0)
            				   textmove -= 1; 
                		   if(currentIndex == 0){
                				   img_text_id1.layout(textmove, img_text_id1.getTop(), textmove+img_text_id1.getWidth(), img_text_id1.getBottom());
                				   mflagx = bottom_x1;
                		   }else if(currentIndex == 1){
                			   img_text_id2.layout(textmove, img_text_id2.getTop(), textmove+img_text_id2.getWidth(), img_text_id2.getBottom());
                			   mflagx = bottom_x2;
                		   }else if(currentIndex == 2){
            				   img_text_id3.layout(textmove, img_text_id3.getTop(), textmove+img_text_id3.getWidth(), img_text_id3.getBottom());
            				   mflagx = bottom_x3;
                		   }else if(currentIndex == 3){
            				   img_text_id4.layout(textmove, img_text_id4.getTop(), textmove+img_text_id4.getWidth(), img_text_id4.getBottom());
            				   mflagx = bottom_x4;
                		   }           			   
                	   
                		   img_bottom_id.scrollTo(mflagx - mx ,  0);
	                	   // Leaves the switch directly once the image and strip are moved.
	                	   break;
            		   }
            	   }           
                   break;
               case MotionEvent.ACTION_UP:
            	   // On release the current image snaps back to its captured bounds, but only once
            	   // they have been recorded.
            	   if(currentIndex == 0 && img1_T != 0){
            		   img_text_id1.layout(img1_L,  img1_T, img1_R, img1_B);
            	   }else if(currentIndex == 1 && img2_T != 0){
            		   img_text_id2.layout(img2_L,  img2_T, img2_R, img2_B);
            	   }else if(currentIndex == 2 && img3_T != 0){
            		   img_text_id3.layout(img3_L,  img3_T, img3_R, img3_B);
            	   }else if(currentIndex == 3 && img4_T != 0){
            		   img_text_id4.layout(img4_L,  img4_T, img4_R, img4_B);
            	   }           	   
            	   flagmove = false;
                   break;
               case MotionEvent.ACTION_CANCEL:
            	   System.out.println("hhhhcancel");
            	   break;                   
               default:
                   break;
               }

               return false;
           }

       });
        
    }
    
    //初始化小点
    private void initDots(View view) {
    	// The dot container must have at least as many child ImageViews as there are page views,
    	// or getChildAt returns null here.
    	LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        
    	dots = new ImageView[views.size()];
        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentIndex = 0;
        // A disabled dot marks the selected page; the rest stay enabled.
        dots[currentIndex].setEnabled(false);//设为选中状态
    }
    
    //当前导航小点位置
    private void setCurrentDot(int positon) {
        
    	// Out-of-range positions and re-selecting the current page are ignored, so the dot states
    	// stay consistent.
    	if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }
 
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
 
        currentIndex = positon; 
        
        // After the index moves, the new page's image is reset to its resting bounds in case it
        // was left shifted by an earlier drag.
        if(currentIndex == 0 && img1_T != 0){
     	   img_text_id1.layout(img1_L,  img1_T, img1_R, img1_B);
     	}else if(currentIndex == 1 && img2_T != 0){
     	   img_text_id2.layout(img2_L,  img2_T, img2_R, img2_B);
     	}else if(currentIndex == 2 && img3_T != 0){
     		img_text_id3.layout(img3_L,  img3_T, img3_R, img3_B);
     	}else if(currentIndex == 3 && img4_T != 0){
     		img_text_id4.layout(img4_L,  img4_T, img4_R, img4_B);
     	}
        
    }
	@Override
	public void onPageScrollStateChanged(int arg0) {
		 
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		 setCurrentDot(arg0);
	}
	
	
	/**
	 * Serves the fragment's page view list to the ViewPager, using each View itself as the page
	 * key.
	 */
	class ViewPagerAdapter extends PagerAdapter {  

	      //界面列表  
	      private List<View> views;
	      private Activity activity;
	     
	      private static final String SHAREDPREFERENCES_NAME = "first_pref";
	     
	      public ViewPagerAdapter (List<View> views, Activity activity){
	          this.views = views;
	          this.activity = activity;
	      }
	      
	      //销毁arg1位置的界面  
	      @Override 
	      public void destroyItem(View arg0, int arg1, Object arg2) {
	           ((ViewPager) arg0).removeView(views.get(arg1));
	      }
	      
	      @Override 
	      public void finishUpdate(View arg0) {}
	      //获得当前界面数  
	      @Override 
	      public int getCount() {
	           if (views != null)
	           {
	              // Reports two fewer pages than the list holds, so with the four views built in
	              // initViews only positions 0 and 1 are paged.
	              return views.size()-2;
	           }
	           
	           return 0;
	      }
	      //初始化arg1位置的界面  
	      @Override 
	      public Object instantiateItem(View arg0, int arg1){
	         ((ViewPager) arg0).addView(views.get(arg1), 0);
	         ImageView mStartInView = null;
	         // With four views, views.size()-3 is 1, so positions 0 and 1 look for the start
	         // image. The lookup runs on the whole pager, not on the page just added.
	         if(arg1 == views.size() - 3 || arg1 == 0){
	        	 mStartInView = (ImageView) arg0.findViewById(R.id.iv_start_in);
	         }
	         
	         
	         if(mStartInView != null){
	        	  mStartInView.setOnClickListener(new View.OnClickListener() {
		                 
	                   @Override
	                   public void onClick(View arg0) {
	                       setGuided();
	                       goHome();
	                   }
	               });
	         }
	         // The returned object is the view itself, which is why isViewFromObject can compare
	         // by identity.
	         return views.get(arg1);
	      }
	      //判断是否由对象生成界面  
	      @Override 
	      public boolean isViewFromObject(View arg0, Object arg1) {
	         return (arg0 == arg1);
	      }

	      @Override 
	      public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	      @Override 
	      public Parcelable saveState() {
	         // No adapter state is saved across a restore.
	         return null;
	      }

	      @Override
	      public void startUpdate(View arg0) {}
	      
	      private void setGuided() {
	                // Mode 0 is private mode. commit writes to disk before returning, so the flag
	                // is stored before goHome runs.
	                SharedPreferences settings = activity.getSharedPreferences(
	                        SHAREDPREFERENCES_NAME, 0);
	                SharedPreferences.Editor editor = settings.edit();
	                editor.putBoolean("isFirstIn", false);
	                editor.commit();
	        }	     
	   }
	
	/**
	 * Only a host that implements OnNavSubmitListener is notified; other hosts just get a log
	 * line.
	 */
	private void goHome() {
        FragmentActivity activity = getActivity();
        if(activity instanceof OnNavSubmitListener) {
        	OnNavSubmitListener listener = (OnNavSubmitListener) activity;
        	listener.onSubmit(this);
        	Log.v("CCCCCCCCCCCCC", "通过....goHome()");
        } else {
        	Log.v("mmmmmmmmmmmm", "通过....goHome()");
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // The click is bound only if mSubmit holds a view, and it notifies the host without
	    // writing the preference.
	    if(mSubmit != null) {
	    	mSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentActivity activity = getActivity();
					if(activity instanceof OnNavSubmitListener) {
						OnNavSubmitListener listener = (OnNavSubmitListener) activity;
						listener.onSubmit(SplashNavFragment1.this);
					}
				}
			});
	    }
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops view references once the view hierarchy is gone.
		vp = null;
		mSubmit = null;
	}
	
	/**
	 * Hosting activities implement this to learn that the guide is done.
	 */
	public static interface OnNavSubmitListener {
		void onSubmit(SplashNavFragment1 fragment);
	}
}
