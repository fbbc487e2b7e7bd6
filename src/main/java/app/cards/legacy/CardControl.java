/*
 * Builds the display data for one card feature tag: the tag's name picks the tile's image and
 * label resource ids and the action its tile triggers. Limit toggles get an IntAction that carries
 * a prompt, a dialog tag and a turn-off prompt. Category filters get a ScreenAction that carries a
 * prompt, a shared dialog tag, the tag name, the filter's activity class, a selector for the
 * card's list of allowed types and a request code. Any other name keeps only the key.
 */
package app.cards.legacy;

import com.dortevik.app.cards_legacy.activity.LegacyCardsMerchantControlsActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsTransactionControlsActivity;
import com.dortevik.pioneer.R;

import app.payments.model.mailbox.Mailbox;

import java.io.Serializable;

@Deprecated
public class CardControl implements Serializable {
  /**
   * String resource id of the tile image. Like labelRes, it stays 0 when the tag name matches no
   * case below.
   */
  public int imageRes;
  public int labelRes;
  public String key;
  /**
   * Stays null for an unrecognised tag name, while key still holds that name.
   */
  public Mailbox.TagEntry.Action action;

  public CardControl(final Mailbox.TagEntry tag) {
    this.key = tag.name;
    switch (tag.name) {

      /*
       * Limit increase.
       */

      case "dailyAtmLimitToggle":
        imageRes = R.string.alias_cards_grid_button_atm_increase_img;
        labelRes = R.string.alias_cards_grid_button_atm_increase_label_txt;
        // The dialog tag given here is the value that the feature dialog callback in CardsFragment
        // switches on to choose the limit type to toggle.
        action = new Mailbox.TagEntry.IntAction(R.string.alias_cards_atmincreasepopup_txt,
                "com.dortevik.DIALOG_FRAGMENT_TOGGLE_ATM_INCREASE",
                R.string.alias_cards_userprompttoggleatmlimitoff_txt);
        break;
      case "dailyPosLimitToggle":
        imageRes = R.string.alias_cards_grid_button_limit_increase_img;
        labelRes = R.string.alias_cards_grid_button_limit_increase_label_txt;
        action = new Mailbox.TagEntry.IntAction(R.string.alias_cards_limitincreasepopup_txt,
                "com.dortevik.DIALOG_FRAGMENT_TOGGLE_PURCHASE_LIMIT_INCREASE",
                R.string.alias_cards_userprompttogglepurchaselimitoff_txt);
        break;
      case "foreignTransactionsToggle":
        imageRes = R.string.alias_cards_grid_button_foreign_img;
        labelRes = R.string.alias_cards_grid_button_foreign_label_txt;
        action = new Mailbox.TagEntry.IntAction(R.string.alias_cards_foreigntransactionspopup_txt,
                "com.dortevik.DIALOG_FRAGMENT_TOGGLE_FOREIGN_INCREASE",
                R.string.alias_cards_userprompttoggleforeignoff_txt);
        break;

      /*
       * Control filters.
       */

      case "filterMerchantTypes":
        imageRes = R.string.alias_cards_grid_button_merchants_img;
        labelRes = R.string.alias_cards_grid_button_merchants_label_txt;
        // All three filters share one dialog tag and pass the tag name as the feature name, which
        // is how CardsFragment tells them apart. The trailing number matches a request code that
        // CardsFragment handles in onActivityResult.
        action = new Mailbox.TagEntry.ScreenAction(R.string.alias_cards_user_msg_enable_merchant_txt,
                "com.dortevik.DIALOG_FRAGMENT_ENABLE_FEATURE", tag.name,
                LegacyCardsMerchantControlsActivity.class,
                mailbox -> {
                  // Merchant controls select the card's inbox items, the same list CardsFragment
                  // passes to that screen as its allowed types.
                  return mailbox.getInboxItems();
                },
                11);
        break;

      case "filterTransactionTypes":
        imageRes = R.string.alias_cards_grid_button_transactions_img;
        labelRes = R.string.alias_cards_grid_button_transactions_label_txt;
        action = new Mailbox.TagEntry.ScreenAction(R.string.alias_cards_user_msg_enable_transaction_txt,
                "com.dortevik.DIALOG_FRAGMENT_ENABLE_FEATURE", tag.name,
                LegacyCardsTransactionControlsActivity.class,
                mailbox -> {
                  return mailbox.getArchivedItems();
                },
                12);
        break;

      case "filterTransactionAmount":
        imageRes = R.string.alias_cards_grid_button_spending_img;
        labelRes = R.string.alias_cards_grid_button_spending_label_txt;
        action = new Mailbox.TagEntry.ScreenAction(R.string.alias_cards_user_msg_enable_spendinglimit_txt,
                "com.dortevik.DIALOG_FRAGMENT_ENABLE_FEATURE", tag.name,
                LegacyCardsSpendingLimitActivity.class,
                mailbox -> {
                  // Yields no list; CardsFragment likewise opens the spending-limit screen without
                  // an allowed-types extra.
                  return null;
                },
                10);
        break;

      /*
       * Unknown.
       */

      default:
        break;
    }
  }
}
