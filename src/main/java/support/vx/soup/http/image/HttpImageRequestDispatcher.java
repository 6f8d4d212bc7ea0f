/*
 * Answers image requests in three stages: the memory cache on the caller's thread, then the disk
 * cache on the background thread, then the network on the network thread. A stage is posted only
 * while the request is still available. The memory key covers URL, size, scale type, config and
 * oval size, whereas the disk file is named by the MD5 hex of the URL alone. Downloads are written
 * to a .tmp file and renamed into place. A lock per URL lets a waiting request reuse a file that
 * another request has just fetched. Decoding samples, then scales or crops, then optionally clips
 * to an oval.
 */
package support.vx.soup.http.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import support.vx.app.SupportData;
import support.vx.imageloader.ImageManagerData;
import support.vx.lang.Available;
import support.vx.lang.AvailableException;
import support.vx.lang.ProgressInfo;
import support.vx.lang.StringPool;
import support.vx.soup.RequestDispatcher;
import support.vx.soup.ResponseListener;
import support.vx.soup.SimpleRequest;
import support.vx.util.BitmapUtil.ScaleType;
import support.vx.util.IoUtil;

/**
 * Loads an image from its URL through three stages, like the API dispatchers: the memory cache
 * (on the caller's thread), the disk cache (background thread) and the network (network thread).
 * Each bitmap is decoded to the requested size and scale type and kept in memory under that size;
 * the downloaded file is kept on disk under its URL. Every request first gets a non-final MEMORY
 * response (with the bitmap already in memory, if any) unless memory finishes it; then one final
 * response with the bitmap or the exception.
 */
public class HttpImageRequestDispatcher implements RequestDispatcher<HttpImageRequestDispatcher.ImageRequest, HttpImageRequestDispatcher.ImageResponse> {

    /**
     * Timeouts in milliseconds for image downloads: 10 s to connect and 20 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * When true, a memory hit does not end the request and both disk checks are skipped, so the
     * image is always downloaded again.
     */
    private final boolean mRefreshForce;

    /**
     * Only the Builder subclasses create dispatchers, so each dispatcher's refresh mode is fixed
     * when it is created.
     */
    private HttpImageRequestDispatcher(boolean refreshForce) {
        mRefreshForce = refreshForce;
    }

    /**
     * Makes a dispatcher for one display call.
     */
    public static abstract class Builder {

        public abstract HttpImageRequestDispatcher build();

        /**
         * Uses the memory and disk copies when there are any.
         */
        public static class Normal extends Builder {

            @Override
            public HttpImageRequestDispatcher build() {
                return new HttpImageRequestDispatcher(false);
            }
        }

        /**
         * Always downloads the image again; a copy in memory is only shown while loading.
         */
        public static class RefreshForce extends Builder {

            @Override
            public HttpImageRequestDispatcher build() {
                return new HttpImageRequestDispatcher(true);
            }
        }
    }

    /**
     * What to load and the size to decode it to.
     */
    public static class ImageRequest extends SimpleRequest {

        private final String mUrl;
        private final int mBestWidth;
        private final int mBestHeight;
        private final ScaleType mScaleType;
        private final Bitmap.Config mConfig;
        /**
         * A value of zero or less on both oval fields means no oval; a positive value caps that
         * side of the output.
         */
        private final int mOvalMaxWidth;
        private final int mOvalMaxHeight;

        public ImageRequest(Available available, String url, int bestWidth, int bestHeight, ScaleType scaleType,
                            Bitmap.Config config, int ovalMaxWidth, int ovalMaxHeight) {
            super(available);
            mUrl = url;
            mBestWidth = bestWidth;
            mBestHeight = bestHeight;
            mScaleType = scaleType;
            mConfig = config;
            mOvalMaxWidth = ovalMaxWidth;
            mOvalMaxHeight = ovalMaxHeight;
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * Every field that changes the decoded pixels is part of the key, e.g. url "u" gives
         * "u#100x100#CROP#ARGB_8888#0x0". A thumbnail and a full-size copy of one URL therefore
         * never replace each other in memory.
         */
        private String getMemoryKey() {
            return mUrl + "#" + mBestWidth + "x" + mBestHeight + "#" + mScaleType + "#" + mConfig
                    + "#" + mOvalMaxWidth + "x" + mOvalMaxHeight;
        }
    }

    /**
     * Carries a bitmap, download progress or an exception, together with the stage that produced
     * the response.
     */
    public static class ImageResponse implements support.vx.soup.Response {

        private final Bitmap mBitmap;
        private final ProgressInfo mProgressInfo;
        private final Exception mException;
        private final From mFrom;

        public ImageResponse(Bitmap bitmap, ProgressInfo progressInfo, Exception exception, From from) {
            mBitmap = bitmap;
            mProgressInfo = progressInfo;
            mException = exception;
            mFrom = from;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public ProgressInfo getProgressInfo() {
            return mProgressInfo;
        }

        public Exception getException() {
            return mException;
        }

        public From getFrom() {
            return mFrom;
        }
    }

    private static ImageManagerData getImageManagerData() {
        return SupportData.getInstance().getImageManagerData();
    }

    @Override
    public void dispatchRequest(final ImageRequest request, final ResponseListener<ImageRequest, ImageResponse> listener) {
        // A hit finishes the request at once, on the caller's thread, unless refresh is forced.
        Bitmap bitmap = getImageManagerData().getMemoryCache().get(request.getMemoryKey());
        if (bitmap != null && !mRefreshForce) {
            listener.onResponse(request, new ImageResponse(bitmap, null, null, From.MEMORY), true);
            return;
        }
        // With a forced refresh this non-final response carries the cached bitmap to show while
        // loading; otherwise the bitmap is null.
        listener.onResponse(request, new ImageResponse(bitmap, null, null, From.MEMORY), false);
        if (request.getUrl() == null) {
            // no picture: ends as a failed load does, so the displayer shows its placeholder
            listener.onResponse(request, new ImageResponse(null, null, new IOException("no url"), From.NETWORK), true);
            return;
        }
        // The check inside the runnable drops a request whose owner stopped being available while
        // the runnable waited in the queue.
        SupportData.getInstance().postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                if (request.isAvailable()) {
                    doDisk(request, listener);
                }
            }
        });
    }

    private void doDisk(final ImageRequest request, final ResponseListener<ImageRequest, ImageResponse> listener) {
        // A disk miss and a forced refresh both continue on the network queue.
        if (!mRefreshForce && loadFromDisk(request, listener, From.DISK)) {
            return;
        }
        SupportData.getInstance().postNetworkRunnable(new Runnable() {
            @Override
            public void run() {
                if (request.isAvailable()) {
                    doNetwork(request, listener);
                }
            }
        });
    }

    /**
     * @return true when the file was there and a final response has been delivered
     */
    private boolean loadFromDisk(ImageRequest request, ResponseListener<ImageRequest, ImageResponse> listener, From from) {
        // The file name depends only on the URL, so every decoded size of one image is made from
        // the same downloaded file.
        File file = getDiskFile(request.getUrl());
        if (!file.exists()) {
            return false;
        }
        Bitmap bitmap;
        try {
            bitmap = decode(file, request);
        } catch (Exception e) {
            // an unreadable copy is dropped, so the image is downloaded again
            e.printStackTrace();
            file.delete();
            return false;
        }
        // The bitmap is stored under the size-specific key, so a later request of the same size is
        // answered from memory.
        getImageManagerData().getMemoryCache().put(request.getMemoryKey(), bitmap);
        listener.onResponse(request, new ImageResponse(bitmap, null, null, from), true);
        return true;
    }

    private void doNetwork(final ImageRequest request, final ResponseListener<ImageRequest, ImageResponse> listener) {
        // one download of a URL at a time; a request that waited for another download of the same
        // URL takes its file
        synchronized (StringPool.intern("image#" + request.getUrl())) {
            // Checked again after the lock is acquired, because the request may have been dropped
            // while another download of this URL held it.
            if (!request.isAvailable()) {
                return;
            }
            // A request that waited for another download of this URL finds that file here and
            // skips its own download; a forced refresh downloads regardless.
            if (!mRefreshForce && loadFromDisk(request, listener, From.DISK)) {
                return;
            }
            Bitmap bitmap;
            try {
                // Download and decode both run under the lock, so a second request for the same
                // URL waits until the file is complete and renamed.
                File file = download(request, listener);
                bitmap = decode(file, request);
            } catch (AvailableException e) {
                // the view was given another image; nobody waits for this one
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // A failure ends the request with a final NETWORK response that carries the
                // exception and no bitmap.
                listener.onResponse(request, new ImageResponse(null, null, e, From.NETWORK), true);
                return;
            }
            getImageManagerData().getMemoryCache().put(request.getMemoryKey(), bitmap);
            listener.onResponse(request, new ImageResponse(bitmap, null, null, From.NETWORK), true);
        }
    }

    private File download(final ImageRequest request, final ResponseListener<ImageRequest, ImageResponse> listener) throws Exception {
        File file = getDiskFile(request.getUrl());
        // The bytes go to "<md5>.tmp" in the same directory, so the cache file under the real name
        // only appears once the copy has finished.
        File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
        URLConnection conn = new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // the file itself is the cache; the HTTP cache would only hold a second copy
            conn.setUseCaches(false);
            if (conn instanceof HttpURLConnection) {
                // Only 200 is accepted; any other status fails before anything is written to the
                // temporary file.
                int statusCode = ((HttpURLConnection) conn).getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("status code is " + statusCode + " for " + request.getUrl());
                }
            }
            InputStream is = conn.getInputStream();
            try {
                // Each update goes out as a non-final response holding a new ProgressInfo built
                // from the current max and progress, so the listener does not share the object
                // that keeps changing.
                ProgressInfo progressInfo = new ProgressInfo() {
                    @Override
                    protected void onUpdate() {
                        super.onUpdate();
                        ProgressInfo progress = new ProgressInfo(getMax(), getProgress());
                        listener.onResponse(request, new ImageResponse(null, progress, null, From.NETWORK), false);
                    }
                };
                // getContentLength returns -1 when the server sends no length, and that value is
                // passed on as the maximum.
                progressInfo.setMax(conn.getContentLength());
                IoUtil.copy(is, tmpFile, request, progressInfo);
            } finally {
                IoUtil.close(is);
            }
        } finally {
            if (conn instanceof HttpURLConnection) {
                // Runs in the finally block, so the connection is closed after a failed status or
                // a failed copy as well.
                IoUtil.close((HttpURLConnection) conn);
            }
        }
        // A failed move removes the temporary copy and fails the download, so no partial file
        // stays behind.
        if (!tmpFile.renameTo(file)) {
            tmpFile.delete();
            throw new IOException("cannot move " + tmpFile + " to " + file);
        }
        return file;
    }

    private static File getDiskFile(String url) {
        return new File(getImageManagerData().getDiskCacheDir(), md5(url));
    }

    private static String md5(String text) {
        try {
            // Hashing the UTF-8 bytes of the URL gives a fixed 32-character lowercase hex string
            // that is usable as a file name whatever characters the URL contains.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high half first; masking with 0xf drops the sign
                // extension of negative bytes, e.g. byte -1 gives "ff".
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes the file to the request's size: CROP fills bestWidth x bestHeight and cuts off what
     * is outside the centre, any other scale type fits the whole image inside that box without
     * enlarging it. With an oval size the result is cut to an oval no larger than that size.
     */
    private static Bitmap decode(File file, ImageRequest request) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels; a file BitmapFactory
        // cannot read leaves the width or height at zero or below and is rejected.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            throw new IOException("not an image: " + request.getUrl());
        }

        boolean crop = request.mScaleType == ScaleType.CROP;
        float scaleX = 1f * request.mBestWidth / srcWidth;
        float scaleY = 1f * request.mBestHeight / srcHeight;
        // CROP takes the larger ratio so the image covers the box; other types take the smaller
        // ratio so it fits. E.g. 800x600 into 200x200 gives scaleX 0.25 and scaleY 0.333, so CROP
        // uses 0.333 and fit uses 0.25.
        float scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);

        int sampleSize = 1;
        // Doubles the sample size while the decoded image would still be no smaller than needed.
        // With scale 0.25, sizes 2 and 4 pass and 8 stops, so 800x600 decodes as 200x150; with
        // 0.333 the result is 2. A scale of 0.5 or more keeps 1, and zero best sizes skip the
        // loop.
        while (scale > 0f && scale * sampleSize * 2 <= 1f) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = request.mConfig;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + request.getUrl());
        }

        if (crop) {
            bitmap = cropCenter(bitmap, request.mBestWidth, request.mBestHeight, request.mConfig);
        } else {
            // Sampling only divides by powers of two, so the exact fit is done here; fit of 1 or
            // more leaves a small image unenlarged. The 200x150 from above gives fit min(1, 1.33)
            // = 1 and stays unchanged.
            float fit = Math.min(1f * request.mBestWidth / bitmap.getWidth(), 1f * request.mBestHeight / bitmap.getHeight());
            if (fit < 1f) {
                // Math.max keeps a very thin image from rounding to a zero side, which
                // createScaledBitmap does not accept.
                int width = Math.max(1, Math.round(bitmap.getWidth() * fit));
                int height = Math.max(1, Math.round(bitmap.getHeight() * fit));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // createScaledBitmap can return the same object, and recycling it then would free
                // the bitmap that is being returned.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
        }

        if (request.mOvalMaxWidth > 0 || request.mOvalMaxHeight > 0) {
            // The oval never exceeds the bitmap on either side, e.g. a 200x150 bitmap with oval
            // max 100x0 gives a 100x150 oval.
            int width = request.mOvalMaxWidth > 0 ? Math.min(bitmap.getWidth(), request.mOvalMaxWidth) : bitmap.getWidth();
            int height = request.mOvalMaxHeight > 0 ? Math.min(bitmap.getHeight(), request.mOvalMaxHeight) : bitmap.getHeight();
            bitmap = ovalCenter(bitmap, width, height);
        }
        return bitmap;
    }

    private static Bitmap cropCenter(Bitmap source, int width, int height, Bitmap.Config config) {
        // If the size already matches, the source is returned as it is and is not recycled.
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, centerCropMatrix(source, width, height), paint);
        // The source is recycled after drawing; decode keeps only the returned bitmap, so nothing
        // touches the source again.
        source.recycle();
        return output;
    }

    private static Bitmap ovalCenter(Bitmap source, int width, int height) {
        // Always ARGB_8888, whatever config the request asked for, so the corners outside the oval
        // can be transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The shader fills the oval with the centre-cropped source; CLAMP repeats the edge pixels
        // wherever the matrix leaves the source short.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(centerCropMatrix(source, width, height));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        source.recycle();
        return output;
    }

    private static Matrix centerCropMatrix(Bitmap source, int width, int height) {
        // Scales by the larger ratio so the source covers the target, then shifts by half the
        // overflow. E.g. 400x300 into 200x200 scales by 0.667 to about 267x200 and shifts x by
        // about -33 and y by 0.
        float scale = Math.max(1f * width / source.getWidth(), 1f * height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        return matrix;
    }
}
