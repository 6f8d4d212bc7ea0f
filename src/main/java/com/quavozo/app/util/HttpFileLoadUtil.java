/*
 * Downloads a URL into a file under the external storage root on a background thread and reports
 * the outcome with toasts. downFileThread starts a thread that probes the URL with checkURL and
 * only on HTTP 200 calls downFile. downFile opens a second connection, checks the target with
 * isFileExist, then streams the body through writeToSDFromInput into the file that creatSDFile
 * builds. downFile returns 1 when the file already exists, 0 on success and -1 on failure, but the
 * thread ignores that value.
 */
package com.quavozo.app.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpFileLoadUtil {

    /**
     * Returns at once; the try only guards creating and starting the thread, so network and file
     * errors surface inside run.
     */
    public static void downFileThread(final String httpUrl , final String localPath) {
        try {

            new Thread(new Runnable() {

                public void run() {
                    if (checkURL(httpUrl)) {
                        downFile(httpUrl , localPath);
                    }

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //下载
    private static int downFile(String urlStr , String localPath) {
        // Any exception from opening or writing falls through to -1. If the connection failed, the
        // stream is still null, so the close in finally throws and its catch only prints the
        // trace.
        InputStream inputStream = null;
        try {
            if (isFileExist(localPath)) {
                ToastUtil.showShort("文件已经存在");
                return 1;
            } else {
                inputStream = getInputStreamFromUrl(urlStr);
                // A null file means writeToSDFromInput caught an error; that method has already
                // closed the stream, so the finally below closes it a second time.
                File resultFile = writeToSDFromInput(inputStream, localPath);
                if (resultFile == null) {
                    ToastUtil.showShort("文件出错");
                } else {
                    ToastUtil.showLong("使用微信扫一扫，点击相册选择名为" + "goodLandMoney"
                            + ".jpg" + "的二维码图片，关注示例平台");
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 文件是否存在
     * @param localPath
     * @return
     */
    public static boolean isFileExist(String localPath) {
        // Deletes the file at the path as given, then reports whether it is still there, so true
        // comes back only when an existing file could not be deleted.
        File file = new File(localPath);
        file.delete();

        return file.exists();
    }

    /**
     * 将输入流到写入SD卡
     * @param input
     * @param localPath
     * @return
     */
    private static File writeToSDFromInput(InputStream input, String localPath) {
        OutputStream output = null;
        File file = null;
        try {
            file = creatSDFile(localPath);
            output = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte body
            // takes reads of 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }// while
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                input.close();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 在SD卡中创建
     * @param localPath 根路径是SDCard
     * @return
     * @throws IOException
     */
    private static File creatSDFile(String localPath) throws IOException {
    	  /* getExternalStorageDirectory()是获取到SD卡的目录
		 * 或者通过System.getenv("EXTERNAL_STORAGE")获取
		 */
        File sdDir = null;
        try {
            // If storage is not mounted or this query throws, sdDir stays null and getAbsolutePath
            // below throws; writeToSDFromInput catches that and returns null.
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory();
            }
        } catch (Exception e) {
        }
        File containerFile = new File(sdDir.getAbsolutePath());
        if (!containerFile.exists()) {
            containerFile.mkdir();
        }
        //这样建立在指定的container中
        File resultFile = new File(containerFile, localPath);
        return resultFile;
    }

    /**
     * 根据Url得到输入流
     * @param urlStr
     * @return
     * @throws IOException
     */
    private static InputStream getInputStreamFromUrl(String urlStr)
            throws MalformedURLException, IOException {
        URL url = new URL(urlStr);
        // The stream is returned still open and the connection is not disconnected, so closing the
        // stream is left to the caller.
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setDoInput(true);
        urlConn.connect();
        InputStream inputStream = urlConn.getInputStream();
        return inputStream;
    }

    /**
     * 检测URL
     * @param url
     * @return
     */
    public static boolean checkURL(String url) {
        boolean checkok = false;
        try {
            URL u = new URL(url);
            HttpURLConnection huc = (HttpURLConnection) u.openConnection();
            // getResponseCode sends a full request, separate from the one downFile makes later.
            // Only exactly 200 passes, so a 3xx or 204 counts as failure.
            final int r = huc.getResponseCode();
            if (r != 200) {
                // On a non-200 code the toast is posted to the main thread's Looper, so this
                // worker thread does not need a Looper of its own.
                checkok = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ToastUtil.showShort(r + "==" + "无法连接");
                    }
                });
            } else {
                checkok = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return checkok;
    }
}
