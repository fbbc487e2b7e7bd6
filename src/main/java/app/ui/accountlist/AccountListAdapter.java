/*
 * Sorts the given menu buttons once by the integer each button's precedence resource resolves to,
 * and keeps them as a read-only list. The list is served to an adapter view as labelled image
 * buttons. Each click emits that button's model on itemClicks for subscribers to handle.
 */
package app.ui.accountlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.shortcuts.MenuButton;
import app.ui.LabelledImageButton;
import app.ui.image.DrawableLoader;

import rx.Observable;
import rx.functions.Func2;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Adapter class to display {@link MenuButton} items in a menu.
 */
public class AccountListAdapter extends BaseAdapter
{

	/**
	 * Standard Alias Accessor.
	 */
	public final ResourceProvider strings;

	/**
	 * The list of menu items in priority order.
	 */
	public final List< MenuButton > items;

	/**
	 * Subject indicating which menu item has been selected.
	 */
	public final Subject< MenuButton, MenuButton > itemClicks;

	/**
	 * Constructor
	 *
	 * @param buttonModels the collection of items to display
	 */
	public AccountListAdapter( final Collection< MenuButton > buttonModels )
	{
		strings = ResourceProvider.instance;

		// toSortedList gathers every item and sorts them in ascending order, so precedences 3, 1
		// and 2 come out in the order 1, 2, 3. toBlocking().first() then waits synchronously for
		// that single list.
		items = Collections.unmodifiableList( ( List ) Observable.from( buttonModels )
				.toSortedList( new Func2()
				{
					@Override
					public Object call( final Object first, final Object second )
					{
						return strings.getInteger( ( ( MenuButton ) first ).precedenceResId )
								- strings.getInteger( ( ( MenuButton ) second ).precedenceResId );
					}
				}, buttonModels.size() )
				.toBlocking()
				.first() );

		// A PublishSubject delivers only the clicks that happen after a subscriber joins.
		itemClicks = PublishSubject.create();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem( final int position )
	{
		return items.get( position );
	}

	@Override
	public long getItemId( final int position )
	{
		// The row id is the model's viewId rather than its position.
		return items.get( position ).viewId;
	}

	@Override
	public View getView( final int position, final View convertView, final ViewGroup parent )
	{
		final LabelledImageButton buttonView;
		// A recycled view is reused as-is; only a newly created button gets its label colour set.
		if ( convertView == null )
		{
			buttonView = new LabelledImageButton( parent.getContext() );
			buttonView.setLabelTextColor( ResourceProvider.instance.getColor(
					R.string.alias_mainoptionsmenu_buttonlabelcolor_txt ) );
		}
		else
		{
			buttonView = ( LabelledImageButton ) convertView;
		}

		final MenuButton model = items.get( position );

		buttonView.setLabelText( strings.getText( model.labelResId ) );

		final LabelledImageButton finalButtonView = buttonView;

		final DrawableLoader drawableLoader = new DrawableLoader();
		// The icon is replaced only when a drawable is delivered. A null drawable leaves whatever
		// icon the view already had.
		drawableLoader.loadDrawableById( buttonView.getIcon(), ( drawable, target ) ->
		{
			if ( drawable != null )
			{
				finalButtonView.setIconImage( drawable );
			}
		}, model.getImageResId() );

		// The listener is replaced on every call, so a recycled view reports its current model.
		buttonView.setOnClickListener( view -> itemClicks.onNext( model ) );

		return buttonView;
	}
}
