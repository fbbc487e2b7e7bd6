/*
 * Fills a disclaimer dialog for adding a payee address with one header item holding a title and
 * message, then an address sub-header and a date sub-header.
 */
package payee.billpay.address;

import app.alias.ResourceProvider;
import com.dortevik.pioneer.R;
import disclaimer.DisclaimerDialog;
import disclaimer.adapter.DisclaimerAdapter;
import disclaimer.adapter.model.DisclaimerItem;

/**
 * Disclaimer shown for adding a payee address.
 */
public class AddPayeeAddressFragment extends DisclaimerDialog {

	public static final String CLASS_NAME = AddPayeeAddressFragment.class.getCanonicalName();

	@Override
	public void populateItems() {

	    // Arguments must be set before this runs; if the date extra is absent, null is passed to
	    // the date sub-header.
	    final String date = getArguments().getString("com.dortevik.extra.DATE");

		final String title = ResourceProvider.instance.getText(R.string.alias_payee_billpay_add_address_disclaimer_title_txt);
		final String message = ResourceProvider.instance.getText(R.string.alias_payee_billpay_add_address_disclaimer_message_txt);

		final DisclaimerItem headerItem = new DisclaimerItem();
		headerItem.type = DisclaimerItem.ItemType.HEADER_VIEW;
		headerItem.title = title;
		headerItem.description = message;
		final DisclaimerAdapter adapter = this.adapter;
		// Size is read before the add so the insert notice starts at the new item: with 2 existing
		// items it reports position 2, count 1.
		final int size = adapter.items.size();
		adapter.items.add(headerItem);
		adapter.notifyItemRangeInserted(size, adapter.items.size() - size);

        addSubHeader(ResourceProvider.instance.getText(R.string.alias_payee_billpay_add_address_address_title_txt), ResourceProvider.instance.getText(R.string.alias_payee_billpay_add_address_address_message_txt));
        addSubHeader(ResourceProvider.instance.getText(R.string.alias_payee_billpay_add_address_date_title_txt), date);
	}
}
