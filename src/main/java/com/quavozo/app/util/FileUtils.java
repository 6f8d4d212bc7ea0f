package com.quavozo.app.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file bundled in assets to a path on the device.
 */
public class FileUtils {

    /** Returns false (and leaves no partial file behind) when the copy fails. */
    public static boolean copyAssetsFile(Context context, String assetName, String destPath) {
        java.io.File dest = new java.io.File(destPath);
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the asset; only the n bytes read are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Both streams are already closed when the catch block runs, so the partial file can
            // be deleted.
            dest.delete();
            return false;
        }
    }
}
