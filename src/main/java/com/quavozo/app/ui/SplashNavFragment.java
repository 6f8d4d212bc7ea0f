/*
 * Shows a swipeable first-run guide inside the splash screen and hands control back to the host
 * activity when the user leaves it. initViews builds mSize pages, each with its picture and a row
 * of position dots, and gives them to a ViewPagerAdapter. The adapter shows a quick-entry button
 * on the first page and a start button on the last. Either click records in shared preferences
 * that the guide has been seen, then calls goHome. goHome passes the fragment to the host's
 * OnNavSubmitListener.onSubmit.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavozo.app.R;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportFragment;

public class SplashNavFragment extends SupportFragment implements
        ViewPager.OnPageChangeListener {

    private View mSubmit;
    private ViewPagerAdapter vpAdapter;
    private ViewPager vp;
    private List<View> views;
    /**
     * The number of guide pages, which is also the number of dots on each page; initViews sets a
     * picture only for indexes 0 to 2.
     */
    private int mSize = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_activity, container, false);
        initViews(view);
        return view;

    }


    private void initViews(View view) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        views = new ArrayList<View>();

        // Each page is inflated with no parent; the pager attaches it later in instantiateItem.
        for (int i = 0; i < mSize; i++) {
            View viewItem = inflater.inflate(R.layout.yindao_new_n, null);
            ImageView imgV = (ImageView) findViewByID(viewItem, R.id.imgView);
            if (i == 0) {
                imgV.setImageResource(R.drawable.yindao_one_n);
            } else if (i == 1) {
                imgV.setImageResource(R.drawable.yindao_two_n);
            } else if (i == 2) {
                imgV.setImageResource(R.drawable.yindao_three_n);
            }

            // The dot row of page i highlights dot i.
            addBottomView((LinearLayout) findViewByID(viewItem, R.id.linerBottomLayout), i);


            views.add(viewItem);
        }

        vpAdapter = new ViewPagerAdapter(views, getActivity());
        vp = (ViewPager) view.findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);

        vp.setOnPageChangeListener(this);
    }

    class ViewPagerAdapter extends PagerAdapter {
        /**
         * Preference file holding the isFirstIn flag that setGuided writes.
         */
        private static final String SHAREDPREFERENCES_NAME = "first_pref";
        private List<View> views;
        private Activity activity;

        public ViewPagerAdapter(List<View> views, Activity activity) {
            this.views = views;
            this.activity = activity;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        public void finishUpdate(View container) {
        }

        /**
         * A null list counts as zero pages.
         */
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        /**
         * The page is added at index 0 of the pager. The same view is returned as the page key,
         * and isViewFromObject matches it by identity.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            View quick_in = container.findViewById(R.id.iv_quick_in);
            View start_in = container.findViewById(R.id.iv_start_in);
            // The first-page test comes before the last-page test, so a single page would show the
            // quick-entry button. With two pages, the second page is the last one and shows the
            // start button.
            if (position == 0) {
                quick_in.setVisibility(View.VISIBLE);
                start_in.setVisibility(View.GONE);
                quick_in.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        setGuided();
                        goHome();
                    }
                });
            } else if (position == views.size() - 1) {
                quick_in.setVisibility(View.GONE);
                start_in.setVisibility(View.VISIBLE);
                start_in.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        setGuided();
                        goHome();
                    }
                });
            } else {
                quick_in.setVisibility(View.GONE);
                start_in.setVisibility(View.GONE);
            }
            return views.get(position);
        }

        /**
         * 标记已看过引导页，isFirstIn置为false
         */
        private void setGuided() {
            // commit writes synchronously, so the flag is stored before goHome removes the guide.
            SharedPreferences preferences = activity.getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // 存入数据
            editor.putBoolean("isFirstIn", false);
            // 提交修改
            editor.commit();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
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
    }

    private void goHome() {
        FragmentActivity activity = getActivity();
        // Only a host that implements the listener hears about the submit; SplashActivity
        // implements it and removes this fragment there. Any other host only gets a log line.
        if (activity instanceof OnNavSubmitListener) {
            OnNavSubmitListener listener = (OnNavSubmitListener) activity;
            listener.onSubmit(this);
            Log.v("CCCCCCCCCCCCC", "\u901a\u8fc7....goHome()");
        } else {
            Log.v("mmmmmmmmmmmm", "\u901a\u8fc7....goHome()");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mSubmit != null) {
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof OnNavSubmitListener) {
                        OnNavSubmitListener listener = (OnNavSubmitListener) activity;
                        listener.onSubmit(SplashNavFragment.this);
                    }
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references into the destroyed view hierarchy.
        vp = null;
        mSubmit = null;
    }

    public interface OnNavSubmitListener {
        void onSubmit(SplashNavFragment fragment);
    }

    public void addBottomView(LinearLayout bottomLayout, int index) {
        // Clearing first keeps repeated calls from stacking dots. For example, index 1 with mSize
        // 2 gives one unselected dot followed by one selected dot, each with 15 px of right
        // padding.
        bottomLayout.removeAllViews();
        for (int i = 0; i < mSize; i++) {
            ImageView imaview = new ImageView(getSupportActivity());
            imaview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imaview.setPadding(0, 0, 15, 0);
            if (i == index) {
                imaview.setImageResource(R.drawable.yindao_select_true);
            } else {
                imaview.setImageResource(R.drawable.yindao_select_false);
            }
            bottomLayout.addView(imaview);
        }

    }


}
