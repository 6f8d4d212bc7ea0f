/*
 * Stream plumbing built from null-tolerant close helpers that swallow and print exceptions, copy
 * overloads that funnel into two core stream loops, and read helpers that collect a stream into
 * bytes, a UTF-8 string or lines. Each core loop checks the Available token through
 * AvailableUtil.assertAvailable after every read and reports the running byte total to an optional
 * ProgressInfo. Wrapper overloads open the streams they need and close them in finally. The copy
 * and read wrappers leave caller-supplied streams open, while readAllLines closes its input
 * through the reader chain.
 */
package support.vx.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.graphics.BitmapRegionDecoder;
import android.net.http.AndroidHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class IoUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * does nothing, SQLiteClosable does not need to be closed here
     */
    @Deprecated
    public static void close(SQLiteClosable sqliteCloseable) {
    }

    public static void close(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void close(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static void close(AndroidHttpClient client) {
        if (client != null) {
            client.close();
        }
    }

    public static long copy(byte[] from, OutputStream to, Available available, ProgressInfo progressInfo) throws Exception {
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(from);
            return copy(bais, to, available, progressInfo);
        } finally {
            close(bais);
        }
    }

    public static long copy(InputStream from, OutputStream to, long count, Available available, ProgressInfo progressInfo) throws Exception {
        long copy = 0;

        final int miniStep = 8192;
        // The buffer and each read are capped at the bytes still wanted, so the loop never
        // consumes past count; with count 20000 the reads ask for 8192, 8192 and then 3616 bytes.
        int step = (miniStep > count) ? (int) count : miniStep;
        final byte[] bytes = new byte[step];
        while (true) {
            final int read = from.read(bytes, 0, step);
            // End of stream before count ends the copy early, so the returned total can be less
            // than count.
            if (read == -1) {
                break;
            }
            // Availability is checked after each successful read and before its write, so an
            // exception from the check leaves that chunk unwritten.
            AvailableUtil.assertAvailable(available);

            to.write(bytes, 0, read);
            copy += read;
            ProgressInfo.setProgress(progressInfo, copy);

            // This branch is a guard only; the step caps above keep copy from exceeding count.
            if (count < copy) {
                throw new IllegalAccessError("逻辑错误，读取了过多的字节，count:" + count + ",copy:" + copy);
            } else if (count == copy) {
                break;
            } else {
                final long remainCount = count - copy;
                step = (miniStep > remainCount) ? (int) remainCount : miniStep;
                continue;
            }

        }
        return copy;
    }

    public static long copy(InputStream from, OutputStream to, Available available, ProgressInfo progressInfo) throws Exception {
        long copy = 0;
        // Without a count, the loop reads in 8192-byte chunks until end of stream and returns
        // whatever total was read.
        final byte[] bytes = new byte[8192];
        while (true) {
            final int read = from.read(bytes);
            if (read == -1) {
                break;
            }
            AvailableUtil.assertAvailable(available);

            to.write(bytes, 0, read);
            copy += read;
            ProgressInfo.setProgress(progressInfo, copy);
        }
        return copy;
    }

    public static long copy(File from, OutputStream to, Available available, ProgressInfo progressInfo) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(from);
            return copy(fis, to, available, progressInfo);
        } finally {
            close(fis);
        }
    }

    public static long copy(InputStream from, File to, Available available, ProgressInfo progressInfo) throws Exception {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(to);
            return copy(from, fos, available, progressInfo);
        } finally {
            close(fos);
        }
    }

    public static long copy(InputStream from, File to, Available available, ProgressInfo progressInfo, boolean append) throws Exception {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(to, append);
            return copy(from, fos, available, progressInfo);
        } finally {
            close(fos);
        }
    }

    public static long copy(File from, File to, Available available, ProgressInfo progressInfo) throws Exception {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            return copy(fis, fos, available, progressInfo);
        } finally {
            // If opening the output failed, the already opened input is still closed here, because
            // close ignores the null output.
            close(fis);
            close(fos);
        }
    }

    public static byte[] read(InputStream is, long count, Available available, ProgressInfo progressInfo) throws Exception {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            copy(is, baos, count, available, progressInfo);
            return baos.toByteArray();
        } finally {
            close(baos);
        }
    }

    /**
     * The bytes are decoded as UTF-8 only after the whole count is read, so a multi-byte character
     * is never split across chunks.
     */
    public static String readAsString(InputStream is, long count, Available available, ProgressInfo progressInfo) throws Exception {
        final byte[] all = read(is, count, available, progressInfo);
        return new String(all, "UTF-8");
    }

    public static byte[] readAll(InputStream is, Available available, ProgressInfo progressInfo) throws Exception {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            copy(is, baos, available, progressInfo);
            return baos.toByteArray();
        } finally {
            close(baos);
        }
    }

    public static String readAllAsString(InputStream is, Available available, ProgressInfo progressInfo) throws Exception {
        byte[] all = readAll(is, available, progressInfo);
        return new String(all, "UTF-8");
    }

    public static List<String> readAllLines(InputStream is, Available available, ProgressInfo progressInfo) throws Exception {
        final List<String> list = new ArrayList<>();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                AvailableUtil.assertAvailable(available);
                list.add(line);
                // Progress here counts lines read so far, not bytes.
                ProgressInfo.setProgress(progressInfo, list.size());
            }
            return list;

        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and the caller's
            // InputStream beneath it.
            close(br);
            close(isr);
        }
    }

    /**
     * The decoder is released with recycle, which is its equivalent of close.
     */
    public static void close(BitmapRegionDecoder bitmapRegionDecoder) {
        if (bitmapRegionDecoder != null) {
            bitmapRegionDecoder.recycle();
        }
    }
}
