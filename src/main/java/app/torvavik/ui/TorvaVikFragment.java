/*
 * Shows a two-tab history screen, one tab of payees and one of payments, and routes row taps, row
 * overflow menus and the header buttons to create or review activities or to delete and cancel
 * requests. The list data comes from the shared menu cache reached through
 * App.instance.getListener(). populateLists copies that cache into the adapters only when it is
 * not stale; otherwise openPaymentScreen issues a BillPaymentsRequest through the call manager.
 * Request outcomes arrive in onResult by request code: a list response refills the adapters, and a
 * change marks the cache stale and reloads it. initTabs reads the adapters that initPages creates,
 * so initPages has to run first, and onStart builds the confirmation dialogs whose button streams
 * carry out the deletions.
 */
package app.torvavik.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.torvavik.activity.TorvaVikCreatePayeeActivity;
import com.dortevik.app.torvavik.activity.TorvaVikCreatePaymentActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewImageActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewPayeeActivity;
import com.dortevik.app.torvavik.activity.TorvaVikReviewPaymentActivity;
import com.dortevik.pioneer.R;

import app.history.adapter.PayeeHistoryAdapter;
import app.history.adapter.TransferHistoryAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.PermissionType;
import app.net.TitledScreen;
import app.api.request.DeletePayeeRequest;
import app.api.request.DeleteBillPaymentRequest;
import app.api.request.CancelBillPaymentRequest;
import app.api.request.BillPaymentsRequest;
import app.api.request.EbillPresentmentRequest;
import app.account.model.TransactionType;
import app.res.Analytics;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.payments.Payee;
import app.payments.Payment;
import app.payments.model.alerts.Alert;
import app.tokens.TagItem;
import web.upload.WebDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows the users payees and payment history
 */
public class TorvaVikFragment extends BaseHistoryFragment implements TitledScreen
{
    /** The canonical name of this class */
    public static final String CLASS_NAME = TorvaVikFragment.class.getCanonicalName();

    /** The adapter for the payee page */
    public PayeeHistoryAdapter payeesAdapter;
    /** The adapter for the payments page */
    public TransferHistoryAdapter paymentsAdapter;

    /** Dialog for deleting payees */
    public ResultDialog deletePayeeDialog;
    /** Dialog for deleting payments*/
    public ResultDialog deletePaymentDialog;
    /** Dialog for deleting recurring payments */
    public ResultDialog deleteRecurringDialog;

    /** True if we're currently loading content from the service */
    public boolean isLoading;

    /**
     * Only when the resource flag is true, adds an action bar button that logs an analytics level
     * and issues an EbillPresentmentRequest on each tap. When the flag is false, nothing is added
     * here.
     */
    @Override
    public void onPreViewSetup()
    {
        if(ResourceProvider.instance.getBoolean(R.string.alias_is_sso_ebill_enabled))
        {
            final ImageButton ssoEbillButton = Analytics.showActionBarButton(getActivity(),
                    R.string.alias_allied_billpay_sso_ebill_button_img, ResourceProvider.instance.getText(
                            R.string.alias_toolbar_account_allied_billpay_sso_ebill_accessibility_txt));
            ssoEbillButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    Analytics.getReporter().logLevel(2181);
                    getCallManager().loadRequest( false, new EbillPresentmentRequest(), false );
                }
            });
            // The button is made visible only after its click listener is attached, so it is never
            // shown without a handler.
            ssoEbillButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize the individual pages that make up the tabs.
     */
    @Override
    public void initPages()
    {
        // Both adapters start out empty. populateLists fills them later, and checkAndRefresh
        // treats both being empty as the cue to populate from the cache.
        payeesAdapter = new PayeeHistoryAdapter(new ArrayList<Payee>());
        paymentsAdapter = new TransferHistoryAdapter(new ArrayList<Payment>());

        // A payee tap opens the payee review screen under request code 103. Every activity started
        // for result here uses 103, and onResult has no case for it, so those returns get only
        // super.onResult plus the refresh reset and dialog dismissal.
        payeesAdapter.clickListener = (entries, position) ->
        {
            Analytics.getReporter().logLevel(2173);
            final Intent intent =
                new Intent(getActivity(), TorvaVikReviewPayeeActivity.class);
            // The cast relies on the payee adapter holding only Payee entries, which is the
            // element type given to it in this class.
            intent.putExtra("com.dortevik.extra.PAYEE", (Payee) entries.get(position));
            startActivityForResult(intent, 103);
        };

        payeesAdapter.actionListener = (entries, position) ->
        {
            final Payee payee = (Payee) entries.get(position);
            Analytics.getReporter().logLevel(2172);
            // Eligibility is read fresh on every tap, so changes to the listener's PICTURE_PAYMENT
            // items apply without rebuilding the adapters. With no such items, a snackbar appears
            // and no screen opens.
            final List<?> pictureAccounts =
                    App.instance.getListener().getItemsByType( TransactionType.PICTURE_PAYMENT );

            if ( pictureAccounts.isEmpty() )
            {
                showSnackbar(ResourceProvider.instance.getText(R.string.alias_allied_billpay_error_account_eligibility_txt));
            }
            else
            {
                final Intent intent =
                        new Intent(getActivity(), TorvaVikCreatePaymentActivity.class);
                // Create screens take "extra.*" keys, while review screens take
                // "com.dortevik.extra.*". Intent extras are looked up by key, so each key must
                // match what its target activity reads.
                intent.putExtra("extra.PAYEE", payee);
                startActivityForResult(intent, 103);
            }
        };

        // Builds the row's overflow menu in the order the items are added: details, then either
        // edit recurrence or add recurrence, then delete payee. show is called only after all
        // items are added.
        payeesAdapter.optionsListener = (menu, entries, position) ->
        {
            final Payee payee = (Payee) entries.get( position );
            menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(final MenuItem item)
                {
                    Analytics.getReporter().logLevel(2173);
                    final Intent intent =
                            new Intent(getActivity(), TorvaVikReviewPayeeActivity.class);
                    intent.putExtra("com.dortevik.extra.PAYEE", payee);
                    startActivityForResult(intent, 103);
                    return true;
                }
            });

            // Finds a cached payment by the payee's template id, and the result may be null.
            // Example: a payee with a schedule but no matching payment fails the test below and is
            // offered "add recurrence" instead of "edit recurrence".
            final Payment payment = App.instance.getListener().menu.value.findPaymentByPayee( payee.payeeTemplateId );

            if ( payee.hasSchedule() && payment != null )
            {
                menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_edit_recurrence_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item)
                    {
                        // Here ineligibility goes through the host activity's
                        // showTransferErrorSnackbar, so this path needs the host activity to be a
                        // BaseActivity or the cast fails.
                        final List<?> pictureAccounts =
                                App.instance.getListener().getItemsByType( TransactionType.PICTURE_PAYMENT );

                        if ( pictureAccounts.isEmpty() )
                        {
                            ((BaseActivity)getActivity()).showTransferErrorSnackbar(302);
                        }
                        else
                        {
                            final Intent intent =
                                    new Intent(getActivity(), TorvaVikCreatePaymentActivity.class);
                            // Editing hands the create screen the existing payment under
                            // extra.PAYMENT, while adding a recurrence hands it the payee under
                            // extra.PAYEE.
                            intent.putExtra("extra.PAYMENT", payment);
                            startActivityForResult(intent, 103);
                        }
                        return true;
                    }
                });
            }
            else
            {
                menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_add_recurrence_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item)
                    {
                        final List<?> pictureAccounts =
                                App.instance.getListener().getItemsByType( TransactionType.PICTURE_PAYMENT );

                        if ( pictureAccounts.isEmpty() )
                        {
                            showSnackbar(ResourceProvider.instance.getText(R.string.alias_allied_billpay_error_account_eligibility_txt));
                        }
                        else
                        {
                            final Intent intent =
                                    new Intent(getActivity(), TorvaVikCreatePaymentActivity.class);
                            intent.putExtra("extra.PAYEE", payee);
                            startActivityForResult(intent, 103);
                        }
                        return true;
                    }
                });
            }

            menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(final MenuItem item)
                {
                    // The payee is stored as the dialog payload before the dialog is shown,
                    // because the confirmPayee handler set up in onStart reads the payload to know
                    // which template id to delete.
                    deletePayeeDialog.setPayload(payee);
                    deletePayeeDialog.showIfNotAdded(getFragmentManager());
                    return true;
                }
            });

            menu.show();
        };

        /************************
         * Payments
         **************************/
        paymentsAdapter.clickListener = ( entries, position ) ->
        {
            // A payment tap opens the payment review screen, passing the tapped Payment under the
            // review-screen key and using request code 103.
            Analytics.getReporter().logLevel(2174);
            final Intent intent =
                    new Intent( getActivity(), TorvaVikReviewPaymentActivity.class );
            intent.putExtra( "com.dortevik.extra.PAYMENT", (Payment) entries.get( position ) );
            startActivityForResult(intent, 103);
        };

        // Builds the payment row menu: details always, an attached-image item only when payeeName
        // is non-null, and a cancel item only for recurring payments, followed by show.
        paymentsAdapter.optionsListener = ( menu, entries, position ) ->
        {
            final Payment item = (Payment) entries.get( position );
            menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_details_txt ) )
                .setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick( final MenuItem menuItem )
                    {
                        Analytics.getReporter().logLevel( 2174 );
                        final Intent intent =
                                new Intent( getActivity(), TorvaVikReviewPaymentActivity.class );
                        intent.putExtra( "com.dortevik.extra.PAYMENT", item );
                        startActivityForResult( intent, 103 );
                        return true;
                    }
                } );

            if ( item.payeeName != null )
            {
                menu.getMenu().add( ResourceProvider.instance.getString( R.string.alias_accountpane_review_attached_image_txt ) )
                    .setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick( final MenuItem menuItem )
                        {
                            // The image review screen is opened with startActivity, so no result
                            // comes back to onResult. payeeName is passed under the ID extra.
                            final Intent intent =
                                    new Intent( getActivity(), TorvaVikReviewImageActivity.class );
                            intent.putExtra( "com.dortevik.extra.ID", item.payeeName );
                            startActivity( intent );
                            return true;
                        }
                    } );
            }

            if ( item.recurring )
            {
                menu.getMenu().add( ResourceProvider.instance.getText( R.string.alias_history_item_action_cancel_payment_txt ) )
                    .setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick( final MenuItem menuItem )
                        {
                            final ResultDialog wrapper;
                            // The choice of dialog decides which outcomes are possible. An
                            // editable recurring payment gets the recurring dialog, which can
                            // cancel the series or just this payment. A non-editable one gets the
                            // plain delete dialog, whose confirm only removes this single payment
                            // by id.
                            if ( item.isEditable() )
                            {
                                wrapper = deleteRecurringDialog;
                            }
                            else
                            {
                                wrapper = deletePaymentDialog;
                            }
                            // The payload is set before showing, so the matching button handler in
                            // onStart acts on this row's payment.
                            wrapper.setPayload( item );
                            wrapper.showIfNotAdded( getFragmentManager() );
                            return true;
                        }
                    } );
            }

            menu.show();
        };

    }

    @Override
    public void initTabs()
    {
        // Tabs are added in order, payees first and then payments. A refresh on either tab calls
        // openPaymentScreen, which reloads both lists from one request.
        HistorySection<Payee> section = new HistorySection<>(
                ResourceProvider.instance.getText( R.string.alias_allied_billpay_tabtitle_payees_txt ), payeesAdapter );
        section.refreshListener = this::openPaymentScreen;
        pages.add( section );

        HistorySection<Payment> paymentsSection = new HistorySection<>(
                ResourceProvider.instance.getText( R.string.alias_allied_billpay_tabtitle_history_txt ), paymentsAdapter );
        paymentsSection.refreshListener = this::openPaymentScreen;
        pages.add( paymentsSection );
    }

    /**
     * Fill in the lists and update statuses when we have the data from the response
     */
    public void populateLists()
    {
        // While the cache is stale, the adapters keep whatever they already show. Both adapters
        // are set from the same cached value, so the payee and payment lists stay consistent with
        // each other.
        if ( !App.instance.getListener().menu.stale )
        {
            payeesAdapter.setItems( App.instance.getListener().menu.value.getPayees() );
            paymentsAdapter.setItems( App.instance.getListener().menu.value.getAllPayments() );
        }
    }

    /**
     * If the payees or payments are stale we want to refresh the data
     */
    public void checkAndRefresh()
    {
        // A stale cache always wins and triggers a reload. Otherwise the adapters are filled only
        // when both are empty. Example: after a successful change, onResult sets stale to true and
        // calls this method, so a BillPaymentsRequest goes out unless isLoading is already set.
        if ( App.instance.getListener().menu.stale )
        {
            openPaymentScreen();
        }
        else if ( paymentsAdapter.isEmpty() && payeesAdapter.isEmpty() )
        {
            populateLists();
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
        // Clearing the flag after the base handling lets the next openPaymentScreen or onResume
        // check start a new load.
        isLoading = false;

    }

    @Override
    public void onErrorDismissed( final int requestCode )
    {
        // Only an error dismissed for request code 1 clears isLoading. Errors for any other code
        // leave the flag as it is.
        if ( requestCode == 1 )
        {
            isLoading = false;
        }
    }

    /**
     * Loads the payees and payments from the service unless a load is already running
     */
    public void openPaymentScreen()
    {
        // Skips the request while one is pending. isLoading is set before the request is issued,
        // so a second call made during loadRequest also returns here.
        if ( isLoading )
        {
            return;
        }

        isLoading = true;
        getCallManager().loadRequest( false, new BillPaymentsRequest(), false );
    }

    /**
     * Delete the given payment.
     *
     * @param payment the Payment that will be deleted
     */
    public final void deletePayment(final Payment payment)
    {
        // Deletes by the payment's id. The outcome arrives in onResult, where a success marks the
        // cache stale and reloads it.
        getCallManager().loadRequest( false, new DeleteBillPaymentRequest( payment.id ), false );
    }

    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle data)
    {
        // The refresh reset and dialog dismissal below run for every request code, including
        // unhandled ones such as 103 and any code that reaches default.
        super.onResult(requestCode, resultCode, data);

        this.resetRefreshing();
        this.dismissIfVisible();

        switch ( requestCode )
        {
            // For code 1, result 200 clears isLoading, fills both lists from the cache and handles
            // PICTURE_PAY alerts. Result 201 shows an error dialog with the EXTRA_TEXT message and
            // the flag true. Any other result code does nothing here.
            case 1:
                switch ( resultCode )
                {
                    case 200:
                        isLoading = false;
                        resetRefreshing();
                        populateLists();
                        handleMessageAction( Alert.Placement.PICTURE_PAY );
                        break;
                    case 201:
                        showErrorDialog( data.getString( Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
            // Codes 11, 6 and 7 share this handling. On 200, stale must be set before
            // checkAndRefresh runs; otherwise the non-empty adapters and fresh cache would make
            // checkAndRefresh do nothing, and the list would keep the old rows.
            case 11:
                switch ( resultCode )
                {
                    case 200:
                        showSnackbar(data.getString(Intent.EXTRA_TEXT));
                        App.instance.getListener().menu.stale = true;
                        checkAndRefresh();
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;

            // Same flow as code 11: a snackbar with the returned text, then the cache is marked
            // stale so checkAndRefresh issues a reload.
            case 6:
                switch ( resultCode )
                {
                    case 200:
                        showSnackbar(data.getString(Intent.EXTRA_TEXT));
                        App.instance.getListener().menu.stale = true;
                        checkAndRefresh();
                        break;
                    case 201:
                        showErrorDialog( data.getString(Intent.EXTRA_TEXT), false );
                        break;
                }
                break;
            // Same flow again. On 201 the error dialog gets the flag false, matching codes 11 and
            // 6 and unlike codes 1 and 14.
            case 7:
                switch ( resultCode )
                {
                    case 200:
                        showSnackbar(data.getString(Intent.EXTRA_TEXT));
                        App.instance.getListener().menu.stale = true;
                        checkAndRefresh();
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            case 14:
                switch ( resultCode )
                {
                    case 200:
                        // Result 200 carries a TagItem under the SSO ebill key. Its value is
                        // resolved against a base URI from ResourceProvider and opened in a web
                        // dialog with the screen title, no POST data and mixed content turned off.
                        final TagItem ebillUrl = (TagItem) data.getSerializable("com.dortevik.intent.extra.EXTRA_SSO_EBILL");

                        final String billPayTitleTxt = ResourceProvider.instance.getText(R.string.alias_allied_billpay_screentitle_txt);
                        final WebDialogFragment dialogFragment = new WebDialogFragment();
                        final Bundle args = new Bundle();
                        args.putString("URL", ResourceProvider.resolveUri(ResourceProvider.instance.fontUri, ebillUrl.value).toString());
                        args.putByteArray("POST_DATA", null);
                        args.putString("TITLE", billPayTitleTxt);
                        args.putBoolean("MIXED_CONTENT", false);
                        dialogFragment.setArguments(args);
                        // The dialog is added under the tag "webViewDialogFragment" on this
                        // fragment's manager.
                        dialogFragment.show(this.getFragmentManager(), "webViewDialogFragment");
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Start the Allied Bill Pay Create Payment process from an image
     */
    public void startCreatePaymentFromImage()
    {
        // Opens the create-payment screen with the FROM_IMAGE flag under the create-screen key
        // prefix, using request code 103 like the other launches.
        final Intent intent =
                new Intent( getActivity(), TorvaVikCreatePaymentActivity.class );
        intent.putExtra( "extra.FROM_IMAGE", true );
        startActivityForResult( intent, 103 );
    }

    /**
     * Set up the create payment from picture button
     */
    @Override
    public void setupParallaxButton( final ImageButton portraitButton )
    {
        // Loads the button image from a string resource through DrawableLoader and sets its
        // accessibility text before attaching the click handler.
        final DrawableLoader loader = new DrawableLoader();
        loader.loadImage(portraitButton,
                loader.context.getString(R.string.alias_allied_billpay_createfrompicture_button_img));
        portraitButton.setContentDescription( ResourceProvider.instance.getText(R.string.alias_picpay_largebuttonone_accessibility_txt));
        portraitButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View view )
            {
                final Context context = getActivity();
                Analytics.getReporter().logLevel( 2170 );

                // The checks run in order: camera hardware first, then payment eligibility, then
                // camera permission. Each failure stops the flow, the first two with a snackbar.
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
                {
                    showSnackbar(ResourceProvider.instance.getText(R.string.alias_camera_usermsgerrorcameranotfound_txt));
                }
                else
                {
                    // is the user allowed to make payments?
                    final List<?> pictureAccounts =
                            App.instance.getListener().getItemsByType( TransactionType.PICTURE_PAYMENT );
                    // Only an eligible user reaches the permission check.
                    // startCreatePaymentFromImage runs immediately only when checkAccess returns
                    // true for the button's id.
                    if ( pictureAccounts.isEmpty() )
                    {
                        showSnackbar(ResourceProvider.instance.getText(R.string.alias_allied_billpay_error_account_eligibility_txt));
                    }
                    else
                    {
                        // Ask for camera permission before continuing
                        if ( ((BaseActivity)context).checkAccess( PermissionType.CAMERA, R.id.btn_allied_billpay_create_payment ) )
                        {
                            startCreatePaymentFromImage();
                        }
                    }
                }
            }
        } );
    }

    @Override
    public int getHeaderColor()
    {
        return R.string.alias_allied_billpay_background_button_img;
    }

    /**
     * Show the add payee button
     */
    @Override
    public void setupSecondParallaxButton( final ImageButton portraitButton )
    {
        // Sets up the add-payee button with its image and accessibility text and makes it visible,
        // then attaches its click handler.
        final DrawableLoader loader = new DrawableLoader();
        loader.loadImage(portraitButton,
                loader.context.getString(R.string.alias_allied_billpay_addpayee_button_img));
        portraitButton.setContentDescription( ResourceProvider.instance.getText(R.string.alias_picpay_largebuttontwo_accessibility_txt));
        portraitButton.setVisibility(View.VISIBLE);
        portraitButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View view )
            {
                final Context context = getActivity();
                Analytics.getReporter().logLevel( 2171 );
                // Uses the same eligibility check as the other create paths: with no
                // PICTURE_PAYMENT items a snackbar is shown; otherwise the create-payee screen
                // opens under request code 103.
                final List<?> pictureAccounts =
                        App.instance.getListener().getItemsByType( TransactionType.PICTURE_PAYMENT );

                // is the user allowed to make payments?
                if ( pictureAccounts.isEmpty() )
                {
                    showSnackbar(ResourceProvider.instance.getText(R.string.alias_allied_billpay_error_account_eligibility_txt));
                }
                else
                {
                    final Intent intent =
                            new Intent( context, TorvaVikCreatePayeeActivity.class );
                    startActivityForResult( intent, 103 );
                }
            }
        } );

    }

    /**
     * Builds the three confirmation dialogs with fixed tags and subscribes their button streams on
     * every start. The row menus rely on these fields being set, so a menu action taken before
     * onStart would find them null.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        final androidx.fragment.app.FragmentManager manager = getFragmentManager();
        final DialogConfig config = new DialogConfig();
        config.cancelable = true;

        config.setMessage(R.string.alias_io_form_delete_payee_dialog_message_txt);
        config.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        config.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        // The delete-payee dialog is cancelable and has confirm and cancel buttons. The
        // delete-payment dialog takes its configuration from Analytics.cancelPaymentDialogConfig.
        deletePayeeDialog = ResultDialog.create(manager, "confirm_delete_payee", config);
        deletePaymentDialog = ResultDialog.create(getFragmentManager(),
                                                  "confirm_delete_payment",
                                                  Analytics.cancelPaymentDialogConfig());

        final androidx.fragment.app.FragmentManager mgr = getFragmentManager();
        final DialogConfig recurringConfig = new DialogConfig();
        recurringConfig.cancelable = true;
        recurringConfig.setMessage(R.string.alias_io_form_cancel_recurrence_dialog_message_txt);
        recurringConfig.setPositiveText(R.string.alias_io_form_dialog_cancel_series_button_txt);
        recurringConfig.setNegativeText(R.string.alias_io_form_dialog_cancel_once_button_txt);
        recurringConfig.setNeutralText(R.string.alias_global_usermsgbuttoncancel_txt);
        // The recurring dialog has three buttons: positive cancels the series, negative cancels
        // once, and neutral dismisses.
        deleteRecurringDialog = ResultDialog.create(mgr, "confirm_delete_recurring", recurringConfig);

        final rx.functions.Action1<ResultDialog.ButtonType> confirmPayee = buttonType ->
        {
            // Reads the payee set as payload by the menu handler. Only ordinal 0 sends a
            // DeletePayeeRequest with the payee's template id; every other button does nothing.
            final Payee payee = (Payee)deletePayeeDialog.getPayload();
            // first button confirms the deletion
            if ( buttonType.ordinal() == 0 )
            {
                Analytics.getReporter().logLevel( 2178 );
                getCallManager().loadRequest(false, new DeletePayeeRequest(payee.payeeTemplateId), false);
            }
        };
        final rx.functions.Action1<ResultDialog.ButtonType> confirmPayment = buttonType ->
        {
            // Only ordinal 0 deletes the stored payment by id through deletePayment.
            final Payment transaction = (Payment)deletePaymentDialog.getPayload();
            if ( buttonType.ordinal() == 0 )
            {
                deletePayment(transaction);
            }
        };
        final rx.functions.Action1<ResultDialog.ButtonType> confirmRecurring = buttonType ->
        {
            final Payment transaction = (Payment)deleteRecurringDialog.getPayload();
            // Ordinal 0 cancels the series with a CancelBillPaymentRequest keyed by the payment's
            // payee template id, and ordinal 1 deletes only this payment by id. Any other ordinal
            // sends no request.
            final int ordinal = buttonType.ordinal();
            if ( ordinal != 0 )
            {
                // second button cancels only this payment
                if ( ordinal == 1 )
                {
                    deletePayment(transaction);
                }
            }
            else
            {
                // first button cancels the whole series
                getCallManager().loadRequest(false,
                                         new CancelBillPaymentRequest(
                                             transaction.payee.payeeTemplateId),
                                         false);
            }
        };

        // Each handler is subscribed to its own dialog's button stream, with this fragment passed
        // to observeButtons.
        deletePayeeDialog.observeButtons(this).subscribe(confirmPayee);
        deletePaymentDialog.observeButtons(this).subscribe(confirmPayment);
        deleteRecurringDialog.observeButtons(this).subscribe(confirmRecurring);
    }

    @Override
    public String getTitle()
    {
        // The title text comes from the same resource used as the web dialog title in onResult.
        return ResourceProvider.instance.getText( R.string.alias_allied_billpay_screentitle_txt );
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // dont interrupt an in progress call
        if( !isLoading )
        {
            // Skipping the check while a load is pending means a resume never issues a second
            // request. Otherwise a stale cache reloads, and a fresh cache with empty adapters
            // repopulates them.
            checkAndRefresh();
        }

    }

}
