package app.json.parsers;

import bank.payments.network.BucketEntry;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.util.Comparator;

// Orders entries by their formatted totals; unparsable totals compare as equal.
public final class BucketSortComparator implements Comparator {

    @Override
    public int compare(Object pLhs, Object pRhs) {
        BucketEntry lhs = (BucketEntry) pLhs;

        BucketEntry rhs = (BucketEntry) pRhs;

        int result = 0;

        try {

            BigDecimal value1 = MoneyFormats.parseDecimal(lhs.formatTotal());

            BigDecimal value2 = MoneyFormats.parseDecimal(rhs.formatTotal());

            result = value1.compareTo(value2);

        }
        catch (Exception ignored) { }

        return result;
    }

}
