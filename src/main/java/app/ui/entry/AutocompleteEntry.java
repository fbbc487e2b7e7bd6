/*
 * Form row fragment that shows a single-line text field with autocomplete suggestions, a leading
 * icon and a validation error slot. Text set before the view exists is kept in the fragment
 * arguments and applied in onCreateView. The enabled flag, label, adapter, background and any
 * listeners collected in the public fields are applied there too. While the user types, an
 * internal watcher clears the error and switches the icon between its active and inactive form
 * depending on whether the field is empty. The validator reports an empty or null value as invalid
 * without blocking submission.
 */
package app.ui.entry;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete entry view
 */
public class AutocompleteEntry extends FormRowFragment {

    public ImageView leftIcon;

    public TextInputLayout layoutWrapper;
    public AutoCompleteTextView textField;
    public RowType entryType;
    public ArrayAdapter adapter;

    /**
     * Defaults to the marker subclass so onCreateView can tell an untouched background apart from
     * one assigned by the caller; only a replaced value is applied to the text field.
     */
    public Drawable background = new NoBackgroundDrawable();

    /**
     * Marker drawable meaning that no custom background was set for the text field
     */
    public class NoBackgroundDrawable extends ColorDrawable{}


    /**
     * Clicks are forwarded by iterating this list at click time, so listeners added even after the
     * view exists still receive them.
     */
    public List<AdapterView.OnItemClickListener> itemClickListeners = new ArrayList<>();
    /**
     * Read only in onCreateView; watchers added after the view is created are not attached to the
     * field.
     */
    public List<TextWatcher> textWatchers = new ArrayList<>();

    /**
     * Updates the text that is displayed in the entry field.
     *
     * @param newValue New text for the field
     */
    public void setValue(final String newValue) {
        // Storing the text in the arguments lets onCreateView restore it when the view is created
        // or recreated; before that, only this argument is updated.
        getArguments().putString("text", newValue.toString());
        if (textField != null) {
            textField.setText(newValue);
            if (newValue.length() > 0) {
                entryType.applyActiveIcon(leftIcon);
            } else {
                entryType.applyInactiveIcon(leftIcon);
            }
        }
    }


    @Override
    public String getValue() {
        // Returns null until onCreateView has found the text field.
        return textField != null ? textField.getText().toString() : null;
    }

    @Override
    public String getDefaultLabel() {
        return ResourceProvider.instance.getText(R.string.alias_io_form_required_field_error_message_txt);
    }

    @Override
    public void setValue(final Serializable value) {
        // The cast means any value that is not a String raises ClassCastException.
        setValue((String) value);
    }

    @Override
    public void setValue(final Object value) {
        setValue((String) value);
    }

    @Override
    public View getErrorView() {
        return layoutWrapper;
    }

    /**
     * Flags only null and empty text, so a single space counts as valid; blocksSubmit returns
     * false for this rule.
     */
    public final FormRow.ValidationRule<String, TextInputLayout> validator = new FormRow.ValidationRule<String, TextInputLayout>() {
        @Override
        public boolean isInvalid(final String value) {
            return value == null || value.isEmpty();
        }

        @Override
        public boolean blocksSubmit() {
            return false;
        }

        @Override
        public void showError( final TextInputLayout view) {
            view.setError(getLabel());
        }
    };

    @Override
    public FormRow.ValidationRule<String, TextInputLayout> getValidator() {
        return validator;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final View rootView =
                inflater.inflate(R.layout.io_form_widget_autocomplete, container, false);

        entryType = ( RowType ) getArguments().getSerializable("entry_type");
        leftIcon = rootView.findViewById(R.id.left_icon);

        // BLANK rows keep the icon as the layout defines it; other types show it in inactive form
        // until text is present.
        if (entryType != RowType.BLANK) {
            leftIcon.setVisibility(View.VISIBLE);
            entryType.applyInactiveIcon( leftIcon );
        }

        layoutWrapper = rootView.findViewById( R.id.layout_wrapper );
        textField = (AutoCompleteTextView) layoutWrapper.getEditText();
        textField.setEnabled(getArguments().getBoolean( "enabled", true ) );

        // Restores text saved by setValue and picks the icon from its length, e.g. an empty string
        // gives the inactive icon and "a" the active one.
        if(getArguments().getString("text") != null) {
            textField.setText(getArguments().getString("text"));
            if (textField.getText().length() > 0) {
                entryType.applyActiveIcon(leftIcon);
            } else {
                entryType.applyInactiveIcon(leftIcon);
            }
        }

        layoutWrapper.setHintTextAppearance(R.style.CalroNexTextStyle);
        textField.setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        textField.setHintTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        layoutWrapper.setHint(getArguments().getString("widget_label"));

        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any shown error is cleared on each edit, so it reappears only when validation
                // runs again.
                layoutWrapper.setError(null);
                layoutWrapper.setErrorEnabled(false);
                if(s.length() > 0) {
                    entryType.applyActiveIcon(leftIcon);
                } else {
                    entryType.applyInactiveIcon(leftIcon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The adapter must be assigned before the view is created to take effect here.
        if(adapter != null) {
            textField.setAdapter(adapter);
        }

        textField.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(AdapterView.OnItemClickListener listener : itemClickListeners) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });

        for(TextWatcher listener : textWatchers) {
            textField.addTextChangedListener(listener);
        }

        // Only apply a background that was explicitly set
        if(!(background instanceof AutocompleteEntry.NoBackgroundDrawable)) {
            textField.setBackground(background);
        }

        // The separator is optional in the layout, hence the null check before colouring it.
        View divider = rootView.findViewById(R.id.l_separator);
        if (divider != null) {
            divider.setBackgroundDrawable(
                    new ColorDrawable(
                            ResourceProvider.instance.getColor(
                                    R.string.alias_io_form_separator_color_txt )));
        }

        return rootView;
    }

}
