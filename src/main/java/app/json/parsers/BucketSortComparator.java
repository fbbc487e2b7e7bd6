/*
 * Compares bucket entries by turning each formatted total back into a number, so the order follows
 * the parsed amounts.
 */
package app.json.parsers;

import bank.payments.network.BucketEntry;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.util.Comparator;

// Orders entries by their formatted totals; unparsable totals sort after parsable ones.
public final class BucketSortComparator implements Comparator {

    @Override
    public int compare(Object pLhs, Object pRhs) {
        BucketEntry lhs = (BucketEntry) pLhs;

        BucketEntry rhs = (BucketEntry) pRhs;

        int result = 0;

        BigDecimal value1 = parseTotal(lhs);

        BigDecimal value2 = parseTotal(rhs);

        if (value1 == null || value2 == null) {
            // When exactly one side cannot be parsed, the result is 1 or -1, which puts that side
            // last; for example a null lhs and an rhs of 5 give 1 - 0 = 1. When both sides fail,
            // the result is 0.
            result = (value1 == null ? 1 : 0) - (value2 == null ? 1 : 0);
        } else {
            result = value1.compareTo(value2);
        }

        return result;
    }

    private static BigDecimal parseTotal(BucketEntry entry) {
        try {
            return MoneyFormats.parseDecimal(entry.formatTotal());
        }
        catch (Exception ignored) {
            return null;
        }
    }

}
