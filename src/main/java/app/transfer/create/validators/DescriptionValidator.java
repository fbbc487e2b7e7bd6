package app.transfer.create.validators;

import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;

import app.bills.schedule.RangeFilter;
import app.ui.entry.TextEntryWidget;
import text.format.DateFormats;

import java.util.Date;

public class DescriptionValidator extends TextEntryWidget.ErrorDisplayRule {
    public final RangeFilter             rule;
    public final TransferCreateActivity  activity;

    public DescriptionValidator(TransferCreateActivity activity, RangeFilter rule) {
        this.activity = activity;
        this.rule = rule;
    }

    @Override
    public boolean isInvalid(Object value) {
        String descriptionValue = (String) value;
        // A blank description is accepted only for a one-time transfer starting today. Otherwise
        // it is required, and when endIndex is above zero its untrimmed length must not exceed
        // it. For example, with endIndex 32, a 33-character description fails. The recurrence
        // value is read only when the start date is today.
        return !(DateFormats.isSameDay(this.activity.startDate.getValue(), new Date()) &&
                this.activity.recurrence.getValue().frequency.oneTime && (descriptionValue == null ||
                descriptionValue.trim().isEmpty())) && (descriptionValue == null ||
                descriptionValue.trim().isEmpty() ||
                (this.rule.endIndex > 0 && descriptionValue.length() > rule.endIndex));
    }

}
