package app.accountdetails.transactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.App;
import com.dortevik.app.accountdetails.activity.AccountDetails;
import com.dortevik.app.accountdetails.activity.AttachedImageActivity;
import com.dortevik.app.check.CheckImageActivity;
import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.pioneer.R;

import app.account.transactions.ui.TransactionListAdapter;
import app.core.ui.transactions.filter.FilterDialog;
import app.payments.model.CachedValue;
import app.payments.model.alerts.Alert;
import e.g.f.l.filter.TransactionFilter;
import app.account.model.Account;
import account.statement.ImageItem;
import account.statement.Transaction;
import account.statement.TransactionTypeFilter;
import app.api.request.AccountsRequest;
import app.api.request.GetTransactionImageRequest;
import app.api.request.SetTransactionImageRequest;
import app.api.request.TransactionsTask;
import app.api.request.UpdateTransactionsRequest;
import app.alias.ResourceProvider;
import app.callback.ResultHandler;
import app.dialog.ActivityDialogController;
import app.dialog.DialogConfig;
import app.dialog.DialogContent;
import app.dialog.EventDialogFragment;
import app.ui.list.ItemListAdapter;
import app.list.SetItemsRunnable;
import app.res.AccessibilityHelper;
import app.res.Analytics;
import app.shortcuts.SamiData;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;
import app.ui.base.PermissionType;
import app.ui.base.ResultCallback;
import app.ui.image.DrawableLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Fragment class that handles interaction between the history view and transaction data
 */
public class AccountDetailsFragment extends CallManagerFragment implements SearchView.OnQueryTextListener, ResultCallback {

    public static final String TAG = AccountDetailsFragment.class.getCanonicalName();
    /**
     * key for the selected account ID
     */
    private static final String ACCOUNT_ID_KEY = "com.dortevik.extra.SELECTED_ACCOUNT_ID";
    /**
     * key for the Transaction filter
     */
    private static final String FILTER_KEY = "com.dortevik.extra.FILTER";
    /**
     * key for the SELECTED transaction
     */
    private static final String TRANSACTION_KEY = "com.dortevik.extra.TRANSACTION_UPDATES";
    /**
     * key for holding search query
     */
    private static final String SEARCH_KEY = "com.dortevik.extra.TEXT_SEARCH_QUERY";
    /**
     * The transaction list adapter
     */
    public TransactionListAdapter transactionAdapter;
    /**
     * The accounts whose transactions are shown
     */
    public app.account.model.Transaction selectedAccount;
    /**
     * The caller for transaction list
     */
    public ItemListAdapter.RowHostBase transactionLoader;
    /**
     * Used for the MARK AS ATTENDED bar
     */
    public AccessibilityHelper markAttendedHelper;
    /**
     * Check that has been selected from within the details page
     */
    public Transaction selectedCheck;
    /**
     * path of the image file captured by the camera
     */
    public String imageFilePath = null;
    /**
     * flag for first load of account details
     */
    public boolean isFirstLoad;
    /**
     * count for transaction size
     */
    public int transactionCount;

    // view references
    public SearchView searchView;
    public ImageButton filterButton;
    public ViewGroup headerView;
    public ViewGroup emptyLayout;
    public View contentView;
    public ListView transactionsList;
    public TransactionFilter transactionFilter;
    public LinearLayout markAttendedLayout;
    public ActivityDialogController<AttachImageDialogType, AccountDetailsFragment> attachImageDispatcher;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView titleView;

    /**
     * Rows of the account list
     */
    public List<AccountViewHolder> accountRows;

    /**
     * Reference to the Filter Dialog
     */
    public FilterDialog filterDialog;

    /**
     * Handle the add attachment click options, gallery/ camera
     */
    public static final class AttachImageClickListener implements ResultHandler {

        @Override
        public void onResult(Object result, Object target) {
            // The result is a Pair whose first element is the id of the tapped view. These ids are
            // the ones listed in AttachImageView.findClickableViews.
            Pair<Integer, ?> pair = (Pair<Integer, ?>) result;
            AccountDetailsFragment self = (AccountDetailsFragment) target;
            BaseActivity activity = (BaseActivity) self.getActivity();

            switch (pair.first) {
                case R.id.choose_camera:
                    Analytics.getReporter().logLevel(2118);
                    if (Objects.requireNonNull(activity)
                            .checkAccess(PermissionType.CAMERA_AND_STORAGE, R.id.btn_attach_image_from_camera)) {
                        try {
                            // odds are if the permissions are here then this wont fail
                            // but we don't want to leave the dispatcher in a bad state if it throws
                            self.launchCameraCapture();
                        } catch (IOException e) {
                            String message = "failed to open camera activity: " + e;
                            self.showSnackbar(ResourceProvider.instance.getText(R.string.alias_global_cannot_load_image_txt));
                        }
                    }
                    break;
                case R.id.choose_from_gallery:
                    Analytics.getReporter().logLevel(2119);
                    if (Objects.requireNonNull(activity)
                            .checkAccess(PermissionType.STORAGE, R.id.btn_attach_image_from_gallery)) {
                        self.launchGalleryPicker();
                    }
                    break;
                case R.id.cancel:
                    Analytics.getReporter().logLevel(2120);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Used for opening the image in a full screen dialog
     *
     * @param tx
     *     The check to view
     */
    public void openCheckImage(Transaction tx) {
        Analytics.getReporter().logLevel(1229);
        // open the check image screen
        Intent intent = new Intent(getActivity(), CheckImageActivity.class);
        intent.putExtra("com.dortevik.extra.ID", tx.getCheckImage());
        startActivity(intent);
    }

    /**
     * Used for starting the camera activity if the user chooses to take a photo from the camera
     * 
     * @throws IOException
     *     if the camera intent cannot be prepared
     */
    public void launchCameraCapture() throws IOException {

        // The first element of the pair is the camera intent and the second is the File it will
        // write to. Request code 0 sends the result to the camera case of onActivityResult.
        Pair camera = Analytics.createCaptureImageIntent(getActivity(), "com.dortevik.pioneer.fileprovider");

        // The path is kept in a field because the camera reports back through onActivityResult
        // with request code 0, which reads the file from here. It is also written to the saved
        // state in onSaveInstanceState.
        imageFilePath = ((File) camera.second).getAbsolutePath();

        // Launch the intent
        startActivityForResult((Intent) camera.first, 0);
    }

    /**
     * Shows the dialog for attaching an image to a transaction
     *
     * @param check
     *     The transaction to which the image is associated
     */
    public void showAttachImageDialog(Transaction check) {
        Analytics.getReporter().logLevel(2115);
        // This is stored so that the upload in onActivityResult, for request codes 0 and 1, knows
        // which transaction to attach the image to.
        this.selectedCheck = check;
        // show the dropdown options with their click listener
        attachImageDispatcher.showDialogWithPayload(AttachImageDialogType.ATTACH_IMAGE, new AttachImageClickListener(), null);
    }

    /**
     * Requests the image attached to a transaction
     *
     * @param transaction
     *     The transaction whose image is requested
     */
    public void viewAttachedImage(Transaction transaction) {
        Analytics.getReporter().logLevel(2116);
        // This is read back when the image reply arrives in onResult, to build the intent for the
        // viewer.
        this.selectedCheck = transaction;
        String transactionID = transaction.getId();
        getCallManager().loadRequest(false, new GetTransactionImageRequest(transactionID), false);
    }

    /**
     * This method invokes the background thread to retrieve the transactions of a
     * specific account
     *
     * @param account
     *     The account whose transactions will be retrieved
     * @param startOver
     *     Whether the current list is kept
     * @param limit
     *     The number of transactions to ask for
     * @param offset
     *     The offset of the first transaction to ask for
     */
    public void loadTransactions(String account, boolean startOver, int limit, int offset) {
        // The filter button stays disabled until onResult runs, so the filter dialog cannot be
        // opened while a page of transactions is still loading.
        filterButton.setEnabled(false);
        // Each filter criterion is sent only when its by* flag is set, and null is sent otherwise.
        // The types are sent as one string from Arrays.deepToString. For example, the values "1"
        // and "2" are sent as "[1, 2]".
        getCallManager().loadRequest(true,
                new TransactionsTask(
                        account, // accountNumber
                        limit, // limit
                        offset, // offset
                        transactionFilter.byDate ? transactionFilter.fromDate.getTime() : null, // startDate
                        transactionFilter.byDate ? transactionFilter.toDate.getTime() : null, // endDate
                        transactionFilter.byAmount ? transactionFilter.minAmount : null, // minAmount
                        transactionFilter.byAmount ? transactionFilter.maxAmount : null, // maxAmount
                        transactionFilter.byType ? Arrays.deepToString(transactionFilter.types.toArray()) : null, // types
                        startOver), // startOver
                true);

        // When startOver is false, the wrapped adapter's items are emptied right away, so no rows
        // show until the response arrives. The list adapter is a HeaderViewListAdapter because a
        // header view was added before setAdapter, so it has to be unwrapped here.
        if (!startOver) {
            ((TransactionListAdapter) ((HeaderViewListAdapter) transactionsList.getAdapter()).getWrappedAdapter()).items.clear();
            transactionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * show filter dialog
     */
    public void showFilterDialog() {

        // show this fragment as a dialog
        filterDialog = (FilterDialog) Objects.requireNonNull(getFragmentManager()).findFragmentByTag("filter_dialog");
        // An existing dialog found by its tag is reused, so a restore followed by showFilterDialog
        // does not stack a second dialog.
        if (filterDialog == null) {

            // create the bundle
            filterDialog = new FilterDialog();
            Bundle args = new Bundle();

            args.putString("com.dortevik.extra.ACCOUNT_NUMBER", selectedAccount.getAccountNumber());
            // The dialog gets a copy, so edits there do not touch the live filter. The result
            // comes back through onActivityResult with request code 4.
            args.putSerializable(FILTER_KEY, transactionFilter.copy());
            filterDialog.setArguments(args);
            filterDialog.show(getFragmentManager(), "filter_dialog");
            // Request code 4 must match the filter case of onActivityResult.
            filterDialog.setTargetFragment(this, 4); // set a target for returned objects request
        }
    }

    /**
     * This method accepts an account ID in order to search
     * for its correspondent account and props up it as the
     * one that the tableview will be displaying transactions
     * for. If not present it takes the first one from the list
     *
     * @param accountId
     *     String id of the account
     */
    public app.account.model.Transaction findAccountById(String accountId) {
        // Get the selected account if possible
        if (!TextUtils.isEmpty(accountId)) {
            // Account numbers are matched case-insensitively. The method returns null only when
            // there are no accounts at all.
            for (app.account.model.Transaction account : App.instance.getListener().getCurrentItems()) {
                if (account.getAccountNumber().equalsIgnoreCase(accountId)) {
                    return account;
                }
            }
        }

        // If we didn't find it just return the first account
        if (App.instance.getListener().getCurrentItems().size() > 0) {
            return App.instance.getListener().getCurrentItems().get(0);
        }

        return null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int result, final Intent data) {
        String transactionID;
        switch (requestCode) {
            case 0: // This is for the camera selection from above (launch the camera itself)
                if (result == Activity.RESULT_OK) {
                    // Get the image bytes of the captured photo
                    byte[] imageBytes = Analytics.compressToJpeg(Objects.requireNonNull(Analytics.decodeRotatedBitmap(imageFilePath)));

                    // Launch the task
                    transactionID = selectedCheck.getId();
                    getCallManager().loadRequest(false, new SetTransactionImageRequest(transactionID, "transactionImage.txt", imageBytes), false);
                }
                break;
            // Three kinds of URI are handled here: the photos provider with a "mediakey" path,
            // which is read through the content resolver; a file URI, which is decoded from its
            // path; and anything else, which is resolved to a path through the MediaStore DATA
            // column, or read through the content resolver when it has none.
            case 1: // This is for the gallery selection from above
                if (result == Activity.RESULT_OK) {
                    byte[] imageBytes = null;
                    Uri contentUri = data.getData();
                    Bitmap bitmap;

                    // Google Photos content
                    if (Objects.requireNonNull(contentUri.getAuthority()).equalsIgnoreCase("com.google.android.apps.photos.contentprovider")
                            && Objects.requireNonNull(contentUri.getPath()).contains("mediakey")) {
                        // Get the bitmap
                        bitmap = Analytics.decodeBitmapFromUri(getActivity(), contentUri);

                        // And convert it to a byte array
                        imageBytes = Analytics.compressToJpeg(Objects.requireNonNull(bitmap));
                    }
                    // File uri
                    else if (Objects.requireNonNull(contentUri.getScheme()).equals("file")) {
                        File file = new File(contentUri.getPath());
                        bitmap = Analytics.decodeSampledBitmapFile(file.getAbsolutePath());
                        // If the file does not decode, imageBytes stays null and the snackbar
                        // below is shown.
                        if (bitmap != null) {
                            imageBytes = Analytics.compressToJpeg(Objects.requireNonNull(bitmap));
                        }
                    } else {
                        String[] split = new String[] { MediaStore.Images.Media.DATA };

                        Cursor cursor = Objects.requireNonNull(getActivity()).getContentResolver().query(contentUri, split, null, null, null);
                        if (cursor != null) {
                            // A provider without a DATA column (a document picker's) gives no
                            // path, and the image is then read through the content resolver.
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            String filePath = columnIndex != -1 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                            cursor.close();
                            bitmap = filePath != null ? Analytics.decodeSampledBitmapFile(filePath) : Analytics.decodeBitmapFromUri(getActivity(), contentUri);
                            if (bitmap != null) {
                                imageBytes = Analytics.compressToJpeg(Objects.requireNonNull(bitmap));
                            }
                        }
                    }

                    // Check for bitmap errors
                    if (imageBytes != null) {
                        transactionID = selectedCheck.getId();
                        getCallManager().loadRequest(false, new SetTransactionImageRequest(transactionID, "transactionImage.txt", imageBytes), false);
                    } else {
                        // Show an error
                        showSnackbar(ResourceProvider.instance.getText(R.string.alias_global_cannot_load_image_txt));
                    }
                }
                break;
            // This result comes from AttachedImageActivity, launched with request code 2 in
            // onResult. An EXTRA_TEXT of "true" means the list is reset without a reload. Results
            // other than OK and CANCELED go to the superclass.
            case 2: // This is for the launch from the view full screen.
                if (result == Activity.RESULT_OK) {
                    String message = Objects.requireNonNull(data.getExtras()).getString(Intent.EXTRA_TEXT);

                    // Get the message for the snackbar from the extras
                    String messageFromSami = data.getExtras().getString("com.dortevik.extra.MESSAGE_FROM_SAMI");

                    // Success case - Reset the transaction list
                    if (Objects.requireNonNull(message).equals("true")) {

                        // Show snackbar for user
                        showSnackbar(messageFromSami);

                        resetTransactions(false);

                        // Otherwise only show the snackbar
                    } else if (!TextUtils.isEmpty(messageFromSami)) {

                        // Show Snackbar for user
                        showSnackbar(messageFromSami);
                    }
                    break;
                } else if (result == Activity.RESULT_CANCELED) {
                    break;
                }
                super.onActivityResult(requestCode, result, data);
                break;
            case 4: // Pass up the filter updates now that the dialog is close
                if (result != Activity.RESULT_OK) {
                    return;
                }

                // The returned filter replaces the current one entirely, and the button image
                // follows its state.
                transactionFilter = (TransactionFilter) data.getSerializableExtra(FILTER_KEY);
                updateFilterButton();

                // A filtering result empties the cached list and clears the search, so the next
                // load starts from nothing under the new criteria. Otherwise the stashed pastItems
                // are restored.
                if (transactionFilter.isFiltering()) {

                    // delete all transactions
                    App.instance.getListener().setAlerts(new ArrayList<>(), selectedAccount.getAccountNumber());
                    transactionCount = 0;
                    // The cast selects the List overload of setItems.
                    transactionAdapter.setItems((List<Transaction>) null);
                    searchView.setQuery("", true);

                } else {

                    // reset history items
                    List<Transaction> txs = App.instance.getListener().findItem(selectedAccount.getAccountNumber()).pastItems.value;
                    // The listener gets a copy of the list, while the adapter shares the stashed
                    // one.
                    App.instance.getListener().setAlerts(new ArrayList<>(txs), selectedAccount.getAccountNumber());
                    transactionAdapter.setItems(txs);
                    transactionCount = txs.size();
                    transactionAdapter.notifyDataSetInvalidated();
                }

                transactionAdapter.setHost(transactionLoader);
                App.instance.getListener().findItem(selectedAccount.getAccountNumber()).loaded = false;
                transactionAdapter.notifyDataSetInvalidated();
                break;
            // This result comes from the AccountDetails screen, launched with request code 5. data
            // may be null, and in that case only the reset and reload happen.
            case 5:
                // check that the result came from an account detail screen
                if (result == Activity.RESULT_OK) {

                    if (data != null) {
                        String requestMessage = data.getStringExtra("com.dortevik.extra.SNACKBAR_TEXT");
                        showSnackbar(requestMessage);
                    }

                    // reset transactions
                    resetTransactions(true);
                }
                break;
            default:
                super.onActivityResult(requestCode, result, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, fields survive a configuration change and onCreate is
        // not run again. For that reason isFirstLoad and selectedAccount are not reset on
        // rotation.
        setRetainInstance(true);

        // Initialize everything from scratch
        transactionCount = 0;
        isFirstLoad = true;

        // Get the selected account if possible
        if (App.instance.getListener().getCurrentItems().size() > 0) {
            selectedAccount = App.instance.getListener().getCurrentItems().get(0);
        }

        // Handle any message actions for this fragment for placement
        handleMessageAction(Alert.Placement.ACCOUNTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize the view
        ResourceProvider res = ResourceProvider.instance;
        View view = inflater.inflate(R.layout.account_details_fragment, container, false);
        // set the fragments actionbar callback controller
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setActiveController(this);
        }

        // Configure the empty layout
        emptyLayout = view.findViewById(R.id.emptyLayout);
        emptyLayout.setBackgroundColor(res.getColor(R.string.alias_account_details_empty_screen_background_color_txt));
        TextView emptyTxt = view.findViewById(R.id.txt_empty);
        emptyTxt.setTextColor(res.getColor(R.string.alias_account_details_empty_screen_text_color_txt));
        emptyTxt.setText(res.getText(R.string.alias_account_details_empty_screen_txt));

        // Configure the search and filter group
        RelativeLayout searchAndFilterGroup = view.findViewById(R.id.search_and_filter_group);
        searchAndFilterGroup.setBackgroundColor(res.getColor(R.string.alias_accountdetails_transactions_search_and_filter_view_background_color));

        // Get a reference to the Search View
        searchView = searchAndFilterGroup.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false); // Make this the default state of the search bar
        searchView.setOnQueryTextListener(this);
        Analytics.configureSearchView(searchView,
            (CharSequence) Objects.requireNonNull(res.getText(R.string.alias_account_details_search_hint_txt)),
            Objects.requireNonNull(res.getColor(R.string.alias_io_form_value_text_color_txt)),
            Objects.requireNonNull(res.getColor(R.string.alias_io_form_value_hint_text_color_txt)));
        searchView.setSubmitButtonEnabled(false);

        // holds the filter criteria
        transactionFilter = new TransactionFilter();

        // Click handler for the filter button
        filterButton = searchAndFilterGroup.findViewById(R.id.filter_button);
        filterButton.setContentDescription(res.getText(R.string.alias_history_filter_button_description_txt));

        // Show/Hide filter button
        if (res.getBoolean(R.string.alias_is_filtering_enabled)) {

            // account for any state that was restored after rotation or restart
            updateFilterButton();

            // launch the event if theres something to filter on
            filterButton.setOnClickListener(v -> {
                // ensure the transactions have loaded, if the history screen is always present it is possible
                // to load the screen without any transactions being loaded
                if (App.instance.getListener().findItem(selectedAccount.getAccountNumber()).entries != null) {
                    showFilterDialog();
                } else {

                    // load an error
                    showSnackbar(res.getText(R.string.alias_filter_loading_error_message_txt));
                }
            });
        } else {
            filterButton.setVisibility(View.GONE);
        }

        // ensure headers are visible
        Analytics.setupActionBar(
            getActivity(),
            res.getText(R.string.alias_dashboard_screentitleaccounts_txt),
            true);

        Analytics.loadDefaultBackground(view);

        // keep a reference to the content view
        contentView = view.findViewById(R.id.content);

        // Get a reference to the swipe refresh layout
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);

        // Let the activity configure the refresh layout
        ((BaseActivity) getActivity()).applyRefreshColors(swipeRefreshLayout);

        // Setup the listener to let us reload the content
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The blocker frame stays visible until the accounts reply is handled in onResult,
            // which hides it again.
            view.findViewById(R.id.blockerFrame).setVisibility(View.VISIBLE);
            refreshTransactions();
        });

        // Get a reference for the Mark as Attended Layout
        markAttendedLayout = view.findViewById(R.id.mark_attended_layout);

        // This is helper class to display the actions bar across the search view of the history pane
        markAttendedHelper = new AccessibilityHelper(getActivity());

        // Get a reference to the custom button
        MaterialButton cancelButton = view.findViewById(R.id.mark_attended_cancel_button);
        // Style this view with the configured color values
        Analytics.styleButton(
            cancelButton,
            res.getText(R.string.alias_mark_attended_button_label_cancel_txt),
            res.getColor(R.string.alias_mark_attended_button_background_color_cancel),
            res.getColor(R.string.alias_mark_attended_button_text_color_cancel));

        cancelButton.setOnClickListener((v) -> {
            hideMarkAttendedBar();
            transactionAdapter.selectedTransactions.clear();
            transactionAdapter.notifyDataSetChanged();
        });

        // Get a reference to the custom button
        MaterialButton saveButton = view.findViewById(R.id.mark_attended_save_button);
        // Style this view with the configured color values
        Analytics.styleButton(
            saveButton,
            res.getText(R.string.alias_mark_attended_button_label_save_txt),
            res.getColor(R.string.alias_mark_attended_button_background_color_save),
            res.getColor(R.string.alias_mark_attended_button_text_color_save));

        // Handle the Save Options
        saveButton.setOnClickListener((v) -> {
            // The live selection map is sent, not a copy. On success the applied ids are removed
            // from it at 1136, so it must not be cleared while the request is pending.
            HashMap<String, Boolean> updates = transactionAdapter.selectedTransactions;
            getCallManager().loadRequest(false, new UpdateTransactionsRequest(updates), false);
        });

        // Find the transactions list so we can pass it to the adapter
        transactionsList = contentView.findViewById(R.id.transactions);

        // by default this has to show transaction history
        transactionsList.setTextFilterEnabled(false);

        // Setup a placeholder
        TextView empty = new TextView(getActivity());
        empty.setLayoutParams(new android.widget.AbsListView.LayoutParams(
            android.widget.ListView.LayoutParams.MATCH_PARENT,
            android.widget.ListView.LayoutParams.MATCH_PARENT));
        empty.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so this is 40 px above and below, not dp.
        empty.setPadding(0, 40, 0, 40);
        String emptyText = res.getText(R.string.alias_global_no_items_available_txt);
        empty.setText(emptyText);

        // Create the adapter and set it
        transactionAdapter = new TransactionListAdapter();
        transactionAdapter.host = this;
        transactionAdapter.emptyView = empty;

        //Inflate the layout that will hold the list of accounts
        headerView = (ViewGroup) inflater.inflate(R.layout.account_details_list_of_accounts, null);

        // Attach our adapter
        transactionsList.addHeaderView(headerView);
        transactionsList.setAdapter(transactionAdapter);

        // Setup search view
        final app.account.transactions.filter.TransactionFilter listFilter = transactionAdapter.getFilter();
        // This replaces the listener set earlier in onCreateView, so typed text goes to the
        // adapter's filter and not to this fragment's own onQueryTextChange.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                listFilter.filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because filtering already happens on every change.
                // Returning true consumes the event.
                searchView.clearFocus();
                return true;
            }
        });

        //Set the background image for the account list component if there is one
        ImageView accountListBackground = view.findViewById(R.id.accounts_background_view);
        new DrawableLoader().loadImageById(accountListBackground, R.string.alias_account_details_account_list_background_img);

        // Handle the rewards button visibility if the app has it enabled
        if (App.instance.getListener().findDefaultChannel() != null && ResourceProvider.instance.getBoolean(R.string.alias_is_rewards_enabled, false)) {
            // Determine which image to show for the rewards level and show the button
            ImageButton rewardsButton;
            // Levels 1 to 3 each get their own image and accessibility text. Any other level gets
            // a button with no image and no text.
            switch (App.instance.getListener().findDefaultChannel().getLevel()) {
                case 1:
                    rewardsButton = Analytics.showActionBarButton(
                        getActivity(),
                        R.string.alias_dashboard_rewardlevel1_img,
                        ResourceProvider.instance.getText(R.string.alias_toolbar_account_reward_level_one_accessibility_txt));
                    break;
                case 2:
                    rewardsButton = Analytics.showActionBarButton(
                        getActivity(),
                        R.string.alias_dashboard_rewardlevel2_img,
                        ResourceProvider.instance.getText(R.string.alias_toolbar_account_reward_level_two_accessibility_txt));
                    break;
                case 3:
                    rewardsButton = Analytics.showActionBarButton(
                        getActivity(),
                        R.string.alias_dashboard_rewardlevel3_img,
                        ResourceProvider.instance.getText(R.string.alias_toolbar_account_reward_level_three_accessibility_txt));
                    break;
                default:
                    rewardsButton = Analytics.showActionBarButton(getActivity(), -1, null);
                    break;
            }

            // Launch the information activity when the button is tapped
            rewardsButton.setOnClickListener((v) -> {
                Analytics.getReporter().logLevel(1491);
                Intent intent = new Intent(getActivity(), RewardsActivity.class);
                startActivity(intent);
            });
        } else {
            // Create and hide the rewards button
            Analytics.showActionBarButton(getActivity(), -1, null);
        }

        // Configure the floating action button (smart dashboard button)
        final FloatingActionButton floatingButton = view.findViewById(R.id.floating_action_button);
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_smart_dashboard_enabled, false)) {
            // Configure the button
            floatingButton.setBackgroundTintList(ColorStateList.valueOf(ResourceProvider.instance.getColor(R.string.alias_history_floating_action_button_col)));
            DrawableLoader imageLoader = new DrawableLoader();
            imageLoader.loadImage(floatingButton, imageLoader.context.getString(R.string.alias_smart_dashboard_floating_action_icon_img));
            floatingButton.setOnClickListener((v) -> ((BaseActivity) getActivity()).openSmartDashboardSection("right-sidebar"));
            floatingButton.setContentDescription(ResourceProvider.instance.getText(R.string.alias_smart_dashboard_icon_accessibility_txt));

            // observe list scrolling to affect the button visibility
            transactionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // no op
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The floating button is shown only while the list is idle and is hidden
                    // during any scroll.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        floatingButton.show();
                    } else {
                        floatingButton.hide();
                    }
                }
            });
        } else {
            floatingButton.hide();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Make sure there's an account for the user
        if ((App.instance.getListener().getCurrentItems() != null) && (App.instance.getListener().getCurrentItems().size() != 0)) {
            emptyLayout.setVisibility(View.GONE);

            // Get the accounts and populate the list
            populateAccountList(headerView, Objects.requireNonNull(getActivity()).getLayoutInflater());
            if (selectedAccount != null) {
                // This runs on every resume. With accountChange set to true, the date range is
                // reapplied, the highlight is redone and the loader restarts.
                selectAccount(selectedAccount.getAccountNumber(), true, true);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ACCOUNT_ID_KEY, selectedAccount != null ? selectedAccount.getAccountNumber() : null);
        outState.putSerializable(FILTER_KEY, transactionFilter);
        outState.putSerializable(TRANSACTION_KEY, transactionAdapter.selectedTransactions);
        outState.putSerializable(SEARCH_KEY, searchView.getQuery().toString());

        if (imageFilePath != null) {
            outState.putSerializable("com.dortevik.extra.FILE", imageFilePath);
        }

        // record the state of the filter dialog
        if (filterDialog != null) {
            outState.putBoolean("com.dortevik.extra.IS_FILTER_SHOWING", filterDialog.isVisible());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            imageFilePath = savedInstanceState.getString("com.dortevik.extra.FILE", imageFilePath);
            // Restore the current account selection
            selectedAccount = findAccountById(savedInstanceState.getString(ACCOUNT_ID_KEY));
            // State is restored only if an account can be found. When the account list is empty,
            // the filter, the selections and the query are left at their defaults.
            if (selectedAccount != null) {
                // Account for transaction filter
                transactionFilter = (TransactionFilter) savedInstanceState.getSerializable(FILTER_KEY);
                // Restore the updates
                HashMap<String, Boolean> updates = (HashMap<String, Boolean>) savedInstanceState.getSerializable(TRANSACTION_KEY);
                transactionAdapter.selectedTransactions = updates;
                transactionAdapter.notifyDataSetChanged();
                // Bring back the Mark As Attended bar if we were in display mode
                if (Objects.requireNonNull(updates).size() > 0) {
                    // Pending selections mean the user was in the middle of marking transactions
                    // as attended, so the bar is shown again.
                    markAttendedHelper.showBar(searchView, markAttendedLayout);
                }
                // Account for search view
                searchView.setQuery(savedInstanceState.getString(SEARCH_KEY), false);
                // restore the filter dialog view
                if (savedInstanceState.getBoolean("com.dortevik.extra.IS_FILTER_SHOWING", false)) {
                    // showFilterDialog reuses a dialog that the fragment manager has already
                    // restored under its tag, so this does not duplicate it.
                    showFilterDialog();
                }
            }
        }
    }

    /**
     * Requests the accounts again
     */
    public void refreshTransactions() {
        getCallManager().loadRequest(false, new AccountsRequest(), false);
    }

    /**
     * set date range for account
     */
    public final void applyAccountDateRange() {

        // set dates for filter to latest account info values
        boolean canApply = App.instance.getListener().findItem(selectedAccount.getAccountNumber()) != null &&
            App.instance.getListener().findItem(selectedAccount.getAccountNumber()).upcomingItems != null;
        // Both account dates must be present. The calendars are cloned below so that editing the
        // filter never changes the account's own dates.
        canApply = canApply && selectedAccount.startDate != null && selectedAccount.endDate != null;
        if (canApply) {

            // set default dates
            TransactionFilter filter = transactionFilter;
            Calendar startDate = (Calendar) selectedAccount.startDate.clone();
            Calendar endDate = (Calendar) selectedAccount.endDate.clone();
            filter.toDate = startDate;
            filter.fromDate = endDate;
            transactionFilter.fromDate = (Calendar) transactionFilter.toDate.clone();

            List<TransactionTypeFilter> list = App.instance.getListener().findItem(selectedAccount.getAccountNumber()).entries;
            if (list != null) {
                // The filter receives the value of every entry type the account has.
                for (TransactionTypeFilter type : list) {
                    transactionFilter.types.add(type.getValue());
                }
            }
        }
    }

    /**
     * This method takes the accounts returned and populates the accounts menu
     *
     * @param parent
     *     Header view holding the list of accounts
     * @param layoutInflater
     *     Layout inflater handle
     */
    public void populateAccountList(final ViewGroup parent, final LayoutInflater layoutInflater) {
        accountRows = new ArrayList<>();
        ViewGroup listLayout = parent.findViewById(R.id.list_of_accounts_layout);
        listLayout.removeAllViews();

        ViewGroup mainView = parent.findViewById(R.id.active_account);
        // Set title
        titleView = mainView.findViewById(R.id.title);
        titleView.setTextColor(ResourceProvider.instance
                                               .getColor(R.string.alias_account_details_transactions_header_title_text_color_txt));

        // Set frame
        LinearLayout frame = mainView.findViewById(R.id.main_view_frame);
        frame.setBackgroundColor(
            ResourceProvider.instance.getColor(R.string.alias_account_details_transactions_header_title_background_color_txt));

        // Set texture
        new DrawableLoader().loadBackground(frame, R.string.alias_transactionslist_transactionsubheaderbackground_img, null);

        int rowId = 0;
        for (final app.account.model.Transaction account : App.instance.getListener().getCurrentItems()) {
            rowId++;
            ViewGroup accountRow = (ViewGroup) layoutInflater.inflate(R.layout.history_account_item, listLayout, false);
            AccountViewHolder viewHolder = new AccountViewHolder(accountRow);
            // rowId starts at 1, so rows 1, 3, 5 are odd and rows 2, 4 are even. This must match
            // the numbering loop in selectAccount, which resets the highlight.
            AccountViewHolder.RowState rowState = ((rowId & 1) == 1) ? AccountViewHolder.RowState.UNSELECTED_ODD : AccountViewHolder.RowState.UNSELECTED_EVEN;
            viewHolder.applyState(rowState);
            viewHolder.bind(account);

            if (!ResourceProvider.instance.getBoolean(R.string.alias_is_account_details_enabled) && !ResourceProvider.instance.getBoolean(
                R.string.alias_is_account_details_better_mobile_enabled)) {
                viewHolder.setOptionsVisible(false);
            } else {
                viewHolder.setOptionsVisible(true);
                viewHolder.optionsButton.setOnClickListener((view) -> {
                    PopupMenu popupMenu = new PopupMenu(viewHolder.itemView.getContext(), viewHolder.anchorView);
                    MenuItem item = popupMenu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_accountpane_see_details_txt));
                    item.setOnMenuItemClickListener((menuItem) -> {
                        // With accountChange set to false, only the filter, the search and the
                        // title are reset. The highlight and the loader stay as they are while the
                        // details screen opens with request code 5.
                        selectAccount(account.getAccountNumber(), true, false);
                        Intent i = new Intent(getActivity(), AccountDetails.class);
                        i.putExtra("com.dortevik.extra.ACCOUNT", account);
                        startActivityForResult(i, 5);
                        return true;
                    });
                    popupMenu.show();
                });
            }

            // handle clicking the account
            accountRow.setOnClickListener((view) -> {
                // accountChange is true only when the tapped account differs from the current one,
                // compared case-insensitively, or when the current account number is empty.
                // Tapping the row that is already selected only resets the filter, the search and
                // the title.
                selectAccount(account.getAccountNumber(), account.recurring,
                              TextUtils.isEmpty(selectedAccount.getAccountNumber()) || !selectedAccount.getAccountNumber().equalsIgnoreCase(account.getAccountNumber()));
            });

            // Tag the row with its position and account
            accountRow.setTag(Pair.create(rowId, account));
            accountRows.add(viewHolder);

            listLayout.addView(accountRow);
        }
    }

    /**
     * This method does the calculations required to display the selected account details
     *
     * @param accountId
     *     String of the account id
     * @param recurring
     *     boolean of if the selected account should reload transactions
     * @param accountChange
     *     boolean of if this is a switch between accounts
     */
    public void selectAccount(final String accountId, final boolean recurring, final boolean accountChange) {
        // Get the account object
        app.account.model.Transaction account = findAccountById(accountId);

        // Reset the filter and then update the main button
        transactionFilter.byType = false;
        transactionFilter.byAmount = false;
        transactionFilter.byDate = false;
        transactionFilter = new TransactionFilter();
        updateFilterButton();
        // reset the search view
        searchView.setQuery("", true);

        // reset the transactions for before and after the selection
        // we stashed a copy so just roll back to that state
        List<Transaction> pastItems = App.instance.getListener().findItem(selectedAccount.getAccountNumber()).pastItems.value;
        // This restores the outgoing account's stashed pastItems as its transaction list, so any
        // filtering done on that account is undone. It requires selectedAccount to be non-null
        // when selectAccount is called.
        App.instance.getListener().setAlerts(new ArrayList<>(pastItems), selectedAccount.getAccountNumber());
        // The copy keeps the history's stale mark (its balance changed since it was loaded), which the check below reads.
        app.account.model.Transaction outgoing = App.instance.getListener().findItem(selectedAccount.getAccountNumber());
        outgoing.upcomingItems.stale = outgoing.pastItems.stale;

        // Update the title
        String prefix = ResourceProvider.instance.getText(R.string.alias_account_details_transactions_header_title_prefix_txt);

        // For example, a prefix "Acct", a displayName "Checking" and a nickname "Main" give "Acct
        // Checking Main". An empty prefix leaves out the prefix and its space.
        String title = account.displayName + " " + account.getNickname();

        if (!TextUtils.isEmpty(prefix)) {
            title = prefix + " " + title;
        }

        // update header view
        if (titleView == null && headerView != null) {
            titleView = ((ViewGroup) headerView.findViewById(R.id.active_account)).findViewById(R.id.title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }

        // handle status update with account change independent of rows
        if (accountChange) {
            //set date with new row info
            applyAccountDateRange();
            // Change the highlight, by unselecting and selecting rows
            int rowId = 0;
            for (AccountViewHolder row : accountRows) {
                rowId++;
                AccountViewHolder.RowState rowState = ((rowId & 1) == 1) ? AccountViewHolder.RowState.UNSELECTED_ODD : AccountViewHolder.RowState.UNSELECTED_EVEN;
                row.applyState(rowState);
            }

            boolean selectionApplied = false;
            for (AccountViewHolder row : accountRows) {
                // This relies on the row tag set in populateAccountList being a Pair whose second
                // element is the Account.
                if (((app.account.model.Transaction) ((Pair<Integer, ?>) row.itemView.getTag()).second).accountNumber.equalsIgnoreCase(account.getAccountNumber())) {
                    // select the right row
                    row.applyState(AccountViewHolder.RowState.SELECTED);
                    selectionApplied = true;
                    break;
                }
            }
            // Every account passed in must already have a row built by populateAccountList from
            // the same account list. If it does not, this throws instead of leaving no row
            // highlighted.
            if (!selectionApplied)
                throw new RuntimeException(new StringBuilder().append("Account row not found for account ").append(account.getAccountNumber()).toString());

            // Restart the loader
            if (recurring && account.recurring) {
                // Setup the loader
                transactionCount = 0;
                transactionLoader = new PanelListener(this, getActivity(), account);
                transactionLoader.mode = 2;
                transactionAdapter.setHost(transactionLoader);

                // Use the cached set, if it exists
                CachedValue<List<Transaction>> value = App.instance.getListener().findItem(account.getAccountNumber()).upcomingItems;

                // The cached upcomingItems are reused unless they are missing or marked stale. In
                // those cases the list starts empty and the count is reset.
                if (value == null
                        || value.value == null
                        || value.stale)
                {
                    transactionAdapter.setItems(new ArrayList<>());
                    transactionCount = 0;
                } else {
                    transactionAdapter.setItems(App.instance.getListener().findItem(account.getAccountNumber()).upcomingItems.value);
                }
                transactionAdapter.notifyDataSetChanged();

                // Scroll to the top
                if (transactionsList.getLastVisiblePosition() == 0) {
                    transactionsList.smoothScrollToPosition(1);
                }
            } else {
                // Clear the list
                transactionAdapter.setItems(new ArrayList<>());
                // The cast selects the RowHostBase overload of setHost.
                transactionAdapter.setHost((ItemListAdapter.RowHostBase) null);
                transactionsList.smoothScrollToPosition(1);
            }

            // Record the selected account
            selectedAccount = account;
        }
    }

    @Override
    public void onResult(final int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);
        // The filter button is enabled again on every result, whatever its request code. This
        // undoes the disable done in loadTransactions.
        filterButton.setEnabled(true);

        // Each case either returns on success, or breaks on 201 so that control reaches the shared
        // error dialog after the switch. Any other result code, or any other request code, returns
        // without showing anything.
        switch (requestCode) {
            // Accounts were requested
            case 7601: {
                View v = getView();

                if (v != null) {
                    v.findViewById(R.id.blockerFrame).setVisibility(View.GONE);
                }

                switch (resultCode) {
                    case 200: {
                        // Update the accounts
                        if ((accountRows != null) && !accountRows.isEmpty() && (accountRows.get(0) != null)) {
                            // Clearing the parent of the first row removes every old account row
                            // before the list is rebuilt.
                            ViewGroup parent = (ViewGroup) accountRows.get(0).itemView.getParent();
                            parent.removeAllViews();
                        }

                        // start over
                        transactionCount = 0;
                        transactionAdapter.setItems(new ArrayList<>());

                        if (selectedAccount != null) {
                            // The account is looked up again in the fresh list. If its number is
                            // gone, findAccountById falls back to the first account.
                            selectedAccount = findAccountById(selectedAccount.getAccountNumber());
                            populateAccountList(headerView, (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                            selectAccount(selectedAccount.getAccountNumber(), true, true);
                        }
                        return;
                    }
                    case 201:
                        break;
                    default:
                        return;
                }
                break;
            }

            // Transactions were requested
            case 7602:
                switch (resultCode) {

                    // successful service call
                    case 200: {

                        if (transactionAdapter != null
                                && App.instance.getListener().findItem(selectedAccount.getAccountNumber()).upcomingItems != null) {

                            // apply the filter
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                applyAccountDateRange();
                            }

                            // show UI
                            contentView.setVisibility(View.VISIBLE);

                            // The list is copied so that the runnable posted to the UI thread does
                            // not share the listener's list.
                            List<Transaction> transactions = new ArrayList<>(
                                App.instance.getListener().findItem(selectedAccount.getAccountNumber()).upcomingItems.value);

                            if (transactionAdapter.getHost() == null) {
                                // Setup the loader
                                transactionLoader.setMode(2);
                                transactionAdapter.setHost(transactionLoader);
                            }
                            ItemListAdapter.RowHostBase host = transactionAdapter.getHost();
                            // The items are set through the host's activity on the UI thread, not
                            // directly.
                            host.activity.runOnUiThread(new SetItemsRunnable(host, transactions));
                            transactionCount = transactions.size();

                            // The automatic scroll past the header happens once, after which the
                            // account's visible flag is cleared.
                            if (App.instance.getListener().findItem(selectedAccount.getAccountNumber()).visible
                                    && transactionsList.getLastVisiblePosition() == 0) {
                                transactionsList.smoothScrollToPosition(1);
                                App.instance.getListener().findItem(selectedAccount.getAccountNumber()).visible = false;
                            }
                        }

                        // decide if loading animation is needed
                        if (App.instance.getListener().findItem(selectedAccount.getAccountNumber()).loaded) {

                            // just update the data
                            transactionAdapter.setHost((ItemListAdapter.RowHostBase) null);
                        }
                        return;
                    }
                    case 201:
                        transactionAdapter.setHost((ItemListAdapter.RowHostBase) null);
                        break;
                    default:
                        return;
                }
                break;

            // This is the case where we updated transactions on the account details screen
            case 7603: {

                switch (resultCode) {
                    case 200: {

                        // Show a dialog
                        showMessageDialog(
                            ResourceProvider.instance.getText(R.string.alias_mark_attended_update_success_message_title_txt),
                            ResourceProvider.instance.getText(R.string.alias_mark_attended_update_success_message_txt));

                        // Keep in sync with the model
                        HashMap<String, Boolean> updates = transactionAdapter.selectedTransactions;
                        // The stored pastItems are updated too, so that a later rollback in
                        // selectAccount or in the filter reset keeps the new attended flags.
                        for (Transaction transaction : App.instance.getListener().findItem(selectedAccount.getAccountNumber()).pastItems.value) {
                            if (updates.containsKey(transaction.getId())) {
                                transaction.setAttended(updates.get(transaction.getId()));
                            }
                        }

                        // Keep in sync with the UI
                        TransactionListAdapter adapter = transactionAdapter;
                        for (Object item : adapter.items) {
                            // Just ignore everything that's not actually a transaction
                            if (item instanceof Transaction) {
                                Transaction transaction = (Transaction) item;
                                String id = transaction.getId();
                                // Each applied id is removed from the shared selection map. Ids
                                // that do not appear among the adapter's items stay selected.
                                if (id != null && adapter.selectedTransactions.containsKey(id)) {
                                    transaction.setAttended(adapter.selectedTransactions.get(id));
                                    adapter.selectedTransactions.remove(id);
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                        // reset the ui modal after an attended update
                        hideMarkAttendedBar();

                        return;
                    }
                    case 201: {
                        // Reset the ui modal after an attended update
                        hideMarkAttendedBar();
                        break;
                    }
                    default:
                        return;
                }
                break;
            }

            // This is the case where we retrieved the attached image from a transaction
            case 7605: {

                switch (resultCode) {
                    case 200: {

                        // Get the image object to decode
                        ImageItem imageNote = (ImageItem) data.getSerializable("com.dortevik.intent.extra.IMAGE_FOR_TRANSACTION");
                        String base64Data = Objects.requireNonNull(imageNote).data;

                        // Decode the data and create a bitmap
                        byte[] decoded = Base64.decode(base64Data, Base64.DEFAULT);
                        // decodeByteArray returns null when the decoded bytes are not a valid
                        // image.
                        Bitmap checkBitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

                        // Write it to a disk
                        String imageFilePath = "bitmap_" + String.valueOf(new Date().getTime()) + ".png";

                        // MODE_PRIVATE writes into the app's own files directory. The file
                        // name alone is passed to AttachedImageActivity, which must open it
                        // from that same directory.
                        try (FileOutputStream fos = Objects.requireNonNull(getActivity()).openFileOutput(imageFilePath, Context.MODE_PRIVATE)) {
                            checkBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            checkBitmap.recycle();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            showSnackbar(ResourceProvider.instance.getText(R.string.alias_global_cannot_load_image_txt));
                            return;
                        }

                        // This is a success and we can move on to the next screen
                        Transaction transaction = this.selectedCheck;

                        // Launch new activity with the loaded image
                        Intent i = new Intent(getActivity(), AttachedImageActivity.class);
                        i.putExtra("com.dortevik.extra.TRANSACTION_ID", transaction.getId());
                        i.putExtra("com.dortevik.extra.IMAGE_FILE_NAME", imageFilePath);
                        startActivityForResult(i, 2);
                        return;
                    }
                    case 201:
                        break;
                    default:
                        return;
                }
                break;
            }

            // This is the case where we uploaded an image for a transaction
            case 7606: {

                switch (resultCode) {
                    case 200: {
                        // Show a snackbar
                        String message = data.getString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI");

                        // reset the ui
                        showSnackbar(message);
                        // After an upload the list is emptied without a reload, and the rows come
                        // back through the restored host.
                        resetTransactions(false);

                        // handle the dialog display
                        dismissIfVisible();
                        return;
                    }
                    case 201:
                        break;
                    default:
                        return;
                }
                break;
            }
            default:
                return;
        }

        // Show the error of the failed request
        String errorMessage = data.getString(Intent.EXTRA_TEXT);
        // This is reached only through a 201 break above. The data bundle must be non-null and is
        // expected to carry Intent.EXTRA_TEXT as the message.
        showErrorDialog(errorMessage, false);
    }

    @Override
    public void showRequestProgress(int requestCode, int progressDialogType) {
        // make sure it isn't something else loading before removing the modal
        if (!swipeRefreshLayout.isRefreshing()) {
            ItemListAdapter.RowHostBase loader = this.transactionLoader;
            // The progress dialog is skipped while a swipe refresh is running or after the loader
            // has completed.
            if ((loader == null) || !loader.complete)
            {
                super.showRequestProgress(requestCode, progressDialogType);
            }
        }
    }

    /**
     * Handles a refresh or load action requested by the hosting activity
     *
     * @param settings
     *     the requested action
     */
    @Override
    public void onResult(SamiData settings) {
        if (settings.enabled) {
            refreshTransactions();
        } else if (settings.visible && settings.key != null) {
            showProgressDialog(105);
            transactionCount = 0;
            // This loads the first page, 20 transactions from offset 0. Because startOver is
            // false, the current rows are cleared first.
            loadTransactions(settings.key, false, 20, 0);
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // turn off the refreshing loader to unblock the swipe
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * This method will create the objects required to restart the transactions list.
     *
     * @param showLoader
     *     Whether the transactions are requested again
     */
    public final void resetTransactions(final boolean showLoader) {
        // Reset the stashed transactions, which contain a cache of attended status
        App.instance.getListener().findItem(selectedAccount.getAccountNumber()).pastItems = new CachedValue<>(new ArrayList<>());
        // start fresh
        App.instance.getListener().setAlerts(new ArrayList<>(), selectedAccount.getAccountNumber());
        transactionCount = 0;
        // update the ui
        transactionAdapter.setItems((List<Transaction>) null);
        transactionAdapter.setHost(transactionLoader);
        // Clearing loaded keeps the host attached, so the next transactions response can page in
        // more rows.
        App.instance.getListener().findItem(selectedAccount.getAccountNumber()).loaded = false;
        transactionAdapter.notifyDataSetInvalidated();

        // Reload the transactions
        if (showLoader) {
            refreshTransactions();
        }
    }

    public static TransactionListAdapter getTransactionAdapter(AccountDetailsFragment fragment) {
        return fragment.transactionAdapter;
    }

    /**
     * Used for search by text when submit is pressed
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    /**
     * Used for search by text or item in array adapter
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            transactionsList.clearTextFilter();
        } else {
            transactionsList.setFilterText(newText);
        }
        return true;
    }

    /**
     * Hide Mark as Attended Bar
     */
    public void hideMarkAttendedBar() {
        markAttendedHelper.hideBar(markAttendedLayout, searchView);
    }

    /**
     * Used for starting the gallery if the user chooses to choose a photo from the gallery
     */
    public void launchGalleryPicker() {

        // configure the intent
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");

        // let the user choose the app that picks the image
        startActivityForResult(
            Intent.createChooser(
                i,
                ResourceProvider.instance.getText(R.string.alias_global_select_file_txt)),
            1);
    }

    /**
     * Updates the filter button image according to the filter state
     */
    public void updateFilterButton() {
        if (transactionFilter.isFiltering()) {
            new DrawableLoader().loadImageById(filterButton, R.string.alias_filters_transactions_filterbuttonselected_img);
        } else {
            new DrawableLoader().loadImageById(filterButton, R.string.alias_filters_transactions_filterbutton_img);
        }
    }

    /**
     * attach the dialog to the fragment so it can receive commands when needed
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // attachImageDispatcher is only set here, so showAttachImageDialog must not be called
        // before the activity has been created.
        attachImageDispatcher = ActivityDialogController.attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // remove fragment actionbar callback
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setActiveController((ResultCallback) null);
        }
    }

    /**
     * This enum represents the variety of dialog instances we will have in our dropdown options
     */
    public enum AttachImageDialogType implements EventDialogFragment.ConfigProvider {
        ATTACH_IMAGE;

        @Override
        public DialogConfig getConfig() {
            DialogConfig config = new DialogConfig();
            // The dialog can be dismissed by back or by tapping outside, and any button tap also
            // closes it.
            config.cancelable = true;
            config.dismissOnClick = true;
            config.content = AttachImageView.ATTACH_IMAGE;
            return config;
        }
    }

    public enum AttachImageView implements DialogContent {

        ATTACH_IMAGE;

        @Override
        public View createView(LayoutInflater inflater, Serializable tag) {
            // set the menu properties
            LinearLayout frameLayout = (LinearLayout) inflater.inflate(R.layout.attach_image, null);

            // Add the actions
            MaterialButton camera = frameLayout.findViewById(R.id.choose_camera);
            camera.setText(ResourceProvider.instance.getText(R.string.alias_accountdetails_take_photo_from_camera_button_txt));
            MaterialButton gallery = frameLayout.findViewById(R.id.choose_from_gallery);
            gallery.setText(ResourceProvider.instance.getText(R.string.alias_accountdetails_choose_photo_from_gallery_button_txt));
            MaterialButton cancelOption = frameLayout.findViewById(R.id.cancel);
            cancelOption.setText(ResourceProvider.instance.getText(R.string.alias_accountdetails_dismiss_attach_image_dialog_button_txt));
            return frameLayout;
        }

        @Override
        public Serializable createTag(Dialog dialog) {
            // This content carries no tag.
            return null;
        }

        @Override
        public List<View> findClickableViews(View root) {
            // These ids must match the cases of the switch in AttachImageClickListener.onResult.
            // An id missing from either place is ignored.
            return Arrays.asList(
                root.findViewById(R.id.choose_camera),
                root.findViewById(R.id.choose_from_gallery),
                root.findViewById(R.id.cancel));
        }

    }
}
