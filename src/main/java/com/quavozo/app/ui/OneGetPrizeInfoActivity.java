/*
 * Shows a fixed prize description screen with a titled bar and several links. Two link views start
 * other activities, and two underlined text links each overlay an example image on top of the
 * whole window. The overlay is a ScaleableImageViewFragment added to the back stack; it picks its
 * drawable from an int argument and closes itself on a single tap by calling the host's back
 * handling. open is the static way for other screens to start this one.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.widget.photoview.PhotoView;

public class OneGetPrizeInfoActivity extends SupportActivity {


    private View mLinkText1;
    private View mLinkText2;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_prize_info);
        SupportBar sb = new SupportBar(this);
        sb.getTitle().setText("奖品介绍");
        initView();
    }

    private void initView() {
        mLinkText1 = findViewById(R.id.linkText1);
        mLinkText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OneGetPrizeInfoActivity.this, AddSuperVipProtocolActivity.class);
                startActivity(intent);
            }
        });
        mLinkText2 = findViewById(R.id.linkText2);
        mLinkText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the next screen through ViewProtPicActivity's own static open helper
                // rather than an Intent built here.
                ViewProtPicActivity.open(OneGetPrizeInfoActivity.this);
            }
        });
        TextView vipLink = (TextView) findViewByID(R.id.vipLink);
        TextView receiptLink = (TextView) findViewByID(R.id.receiptLink);
        // The <u> tag passed through Html.fromHtml underlines the text so these views look like
        // links.
        vipLink.setText(Html.fromHtml("<u>VIP会员证书</u>"));
        receiptLink.setText(Html.fromHtml("<u>支付会员费用收据</u>"));
        vipLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 1 picks the certificate image and 2 the receipt image in the fragment below.
                showImageExample(1);
            }
        });
        receiptLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageExample(2);
            }
        });
    }

    private void showImageExample(int imageTag) {
        ScaleableImageViewFragment fragment = new ScaleableImageViewFragment();
        // The tag is kept in the fragment's arguments, so a recreated fragment shows the same
        // image.
        fragment.setImageTag(imageTag);
        // android.R.id.content is the window's content root, so the fragment covers the whole
        // layout; addToBackStack lets a back press remove it instead of closing the activity.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static class ScaleableImageViewFragment extends SupportFragment {

        // 1 shows the VIP certificate example, anything else the receipt example
        private void setImageTag(int imageTag) {
            Bundle args = new Bundle();
            args.putInt("image_tag", imageTag);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is built in code with no layout file; FIT_CENTER scales the whole image to
            // fit inside the container.
            PhotoView view = new PhotoView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // getArguments is only filled by setImageTag, so the fragment must be configured
            // through it before being added.
            if (getArguments().getInt("image_tag") == 1) {
                view.setImageResource(R.drawable.svip_example);
            } else {
                view.setImageResource(R.drawable.svip_receipt_example);
            }
            view.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A confirmed single tap acts like the back key, popping this fragment's back
                    // stack entry and returning to the description screen.
                    ScaleableImageViewFragment.this.getActivity().onBackPressed();
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Returning true marks double-tap events as handled by this listener.
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }
            });
            // The background colour comes from the black_transparent_50p resource and fills the
            // area around the fitted image.
            view.setBackgroundColor(getResources().getColor(R.color.black_transparent_50p));
            return view;
        }
    }

    /**
     * Starts this screen from any SupportActivity with a plain Intent that carries no extras.
     */
    public static void open(SupportActivity activity) {
        activity.startActivity(new Intent(activity, OneGetPrizeInfoActivity.class));
    }
}
