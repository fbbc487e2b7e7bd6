/*
 * Serializable report settings (title, chart style, grouping and metric) plus its TransferDetail
 * rows.
 */
package app.reports;

import java.io.Serializable;
import java.util.ArrayList;

public class Report implements Serializable
{
    public String title;
    public ChartType chartType;
    public GroupBy groupBy;
    public MetricType metric;

    public ArrayList<TransferDetail> items;

}
