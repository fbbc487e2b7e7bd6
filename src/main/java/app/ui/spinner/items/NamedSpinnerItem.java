/*
 * Shows a Named payload's name as the row text; a null payload clears the text.
 */
package app.ui.spinner.items;

import android.view.View;
import android.widget.TextView;

import bank.payments.schedule.Named;

public final class NamedSpinnerItem extends BaseSpinnerItem<Named>
{
	@Override
	public void bind( final Object payload, View item )
	{
		final Named object = (Named) payload;

		((TextView) item).setText( object != null ? object.getName() : null );
	}
}
