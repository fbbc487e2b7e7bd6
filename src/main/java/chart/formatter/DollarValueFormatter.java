package chart.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import app.util.StringUtils;


/**
 * ValueFormatter that formats values with a dollar sign
 */
public class DollarValueFormatter implements ValueFormatter {

    //Internal Vars ===============================================================================

    //Used to format the values with two decimal places
    public DecimalFormat decimalFormat = new DecimalFormat( "###,###,##0.00" );

    //Interface ===================================================================================

    //ValueFormatter ----------------------------------------------------------------------------------

    //Given a float value return the correct string format
    @Override
    public String getFormattedValue( float rawValue, Entry entry, int i, ViewPortHandler viewPortHandler ) {
        // Prefixes $ to a grouped, two-decimal number, so 1234.5 shows as $1,234.50 with
        // default-locale symbols; a negative value gives $-5.00, with the sign after the dollar
        // sign.
        return StringUtils.newBuilder( "$" ).append( decimalFormat.format( rawValue ) ).toString();
    }
}
