/*
 * Renders the rows of a currency spinner. createView inflates a choice row and stores a
 * CurrencyHolder in the view tag. bind reads that tag and shows the currency code followed by its
 * symbol in parentheses.
 */
package app.fenberia.spinner.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.alias.ResourceProvider;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import java.util.Currency;

public class CurrencyChoiceFactory implements SpinnerComponent.ItemRenderer {

    @Override
    public View createView(Context context, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_medium_choices, parent, false);
        layout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));
        // The holder is kept in the tag so bind can reach the text view without a fresh lookup.
        layout.setTag(new CurrencyHolder(layout));
        return layout;
    }

    @Override
    public void bindEmpty(View view) {
        LinearLayout layout = (LinearLayout) view;
    }

    @Override
    public void bind(Object value, View view) {
        Currency currency =  (Currency)value;
        LinearLayout layout = (LinearLayout) view;

        final CurrencyHolder holder = (CurrencyHolder) layout.getTag();

        // getSymbol uses the default display locale, so the text depends on it: USD can show as
        // "USD ($)" in one locale and "USD (US$)" in another.
        holder.textView.setText(currency.getCurrencyCode() + " (" + currency.getSymbol() +")");
    }

}
