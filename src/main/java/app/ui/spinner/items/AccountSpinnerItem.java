/*
 * Renders a spinner row for a Contact as three text lines: the nickname, the last name in the
 * institution line, and the display name in the account-number line. createView inflates the row
 * and colors all three lines. bindEmpty shows the dropdown's empty placeholder in the first line
 * and hides the other two. bind fills all three lines for a Contact.
 */
package app.ui.spinner.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;
import app.payments.model.transfer.Contact;

public class AccountSpinnerItem implements SpinnerComponent.ItemRenderer
{
	@Override
	public View createView( Context context, ViewGroup parent )
	{
		LayoutInflater inflater = LayoutInflater.from( context );
		LinearLayout container = (LinearLayout) inflater.inflate( R.layout.list_item_account_to_account_from_or_to_account, parent, false );

		//Set content color
		final TextView accountName = (TextView) container.findViewById( R.id.txt_account_nickname );
		accountName.setTextColor( ResourceProvider.instance.getColor( R.string.alias_dashboard_transfersacctidfromcolor_txt ) );

		final TextView institution = (TextView) container.findViewById( R.id.txt_account_institution_name );
		institution.setTextColor( ResourceProvider.instance.getColor( R.string.alias_dashboard_transfersacctidfromcolor_txt ) );

		final TextView accountNumber = (TextView) container.findViewById( R.id.txt_account_number );
		accountNumber.setTextColor( ResourceProvider.instance.getColor( R.string.alias_dashboard_transfersacctidfromcolor_txt ) );

		return container;
	}

	@Override
	public void bindEmpty( View item )
	{
		// The item must be a view made by createView, since the cast and the id lookups assume
		// that layout.
		final LinearLayout container = (LinearLayout) item;
		final TextView accountName = (TextView) container.findViewById( R.id.txt_account_nickname );
		final TextView institution = (TextView) container.findViewById( R.id.txt_account_institution_name );
		final TextView accountNumber = (TextView) container.findViewById( R.id.txt_account_number );

		accountName.setText( ResourceProvider.instance.getText( R.string.alias_io_form_dropdown_empty_text_txt ) );
		// GONE takes these lines out of the layout so the placeholder stands alone, which is why
		// bind has to make them visible again.
		institution.setVisibility( View.GONE );
		accountNumber.setVisibility( View.GONE );
	}

	@Override
	public void bind( Object payload, View item )
	{
		// The payload must be a Contact. Any other type throws ClassCastException, and a null
		// payload fails on the first field read.
		final Contact scheduleAccount = (Contact) payload;
		final LinearLayout container = (LinearLayout) item;
		final TextView accountName = (TextView) container.findViewById( R.id.txt_account_nickname );
		final TextView institution = (TextView) container.findViewById( R.id.txt_account_institution_name );
		final TextView accountNumber = (TextView) container.findViewById( R.id.txt_account_number );

		// The row may have been bound empty before, so the hidden lines are shown again and the
		// old texts cleared before filling them.
		institution.setVisibility( View.VISIBLE );
		accountNumber.setVisibility( View.VISIBLE );
		accountName.setText( "" );
		institution.setText( "" );

		// A null or empty nickname or lastName leaves its line empty, also in a reused view.
		if ( scheduleAccount.nickname != null && ( ! scheduleAccount.nickname.isEmpty() ) )
		{
			accountName.setText( scheduleAccount.nickname );
		}

		if ( scheduleAccount.lastName != null && ( ! scheduleAccount.lastName.isEmpty() ) )
		{
			institution.setText( scheduleAccount.lastName );
		}

		// Set unconditionally, so a null displayName clears this line.
		accountNumber.setText( scheduleAccount.displayName );
	}
}
