// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/** A value axis of a chart; its formatter gives the text of its labels. */
public class YAxis {

    private YAxisValueFormatter valueFormatter;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The label for a value: the formatter's, or the value with grouping and up to one decimal. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this)
                : new DecimalFormat("###,###,##0.#").format(value);
    }
}
