/*
 * Configures the shared card controls screen for transaction types. It supplies the instruction
 * and disable texts, analytics event codes 1904 for save and 1905 for disable, the key
 * "filterTransactionTypes", and an image resource for each transaction-type label in the grid.
 */
package com.dortevik.app.cards_legacy.activity;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.cards.controls.CardControlsActivity;
import app.payments.model.mailbox.Label;

@Deprecated
public class LegacyCardsTransactionControlsActivity extends CardControlsActivity {

    @Override
    public String getDisableMessage() {
        return ResourceProvider.instance.getText(R.string.alias_cards_transactiondisablecontrolsbuttonlabel_txt);
    }

    @Override
    public String getSelectMessage() {
        return ResourceProvider.instance.getText(R.string.alias_cards_transaction_instruction_txt);
    }

    @Override
    public int getSaveEventCode() {
        return 1904;
    }

    @Override
    public int getDisableEventCode() {
        return 1905;
    }

    @Override
    public String getAccountId() {
        return "filterTransactionTypes";
    }

    /**
     * Maps a label name to a string resource that names its grid image. Only "oth" is matched
     * case-sensitively; every other code ignores case, so "ATM" matches while "OTH" falls through.
     */
    @Override
    public int getGridImageId(final Label label) {
        int resId;
        if (label.name.equals("oth")) {
            resId = R.string.alias_cards_grid_button_transaction_type_others_img;
        } else if (label.name.equalsIgnoreCase("cp")) {
            resId = R.string.alias_cards_grid_button_transaction_type_in_store_img;
        } else if (label.name.equalsIgnoreCase("cnp")) {
            resId = R.string.alias_cards_grid_button_transaction_type_ecommerce_img;
        } else if (label.name.equalsIgnoreCase("mot")) {
            resId = R.string.alias_cards_grid_button_transaction_type_mail_phone_img;
        } else if (label.name.equalsIgnoreCase("bil")) {
            resId = R.string.alias_cards_grid_button_transaction_type_department_store_img;
        } else if (label.name.equalsIgnoreCase("rcr")) {
            resId = R.string.alias_cards_grid_button_transaction_type_autopay_img;
        } else if (label.name.equalsIgnoreCase("atm")) {
            resId = R.string.alias_cards_grid_button_transaction_type_atm_img;
        } else if (label.name.equalsIgnoreCase("fnd")) {
            resId = R.string.alias_cards_grid_button_transaction_type_funds_transfer_img;
        } else if (label.name.equalsIgnoreCase("nfc")) {
            resId = R.string.alias_cards_grid_button_transaction_type_nfc_img;
        } else {
            // An unrecognized name returns -1 in place of a resource id, which marks that no grid
            // image matches.
            return -1;
        }
        return resId;
    }
}
