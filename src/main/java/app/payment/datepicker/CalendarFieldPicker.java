package app.payment.datepicker;

import android.view.View;
import android.widget.TextView;

import app.ui.spinner.items.BaseSpinnerItem;
import app.res.Analytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Spinner item that shows an integer value as a month name or a four-digit year.
 */
public class CalendarFieldPicker extends BaseSpinnerItem {

  /**
   * Only Calendar.MONTH or Calendar.YEAR; any other field throws in the constructor.
   */
  public final int   calendarField;
  public final DateFormat dateFormat;
  /**
   * One calendar, changed by every bind. The field that is not bound keeps the value from creation
   * time.
   */
  public final Calendar   calendar;

  //------------------------------------------------------------------------------

  public CalendarFieldPicker(final int calendarField) {

    this.calendarField = calendarField;

    // Renders a chosen Calendar.MONTH or Calendar.YEAR value through a calendar of its own;
    // the day stays on the 1st so that setting a month never rolls over into the next one
    Locale locale = Analytics.getLocale();
    calendar = Calendar.getInstance(locale);
    calendar.set(Calendar.DAY_OF_MONTH, 1);

    String pattern;
    switch (calendarField) {

      case Calendar.MONTH: {

        pattern = "MMMM";
        break;
      }

      case Calendar.YEAR: {

        pattern = "yyyy";
        break;
      }

      default: {

        throw new IllegalArgumentException(calendarField + " is not a valid date component");
      }
    }

    dateFormat = new SimpleDateFormat(pattern, locale);
  }

  //------------------------------------------------------------------------------

  @Override
  public void bind(final Object value, final View valueView) {

    TextView textView = (TextView) valueView;
    // value must be a non-null Integer, or the cast or unboxing throws.
    int intValue = (Integer) value;

    // For MONTH the value is zero-based: 0 shows as January's name.
    calendar.set(calendarField, intValue);

    textView.setText(dateFormat.format(calendar.getTime()));
  }
}
