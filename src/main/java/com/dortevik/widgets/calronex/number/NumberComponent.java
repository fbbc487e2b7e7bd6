/*
 * Provides a numeric form row built on a TextInputLayout, whose text is saved in the user_text
 * argument so it survives view recreation. getValue strips the text to digits, dots and minus
 * signs and parses it as an Integer, returning null for empty or unparseable input, which the
 * validator treats as invalid without blocking submission. Extra input filters and text watchers
 * are read from public lists only inside onCreateView, so they must be added before the view is
 * created. The label, enabled state and entry type are likewise stored in the arguments and
 * applied when the view is built.
 */
package com.dortevik.widgets.calronex.number;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;

import java.util.ArrayList;
import java.util.List;

public class NumberComponent extends FormRowFragment<Number, TextInputLayout> {

    /**
     * Edit text holding the value.
     */
    public EditText editText;
    /**
     * Icon containing the graphic put to the left of the widget.
     */
    public ImageView leftIcon;
    /**
     * Layout wrapping the edit text.
     */
    public TextInputLayout layoutWrapper;
    /**
     * Type of widget being represented by this component.
     */
    public RowType entryType;
    /**
     * Copied onto the field only in onCreateView; if the list is empty, the layout's own filters
     * are kept.
     */
    public List<InputFilter> inputFilters = new ArrayList<>();
    /**
     * Added after the internal watcher, so they run after it has cleared the error and saved the
     * text.
     */
    public List<TextWatcher> textWatchers = new ArrayList<>();

    /**
     * Only a null value is invalid. getValue returns null for empty or unparseable text.
     */
    public final FormRow.ValidationRule<Number, TextInputLayout> validator = new FormRow.ValidationRule() {
        @Override
        public boolean isInvalid( Object form ) {
            final Number value = (Number) form;
            return value == null;
        }
        @Override
        public boolean blocksSubmit() {
            return false;
        }
        @Override
        public void showError( final View view ) {
            final TextInputLayout input = (TextInputLayout) view;
            input.setError( getLabel() );
        }
    };

    /**
     * Set the label used by the component.
     *
     * @param text hint text
     */
    @Override
    public void setLabel( final String text ) {
        // Saved in the arguments so onCreateView can apply it as the hint when the view is built
        // later.
        getArguments().putString( "widget_label", text );
        if ( layoutWrapper != null ) {
            layoutWrapper.setHint( text );
        }
    }

    /**
     * Set the label from a string resource, resolved through the resource provider.
     */
    public void setLabelResource( int resId ) {
        final ResourceProvider provider = ResourceProvider.instance;
        setLabel( provider.getString( provider.context.getString( resId ) ) );
    }

    @Override
    public void setValue( final Number payload ) {
        // For example, 42 becomes "42", which getValue parses back to 42; null clears the text.
        setText( payload == null ? null : String.valueOf( payload ) );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle args ) {
        final View v = inflater.inflate( R.layout.io_form_widget_number, container, false );

        // Pull the entry type from the arguments.
        entryType = (RowType) getArguments().getSerializable( "entry_type" );

        // Grab the left icon view, which varies by type.
        leftIcon = (ImageView) v.findViewById( R.id.left_icon );
        // Unlike DateComponent, a null entry type leaves the icon at the layout's visibility.
        if ( entryType != RowType.BLANK && entryType != null ) {
            leftIcon.setVisibility( View.VISIBLE );
            entryType.applyInactiveIcon( leftIcon );
        }

        layoutWrapper = v.findViewById( R.id.layout_wrapper );
        editText = layoutWrapper.getEditText();
        editText.setEnabled( getArguments().getBoolean( "enabled", true ) );

        // Restores text saved by the text watcher or setText from an earlier view.
        if ( getArguments().getString( "user_text" ) != null ) {
            editText.setText( getArguments().getString( "user_text" ) );
            if ( editText.getText().length() > 0 ) {
                // If we have text, we should probably apply active icon.
                entryType.applyActiveIcon( leftIcon );
            }
        }

        layoutWrapper.setHintTextAppearance( R.style.CalroNexTextStyle );
        editText.setTextColor( ResourceProvider.instance.getColor( R.string.alias_io_form_value_text_color_txt ) );
        editText.setHintTextColor( ResourceProvider.instance.getColor( R.string.alias_io_form_value_text_color_txt ) );
        layoutWrapper.setHint( getArguments().getString( "widget_label" ) );
        editText.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
                // Intentionally empty
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                // Clear error.
                layoutWrapper.setError( null );
                layoutWrapper.setErrorEnabled( false );

                // Adjust icon.
                if ( s.length() > 0 ) {
                    entryType.applyActiveIcon( leftIcon );
                }
                else {
                    entryType.applyInactiveIcon( leftIcon );
                }

                // Store the text in the arguments.
                getArguments().putString( "user_text", s.toString() );
            }

            @Override
            public void afterTextChanged( Editable s ) {
                // Intentionally empty
            }
        } );

        // toArray fills the presized array, and setFilters then replaces the layout's filters with
        // exactly these.
        if ( inputFilters.size() > 0 ) {
            InputFilter[] newInputFilters = new InputFilter[inputFilters.size()];
            newInputFilters = inputFilters.toArray( newInputFilters );
            editText.setFilters( newInputFilters );
        }

        for ( final TextWatcher textWatcher : textWatchers ) {
            editText.addTextChangedListener( textWatcher );
        }

        // Color the separator.
        final View separator = v.findViewById( R.id.l_separator );
        if ( separator != null ) {
            separator.setBackgroundDrawable( new ColorDrawable( ResourceProvider.instance.getColor( R.string.alias_io_form_separator_color_txt ) ) );
        }

        return v;
    }

    public String getText() {
        // Returns null until onCreateView has run, because there is no field to read before that.
        return editText == null ? null : editText.getText().toString();
    }

    public void setText( CharSequence string ) {
        // Saved first so that a value set before the view exists is restored by onCreateView.
        getArguments().putString( "user_text", (string == null) ? null : string.toString() );

        if ( editText != null ) {
            editText.setText( string );
            if ( string != null && string.length() > 0 ) {
                entryType.applyActiveIcon( leftIcon );
            }
            else {
                entryType.applyInactiveIcon( leftIcon );
            }
        }
    }

    public void setEntryType( RowType entryType ) {
        getArguments().putSerializable( "entry_type", entryType );
        this.entryType = entryType;

        // Always applies the inactive icon, whatever text is currently shown.
        if ( leftIcon != null && this.entryType != RowType.BLANK && this.entryType != null ) {
            leftIcon.setVisibility( View.VISIBLE );
            entryType.applyInactiveIcon( leftIcon );
        }
    }

    /**
     * Enable or disable editing of this {@link NumberComponent}.
     */
    public void setWidgetEnabled( boolean enabled ) {
        // Stored so that onCreateView can apply the state if the view does not exist yet.
        getArguments().putBoolean( "enabled", enabled );
        if ( editText != null ) {
            editText.setEnabled( enabled );
        }
    }

    @Override
    public TextInputLayout getErrorView() {
        return layoutWrapper;
    }

    @Override
    public FormRow.ValidationRule<Number, TextInputLayout> getValidator() {
        return validator;
    }

    @Override
    public Number getValue() {
        // Characters other than digits, minus sign and decimal point are stripped before parsing.
        if ( getText().isEmpty() ) {
            return null;
        }
        try {
            // The regex removes each run of characters other than digits, '.' and '-', so "1,234"
            // becomes "1234" and parses to 1234, and "12 kg" gives 12. A result such as "1.5", or
            // one beyond the int range, throws and is turned into null below.
            return Integer.valueOf( getText().replaceAll( "[^\\d.-]+", "" ) );
        }
        catch ( NumberFormatException e ) {
            return null;
        }
    }

    @Override
    public String getDefaultLabel() {
        // This required-field message is the label text the component falls back to.
        return ResourceProvider.instance.getText( R.string.alias_io_form_required_field_error_message_txt );
    }
}
