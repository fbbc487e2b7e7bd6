/*
 * Draws the decorations of a tab strip beneath and between its child tab views: a colored
 * indicator bar under the selected tab, a thin full-width bottom border, and short vertical
 * dividers between tabs. onDraw reads selectedPosition and positionOffset to slide the bar and
 * blend its color part of the way toward the next tab. Colors come from customTabColorizer when it
 * is set, otherwise from the built-in ColorScheme with one blue indicator color and one faint
 * divider color.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.dortevik.widgets.SlidingTabLayout;

/**
 * Provides tab indicator UI elements.
 */
public class TabIndicatorView extends LinearLayout {
    /**
     * In density-independent pixels; converted to pixels in the constructor.
     */
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;

    public final Paint bottomBorderPaint;
    public final Paint indicatorPaint;
    public final Paint dividerPaint;
    public final int bottomBorderThickness;
    public final int dividerColor;
    public final int indicatorHeight;
    public final float dividerHeightRatio;

    public final ColorScheme defaultColorScheme;
    public SlidingTabLayout.TabColorizer customTabColorizer;

    // `true` to draw the dividers at equal intervals across the strip; `false` to draw each divider at the
    // right edge of its tab.
    public boolean distributeEvenly = true;

    public int selectedPosition;
    public float positionOffset;


    /**
     * Initializes indicator.
     * @param context               Current application context.
     * @param distributeEvenly      Determines whether the dividers are spaced evenly across the strip (`width` / tab count)
     *                              or placed at the right edge of each tab.
     */
    public TabIndicatorView(Context context, boolean distributeEvenly) {
        super(context, null);
        // A LinearLayout normally skips its own onDraw, so without this the indicator, border and
        // dividers would not appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        // Keeps the theme foreground's RGB with alpha 38 of 255 (about 15%), giving a faint border
        // line.
        dividerColor = android.graphics.Color.argb((byte) 38, android.graphics.Color.red(themeForegroundColor), android.graphics.Color.green(themeForegroundColor), android.graphics.Color.blue(themeForegroundColor));
        defaultColorScheme = new ColorScheme();
        defaultColorScheme.setIndicatorColors(0xFF33B5E5);
        // Dividers use the same foreground RGB at a lower alpha of 32.
        defaultColorScheme.setDividerColors(android.graphics.Color.argb((byte) 32, android.graphics.Color.red(themeForegroundColor), android.graphics.Color.green(themeForegroundColor), android.graphics.Color.blue(themeForegroundColor)));
        // Dips times screen density, truncated; for example, 2 dips at density 2.0 gives 4 pixels.
        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);
        // The indicator bar is 8 dips tall; at density 3.0 that is 24 pixels.
        indicatorHeight = (int) (8 * density);
        indicatorPaint = new Paint();
        dividerHeightRatio = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));

        this.distributeEvenly = distributeEvenly;
    }

    public static int withAlpha(int color, byte alpha) {
        return android.graphics.Color.argb(alpha, android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color));
    }


    /**
     * Draws the tab strip indicator/dividers.
     */
    @Override
    public void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();
        final int childCount = getChildCount();
        // The ratio is clamped to 0..1 before scaling; with 0.5 and a height of 48, dividers are
        // 24 pixels tall.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultColorScheme;

        // Draw indicator line
        if (childCount > 0) {
            // selectedPosition must be a valid child index, since the child's edges are read with
            // no null check.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // positionOffset is the fraction of the way toward the next tab; it is blended only
            // when a next tab exists.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // Each channel is a linear mix; at offset 0.25, red 200 moving toward red 0
                    // gives 150. Color.rgb makes the result fully opaque.
                    color = android.graphics.Color.rgb(
                            (int) (positionOffset * android.graphics.Color.red(nextColor) + (1 - positionOffset) * android.graphics.Color.red(color)),
                            (int) (positionOffset * android.graphics.Color.green(nextColor) + (1 - positionOffset) * android.graphics.Color.green(color)),
                            (int) (positionOffset * android.graphics.Color.blue(nextColor) + (1 - positionOffset) * android.graphics.Color.blue(color))
                    );
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // The edges move the same way; at offset 0.5, a left edge of 0 moving toward 100
                // becomes 50.
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }

        // Draw underline
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Draw dividers
        final int dividerTop = (height - dividerHeightPx) / 2;
        // With even spacing and a width of 300 across 3 tabs, dividers fall at x = 100 and x =
        // 200. The division truncates.
        int dividerXInc = 0;
        int dividerX = 0;

        if (childCount > 0) {
            dividerX = width / childCount;
            dividerXInc = width / childCount;
        }

        // Draws one fewer divider than there are tabs, so none appears after the last tab.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));

            if (!distributeEvenly) {
                canvas.drawLine(child.getRight(), dividerTop, child.getRight(),
                        dividerTop + dividerHeightPx, dividerPaint);
            } else {
                canvas.drawLine(dividerX, dividerTop, dividerX,
                        dividerTop + dividerHeightPx, dividerPaint);

                dividerX += dividerXInc;
            }
        }
    }


    /**
     * A brain-dead class - just used to keep two color variables in one structure/class.
     */
    public static class ColorScheme implements SlidingTabLayout.TabColorizer {
        /**
         * The setters store the varargs arrays as they are. The getters wrap the position modulo
         * the length, so a single color repeats for every tab. Both arrays must be set and
         * non-empty before drawing.
         */
        public int[] indicatorColors;
        public int[] dividerColors;

        @Override
        public int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        public void setDividerColors(int... colors) {
            dividerColors = colors;
        }

        public void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }


}
