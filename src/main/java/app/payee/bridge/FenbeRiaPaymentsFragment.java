/*
 * Shows a tabbed screen of payees, batch groups and payment history taken from the shared fenbeRia
 * store and the app repository, and opens the screens that create, edit, review and delete them.
 * initPages wires the click and menu handlers of the three list binders, initTabs turns those
 * binders into pages, and loadData fills them from the store. refresh sends a
 * RetailPaymentsRequest behind the reloadPending guard, and onResult clears that guard and reloads
 * the lists when a result arrives under request code 3310. Launched activities report back through
 * onActivityResult, and the two floating buttons start payee or payment creation, with the payment
 * type choice returning through onPaymentTypeSelected.
 */
package app.payee.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayee;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment;
import com.dortevik.app.fenberia.tax.activity.TaxPaymentCreateActivity;
import com.dortevik.app.fenberia.tax.activity.TaxPaymentReviewActivity;
import com.dortevik.pioneer.R;


import app.alias.ResourceProvider;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import app.api.request.DeleteRetailBatchRequest;
import app.api.request.DeleteRetailPayeeRequest;
import app.api.request.RetailPaymentsRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import errors.EnumCaseError;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import app.payee.createtype.PaymentTypeDialog;
import app.payments.api.Selection;
import app.payments.model.alerts.Alert;
import app.res.Analytics;
import app.fenberia.list.adapter.PayeeItemBinder;
import app.fenberia.list.adapter.PaymentItemBinder;
import app.ui.base.BaseActivity;
import app.ui.image.DrawableLoader;
import app.users.Batch;
import app.users.PaymentGroups;
import app.users.PaymentStore;
import app.users.PayeeRecord;
import app.users.ScheduledPayment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import app.util.StringUtils;

/**
 * Implements PaymentTypeListener because setupParallaxButton shows PaymentTypeDialog with this
 * fragment as its target, and the dialog's choice comes back through onPaymentTypeSelected.
 */
public class FenbeRiaPaymentsFragment extends BaseHistoryFragment
        implements PaymentTypeDialog.PaymentTypeListener {

    public static final String TAG = FenbeRiaPaymentsFragment.class.getCanonicalName();

    /**
     * The payee and batch tabs both use PayeeItemBinder; loadData wraps each Batch in a
     * PayeeRecord so one binder type can serve both lists.
     */
    public PayeeItemBinder payeeAdapter;
    public PayeeItemBinder batchAdapter;
    public PaymentItemBinder historyAdapter;

    /**
     * Set by refresh and cleared only in onResult under request code 3310; while it is true,
     * further refresh calls return without sending another request.
     */
    public boolean reloadPending;

    /**
     * Loads the images of both floating buttons; its context is also used to look up the image
     * name strings.
     */
    public final DrawableLoader imageSetter = new DrawableLoader();

    /**
     * These dialog fields are replaced each time their menu item or button is used, so each holds
     * only the most recently created dialog.
     */
    public ResultDialog payeeDeleteDialog;
    public ResultDialog batchDeleteDialog;
    public ResultDialog addPayeeDialog;

    @Override
    public void initPages() {
        // Each binder starts with an empty list and is filled later by loadData; onResume checks
        // whether they are empty to decide whether to load.
        payeeAdapter = new PayeeItemBinder(new ArrayList<>());
        batchAdapter = new PayeeItemBinder(new ArrayList<>());
        historyAdapter = new PaymentItemBinder(new ArrayList<>());

        // Tapping a payee opens the payee form in edit mode with the record, but only when the
        // store's settings allow creating payees; otherwise a snackbar explains why. The form's
        // result comes back under request 1000, which onActivityResult handles by refreshing on
        // success.
        payeeAdapter.clickListener = (list, pos) -> {
            Analytics.getReporter().logLevel(1866);
            if (App.instance.getListener().fenbeRia.value.getSettings().canCreatePayees) {
                Intent i = new Intent(getActivity(), FenbeRiaCreatePayee.class);
                i.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                i.putExtra("com.dortevik.extra.PAYEE", (Serializable) list.get(pos));
                startActivityForResult(i, 1000);
            } else {
                showSnackbar(ResourceProvider.instance.getText(R.string.alias_fenberia_errorusereligibility_txt));
            }
        };

        // The payee overflow menu offers two actions: details, which repeats the tap behaviour,
        // and delete, which asks for confirmation first.
        payeeAdapter.optionsListener = (menu, list, pos) -> {

            menu.getMenu()
                    .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        Analytics.getReporter().logLevel(1866);
                        if (App.instance.getListener().fenbeRia.value.getSettings().canCreatePayees) {
                            Intent i = new Intent(getActivity(), FenbeRiaCreatePayee.class);
                            i.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                            i.putExtra("com.dortevik.extra.PAYEE", (Serializable) list.get(pos));
                            startActivityForResult(i, 1000);
                        } else {
                            showSnackbar(ResourceProvider.instance.getText(R.string.alias_fenberia_errorusereligibility_txt));
                        }
                        return true;
                    });

            menu.getMenu()
                    .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(item -> {

                        DialogConfig cfg = new DialogConfig();
                        cfg.cancelable = true;
                        StringUtils.setDialogTexts(cfg, R.string.alias_fenberia_usermsgtitledeletepayee_txt,
                                R.string.alias_global_usermsgbuttonconfirm_txt,
                                R.string.alias_global_usermsgbuttoncancel_txt);
                        // A new cancelable confirmation dialog is built on every delete choice,
                        // tagged confirm_delete_payee.
                        payeeDeleteDialog = ResultDialog.create(getFragmentManager(),
                                "confirm_delete_payee", cfg);

                        // The list and position are captured when the menu opened, so confirming
                        // deletes the PayeeRecord at that position; any other button ordinal does
                        // nothing.
                        payeeDeleteDialog.observeButtons(this).subscribe(result -> {
                            // first button confirms the deletion
                            if (result.ordinal() == 0) {
                                PayeeRecord payee = list.get(pos);
                                getCallManager().loadRequest(false, new DeleteRetailPayeeRequest(payee), false);
                            }
                        });

                        payeeDeleteDialog.showIfNotAdded(getFragmentManager());
                        return true;
                    });

            menu.show();
        };

        // Tapping a batch row opens the same payee form in edit mode, passing the PayeeRecord that
        // wraps the batch.
        batchAdapter.clickListener = (list, pos) -> {
            Analytics.getReporter().logLevel(1866);
            if (App.instance.getListener().fenbeRia.value.getSettings().canCreatePayees) {
                Intent i = new Intent(getActivity(), FenbeRiaCreatePayee.class);
                i.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                i.putExtra("com.dortevik.extra.PAYEE", (Serializable) list.get(pos));
                startActivityForResult(i, 1000);
            } else {
                showSnackbar(ResourceProvider.instance.getText(R.string.alias_fenberia_errorusereligibility_txt));
            }
        };

        batchAdapter.optionsListener = (menu, list, pos) -> {

            menu.getMenu()
                    .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        Analytics.getReporter().logLevel(1866);
                        if (App.instance.getListener().fenbeRia.value.getSettings().canCreatePayees) {
                            Intent i = new Intent(getActivity(), FenbeRiaCreatePayee.class);
                            i.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
                            i.putExtra("com.dortevik.extra.PAYEE", (Serializable) list.get(pos));
                            startActivityForResult(i, 1000);
                        } else {
                            showSnackbar(ResourceProvider.instance.getText(R.string.alias_fenberia_errorusereligibility_txt));
                        }
                        return true;
                    });

            menu.getMenu()
                    .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(item -> {

                        DialogConfig cfg = new DialogConfig();
                        cfg.cancelable = true;
                        // Same confirm flow as payee deletion, but with the group title text;
                        // confirming sends only the wrapped record's batchId in a
                        // DeleteRetailBatchRequest.
                        StringUtils.setDialogTexts(cfg, R.string.alias_fenberia_usermsgtitledeletegroup_txt,
                                R.string.alias_global_usermsgbuttonconfirm_txt,
                                R.string.alias_global_usermsgbuttoncancel_txt);
                        batchDeleteDialog = ResultDialog.create(getFragmentManager(),
                                "confirm_delete_batch", cfg);

                        batchDeleteDialog.observeButtons(this).subscribe(result -> {
                            // first button confirms the deletion
                            if (result.ordinal() == 0) {
                                String batchId = list.get(pos).batchId;
                                getCallManager().loadRequest(false, new DeleteRetailBatchRequest(batchId), false);
                            }
                        });

                        batchDeleteDialog.showIfNotAdded(getFragmentManager());
                        return true;
                    });

            menu.show();
        };

        // Tax payments open TaxPaymentReviewActivity with their sourcePayment under request 1,
        // which onActivityResult handles; every other row opens FenbeRiaReviewPayment with the
        // whole record under request 103, which is passed on to the superclass.
        historyAdapter.clickListener = (list, position) -> {
            if (list.get(position).isTaxPayment) {
                startActivityForResult(TaxPaymentReviewActivity.createIntent(list.get(position).sourcePayment), 1);
            } else {
                Analytics.getReporter().logLevel(1863);
                Intent i = new Intent(getActivity(), FenbeRiaReviewPayment.class);
                i.putExtra("com.dortevik.extra.PAYMENT", (Serializable) list.get(position));
                startActivityForResult(i, 103);
            }
        };

        // The history menu has only the details action, with the same tax or standard branching as
        // a tap; history rows offer no delete.
        historyAdapter.optionsListener = (menu, list, position) -> {
            menu.getMenu()
                    .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        if (list.get(position).isTaxPayment) {
                            startActivityForResult(TaxPaymentReviewActivity.createIntent(list.get(position).sourcePayment), 1);
                        } else {
                            Analytics.getReporter().logLevel(1863);
                            Intent i = new Intent(getActivity(), FenbeRiaReviewPayment.class);
                            i.putExtra("com.dortevik.extra.PAYMENT", (Serializable) list.get(position));
                            startActivityForResult(i, 103);
                        }
                        return true;
                    });

            menu.show();
        };

    }

    @Override
    public void initTabs() {

        // Pages are added in order: payees first, batches only when the ACH batch flag is set, and
        // history last, so the history tab sits at index 1 or 2.
        HistorySection ps = new HistorySection<>(ResourceProvider.instance.getText(R.string.alias_retail_plus_payees_tab_title_txt), payeeAdapter);
        // Every page's refresh routes into refresh, so all tabs share one reloadPending guard and
        // one request.
        ps.refreshListener = this::refresh;
        pages.add(ps);

        if (ResourceProvider.instance.getBoolean(R.string.alias_is_ach_batch_enabled)) {
            HistorySection bps = new HistorySection<>(ResourceProvider.instance.getText(R.string.alias_retail_plus_batches_tab_title_txt), batchAdapter);
            bps.refreshListener = this::refresh;
            pages.add(bps);
        }

        HistorySection<ScheduledPayment> hs = new HistorySection<>(ResourceProvider.instance.getText(R.string.alias_retail_plus_history_tab_title_txt), historyAdapter);
        hs.refreshListener = this::refresh;
        pages.add(hs);

    }

    public final void loadData() {

        // Payees come straight from the store's list, while batches and history are rebuilt into
        // new lists below.
        payeeAdapter.setItems(App.instance.getListener().fenbeRia.value.getPayees());

        // Each Batch is wrapped in a PayeeRecord so batchAdapter can show it; with no batches the
        // tab gets an empty list.
        List<PayeeRecord> batchRecords = new ArrayList<>();
        for (Batch batch : App.instance.getListener().fenbeRia.value.getBatches()) {
            batchRecords.add(new PayeeRecord(batch));
        }

        batchAdapter.setItems(batchRecords);

        // Repository payments come first, each wrapped in a ScheduledPayment marked
        // batch-scheduled with the source payment kept, followed by the store's scheduled
        // payments. For example, 2 repository items and 3 store payments give 5 rows, with the two
        // batch rows on top. The size check only skips the loop, so an empty repository gives the
        // same result.
        List<ScheduledPayment> hist = new ArrayList<>();
        // Requires the repository to be a Selection.Default; any other type makes this cast throw
        // ClassCastException.
        if (((Selection.Default) App.instance.getListener().repository).items.value.size() > 0) {
            List<ScheduledPayment> st = new ArrayList<>();
            for (app.payments.model.payment2.ScheduledPayment p : ((Selection.Default) App.instance.getListener().repository).items.value) {
                ScheduledPayment sp = new ScheduledPayment();
                sp.setBatchScheduled(true);
                sp.setSourcePayment(p);
                st.add(sp);
            }

            hist.addAll(st);
        }
        hist.addAll(App.instance.getListener().fenbeRia.value.getScheduledPayments());
        historyAdapter.setItems(hist);

    }

    public void refresh() {

        // Stops repeated pulls or resumes from sending overlapping requests until onResult
        // receives request code 3310.
        if (reloadPending) return;

        reloadPending = true;
        // The lists are not updated here; they are reloaded only after onResult gets a 200 under
        // request code 3310.
        getCallManager().loadRequest(false, new RetailPaymentsRequest(), false);

    }

    /**
     * Returns true when at least one transaction of TransactionType.ALL has isDraft set; the list
     * is built only to be counted. The batch and tax payment paths use this check, while the
     * standard path only checks that any transaction exists.
     */
    public final boolean hasEligibleAccounts() {
        List<Transaction> eligibleAccounts = new ArrayList<>();
        for (Transaction a : App.instance.getListener().getItemsByType(TransactionType.ALL)) {
            if (a.isDraft) {
                eligibleAccounts.add(a);
            }
        }

        if (eligibleAccounts.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setupParallaxButton(ImageButton parallaxButton) {
        // The image name is read from a string resource through imageSetter's context and then
        // loaded into the button.
        imageSetter.loadImage(parallaxButton, imageSetter.context.getString(R.string.alias_retail_plus_create_payment_button_img));
        parallaxButton.setOnClickListener(view -> {
            final PaymentTypeDialog dialog = new PaymentTypeDialog();
            // Setting this fragment as target lets the dialog reach onPaymentTypeSelected; the
            // request code -1 is not used elsewhere here.
            dialog.setTargetFragment(FenbeRiaPaymentsFragment.this, -1);
            dialog.show(getFragmentManager(), "select_payment_type_dialog");
        });
    }

    @Override
    public void setupSecondParallaxButton(ImageButton secondaryParallaxButton) {
        imageSetter.loadImage(secondaryParallaxButton, imageSetter.context.getString(R.string.alias_retail_plus_create_payee_button_img));
        // Made visible explicitly here, so this button appears only on screens that set it up.
        secondaryParallaxButton.setVisibility(View.VISIBLE);
        secondaryParallaxButton.setOnClickListener(view -> {


            // With batch support enabled, a three-button dialog lets the user choose between a
            // single and a batch recipient; without it, the payee form opens directly. Both paths
            // require canCreatePayees and show the eligibility snackbar otherwise.
            if (ResourceProvider.instance.getBoolean(R.string.alias_is_ach_batch_enabled)) {
                if (App.instance.getListener().fenbeRia.value.getSettings().canCreatePayees) {
                    DialogConfig cfg = new DialogConfig();
                    cfg.cancelable = true;
                    cfg.setMessage(R.string.alias_retail_plus_create_recipient_dialog_title_txt);
                    cfg.setNegativeText(R.string.alias_retail_plus_create_recipient_dialog_recipient_label_txt);
                    cfg.setNeutralText(R.string.alias_retail_plus_create_recipient_dialog_batch_label_txt);
                    cfg.setPositiveText(R.string.alias_global_usermsgbuttoncancel_txt);

                    addPayeeDialog = ResultDialog.create(getFragmentManager(),
                            "add_payee", cfg);

                    // The positive button (cancel, ordinal 0) has no case, so choosing it only
                    // closes the dialog.
                    addPayeeDialog.observeButtons(this).subscribe(result -> {
                        Intent intent;

                        // 1 (negative): single recipient, 2 (neutral): batch recipient, 0 (positive): cancel
                        switch (result.ordinal()) {
                            case 1:
                                Analytics.getReporter().logLevel(1864);
                                intent = new Intent(getActivity(), FenbeRiaCreatePayee.class);
                                startActivityForResult(intent, 1000);
                                break;
                            case 2:
                                Analytics.getReporter().logLevel(1864);
                                intent = new Intent(getActivity(), FenbeRiaCreatePayee.class);
                                // The only difference from the single-recipient path is the
                                // IS_BATCH extra, which the payee form receives as true.
                                intent.putExtra("com.dortevik.extra.IS_BATCH", true);
                                startActivityForResult(intent, 1000);
                                break;
                        }

                    });

                    addPayeeDialog.showIfNotAdded(getFragmentManager());
                } else {
                    showSnackbar(ResourceProvider.instance.getText(R.string.alias_fenberia_errorusereligibility_txt));
                }
            } else {
                if (App.instance.getListener().fenbeRia.value.getSettings().canCreatePayees) {
                    Analytics.getReporter().logLevel(1864);
                    Intent i = new Intent(getActivity(), FenbeRiaCreatePayee.class);
                    startActivityForResult(i, 1000);
                } else {
                    showSnackbar(ResourceProvider.instance.getText(R.string.alias_fenberia_errorusereligibility_txt));
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Stale data in either the store or the repository triggers a network refresh. Otherwise,
        // cached data is reloaded if any tab is empty. Because batchAdapter stays empty when there
        // are no batches or the batch tab is hidden, loadData then runs on every resume.
        if (App.instance.getListener().fenbeRia.stale ||
                ((Selection.Default) App.instance.getListener().repository).items.stale) {
            refresh();
        } else if (payeeAdapter.isEmpty() || batchAdapter.isEmpty() ||
                historyAdapter.isEmpty()) {
            loadData();
        }

    }

    @Override
    public String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleretailplus_txt);
    }

    @Override
    public void onPaymentTypeSelected(PaymentTypeDialog.PaymentType type) {

        // Every case assigns analyticsEvent and activityClass, and the default throws, so both are
        // always set after the switch.
        int analyticsEvent;

        Class<?> activityClass;
        // Defaults to 103, which onActivityResult passes to the superclass; the tax case changes
        // it to 0 so its result is handled in this fragment.
        int requestCode = 103;
        String errorMessage = null;

        PaymentStore store = App.instance.getListener().fenbeRia.value;

        // Ordinal 1 is batch payment. Its checks run in order and stop at the first failure: a
        // draft account must exist, the store must have at least one batch, and the ACH_BATCH
        // payee group must be non-empty.
        switch (type.ordinal()) {
            case 1:
                analyticsEvent = 1910;
                activityClass = FenbeRiaCreateBatchPayment.class;
                if (!hasEligibleAccounts()) {
                    errorMessage = ResourceProvider.instance.getText(R.string.alias_fenberia_erroraccounteligibility_txt);
                } else if (App.instance.getListener().fenbeRia.value.getBatches() == null ||
                        App.instance.getListener().fenbeRia.value.getBatches().size() == 0) {
                    errorMessage = ResourceProvider.instance.getText(R.string.alias_fenberia_errorbatcheligibility_txt);
                } else if (store.getGroups().payeesForType("ACH_BATCH").isEmpty()) {
                    errorMessage = ResourceProvider.instance.getText(R.string.alias_fenberia_errormessage_orig_id_required_ach_txt);
                }
                break;
            // Ordinal 0 is standard payment: it needs any transaction, at least one payee, and a
            // non-empty ACH or Wire group. For example, payees only in the Wire group still pass.
            case 0:
                analyticsEvent = 1861;
                activityClass = FenbeRiaCreatePayment.class;
                List<Transaction> groupedAccounts = App.instance.getListener().getItemsByType(TransactionType.ALL);
                if (groupedAccounts.isEmpty()) {
                    errorMessage = ResourceProvider.instance.getText(R.string.alias_fenberia_erroraccounteligibility_txt);
                } else {
                    if (store.getPayees().isEmpty()) {
                        errorMessage = ResourceProvider.instance.getText(R.string.alias_billpay_errornopayees_txt);
                    } else {
                        PaymentGroups groups = store.getGroups();
                        boolean hasNoValidOrigIds = groups.payeesForType("ACH").isEmpty()
                                && groups.payeesForType("Wire").isEmpty();
                        if (hasNoValidOrigIds) {
                            errorMessage = ResourceProvider.instance.getText(R.string.alias_fenberia_errormessage_orig_id_required_std_txt);
                        }
                    }
                }
                break;
            // Ordinal 2 is tax payment: it needs a draft account and a non-empty ACH group.
            case 2:
                analyticsEvent = 2200;
                activityClass = TaxPaymentCreateActivity.class;
                if (!hasEligibleAccounts()) {
                    errorMessage = ResourceProvider.instance.getText(R.string.alias_fenberia_erroraccounteligibility_txt);
                } else if (store.getGroups().payeesForType("ACH").isEmpty()) {
                    errorMessage = ResourceProvider.instance.getText(R.string.alias_fenberia_errormessage_orig_id_required_tax_txt);
                }
                requestCode = 0;
                break;
            default:
                throw new EnumCaseError(type);
        }

        // The event is logged even when an error blocks the flow. The create screen starts only
        // when no message was set, and it is launched with the application context.
        Analytics.getReporter().logLevel(analyticsEvent);
        // Requires the hosting activity to be a BaseActivity, since the error goes through its
        // showMessageSnackbar.
        if (errorMessage != null) {
            ((BaseActivity) getActivity()).showMessageSnackbar(errorMessage);
        } else {
            Intent i = new Intent(App.instance.getApplicationContext(), activityClass);
            startActivityForResult(i, requestCode);
        }

    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // The superclass handles the result first, then the codes below; other request codes are
        // ignored here.
        super.onResult(requestCode, resultCode, data);

        // Codes 17 and 27 share handling: 200 marks the store stale, refreshes and shows the
        // EXTRA_TEXT message, 201 shows an error dialog, and other result codes do nothing.
        switch (requestCode) {
            case 17:
            case 27:
                switch (resultCode) {
                    case 200:
                        // Marking the store stale makes onResume call refresh again, which covers
                        // the case where the refresh below returns early because a reload is
                        // already pending.
                        App.instance.getListener().fenbeRia.stale = true;
                        refresh();
                        showSnackbar(data.getString(Intent.EXTRA_TEXT));
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            case 3310:
                // Cleared before checking the result code, so both success and failure let the
                // next refresh send a new request.
                reloadPending = false;
                switch (resultCode) {
                    case 200:
                        // On success the lists are rebuilt from the updated store and repository
                        // before BUSINESS-placement alerts are handled.
                        loadData();
                        handleMessageAction(Alert.Placement.BUSINESS);
                        break;
                    case 201:
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the tax create screen (0), the tax review screen (1) and the payee form (1000);
        // any other request code, including the 103 review and create screens, goes to the
        // superclass.
        if (requestCode == 0
                || requestCode == 1
                || requestCode == 1000) {

            // Either the platform success value or 200 counts as success. Both show the message
            // extra (the tax screens' response text, the payee form's message) and reload.
            if (resultCode == Activity.RESULT_OK || resultCode == 200) {
                showSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));
                refresh();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getHeaderColor() {
        // Returns the resource id itself, not a resolved value.
        return R.string.alias_retail_plus_screen_background_img;
    }

}
