/*
 * Gives spinner renderers a single-TextView row in the form value color and a placeholder for an
 * empty selection. Subclasses supply bind to put their payload's text into that view.
 */
package app.ui.spinner.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;

public abstract class BaseSpinnerItem<T extends Object> implements SpinnerComponent.ItemRenderer
{
	/**
	 * Read once when the class is initialized, so ResourceProvider.instance must be ready before
	 * any renderer is first used.
	 */
	public static final int valueTextColor = ResourceProvider.instance.getColor ( R.string.alias_io_form_value_text_color_txt );

	@Override
	public View createView ( Context context , ViewGroup parent )
	{
		final TextView item = (TextView) LayoutInflater.from ( context ).inflate ( R.layout.simple_spinner_view , parent , false );
		item.setTextColor ( valueTextColor );

		return item;
	}

	@Override
	public void bindEmpty ( View item )
	{
		final TextView container = (TextView) item;

		container.setText ( ResourceProvider.instance.getText ( R.string.alias_io_form_dropdown_empty_text_txt ) );
	}
}
