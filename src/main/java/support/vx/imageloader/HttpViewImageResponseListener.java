package support.vx.imageloader;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import support.vx.soup.ResponseListener;
import support.vx.soup.http.image.HttpImageRequestDispatcher.ImageRequest;
import support.vx.soup.http.image.HttpImageRequestDispatcher.ImageResponse;

/**
 * Hands the responses of an HttpViewImageRequest to a Displayer on the UI thread, as long as the
 * request is still the view's current one: a non-final response with progress goes to
 * onShowProgress, any other non-final one to onShowLoading, the final one to onShowEnd.
 */
public class HttpViewImageResponseListener<T extends View> implements ResponseListener<ImageRequest, ImageResponse> {

    /**
     * Shared by all listeners; posts to the main thread.
     */
    private static final Handler HANDLER_UI = new Handler(Looper.getMainLooper());

    /**
     * Without a displayer every response is dropped.
     */
    private Displayer<T> mDisplayer;

    public HttpViewImageResponseListener<T> withDisplayer(Displayer<T> displayer) {
        mDisplayer = displayer;
        return this;
    }

    @Override
    public void onResponse(final ImageRequest request, final ImageResponse response, final boolean finish) {
        final int flag;
        // A final response counts as END even if it also carries progress.
        if (finish) {
            flag = Displayer.FLAG_SHOW_END;
        } else if (response.getProgressInfo() != null) {
            flag = Displayer.FLAG_SHOW_PROGRESS;
        } else {
            flag = Displayer.FLAG_SHOW_LOADING;
        }
        // Unwanted stages are dropped here, before any post to the UI thread.
        if (mDisplayer == null || !mDisplayer.isFlagShowSet(flag)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Only HttpViewImageRequest requests may reach this listener; any other request
                // fails the cast on the UI thread.
                show((HttpViewImageRequest) request, response, flag);
            }
        };
        // on the UI thread (a memory hit) the view is set at once, so a reused list row never
        // shows its old image for a frame
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            HANDLER_UI.post(show);
        }
    }

    private void show(HttpViewImageRequest request, ImageResponse response, int flag) {
        @SuppressWarnings("unchecked")
        T view = (T) request.getView();
        // Checked again at display time: a posted run may come after the view was collected or a
        // newer request took the slot. The stale image is then dropped.
        if (view == null || !request.isAvailable()) {
            return;
        }
        if (flag == Displayer.FLAG_SHOW_END) {
            // Per Displayer, a failed load arrives here with a null bitmap and the exception.
            mDisplayer.onShowEnd(view, response.getBitmap(), response.getException(), response.getFrom());
        } else if (flag == Displayer.FLAG_SHOW_PROGRESS) {
            mDisplayer.onShowProgress(view, response.getProgressInfo(), response.getBitmap(), response.getException(), response.getFrom());
        } else {
            mDisplayer.onShowLoading(view, response.getBitmap(), response.getException(), response.getFrom());
        }
    }
}
