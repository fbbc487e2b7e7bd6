package app.core.widgets.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.account.model.Account;
import app.alias.ResourceProvider;
import app.payments.parser.PaymentJsonParser;
import app.util.StringUtils;
import text.format.MoneyFormats;

/**
 * Renders accounts in the dropdown of an account spinner: text_one holds the name with its
 * formatted id (as the confirm screens describe it), text_two the account number and, when
 * itemListener is PRIMARY, text_three the available balance.
 */
public class ComponentConfig implements SpinnerComponent.ItemRenderer<Account, View> {

    /** Which balance a dropdown row shows. */
    public enum ItemListener {
        NONE,
        PRIMARY
    }

    /** Which account a spinner selects before the user picks one. */
    public enum DefaultSelection {
        NONE,
        PRIMARY
    }

    public ItemListener itemListener = ItemListener.NONE;

    @Override
    public View createView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, parent, false);
    }

    @Override
    public void bind(Account account, View view) {
        TextView textOne = view.findViewById(R.id.text_one);
        TextView textTwo = view.findViewById(R.id.text_two);
        TextView textThree = view.findViewById(R.id.text_three);
        hideFromFour(view);

        show(textOne, PaymentJsonParser.describeAccount(account).toString());
        show(textTwo, account.getAccountNumber());
        if (itemListener == ItemListener.PRIMARY && account.getAvailableBalance() != null) {
            show(textThree, MoneyFormats.formatAmount(account.getAvailableBalance()));
        } else {
            textThree.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindEmpty(View view) {
        show(view.findViewById(R.id.text_one), ResourceProvider.instance.getText(R.string.alias_io_form_dropdown_empty_text_txt));
        view.findViewById(R.id.text_two).setVisibility(View.GONE);
        view.findViewById(R.id.text_three).setVisibility(View.GONE);
        hideFromFour(view);
    }

    private static void show(TextView textView, String text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_io_form_value_text_color_txt, textView);
    }

    private static void hideFromFour(View view) {
        view.findViewById(R.id.text_four).setVisibility(View.GONE);
        view.findViewById(R.id.text_five).setVisibility(View.GONE);
    }
}
