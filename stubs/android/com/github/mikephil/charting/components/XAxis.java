// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.components;

/** The axis of a chart that shows the x values (labels). */
public class XAxis {

    private int labelsToSkip = -1;

    /** Draw every (count + 1)th label; a negative count lets the chart skip labels that would crowd. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
