/*
 * Shows bill pay as two tabbed lists, payees and payment history, filled from the cached profile
 * and refreshed through requests on the call manager. initPages builds the two adapters with their
 * menu and click handlers, initTabs wraps them in sections, and onStart creates the three delete
 * confirmation dialogs and then calls refreshData. Confirming a delete sends a request and sets
 * the profile's stale flag, so the next refreshData sends a payments request instead of reading
 * the cache. Request results come back through onResult and results from the create and review
 * screens through onActivityResult, and both then reload the lists.
 */
package app.billpay2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.fullbillpay.activity.FullBillPayCreatePayment;
import com.dortevik.app.fullbillpay.activity.FullBillPayReviewPayment;
import com.dortevik.pioneer.R;

import app.billpay.list.PayeeHistoryAdapter;
import app.billpay.list.TransferHistoryAdapter;
import app.net.TitledScreen;
import app.api.request.AddPayee;
import app.api.request.BillPaymentsRequest2;
import app.api.request.DeleteBillPaymentRequest2;
import app.api.request.DeleteFullBillPayPayeeRequest;
import app.api.request.UpdateFullBillPayPayeeRequest;
import app.res.Analytics;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import app.payments.model.alerts.Alert;
import app.ui.image.DrawableLoader;
import app.alias.ResourceProvider;
import billpay.payment.BillPayment;
import billpay.payment.Payee;

import java.util.ArrayList;
import java.util.List;
import app.util.StringUtils;

public class BillPayFragment
        extends BaseHistoryFragment

        implements
        TitledScreen {

    /*
    =========================================
     * {@link} FIELDS
    =========================================
    */

    public static final String CLASS_TAG = BillPayFragment.class.getCanonicalName();

    /**
     * Both adapters start empty in initPages and get items only in loadData, from the profile's
     * payee and payment lists.
     */
    public PayeeHistoryAdapter payeeAdapter;
    public TransferHistoryAdapter historyAdapter;
    /**
     * Loads the images of the two header buttons, and its context is also used to read the image
     * resource strings.
     */
    public final DrawableLoader imageLoader = new DrawableLoader();

    /**
     * The three dialogs stay null until onStart creates them, so the menu actions in initPages
     * rely on onStart having run first. Each dialog carries the item it acts on as a payload, set
     * just before it is shown and read back when a button is pressed.
     */
    public ResultDialog deletePaymentDialog;
    public ResultDialog deletePaymentNextDialog;
    public ResultDialog deletePayeeDialog;

    /*
    =========================================
     * {@link} METHODS
    =========================================
    */

    @Override
    public void initPages() {
        // initTabs passes these adapter fields to its sections, so they must be built here first.
        this.payeeAdapter = new PayeeHistoryAdapter(new ArrayList<Payee>());

        // A payee row's menu gets a single delete entry; list and num locate the row's item, and
        // that item is put in the dialog only when the entry is tapped, not when the menu opens.
        this.payeeAdapter.optionsListener = (menu, list, num) -> {

            // Payee Action
            menu.getMenu()
                    .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(item -> {

                        BillPayFragment.this.deletePayeeDialog.setPayload(list.get(num));
                        BillPayFragment.this.deletePayeeDialog.showIfNotAdded(BillPayFragment.this.getFragmentManager());

                        return true;
                    });

            menu.show();
        };

        // Tapping a payee row sends an update request for that payee rather than opening a screen.
        this.payeeAdapter.clickListener = (list, num) -> {
            Payee payee = list.get(num);
            BillPayFragment.this.getCallManager().loadRequest(false, new UpdateFullBillPayPayeeRequest(payee), false);
        };

        // The row's action opens payment creation with that payee preset, unlike the first header
        // button, which passes null.
        this.payeeAdapter.actionListener = (list, num) -> {

            startCreatePayment(list.get(num));
        };

        this.historyAdapter = new TransferHistoryAdapter(new ArrayList<BillPayment>());

        // Every payment row offers details; only pending payments also get a cancel entry.
        this.historyAdapter.optionsListener = (menu, list, num) -> {

            //default
            menu.getMenu()
                    .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {

                        startReviewPayment(list.get(num));

                        return true;
                    });

            if(list.get(num).isPending()){

                menu.getMenu()
                        .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_cancel_payment_txt))

                        .setOnMenuItemClickListener(item -> {

                            BillPayment payment = list.get(num);

                            ResultDialog dialog;

                            // A recurring payment that allows deleting only its next occurrence
                            // gets the two-choice dialog; every other pending payment gets the
                            // plain confirm dialog. For example, a one-time pending payment goes
                            // to deletePaymentDialog even if canDeleteNextPayment is true, because
                            // isRecurring is false.
                            if(payment.isRecurring() && payment.canDeleteNextPayment()){
                                BillPayFragment.this.deletePaymentNextDialog.setPayload(payment);
                                dialog = BillPayFragment.this.deletePaymentNextDialog;
                            }
                            else{
                                BillPayFragment.this.deletePaymentDialog.setPayload(payment);
                                dialog = BillPayFragment.this.deletePaymentDialog;
                            }

                            dialog.showIfNotAdded(BillPayFragment.this.getFragmentManager());

                            return true;
                        });
            }

            menu.show();
        };

        // A plain tap on a history row opens the same review screen as the details menu entry.
        this.historyAdapter.clickListener = (list, num) -> startReviewPayment(list.get(num));
    }

    @Override
    public void initTabs() {

        // Pages are added in order, so payees come before history; both sections' refresh
        // listeners send the same payments request, whichever tab is refreshed.
        HistorySection payeesSection = new HistorySection<>(
                ResourceProvider.instance.getText(R.string.alias_billpay_payees_tab_title_txt),
                this.payeeAdapter );
        payeesSection.refreshListener = () -> reloadPayments();

        this.pages.add(payeesSection);

        HistorySection historySection = new HistorySection<>(
                ResourceProvider.instance.getText(R.string.alias_billpay_history_tab_title_txt),
                this.historyAdapter);
        historySection.refreshListener = () -> reloadPayments();


        this.pages.add(historySection);
    }

    public void loadData() {

        // Reads only the cached profile and sends no request, so the lists show whatever the
        // profile last held.
        List<BillPayment> billPayments = App.instance.getListener().profile.value.getPayments();
        this.historyAdapter.setItems(billPayments);

        List<Payee> payees = App.instance.getListener().profile.value.getPayees();
        this.payeeAdapter.setItems(payees);
    }

    public void refreshData() {

        // The stale flag picks the source: when it is set, for example after a confirmed delete, a
        // payments request is sent instead of reading the cache; when it is clear, the cached
        // lists are shown at once.
        if (App.instance.getListener().profile.stale) {
            this.reloadPayments();
        } else if (!App.instance.getListener().profile.stale) {
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The three dialogs are rebuilt on each start, with tags that tell them apart in the
        // fragment manager; each is cancelable, uses style 1, and gets a message and two button
        // texts.
        FragmentManager manager = this.getFragmentManager();
        DialogConfig config = new DialogConfig();
        config.cancelable = true;
        config.style = 1;
        StringUtils.setDialogTexts( config, R.string.alias_fullbillpay_dialog_delete_payment_txt, R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );

        this.deletePaymentDialog = ResultDialog.create(manager, "dialog_delete_single", config );

        FragmentManager nextManager = this.getFragmentManager();
        DialogConfig nextConfig = new DialogConfig();
        nextConfig.cancelable = true;
        nextConfig.style = 1;
        // This dialog's buttons carry the next and all labels instead of confirm and cancel, so
        // the handler below acts on both buttons.
        StringUtils.setDialogTexts( nextConfig, R.string.alias_fullbillpay_dialog_delete_next_payment_only_txt, R.string.alias_fullbillpay_dialog_next_label_txt, R.string.alias_fullbillpay_dialog_all_label_txt );


        this.deletePaymentNextDialog = ResultDialog.create(nextManager, "dialog_delete_next", nextConfig );

        FragmentManager payeeManager = this.getFragmentManager();
        DialogConfig payeeConfig = new DialogConfig();
        payeeConfig.cancelable = true;
        payeeConfig.style = 1;
        StringUtils.setDialogTexts( payeeConfig, R.string.alias_fullbillpay_dialog_delete_payee_txt, R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );

        this.deletePayeeDialog = ResultDialog.create(payeeManager, "dialog_delete_payee", payeeConfig );

        // The subscription is tied to this fragment through observeButtons(this); only the result
        // with ordinal 0 sends a delete, and any other result leaves the payment alone.
        this.deletePaymentDialog
                .observeButtons(this)
                .subscribe((result) -> {

                    switch (result.ordinal()) {

                        case 0:

                            BillPayment payment = (BillPayment)BillPayFragment.this.deletePaymentDialog.getPayload();
                            // Stale is set right after the request goes out, so the next
                            // refreshData fetches payments instead of showing the deleted one from
                            // the cache.
                            BillPayFragment.this.getCallManager().loadRequest(false, new DeleteBillPaymentRequest2(payment.getId(), false), false);

                            App.instance.getListener().profile.stale = true;
                            break;
                        default:
                            break;
                    }
                });

        this.deletePaymentNextDialog
                .observeButtons(this)
                .subscribe((result) -> {

                    switch (result.ordinal()) {

                        case 0:

                            // Here ordinal 0 sends the delete with true and ordinal 1 sends it
                            // with false, the value the plain delete dialog uses; other results do
                            // nothing.
                            BillPayment payment = (BillPayment)BillPayFragment.this.deletePaymentNextDialog.getPayload();
                            BillPayFragment.this.getCallManager().loadRequest(false, new DeleteBillPaymentRequest2(payment.getId(), true), false);

                            App.instance.getListener().profile.stale = true;
                            break;
                        case 1:

                            payment = (BillPayment)BillPayFragment.this.deletePaymentNextDialog.getPayload();
                            BillPayFragment.this.getCallManager().loadRequest(false, new DeleteBillPaymentRequest2(payment.getId(), false), false);

                            App.instance.getListener().profile.stale = true;
                            break;

                        default:
                            break;
                    }
                });

        this.deletePayeeDialog
                .observeButtons(this)
                .subscribe((result) -> {

                    switch (result.ordinal()) {

                        case 0:

                            // The payload is cast back to Payee; the payee menu action set it
                            // before showing the dialog.
                            Payee payee = (Payee)BillPayFragment.this.deletePayeeDialog.getPayload();
                            BillPayFragment.this.getCallManager().loadRequest(false, new DeleteFullBillPayPayeeRequest(payee), false);

                            App.instance.getListener().profile.stale = true;
                            break;
                        default:
                            break;
                    }
                });

        // Runs last, so the lists fill only after the dialogs and their subscriptions exist.
        this.refreshData();
    }

    /**
     * Only sends the request; nothing here changes the adapters directly.
     */
    public void reloadPayments(){
        this.getCallManager().loadRequest(false, new BillPaymentsRequest2 (), false);
    }

    @Override
    public void setupParallaxButton(ImageButton button) {

        // The first header button opens payment creation with no preset payee.
        this.imageLoader.loadImage( button, this.imageLoader.context.getString( R.string.alias_add_new_fullbill_pay_button_img));
        button.setContentDescription( ResourceProvider.instance.getText(R.string.alias_fullbillpay_largebuttonone_accessibility_txt) );

        button.setOnClickListener((view) -> {
            startCreatePayment(null);
        });
    }

    @Override
    public void setupSecondParallaxButton(ImageButton button) {

        this.imageLoader.loadImage( button, this.imageLoader.context.getString( R.string.alias_add_new_fullbill_payee_button_img));
        button.setContentDescription( ResourceProvider.instance.getText(R.string.alias_fullbillpay_largebuttontwo_accessibility_txt) );
        button.setOnClickListener((view) -> {

            // The second header button sends an add payee request with a type string instead of
            // starting an activity here.
            this.getCallManager().loadRequest(false, new AddPayee("BILLPAY"), false);

        });
    }

    public final void startCreatePayment(Payee payee){

        Analytics.getReporter().logLevel( 1879 );

        // The checks run in order: first whether any of the profile's accounts pass filterAccounts
        // over all loaded items, then whether any payee exists. Each failure shows a snackbar and
        // opens nothing, so with eligible accounts but an empty payee list only the no-payees
        // message appears.
        if (App.instance.getListener().profile.value.filterAccounts(App.instance.getListener().getAllItems().value).isEmpty()) {

            this.showSnackbar(ResourceProvider.instance.getText(R.string.alias_billpay_erroraccounteligibility_txt));
        }
        else if (App.instance.getListener().profile.value.getPayees().isEmpty()) {

            this.showSnackbar(ResourceProvider.instance.getText(R.string.alias_billpay_errornopayees_txt));
        }
        else {
            //eligible accounts and payees exist

            Intent intent = new Intent(this.getActivity(), FullBillPayCreatePayment.class);

            // A null payee, as from the header button, leaves the extra out, so the creation
            // screen starts with no payee chosen.
            if(payee != null) {
                intent.putExtra("com.dortevik.extra.PAYEE", payee);
            }

            // Request code 1 marks creation results in onActivityResult; the review screen uses 2.
            this.startActivityForResult(intent, 1);
        }
    }

    public final void startReviewPayment(BillPayment payment){

        Analytics.getReporter().logLevel( 1881 );

        Intent intent = new Intent(this.getActivity(), FullBillPayReviewPayment.class);

        // The payment is passed as an intent extra, so the type must be serializable or
        // parcelable.
        intent.putExtra("com.dortevik.extra.PAYMENT", payment);

        this.startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For both request codes only result code 1 is handled, by showing the returned text and
        // refreshing; other result codes for them are ignored, and unknown request codes go to the
        // base class.
        switch (requestCode) {
            case 1:
                switch(resultCode){
                    case 1:

                        this.showSnackbar( (String)data.getSerializableExtra( "com.dortevik.extra.RESULT_TEXT" ) );

                        this.refreshData();

                        break;
                }
                break;
            case 2:
                switch(resultCode){
                    case 1:

                        this.showSnackbar( (String)data.getSerializableExtra( "com.dortevik.extra.RESULT_TEXT" ) );

                        this.refreshData();

                        break;
                }
                break;
            default:

                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResult(int id, int code, Bundle extras) {
        super.onResult(id, code, extras);

        // The refresh indicator is reset for every result before the id is checked.
        this.resetRefreshing();

        switch (id) {

            case 1:

                // On success this id reloads from the profile with loadData rather than
                // refreshData and then handles bill pay messages; on 201 it shows an error dialog
                // with true as the second argument, unlike the other ids.
                if (code == 200) {
                    this.loadData();
                    this.handleMessageAction( Alert.Placement.BILL_PAY );
                } else if (code == 201) {
                    this.showErrorDialog(extras.getString(Intent.EXTRA_TEXT), true);
                }

                break;

            // These three ids share one handling: success refreshes and shows the returned text,
            // and 201 shows an error dialog.
            case 3:
            case 102:
            case 103:

                if (code == 200) {
                    this.refreshData();
                    this.showSnackbar( extras.getString( Intent.EXTRA_TEXT ) );
                } else if (code == 201) {
                    this.showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                }

                break;

            case 4:

                // Stale is set before refreshData so that it takes the request branch; without it
                // the cached lists would be shown.
                if (code == 200) {
                    this.dismissIfVisible();

                    //force a reload on the next refresh
                    App.instance.getListener().profile.stale = true;

                    this.refreshData();
                } else if (code == 201) {
                    this.showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlebillpay_txt);
    }

    @Override
    public int getHeaderColor() {
        return R.string.alias_background_fullbill_pay_button_img;
    }
}
