// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Shortens large values with a suffix for thousands, millions, billions and trillions, keeping one
 * decimal: 1500 gives "1.5k", 2000000 gives "2m", -1500 gives "-1.5k" and 950 gives "950".
 */
public class LargeValueFormatter implements ValueFormatter, YAxisValueFormatter {

    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};

    private final DecimalFormat format = new DecimalFormat("##0.#");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format(value);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return format(value);
    }

    private String format(double value) {
        int suffix = 0;
        while (Math.abs(value) >= 1000 && suffix < SUFFIXES.length - 1) {
            value /= 1000;
            suffix++;
        }
        return format.format(value) + SUFFIXES[suffix];
    }
}
