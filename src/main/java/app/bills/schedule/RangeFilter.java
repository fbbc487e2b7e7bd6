/*
 * Immutable index range with start, end, direction and inclusive-bound flags. It is built through
 * a mutable Builder whose fields are copied once by the private constructor.
 */
package app.bills.schedule;

public class RangeFilter {

    public final int startIndex;

    public final int endIndex;

    public final boolean forward;

    public static class Builder {

        public int start;

        public int end;

        public Bounds flags;

        public boolean forward;

        public RangeFilter build() {

            return new RangeFilter(this);
        }
    }

    public final Bounds bounds;

    public static class Bounds {

        public final boolean startInclusive;

        public final boolean endInclusive;

        public Bounds(boolean startInclusive, boolean endInclusive) {
            this.startInclusive = startInclusive;
            this.endInclusive = endInclusive;
        }
    }

    private RangeFilter(final Builder builder) {

        this.startIndex = builder.start;
        this.endIndex = builder.end;
        this.forward = builder.forward;
        // The Bounds object is shared with the builder, not copied, and is null if the builder's
        // flags were never set.
        this.bounds = builder.flags;
    }

    public boolean getForward() {

        return forward;
    }
}
