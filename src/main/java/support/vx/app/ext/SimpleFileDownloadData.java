/*
 * Downloads one URL into a temporary file under a storage directory and can resume a partly saved
 * file with an HTTP Range request. The outer object keeps the download directory path in settings.
 * On create it deletes the directory saved from the last session, then picks a new one on first
 * use. newSimpleDownloader builds a SimpleDownloader, and execute wraps the caller's callback so
 * that events are posted to the UI thread and can be switched off. It then posts run() to a
 * network thread through SupportData. continueDownload posts run() again after a failure, and
 * cancel stops the transfer and closes the callback.
 */
package support.vx.app.ext;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.AvailableException;
import support.vx.lang.ConnectionFactory;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakHandler;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;
import support.vx.util.ContextUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.FileUtil;
import support.vx.util.IoUtil;
import support.vx.util.PrintUtil;

/**
 * <bold>Descriptions</bold><br>
 * 单文件下载.
 * <p>
 */
public class SimpleFileDownloadData extends ExternalSupportData {
    /**
     * Settings key under which the chosen download directory path is kept between sessions.
     */
    private static final String KEY_SIMPLE_DOWNLOAD_DIR = "key_simple_download_dir";

    /**
     * 下载文件存储目录.
     */
    private static final String SIMPLE_DOWNLOAD_DIR = "simple_download";

    /**
     * SimpleFileDownloadData<br>
     * 下载存储路径.
     */
    private String mDownloadDir;

    /**
     * SimpleFileDownloadData<br>
     * 类名.
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * SimpleFileDownloadData<br>
     * UI线程执行Handler.
     */
    private Handler mHandlerUi = WeakHandler.create(true, this, null);

    @Override
    public void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        // Null when no path was saved, which makes getDownloadDir choose a directory later.
        mDownloadDir = settings.getString(KEY_SIMPLE_DOWNLOAD_DIR, null);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        // Writes the current path, which is null after onCreate or when no storage was found.
        settingsEditor.putString(KEY_SIMPLE_DOWNLOAD_DIR, mDownloadDir);
    }

    @Override
    public void onCreate() {
        // The old value must be read before the field is cleared, so the previous session's files
        // are removed and getDownloadDir has to choose a fresh directory on the next run().
        deleteOldDownloadDir(mDownloadDir);
        mDownloadDir = null;
        notifySettingsChanged();
    }

    /**
     * 删除上次的下载目录.
     *
     * @param oldDir 上次的下载目录
     */
    private void deleteOldDownloadDir(String oldDir) {
        // A null or empty path skips deletion, and any failure is only printed, so onCreate always
        // goes on to clear the field.
        if (!TextUtils.isEmpty(oldDir)) {
            try {
                Logx.d(mClassName + " 删除历史下载目录->" + oldDir);
                FileUtil.deleteFile(new File(oldDir));
                Logx.d(mClassName + " 历史下载目录删除 成功->" + oldDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取下载目录.
     *
     * @return 下载目录
     */
    private synchronized File getDownloadDir() {
        // Synchronized because run() calls this from network threads, and several downloaders
        // built by newSimpleDownloader share this object. A cached path whose directory no longer
        // exists is dropped, so a new one is chosen.
        if (mDownloadDir != null) {
            File checkFile = new File(mDownloadDir);
            if (!checkFile.exists()) {
                mDownloadDir = null;
            }
        }

        if (mDownloadDir == null) {
            mDownloadDir = getCurrentMaxDownloadDir();

            if (mDownloadDir != null) {
                // A settings change is signalled only when a new non-null path was found, so a
                // null result is not reported.
                notifySettingsChanged();
            }
        }

        // Returns a new File for the cached path on each call, or null when no storage directory
        // could be found.
        return (mDownloadDir != null) ? new File(mDownloadDir) : null;
    }

    /**
     * 获取当前剩余空间最大的可用下载目录.
     *
     * @return 目录
     */
    private String getCurrentMaxDownloadDir() {
        File storageDir = FileUtil.getMaxDir();
        String downloadDir;

        // With no usable storage the user gets a toast on the UI thread and null is returned;
        // run() then fails with an IllegalStateException.
        if (storageDir == null) {
            notifyNoAvailableStorageFound();
            downloadDir = null;
        } else {
            // The path is the storage root from FileUtil.getMaxDir plus "simple_download". It is
            // returned even when createDir fails, because that failure is only printed.
            File downloadDirFile = new File(storageDir, SIMPLE_DOWNLOAD_DIR);
            downloadDir = downloadDirFile.getAbsolutePath();

            Logx.d(mClassName + " 找到下载目录:%s", downloadDir);

            try {
                FileUtil.createDir(downloadDirFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return downloadDir;
    }

    /**
     * 没有可用的存储空间.
     */
    private void notifyNoAvailableStorageFound() {
        // This runs on the network thread through run() and getDownloadDir, so the toast is posted
        // to the UI handler instead of being shown directly.
        mHandlerUi.post(new Runnable() {
            @Override
            public void run() {
                String tmp = "未找到可用的存储设备或者存储设备剩余空间不足。";
                Toast.makeText(ContextUtil.getApplicationContext(), tmp, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 指定url创建SimpleDownloader.<br>
     * 需要调用{@link SimpleDownloader#execute(SimpleDownloaderCallback)}执行下载.
     *
     * @param url       下载URL
     * @param available 依赖对象
     * @return SimpleDownloader
     */
    public SimpleDownloader newSimpleDownloader(String url,
                                                Available available) {
        // Only builds the downloader; nothing is fetched until execute is called on it.
        SimpleDownloader downloader = new SimpleDownloader(this, available);
        downloader.setDownloadUrl(url);
        return downloader;
    }

    private static SimpleDownloaderCallback create(SimpleDownloaderCallback callback) {
        // Returns a weak wrapper when Objects.isWeakInThread is true for the callback, and
        // otherwise the same instance. execute compares identity to tell the two cases apart.
        return Objects.isWeakInThread(callback) ? new WeakSimpleDownloaderCallback(callback) : callback;
    }

    /**
     * 下载回调.
     */
    public interface SimpleDownloaderCallback {

        /**
         * 运行中的回调.
         *
         * @param downloader   下载者
         * @param download     已下载
         * @param totalContent 总数
         */
        void onProgress(SimpleDownloader downloader, long download, long totalContent);

        /**
         * 未知的异常出现的回调.
         *
         * @param downloader 下载者
         * @param exception  异常
         */
        void onException(SimpleDownloader downloader, Exception exception);

        /**
         * 当可用检查出现异常.
         *
         * @param downloader        下载者
         * @param availableException 异常
         */
        void onAvailableException(SimpleDownloader downloader,
                                  Exception availableException);

        /**
         * 当文件下载完成回调.
         *
         * @param downloader 下载者
         */
        void onSuccess(SimpleDownloader downloader);
    }

    /**
     * 单文件下载器.
     */
    public static class SimpleDownloader implements Runnable, Available {

        /**
         * DownloadData 对象.
         */
        private final SimpleFileDownloadData mDownloadData;

        /**
         * 依赖对象.
         */
        private final Available mAvailable;

        //noinspection FieldCanBeLocal
        private String mClassName = getClass().getSimpleName();

        /**
         * 支持库对象.
         */
        private SupportData mData = SupportData.getInstance();

        /**
         * 下载URL.
         */
        private String mDownloadUrl;

        /**
         * 下载路径. 完成后同时是本地路径.
         */
        private File mDownloadPath;

        /**
         * 回调对象.
         */
        private CloseableSimpleDownloaderCallbackImpl mCallback;

        /**
         * 要下载的内容长度.
         */
        private long mContentLength;

        /**
         * 当前已经下载的大小.
         */
        private long mCurrentDownloadSize;

        /**
         * Last-Modify.
         */
        private String mLastModify;

        /**
         * 正在下载标志.
         */
        private boolean mStart;

        /**
         * 下载完成.
         */
        private boolean mComplete;

        /**
         * 取消下载.
         */
        private boolean mCancelled;

        private SimpleDownloader(SimpleFileDownloadData downloadData,
                                 Available available) {
            mDownloadData = downloadData;
            // The given dependency is wrapped by AvailableUtil.createAvailable, and isAvailable
            // combines it with the cancel flag.
            mAvailable = AvailableUtil.createAvailable(available);
        }

        /**
         * 设置下载URL.
         *
         * @param url 下载URL
         */
        public void setDownloadUrl(String url) {
            mDownloadUrl = url;
        }

        /**
         * 获取下载URL.
         *
         * @return 下载URL
         */
        public String getDownloadUrl() {
            return mDownloadUrl;
        }

        public File getDownloadPath() {
            // Null until run() creates the temp file. It changes whenever a run starts over from
            // zero, and after onSuccess it names the finished file.
            return mDownloadPath;
        }

        /**
         * 开始执行下载. 下载是一个异步的行为. 需要等待回调方法回调.
         *
         * @param callback 回调.
         */
        public void execute(SimpleDownloaderCallback callback) {
            SimpleDownloaderCallback weakCallback = SimpleFileDownloadData.create(callback);

            // Only a callback that is held strongly, not wrapped weakly, is passed to
            // ClassUtil.needStaticMemberObject.
            if (weakCallback == callback) {
                ClassUtil.needStaticMemberObject(callback);
            }

            // Each downloader can be executed once; a second call throws IllegalAccessError. Later
            // attempts go through continueDownload.
            if (mCallback != null) {
                throw new IllegalAccessError("already execute");
            }

            mCallback = new CloseableSimpleDownloaderCallbackImpl(weakCallback);
            // A first progress event of 0 with total Long.MAX_VALUE is sent before the network
            // task is posted, because no response has given a length yet.
            mCallback.onProgress(this, 0, Long.MAX_VALUE);

            mData.postNetworkRunnable(this);
        }

        public void continueDownload() {
            Logx.d("continueDownload start:" + mStart + ", mComplete:" + mComplete);

            // Reposts run() only when no attempt is running and the download is not complete.
            // Setting mStart before posting keeps a second quick call from posting twice. The
            // saved size and Last-Modified stay as they are, so run() can resume.
            if (!(mStart || mComplete)) {
                mStart = true;
                mData.postNetworkRunnable(this);
            }
        }

        private void reset() {
            // Clears the resume state but keeps mDownloadPath. A zero size makes run() create a
            // new temp file.
            mCurrentDownloadSize = 0;
            mContentLength = 0;
            mLastModify = null;
        }

        @Override
        public void run() {
            mStart = true;
            HttpURLConnection conn = null;

            try {
                // Checks availability at each stage: before setup, after opening the connection
                // and before copying. An AvailableException thrown here goes to
                // onAvailableException, not onException.
                AvailableUtil.assertAvailable(this);

                // Resuming needs all three values: a Last-Modified value, which is kept only when
                // the server offered byte ranges, a positive length and some bytes already saved.
                // If any is missing, the download starts over.
                if (EmptyUtil.isEmpty(mLastModify)
                        || mContentLength <= 0
                        || mCurrentDownloadSize <= 0) {
                    Logx.d("reset mLastModify:" + mLastModify + ", contentLength:" + mContentLength +
                            ", currentDownloadSize:" + mCurrentDownloadSize);
                    reset();
                }

                // Also starts over when the file on disk no longer matches the recorded size. For
                // example, 4096 bytes recorded but a 3000-byte file, or a deleted file, resets the
                // state.
                if (mCurrentDownloadSize > 0
                        && (mDownloadPath == null
                        || !mDownloadPath.exists()
                        || mDownloadPath.length() != mCurrentDownloadSize)) {
                    Logx.d("reset mLastModify:" + mLastModify + ", contentLength:" + mContentLength +
                            ", currentDownloadSize:" + mCurrentDownloadSize + ", file:" + mDownloadPath);

                    if (mDownloadPath != null) {
                        if (!mDownloadPath.exists()) {
                            Logx.d("file not exists " + mDownloadPath);
                        } else {
                            Logx.d("file length " + mDownloadPath.length() + " >>" + mDownloadPath);
                        }
                    }

                    reset();
                }

                // After either reset the size is 0, so a new temp file named with the
                // "simple_download" prefix and ".simple" suffix is created in the download
                // directory.
                if (mCurrentDownloadSize == 0) {
                    File downloadPathParent = mDownloadData.getDownloadDir();

                    if (downloadPathParent == null) {
                        throw new IllegalStateException("没有找到可用的下载存储目录.");
                    }

                    mDownloadPath = File.createTempFile(SIMPLE_DOWNLOAD_DIR, ".simple", downloadPathParent);
                }

                Logx.d(mClassName + " %s download to->%s current download size:" + mCurrentDownloadSize,
                        mDownloadUrl, mDownloadPath.getAbsolutePath());

                URL url = new URL(mDownloadUrl);
                conn = ConnectionFactory.open(url);

                AvailableUtil.assertAvailable(this);

                // Resume request: if 4096 bytes are saved this sends "bytes=4096-" for the rest.
                // If-Unmodified-Since carries the saved Last-Modified, so a changed file should
                // answer 412.
                if (mCurrentDownloadSize > 0) {
                    conn.setRequestProperty("If-Unmodified-Since", mLastModify);
                    conn.setRequestProperty("Range", "bytes=" + mCurrentDownloadSize + "-");
                }

                conn.setRequestProperty("Cache-Control", "no-cache");

                final HttpURLConnection connDebug = conn;
                // The request headers are printed inside getDelayMessage, so the printing happens
                // only when Logx asks for the message. The returned string is empty.
                Logx.d(new Logx.DelayMessage() {
                    @Override
                    public String getDelayMessage() {
                        PrintUtil.printHeaders(connDebug.getRequestProperties());
                        return "";
                    }
                });

                // Reading the status code sends the request. All status handling below depends on
                // it.
                int statusCode = conn.getResponseCode();

                final HttpURLConnection responseConnDebug = conn;
                Logx.d(new Logx.DelayMessage() {
                    @Override
                    public String getDelayMessage() {
                        PrintUtil.printHeaders(responseConnDebug);
                        return "";
                    }
                });

                // A 200 response carries the whole body, even when a Range was asked for. Any
                // partial file is deleted and the state reset before the new length is recorded. A
                // length of -1 from getContentLength leaves mContentLength at or below 0, so a
                // later attempt cannot resume.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (mDownloadPath != null && mDownloadPath.exists()) {
                        mDownloadPath.delete();
                    }

                    reset();
                    mContentLength = conn.getContentLength();

                    // Last-Modified is kept only when Accept-Ranges is "bytes". Otherwise it is
                    // null, which makes the check at the top of the next run() start over.
                    if ("bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"))) {
                        mLastModify = conn.getHeaderField("Last-Modified");
                    } else {
                        mLastModify = null;
                    }
                } else if (statusCode == HttpURLConnection.HTTP_PARTIAL) {
                    // A 206 response is used only if the local file still has exactly the recorded
                    // size and the length is known. Otherwise the state is reset before throwing,
                    // so the next attempt downloads from zero.
                    if (mDownloadPath == null
                            || !mDownloadPath.exists()
                            || mDownloadPath.length() != mCurrentDownloadSize
                            || mContentLength <= 0) {
                        reset();
                        throw new IllegalStateException("status code is " + conn.getResponseCode() +
                                ", continue to download fail. local file not exists or length error.");
                    }
                } else {
                    // 412 means the file changed since the saved Last-Modified, so the state is
                    // reset for a full download. Any other status keeps the state, so a retry can
                    // still resume.
                    if (statusCode == HttpURLConnection.HTTP_PRECON_FAILED) {
                        reset();
                    }

                    throw new IllegalStateException("status code is " + conn.getResponseCode());
                }

                InputStream is = conn.getInputStream();
                AvailableUtil.assertAvailable(this);

                // The total passed on is the full length recorded from the 200 response, not only
                // the remaining part. SimpleCopyProgress adds the bytes already saved.
                long contentLength = mContentLength;
                SimpleCopyProgress progressInfo = new SimpleCopyProgress(mCurrentDownloadSize, contentLength);
                // The final flag is true only when saved bytes exist, which tells the copy whether
                // this is a resumed transfer into the same file.
                IoUtil.copy(is, mDownloadPath, this, progressInfo, mCurrentDownloadSize > 0);

                // mComplete is set before onSuccess, so a later continueDownload no longer reposts
                // the task.
                mComplete = true;
                mCallback.onSuccess(this);
            } catch (AvailableException availableException) {
                // All events pass through the closeable wrapper, so after cancel these reports are
                // dropped.
                mCallback.onAvailableException(this, availableException);
            } catch (Exception e) {
                mCallback.onException(this, e);
            } finally {
                // The connection is closed on success, failure and cancellation alike.
                IoUtil.close(conn);
            }

            // Cleared once the attempt ends, whatever the result, so continueDownload can post a
            // new attempt.
            mStart = false;
        }

        /**
         * 取消下载.
         */
        public void cancel() {
            // The flag makes isAvailable false, which stops the copy and the next availability
            // check. The cancel report is sent before close, since a closed callback drops every
            // event, and close also silences any later report from the running run().
            mCancelled = true;
            mCallback.onAvailableException(SimpleDownloader.this, new AvailableException());
            IoUtil.close(mCallback);
        }

        public boolean isComplete() {
            return mComplete;
        }

        @Override
        public boolean isAvailable() {
            // False once cancel has been called or the wrapped dependency is unavailable. This
            // object is passed to IoUtil.copy as its Available.
            return !mCancelled && AvailableUtil.isAvailable(mAvailable);
        }

        /**
         * 拷贝progress信息.
         */
        private class SimpleCopyProgress extends ProgressInfo {

            /**
             * 之前已经下载的内容大小.
             */
            private final long mContinueSize;

            public SimpleCopyProgress(final long continuePosition,
                                      long length) {
                // continuePosition is the byte count already on disk from earlier attempts. The
                // maximum is the full content length.
                mContinueSize = continuePosition;
                setMax(length);
            }

            @Override
            protected void onUpdate() {
                super.onUpdate();
                // getProgress counts only this attempt's bytes, so the saved offset is added. For
                // example, 4096 saved plus 1000 copied records 5096, which the next run() compares
                // with the file length.
                mCurrentDownloadSize = mContinueSize + getProgress();
                mCallback.onProgress(SimpleDownloader.this, mContinueSize + getProgress(), getMax());
            }
        }
    }

    /**
     * Holds the caller's callback through a WeakReference. Once it has been collected, each event
     * is dropped without notice.
     */
    private static class WeakSimpleDownloaderCallback implements SimpleDownloaderCallback {

        private WeakReference<SimpleDownloaderCallback> mCallbackRef;

        public WeakSimpleDownloaderCallback(SimpleDownloaderCallback callback) {
            mCallbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onProgress(SimpleDownloader downloader, long download, long totalContent) {
            SimpleDownloaderCallback callback = mCallbackRef.get();

            if (callback != null) {
                callback.onProgress(downloader, download, totalContent);
            }
        }

        @Override
        public void onException(SimpleDownloader downloader, Exception exception) {
            SimpleDownloaderCallback callback = mCallbackRef.get();

            if (callback != null) {
                callback.onException(downloader, exception);
            }
        }

        @Override
        public void onAvailableException(SimpleDownloader downloader,
                                         Exception availableException) {
            SimpleDownloaderCallback callback = mCallbackRef.get();

            if (callback != null) {
                callback.onAvailableException(downloader, availableException);
            }
        }

        @Override
        public void onSuccess(SimpleDownloader downloader) {
            SimpleDownloaderCallback callback = mCallbackRef.get();

            if (callback != null) {
                callback.onSuccess(downloader);
            }
        }
    }

    /**
     * Posts every event to the UI thread through its handler, so the caller's methods run on the
     * main thread even though run() works on a network thread. Arguments are captured as finals
     * for the posted Runnable.
     */
    private static class SimpleDownloaderCallbackImpl implements SimpleDownloaderCallback {

        /**
         * 回调对象.
         */
        private SimpleDownloaderCallback mCallback;

        /**
         * UI线程执行.
         */
        private Handler mHandlerUi = WeakHandler.create(true, this, null);

        public SimpleDownloaderCallbackImpl(SimpleDownloaderCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onProgress(final SimpleDownloader downloader,
                               final long download,
                               final long totalContent) {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onProgress(downloader, download, totalContent);
                }
            });
        }

        @Override
        public void onException(final SimpleDownloader downloader,
                                final Exception exception) {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onException(downloader, exception);
                }
            });
        }

        @Override
        public void onAvailableException(final SimpleDownloader downloader,
                                         final Exception availableException) {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onAvailableException(downloader, availableException);
                }
            });
        }

        @Override
        public void onSuccess(final SimpleDownloader downloader) {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(downloader);
                }
            });
        }
    }

    /**
     * Adds a closed flag that each event checks on the calling thread before posting. After close,
     * events are only logged. A Runnable that was already posted before close is still delivered.
     */
    private static class CloseableSimpleDownloaderCallbackImpl
            extends SimpleDownloaderCallbackImpl
            implements Closeable {

        /**
         * 已经关闭标志.
         */
        private boolean mClosed;

        public CloseableSimpleDownloaderCallbackImpl(SimpleDownloaderCallback callback) {
            super(callback);
        }

        /**
         * 关闭回调, 之后的回调将被忽略.
         */
        @Override
        public void close() throws IOException {
            mClosed = true;
        }

        @Override
        public void onProgress(SimpleDownloader downloader,
                               long download,
                               long totalContent) {
            if (mClosed) {
                Logx.d("callback closed");
            } else {
                Logx.d("onProgress download:%s, total:%s", download, totalContent);
                super.onProgress(downloader, download, totalContent);
            }
        }

        @Override
        public void onException(SimpleDownloader downloader,
                                final Exception exception) {
            if (mClosed) {
                Logx.d("callback closed");
            } else {
                // The stack trace is printed inside getDelayMessage, so it is written only when
                // Logx builds the message.
                Logx.d(new Logx.DelayMessage() {
                    @Override
                    public String getDelayMessage() {
                        exception.printStackTrace();
                        return "";
                    }
                });

                super.onException(downloader, exception);
            }
        }

        @Override
        public void onAvailableException(SimpleDownloader downloader,
                                         Exception availableException) {
            if (mClosed) {
                Logx.d("callback closed");
            } else {
                super.onAvailableException(downloader, availableException);
            }
        }

        @Override
        public void onSuccess(SimpleDownloader downloader) {
            if (mClosed) {
                Logx.d("callback closed");
            } else {
                super.onSuccess(downloader);
            }
        }
    }
}
