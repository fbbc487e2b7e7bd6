package chart.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Used to cleanly format values on a chart
 */
public class WholeNumberFormatter implements ValueFormatter {

    //Internal Vars ===============================================================================

    //Used to format the ranges to whole number values
    public DecimalFormat decimalFormat = new DecimalFormat( "###,###,##0" );

    //Interface ===================================================================================

    //ValueFormatter ----------------------------------------------------------------------------------

    /**
     * Used to strip any decimal values from each range
     *
     * @return formatted string as whole number
     */
    @Override
    public String getFormattedValue( float value, Entry entry, int i, ViewPortHandler viewPortHandler ) {
        // The fraction is rounded, not truncated; DecimalFormat rounds half-even by default, so
        // 2.5 gives 2, 3.5 gives 4, and 1234567.8 gives 1,234,568.
        return decimalFormat.format( value );
    }
}
