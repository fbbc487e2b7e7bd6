/*
 * Shows the legacy list of bank cards held in the app-wide cache and lets the user hide or show a
 * card, toggle its limits and enable category filters. List tiles open one of two dialogs. Their
 * button callbacks record the chosen card in selectedCard (and the filter in pendingCategory) and
 * send a request through the call manager. onResult then finds the cached card by id, updates it
 * and redraws that row. A successful filter enable also opens the filter's own screen, whose
 * outcome comes back through onActivityResult and is applied to the cache the same way.
 */
package app.cards.legacy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.cards_legacy.activity.LegacyCardsMerchantControlsActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsTransactionControlsActivity;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.pioneer.R;

import app.request.LegacyLimitRequest;
import app.payments.model.alerts.Alert;
import app.payments.model.mailbox.Mailbox;
import app.payments.model.mailbox.MailboxList;
import app.net.TitledScreen;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.api.request.BankCardsRequest;
import app.api.request.ToggleCardCategoryFilterRequest;
import app.api.request.ToggleDebitCardRequest;
import app.api.request.ToggleDebitCardTask;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;
import app.cards.list.CardListAdapter;
import app.res.Analytics;
import errors.EnumCaseError;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class CardsFragment
        extends CallManagerFragment
        implements TitledScreen
{
  public static final String TAG = CardsFragment.class.getCanonicalName();

  // Views.
  public SwipeRefreshLayout swipeRefresh;
  public ImageView emptyImage;
  public RecyclerView recyclerView;

  // Save state.
  public ResultDialog cardDialog;
  public ResultDialog featureDialog;
  /**
   * Card most recently acted on. onResult looks up its cached copy by id, so it must be set before
   * any request other than the card list is sent.
   */
  public Mailbox selectedCard;
  /**
   * Tag name of the filter being enabled, read back when the filter request succeeds to flip its
   * tag and choose the screen to open.
   */
  public String pendingCategory;

  /**
   * Linear scan of the app-wide card cache by id. It returns the cached object itself, so edits to
   * the result change the cache, and it returns null when no card has that id. The argument must
   * be non-null.
   */
  public static Mailbox findMatchingCard(final Mailbox other)
  {
    for (final Mailbox cachedCard : App.instance.getListener().cards.value.mailboxes)
    {
      if (cachedCard.id.equals(other.id))
      {
        return cachedCard;
      }
    }
    return null;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Keeps this fragment instance across configuration changes, so the dialogs and the pending
    // selection fields survive until the results arrive.
    setRetainInstance(true);

    // CARD HIDE/SHOW
    {
      final DialogConfig cardDialogConfig = new DialogConfig();
      cardDialogConfig.cancelable = true;
      cardDialog = ResultDialog.create(getFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_TOGGLE_CARD", cardDialogConfig);
      final rx.functions.Action1<ResultDialog.ButtonType> callback = buttonType -> {
        // The payload is the card attached when the dialog was opened; copying it to the field
        // lets onResult find the cached card.
        final Mailbox selectedCard = (Mailbox) cardDialog.getPayload();
        // Only the first button type toggles the card.
        if (buttonType.ordinal() == 0)
        {
          // Track event.
          Analytics.getReporter().logLevel(1894);

          // Send request.
          CardsFragment.this.selectedCard = selectedCard;
          // Sends the opposite of the payload's hidden flag; for example, a visible card (hidden
          // false) is sent true.
          getCallManager().loadRequest(false, new ToggleDebitCardRequest(selectedCard.id, !selectedCard.hidden), false);
        }
      };
      cardDialog.observeButtons(this).subscribe(callback);
    }

    // FEATURE TOGGLES
    {
      final DialogConfig featureDialogConfig = new DialogConfig();
      featureDialogConfig.cancelable = true;
      // Created without a fixed tag; the tag saying which toggle was tapped travels in the payload
      // instead.
      featureDialog = ResultDialog.create(getFragmentManager(), null, featureDialogConfig);
      final rx.functions.Action1<ResultDialog.ButtonType> callback = buttonType -> {
        // Unpack objects from the payload.
        final HashMap<Mailbox, List<String>> optionsToToggle = (HashMap<Mailbox, List<String>>) featureDialog.getPayload();
        // The payload must hold at least one entry: a card mapped to a list whose first item is
        // the dialog tag and second is the feature name. An empty map throws here, and a list
        // shorter than two throws at the get(1) below.
        final Mailbox selectedCard = optionsToToggle.keySet().iterator().next();
        final List<String> options = optionsToToggle.values().iterator().next();
        final String dialogTag = options.get(0);
        final String featureName = options.get(1);

        // Only the first button type applies the change.
        if (buttonType.ordinal() == 0)
        {
          // Track the click event.
          final LegacyLimitRequest.LimitType limitType;
          int eventId;
          // The three limit tags match CardControl's IntAction entries. Each logs one event here,
          // and requestToggle then logs the chosen eventId as a second one.
          switch (dialogTag)
          {
            case "com.dortevik.DIALOG_FRAGMENT_TOGGLE_ATM_INCREASE":
              Analytics.getReporter().logLevel(1348);
              limitType = LegacyLimitRequest.LimitType.ATM_LIMIT;
              eventId = 1897;
              break;

            case "com.dortevik.DIALOG_FRAGMENT_TOGGLE_PURCHASE_LIMIT_INCREASE":
              Analytics.getReporter().logLevel(1349);
              limitType = LegacyLimitRequest.LimitType.PURCHASING_LIMIT;
              eventId = 1896;
              break;

            case "com.dortevik.DIALOG_FRAGMENT_TOGGLE_FOREIGN_INCREASE":
              Analytics.getReporter().logLevel(1350);
              limitType = LegacyLimitRequest.LimitType.FOREIGN_TRANSACTIONS;
              eventId = 1895;
              break;

            case "com.dortevik.DIALOG_FRAGMENT_ENABLE_FEATURE":
            {
              // Calculate tracker id using featureName
              switch (featureName)
              {
                case "filterTransactionAmount":
                  eventId = 1899;
                  break;
                case "filterMerchantTypes":
                  eventId = 1903;
                  break;
                case "filterTransactionTypes":
                  eventId = 1906;
                  break;
                default:
                  // A feature name outside the three filter tags stops here before any request is
                  // sent.
                  throw new IllegalArgumentException("unknown category - " + featureName);
              }
              Analytics.getReporter().logLevel(eventId);

              // Send request for feature.
              CardsFragment.this.selectedCard = selectedCard;
              CardsFragment.this.pendingCategory = featureName;
              final ToggleCardCategoryFilterRequest req = new ToggleCardCategoryFilterRequest(selectedCard.id, featureName, true);
              getCallManager().loadRequest(false, req, false);
              // Returning skips requestToggle; the response is handled by the category filter
              // branch of onResult.
              return;
            }

            default:
              // Any other dialog tag is ignored, so limitType is always assigned when
              // requestToggle is reached.
              return;
          }
          requestToggle(selectedCard, limitType, eventId);
        }
      };
      featureDialog.observeButtons(this).subscribe(callback);
    }
  }

  /** The card tag that a limit toggle turns over. */
  static String limitKey(final LegacyLimitRequest.LimitType limitType)
  {
    final String key;
    switch (limitType)
    {
      case ATM_LIMIT:
        key = "dailyAtmLimitToggle";
        break;
      case PURCHASING_LIMIT:
        key = "dailyPosLimitToggle";
        break;
      case FOREIGN_TRANSACTIONS:
        key = "foreignTransactionsToggle";
        break;
      default:
        // A LimitType value not listed above throws instead of returning a key. The three keys are
        // the tag names CardControl recognises for limit toggles.
        throw new EnumCaseError(limitType);
    }
    return key;
  }

  /**
   * Looks up the card's tag for the limit's key and sends the opposite of its selected flag. For
   * example, ATM_LIMIT with dailyAtmLimitToggle selected sends false. The card must carry that
   * tag, or reading selected throws.
   */
  public void requestToggle(final Mailbox card, final LegacyLimitRequest.LimitType limitType, final int eventId)
  {
    // Track event.
    Analytics.getReporter().logLevel(eventId);

    // Send request.
    this.selectedCard = card;
    final String key = limitKey(limitType);
    final Mailbox.TagEntry tag = card.tagsByName.get(key);

    final boolean newValue = !tag.selected; // opposite
    final ToggleDebitCardTask task = new ToggleDebitCardTask(card.id, limitType, newValue);
    getCallManager().loadRequest(false, task, false);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    final View view = inflater.inflate(R.layout.cards_legacy_fragment, container, false);

    // Set background image of screen
    Analytics.loadActivityBackground(getActivity(), R.string.alias_cards_background_img);

    // Set custom toolbar title.
    Analytics.setupActionBar(getActivity(), ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlecards_txt), true);

    // Tapping the empty view opens the configured URL.
    emptyImage = view.findViewById(R.id.emptyView);
    final DrawableLoader loader = new DrawableLoader();
    loader.loadImageById(emptyImage, R.string.alias_cards_card_not_present_background_img);
    // The tap does nothing unless the configured text passes Analytics.isValidUrl.
    emptyImage.setOnClickListener(view1 -> {
      final String url = ResourceProvider.instance.getText(R.string.alias_cards_card_not_present_url_txt);
      if (Analytics.isValidUrl(url))
      {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      }
    });

    swipeRefresh = view.findViewById(R.id.swiperefresh);
    ((BaseActivity) getActivity()).applyRefreshColors(swipeRefresh);
    // Pull-to-refresh re-requests the card list; onResult stops the spinner whatever the result
    // is.
    swipeRefresh.setOnRefreshListener(this::reloadCards);

    // RecyclerView to display cards.
    recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);

    // Use a linear layout manager.
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    final MailboxList cards = App.instance.getListener().cards.value;
    // Both dialogs exist here because onCreate runs before onCreateView.
    recyclerView.setAdapter(new CardListAdapter(this, cards, cardDialog, featureDialog));

    // When tapping on info icon navigate to Cards (debit) info screen.
    final View infoButton = Analytics.showActionBarButton(getActivity(), R.string.alias_dashboard_infobargetinfobutton_img, ResourceProvider.instance.getText(R.string.alias_toolbar_toolbar_cards_info_accessibility_txt));
    infoButton.setOnClickListener(view1 -> {
      Analytics.getReporter().logLevel(1279);

      // Goto Cards Info screen.
      final ResourceProvider resProv = ResourceProvider.instance;
      final Intent intent = WebViewActivity.createIntent(resProv.getRichText(R.string.alias_cards_footer_link_target_url), null, resProv.getText(R.string.alias_cards_info_screen_title_txt));
      startActivity(intent);
    });

    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Reload when the cached cards have changed.
    if (App.instance.getListener().cards.stale)
    {
      // A stale cache triggers a full reload behind a progress dialog; otherwise the adapter built
      // in onCreateView stays.
      showProgressDialog(104);
      reloadCards();
    } else
    {
      // Handle situation if there're no cards to show (show empty view).
      final CardListAdapter adapter = (CardListAdapter) recyclerView.getAdapter();
      // When the adapter shows no cards, updateEmptyState rereads the cache and either rebuilds
      // the adapter or shows the empty image.
      final boolean empty = adapter.getItemCount() == 0;
      if (empty)
      {
        updateEmptyState();
      }
    }
  }

  /**
   * Updates whether the RecyclerView or the ImageView is shown in the empty state.
   */
  public void updateEmptyState()
  {
    final MailboxList cards = App.instance.getListener().cards.value;
    // One or more cached cards show the list with a new adapter built over the current cache. A
    // null list or zero cards shows only the empty image.
    if (cards != null && cards.mailboxes != null && cards.mailboxes.size() >= 1)
    {
      // Show
      emptyImage.setVisibility(View.GONE);
      swipeRefresh.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.VISIBLE);

      recyclerView.setAdapter(new CardListAdapter(this, cards, cardDialog, featureDialog));
      recyclerView.invalidate();
    } else
    {
      // Hide
      swipeRefresh.setVisibility(View.GONE);
      recyclerView.setVisibility(View.GONE);

      emptyImage.setVisibility(View.VISIBLE);
    }
  }

  public void reloadCards()
  {
    // The response arrives in onResult, where the branch that reads the bank card list extra
    // caches it.
    getCallManager().loadRequest(false, new BankCardsRequest(), false);
  }

  @Override
  public void onResult(final int requestCode, final int result, final Bundle bundle)
  {
    super.onResult(requestCode, result, bundle);
    // Stops the refresh spinner for every result, including results of other requests.
    swipeRefresh.setRefreshing(false);

    // The card list response involves no selected card, and findMatchingCard dereferences its
    // argument, so that branch skips the lookup. The other branches rely on selectedCard being set
    // and present in the cache.
    final Mailbox cachedCard = requestCode == 1 ? null : findMatchingCard(selectedCard);
    switch (requestCode)
    {
      // Card list.
      case 1:
        switch (result)
        {
          case 200:
            // Cache card.
            final MailboxList cards = (MailboxList) bundle.getSerializable("com.dortevik.intent.extra.LIST_BANKCARDS");
            // The cache is replaced first so that updateEmptyState builds its adapter from the new
            // list.
            App.instance.getListener().setCards(cards);

            // Make sure we go to empty state if we have zero cards.
            updateEmptyState();

            handleMessageAction(Alert.Placement.CARDS);
            break;

          case 201:
            // Show error message.
            showErrorDialog(bundle.getString("android.intent.extra.TEXT"), true);
            break;
        }
        break;

      // Card hide/show.
      case 2:
        switch (result)
        {
          case 200:
            // Update cached item state.
            cachedCard.hidden = !selectedCard.hidden;
            notifyCardChanged(selectedCard);

            // Show success alert.
            showSnackbar(bundle.getString("android.intent.extra.TEXT"));
            break;

          case 201:
            // Show error message.
            showErrorDialog(bundle.getString("android.intent.extra.TEXT"), false);
            break;
        }
        break;

      // Limit toggles.
      case 5:
        switch (result)
        {
          case 200:
            // Update cached item state.
            cachedCard.toggleTag(limitKey((LegacyLimitRequest.LimitType) bundle.getSerializable("TOGGLED_OPTION_NAME")));
            notifyCardChanged(selectedCard);

            // Show success alert.
            showSnackbar(bundle.getString("android.intent.extra.TEXT"));
            break;

          case 201:
            // Show error message.
            showErrorDialog(bundle.getString("android.intent.extra.TEXT"), false);
            break;
        }
        break;

      // Category filters.
      case 3:
        switch (result)
        {
          case 200:
          {
            // Update state of Cached card OBJECT.
            cachedCard.toggleTag(pendingCategory);
            notifyCardChanged(selectedCard);

            // Launch appropriate activity depending on the pendingCategory.
            switch (pendingCategory)
            {
              case "filterMerchantTypes":
              {
                final Intent intent = new Intent(getActivity(), LegacyCardsMerchantControlsActivity.class);
                intent.putExtra("com.dortevik.extra.BANK_CARD", selectedCard);
                // Passes the card's inbox items as the allowed types; the cast requires the list
                // to be an ArrayList. Request code 11 brings the outcome back to onActivityResult.
                intent.putExtra("com.dortevik.extra.ALLOWED_TYPES", (ArrayList) selectedCard.inboxItems);
                startActivityForResult(intent, 11);
                break;
              }

              case "filterTransactionTypes":
              {
                // Launch Card Transactions Controls.
                final Intent intent = new Intent(getActivity(), LegacyCardsTransactionControlsActivity.class);
                intent.putExtra("com.dortevik.extra.BANK_CARD", selectedCard);
                // Transaction controls get the card's archived items, and request code 12 routes
                // their outcome back.
                intent.putExtra("com.dortevik.extra.ALLOWED_TYPES", (ArrayList) selectedCard.archivedItems);
                startActivityForResult(intent, 12);
                break;
              }

              case "filterTransactionAmount":
              {
                // Launch Card Spending Control.
                final Intent intent = new Intent(getActivity(), LegacyCardsSpendingLimitActivity.class);
                intent.putExtra("com.dortevik.extra.BANK_CARD", selectedCard);
                // No allowed-types extra is passed here; request code 10 routes the outcome back.
                startActivityForResult(intent, 10);
                break;
              }

              default:
                return;
            }
            break;
          }

          case 201:
            // Show error message.
            showErrorDialog(bundle.getString("android.intent.extra.TEXT"), false);
            break;
        }
        break;
    }
  }

  public void notifyCardChanged(final Mailbox card)
  {
    // Finds the adapter row whose card has the same id and redraws only that row, so a copy such
    // as a dialog payload can stand for the cached object. A card missing from the adapter ends in
    // a RuntimeException.
    final CardListAdapter adapter = (CardListAdapter) recyclerView.getAdapter();
    for (int i = 0; i < adapter.cards.size(); i++)
    {
      final Mailbox backingObject = adapter.cards.get(i);
      if (card.id.equals(backingObject.id))
      {
        // This is the matching objects.
        recyclerView.getAdapter().notifyItemChanged(i);
        return;
      }
    }
    throw new RuntimeException("Card with ID of " + card.email + " not found!");
  }

  @Override
  public void onActivityResult(final int requestCode, final int result, final Intent intent)
  {
    super.onActivityResult(requestCode, result, intent);

    // Returns before any intent extra is read; every later path expects the returned intent to
    // carry the card extra.
    if (result == 600 || result == 0) { /* ResultDialog Button or cancelled. */ return; }

    // The card data that was passed.
    final Mailbox cardParcel = (Mailbox) intent.getSerializableExtra("com.dortevik.extra.BANK_CARD");
    // As in onResult, edits go to the cached object found by id, not to the returned copy.
    final Mailbox cachedCard = findMatchingCard(cardParcel);
    switch (requestCode)
    {
      // For each screen, result 1 applies the returned data to the cached card and result 2 flips
      // that filter's tag. Any other result returns without redrawing the row.
      case 10: // Spending limits controls
      {
        switch (result)
        {
          case 1:
          {
            showSnackbar(ResourceProvider.instance.getText(R.string.alias_cards_user_snackbar_category_filter_txt));
            // Only the icon URL is copied from the returned card.
            cachedCard.iconUrl = cardParcel.iconUrl;
            break;
          }

          case 2:
          {
            cachedCard.toggleTag("filterTransactionAmount");

            // Get message from Intent.
            final String message = intent.getStringExtra("android.intent.extra.TEXT");
            showSnackbar(message);
            break;
          }

          default:
            return;
        }
        break;
      }

      case 11: // Merchant types controls.
      {
        switch (result)
        {
          case 1:
          {
            cachedCard.inboxItems = (ArrayList) intent.getSerializableExtra("com.dortevik.extra.ALLOWED_TYPES");
            showSnackbar(ResourceProvider.instance.getText(R.string.alias_cards_user_snackbar_category_filter_txt));
            // Returning here skips notifyCardChanged, so the row is not redrawn after the allowed
            // types change.
            return;
          }

          case 2:
          {
            cachedCard.toggleTag("filterMerchantTypes");

            // Get message from Intent.
            final String message = intent.getStringExtra("android.intent.extra.TEXT");
            showSnackbar(message);
            break;
          }

          default:
            return;
        }
        break;
      }

      case 12: // Transactions types controls.
      {
        switch (result)
        {
          case 1:
          {
            cachedCard.archivedItems = (ArrayList) intent.getSerializableExtra("com.dortevik.extra.ALLOWED_TYPES");
            showSnackbar(ResourceProvider.instance.getText(R.string.alias_cards_user_snackbar_category_filter_txt));
            return;
          }

          case 2:
          {
            cachedCard.toggleTag("filterTransactionTypes");
            showSnackbar(ResourceProvider.instance.getText(R.string.alias_cards_user_disable_transactiontype_filter_snackbar_txt));
            break;
          }

          default:
            return;
        }
        break;
      }

      default:
        return;
    }

    // Reached only through a break: spending-limit results 1 and 2, and result 2 for the other two
    // screens.
    notifyCardChanged(cardParcel);
  }
}
