/*
 * Two switches read by ScheduleSummary.filterTransfers: visible for card sources, enabled for card
 * destinations.
 */
package app.bills.schedule;

public class Flags {
    public boolean enabled;
    public boolean visible;
}
