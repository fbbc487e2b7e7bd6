/*
 * Extends the member-to-member screen with a second tab of saved payees, payee deletion behind a
 * confirmation dialog, and a secondary button that opens the create-payee screen. Payees come from
 * the app listener's cached list and follow the same pattern as payments: a stale cache triggers
 * loadPayees, and a fresh one goes through applyPayeeUpdate with its own timestamp. pendingPayee
 * is shared state. The row menu sets it, and the dialog's button handler sends the delete with it
 * and then clears it. onResult handles request codes 2 and 3 after the superclass has handled code
 * 1.
 */
package app.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayee;
import com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayment;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import app.res.Analytics;
import app.alias.ResourceProvider;
import app.api.request.DeleteP2pPayeeTask;
import app.api.request.P2pPayeesRequest;
import app.payments.model.CachedValue;
import bank.payments.p2p.P2pPayee;
import app.ui.base.BaseActivity;
import app.history.payee.PayeeHistoryAdapter;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.model.HistorySection;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class PersonToPersonFragment extends MemberToMemberFragment {
    public static final String TAG = PersonToPersonFragment.class.getCanonicalName();

    /**
     * Built in initPages and handed to the payees tab in initTabs.
     */
    public PayeeHistoryAdapter payeeAdapter;
    /**
     * Keeps track of the last set of payees updated.
     */
    public long lastPayeeUpdate = Long.MIN_VALUE;

    /**
     * The P2P payee to be deleted.
     */
    public P2pPayee pendingPayee;
    /**
     * A dialog displayed to the user when deleting a payee.
     */
    public ResultDialog deleteDialog;
    /**
     * Used to track whether our request is outstanding.  If it is, we do not allow additional
     * refresh requests to occur until the call has been completed.
     */
    public boolean payeeRequestInProgress;

    @Override
    public void initPages() {
        // The superclass builds the payments adapter first, and initTabs relies on both adapters
        // existing.
        super.initPages();
        payeeAdapter = new PayeeHistoryAdapter(new ArrayList<P2pPayee>());
        payeeAdapter.optionsListener = (popupMenu, payees, position) -> {

            popupMenu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt)).setOnMenuItemClickListener(item -> {
                // The row is remembered before the dialog opens because the dialog's button
                // handler reads it later. deleteDialog is created in onCreate, which must have run
                // before any menu opens.
                pendingPayee = (P2pPayee) payees.get(position);
                deleteDialog.showIfNotAdded(getFragmentManager());
                return true;
            });
            popupMenu.show();
        };
        payeeAdapter.actionListener = (payees, position) -> {
            // Tapping a payee's action starts a payment through the same eligibility check. The
            // overridden createPaymentIntent targets the person-to-person payment screen, and the
            // chosen payee travels as an extra.
            launchIfEligible(createPaymentIntent().putExtra("com.dortevik.extra.INITIAL_PAYEE", (P2pPayee) payees.get(position)));
        };
    }

    @Override
    public void initTabs() {
        // Tab order follows these calls: the superclass's activity tab comes first, then payees.
        super.initTabs();
        HistorySection section = new HistorySection<>("payees", payeeAdapter);
        section.refreshListener = this::loadPayees;
        pages.add(section);
    }

    public final void loadPayees() {
        // payeeRequestInProgress guards payee loads, much as requestInProgress guards payment loads. It
        // is cleared by a code 2 result in onResult.
        if (!payeeRequestInProgress) {
            payeeRequestInProgress = true;
            getCallManager().loadRequest(false, new P2pPayeesRequest(), false);
        }
    }

    public final void applyPayeeUpdate(CachedValue<List<P2pPayee>> payees) {
        // Uses the same strictly-newer rule as addPage, so a list stamped no later than
        // lastPayeeUpdate is skipped.
        if (payees.timestamp > lastPayeeUpdate) {
            payeeAdapter.setItems(payees.value);
            lastPayeeUpdate = payees.timestamp;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // Code 2 comes from the create-payee screen, whose result carries the new payee
                // and no text: the list reloads after any add, and a message is shown if one came.
                if (resultCode == Activity.RESULT_OK) {
                    String message = data.getStringExtra(Intent.EXTRA_TEXT);

                    if (message != null) {
                        ((BaseActivity) getActivity()).showMessageSnackbar(message);
                    }
                    loadPayees();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getFragmentManager();

        // The delete confirmation can be dismissed; its title and both button labels come from
        // string resources.
        DialogConfig config = new DialogConfig();
        config.cancelable = true;
        StringUtils.setDialogTexts(config, R.string.alias_p2p_usermsgtitledeletepayee_txt, R.string.alias_io_form_dialog_delete_button_txt, R.string.alias_io_form_dialog_negative_button_txt);

        deleteDialog = ResultDialog.create(fm, "confirm_delete_payee", config);
        deleteDialog.observeButtons(this).subscribe(resultDialogButton -> {
            // Ordinal 0 sends the delete for the remembered payee. The task is built before
            // pendingPayee is cleared below, so it receives the payee reference.
            switch (resultDialogButton.ordinal()) {
                case 0:
                    getCallManager().loadRequest(false, new DeleteP2pPayeeTask(pendingPayee), false);
                    break;
                default:
                    break;
            }
            // Cleared after any button, so the payee is held only from the menu tap until the
            // dialog's answer.
            pendingPayee = null;
        });
        deleteDialog.observeStates(this).subscribe(resultDialogState -> {
            switch (resultDialogState.ordinal()) {
                // Dialog state ordinal 2 also drops the remembered payee.
                case 2:
                    pendingPayee = null;
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onResume() {
        // The superclass handles the payments cache first; payees follow with the same choice
        // between fetching a stale cache and applying a fresh one.
        super.onResume();
        CachedValue<List<P2pPayee>> payees = App.instance.getListener().p2pPayees;
        if (payees.stale) {
            loadPayees();
        } else {
            applyPayeeUpdate(payees);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle resultData) {
        // The superclass runs first. It resets refreshing, handles code 1 and also reads the
        // bundle, so resultData must be non-null here too.
        super.onResult(requestCode, resultCode, resultData);
        String message = resultData.getString(Intent.EXTRA_TEXT);

        switch (requestCode) {
            case 2:
                payeeRequestInProgress = false;
                switch (resultCode) {
                    case 200:
                        // As on the payments path, the data comes from the app listener's cache
                        // rather than from the result bundle.
                        applyPayeeUpdate(App.instance.getListener().p2pPayees);
                        break;
                    case 201:
                        showErrorDialog(message, true);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (resultCode) {
                    case 200:
                        // The list reloads before the message is shown; loadPayees sends nothing
                        // if a payee load is still in flight.
                        loadPayees();
                        showSnackbar(message);
                        break;
                    case 201:
                        showErrorDialog(message, false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setupSecondParallaxButton(ImageButton secondaryFab) {
        // The secondary button appears only when the resource provider's P2P options allow adding
        // payees.
        if (!ResourceProvider.instance.samiResources.p2pOptions.addEnabled) {
            secondaryFab.setVisibility(View.GONE);
        } else {
            imageHelper.loadImage(secondaryFab, imageHelper.context.getString(R.string.alias_p2p_createpayeebutton_img));
            secondaryFab.setOnClickListener(mView -> {
                Analytics.getReporter().logLevel(1719);
                Intent intent = new Intent(getActivity(), PersonToPersonCreatePayee.class);
                // The create-payee screen gets the uri of the cached payments value as its data,
                // and its result returns through onActivityResult with code 2.
                intent.setData(App.instance.getListener().p2pPayments.value.uri);
                startActivityForResult(intent, 2);
            });
        }
    }

    @Override
    public Intent createPaymentIntent() {
        // Swaps the target to the person-to-person payment screen, so the superclass's main button
        // and the payee action both open this screen.
        return super.createPaymentIntent().setClass(getActivity(), PersonToPersonCreatePayment.class);
    }
}
