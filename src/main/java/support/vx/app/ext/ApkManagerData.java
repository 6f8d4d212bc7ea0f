/*
 * Installs an APK in the background by copying the source file into a fresh public temp file and
 * starting a package-archive VIEW intent for that copy from the top support activity.
 * asyncInstallApk builds an InstallApkTask and posts it to the shared background runner. The task
 * reports progress through the caller's callback, which may first be held weakly by
 * WeakInstallApkCallback and is always wrapped by SimpleInstallApkCallback so that each event is
 * posted through a UI handler. A per-instance lock lets only one task copy at a time.
 */
package support.vx.app.ext;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.lang.ref.WeakReference;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.WeakHandler;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;
import support.vx.util.IoUtil;

public class ApkManagerData extends ExternalSupportData {

	/**
	 * Request code passed to startActivityForResult for the installer activity, so that activity's
	 * onActivityResult can match the result.
	 */
	public static final int REQUEST_CODE_INSTALL_APK=10;
	private SupportData mData=SupportData.getInstance();
	private Handler mHandlerUi=WeakHandler.create(true,this,null);
	/**
	 * Shared by all InstallApkTask instances of this object, so temp-file creation, copying and
	 * intent building happen for one APK at a time.
	 */
	private Object mApkInstallLock=new Object();

	@Override
	public void onCreate() {
	}

	public void asyncInstallApk(final File apkFile,
								InstallApkCallback callback, 
								Available available) {
		// create returns a WeakInstallApkCallback when Objects.isWeakInThread accepts the
		// callback, and otherwise the same object. Because of this identity check,
		// needStaticMemberObject runs only for wrapped callbacks.
		InstallApkCallback _callback=create(callback);
		if (_callback!=callback) {
			ClassUtil.needStaticMemberObject(callback);
		}
		mData.postBackgroundRunnable(new InstallApkTask(apkFile,_callback,available));
	}
	
	private class InstallApkTask implements Runnable,Available {

		private final File mApkFile;
		private final InstallApkCallback mCallback;
		private final Available mAvailable;

		public InstallApkTask(File apkFile,
							  InstallApkCallback callback,
							  Available available) {
			mApkFile=apkFile;
			mCallback=new SimpleInstallApkCallback(callback);
			mAvailable=AvailableUtil.createAvailable(available);
		}

		@Override
		public void run() {
			try {
				// Prepare is reported before the task waits for the lock, so a caller may receive
				// it while another install is still copying.
				mCallback.onApkInstallPrepare();
				synchronized (mApkInstallLock) {
					// This check runs after the lock is acquired, so a task whose Available turned
					// false while it was queued or waiting stops here. Any Exception from this
					// check, from file creation or from the copy ends in onApkInstallException.
					AvailableUtil.assertAvailable(this);
					// The no-argument form means no custom error message and the default
					// ".publictmp" suffix. A null result means no public temp directory could be
					// obtained.
					final File apkTmpFile=mData.getPublicTmpDirData().createPublicTmpFile();
					if (apkTmpFile==null) {
						throw new ApkTmpFileCreateFailException();
					}
					Logx.d(mClassName+" install apk tmp file is "+apkTmpFile.getAbsolutePath());
					// The task is handed in as its own Available, and it answers through
					// mAvailable.
					IoUtil.copy(mApkFile, apkTmpFile, this,null);
					final Intent intent=new Intent("android.intent.action.VIEW");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkTmpFile), "application/vnd.android.package-archive");
					mCallback.onApkInstallStart();
					// The activity is started from a posted runnable after the lock is released,
					// so the next task may start copying before this intent launches. Launch
					// failures are caught inside the runnable because the outer catch no longer
					// covers that code.
					mHandlerUi.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								mData.getTopAvailableSupportActivity().startActivityForResult(intent, REQUEST_CODE_INSTALL_APK);
							} catch(Exception e) {
								mCallback.onApkInstallException(e);
							}
						}
					});
				}
			} catch (Exception e) {
				mCallback.onApkInstallException(e);
			}
		}

		@Override
		public boolean isAvailable() {
			return AvailableUtil.isAvailable(mAvailable);
		}
		
	}
	
	/**
	 * Re-posts each event through its own UI handler, so callers receive prepare, start and
	 * exception events from that handler rather than on the background thread.
	 */
	private static class SimpleInstallApkCallback implements InstallApkCallback {

		private final InstallApkCallback mCallback;
		private Handler mHandlerUi=WeakHandler.create(true,this,null);

		public SimpleInstallApkCallback(InstallApkCallback callback) {
			mCallback=callback;
		}

		@Override
		public void onApkInstallStart() {
			mHandlerUi.post(new Runnable() {
				
				@Override
				public void run() {
					mCallback.onApkInstallStart();
				}
			});
		}

		@Override
		public void onApkInstallException(final Exception e) {
			mHandlerUi.post(new Runnable() {
				
				@Override
				public void run() {
					mCallback.onApkInstallException(e);
				}
			});
		}

		@Override
		public void onApkInstallPrepare() {
			mHandlerUi.post(new Runnable() {
				
				@Override
				public void run() {
					mCallback.onApkInstallPrepare();
				}
			});
		}
	}
	
	
	// callback
	
	public static interface InstallApkCallback {
		public void onApkInstallPrepare();
		public void onApkInstallStart();
		public void onApkInstallException(Exception e);
	}
	
	private static InstallApkCallback create(InstallApkCallback callback) {
		return (Objects.isWeakInThread(callback)) 
				? new WeakInstallApkCallback(callback) : callback;
	}
	
	/**
	 * Holds the callback weakly; once the callback has been collected, every event is dropped
	 * without notice.
	 */
	private static class WeakInstallApkCallback implements InstallApkCallback {

		private WeakReference<InstallApkCallback> mCallbackRef;
		
		
		
		public WeakInstallApkCallback(InstallApkCallback callback) {
			mCallbackRef=new WeakReference<InstallApkCallback>(callback);
		}

		@Override
		public void onApkInstallPrepare() {
			InstallApkCallback callback=mCallbackRef.get();
			if (callback!=null) {
				callback.onApkInstallPrepare();
			}
		}

		@Override
		public void onApkInstallStart() {
			InstallApkCallback callback=mCallbackRef.get();
			if (callback!=null) {
				callback.onApkInstallStart();
			}
		}

		@Override
		public void onApkInstallException(Exception e) {
			InstallApkCallback callback=mCallbackRef.get();
			if (callback!=null) {
				callback.onApkInstallException(e);
			}
		}
		
	}
	
	// exception
	
	public static class ApkTmpFileCreateFailException extends Exception {

		private static final long serialVersionUID = -3054153335728222848L;
		
	}


}
