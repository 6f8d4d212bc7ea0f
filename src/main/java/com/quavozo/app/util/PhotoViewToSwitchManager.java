/*
 * Opens a full-screen, swipeable picture viewer over the current activity. Each constructor builds
 * a list of Picture entries; the URL constructor wraps one URL in a one-item list. It then adds a
 * PhotoFragment to android.R.id.content on the back stack, so Back removes the viewer. The
 * fragment puts a PhotoAdapter into a SimpleViewPager and keeps an "n/total" label in step with
 * the selected page. Each page is a zoomable PhotoView, and a single tap on it presses Back. The
 * context must be a SupportActivity, because it is cast to one for the fragment manager and for
 * Back.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.widget.SimpleViewPager;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.BitmapUtil;
import support.vx.widget.photoview.PhotoView;

public class PhotoViewToSwitchManager {
    /**
     * Cast to SupportActivity both for the fragment transaction and for the single-tap Back on
     * each page.
     */
    public Context mContext;

    /**
     * item is the zero-based index of the picture to open first.
     */
    public PhotoViewToSwitchManager(List<Picture> pictureList, Context context, int item) {
        mContext = context;
        switchToPhotoView(item, pictureList);
    }

    public PhotoViewToSwitchManager(String url, Context context) {
        mContext = context;
        ArrayList<Picture> pictureList = new ArrayList<>();
        Picture picture = new Picture();
        picture.url = url;
        pictureList.add(picture);
        switchToPhotoView(0, pictureList);
    }

    private void switchToPhotoView(int item, List<Picture> mPicture) {
        PhotoAdapter photoAdapter = new PhotoAdapter(mPicture);
        PhotoFragment photoFragment = new PhotoFragment();
        // The adapter and start index are passed through setters, not fragment arguments. A
        // fragment that the system recreates therefore has neither, and onCreateView handles that
        // case.
        photoFragment.setPhotoAdapter(photoAdapter);
        photoFragment.setCurrentItem(item);
        ((SupportActivity) mContext).getSupportFragmentManager().beginTransaction().add(android.R.id.content, photoFragment).addToBackStack(null).commit();
    }

    // public static: the support library refuses to add a fragment it could not recreate
    public static class PhotoFragment extends SupportFragment {

        private TextView pageText;

        private PhotoAdapter mPhotoAdapter;
        /**
         * Zero-based index of the page to open first.
         */
        private int mCurrentItem;

        public void setPhotoAdapter(PhotoAdapter photoAdapter) {
            mPhotoAdapter = photoAdapter;
        }

        public void setCurrentItem(int item) {
            mCurrentItem = item;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (mPhotoAdapter == null) {
                // Recreated by the system without its pictures: close it instead of showing an empty pager.
                getSupportActivity().getSupportFragmentManager().popBackStack();
                return null;
            }
            // Inflated without a parent, so the layout's root parameters are not applied against
            // the container.
            View view = LayoutInflater.from(getSupportActivity())
                    .inflate(R.layout.picture_manager_layout, null);
            SimpleViewPager pager = (SimpleViewPager) findViewByID(view, R.id.page);
            pageText = (TextView) findViewByID(view, R.id.pageText);

            pager.setBackgroundColor(Color.BLACK);
            pager.setAdapter(mPhotoAdapter);
            pager.setCurrentItem(mCurrentItem);
            // The label is one-based, and the int addition runs before the string joins. For
            // example, start item 2 of 5 pictures gives 2 + 1 = 3 and shows "3/5".
            pageText.setText(mCurrentItem + 1 + "/" + mPhotoAdapter.getCount());
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Uses the same one-based format as the first label, so selecting page index 0
                    // shows "1/total".
                    pageText.setText(arg0 + 1 + "/" + mPhotoAdapter.getCount());
                }
            });
            return view;
        }
    }

    /**
     * Shows the loading or result bitmap when one is given, and the default banner drawable
     * otherwise. Progress updates are ignored.
     */
    private static class DisplayerImageView extends Displayer<ImageView> {

        @Override
        protected void onShowProgress(ImageView container, ProgressInfo progressInfo, Bitmap loadedBitmap, Exception e, From from) {
        }

        @Override
        protected void onShowLoading(ImageView container, Bitmap loadingBitmap, Exception e, From from) {
            if (loadingBitmap != null) {
                container.setImageBitmap(loadingBitmap);
            } else {
                container.setImageResource(R.drawable.default_loading_banner_news);
            }
        }

        @Override
        protected void onShowEnd(ImageView container, Bitmap resultBitmap, Exception e, From from) {
            if (resultBitmap != null) {
                container.setImageBitmap(resultBitmap);
            } else {
                container.setImageResource(R.drawable.default_loading_banner_news);
            }
        }
    }

    /**
     * Declared as an inner class so that each page can reach mContext for the single-tap Back.
     */
    private class PhotoAdapter extends PagerAdapter {


        List<Picture> pictureList;

        public PhotoAdapter(List<Picture> pictureList) {
            this.pictureList = pictureList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page's key object is its view, so removing the object removes the page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pictureList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is created for every page that is instantiated; views are not
            // reused.
            PhotoView roundImageView = new PhotoView(container.getContext());
            String url = pictureList.get(position).url;
            MainData mainData = (MainData) MainData.getInstance();
            // The load target is twice the real screen size in each dimension, scaled to fit
            // inside it. For example, a 1080x1920 screen asks for 2160x3840.
            int width = 2 * mainData.getScreenRealWidth();
            int height = 2 * mainData.getScreenRealHeight();
            ImageLoader.display(url, roundImageView, width, height, BitmapUtil.ScaleType.INSIDE, new DisplayerImageView());
            roundImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    ((SupportActivity) mContext).onBackPressed();
                    // A confirmed single tap acts as Back, which pops the viewer fragment off the
                    // back stack.
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double-tap events are reported as handled by returning true.
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }
            });
            container.addView(roundImageView);
            return roundImageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Matches instantiateItem, which returns the page view itself as the key.
            return view == o;
        }
    }
}
