/*
 * Keeps a temp directory on the external storage returned by FileUtil.getMaxExternalDir and hands
 * out unique temp files in it. The path is persisted in settings, deleted and reset by onCreate,
 * and resolved lazily by getPublicTmpDir. When no external dir exists or the directory cannot be
 * created, the path stays null, a Toast is posted through the UI handler, and createPublicTmpFile
 * returns null.
 */
package support.vx.app.ext;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import support.vx.lang.Logx;
import support.vx.lang.WeakHandler;
import support.vx.util.ContextUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.FileUtil;

public class PublicTmpDirData extends ExternalSupportData {

	private static final String PUBLIC_TMP_DIR = "public_tmp_dir";
	private static final String KEY_PUBLIC_TMP_DIR="key_public_tmp_dir";
	private String mPublicTmpDir;
	private Handler mHandlerUi=WeakHandler.create(true,this,null);

	@Override
	public void onRestoreSettings(SharedPreferences preferences) {
		super.onRestoreSettings(preferences);
		mPublicTmpDir=preferences.getString(KEY_PUBLIC_TMP_DIR, null);
	}
	
	@Override
	public void onSaveSettings(SharedPreferences.Editor editor) {
		super.onSaveSettings(editor);
		editor.putString(KEY_PUBLIC_TMP_DIR, mPublicTmpDir);
	}

	@Override
	public void onCreate() {
		deleteOldPublicTmpDir(mPublicTmpDir);
		mPublicTmpDir=null;
		try {
			// Creates one file right away, so a missing card is reported at startup with this
			// message instead of the default. The file stays in the directory until the next
			// onCreate removes it.
			createPublicTmpFile("初始化sdcard异常");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 更新设置
		notifySettingsChanged();
	}
	
	private void deleteOldPublicTmpDir(String oldPublicTmpDir) {
		if (!TextUtils.isEmpty(oldPublicTmpDir)) {
			try {
				Logx.d(mClassName+" delete old public tmp dir:"+oldPublicTmpDir);
				FileUtil.deleteFile(new File(oldPublicTmpDir));
				Logx.d(mClassName+" success delete old public tmp dir:"+oldPublicTmpDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getCurrentMaxPublicTmpDir(String errorMessage) {
		File externalDir=FileUtil.getMaxExternalDir();
		String thisPublicTmpDir=null;
		// A missing external dir and a failed createDir both return null, so callers never get a
		// path to a directory that could not be made.
		if (externalDir==null) {
			notifyNoSdcardFound(errorMessage);
			thisPublicTmpDir=null;
		} else {
			File tmpDir=new File(externalDir,PUBLIC_TMP_DIR);
			// check dir
			thisPublicTmpDir=tmpDir.getAbsolutePath();
			Logx.d(mClassName+" public tmp dir:%s",thisPublicTmpDir);
			try {
				FileUtil.createDir(tmpDir);
			} catch (Exception e) {
				e.printStackTrace();
				notifyNoSdcardFound(errorMessage);
				thisPublicTmpDir=null;
			}
		}
		return thisPublicTmpDir;
	}
	
	private void notifyNoSdcardFound(final String errorMessage) {
		mHandlerUi.post(new Runnable() {
			
			@Override
			public void run() {
				// A null or empty errorMessage falls back to the built-in default text.
				String message=EmptyUtil.isEmpty(errorMessage) ? "未找到可用的sd卡，拍照、升级等功能将不能使用。" : errorMessage;
				Toast.makeText(ContextUtil.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private File getPublicTmpDir(String errorMessage) {
		File tmpDir=null;
		if (mPublicTmpDir!=null) {
			File file=new File(mPublicTmpDir);
			// A cached path whose directory has vanished is discarded and resolved again, which
			// may post the Toast.
			if (!file.exists()) {
				mPublicTmpDir=null;
			}
		}
		if (mPublicTmpDir==null) {
			mPublicTmpDir=getCurrentMaxPublicTmpDir(errorMessage);
			if (mPublicTmpDir!=null) {
				// 更新设置
				notifySettingsChanged();
			}
		}
		if (mPublicTmpDir!=null) {
			tmpDir=new File(mPublicTmpDir);
		}
		return tmpDir;
	}

	public synchronized File createPublicTmpFile(String errorMessage) throws Exception {
		return createPublicTmpFile(errorMessage, null);
	}
	
	public synchronized File createPublicTmpFile(String errorMessage,String name) throws Exception {
		File tmpDir=getPublicTmpDir(errorMessage);
		if (tmpDir==null) {
			return null;
		} else {
			// Throws IllegalArgumentException if the resolved directory is absent at this point.
			if (!tmpDir.exists()) {
				throw new IllegalArgumentException("publick tmp dir not exists. "+tmpDir);
			}
			if (name==null) {
				name=".publictmp";
			}
			File tmpFile=null;
			Logx.d("create public tmp file onDir "+tmpDir+", public**"+name);
			try {
				// The name is used as the suffix after a generated number, so the default gives a
				// name shaped like public123456.publictmp.
				tmpFile=File.createTempFile("public", name, tmpDir);
			} catch(Exception e) {
				throw e;
			}
			return tmpFile;
		}
	}
	
	public synchronized File createPublicTmpFile() throws Exception {
		return createPublicTmpFile(null);
	}
}
