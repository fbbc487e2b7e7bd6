/*
 * Decides whether the note field shows an error, where true means show. A blank note passes only
 * when the send date is today and the recurrence is one-time; otherwise a blank note fails, and
 * non-blank text passes if it fits the step's maxLength.
 */
package app.loans.validation;

import com.dortevik.app.loans.activity.LoansCreateActivity;

import app.loans.state.FieldConfig;
import app.ui.entry.TextEntryWidget;
import text.format.DateFormats;

import java.util.Date;

public class NoteLengthValidator
    extends TextEntryWidget.ErrorDisplayRule
{

    public final LoansCreateActivity activity;
    public final FieldConfig         config;

    public NoteLengthValidator( LoansCreateActivity activity, FieldConfig config ) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public boolean isInvalid( Object _text ) {
        String text = (String) _text;
        boolean show = true;
        // A blank note is accepted for a one-time schedule sent today
        if( DateFormats.isSameDay( LoansCreateActivity.getSendDateField( activity ).getValue(), new Date() ) && this.activity.recurrenceField.getValue().frequency.oneTime && ( text == null || text.trim().isEmpty() ) ) {
            show = false;
        }
        else if( text == null || text.trim().isEmpty() ) {
            // Otherwise a blank note is an error
            show = true;
        }
        else if( this.config.maxLength <= 0 || text.length() <= this.config.maxLength ) {
            show = false;
        }
        return show;
    }
}
