// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** Gives the text of a label on a value axis. */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
