/*
 * Loads an image from a URL into a view, either as an ImageView's content or as any View's
 * background, by funnelling many convenience overloads into one request sent through an
 * HttpImageRequestDispatcher. The overloads fill in defaults step by step: a missing displayer
 * becomes the shared default from SupportData, and a missing dispatcher builder becomes
 * Builder.Normal. ImageView calls bind under R.id.viewSrcTagId, while View calls bind under
 * R.id.viewBackgroundTagId. The generic display then settles scale type, bitmap config and target
 * size. It either dispatches at once through fixedDisplay or waits for the view's first pre-draw
 * with a real size.
 */
package support.vx.imageloader;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import support.vx.R;
import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.HttpImageRequestDispatcher;
import support.vx.soup.http.image.HttpImageRequestDispatcher.Builder;
import support.vx.util.AvailableUtil;
import support.vx.util.BitmapUtil.ScaleType;

@SuppressWarnings("unused")
public class ImageLoader {

    public static void display(@NonNull String srcUrl, @NonNull final ImageView imageView) {
        display(srcUrl, imageView, null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final View view) {
        display(srcUrl, view, null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final ImageView imageView, ScaleType scaleType) {
        // The cast picks the ImageView overload; a bare null would fit both the ImageView and the
        // View six-argument overloads, and neither is more specific because Displayer<ImageView>
        // is not a Displayer<View>.
        display(srcUrl, imageView, 0, 0, scaleType, (Displayer<ImageView>) null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final ImageView imageView,
                               ScaleType scaleType, final Displayer<ImageView> excludeDisplayer) {
        display(srcUrl, imageView, 0, 0, scaleType, excludeDisplayer);
    }

    public static void display(@NonNull String srcUrl, @NonNull final View view, ScaleType scaleType) {
        display(srcUrl, view, 0, 0, scaleType, null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final View view, ScaleType scaleType, final Displayer<View> excludeDisplayer) {
        display(srcUrl, view, 0, 0, scaleType, excludeDisplayer);
    }

    public static void display(@NonNull String srcUrl, @NonNull final ImageView imageView,
                               int bestWidth, int bestHeight, final ScaleType scaleType) {
        display(srcUrl, imageView, bestWidth, bestHeight, scaleType, (Displayer<ImageView>) null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final ImageView imageView,
                               int bestWidth, int bestHeight, final ScaleType scaleType,
                               final Displayer<ImageView> excludeDisplayer) {
        // Zero oval limits and a null builder flow on to the nine-argument overload, which swaps
        // the null builder for Builder.Normal.
        display(srcUrl, imageView, bestWidth, bestHeight, 0, 0, scaleType, excludeDisplayer, null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final ImageView imageView, int bestWidth, int bestHeight,
                               int ovalMaxWidth, int ovalMaxHeight, final ScaleType scaleType,
                               final Displayer<ImageView> excludeDisplayer) {
        display(srcUrl, imageView, bestWidth, bestHeight, ovalMaxWidth, ovalMaxHeight, scaleType, excludeDisplayer, null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final ImageView imageView, int bestWidth, int bestHeight,
                               int ovalMaxWidth, int ovalMaxHeight, final ScaleType scaleType,
                               final Displayer<ImageView> excludeDisplayer, Builder dispatcherBuilder) {
        // ImageView targets fall back to the ImageView-specific default displayer, unlike the View
        // path below, which uses getDefaultDisplayer.
        final Displayer<ImageView> finalDisplayer = (excludeDisplayer == null)
                ? SupportData.getInstance().getImageManagerData().getDefaultDisplayerImageView() : excludeDisplayer;
        final Builder finalDispatcherBuilder = (dispatcherBuilder == null) ? new Builder.Normal() : dispatcherBuilder;

        final int viewSrcTagId = R.id.viewSrcTagId;
        final HttpViewImageResponseListener<ImageView> listener = new HttpViewImageResponseListener<ImageView>()
                .withDisplayer(finalDisplayer);
        // A null bitmap config is passed so the generic overload chooses it from the oval limits.
        ImageLoader.display(srcUrl, imageView, bestWidth, bestHeight, ovalMaxWidth, ovalMaxHeight,
                scaleType, null, viewSrcTagId, listener, finalDispatcherBuilder);
    }

    public static void display(@NonNull String srcUrl, @NonNull final View view,
                               int bestWidth, int bestHeight, final ScaleType scaleType) {
        display(srcUrl, view, bestWidth, bestHeight, scaleType, (Displayer<View>) null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final View view, int bestWidth, int bestHeight, final ScaleType scaleType,
                               final Displayer<View> excludeDisplayer) {
        display(srcUrl, view, bestWidth, bestHeight, 0, 0, scaleType, excludeDisplayer, null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final View view, int bestWidth, int bestHeight,
                               int ovalMaxWidth, int ovalMaxHeight, final ScaleType scaleType,
                               final Displayer<View> excludeDisplayer) {
        display(srcUrl, view, bestWidth, bestHeight, ovalMaxWidth, ovalMaxHeight, scaleType, excludeDisplayer, null);
    }

    public static void display(@NonNull String srcUrl, @NonNull final View view, int bestWidth, int bestHeight,
                               int ovalMaxWidth, int ovalMaxHeight, final ScaleType scaleType,
                               final Displayer<View> excludeDisplayer, Builder dispatcherBuilder) {
        final Displayer<View> finalDisplayer = (excludeDisplayer == null)
                ? SupportData.getInstance().getImageManagerData().getDefaultDisplayer() : excludeDisplayer;
        final Builder finalDispatcherBuilder = (dispatcherBuilder == null) ? new Builder.Normal() : dispatcherBuilder;

        // Background loads use R.id.viewBackgroundTagId instead of viewSrcTagId; the id reaches
        // both the request and the Available token, so the two kinds of load are bound under
        // separate keys.
        final int viewSrcTagId = R.id.viewBackgroundTagId;
        final HttpViewImageResponseListener<View> listener = new HttpViewImageResponseListener<View>().withDisplayer(finalDisplayer);
        ImageLoader.display(srcUrl, view, bestWidth, bestHeight, ovalMaxWidth, ovalMaxHeight,
                scaleType, null, viewSrcTagId, listener, finalDispatcherBuilder);
    }

    /**
     * Callers reaching this overload directly must pass a non-null dispatcherBuilder, since it is
     * dereferenced without a check; the other overloads meet this by substituting Builder.Normal.
     */
    public static <T extends View> void display(@NonNull final String srcUrl, @NonNull final T view, int bestWidth, int bestHeight,
                                                int ovalMaxWidth, int ovalMaxHeight, ScaleType scaleType,
                                                Bitmap.Config useConfig, int viewSrcTagId, HttpViewImageResponseListener<T> listener,
                                                Builder dispatcherBuilder) {
        if (scaleType == null) {
            scaleType = ScaleType.CROP;
        }
        // Any positive oval limit selects ARGB_8888, which keeps an alpha channel, while plain
        // images use RGB_565, which has no alpha and takes two bytes per pixel instead of four.
        if (useConfig == null) {
            if (ovalMaxWidth > 0 || ovalMaxHeight > 0) {
                useConfig = Bitmap.Config.ARGB_8888;
            } else {
                useConfig = Bitmap.Config.RGB_565;
            }
        }

        // A non-positive best size means the view's current size is used, and each dimension falls
        // back on its own, so an explicit width can pair with a measured height.
        if (bestWidth <= 0) {
            bestWidth = view.getWidth();
        }
        if (bestHeight <= 0) {
            bestHeight = view.getHeight();
        }
        // Both sizes must be known to dispatch now; for example, bestWidth 200 with bestHeight 0
        // on an unmeasured 0x0 view goes to the deferred path below.
        if (bestWidth > 0 && bestHeight > 0) {
            fixedDisplay(srcUrl, view, bestWidth, bestHeight, ovalMaxWidth, ovalMaxHeight,
                    scaleType, useConfig, viewSrcTagId, listener, dispatcherBuilder.build());
        } else {
            // view is not measured yet, wait for the first pre-draw with a real size
            final String postUrl = srcUrl;
            // The view is held weakly so the listener registered on its ViewTreeObserver does not
            // keep it reachable while waiting for layout.
            final WeakObject<T> postView = WeakObject.create(view);
            final int postBestWidth = bestWidth;
            final int postBestHeight = bestHeight;
            final int postOvalMaxWidth = ovalMaxWidth;
            final int postOvalMaxHeight = ovalMaxHeight;
            final ScaleType postScaleType = scaleType;
            final Bitmap.Config postConfig = useConfig;
            final int postBindId = viewSrcTagId;
            final HttpViewImageResponseListener<T> postListener = listener;
            final Builder postDispatcherBuilder = dispatcherBuilder;
            // The Available token is created at call time, so the deferred load can be dropped if
            // the token stops being available before the view gets a size.
            final Available available = AvailableUtil.createAvailable(view, viewSrcTagId, new Object());
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    final T view = postView.get();
                    if (view != null) {
                        final ViewTreeObserver vto = view.getViewTreeObserver();
                        if (vto.isAlive()) {
                            // Once the token reports it is no longer available, the listener
                            // unregisters itself without loading anything.
                            final boolean isValid = available.isAvailable();
                            if (!isValid) {
                                vto.removeOnPreDrawListener(this);
                            } else {
                                int width = view.getWidth();
                                int height = view.getHeight();
                                // Pre-draw can fire while the view is still 0x0, so the listener
                                // stays registered until both sides are positive; continuing the
                                // example, a view measured at 300x400 yields width 200 (the
                                // explicit value) and height 400.
                                if (width > 0 && height > 0) {
                                    vto.removeOnPreDrawListener(this);

                                    width = (postBestWidth > 0) ? postBestWidth : width;
                                    height = (postBestHeight > 0) ? postBestHeight : height;
                                    // The dispatcher is built only here, so a deferred request
                                    // gets its dispatcher at pre-draw time instead of at the
                                    // original call.
                                    ImageLoader.fixedDisplay(postUrl, view, width, height, postOvalMaxWidth, postOvalMaxHeight,
                                            postScaleType, postConfig, postBindId, postListener, postDispatcherBuilder.build());
                                }
                            }
                        }
                    }
                    // Returning true lets the current draw pass go ahead whatever happened above.
                    return true;
                }
            });
        }
    }


    /**
     * Wraps the settled parameters into an HttpViewImageRequest and hands it to the dispatcher
     * together with the listener that shows the result; note that the oval limits come last in
     * create's argument order.
     */
    private static <T extends View> void fixedDisplay(@NonNull String srcUrl, @NonNull T view, int bestWidth, int bestHeight,
                                                      int ovalMaxWidth, int ovalMaxHeight, @NonNull ScaleType scaleType,
                                                      @NonNull Bitmap.Config useConfig, int viewSrcTagId, HttpViewImageResponseListener<T> listener,
                                                      HttpImageRequestDispatcher dispatcher) {
        final HttpViewImageRequest request = HttpViewImageRequest.create(srcUrl, view, bestWidth, bestHeight,
                scaleType, useConfig, viewSrcTagId, ovalMaxWidth, ovalMaxHeight);
        dispatcher.dispatchRequest(request, listener);
    }

}
