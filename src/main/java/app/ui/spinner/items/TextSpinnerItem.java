/*
 * Shows a String payload as the row text; any other payload type throws ClassCastException.
 */
package app.ui.spinner.items;

import android.view.View;
import android.widget.TextView;

public class TextSpinnerItem extends BaseSpinnerItem<String>
{
	@Override
	public void bind( Object payload, View item )
	{
		final String text = (String) payload;
		final TextView container = (TextView) item;

		container.setText( text );
	}
}
