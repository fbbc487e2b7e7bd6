// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/** The entries of one series, with the colors and the value text that the chart draws them with. */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private int[] colors = {Color.rgb(64, 128, 191)};
    private float valueTextSize = 9f;
    private ValueFormatter valueFormatter;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    /** Colors are used in turn: entry i gets colors[i % colors.length]. */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /** Size of the value texts in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The text drawn for an entry: the formatter's, or the value with one decimal. */
    public String getFormattedValue(T entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return valueFormatter != null
                ? valueFormatter.getFormattedValue(entry.getVal(), entry, dataSetIndex, viewPortHandler)
                : new DecimalFormat("###,###,##0.0").format(entry.getVal());
    }
}
