// Stand-in for androidx.percentlayout, which no registry here serves. Written from this project's
// calls (LoginActivity, SpringboardActivity, BaseHistoryFragment); only the members they use.
package androidx.percentlayout.widget;

/** Holds the percentages by which {@link PercentRelativeLayout} sizes a child. */
public class PercentLayoutHelper {

    /** The percentages of one child; a negative value is not set. */
    public static class PercentLayoutInfo {
        /** Width as a fraction of the parent's width. */
        public float widthPercent = -1f;
        /** Width divided by height: sets the height from the width. */
        public float aspectRatio = -1f;
    }
}
