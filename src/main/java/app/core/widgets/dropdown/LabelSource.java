package app.core.widgets.dropdown;

import android.view.View;
import android.widget.TextView;

import app.account.model.Account;
import app.payments.parser.PaymentJsonParser;
import app.ui.spinner.items.BaseSpinnerItem;

/**
 * Renders accounts in a spinner by name and formatted id, as the confirm screens describe them.
 * The empty row shows the given text, or the usual placeholder when none is given.
 */
public final class LabelSource extends BaseSpinnerItem<Account> {

    public final String emptyText;

    public LabelSource(final String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public void bindEmpty(final View item) {
        if (emptyText == null) {
            super.bindEmpty(item);
        } else {
            ((TextView) item).setText(emptyText);
        }
    }

    @Override
    public void bind(final Object payload, final View item) {
        final Account account = (Account) payload;
        ((TextView) item).setText(account == null ? null : PaymentJsonParser.describeAccount(account));
    }
}
