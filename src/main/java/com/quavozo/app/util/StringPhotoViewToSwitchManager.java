/*
 * Opens a full-screen, swipeable viewer for a list of image URLs on top of the current activity.
 * Constructing the manager does all the work: it builds a PhotoAdapter over the list, hands it and
 * the start position to a PhotoFragment, and adds that fragment over the activity's content view
 * on the back stack. Each page loads its URL into a PhotoView through ImageLoader, with
 * DisplayerImageView showing a placeholder until a bitmap arrives. A single tap closes the viewer
 * through the activity's back handling.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavozo.app.R;
import com.quavozo.app.widget.SimpleViewPager;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;
import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.BitmapUtil;
import support.vx.widget.photoview.PhotoView;

public class StringPhotoViewToSwitchManager {

    public Context mContext;

    /**
     * context must be a SupportActivity, since switchToPhotoView casts it to reach the fragment
     * manager. The viewer opens during construction.
     */
    public StringPhotoViewToSwitchManager(List<String> StringList, Context context, int position) {
        mContext = context;
        switchToPhotoView(position, StringList);
    }

    private void switchToPhotoView(int position, List<String> mString) {
        // The adapter shares the caller's list, while the arguments get a copy so the fragment can
        // rebuild its adapter after recreation.
        PhotoAdapter adapter = new PhotoAdapter(mString);

        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(PhotoFragment.ARG_URLS, new ArrayList<String>(mString));
        args.putInt(PhotoFragment.ARG_POSITION, position);
        fragment.setArguments(args);
        fragment.setPhotoAdapter(adapter);
        fragment.setCurrentItem(position);

        SupportActivity activity = (SupportActivity) mContext;
        // Adding over android.R.id.content stacks the viewer on top of the current screen.
        // addToBackStack lets the back key or a single tap remove it again.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();

    }

    private static class PhotoAdapter extends PagerAdapter {
        List<String> StringList;

        public PhotoAdapter(List<String> StringList) {
            this.StringList = StringList;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return StringList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView that is added to the container and returned as its own
            // page key. That is why isViewFromObject compares by identity and destroyItem removes
            // that same view.
            final PhotoView photoView = new PhotoView(container.getContext());

            String imageUrl = StringList.get(position);

            SupportData instance = SupportData.getInstance();
            // Decoding is capped at twice the real screen size; for example, a 1080 by 1920 screen
            // gives a bound of 2160 by 3840, scaled with INSIDE.
            int maxWidth = instance.getScreenRealWidth() * 2;
            int maxHeight = instance.getScreenRealHeight() * 2;

            DisplayerImageView imageView = new DisplayerImageView();

            ImageLoader.display(imageUrl, photoView,
                    maxWidth,
                    maxHeight,
                    BitmapUtil.ScaleType.INSIDE,
                    imageView);
            photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // The page's context must be the hosting SupportActivity; onBackPressed there
                    // pops the back-stack entry added in switchToPhotoView.
                    SupportActivity ac = (SupportActivity) photoView.getContext();
                    ac.onBackPressed();
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double taps are reported as handled and do nothing here, so only a confirmed
                    // single tap closes the viewer.
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }
            });
            container.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Adapter and start page are passed by setters and are also kept in the arguments, from which
     * they are rebuilt if the system recreates the fragment.
     */
    public static class PhotoFragment extends SupportFragment {

        static final String ARG_URLS = "urls";
        static final String ARG_POSITION = "position";

        private PhotoAdapter mPhotoAdapter;
        private int mCurrentItem;

        public void setPhotoAdapter(PhotoAdapter photoAdapter) {
            mPhotoAdapter = photoAdapter;
        }

        public void setCurrentItem(int currentItem) {
            mCurrentItem = currentItem;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            // The fields are empty when the system recreates the fragment, because the setters are
            // not called again. In that case the adapter and start page are rebuilt from the
            // arguments.
            if (mPhotoAdapter == null && args != null) {
                mPhotoAdapter = new PhotoAdapter(args.getStringArrayList(ARG_URLS));
                mCurrentItem = args.getInt(ARG_POSITION);
            }
            // The pager on a black background is the fragment's entire view.
            SimpleViewPager viewPager = new SimpleViewPager(getSupportActivity());
            viewPager.setBackgroundColor(Color.BLACK);
            viewPager.setAdapter(mPhotoAdapter);
            viewPager.setCurrentItem(mCurrentItem);
            return viewPager;
        }
    }

    /**
     * Both the loading and end states show the bitmap when there is one and the placeholder
     * drawable otherwise, so a failed load leaves the placeholder in place. Progress updates are
     * ignored.
     */
    private static class DisplayerImageView extends Displayer<ImageView> {

        @Override
        protected void onShowProgress(ImageView imageview, ProgressInfo progressInfo, Bitmap bitmap, Exception lastException, From lastFrom) {
        }

        @Override
        protected void onShowLoading(ImageView imageview, Bitmap bitmap, Exception lastException, From lastFrom) {
            if (bitmap != null) {
                imageview.setImageBitmap(bitmap);
            } else {
                imageview.setImageResource(R.drawable.default_loading_banner_news);
            }
        }

        @Override
        protected void onShowEnd(ImageView imageview, Bitmap bitmap, Exception lastException, From lastFrom) {
            if (bitmap != null) {
                imageview.setImageBitmap(bitmap);
            } else {
                imageview.setImageResource(R.drawable.default_loading_banner_news);
            }
        }
    }
}
