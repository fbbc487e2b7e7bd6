/*
 * Holds the views of an account row in a RecyclerView and fills them in two independent steps.
 * applyState sets the colours and overflow icon for a selected, even or odd row. bind writes the
 * model's name, nickname, card image, two balances and favourite marker. The constructor looks up
 * every view and sets its starting visibility, so both steps can be called in either order and
 * repeated.
 */
package app.accountdetails.transactions;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.account.model.Account;
import app.account.model.AccountBalance;
import app.account.model.Transaction;
import app.alias.ResourceProvider;
import app.payments.model.mailbox.Mailbox;
import app.util.StringUtils;
import app.ui.image.DrawableLoader;
import com.bumptech.glide.Glide;
import errors.EnumCaseError;
import text.format.MoneyFormats;

/**
 * Defines how the row layout for accounts is displayed.
 */
public class AccountViewHolder extends RecyclerView.ViewHolder
{

	/**
	 * Row configurations.
	 */
	public enum RowState
	{
		/**
		 * The two UNSELECTED states differ only in background colour; SELECTED changes every
		 * colour and also the overflow icon.
		 */
		SELECTED, UNSELECTED_EVEN, UNSELECTED_ODD
	}

	public final ConstraintLayout frame;

	public View colorIndicator;

	public TextView nameView;

	public TextView numberView;

	public ImageView cardImage;

	public TextView primaryLabel;

	public TextView primaryValue;

	public TextView secondaryLabel;

	public TextView secondaryValue;

	public TextView dueDateView;

	public ImageButton optionsButton;

	public View anchorView;


	public AccountViewHolder( final View view )
	{
		super( view );
		frame = view.findViewById( R.id.main_view_frame );
		colorIndicator = view.findViewById( R.id.color_code_indicator );
		nameView = view.findViewById( R.id.account_name );
		numberView = view.findViewById( R.id.account_number );
		cardImage = view.findViewById( R.id.account_card_image );
		primaryLabel = view.findViewById( R.id.primary_balance_label );
		primaryValue = view.findViewById( R.id.primary_balance_value );
		secondaryLabel = view.findViewById( R.id.secondary_balance_label );
		secondaryValue = view.findViewById( R.id.secondary_balance_value );
		dueDateView = view.findViewById( R.id.due_date_notification );
		optionsButton = view.findViewById( R.id.options_button );
		anchorView = view.findViewById( R.id.pop_up_menu_anchor_view );

		final ResourceProvider strings = ResourceProvider.instance;

		// INVISIBLE keeps the layout space; bind shows both views only for favourite accounts.
		colorIndicator.setVisibility( View.INVISIBLE );
		dueDateView.setVisibility( View.INVISIBLE );

		// The options button stays hidden until setOptionsVisible(true) is called.
		optionsButton.setVisibility( View.GONE );
		optionsButton.setContentDescription(
				strings.getText( R.string.alias_history_table_extended_menu_button_accessibility_txt ) + ResourceProvider.instance.getText(
						R.string.alias_history_table_extended_menu_account_button_accessibility_txt ) );
	}

	/**
	 * Displays the row in one of the defined state configurations.
	 *
	 * @param state the {@link RowState} to apply
	 */
	public void applyState( final RowState state )
	{
		final int backgroundColorId;
		final int accountNameColorId;
		final int accountNumberColorId;
		final int accountBalanceLabelColorId;
		final int accountBalanceValueColorId;
		final int accountOverflowIconId;
		final int dueDateDisplayColorId;

		// Every case assigns all seven ids, so the final locals are definitely assigned. A null
		// state throws NullPointerException from the switch itself, and any other unlisted value
		// reaches the default and throws EnumCaseError.
		switch ( state )
		{

			case SELECTED:
				backgroundColorId = R.string.alias_account_details_selected_account_row_background_color_txt;
				accountNameColorId = R.string.alias_account_details_selected_account_row_account_name_color_txt;
				accountNumberColorId = R.string.alias_account_details_selected_account_row_account_id_color_txt;
				accountBalanceLabelColorId = R.string.alias_account_details_selected_account_row_account_balance_1_color_txt;
				accountBalanceValueColorId = R.string.alias_account_details_selected_account_row_account_balance_2_color_txt;
				accountOverflowIconId = R.string.alias_history_item_extended_menu_button_unselected_img;
				dueDateDisplayColorId = R.string.alias_account_details_due_date_selected_label_col;
				break;

			case UNSELECTED_EVEN:
			case UNSELECTED_ODD:
				backgroundColorId =
						( state == RowState.UNSELECTED_EVEN ) ? R.string.alias_account_even_cell_backgroundcolor_txt
								: R.string.alias_account_odd_cell_backgroundcolor_txt;
				accountNameColorId = R.string.alias_dashboard_accountnamecolor_txt;
				accountNumberColorId = R.string.alias_dashboard_accountidcolor_txt;
				accountBalanceLabelColorId = R.string.alias_dashboard_balance1color_txt;
				accountBalanceValueColorId = R.string.alias_dashboard_balance2color_txt;
				accountOverflowIconId = R.string.alias_history_item_extended_menu_button_img;
				dueDateDisplayColorId = R.string.alias_account_details_due_date_unselected_label_col;
				break;

			default:
				throw new EnumCaseError( state );
		}

		final ResourceProvider strings = ResourceProvider.instance;

		frame.setBackgroundColor( strings.getColor( backgroundColorId ) );
		StringUtils.applyTextColor( strings, accountNameColorId, nameView );
		StringUtils.applyTextColor( strings, accountNumberColorId, numberView );
		StringUtils.applyTextColor( strings, accountBalanceLabelColorId, primaryLabel );
		StringUtils.applyTextColor( strings, accountBalanceValueColorId, primaryValue );
		StringUtils.applyTextColor( strings, accountBalanceLabelColorId, secondaryLabel );

		secondaryValue.setTextColor( strings.getColor( accountBalanceValueColorId ) );

		new DrawableLoader().loadImageById( optionsButton, accountOverflowIconId );
		// The indicator's colour is the same in every state; only its visibility changes, in bind.
		StringUtils.applyBackgroundColor( strings, R.string.alias_account_details_due_date_edge_indicator_col,
				colorIndicator );
		StringUtils.applyTextColor( strings, dueDateDisplayColorId, dueDateView );
	}

	/**
	 * Displays the data for the account
	 *
	 * @param account the account
	 */
	public void bind( final Transaction account )
	{
		setAccountName( account.displayName );

		// The nickname is written into the number view; null hides that view.
		final String name = account.getNickname();
		if ( name == null )
		{
			numberView.setVisibility( View.GONE );
		}
		else
		{
			numberView.setVisibility( View.VISIBLE );
			numberView.setText( name );
		}

		final String imageCode;

		final Mailbox[] fees = account.fees;
		// Only the first fee entry is used. When its hidden flag is set, its subtitle becomes the
		// image code; otherwise its title does. The code is appended to the localized card-image
		// base text to form the load address.
		if ( fees == null || fees.length == 0 )
		{
			cardImage.setVisibility( View.GONE );
		}
		else
		{
			final Mailbox fee = fees[ 0 ];
			cardImage.setVisibility( View.VISIBLE );

			if ( fee.hidden )
			{
				imageCode = fee.getSubtitle();
			}
			else
			{
				imageCode = fee.getTitle();
			}

			// Glide loads the image asynchronously with the application context, so the request is
			// tied to the application lifecycle rather than to an activity.
			Glide.with( App.instance.getApplicationContext() )
					.load( ResourceProvider.instance.getLocalizedText(
							R.string.alias_cardimagesurl ) + imageCode )
					.into( cardImage );
		}

		// The available balance fills the primary views and the current balance fills the
		// secondary views.
		bindBalance( account.balanceMap.available, primaryLabel, primaryValue );
		bindBalance( account.balanceMap.current, secondaryLabel, secondaryValue );

		// If we're hiding the balance display for this account, then
		// display a "not available" string in the primary balance field
		final ResourceProvider strings = ResourceProvider.instance;

		// This runs after bindBalance, so it overrides the primary views hidden for a null
		// available balance, showing an empty label and the not-available text.
		if ( ( account.balanceMap.available == null ) && strings.getBoolean(
				R.string.alias_is_hide_balance_display_na ) )
		{
			primaryLabel.setVisibility( View.VISIBLE );
			primaryLabel.setText( "" );
			primaryValue.setVisibility( View.VISIBLE );
			primaryValue.setText(
					ResourceProvider.instance.getText( R.string.alias_accountdetails_not_available_label_txt ) );
		}

		// The favourite flag drives both the colour marker and the due-date text; a non-favourite
		// account gets null text.
		boolean mark = account.favorite;
		colorIndicator.setVisibility( mark ? View.VISIBLE : View.INVISIBLE );

		dueDateView.setVisibility( mark ? View.VISIBLE : View.INVISIBLE );
		dueDateView.setText( mark ? ResourceProvider.instance.getText( R.string.alias_account_details_due_date_label_txt )
				: null );
	}

	/**
	 * A null balance hides both views without clearing their old text. Otherwise the label comes
	 * from the balance's label id, resolved with the item view's context, and the value is the
	 * formatted balance.
	 */
	public final void bindBalance( final AccountBalance balance, final TextView labelView,
			final TextView valueView )
	{
		int visibility;

		if ( balance == null )
		{
			visibility = View.GONE;
		}
		else
		{
			labelView.setText(
					ResourceProvider.instance.getText( balance.getBalanceLabelId( itemView.getContext() ) ) );
			valueView.setText( MoneyFormats.formatAmount( balance.balance ) );
			visibility = View.VISIBLE;
		}

		labelView.setVisibility( visibility );
		valueView.setVisibility( visibility );
	}

	/**
	 * Sets the account name field.
	 *
	 * @param name the account name, null to hide
	 */
	public void setAccountName( final CharSequence name )
	{
		if ( name == null )
		{
			nameView.setVisibility( View.GONE );
		}
		else
		{
			nameView.setVisibility( View.VISIBLE );
			nameView.setText( name );
		}
	}

	/**
	 * This is the only place in this class that can show the options button.
	 */
	public void setOptionsVisible( final boolean visible )
	{
		optionsButton.setVisibility( visible ? View.VISIBLE : View.GONE );
	}
}
