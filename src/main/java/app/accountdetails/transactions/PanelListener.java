package app.accountdetails.transactions;

import android.app.Activity;

import app.account.model.Account;
import app.account.model.Transaction;
import app.ui.list.ItemListAdapter;

/**
 * Row host for an account panel; row actions are ignored while the table is filtering or the account is loaded.
 */
public class PanelListener extends ItemListAdapter.RowHostBase
{
	/**
	 * Parent fragment controlling the table and panel states.
	 */
	public final AccountDetailsFragment parent;

	/**
	 * Current item being represented in the ui panel.
	 */
	public final Transaction item;

	/**
	 * Constructor.
	 *
	 * @param parent   parent fragment
	 * @param activity hosting activity
	 * @param item     item in the panel
	 */
	public PanelListener( final AccountDetailsFragment parent, final Activity activity,
			final Transaction item )
	{
		super( activity );
		this.parent = parent;
		this.item = item;
	}

	/**
	 * Loads the transactions of the given account.
	 *
	 * @param account the account
	 */
	public void openItem( final Account account )
	{
		// Loads for the account passed in, which need not be this panel's own item.
		parent.loadTransactions( account.getAccountNumber(), true, 20,
				parent.transactionCount );
	}

	/**
	 * Loads the next transactions of this panel's account.
	 */
	@Override
	public void loadMore()
	{
		openItem( item );
	}

	@Override
	public void onRowAction( final int i )
	{
		// Row actions are dropped while the transaction table is filtering or once this panel's
		// account is loaded; otherwise the base handling runs.
		if ( parent.transactionAdapter.filtering || item.loaded )
		{
			return;
		}

		super.onRowAction( i );
	}
}
