/*
 * Shows a date question as a spinner-style DatePicker and passes its value around as a
 * year-month-day string joined by dashes. onCreateView picks the layout and label color from the
 * eform version. Versions 1 and 2 build the same picker, version 2 also tags the root view with
 * the question, and any other version returns no view. getAnswer formats the picker's date,
 * setValue parses such a string back into the picker, and getValue returns getAnswer.
 */
package app.eform.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import form.screen.FormQuestion;

import java.util.Calendar;

public class DateQuestionFragment extends EFormQuestionFragment<String, View>
{
	public DatePicker datePicker;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View view;

		// Comes from the "eform_version" argument. A missing key reads as 0, which falls through
		// to the null view at the end.
		final int eFormVersion = getEformVersion();
		if ( eFormVersion == 1 )
		{
			final FormQuestion question = getQuestion();
			// If the question bundle was bad, abort
			if( question == null ) return null;

			view = inflater.inflate( R.layout.eform_question_date_picker, container, false );

			final TextView questionView = (TextView) view.findViewById( R.id.question );

			questionView.setTextColor( ResourceProvider.instance.getColor( R.string.alias_global_eformlabeltextcolor_txt ) );
			questionView.setText( question.getText() );

			datePicker = ( DatePicker ) view.findViewById( R.id.answer );
			// Blocking descendant focus keeps the spinners' text fields from taking focus.
			datePicker.setDescendantFocusability( DatePicker.FOCUS_BLOCK_DESCENDANTS );
			datePicker.setCalendarViewShown( false );
			datePicker.setSpinnersShown( true );

			// Turned off so that, after the fragment is recreated, the date comes from the string
			// the base class saved rather than from the picker's own state.
			datePicker.setSaveEnabled( false );

			datePicker.setEnabled( question.isEditable() );

			// When the question has choices, the first one must be a Calendar and becomes the
			// starting date. Otherwise the picker keeps its default date.
			if ( ! question.getChoices().isEmpty() )
			{
				datePicker.updateDate( ((Calendar)question.getChoices().get ( 0 )).get ( Calendar.YEAR ),
									   ((Calendar)question.getChoices().get ( 0 )).get ( Calendar.MONTH ) - 0,
									   ((Calendar)question.getChoices().get ( 0 )).get ( Calendar.DAY_OF_MONTH ) );
			}

			setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_global_eformbackgroundcolor_txt ) );

			return view;
		}
		else if ( eFormVersion == 2 )
		{
			final FormQuestion question = getQuestion();
			// If the question bundle was bad, abort
			if( question == null ) return null;
			view = inflater.inflate( R.layout.eform_question_date_picker_v2, container, false );

			final TextView questionView = (TextView) view.findViewById( R.id.question );

			questionView.setTextColor( ResourceProvider.instance.getColor( R.string.alias_global_v2eformlabeltextcolor_txt ) );
			questionView.setText( question.getText() );

			datePicker = ( DatePicker ) view.findViewById( R.id.answer );
			datePicker.setDescendantFocusability( DatePicker.FOCUS_BLOCK_DESCENDANTS );
			datePicker.setCalendarViewShown( false );
			datePicker.setSpinnersShown( true );

			datePicker.setSaveEnabled( false );
			datePicker.setEnabled( question.isEditable() );

			if ( ! question.getChoices().isEmpty() )
			{
				datePicker.updateDate( ((Calendar)question.getChoices().get ( 0 )).get ( Calendar.YEAR ),
									   ((Calendar)question.getChoices().get ( 0 )).get ( Calendar.MONTH ) - 0,
									   ((Calendar)question.getChoices().get ( 0 )).get ( Calendar.DAY_OF_MONTH ) );
			}

			view.setTag( question );

			setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_global_eformbackgroundcolor_txt ) );
			return view;
		}

		view = null;
		return view;
	}

	@Override
	public void setValue( final String value )
	{
		final Calendar newValue = Calendar.getInstance ();

		// Expects at least three numeric parts split on dashes, with the year first. Fewer parts
		// or non-numbers throw. Calendar is lenient by default, so day 30 in the second month
		// rolls over into the next month.
		final String[] parts = value.split ( "-" );

		newValue.set ( Calendar.YEAR , Integer.valueOf ( parts[ 0 ] ) );
		// The string's month counts from 1 and Calendar's counts from 0, so "03" is stored as
		// month index 2.
		newValue.set ( Calendar.MONTH , Integer.valueOf ( parts[ 1 ] ) - 1 );
		newValue.set ( Calendar.DAY_OF_MONTH , Integer.valueOf ( parts[ 2 ] ) );

		datePicker.updateDate ( newValue.get ( Calendar.YEAR ),
								newValue.get ( Calendar.MONTH ),
								newValue.get ( Calendar.DAY_OF_MONTH ) );
	}

	@Override
	public String getValue()
	{
		return getAnswer ();
	}

	@Override
	public String getAnswer ( )
	{
		// Adds 1 back to the picker's zero-based month and pads with zeros, so month index 0 and
		// day 5 give a string ending in -01-05.
		return String.format( Analytics.getLocale(), "%04d-%02d-%02d",
				datePicker.getYear(),
				datePicker.getMonth() + 1,
				datePicker.getDayOfMonth() );
	}
}
