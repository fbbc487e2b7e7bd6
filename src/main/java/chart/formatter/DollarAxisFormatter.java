/*
 * Labels chart y-axis values as dollar amounts by putting a dollar sign before the library's
 * shortened large-value text.
 */
package chart.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import app.util.StringUtils;


/**
 * Adds $ to the y axis range
 */
public class DollarAxisFormatter implements YAxisValueFormatter {
    //Internal Vars ===============================================================================

    //Used to format a large value
    public LargeValueFormatter largeValueFormatter = new LargeValueFormatter();

    //Interface ===================================================================================

    //YAxisValueFormatter -------------------------------------------------------------------------

    @Override
    public String getFormattedValue( float value, YAxis yAxis ) {
        // The large value formatter abbreviates with a suffix, so 1500000 shows as about "$1.5m";
        // a negative value keeps its minus after the sign, as in "$-2k".
        return StringUtils.newBuilder( "$" ).append( largeValueFormatter.getFormattedValue( value, yAxis ) ).toString();
    }

}
