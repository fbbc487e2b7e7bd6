/*
 * Holds a fixed table of nine shortcut entries. Each entry is a ShortcutItem built from
 * string-alias resource ids and the class name of the screen it points to. Every entry passes its
 * arguments in the same order: a flag, an image alias, an enabled alias, a text alias, the target
 * class name, a precedence alias and a second flag.
 */
package app.ui.base;

import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.app.location.activity.LocationsActivity;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.pioneer.R;

import app.accountdetails.transactions.AccountDetailsFragment;
import app.billpay.BillPayFragment;
import app.contactus.ContactUsFragment;
import app.mibera.history.MibeRaHistoryFragment;
import app.shortcuts.ShortcutItem;

/**
 * Targets are given as canonical class names, except the ipay bill pay entry, which uses its
 * class's own CLASS_NAME constant. The app.billpay2 and app.billpay.ui screens are written fully
 * qualified, which keeps them apart from the imported BillPayFragment.
 */
public class AppShortcuts {

    /**
     * Only the contact entry sets the leading flag to true. The trailing flag is true for the
     * accounts entry and the four bill pay entries, and false for move money, deposit, locate and
     * contact. The two full bill pay rows share image and text aliases, so changing either alias
     * affects both rows.
     */
    public static final ShortcutItem[] SHORTCUTS = {
            new ShortcutItem(false, R.string.alias_app_shortcuts_accountsbutton_img, R.string.alias_is_accounts_enabled, R.string.alias_app_shortcuts_accountsbutton_txt, AccountDetailsFragment.class.getCanonicalName(), R.string.alias_app_shortcuts_precedence_accounts, true),
            new ShortcutItem(false, R.string.alias_app_shortcuts_movemoneybutton_img, R.string.alias_is_transfers_enabled, R.string.alias_app_shortcuts_movemoneybutton_txt, TransferCreateActivity.class.getCanonicalName(),R.string.alias_app_shortcuts_precedence_movemoney, false),
            new ShortcutItem(false, R.string.alias_app_shortcuts_depositbutton_img, R.string.alias_is_remotedepositcapture_enabled, R.string.alias_app_shortcuts_depositbutton_txt, CreateDepositActivity.class.getCanonicalName(),R.string.alias_app_shortcuts_precedence_deposit, false),
            new ShortcutItem(false, R.string.alias_app_shortcuts_billpaybutton_img, R.string.alias_is_billpayment_enabled, R.string.alias_app_shortcuts_billpaybutton_txt, BillPayFragment.class.getCanonicalName(), R.string.alias_app_shortcuts_precedence_billpay, true),
            new ShortcutItem(false, R.string.alias_app_shortcuts_fullbillpaybutton_img, R.string.alias_is_fullbillpayment_enabled, R.string.alias_app_shortcuts_fullbillpaybutton_txt, app.billpay2.BillPayFragment.class.getCanonicalName(), R.string.alias_app_shortcuts_precedence_fullbillpay, true),
            new ShortcutItem(false, R.string.alias_app_shortcuts_fullbillpaybutton_img, R.string.alias_is_billpayment_ipay_enabled, R.string.alias_app_shortcuts_fullbillpaybutton_txt, app.billpay.ui.BillPayFragment.CLASS_NAME, R.string.alias_app_shortcuts_precedence_billpay_ipay, true),
            new ShortcutItem(false, R.string.alias_app_shortcuts_payeebillpaybutton_img, R.string.alias_is_payee_billpay_enabled, R.string.alias_app_shortcuts_payeebillpaybutton_txt, MibeRaHistoryFragment.class.getCanonicalName(), R.string.alias_app_shortcuts_precedence_payee_billpay, true),
            new ShortcutItem(false, R.string.alias_app_shortcuts_locatebutton_img, R.string.alias_is_stores_enabled, R.string.alias_app_shortcuts_locatebutton_txt, LocationsActivity.class.getCanonicalName(), R.string.alias_app_shortcuts_precedence_locate, false),
            new ShortcutItem(true, R.string.alias_app_shortcuts_contactbutton_img, R.string.alias_is_contactus_enabled, R.string.alias_app_shortcuts_contactbutton_txt, ContactUsFragment.class.getCanonicalName(), R.string.alias_app_shortcuts_precedence_contact, false)};
    }
