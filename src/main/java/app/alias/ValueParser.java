package app.alias;

import android.graphics.Color;

import app.alias.AppConfig.ValueType;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Handles parsing types that may be part of an alias.
 */
public final class ValueParser {
    /**
     * A map of patterns that identify a certain datatype contained in an alias value
     */
    public final Map<ValueType, Pattern> typePatterns = new EnumMap<>(ValueType.class);

    /**
     * A convenience pattern to identify truthy values
     */
    public final Pattern truePattern = Pattern.compile("true|yes", Pattern.CASE_INSENSITIVE);

    {
        // EnumMap iterates in ValueType declaration order (BOOLEAN, INTEGER, COLOR) regardless of
        // insertion order.
        typePatterns.put(
                ValueType.BOOLEAN,
                Pattern.compile(
                        String.format(Locale.US, "%s|%s", "true|yes", "false|no"),
                        Pattern.CASE_INSENSITIVE
                )
        );

        // Example match: "255, 128, 0, 0.5". The alpha part is 1, 1.0 or a fraction.
        typePatterns.put(
                ValueType.COLOR,
                Pattern.compile(
                        String.format(Locale.US,
                                "%s{3}%s",
                                "(?:(?:25[0-5]|2[0-4]\\d|[01]?\\d{1,2})\\s*,\\s*)",
                                "(?:1(?:\\.0)?|0(?:\\.\\d+)?|\\.\\d+)"
                        )
                )
        );

        typePatterns.put(
                ValueType.INTEGER,
                Pattern.compile("-?\\d+")
        );

    }

    public static int parseColor(final String rgba) {
        String[] rgb = rgba.split(",");
        // Alpha is truncated, not rounded: 0.5 gives 127 and 1 gives 255. Double.parseDouble
        // accepts the surrounding whitespace.
        int alpha = (int)(255 * Double.parseDouble(rgb[3]));
        // the color pattern allows whitespace around the commas
        int red = Integer.parseInt(rgb[0].trim());
        int green = Integer.parseInt(rgb[1].trim());
        int blue = Integer.parseInt(rgb[2].trim());
        int color = Color.argb(alpha, red, green, blue);
        return color;
    }

    /**
     * Detects the value type based on the {@code candidateValue}
     *
     * @param candidateValue the value used to parse the data type
     * @return the enumeration value representing the type whose pattern correctly matched {@code candidateValue}
     */
    public ValueType detectType(final CharSequence candidateValue) {
        // matches() must cover the whole value. The first matching type wins, so "yes" is BOOLEAN
        // and "42" is INTEGER.
        for(final Map.Entry<ValueType, Pattern> canidateTypeEntry : typePatterns.entrySet()) {
            if(canidateTypeEntry.getValue().matcher(candidateValue).matches()) {
                return canidateTypeEntry.getKey();
            }
        }

        // STRING has no pattern, so it is reached only when nothing else matched.
        return ValueType.STRING;
    }
}
