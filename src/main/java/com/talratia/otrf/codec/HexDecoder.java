/*
 * Builds, once at class load, a 128-entry lookup table from ASCII characters to digit values, and
 * offers a plain three-way integer comparison.
 */
package com.talratia.otrf.codec;

import java.util.Arrays;

public final class HexDecoder {

    // Maps ASCII digits and letters to their digit values; every other character maps to -1.
    public static final byte[] hexValues;

    /**
     * Returns -1, 0 or 1 as the first argument is below, equal to or above the second, e.g.
     * compare(3, 7) gives -1.
     */
    public static int compare(int ordinal, int ordinal2) {
        if (ordinal < ordinal2) {
            return -1;
        }
        return ordinal <= ordinal2 ? 0 : 1;
    }

    static {
        byte[] table = new byte[128];
        // The field is assigned before filling, so the loops below write into the same array.
        hexValues = table;
        Arrays.fill(table, (byte) -1);
        for (int i = 0; i <= 9; i++) {
            hexValues[i + 48] = (byte) i;
        }
        // Letters of both cases get 10 to 35, so 'f' and 'F' both map to 15, and 'z' maps to 35.
        for (int letter = 0; letter < 26; letter++) {
            byte[] values = hexValues;
            byte digit = (byte) (letter + 10);
            values[letter + 65] = digit;
            values[letter + 97] = digit;
        }
    }
}
