/*
 * Keeps the text view of a currency spinner row, found once and colored with the shared text color
 * alias.
 */
package app.fenberia.spinner.holder;

import android.view.View;
import android.widget.TextView;

import app.alias.ResourceProvider;

import com.dortevik.pioneer.R;

import java.io.Serializable;
import app.util.StringUtils;

public class CurrencyHolder implements Serializable {

    public final TextView textView;

    public CurrencyHolder(View view) {
        textView = view.findViewById(R.id.text);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt, textView);
    }

}
