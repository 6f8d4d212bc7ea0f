package support.vx.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import support.vx.app.ext.ExternalSupportData;
import support.vx.soup.http.image.From;
import support.vx.util.ContextUtil;
import support.vx.util.FileUtil;
import support.vx.util.ViewUtil;

/**
 * The image loader's shared state: the default displayers ImageLoader uses when a call gives
 * none, the memory cache of decoded bitmaps (an eighth of the heap) and the disk cache directory
 * of downloaded files.
 */
public class ImageManagerData extends ExternalSupportData {

    private static final String IMAGE_CACHE_DIR = "image";

    private Displayer<View> mDefaultDisplayer = new BackgroundDisplayer();
    private Displayer<ImageView> mDefaultDisplayerImageView = new ImageViewDisplayer();

    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;

    @Override
    public void onCreate() {
        // maxMemory() is in bytes, so this cache holds up to an eighth of the heap limit in bytes.
        // For example, a 256 MB limit gives 32 MB of pixels.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Pixel bytes, the same unit as maxSize. Without this override LruCache counts
                // each entry as 1, and the limit would become an entry count.
                return value.getRowBytes() * value.getHeight();
            }
        };
        mDiskCacheDir = new File(ContextUtil.getApplicationContext().getCacheDir(), IMAGE_CACHE_DIR);
        // A failure is only printed, so onCreate still completes and the memory cache stays
        // usable.
        try {
            FileUtil.createDir(mDiskCacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Displayer<View> getDefaultDisplayer() {
        return mDefaultDisplayer;
    }

    public void setDefaultDisplayer(Displayer<View> defaultDisplayer) {
        mDefaultDisplayer = defaultDisplayer;
    }

    public Displayer<ImageView> getDefaultDisplayerImageView() {
        return mDefaultDisplayerImageView;
    }

    public void setDefaultDisplayerImageView(Displayer<ImageView> defaultDisplayerImageView) {
        mDefaultDisplayerImageView = defaultDisplayerImageView;
    }

    public LruCache<String, Bitmap> getMemoryCache() {
        return mMemoryCache;
    }

    public File getDiskCacheDir() {
        return mDiskCacheDir;
    }

    /**
     * Shows the loaded bitmap (or the one already in memory while loading) as the view's
     * background.
     */
    private static class BackgroundDisplayer extends Displayer<View> {

        @Override
        protected void onShowLoading(View view, Bitmap bitmap, Exception exception, From from) {
            // While loading, the bitmap already in memory is shown at once. When there is none,
            // the current background stays.
            onShowEnd(view, bitmap, exception, from);
        }

        @Override
        protected void onShowEnd(View view, Bitmap bitmap, Exception exception, From from) {
            // A null bitmap, as after a failed load, leaves whatever the view shows.
            if (bitmap != null) {
                ViewUtil.setBackgroundWidthPadding(view, bitmap);
            }
        }
    }

    /**
     * Shows the loaded bitmap (or the one already in memory while loading) as the image view's
     * content.
     */
    private static class ImageViewDisplayer extends Displayer<ImageView> {

        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception exception, From from) {
            // As for backgrounds, a bitmap already in memory is shown during loading, and null
            // changes nothing.
            onShowEnd(view, bitmap, exception, from);
        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
