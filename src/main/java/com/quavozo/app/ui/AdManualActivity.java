/*
 * Lets the caller pick one of three ad placements and returns the choice with RESULT_OK as an
 * Intent extra under KEY_AD, then finishes. When mIsPlatFlag is non-null, each selection handler
 * shows a long toast instead and the activity stays open. A nested fragment shows a zoomable
 * PhotoView built from a drawable resource id.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.widget.photoview.PhotoView;

public class AdManualActivity extends SupportActivity {

    /**
     * Extra key under which the chosen AD_MAIN, AD_LIST or AD_SEARCH code is returned to the
     * caller.
     */
    public static final String KEY_AD = "ad";

    public static final int AD_MAIN = 1;
    public static final int AD_LIST = 2;
    public static final int AD_SEARCH = 3;

    private SupportBar mSupportBar;
    private ImageView mPreimg1;
    private ImageView mPreimg2;
    private ImageView mPreimg3;
    /**
     * Only its null-ness is tested: any non-null value blocks all three selection handlers.
     */
    private String mIsPlatFlag;

    private static class ScaleableImageViewFragment extends SupportFragment {

        private int mImageViewId;

        /**
         * Must be called before onCreateView, which reads mImageViewId once when it builds the
         * PhotoView.
         */
        private void setImageId(int id) {
            mImageViewId = id;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            PhotoView pv = new PhotoView(container.getContext());
            pv.setImageResource(mImageViewId);
            return pv;
        }
    }

    private void onSelectAdMain() {
        if (mIsPlatFlag != null) {
            Toast.makeText(this, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY_AD, AD_MAIN);
            // The caller receives this intent in its onActivityResult; finish() right after means
            // only one choice is ever returned.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void onSelectAdList() {
        if (mIsPlatFlag != null) {
            Toast.makeText(this, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY_AD, AD_LIST);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void onSelectAdSearch() {
        if (mIsPlatFlag != null) {
            Toast.makeText(this, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY_AD, AD_SEARCH);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
