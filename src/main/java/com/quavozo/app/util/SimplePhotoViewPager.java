/*
 * Opens a full-screen pager of drawable resources over the current activity. Each constructor
 * builds a PhotoAdapter, hands it to a PhotoFragment and adds that fragment over the activity's
 * content on the back stack. The fragment also keeps the picture ids and start index in its
 * arguments, so it can rebuild the adapter if it is recreated. Each page is a PhotoView, and a
 * single tap triggers back to close the viewer.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quavozo.app.R;
import com.quavozo.app.widget.SimpleViewPager;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.widget.photoview.PhotoView;

public class SimplePhotoViewPager {
    public Context mContext;

    /**
     * The context must be a SupportActivity because switchToPhotoView casts it; position is the
     * first page shown.
     */
    public SimplePhotoViewPager(List<Integer> pictureList, Context context, int position){
        mContext = context;
        switchToPhotoView(position, pictureList);
    }

    /**
     * Single-picture form: wraps the id in a one-element list and starts at page 0.
     */
    public SimplePhotoViewPager(int picture, Context context) {
        mContext = context;
        List<Integer> pictureList = new ArrayList<Integer>();
        pictureList.add(picture);
        switchToPhotoView(0, pictureList);
    }

    /**
     * Adds the fragment over android.R.id.content and puts the transaction on the back stack, so
     * going back removes the viewer.
     */
    private void switchToPhotoView(int currentItem, List<Integer> mPicture) {
        PhotoAdapter photoViewAdapter = new PhotoAdapter(mPicture);
        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.setPhotoAdapter(photoViewAdapter);
        photoFragment.setCurrentItem(currentItem);
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle stores ArrayList<Integer>; these values are
        // read back only when the fragment has no adapter.
        args.putIntegerArrayList("pictures", new ArrayList<Integer>(mPicture));
        args.putInt("currentItem", currentItem);
        photoFragment.setArguments(args);

        ((SupportActivity) mContext).getSupportFragmentManager().beginTransaction().add(android.R.id.content, photoFragment).addToBackStack(null).commit();
    }

    /**
     * Adapter and current item are held in fields; the picture list and current item are also kept
     * in the arguments, so a fragment recreated by the system can rebuild them.
     */
    public static class PhotoFragment extends SupportFragment {
        private int mCurrentItem;
        private PhotoAdapter mPhotoAdapter;

        public void setPhotoAdapter(PhotoAdapter photoAdapter) {
            this.mPhotoAdapter = photoAdapter;
        }

        public void setCurrentItem(int currentItem) {
            mCurrentItem = currentItem;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            // An adapter set through the setter is lost when the system recreates the fragment, so
            // it is rebuilt here from the arguments.
            if (mPhotoAdapter == null && args != null) {
                mPhotoAdapter = new PhotoAdapter(args.getIntegerArrayList("pictures"));
                mCurrentItem = args.getInt("currentItem");
            }
            SimpleViewPager view = new SimpleViewPager(getSupportActivity());
            view.setBackgroundColor(getResources().getColor(R.color.black_transparent_50p));
            view.setAdapter(mPhotoAdapter);
            view.setCurrentItem(mCurrentItem);
            return view;
        }
    }

    private static class PhotoAdapter extends PagerAdapter {
        private List<Integer> pictureList;

        public PhotoAdapter(List<Integer> pictureList){
            this.pictureList = pictureList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pictureList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            // Pages show drawable resource ids, not file paths or URLs.
            int resId = pictureList.get(position);
            photoView.setImageResource(resId);
            // A confirmed single tap asks the activity to handle back, which closes the viewer;
            // returning true from the two double-tap callbacks marks those events as consumed.
            photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    ((SupportActivity) photoView.getContext()).onBackPressed();
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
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
            // An identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }
    }
}
