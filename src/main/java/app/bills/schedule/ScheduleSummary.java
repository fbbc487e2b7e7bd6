/*
 * Holds built transactions, result kinds, index ranges and display switches, and derives values
 * from them. aggregate merges the ranges that share a start index into one RangeFilter.
 * filterTransfers picks the frequency options for a pair of accounts and clears them for card
 * transactions when a switch is off. hasNextOccurrence and hasSeries test the kinds list for fixed
 * strings.
 */
package app.bills.schedule;

import app.account.model.ReadableAccount;
import app.account.model.Transaction;
import bank.payments.schedule.FrequencyOption;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSummary {

    public ArrayList<TransactionBuilder> items = new ArrayList<>();

    public ArrayList<String> kinds;

    public List<RangeFilter> ranges = new ArrayList<>();

    /**
     * Combines all known ranges that start at the given index into one filter.
     */
    public RangeFilter aggregate(final int startIndex) {

        RangeFilter overlap;

        if (ranges.isEmpty()) {

            // With no ranges at all, the result is start-inclusive and ends at -1. It is
            // end-inclusive except for start index 0 or 1: start 0 gives Bounds(true, false), and
            // start 4 gives Bounds(true, true).
            final boolean inclusive = !((startIndex == 0) || (startIndex == 1));
            final RangeFilter.Bounds bounds = new RangeFilter.Bounds(true, inclusive);
            final RangeFilter.Builder builder = new RangeFilter.Builder();
            builder.start = startIndex; builder.end = -1; builder.flags = bounds; builder.forward = false;
            overlap = builder.build();
        } else {

            final List<RangeFilter> matches = new ArrayList<>();

            // Only exact startIndex matches are merged; ranges that merely overlap the index are
            // ignored.
            for (final RangeFilter range : ranges) {

                if (range.startIndex == startIndex) {

                    matches.add(range);
                }
            }

            if (!matches.isEmpty()) {

                // startInclusive starts true and is ANDed, forward starts false and is ORed, and
                // endIndex starts at -1 and ends as the largest match end.
                boolean startInclusive = true;
                boolean endInclusive = false;

                boolean validFlags = true;

                int endIndex = -1;

                boolean forward = false;

                for(final RangeFilter match : matches) {

                    forward |= match.forward;

                    startInclusive = (startInclusive & match.bounds.startInclusive);
                    // validFlags stays true only if every match has at least one inclusive bound.
                    validFlags &= (match.bounds.startInclusive || match.bounds.endInclusive);

                    if (endIndex <= match.endIndex) {

                        endIndex = match.endIndex;
                    }
                }

                // endInclusive can be true only when some match was not start-inclusive. Example:
                // (true,false) ending 5 and (false,true) ending 9 give startInclusive false and
                // validFlags true, so Bounds(false, true) ending at 9.
                endInclusive = !startInclusive ? validFlags : false;

                final RangeFilter.Builder builder = new RangeFilter.Builder();
                builder.start = startIndex; builder.end = endIndex; builder.forward = forward;
                builder.flags = new RangeFilter.Bounds(startInclusive, endInclusive);
                overlap = builder.build();
            } else {

                // With no match, the end is -1 and both bounds are exclusive, unlike the
                // empty-list case.
                final RangeFilter.Builder builder = new RangeFilter.Builder();
                builder.start = startIndex; builder.end = -1; builder.flags = new RangeFilter.Bounds(false, false);
                builder.forward = false;
                overlap = builder.build();
            }
        }

        return overlap;
    }

    public Flags options = new Flags();

    public List<FrequencyOption> filterTransfers(final ReadableAccount fromTransaction, final ReadableAccount toTransaction) {

        // The local options shadows the Flags field, hence this.options below. For a Transaction
        // source, the returned list is its attachments list itself, not a copy.
        List<FrequencyOption> options = (fromTransaction instanceof Transaction) ? ((Transaction) fromTransaction).attachments : new ArrayList<>();

        // A source whose category is CARD, in any letter case, clears the options unless visible
        // is set.
        if ((fromTransaction instanceof Transaction) && ((Transaction) fromTransaction).category != null && (((Transaction) fromTransaction).category.equalsIgnoreCase("CARD")) && !this.options.visible) {

            options = new ArrayList<>();
        }

        // A CARD destination clears them unless enabled is set; either check alone is enough to
        // empty the result.
        if ((toTransaction instanceof Transaction) && ((Transaction) toTransaction).category != null && (((Transaction) toTransaction).category.equalsIgnoreCase("CARD")) && !this.options.enabled) {

            options = new ArrayList<>();
        }

        return options;
    }

    public boolean hasNextOccurrence() {

        // Returns false for a null or empty list before calling contains.
        return (kinds != null) && !kinds.isEmpty() && kinds.contains("next_occurrence");
    }

    public boolean hasSeries() {

        return (kinds != null) && !kinds.isEmpty() && kinds.contains("series");
    }
}
