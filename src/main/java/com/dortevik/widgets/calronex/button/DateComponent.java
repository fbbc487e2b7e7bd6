/*
 * Shows a date in a form row as a non-focusable text field, where tapping the field or its
 * right-arrow end icon runs every registered click listener (a handler can then call
 * showDatePicker). A date picked in the calendar dialog goes through setValue and setDate, which
 * store it in selectedDate and in the fragment arguments and show it as formatted text. Text,
 * enabled state and entry type are also saved in the arguments, so onCreateView can restore them
 * when the view is rebuilt. Validation treats only a missing date as invalid and does not block
 * submission.
 */
package com.dortevik.widgets.calronex.button;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import bank.payments.network.DateRangeConfig;
import text.format.DateFormats;
import app.calendar.ui.CalendarDialogFragment;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateComponent extends FormRowFragment<Date, TextInputLayout> {

    /**
     * Background applied to the edit text, if one was supplied.
     */
    public Drawable background = new PlaceholderDrawable();

    /**
     * Taken from layoutWrapper in onCreateView and null before then, so setText, isWidgetEnabled
     * and setWidgetEnabled check it before use.
     */
    public EditText editText;
    /**
     * Icon containing the graphic put to the left of the widget.
     */
    public ImageView leftIcon;
    /**
     * Layout wrapping the edit text and holding the end icon.
     */
    public TextInputLayout layoutWrapper;
    /**
     * Holds the optional click listeners that may activate the arrow.
     */
    public List<View.OnClickListener> clickListeners = new ArrayList<>();
    /**
     * Date selected for this row.
     */
    public Date selectedDate;
    /**
     * Type of widget being represented by this component.
     */
    public RowType entryType;
    /**
     * Marks the row invalid only when the date is null, shows the row label as the error text on
     * the TextInputLayout, and never blocks submission.
     */
    public final FormRow.ValidationRule<Date, TextInputLayout> validator = new FormRow.ValidationRule() {
        @Override
        public boolean isInvalid( Object form ) {
            final Date value = (Date) form;
            return (value == null);
        }

        @Override
        public void showError( final View view ) {
            final TextInputLayout input = (TextInputLayout) view;
            input.setError( getLabel() );
        }

        @Override
        public boolean blocksSubmit() {
            return false;
        }
    };

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle args ) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        final View v = inflater.inflate( R.layout.io_form_widget_edit, container, false );

        // Pull the entry type from the arguments.
        entryType = (RowType) getArguments().getSerializable( "entry_type" );

        // Grab the left icon view, which varies by type.
        leftIcon = (ImageView) v.findViewById( R.id.left_icon );
        // BLANK leaves the icon at the layout's visibility; a null entry type still makes the icon
        // visible, but no image is applied.
        if ( entryType != RowType.BLANK ) {
            leftIcon.setVisibility( View.VISIBLE );
            if ( entryType != null ) {
                entryType.applyInactiveIcon( leftIcon );
            }
        }

        layoutWrapper = v.findViewById( R.id.layout_wrapper );
        editText = layoutWrapper.getEditText();

        // Restores text saved earlier by the text watcher or by setText, so a recreated view shows
        // the same value.
        if ( getArguments().getString( "text" ) != null ) {
            editText.setText( getArguments().getString( "text" ) );

            if ( getArguments().getString( "text" ).length() > 0 && entryType != null ) {
                // If we have text, we should probably apply active icon.
                entryType.applyActiveIcon( leftIcon );
            }
        }

        // Grab original input type from arguments and set it, unless it's not set
        if ( getArguments().getInt( "input_type", -1 ) != -1 ) {
            // -1 means the argument was never supplied, so the layout's own input type is kept.
            editText.setInputType( getArguments().getInt( "input_type" ) );
        }

        editText.setCursorVisible( getArguments().getBoolean( "cursor_visible", true ) );
        layoutWrapper.setCounterEnabled( getArguments().getBoolean( "counter_enabled", false ) );
        // The 999 default only matters when counter_enabled is true.
        layoutWrapper.setCounterMaxLength( getArguments().getInt( "counter_max", 999 ) );

        // The default of Integer.MAX_VALUE imposes no practical limit. setFilters replaces every
        // filter already on the field with this single length filter.
        final int maxLength = getArguments().getInt( "max_length", Integer.MAX_VALUE );
        layoutWrapper.getEditText().setFilters( new InputFilter[] { new InputFilter.LengthFilter( maxLength ) } );

        editText.setCursorVisible( false );
        layoutWrapper.setHintTextAppearance( R.style.CalroNexTextStyle );
        editText.setTextColor( ResourceProvider.instance.getColor( R.string.alias_io_form_value_text_color_txt ) );
        editText.setHintTextColor( ResourceProvider.instance.getColor( R.string.alias_io_form_value_text_color_txt ) );

        layoutWrapper.setHint( getArguments().getString( "widget_label" ) );

        // The arrow end icon is a tap target; setWidgetEnabled gives it its click handler.
        layoutWrapper.setEndIconVisible( true );
        layoutWrapper.setEndIconDrawable( R.drawable.right_arrow_icon );
        layoutWrapper.setEndIconTintList( ColorStateList.valueOf( getResources().getColor( R.color.global_tintcolor_txt ) ) );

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
                if ( entryType != null && s.length() > 0 ) {
                    entryType.applyActiveIcon( leftIcon );
                }
                else if ( entryType != null ) {
                    entryType.applyInactiveIcon( leftIcon );
                }

                // Store the text in the arguments.
                DateComponent.this.getArguments().putString( "text", s.toString() );
            }

            @Override
            public void afterTextChanged( Editable s ) {
                // Intentionally empty
            }
        } );

        // getView() is still null here because onCreateView has not returned, so this call wires
        // the click handlers but setBackgroundColor skips the background; onViewCreated repeats
        // the call.
        setWidgetEnabled( getArguments().getBoolean( "enabled", true ) );
        // With focus disabled the keyboard never opens, so the value can change only through
        // clicks that lead to setValue or setText.
        editText.setFocusable( false );

        // Adjust the background if supplied.
        if ( !(background instanceof PlaceholderDrawable) ) {
            editText.setBackground( background );
        }

        // Color the separator.
        final View separator = v.findViewById( R.id.l_separator );
        if ( separator != null ) {
            // intValue unboxes the color returned by the resource provider for ColorDrawable.
            separator.setBackgroundDrawable( new ColorDrawable( ResourceProvider.instance.getColor( R.string.alias_io_form_separator_color_txt ).intValue() ) );
        }

        return v;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // getView() is available only now, so the row background is applied here.
        setWidgetEnabled( getArguments().getBoolean( "enabled", true ) );
    }

    /**
     * A null config is replaced with a default DateRangeConfig. The picked date is stored through
     * setValue before the caller's listener runs, so getValue already returns it inside the
     * callback. listener must be non-null, because it is called unconditionally.
     */
    public void showDatePicker( DateRangeConfig config, final CalendarDialogFragment.DateSelectedListener listener ) {
        CalendarDialogFragment dialog = new CalendarDialogFragment();

        if ( config == null ) {
            config = new DateRangeConfig();
        }

        dialog.setArguments( config.toBundle() );

        dialog.dateSelectedListener = date -> {
            // Record date
            setValue(date);

            // Call provided listener.
            listener.onDateSelected( date );
        };

        // The dialog is shown through the fragment manager under CalendarDialogFragment.TAG.
        dialog.show( getFragmentManager(), CalendarDialogFragment.TAG );
    }

    /**
     * Same flow as the other overload, but for a dialog that reports a delivery option together
     * with the date; only the date is stored on this row.
     */
    public void showDatePicker( DateRangeConfig config, final CalendarDialogFragment.DeliveryOptionListener listener ) {
        CalendarDialogFragment dialog = new CalendarDialogFragment();

        if ( config == null ) {
            config = new DateRangeConfig();
        }

        dialog.setArguments( config.toBundle() );

        dialog.deliveryOptionListener = ( date, option ) -> {
            // Record date
            setValue(date);

            // Call provided listener.
            listener.onDeliveryOptionChosen( date, option );
        };

        dialog.show( getFragmentManager(), CalendarDialogFragment.TAG );
    }

    /**
     * Set the label from a string resource, resolved through the resource provider.
     */
    public void setLabelResource( int resId ) {
        final ResourceProvider provider = ResourceProvider.instance;
        // resId is resolved to a string through the provider's context, and that string is passed
        // to provider.getString; the result becomes the label.
        setLabel( provider.getString( provider.context.getString( resId ) ) );
    }

    public void setDate( Date date ) {
        // Kept in the arguments as well as in the field, so the date survives fragment recreation
        // alongside the displayed text.
        getArguments().putSerializable( "payload", date );
        this.selectedDate = date;

        // A null date shows the select-date prompt; otherwise, for example, a date is rendered
        // with DateFormats.formatMedium.
        setText( (date == null) ? ResourceProvider.instance.getText( R.string.alias_io_form_select_date_label_txt ) : DateFormats.formatMedium( date ) );
    }

    public final void setText( CharSequence string ) {
        // Saved before touching the view so that a call made before onCreateView still takes
        // effect when the view is built.
        getArguments().putString( "text", (string == null) ? null : string.toString() );

        if ( editText != null ) {
            editText.setText( string );
            if ( entryType != null && string != null && string.length() > 0 ) {
                entryType.applyActiveIcon( leftIcon );
            }
            else if ( entryType != null ) {
                entryType.applyInactiveIcon( leftIcon );
            }
        }
    }

    public TextInputLayout getLayoutWrapper() {
        return layoutWrapper;
    }

    public boolean isWidgetEnabled() {
        // Before the view exists this reads the saved argument, which defaults to false if enabled
        // was never stored.
        return (editText != null) ? editText.isEnabled() : getArguments().getBoolean( "enabled" );
    }

    public void setWidgetEnabled( boolean enabled ) {
        getArguments().putBoolean( "enabled", enabled );

        // Enabled rows use the optional background_color argument, falling back to the row
        // background alias; disabled rows always use the non-editable color.
        int backgroundColor = enabled ? getArguments().getInt( "background_color", ResourceProvider.instance.getColor( R.string.alias_io_form_row_background_color_txt ) ) :
                ResourceProvider.instance.getColor( R.string.alias_io_form_non_editable_color_col );

        if ( editText != null ) {
            if ( enabled ) {
                // Both targets iterate clickListeners at click time, so listeners added after
                // enabling still fire, in the order added.
                layoutWrapper.setEndIconOnClickListener( view -> {
                    for ( final View.OnClickListener listener : clickListeners ) {
                        listener.onClick( view );
                    }
                } );

                editText.setOnClickListener( view -> {
                    for ( final View.OnClickListener listener : clickListeners ) {
                        listener.onClick( view );
                    }
                } );
            }
            else {
                // Disabling removes both handlers, so taps do nothing until the row is enabled
                // again.
                layoutWrapper.setEndIconOnClickListener( null );
                editText.setOnClickListener( null );
            }

            setBackgroundColor( backgroundColor );
        }
    }

    public void addClickListener( View.OnClickListener listener ) {
        // No duplicate check is made, so a listener added twice runs twice per tap.
        clickListeners.add( listener );
    }

    public void setEntryType( RowType entryType ) {
        getArguments().putSerializable( "entry_type", entryType );
        this.entryType = entryType;
        // The icon is updated only once the view exists; the active icon is used when getPayload()
        // is non-null.
        if ( leftIcon != null && this.entryType != RowType.BLANK ) {
            leftIcon.setVisibility( View.VISIBLE );
            if ( getPayload() != null ) {
                this.entryType.applyActiveIcon( leftIcon );
            }
            else {
                this.entryType.applyInactiveIcon( leftIcon );
            }
        }
    }

    /**
     * Delegates to setDate, so the dialog callbacks and external callers share one path that
     * updates selectedDate, the payload argument and the text.
     */
    @Override
    public void setValue( final Date value ) {
        // A null date shows the select-date label.
        setDate( value );
    }

    public void setErrorMessage( final String message ) {
        if ( layoutWrapper != null ) {
            layoutWrapper.setError( message );
        }
    }

    @Override
    public void setBackgroundColor( final int colorResource ) {
        // Force the color fully opaque.
        final int opaqueColor = colorResource | 0xff000000;
        if ( getView() != null ) {
            getView().setBackgroundColor( opaqueColor );
        }
    }

    @Override
    public FormRow.ValidationRule<Date, TextInputLayout> getValidator() {
        return validator;
    }

    @Override
    public Date getValue() {
        // Returns selectedDate, which changes only through setDate, so text typed directly never
        // changes the value.
        return selectedDate != null ? selectedDate : null;
    }

    @Override
    public TextInputLayout getErrorView() {
        return layoutWrapper;
    }

    @Override
    public String getDefaultLabel() {
        return ResourceProvider.instance.getText( R.string.alias_io_form_required_field_error_message_txt );
    }

    /**
     * Marker drawable meaning that no custom background was supplied.
     */
    public class PlaceholderDrawable extends ColorDrawable {
    }

    public EditText getEditText() {
        return editText;
    }
}
