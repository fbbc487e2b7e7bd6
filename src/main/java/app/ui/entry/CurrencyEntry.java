/*
 * Form row fragment for entering a money amount, built around a currency text field with a leading
 * icon and an error slot. Label, amount and enabled state are written into the fragment arguments
 * by their setters and read back in onCreateView. Values given before the view exists, or kept
 * across view recreation, therefore reach the widgets. An internal text watcher parses each edit,
 * stores the parsed amount back into the arguments and switches the icon on whether the amount is
 * above zero. Callers may add watchers and a focus listener, and may build their own validators on
 * the abstract DefaultValidator.
 */
package app.ui.entry;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;

import app.alias.ResourceProvider;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;
import text.format.MoneyFormats;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Currency entry view
 */
public class CurrencyEntry extends FormRowFragment {
    /**
     * Base validator for currency rows which shows a configurable error message.
     */
    public abstract static class DefaultValidator implements FormRow.ValidationRule<BigDecimal, TextInputLayout> {
        /**
         * Resolved once when the validator is constructed; setErrorMessage replaces it for later
         * showError calls.
         */
        public String errorMessage = ResourceProvider.instance.getText(R.string.alias_io_form_amount_error_message_txt);

        @Override
        public void showError(final TextInputLayout view) {

            view.setError(this.errorMessage);
        }

        /**
         * @see #errorMessage
         */
        public void setErrorMessage(final String errorMessage) {
            this.errorMessage = errorMessage;
        }

        @Override
        public boolean blocksSubmit() {
            return false;
        }
    }

    /**
     * Default validator which requires an amount greater than zero.
     */
    public final FormRow.ValidationRule<BigDecimal, TextInputLayout> validator = new FormRow.ValidationRule<BigDecimal, TextInputLayout>() {
        @Override
        public boolean isInvalid(final BigDecimal value) {
            // compareTo ignores scale, so 0.00 counts as zero and is invalid while 0.01 passes;
            // negative amounts and null also fail.
            return value == null || value.compareTo(BigDecimal.ZERO) <= 0;
        }

        @Override
        public void showError(final TextInputLayout view) {

            view.setError(getLabel());
        }

        @Override
        public boolean blocksSubmit() {
            return false;
        }
    };

    public TextInputLayout inputLayout;
    public CurrencyEditText amountField;
    public RowType entryType;
    public ImageView leftIcon;

    @Override
    public void setLabel(final String label) {
        // Kept in the arguments so onCreateView can use it as the hint; before the view exists
        // only the argument changes.
        getArguments().putString( "widget_label", label );
        if (inputLayout != null) {
            inputLayout.setHint(label);
        }
    }

    @Override
    public String getDefaultLabel() {
        return ResourceProvider.instance.getText(R.string.alias_io_form_amount_error_message_txt);
    }

    public View.OnFocusChangeListener focusListener;
    /**
     * Attached only during onCreateView, so watchers added later do not reach the field.
     */
    public List<TextWatcher> textWatchers = new ArrayList<>();

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.io_form_widget_currency, container, false);

        inputLayout =  rootView.findViewById( R.id.layout_wrapper);
        amountField = rootView.findViewById(R.id.currency);

        leftIcon =  rootView.findViewById( R.id.left_icon );

        inputLayout.setHintTextAppearance(R.style.CalroNexTextStyle);

        amountField.setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        amountField.setHintTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));

        // Falls back to the literal text Amount when no label was stored.
        inputLayout.setHint( getArguments().getString( "widget_label", "Amount" ) );
        
        entryType = (RowType) getArguments().getSerializable( "entry_type" );
        // A stored amount is restored into the field, with the active icon only when it is above
        // zero, e.g. 5 gives active while 0 or -1 give inactive; with no amount the icon starts
        // inactive.
        if(getArguments().getSerializable("amount" ) != null) {
            amountField.setAmount((BigDecimal) getArguments().getSerializable("amount") );

            if( ((BigDecimal) getArguments().getSerializable("amount") ).compareTo( BigDecimal.ZERO)  > 0) {
                entryType.applyActiveIcon(leftIcon);
            } else {
                entryType.applyInactiveIcon(leftIcon);
            }
        } else {
            entryType.applyInactiveIcon(leftIcon);
        }
        // Each option is forwarded only when it differs from its default, false for percentages
        // and true for fractions, leaving the field's own setting untouched otherwise.
        if(getArguments().getBoolean("use_percentage", false ) )
            amountField.setUsePercentage(getArguments().getBoolean("use_percentage", false ) );
        if(!getArguments().getBoolean("allow_fractions", true ) )
            amountField.setAllowFractions(getArguments().getBoolean("allow_fractions", true ) );

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any shown error on every edit, so it comes back only when validation runs
                // again.
                inputLayout.setError(null);
                inputLayout.setErrorEnabled(false);
                try {
                    BigDecimal amount = MoneyFormats.parseDecimal(s.toString());

                    if(amount.compareTo( BigDecimal.ZERO)  > 0) {
                        entryType.applyActiveIcon(leftIcon);
                    } else {
                        entryType.applyInactiveIcon(leftIcon);
                    }
                    // Writing the parsed amount back keeps the arguments in step with the field,
                    // so a recreated view shows the last typed amount.
                    getArguments().putSerializable("amount", amount );
                } catch (Exception e) {
                    // Any exception from parsing resets the stored amount to null and the icon to
                    // inactive, so no earlier amount is left behind.
                    getArguments().putSerializable("amount", null );
                    entryType.applyInactiveIcon(leftIcon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        for(TextWatcher watcher : textWatchers) {
            amountField.addTextChangedListener(watcher);
        }

        // Only a listener set before view creation is attached here; setFocusListener covers the
        // later case.
        if(focusListener != null) {
            amountField.setOnFocusChangeListener(focusListener);
        }

        amountField.setEnabled( getArguments().getBoolean( "enabled", true ) );

        View divider = rootView.findViewById(R.id.l_separator);
        if (divider != null) {
            divider.setBackgroundDrawable(
                    new ColorDrawable(
                            ResourceProvider.instance.getColor(
                                    R.string.alias_io_form_separator_color_txt )));
        }

        return rootView;
    }


    @Override
    public void setValue(final Serializable value) {
        // Values that are not BigDecimal raise ClassCastException from the cast.
        setAmount((BigDecimal) value);
    }

    @Override
    public void setValue(final Object value) {
        setAmount((BigDecimal) value);
    }

    @Override
    public View getErrorView() {
        return inputLayout;
    }

    public void setFocusListener( View.OnFocusChangeListener focusListener ) {
        this.focusListener = focusListener;
        if(amountField != null)
            amountField.setOnFocusChangeListener(focusListener);
    }

    /**
     * The amount goes into the arguments first so it is kept even when the field does not yet
     * exist.
     */
    public void setAmount(final BigDecimal amount) {
        getArguments().putSerializable( "amount", amount );
        if(amountField != null)
            amountField.setAmount(amount);
    }

    public void setError(final String error) {
        // Calls made before the view is created are dropped and not replayed later.
        if(inputLayout == null)
            return;

        // A null error disables the error slot; a non-null one enables it before setting the text.
        inputLayout.setErrorEnabled(error != null);
        inputLayout.setError(error);
    }

    public void setWidgetEnabled( final boolean enabled ) {
        // Persisted so onCreateView applies it when the view is created later.
        getArguments().putBoolean( "enabled", enabled );
        if(amountField != null)
            amountField.setEnabled(enabled);
    }

    @Override
    public FormRow.ValidationRule<BigDecimal, TextInputLayout> getValidator() {
        return validator;
    }

    @Override
    public BigDecimal getValue() {
        // Null until the view exists; afterwards the amount comes from the currency field.
        return amountField == null ? null :amountField.getAmount();
    }

    public TextInputLayout getLayoutWrapper() {
        return inputLayout;
    }

    @Deprecated
    public BigDecimal getAmount() {
        // Gives the same result as getValue.
        return amountField == null ? null : amountField.getAmount();
    }
}
