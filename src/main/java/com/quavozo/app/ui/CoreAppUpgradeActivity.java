/*
 * Shows an upgrade dialog that cannot be dismissed, downloads a new APK and hands it to the
 * installer, reporting each step in the confirm button's label. onCreateSupport takes the title,
 * description and URL either from saved state or from an AppUpgradeInfo removed from MainData's
 * temporary store. The first click creates an AppUpgrade that downloads the file and then installs
 * it. AppUpgrade holds the activity and views only through weak references and receives both
 * downloader and installer callbacks. A cancelled install comes back through onActivityResult,
 * which rewires the button to reinstall or to download again, depending on whether a finished
 * download exists.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.AppUpgradeInfo;

import java.io.File;
import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.ext.ApkManagerData;
import support.vx.app.ext.SimpleFileDownloadData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.util.AvailableUtil;

public class CoreAppUpgradeActivity extends SupportActivity {

    /**
     * Shared app data, used here only for its temporary store, which carries the upgrade info
     * object from the launching Intent.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Set only by the first click in onCreateSupport; onActivityResult reads it to decide whether
     * a completed download can be reinstalled. AppUpgrade instances created by reset or by the
     * re-download branch are not stored here.
     */
    private AppUpgrade mAppUpgrade;

    /**
     * Kept as fields so that onSaveInstanceState can rebuild the dialog without the info object,
     * which is removed from the temporary store when the dialog is first created.
     */
    private String mTitle;
    private String mContent;
    private String mUrl;

    public static final String EXTRA_UPGRADE_INFO = "extra_upgrade_info";

    private static final String STATE_UPGRADE_TITLE = "state_upgrade_title";
    private static final String STATE_UPGRADE_CONTENT = "state_upgrade_content";
    private static final String STATE_UPGRADE_URL = "state_upgrade_url";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_UPGRADE_TITLE, mTitle);
        outState.putString(STATE_UPGRADE_CONTENT, mContent);
        outState.putString(STATE_UPGRADE_URL, mUrl);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.core_app_upgrade_dialog);

        // The saved URL key marks a restore. On a fresh start the info is read without a null
        // check, so the launching code must have stored it under EXTRA_UPGRADE_INFO.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_UPGRADE_URL)) {
            mTitle = savedInstanceState.getString(STATE_UPGRADE_TITLE);
            mContent = savedInstanceState.getString(STATE_UPGRADE_CONTENT);
            mUrl = savedInstanceState.getString(STATE_UPGRADE_URL);
        } else {
            AppUpgradeInfo info = (AppUpgradeInfo) mData.getTmpMemoryData().removeIntentObject(getIntent(), EXTRA_UPGRADE_INFO);
            // The title is a formatted resource string filled with the new version name.
            mTitle = getString(R.string.core_app_upgrade_dialog_title, info.versionName);
            mContent = info.description;
            mUrl = info.downUrl;
        }

        TextView text = findViewByID(R.id.title);
        text.setText(mTitle);
        TextView content = findViewByID(R.id.content);
        content.setText(mContent);

        final FrameLayout btnOk = findViewByID(R.id.btnOk);
        final TextView btnOkText = findViewByID(btnOk, R.id.btnOkText);

        // The first click starts the download; download disables the button at once, so repeated
        // taps do not reach the single-use check on the same instance.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppUpgrade = new AppUpgrade(CoreAppUpgradeActivity.this, btnOk, btnOkText);
                mAppUpgrade.download(mUrl);
            }
        });
    }


    /**
     * Replaces the button listener with one that starts a fresh AppUpgrade download of the same
     * URL; called from AppUpgrade.onException.
     */
    private void reset() {
        final FrameLayout btnOk = findViewByID(R.id.btnOk);
        final TextView btnOkText = findViewByID(btnOk, R.id.btnOkText);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppUpgrade(CoreAppUpgradeActivity.this, btnOk, btnOkText).download(mUrl);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the installer's request code is handled here; any other code goes to the
        // superclass.
        if (requestCode == ApkManagerData.REQUEST_CODE_INSTALL_APK) {
            // 安装流程回调
            Logx.d("REQUEST_CODE_INSTALL_APK requestCode:" + requestCode + "->resultCode:" + resultCode);
            // A cancelled install leaves the dialog open, because back is ignored, so the button
            // is rewired here to let the user retry.
            if (resultCode == RESULT_CANCELED) {
                final FrameLayout btnOk = findViewByID(R.id.btnOk);
                final TextView btnOkText = findViewByID(btnOk, R.id.btnOkText);

                // A stored AppUpgrade whose downloaded file still exists can retry just the
                // install; otherwise a new AppUpgrade downloads the file again from the start.
                if (mAppUpgrade != null && mAppUpgrade.isDownloadComplete()) {
                    // 下载完毕
                    btnOkText.setText("安装失败，重新安装");
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAppUpgrade.startToIntallApk();
                        }
                    });
                } else {
                    btnOkText.setText("升级失败，重新下载");
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AppUpgrade(CoreAppUpgradeActivity.this, btnOk, btnOkText).download(mUrl);
                        }
                    });
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // 此对话框无法取消
    }


    /**
     * Runs one download-and-install cycle and acts as the callback for both the downloader and the
     * APK installer.
     */
    private static class AppUpgrade implements Available, SimpleFileDownloadData.SimpleDownloaderCallback,
            ApkManagerData.InstallApkCallback {

        /**
         * Tokens shared by every AppUpgrade. Each new download or install stores a fresh object
         * here, and the Available built at the same time compares against it, so an older
         * instance's Available reports false once a newer one has started.
         */
        private static Object mDownloadAvailable;
        private static Object mInstallApkAvailable;

        /**
         * Weak references keep a running download from holding the activity or its views; the
         * getters return null once these are collected.
         */
        private WeakReference<CoreAppUpgradeActivity> mActivity;
        private WeakReference<View> mBtnOk;
        private WeakReference<TextView> mBtnOkText;
        private SimpleFileDownloadData.SimpleDownloader mDownloader;
        /**
         * Makes download usable at most once per instance; a second call throws.
         */
        private boolean mHasExecute;

        public AppUpgrade(CoreAppUpgradeActivity activity, View btnOk,
                          TextView btnOkText) {
            mActivity = new WeakReference<>(activity);
            mBtnOk = new WeakReference<>(btnOk);
            mBtnOkText = new WeakReference<>(btnOkText);
        }

        private void download(String url) {
            if (mHasExecute) {
                throw new IllegalAccessError("AppUpgrade只能执行一次");
            }
            mHasExecute = true;

            // Disables the button while downloading, so this instance cannot be triggered again.
            getBtnOk().setClickable(false);

            final Object downloadAvaObject = new Object();
            mDownloadAvailable = downloadAvaObject;
            Available available = new Available() {
                @Override
                public boolean isAvailable() {
                    return AppUpgrade.this.isAvailable() && mDownloadAvailable == downloadAvaObject;
                }
            };

            MainData data = (MainData) MainData.getInstance();
            SimpleFileDownloadData.SimpleDownloader downloader = data.getSimpleFileDownloadData()
                    .newSimpleDownloader(url, available);
            // Progress, failure and success are reported back to this instance's callback methods.
            downloader.execute(this);
        }

        private CoreAppUpgradeActivity getActivity() {
            return mActivity.get();
        }

        private View getBtnOk() {
            return mBtnOk.get();
        }

        private TextView getBtnOkText() {
            return mBtnOkText.get();
        }

        /**
         * True while the activity is still referenced and AvailableUtil reports it usable; both
         * phase tokens build on this check.
         */
        @Override
        public boolean isAvailable() {
            CoreAppUpgradeActivity dialog = getActivity();
            boolean b = AvailableUtil.isAvailable(dialog);
            return b;
        }

        /**
         * A percentage is shown only when both counts are positive, using integer division after
         * scaling by 100: 512 of 2048 bytes gives 51200 / 2048 = 25%. A zero or negative download
         * count shows the starting label, and an unknown total shows the label without a number.
         */
        @Override
        public void onProgress(SimpleFileDownloadData.SimpleDownloader downloader, long download, long total) {
            TextView textView = getBtnOkText();
            if (textView != null) {
                if (download <= 0) {
                    textView.setText("正在下载");
                } else {
                    if (download > 0 && total > 0) {
                        long percent = (download * 100) / total;
                        textView.setText("正在下载..." + percent + "%");
                    } else {
                        textView.setText("正在下载...");
                    }
                }
            }
        }

        /**
         * The button first gets reset's fresh-download listener, which is then overridden at once
         * by one that resumes this downloader, so a click continues the same transfer.
         */
        @Override
        public void onException(final SimpleFileDownloadData.SimpleDownloader downloader, Exception e) {
            e.printStackTrace();
            TextView textView = getBtnOkText();
            if (textView != null) {
                textView.setText("下载失败,点击重试");
                getActivity().reset();
                getBtnOk().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloader.continueDownload();
                    }
                });
            }
        }

        @Override
        public void onAvailableException(SimpleFileDownloadData.SimpleDownloader downloader, Exception e) {

        }

        /**
         * True only after onSuccess has stored the downloader and its file still exists on disk;
         * before success mDownloader is null.
         */
        public boolean isDownloadComplete() {
            if (mDownloader != null && mDownloader.getDownloadPath() != null && mDownloader.getDownloadPath().exists()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Installation starts as soon as the download finishes. The downloader is kept so that
         * startToIntallApk and isDownloadComplete can reach the file.
         */
        @Override
        public void onSuccess(SimpleFileDownloadData.SimpleDownloader downloader) {
            TextView textView = getBtnOkText();
            if (textView != null) {
                textView.setText("下载完成");
                mDownloader = downloader;
                startToIntallApk();
            }
        }

        /**
         * Needs mDownloader, which onSuccess sets. It is also reused by the retry listeners in
         * onApkInstallException and onActivityResult.
         */
        private void startToIntallApk() {
            getBtnOk().setClickable(false);

            MainData data = (MainData) MainData.getInstance();
            File apk = mDownloader.getDownloadPath();

            // A fresh install token means install callbacks from earlier AppUpgrade instances no
            // longer count as available.
            final Object attachObject = new Object();
            mInstallApkAvailable = attachObject;
            Available available = new Available() {
                @Override
                public boolean isAvailable() {
                    return AppUpgrade.this.isAvailable() && mInstallApkAvailable == attachObject;
                }
            };
            data.getApkManagerData().asyncInstallApk(apk, this, available);
        }

        @Override
        public void onApkInstallPrepare() {
            TextView textView = getBtnOkText();
            if (textView != null) {
                textView.setText("准备安装");
            }
        }

        @Override
        public void onApkInstallStart() {
            TextView textView = getBtnOkText();
            if (textView != null) {
                textView.setText("正在安装");
            }
        }

        /**
         * Re-enables the button, which was disabled when the install began, with a listener that
         * runs the install again on the same downloaded file.
         */
        @Override
        public void onApkInstallException(Exception e) {
            TextView textView = getBtnOkText();
            if (textView != null) {
                textView.setText("安装失败,点击重试");
                View btnOk = getBtnOk();
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startToIntallApk();
                    }
                });
                btnOk.setClickable(true);
            }
        }

    }

}
