/*
 * Classifies image file names by case-insensitive suffix. RASTER's lookbehind leaves names ending
 * ".9.png" to NINEPATCH.
 */
package image;

import java.util.regex.Pattern;

public enum ImageKind {
    RASTER(".+(?<!\\.9)\\.(png|jpe?g)$"),
    NINEPATCH(".+\\.9\\.png$"),
    SVG(".+\\.svg$");

    public final Pattern pattern;

    ImageKind(String pattern) {
        this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    }

}
