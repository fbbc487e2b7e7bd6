/*
 * Looks up every widget of a transaction row once in the constructor and gives each its fixed
 * colours, label texts, icons and starting visibility. After that, bind fills the row from a
 * Transaction each time it is shown. The row has a summary part (title, amount, date and icons)
 * and a details panel that is visible only while the transaction reports isReviewed, with the
 * caret rotated to match. The set* helpers share one rule: a null value hides both the label and
 * the value view, while a non-null value shows both and writes the text.
 * populateTransactionDetails rebuilds the extra label/value pairs from the transaction's detail
 * list, and bind calls it only for reviewed transactions.
 */
package app.account.transactions.ui;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import account.statement.Transaction;
import account.statement.TransactionDetail;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.util.StringUtils;
import app.ui.image.DrawableLoader;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;

/**
 * Holder class for a layout row in an account that displays current transactions.
 */
@SuppressWarnings( "SameParameterValue" )
public class TransactionViewHolder
{

	/* DEFINITIONS */

	private static final int DEFAULT_MARGIN = 15; // in dips

	/* ATTRIBUTES */

	public final View root;

	/**
	 * Its background alternates between the even and odd colours according to the row position
	 * passed to bind.
	 */
	public final RelativeLayout mainFrame;

	/**
	 * Shown only when the mark-attended flag is on; bind sets its checked state from the selected
	 * argument or from the transaction.
	 */
	public CheckBox markAttended;

	public TextView titleView;

	public TextView amountView;

	public TextView dateView;

	/**
	 * Visible only when check images are enabled and the transaction has a check image.
	 */
	public ImageView imageIcon;

	public ImageView attachmentIcon;

	/**
	 * Hidden in the constructor; bind never changes its visibility.
	 */
	public ImageView autoRenewIcon;

	/**
	 * Hidden and coloured in the constructor; bind never writes to it.
	 */
	public TextView statusInfo;

	/**
	 * Rotated to 180 degrees while the details panel is shown and back to 0 when it is hidden.
	 */
	public ImageView caret;

	/**
	 * Shown by bind when either the transaction-images flag or the check-image flag is on.
	 */
	public ImageButton optionsButton;

	public View anchorView;

	/**
	 * Visible only for transactions whose isReviewed is true.
	 */
	public RelativeLayout detailsPanel;

	/**
	 * Filled at run time with one label/value pair per transaction detail.
	 */
	public LinearLayout dynamicDetails;

	public TextView accountNumberLabel;

	public TextView accountNumberValue;

	public TextView dateLabel;

	public TextView dateValue;

	public TextView checkNumberLabel;

	public TextView checkNumberValue;

	public TextView descriptionLabel;

	public TextView descriptionValue;

	public TextView typeLabel;

	public TextView typeValue;

	public TextView amountLabel;

	public TextView amountValue;

	public TextView runningBalanceLabel;

	public TextView runningBalanceValue;

	/**
	 * Resolved once in the constructor and used for the summary amount text of credit
	 * transactions; debitColor is used for every other type.
	 */
	public int creditColor;

	public int debitColor;

	/**
	 * Constructor
	 *
	 * @param view the transaction row view for this holder.
	 */
	public TransactionViewHolder( final View view )
	{
		// Each lookup below expects the row layout to contain that id. findViewById returns null
		// for an id it does not find, and the later setup calls on that field would then fail.
		root = view;

		mainFrame = root.findViewById( R.id.main_view_frame );

		markAttended = root.findViewById( R.id.mark_attended );

		titleView = root.findViewById( R.id.title );

		dateView = root.findViewById( R.id.date );

		amountView = root.findViewById( R.id.amount );

		imageIcon = root.findViewById( R.id.image_icon );

		attachmentIcon = root.findViewById( R.id.attachment_icon );

		autoRenewIcon = root.findViewById( R.id.auto_renew_icon );

		statusInfo = root.findViewById( R.id.status_info );

		caret = root.findViewById( R.id.caret );

		optionsButton = root.findViewById( R.id.options_button );

		anchorView = root.findViewById( R.id.pop_up_menu_anchor_view );

		detailsPanel = root.findViewById( R.id.transaction_details );

		accountNumberLabel = root.findViewById( R.id.account_number_label );

		accountNumberValue = root.findViewById( R.id.account_number_value );

		dateLabel = root.findViewById( R.id.transaction_date_label );

		dateValue = root.findViewById( R.id.transaction_date_value );

		checkNumberLabel = root.findViewById( R.id.check_number_label );

		checkNumberValue = root.findViewById( R.id.check_number_value );

		descriptionLabel = root.findViewById( R.id.transaction_description_label );

		descriptionValue = root.findViewById( R.id.transaction_description_value );

		typeLabel = root.findViewById( R.id.transaction_type_label );

		typeValue = root.findViewById( R.id.transaction_type_value );

		amountLabel = root.findViewById( R.id.transaction_amount_label );

		amountValue = root.findViewById( R.id.transaction_amount_value );

		runningBalanceLabel = root.findViewById( R.id.running_balance_label );

		runningBalanceValue = root.findViewById( R.id.running_balance_value );

		dynamicDetails = root.findViewById( R.id.dynamic_details );

		creditColor = ResourceProvider.instance.getColor( R.string.alias_transactionslist_amountcolorcredit_txt );
		debitColor = ResourceProvider.instance.getColor( R.string.alias_transactionslist_amountcolordebit_txt );
		final ResourceProvider strings = ResourceProvider.instance;
		StringUtils.applyTextColor( strings, R.string.alias_transactionslist_descriptioncolor_txt, titleView );
		StringUtils.applyTextColor( strings, R.string.alias_account_details_transactionslist_date_col, dateView );
		// The amount starts hidden; bind shows it only when the transaction has an amount.
		amountView.setVisibility( View.GONE );

		markAttended.setContentDescription(
				ResourceProvider.instance.getText( R.string.alias_mark_attended_checkbox_accessibility_txt ) );

		imageIcon.setVisibility( View.GONE );
		// A resource id of 0 removes any background, so only the loaded accessory image shows.
		imageIcon.setBackgroundResource( 0 );

		// The icon images are loaded now while the icons are hidden, so bind only has to toggle
		// their visibility.
		new DrawableLoader().loadImageById( imageIcon,
				R.string.alias_transactionslist_accessory_img );

		attachmentIcon.setVisibility( View.GONE );

		new DrawableLoader().loadImageById( attachmentIcon,
				R.string.alias_history_item_paperclip_icon_img );

		autoRenewIcon.setVisibility( View.GONE );

		new DrawableLoader().loadImageById( autoRenewIcon,
				R.string.alias_history_item_auto_renew_icon_img );

		statusInfo.setVisibility( View.GONE );

		statusInfo.setTextColor(
				ResourceProvider.instance.getColor( R.string.alias_history_item_text_tertiary_col ) );

		new DrawableLoader().loadImageById( caret, R.string.alias_transactionslist_caret_down_img );

		optionsButton.setVisibility( View.GONE );

		new DrawableLoader().loadImageById( optionsButton,
				R.string.alias_history_item_extended_menu_button_img );

		// The content description is the two accessibility texts joined with no separator between
		// them.
		optionsButton.setContentDescription(
				ResourceProvider.instance.getText( R.string.alias_history_table_extended_menu_button_accessibility_txt ) + ResourceProvider.instance.getText(
						R.string.alias_history_table_extended_menu_transfer_button_accessibility_txt ) );

		detailsPanel.setBackgroundColor( ResourceProvider.instance.getColor(
				R.string.alias_global_primary_detailed_cell_backgroundcolor_txt ) );


		// Each detail label gets its fixed text here. Only the matching value views are written
		// later, through the set* helpers called from bind.
		accountNumberLabel.setText( ResourceProvider.instance.getText(
				R.string.alias_account_details_transaction_account_number_label_txt ) );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_label_color_txt,
				accountNumberLabel );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_value_color_txt,
				accountNumberValue );

		dateLabel.setText( ResourceProvider.instance.getText(
				R.string.alias_account_details_transaction_date_label_txt ) );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_label_color_txt,
				dateLabel );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_value_color_txt,
				dateValue );

		checkNumberLabel.setText( ResourceProvider.instance.getText(
				R.string.alias_account_details_transaction_check_number_label_txt ) );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_label_color_txt,
				checkNumberLabel );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_value_color_txt,
				checkNumberValue );

		descriptionLabel.setText( ResourceProvider.instance.getText(
				R.string.alias_account_details_transaction_description_label_txt ) );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_label_color_txt,
				descriptionLabel );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_value_color_txt,
				descriptionValue );

		typeLabel.setText( ResourceProvider.instance.getText(
				R.string.alias_account_details_transaction_type_label_txt ) );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_label_color_txt,
				typeLabel );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_value_color_txt,
				typeValue );

		amountLabel.setText( ResourceProvider.instance.getText(
				R.string.alias_account_details_transaction_amount_label_txt ) );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_label_color_txt,
				amountLabel );
		// The amount value uses the list amount colour instead of the shared detail value colour
		// used by the other value views.
		StringUtils.applyTextColor( strings, R.string.alias_account_details_transactionslist_amount_col,
				amountValue );

		runningBalanceLabel.setText( ResourceProvider.instance.getText(
				R.string.alias_account_details_transaction_running_balance_label_txt ) );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_label_color_txt,
				runningBalanceLabel );
		StringUtils.applyTextColor( strings, R.string.alias_global_primary_detailed_cell_value_color_txt,
				runningBalanceValue );
	}


	/**
	 * Sets the transaction values in the row.
	 *
	 * @param transaction - The transaction to set in the row.
	 * @param pos         - The position in the table view
	 * @param accountNum  - The account number
	 * @param selected    - The checked state of the mark attended box, null to use the transaction's state
	 */
	public void bind( Transaction transaction, int pos, String accountNum, Boolean selected )
	{
		ResourceProvider strings = ResourceProvider.instance;

		// The flag is read with a default of false, so the box stays hidden when the flag is not
		// configured.
		if ( strings.getBoolean( R.string.alias_is_mark_attended_enabled, false ) )
		{
			markAttended.setVisibility( View.VISIBLE );
		}
		else
		{
			markAttended.setVisibility( View.GONE );
		}

		// A non-null selected overrides the transaction's own attended state.
		if ( selected == null )
		{
			markAttended.setChecked( transaction.isAttended() );
		}
		else
		{
			markAttended.setChecked( selected );
		}

		// Positions 0, 2 and 4 get evenColor, and positions 1 and 3 get oddColor. A negative odd
		// position gives -1 here, so it also gets oddColor.
		boolean evenColumn = ( ( pos % 2 ) == 0 );

		int evenColor = strings.getColor(
				R.string.alias_global_primary_even_cell_backgroundcolor_txt );

		int oddColor = strings.getColor(
				R.string.alias_global_primary_odd_cell_backgroundcolor_txt );

		mainFrame.setBackgroundColor( evenColumn ?
				evenColor : oddColor );

		// Transaction Title
		String title = transaction.getDescription();
		// Only null hides the title; an empty description still shows an empty view.
		if ( title == null )
		{
			titleView.setVisibility( View.GONE );
		}
		else
		{
			titleView.setVisibility( View.VISIBLE );
			titleView.setText( title );
		}

		// For Amount
		BigDecimal amount = transaction.getAmount2();
		// Any type other than CREDIT, including a null type, is treated as a debit here.
		boolean credit = ( transaction.getType() == Transaction.TransactionType.CREDIT );

		if ( amount == null )
		{
			amountView.setVisibility( View.GONE );
		}
		else
		{
			amountView.setVisibility( View.VISIBLE );

			int color;
			if ( credit )
			{
				// Credit is positive
				color = creditColor;
			}
			else
			{
				// Debit is negative
				color = debitColor;
				// Debits are negated before formatting, so a debit of 12.50 is formatted from
				// -12.50 and drawn in debitColor.
				amount = amount.negate();
			}
			amountView.setTextColor( color );

			final String amountStr = MoneyFormats.formatAmount( amount );
			amountView.setText( amountStr );
		}

		// For date
		String dateStr;
		// Pending transactions use their own display-date text; all others format
		// getDate().getTime() with the medium date format.
		if ( transaction.isPending() )
		{
			dateStr = transaction.getDisplayDate();
		}
		else
		{
			dateStr = DateFormats.formatMedium( transaction.getDate().getTime() );
		}

		if ( dateStr == null )
		{
			dateView.setVisibility( View.GONE );
		}
		else
		{
			dateView.setVisibility( View.VISIBLE );
			dateView.setText( dateStr );
		}

		// For check image
		if ( strings.getBoolean( R.string.alias_is_checkimage_enabled, false ) && transaction.hasCheckImage() )
		{
			imageIcon.setVisibility( View.VISIBLE );
			// The check number row in the details panel follows the same condition as the icon, so
			// it is hidden whenever the icon is.
			setCheckNumberLabel( transaction.getCheckNumber() );
		}
		else
		{
			imageIcon.setVisibility( View.GONE );
			setCheckNumberLabel( null );
		}

		// For transaction images
		if ( strings.getBoolean( R.string.alias_accountdetails_is_transaction_images_enabled_bol, false ) &&
				transaction.hasImage() )
		{
			attachmentIcon.setVisibility( View.VISIBLE );
		}
		else
		{
			attachmentIcon.setVisibility( View.GONE );
		}


		// Set detail values

		// For Amount
		amount = transaction.getAmount2();
		// The details section re-reads the amount and type because the summary branch above may
		// have negated the amount.
		credit = ( transaction.getType() == Transaction.TransactionType.CREDIT );

		if ( amount == null )
		{
			amountLabel.setVisibility( View.GONE );
			amountValue.setVisibility( View.GONE );
		}
		else
		{
			amountLabel.setVisibility( View.VISIBLE );
			amountValue.setVisibility( View.VISIBLE );

			TextView amountView;
			if ( credit )
			{
				amountView = amountValue;
			}
			else
			{
				amountView = amountValue;
				// The same sign rule as the summary applies: debits are shown negated.
				amount = amount.negate();
			}

			final String amountText = MoneyFormats.formatAmount( amount );
			amountView.setText( amountText );
		}

		// The running balance row appears only when the show-running-balance flag is true and the
		// transaction has a balance.
		if ( strings.getBoolean( R.string.alias_is_show_running_balance )
				&& transaction.getRunningBalance() != null )
		{
			setTransactionRunningValue( MoneyFormats.formatAmount(
					transaction.getRunningBalance() ) );
		}
		else
		{
			setTransactionRunningValue( null );
		}

		// An empty account number is treated like null and hides the account number row.
		if ( accountNum != null && !accountNum.isEmpty() )
		{
			setAccountNumber( accountNum );
		}
		else
		{
			setAccountNumber( null );
		}

		// Unlike the summary date, the detail date always formats the transaction date, even for
		// pending transactions, and it checks for nulls first.
		if ( transaction.getDate() != null && transaction.getDate().getTime() != null )
		{
			setTransactionDate(
					DateFormats.formatMedium( transaction.getDate().getTime() ) );
		}
		else
		{
			setTransactionDate( null );
		}

		// An empty getDescription2 is treated like null and hides the description row.
		if ( transaction.getDescription2() != null && !transaction.getDescription2().isEmpty() )
		{
			setTransactionDescription( transaction.getDescription2() );
		}
		else
		{
			setTransactionDescription( null );
		}

		// Any non-CREDIT type gets the debit text; only a null type hides the type row.
		if ( transaction.getType() != null )
		{
			String type;
			if ( transaction.getType().equals( Transaction.TransactionType.CREDIT ) )
			{
				type = ResourceProvider.instance.getText( R.string.alias_transactionslist_typecredit_txt );
			}
			else
			{
				type = ResourceProvider.instance.getText( R.string.alias_transactionslist_typedebit_txt );
			}

			setTransactionType( type );
		}
		else
		{
			setTransactionType( null );
		}

		// Set the visibility of the overflow
		if ( strings.getBoolean( R.string.alias_accountdetails_is_transaction_images_enabled_bol, false ) ||
				strings.getBoolean( R.string.alias_is_checkimage_enabled, false ) )
		{
			// The overflow button depends only on the two feature flags, not on whether this
			// transaction actually has an image.
			optionsButton.setVisibility( View.VISIBLE );
		}
		else
		{
			optionsButton.setVisibility( View.GONE );
		}

		// Dynamic details are touched only for reviewed rows. A reviewed transaction with a null
		// or empty detail list hides them.
		if ( transaction.isReviewed() )
		{
			if ( transaction.getDetails() != null && !transaction.getDetails().isEmpty() )
			{
				populateTransactionDetails( transaction, true );
			}
			else
			{
				populateTransactionDetails( transaction, false );
			}
		}

		boolean showDetails = transaction.isReviewed();

		// The panel's visibility follows isReviewed on every bind.
		detailsPanel.setVisibility( showDetails ? View.VISIBLE : View.GONE );

		ViewPropertyAnimator viewPropertyAnimator;

		// The caret animates to its target angle over 600 ms with an overshoot on every bind. When
		// it is already at that angle, nothing visibly changes.
		if ( showDetails )
		{
			viewPropertyAnimator = caret.animate().rotation( 180 ).
					setInterpolator( new OvershootInterpolator() ).
					setDuration( 600 );
		}
		else
		{
			viewPropertyAnimator = caret.animate().rotation( 0 ).
					setInterpolator( new OvershootInterpolator() ).
					setDuration( 600 );
		}
		viewPropertyAnimator.start();
	}


	/**
	 * With show true, the method clears the container and then adds a bold label followed by an
	 * indented value for each detail, in list order. Three details therefore give six views. With
	 * show false, it only hides the container. Callers passing true must make sure getDetails is
	 * non-null, as bind does.
	 */
	public void populateTransactionDetails( Transaction transaction, boolean show )
	{
		if ( show )
		{
			dynamicDetails.setVisibility( View.VISIBLE );
			// Clearing first stops pairs from piling up when the same holder is bound again.
			dynamicDetails.removeAllViews();

			for ( TransactionDetail transactionDetail : transaction.getDetails() )
			{
				TextView label = new TextView( dynamicDetails.getContext() );
				TextView value = new TextView( dynamicDetails.getContext() );

				label.setText( transactionDetail.getLabel() );
				// getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX rather
				// than a scaled unit.
				label.setTextSize( TypedValue.COMPLEX_UNIT_PX,
						dynamicDetails.getContext().getResources().getDimension( R.dimen.text_size_medium ) );
				label.setTypeface( label.getTypeface(), Typeface.BOLD );
				label.setTextColor( ResourceProvider.instance.getColor(
						R.string.alias_global_primary_detailed_cell_label_color_txt ) );

				value.setText( transactionDetail.getValue() );
				value.setTextSize( TypedValue.COMPLEX_UNIT_PX,
						dynamicDetails.getContext().getResources().getDimension( R.dimen.text_size_medium ) );
				value.setTextColor( ResourceProvider.instance.getColor(
						R.string.alias_global_primary_detailed_cell_value_color_txt ) );
				// Only the value gets a left margin: DEFAULT_MARGIN (15 dp) converted to pixels,
				// which indents it under its label.
				int left = (int) Analytics.dpToPx( DEFAULT_MARGIN );
				int top = 0;
				int right = 0;
				int bottom = 0;

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

				lp.setMargins( left, top, right, bottom );
				value.setLayoutParams( lp );

				// The label is added before the value, so each pair reads top to bottom.
				dynamicDetails.addView( label, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT ) );
				dynamicDetails.addView( value );
			}
		}
		else
		{
			dynamicDetails.setVisibility( View.GONE );
		}
	}


	/**
	 * Sets the account number view.
	 *
	 * @param number the account number, null to hide
	 */
	public void setAccountNumber( final String number )
	{
		if ( number == null )
		{
			accountNumberLabel.setVisibility( View.GONE );
			accountNumberValue.setVisibility( View.GONE );
		}
		else
		{
			accountNumberLabel.setVisibility( View.VISIBLE );
			accountNumberValue.setVisibility( View.VISIBLE );

			accountNumberValue.setText( number );
		}
	}

	/**
	 * The argument is the check number and is written into checkNumberValue. The label text is
	 * fixed in the constructor, and null hides both views.
	 */
	public void setCheckNumberLabel( final String label )
	{
		if ( label == null )
		{
			checkNumberLabel.setVisibility( View.GONE );
			checkNumberValue.setVisibility( View.GONE );
		}
		else
		{
			checkNumberLabel.setVisibility( View.VISIBLE );
			checkNumberValue.setVisibility( View.VISIBLE );

			checkNumberValue.setText( label );
		}
	}

	/**
	 * Sets the transaction running value view.
	 *
	 * @param value the running balance, null to hide
	 */
	public void setTransactionRunningValue( final String value )
	{
		// bind passes an already formatted amount string here, or null to hide the row.
		if ( value == null )
		{
			runningBalanceLabel.setVisibility( View.GONE );
			runningBalanceValue.setVisibility( View.GONE );
		}
		else
		{
			runningBalanceLabel.setVisibility( View.VISIBLE );
			runningBalanceValue.setVisibility( View.VISIBLE );

			runningBalanceValue.setText( value );
		}
	}

	/**
	 * Sets the transaction date view.
	 *
	 * @param date the transaction date, null to hide
	 */
	public void setTransactionDate( final String date )
	{
		if ( date == null )
		{
			dateLabel.setVisibility( View.GONE );
			dateValue.setVisibility( View.GONE );
		}
		else
		{
			dateLabel.setVisibility( View.VISIBLE );
			dateValue.setVisibility( View.VISIBLE );

			dateValue.setText( date );
		}
	}

	/**
	 * Sets the transaction description view.
	 *
	 * @param description the transaction description, null to hide
	 */
	public void setTransactionDescription( final String description )
	{
		if ( description == null )
		{
			descriptionLabel.setVisibility( View.GONE );
			descriptionValue.setVisibility( View.GONE );
		}
		else
		{
			descriptionLabel.setVisibility( View.VISIBLE );
			descriptionValue.setVisibility( View.VISIBLE );

			descriptionValue.setText( description );
		}
	}

	/**
	 * Sets the transaction type view.
	 *
	 * @param type the transaction type, null to hide
	 */
	public void setTransactionType( final String type )
	{
		if ( type == null )
		{
			typeLabel.setVisibility( View.GONE );
			typeValue.setVisibility( View.GONE );
		}
		else
		{
			typeLabel.setVisibility( View.VISIBLE );
			typeValue.setVisibility( View.VISIBLE );

			typeValue.setText( type );
		}
	}
}
