/*
 * Quantities a Report measures: summed amount or count of transfers.
 */
package app.reports;

public enum MetricType
{
    AMOUNT,
    NUMBER_OF_TRANSFERS
}
