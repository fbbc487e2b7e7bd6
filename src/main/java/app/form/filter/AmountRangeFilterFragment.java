/*
 * Shows an amount filter as two CurrencyEntry rows added through BaseFilterFragment.addWidget, and
 * copies values between them and one reused AmountRange in both directions. The "lo_amount" entry
 * carries the range's maximum and the "hi_amount" entry carries its minimum.
 */
package app.form.filter;

import android.view.View;

import com.dortevik.pioneer.R;

import e.g.f.l.filter.AmountRange;
import app.alias.ResourceProvider;
import app.ui.entry.CurrencyEntry;

public class AmountRangeFilterFragment
    extends BaseFilterFragment<AmountRange, View>
{

    /**
     * Acts only when BaseFilterFragment.onStart passes true on the first start after a fresh
     * creation; after a restore the entries keep their own state.
     */
    @Override
    public void applyValues(boolean initializeUi)
    {
        if (initializeUi)
        {
            loFragment.setAmount(value.maximum);
            hiFragment.setAmount(value.minimum);
        }
    }

    @Override
    protected View createErrorView()
    {
        // Validation errors are shown against the wrapper of the entry that holds the minimum.
        return hiFragment.getLayoutWrapper();
    }

    @Override
    protected void createWidgets()
    {
        loFragment = addWidget(ResourceProvider.instance
            .getText(R.string.alias_filter_label_amount_lo_txt),
            "lo_amount");
        hiFragment = addWidget(ResourceProvider.instance
            .getText(R.string.alias_filter_label_amount_hi_txt),
            "hi_amount");
    }

    @Override
    public AmountRange getValue()
    {
        value.minimum = hiFragment.getAmount();
        value.maximum = loFragment.getAmount();
        return value;
    }

    @Override
    public void setValue(final AmountRange loaded)
    {
        value.minimum = loaded.minimum;
        value.maximum = loaded.maximum;

        loFragment.setAmount(value.maximum);
        hiFragment.setAmount(value.minimum);
    }

    private final AmountRange value = new AmountRange();

    private CurrencyEntry loFragment;
    private CurrencyEntry hiFragment;
}
