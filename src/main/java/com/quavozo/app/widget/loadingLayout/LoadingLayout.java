/*
 * Overlays a content area with one of three state panels inflated from layout_common_loading: a
 * spinning loading image, a failure panel that passes taps to a retry callback, and an empty panel
 * with a message and an optional logo. Each constructor inflates the panels and then applies
 * loading_success, so a new instance starts hidden. Callers move it through states with
 * setLoadingStatus as their work progresses. Success hides the whole layout rather than showing a
 * panel.
 */
package com.quavozo.app.widget.loadingLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.app.R;

/**
 * 暂无数据默认 ImageView 显示的图片为-1时，表示不显示图片
 */
public class LoadingLayout extends RelativeLayout {
    private FrameLayout loading_layout;
    private FrameLayout loading_failed_layout;
    private FrameLayout empty_layout;
    private ImageView loading_iv;
    private TextView empty_info;
    private ImageView empty_logo;
    /**
     * Last state applied by setLoadingStatus; it reads loading_success right after construction
     * because initView applies that state.
     */
    private Status mCurrentStatus;
    private Context mContext;
    private OnRetryListener mListener;

    public enum Status {
        loading, loading_success, loading_failed, loading_empty
    }

    public LoadingLayout(Context context) {
        super(context);
        initView(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflating with this as the root makes the panels children of this layout, which is why
        // the findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_common_loading, this);
        loading_layout = (FrameLayout) findViewById(R.id.tips_on_loading);
        loading_failed_layout = (FrameLayout) findViewById(R.id.tips_loading_failed);
        loading_iv = (ImageView) findViewById(R.id.tip_iv_loading);
        empty_info = (TextView) findViewById(R.id.empty_info);
        empty_logo = (ImageView) findViewById(R.id.certificatePicture);
        empty_layout = (FrameLayout) findViewById(R.id.empty_layout);
        // Must come after the lookups, because setLoadingStatus touches all three panels and the
        // spinner image.
        setLoadingStatus(Status.loading_success);
        loading_failed_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setRetryListener may be called at any
                // point; with no listener set, a tap does nothing.
                if (mListener != null) {
                    mListener.retry();
                }
            }
        });
    }

    /**
     * 设置进度条页面的显示状态
     */
    public void setLoadingStatus(Status status) {
        // Each branch sets all three panels plus this layout, so at most one panel is visible, and
        // it also starts or stops the spinner. A null status throws from the switch.
        switch (status) {
            case loading:
                this.setVisibility(View.VISIBLE);
                empty_layout.setVisibility(View.GONE);
                loading_failed_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.VISIBLE);
                // A fresh rotate_forever animation is loaded on each entry into loading; the other
                // states clear it so the hidden image stops animating.
                setLoadingAnimation(true);
                mCurrentStatus = Status.loading;
                break;
            case loading_success:
                empty_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                loading_failed_layout.setVisibility(View.GONE);
                this.setVisibility(View.GONE);
                setLoadingAnimation(false);
                mCurrentStatus = Status.loading_success;
                break;
            case loading_failed:
                this.setVisibility(View.VISIBLE);
                empty_layout.setVisibility(View.GONE);
                loading_failed_layout.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                setLoadingAnimation(false);
                mCurrentStatus = Status.loading_failed;
                break;
            case loading_empty:
                this.setVisibility(View.VISIBLE);
                empty_layout.setVisibility(View.VISIBLE);
                loading_failed_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                setLoadingAnimation(false);
                mCurrentStatus = Status.loading_empty;
                break;
            default:
                break;
        }
    }

    /**
     * 设置暂无数据时显示的信息
     */
    public void setEmptyInfo(String string, int drawableId) {
        empty_info.setText(string);
        // Any negative id, not only -1, hides the logo with INVISIBLE, which keeps its space in
        // the layout; zero or higher goes to setImageResource.
        if (drawableId < 0) {
            empty_logo.setVisibility(View.INVISIBLE);
        } else {
            empty_logo.setVisibility(View.VISIBLE);
            empty_logo.setImageResource(drawableId);
        }
    }

    /**
     * 设置暂无数据时显示的信息
     */
    public void setEmptyInfo(String string) {
        // Changes only the text; the logo keeps the visibility and image last set by the
        // two-argument overload.
        empty_info.setText(string);
    }

    /**
     * 设置进度条的动画显示
     */
    private void setLoadingAnimation(boolean isShow) {
        if (isShow) {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_forever);
            loading_iv.setAnimation(anim);
        } else {
            loading_iv.clearAnimation();
        }
    }

    public Status getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * Called when the failure panel is tapped, so the caller can start loading again.
     */
    public interface OnRetryListener {
        public void retry();
    }

    public void setRetryListener(OnRetryListener listener) {
        mListener = listener;
    }
}
