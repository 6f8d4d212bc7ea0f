/*
 * Filesystem helpers for choosing a storage directory by free space and for creating, emptying and
 * truncating files. Every method first calls ThreadUtil.assertThreadDisallow(8), and the directory
 * pickers rank candidates through getAvailableSpace. Failures of mkdirs, delete and createNewFile
 * are detected by rechecking the filesystem afterwards and are reported as
 * IllegalArgumentException.
 */
package support.vx.util;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import java.io.File;

import support.vx.lang.Logx;

public class FileUtil {

    private static final String CLASS_NAME = FileUtil.class.getSimpleName();

    /**
     * external dir always attach with sdcard,may be internal sdcard or extend sdcard,is may be null
     *
     * @return external file dir,for example,/mnt/sdcard/Android/data/packageName/files or /mnt/extsdcard/Android/data/packageName/files
     */
    public static File getMaxExternalDir() {
        ThreadUtil.assertThreadDisallow(8);

        File maxDir = null;
        long max = 0;

        final Context context = ContextUtil.getApplicationContext();

        // Entries of this array can be null when a storage volume is unavailable;
        // getAvailableSpace returns 0 for them, so they never win.
        final File[] files = ContextCompat.getExternalFilesDirs(context, null);
        if (files != null) {
            for (File file : files) {
                final long availableSize = getAvailableSpace(file);
                // The strict comparison keeps the first directory among candidates with equal free
                // space.
                if (availableSize > max) {
                    maxDir = file;
                    max = availableSize;
                }
            }
        }

        // A zero maximum means no candidate had any free space, so null is returned instead of a
        // directory with nothing available.
        if (max == 0) {
            maxDir = null;
        }

        return maxDir;
    }

    /**
     * get available file dir which has the max available space
     *
     * @return files dir,for example /data/user/0/packageName/files or /mnt/sdcard/Android/data/packageName/files
     */
    public static File getMaxDir() {
        ThreadUtil.assertThreadDisallow(8);

        File maxDir = null;
        long max = 0;

        final Context context = ContextUtil.getApplicationContext();

        final File[] files = ContextCompat.getExternalFilesDirs(context, null);
        if (files != null) {
            for (File file : files) {
                final long availableSize = getAvailableSpace(file);
                if (availableSize > max) {
                    maxDir = file;
                    max = availableSize;
                }
            }
        }

        // The internal files dir is checked last and must strictly exceed the best external size,
        // so on a tie the external dir is kept.
        final File internalFilesDir = context.getFilesDir();
        final long internalAvailableSize = getAvailableSpace(internalFilesDir);
        if (internalAvailableSize > max) {
            max = internalAvailableSize;
            maxDir = internalFilesDir;
        }

        if (max == 0) {
            maxDir = null;
        }

        return maxDir;
    }

    public static long getAvailableSpace(File dir) {
        ThreadUtil.assertThreadDisallow(8);

        long availableSize = 0;
        if (dir != null && dir.exists()) {
            // Before API 18 only the int-returning StatFs getters exist; their values are widened
            // to long before multiplying so the product cannot overflow int, e.g. 1,000,000 blocks
            // of 4096 bytes is about 4 GB.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final StatFs statFs = new StatFs(dir.getAbsolutePath());
                @SuppressWarnings("deprecation")
                final long availableBlocks = statFs.getAvailableBlocks();
                @SuppressWarnings("deprecation")
                final long blockSize = statFs.getBlockSize();
                availableSize = availableBlocks * blockSize;
            } else {
                final StatFs statFs = new StatFs(dir.getAbsolutePath());
                final long availableBlocks = statFs.getAvailableBlocksLong();
                final long blockSize = statFs.getBlockSizeLong();
                availableSize = availableBlocks * blockSize;
            }
        }
        Logx.d("getAvailableSpace " + dir + " >> " + SizeUtil.getHumanSizeFromByte(availableSize));
        return availableSize;
    }


    /**
     * The return value of mkdirs is ignored; the isDirectory check afterwards catches both a
     * failed create and a path that already exists as a plain file.
     */
    public static void createDir(File dir) throws Exception {
        ThreadUtil.assertThreadDisallow(8);

        final boolean isExists = dir.exists();
        if (!isExists) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("创建文件夹失败 " + dir);
        }
    }

    /**
     * A plain file is deleted and then checked for existence; a directory is emptied recursively,
     * but the directory entries themselves are left in place; a missing path does nothing because
     * listFiles returns null for it.
     */
    public static void deleteFile(File file) throws Exception {
        ThreadUtil.assertThreadDisallow(8);

        if (file.isFile()) {
            file.delete();
            if (file.exists()) {
                throw new IllegalArgumentException("删除文件失败 " + file);
            }
        } else {
            final File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    deleteFile(subFile);
                }
            }
        }
    }

    public static void createEmptyFile(File file) throws Exception {
        ThreadUtil.assertThreadDisallow(8);

        final String path = file.getAbsolutePath();
        final File parent = file.getParentFile();

        if (parent != null) {
            final boolean isParentExist = parent.exists();
            if (!isParentExist) {
                FileUtil.createDir(parent);
            }
        }

        final boolean fileExist = file.exists();
        if (!fileExist) {
            file.createNewFile();
            if (!file.exists()) {
                throw new IllegalArgumentException("创建文件失败 " + file);
            }
            Logx.d(CLASS_NAME + " success to create empty file " + path);
        } else if (file.isDirectory()) {
            throw new IllegalArgumentException("fail to create empty file. target file is already an directory " + path);
        } else {
            // An existing plain file is deleted and recreated, which leaves an empty file in place
            // of the old content.
            FileUtil.deleteFile(file);
            file.createNewFile();
            if (!file.exists()) {
                throw new IllegalArgumentException("创建文件失败 " + file);
            }
            Logx.d(CLASS_NAME + " success to create empty file " + path);
        }
    }

}
