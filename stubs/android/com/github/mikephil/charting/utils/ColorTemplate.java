// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made color sets for data sets. */
public final class ColorTemplate {

    /** Bright colors for charts with a few entries. */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(229, 83, 61), Color.rgb(242, 169, 59), Color.rgb(247, 213, 72),
            Color.rgb(95, 183, 96), Color.rgb(58, 166, 221), Color.rgb(155, 89, 182)
    };

    private ColorTemplate() {
    }
}
