// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.data;

import java.util.List;

/** The x values (labels) of a chart and the data set drawn against them. */
public abstract class ChartData<D extends DataSet<?>> {

    private final List<String> xVals;
    private final D dataSet;

    public ChartData(List<String> xVals, D dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public D getDataSet() {
        return dataSet;
    }

    /** The label at an x index, or "" where there is none. */
    public String getXVal(int index) {
        return index >= 0 && index < xVals.size() ? xVals.get(index) : "";
    }
}
