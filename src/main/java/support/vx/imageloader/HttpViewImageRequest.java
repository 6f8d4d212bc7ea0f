package support.vx.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.WeakReference;

import support.vx.lang.Available;
import support.vx.soup.http.image.HttpImageRequestDispatcher;
import support.vx.util.AvailableUtil;
import support.vx.util.BitmapUtil.ScaleType;

/**
 * An image request bound to one tag slot of a view: creating it puts a new marker in the slot, so
 * the request stays available only until the next request (or pending display) on that slot.
 * The view is held weakly.
 */
public class HttpViewImageRequest extends HttpImageRequestDispatcher.ImageRequest {

    /**
     * Held weakly so a pending request does not keep the view or its activity alive; getView may
     * return null.
     */
    private final WeakReference<View> mViewRef;

    /**
     * Held here so the binding lives as long as the request.
     */
    private final Available mBinding;

    private HttpViewImageRequest(Available binding, String url, View view, int bestWidth, int bestHeight,
                                 ScaleType scaleType, Bitmap.Config config, int ovalMaxWidth, int ovalMaxHeight) {
        super(binding, url, bestWidth, bestHeight, scaleType, config, ovalMaxWidth, ovalMaxHeight);
        mBinding = binding;
        mViewRef = new WeakReference<View>(view);
    }

    public static HttpViewImageRequest create(String srcUrl, View view, int bestWidth, int bestHeight,
                                              ScaleType scaleType, Bitmap.Config useConfig, int viewSrcTagId,
                                              int ovalMaxWidth, int ovalMaxHeight) {
        // A fresh Object per call, so no two requests share a marker. The newest request on the
        // slot replaces the marker of any older one.
        Available binding = AvailableUtil.createAvailable(view, viewSrcTagId, new Object());
        return new HttpViewImageRequest(binding, srcUrl, view, bestWidth, bestHeight, scaleType, useConfig,
                ovalMaxWidth, ovalMaxHeight);
    }

    public View getView() {
        return mViewRef.get();
    }

    @Override
    public boolean isAvailable() {
        // Both must hold: this request's marker is still the slot's marker, and the base request
        // is still available.
        return AvailableUtil.isAvailable(mBinding) && super.isAvailable();
    }
}
