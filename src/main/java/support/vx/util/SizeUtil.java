package support.vx.util;

import java.util.Locale;

public class SizeUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Byte count as text in the largest unit that keeps it at 1 or more, e.g. 1536 -> "1.50KB".
     */
    public static String getHumanSizeFromByte(long bytes) {
        double size = bytes;
        int unit = 0;
        // abs lets negative counts scale too. Scaling stops at TB, so 2^50 bytes gives
        // "1024.00TB".
        while (Math.abs(size) >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            // Plain bytes get no decimals, e.g. 512 gives "512B".
            return bytes + UNITS[0];
        }
        // Locale.US keeps the decimal separator a dot on every device.
        return String.format(Locale.US, "%.2f%s", size, UNITS[unit]);
    }

}
