/*
 * Exercises ImageLoader.display with local PNG files addressed by file URIs, so the network path
 * runs without a server. Every display call gets a fresh Recorder displayer, whose lists show
 * which source each finished load came from and which bitmap was shown while loading. Loads end on
 * other threads, so tests poll with idleUntil, stepping the main looper until a Recorder holds an
 * end. setUp waits for SupportData's init, since the memory cache is reached through its image
 * manager.
 */
package support.vx.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import support.vx.app.SupportData;
import support.vx.soup.http.image.From;
import support.vx.soup.http.image.HttpImageRequestDispatcher;
import support.vx.util.BitmapUtil;

/**
 * ImageLoader serves an image from the network once, then from memory, from disk when memory has
 * lost it, and again from the network when asked to refresh; a view shows only its latest image.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderCacheTest {

    /**
     * Keeps every loading bitmap and every end source in order; the bitmap and exception fields
     * hold only the last end.
     */
    private static class Recorder extends Displayer<ImageView> {
        final List<From> ends = new ArrayList<>();
        final List<Bitmap> loadingBitmaps = new ArrayList<>();
        Bitmap bitmap;
        Exception exception;

        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception exception, From from) {
            loadingBitmaps.add(bitmap);
        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
            ends.add(from);
            this.bitmap = bitmap;
            this.exception = exception;
        }
    }

    private ImageManagerData mImages;
    private String mUrl;

    @Before
    public void setUp() throws Exception {
        final SupportData data = SupportData.getInstance();
        idleUntil(data::isInitComplete);
        mImages = data.getImageManagerData();
        File png = File.createTempFile("picture", ".png");
        // An 80 by 60 image; its file URI is the URL for every display in the test.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        mUrl = png.toURI().toString();
    }

    /**
     * Same polling as in the other Robolectric tests: at most 10 seconds of real time, with 50 ms
     * of main-looper time and a 5 ms sleep each round.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Recorder display(String url, ImageView view, HttpImageRequestDispatcher.Builder builder) {
        Recorder recorder = new Recorder();
        // Fixed target of 40 by 30 with CROP scaling, so the first test can check the decoded
        // size; the two zeros are passed through as they stand.
        ImageLoader.display(url, view, 40, 30, 0, 0, BitmapUtil.ScaleType.CROP, recorder, builder);
        return recorder;
    }

    /** Views are held here: the loader holds them only weakly, as a window would hold them. */
    private final List<ImageView> mViews = new ArrayList<>();

    private ImageView newView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        mViews.add(view);
        return view;
    }

    /**
     * One URL is shown four times: from the source, from the memory cache, from disk once memory
     * is emptied, and from the source again with RefreshForce.
     */
    @Test
    public void networkThenMemoryThenDiskThenForcedRefresh() {
        final Recorder first = display(mUrl, newView(), null);
        idleUntil(() -> !first.ends.isEmpty());
        assertEquals("[NETWORK]", first.ends.toString());
        // 80 by 60 cropped to the requested 40 by 30 gives exactly 40 by 30.
        assertEquals(40, first.bitmap.getWidth());
        assertEquals(30, first.bitmap.getHeight());

        // a memory hit is shown at once, on the caller's thread
        Recorder second = display(mUrl, newView(), null);
        // No wait before this check: the memory hit has already ended when display returns.
        assertEquals("[MEMORY]", second.ends.toString());
        // The memory hit hands back the very same bitmap object.
        assertSame(first.bitmap, second.bitmap);

        // Only memory is emptied, so the next display has to find the image on disk.
        mImages.getMemoryCache().evictAll();
        final Recorder third = display(mUrl, newView(), null);
        idleUntil(() -> !third.ends.isEmpty());
        assertEquals("[DISK]", third.ends.toString());

        final Recorder refreshed = display(mUrl, newView(), new HttpImageRequestDispatcher.Builder.RefreshForce());
        // While the forced refresh loads, the bitmap now in memory from the disk load is shown as
        // its loading image.
        assertSame(third.bitmap, refreshed.loadingBitmaps.get(0));
        idleUntil(() -> !refreshed.ends.isEmpty());
        assertEquals("[NETWORK]", refreshed.ends.toString());
    }

    /**
     * Two loads bound to one view back to back: only the second may end, and the extra 300 ms
     * after it gives a late end of the first time to appear.
     */
    @Test
    public void aViewShowsOnlyTheImageAskedForLast() throws Exception {
        File other = File.createTempFile("other", ".png");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", other);
        ImageView view = newView();
        final Recorder replaced = display(mUrl, view, null);
        final Recorder latest = display(other.toURI().toString(), view, null);
        idleUntil(() -> !latest.ends.isEmpty());
        final long until = System.currentTimeMillis() + 300;
        // Waits 300 ms of real time while still running the looper.
        idleUntil(() -> System.currentTimeMillis() > until);
        assertTrue(replaced.ends.isEmpty());
        assertEquals("[NETWORK]", latest.ends.toString());
    }

    @Test
    public void aMissingImageEndsWithTheErrorAndNoBitmap() {
        final Recorder recorder = display(new File("/no/such/picture.png").toURI().toString(), newView(), null);
        idleUntil(() -> !recorder.ends.isEmpty());
        assertNull(recorder.bitmap);
        assertNotNull(recorder.exception);
        // A failed load still ends once, reported as NETWORK, with a null bitmap and the exception
        // set.
        assertEquals("[NETWORK]", recorder.ends.toString());
    }
}
