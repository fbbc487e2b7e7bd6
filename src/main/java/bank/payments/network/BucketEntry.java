/*
 * Holds one bucketed money entry, with a label that defaults to empty and a total that defaults to
 * zero, and formats the total for display.
 */
package bank.payments.network;

import text.format.MoneyFormats;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BucketEntry implements Serializable {

    public String key;

    public String label = "";

    public BigDecimal total = BigDecimal.ZERO;

    public Date date;

    public String reference;

    public String memo;

    public boolean pending;

    public String formatTotal() {
        return MoneyFormats.formatAmount(total);
    }

    // Packs a "year-month-day" key into a sortable yyyyMMdd number.
    public static int parseSortKey(String key) {
        String[] parts = key.split("-");

        // For example "1-2-3" gives 1, then 102, then 10203; fewer than three parts or a
        // non-numeric part throws.
        int sortKey = Integer.parseInt(parts[0]);

        sortKey *= 100;

        sortKey += Integer.parseInt(parts[1]);

        sortKey *= 100;

        sortKey += Integer.parseInt(parts[2]);

        return sortKey;
    }
}
