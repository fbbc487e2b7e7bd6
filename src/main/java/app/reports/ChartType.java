/*
 * Chart styles a Report can be drawn with: bars or pie.
 */
package app.reports;

public enum ChartType
{
    BARS,
    PIE_CHART
}
