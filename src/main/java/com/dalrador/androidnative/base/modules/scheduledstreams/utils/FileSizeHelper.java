package com.dalrador.androidnative.base.modules.scheduledstreams.utils;

/**
 * Byte counts as short human readable text in binary (1024) units.
 */
public class FileSizeHelper {

    private static final char[] UNITS = {'K', 'M', 'G', 'T', 'P', 'E'};

    private FileSizeHelper() {
    }

    /**
     * format receives the scaled value and the unit letter, e.g. "%.1f%cB" gives "1.5MB" for
     * 1,572,864 bytes. Counts under 1024 are shown as plain bytes, e.g. "512 B".
     */
    public static String humanReadableByteCountBin(long bytes, String format) {
        if (bytes < 1024) {
            return bytes + " B";
        }

        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(format, value, UNITS[unit]);
    }
}
