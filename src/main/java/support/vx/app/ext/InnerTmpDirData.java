/*
 * Keeps a temp directory inside the application's files dir and hands out unique temp files in it.
 * The directory path is persisted through onSaveSettings and onRestoreSettings. onCreate deletes
 * the directory recorded earlier and clears the path, so temp files do not outlive one creation
 * cycle; that deletion happens only if onRestoreSettings ran first. createInnerTmpFile resolves
 * the directory lazily through getInnerTmpDir, which recreates it when needed and announces a new
 * path with notifySettingsChanged.
 */
package support.vx.app.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

import support.vx.lang.Logx;
import support.vx.util.ContextUtil;
import support.vx.util.FileUtil;

public class InnerTmpDirData extends ExternalSupportData {

    private static final String INNER_TMP_DIR = "inner_tmp_dir";
    private static final String KEY_INNER_TMP_DIR = "key_inner_tmp_dir";
    private String mInnerTmpDir;

    @Override
    public void onRestoreSettings(SharedPreferences preferences) {
        super.onRestoreSettings(preferences);
        mInnerTmpDir = preferences.getString(KEY_INNER_TMP_DIR, null);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {
        super.onSaveSettings(editor);
        editor.putString(KEY_INNER_TMP_DIR, mInnerTmpDir);
    }

    @Override
    public void onCreate() {
        deleteOldInnerTmpDir(mInnerTmpDir);
        // Clearing the path and notifying saves a null value, so a later onCreate does not try to
        // delete the same directory again unless a temp file was created since.
        mInnerTmpDir = null;
        // update new settings
        notifySettingsChanged();
    }

    private void deleteOldInnerTmpDir(String oldInnerTmpDir) {
        if (!TextUtils.isEmpty(oldInnerTmpDir)) {
            try {
                Logx.d(mClassName + " delete old inner tmp dir:"
                        + oldInnerTmpDir);
                FileUtil.deleteFile(new File(oldInnerTmpDir));
                Logx.d(mClassName + " success delete old inner tmp dir:"
                        + oldInnerTmpDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the path of the tmp dir inside the app's files dir, creating it if needed.
     *
     * @return the dir path, or null if the files dir is unavailable
     */
    private String getCurrentInnerTmpDir() {
        Context context = ContextUtil.getApplicationContext();
        File filesDir = context.getFilesDir();
        String thisInnerTmpDir = null;
            if (filesDir == null) {
                thisInnerTmpDir = null;
            } else {
                // The path is returned even when createDir below fails, because that exception is
                // only printed. File.createTempFile then fails on the missing directory.
                File tmpDir = new File(filesDir, INNER_TMP_DIR);
                // check dir
                thisInnerTmpDir = tmpDir.getAbsolutePath();
                Logx.d(mClassName + " inner tmp dir:%s",
                        thisInnerTmpDir);
                try {
                    FileUtil.createDir(tmpDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return thisInnerTmpDir;
    }

    private File getInnerTmpDir() {
        File tmpDir = null;
        // A cached path whose directory has been removed is dropped, so the next step resolves and
        // recreates it.
        if (mInnerTmpDir != null) {
            File file = new File(mInnerTmpDir);
            if (!file.exists()) {
                mInnerTmpDir = null;
            }
        }
        if (mInnerTmpDir == null) {
            mInnerTmpDir = getCurrentInnerTmpDir();
            if (mInnerTmpDir != null) {
                // update new settings
                notifySettingsChanged();
            }
        }
        if (mInnerTmpDir != null) {
            tmpDir = new File(mInnerTmpDir);
        }
        return tmpDir;
    }

    public synchronized File createInnerTmpFile() throws Exception {
        return createInnerTmpFile(null);
    }

    public synchronized File createInnerTmpFile(String name) throws Exception {
        File tmpDir = getInnerTmpDir();
        if (tmpDir == null) {
            return null;
        } else {
            // The name is used as the suffix after a generated number; the default yields a name
            // shaped like inner123456.innertmp.
            return File.createTempFile("inner",
                    name == null ? ".innertmp" : name, tmpDir);
        }
    }
}
