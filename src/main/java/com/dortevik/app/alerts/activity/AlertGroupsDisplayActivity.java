package com.dortevik.app.alerts.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.alias.ResourceProvider;
import app.api.request.AlertsContactInfoRequest;
import app.api.request.AlertsRequest;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import app.alerts.Alert;
import app.alerts.AlertChannel;
import app.alerts.AlertGroup;
import app.alerts.AlertGroupBase;
import app.alerts.AlertRecipient;
import app.alerts.AlertType;
import app.alerts.CountedAlertGroup;
import app.alerts.SimpleAlertGroup;
import app.alerts.TitledAlertGroup;
import api.response.ValueResponse;
import app.alerts.ui.AlertCategory;
import app.alerts.ui2.AlertErrorAction;
import app.alerts.ui2.AlertGroupSelector;
import app.alerts.ui2.AlertGroupsAction;
import app.alerts.ui2.ListToObservable;
import app.alerts.adapter.AccountItemAdapter;
import app.alerts.adapter.AlertGroupAdapter;
import app.alerts.adapter.BaseListAdapter;
import app.ui.base.BaseActivity;
import app.res.Analytics;
import errors.EnumCaseError;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import rx.functions.Action1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Alerts Group Display screen
 * allows users to browse alerts under different categories
 */
public class AlertGroupsDisplayActivity
        extends BaseActivity {
    /** The type of alert for this controller */
    public AlertType alertType;
    /** The user's current alert config */
    public AlertRecipient alertConfig;
    // common flags for the type of alerts
    // channel on/off
    /** True if email delivery is available */
    public boolean emailEnabled;
    /** True if SMS delivery is available */
    public boolean smsEnabled;
    /** True if push delivery is available */
    public boolean pushEnabled;
    /**
     * The throwable is not inspected. Every failure shows the same generic text as a persistent
     * error.
     */
    public final Action1<Throwable> errorAction = new Action1() {
        @Override
        public void call(Object o1) {
            Throwable error = (Throwable) o1;
            String session_timed_out_msg = ResourceProvider.instance.getText(R.string.alias_global_usermsgerrorgeneral1_txt);
            showErrorMessage(AlertGroupsDisplayActivity.this, session_timed_out_msg);
        }
    };

    /**
     * Handles the alert groups loaded for request code 5 and
     * shows them, or shows the error message.
     */
    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle data) {
        super.onResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 5: {


                switch (resultCode) {
                    case 200: {
                        @SuppressWarnings("unchecked") final List<AlertGroupBase> dataList =
                                (List<AlertGroupBase>) data.getSerializable("com.dortevik.intent.extra.group_data");
                        // set the alert type's note on each alert
                        for (AlertGroupBase alertGroup : dataList) {
                            // The alert type's note replaces whatever note each alert arrived
                            // with, before the groups are shown.
                            for (Alert alert : alertGroup.alerts) {
                                alert.note = this.alertType.getNote();
                            }
                        }
                        // With a null parent group, showGroupList uses the category title as the
                        // screen name.
                        AlertGroupsDisplayActivity.showGroupListFor(this, dataList, null);
                        break;
                    }

                    case 201: {
                        AlertGroupsDisplayActivity.showLoadError(this, data.getString(Intent.EXTRA_TEXT));
                        break;
                    }
                }

                break;
            }
        }

    }

    /**
     * Reads the alert type and config; loads the config
     * from the server when there is none yet.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerts_list_view);
        this.alertType = (AlertType) this.getIntent().getSerializableExtra("com.dortevik.extra.ALERT_TYPE");

        // After recreation the config is read from saved state, which onSaveInstanceState fills. A
        // config fetched from the server therefore survives without a new request. On first
        // creation it comes from the intent.
        this.alertConfig = (AlertRecipient) (savedInstanceState == null
                ? this.getIntent().getSerializableExtra("com.dortevik.extra.ALERT_CONFIG")
                : savedInstanceState.getSerializable("com.dortevik.extra.ALERT_CONFIG"));

        // populateView dereferences alertConfig, so it runs only once a config is present, either
        // here or after the fetch below succeeds.
        if (alertConfig != null) {
            populateView();
        } else {
            this.getCallManager().startRequest(new AlertsContactInfoRequest(), false, null)
                    .compose(this.bindToLifecycle())
                    .doOnError(this.errorAction)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o1) {
                            ValueResponse response = (ValueResponse) o1;
                            // On failure the server message is shown and alertConfig stays null,
                            // so the list is never populated.
                            if (!response.isSuccess()) {
                                AlertGroupsDisplayActivity.showErrorDialog(AlertGroupsDisplayActivity.this, response.getMessage());
                            } else {
                                alertConfig = (AlertRecipient) response.value;
                                populateView();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            // The message is already shown by errorAction.
                        }
                    });
        }
    }

    public final void populateView() {
        final ResourceProvider resources = ResourceProvider.instance;
        // Style the sub-header.
        final TextView subHeader = (TextView) this.findViewById(R.id.sub_header_txt);
        subHeader.setBackgroundColor(resources.getColor(R.string.alias_alerts_subheader_background_color_txt));
        subHeader.setTextColor(resources.getColor(R.string.alias_alerts_subheader_text_color_txt));

        // Each channel needs both a condition in the user's config and support in the category.
        // Email needs an address, SMS an active config, and push the selected flag. These flags
        // are forwarded to the next screen on every tap.
        final AlertCategory category = AlertCategory.forCategory(this.alertType);
        // determine available delivery methods
        this.emailEnabled = (alertConfig.hasAddress() && category.hasDeliveryType(AlertChannel.EMAIL));
        this.smsEnabled = (alertConfig.isActive() && category.hasDeliveryType(AlertChannel.SMS));
        this.pushEnabled = (alertConfig.selected && category.hasDeliveryType(AlertChannel.PUSH));

        if (this.alertType.equals(AlertType.ACCOUNT)) {
            subHeader.setVisibility(View.VISIBLE);
            subHeader.setText(resources.getText(R.string.alias_alerts_select_account_subheader_txt));
        }

        if (this.alertType.equals(AlertType.ACCOUNT)) {

            // for accounts we can show the list immediately
            final List<Transaction> accounts = App.instance.getListener().getItemsByType(TransactionType.ALL);
            // See if we are eligible for alerts.
            final List<Transaction> eligibleAccounts = new ArrayList<Transaction>();
            Transaction currentAcct;
            Iterator<Transaction> iterator = accounts.iterator();
            while (iterator.hasNext()) {
                currentAcct = iterator.next();
                // Only accounts with scheduled set are listed.
                if (currentAcct.scheduled) {
                    eligibleAccounts.add(currentAcct);
                }
            }

            // An empty list still goes to showGroupList, so the empty list appears together with
            // the error.
            if (eligibleAccounts.isEmpty()) {
                AlertGroupsDisplayActivity.showErrorMessage(this, resources.getText(R.string.alias_alerts_erroraccounteligibility_txt));
            }
            AlertGroupsDisplayActivity.showGroupListFor(this, eligibleAccounts, null);
        } else if (this.alertType.equals(AlertType.BILLPAY)) {
            //  method to load all the alerts
            this.loadBillpayGroups();
        } else if (this.alertType == AlertType.CARD) {
            // card alerts will already have much of the data we need locally from account details
            if (this.getIntent().hasExtra("com.dortevik.extra.CARD_ALERT_GROUP")) {
                // This path has no request. The group was passed by a parent card screen, its
                // subgroups become the rows, and the group itself becomes the parent for the
                // screen name.
                TitledAlertGroup alertData = (TitledAlertGroup) this.getIntent().getSerializableExtra("com.dortevik.extra.CARD_ALERT_GROUP");
                AlertGroupsDisplayActivity.showGroupListFor(this, alertData.subGroups, alertData);
            } else {
                this.getCallManager().startRequest(new AlertsRequest(this.alertType, null), false, null)
                        .compose(this.bindToLifecycle())
                        .doOnNext(new AlertErrorAction(this))
                        .map(new AlertGroupSelector(this))
                        .doOnError(this.errorAction)
                        .flatMap(new ListToObservable(this))
                        .ofType(TitledAlertGroup.class)
                        .toList()
                        .subscribe(new AlertGroupsAction(this));
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is read back in onCreate under the same key.
        outState.putSerializable("com.dortevik.extra.ALERT_CONFIG", this.alertConfig);
    }

    /**
     * Shows the given accounts or alert groups in the list.
     *
     * @param groupList the alert groups for this activity
     * @param parentGroup If it is a card alert, then it is the parent group
     */
    public final void showGroupList(List<?> groupList, AlertGroup parentGroup) {
        // Nested card screens use the parent group's name. Top-level screens use the category
        // title.
        Analytics.setupSimpleActionBar(this, parentGroup != null ? parentGroup.getName() : AlertCategory.forCategory(alertType).title);
        final ResourceProvider resProvider = ResourceProvider.instance;

        // Pick the adapter for the alert type.
        BaseListAdapter itemsAdapter;
        // The casts are unchecked. Callers must pass Transaction items for ACCOUNT and
        // AlertGroupBase items for BILLPAY and CARD. Any other type throws EnumCaseError before
        // the click listener is set.
        switch (this.alertType) {
            case ACCOUNT: {
                final List<Transaction> items = (List<Transaction>) groupList;
                itemsAdapter = new AccountItemAdapter(items);
                break;
            }
            case BILLPAY:
            case CARD: {

                final List<AlertGroup> items = (List<AlertGroup>) groupList;
                itemsAdapter = new AlertGroupAdapter(items);
                break;
            }
            default: {
                throw new EnumCaseError(this.alertType);
            }
        }

        // Setup the Account list to use custom adapter view.
        final ListView listView = (ListView) this.findViewById(R.id.alerts_common_list);
        //set the divider
        listView.setDivider(new ColorDrawable(resProvider
                .getColor(R.string.alias_global_cellseparatorcolor_txt)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        listView.setAdapter(itemsAdapter);
        listView.requestFocus();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id) {
                Analytics.getReporter().logLevel(2219);
                AlertGroupBase groupData;
                Intent intent;
                switch (AlertGroupsDisplayActivity.this.alertType) {
                    case ACCOUNT:
                    // Only ACCOUNT reaches this branch, because showGroupList has already thrown
                    // for every type but the three handled here.
                    default: {
                        intent = new Intent(getApplicationContext(), AlertsDisplayActivity.class);
                        //if it is an account item, just take the main data to other activity.
                        Transaction acct = (Transaction) parent.getItemAtPosition(position);
                        intent.putExtra("com.dortevik.extra.ACCOUNTNAME", acct.displayName);
                        // The formatted-number extra is filled from nickname.
                        // AlertsDisplayActivity appends it to the account name for its screen
                        // name.
                        intent.putExtra("com.dortevik.extra.ACCOUNTNUMBER_FORMATTED", acct.nickname);
                        intent.putExtra("com.dortevik.extra.ACCOUNTNUMBER", acct.accountNumber);
                        // groupData stays null for accounts. The empty-alerts check below tests
                        // the type first, so it is never dereferenced here.
                        groupData = null;
                        break;
                    }
                    case BILLPAY: {
                        intent = new Intent(getApplicationContext(),
                                AlertsDisplayActivity.class);

                        //we need to pass it to another activity...
                        SimpleAlertGroup simpleAlertGroup = (SimpleAlertGroup) parent
                                .getItemAtPosition(position);
                        groupData = simpleAlertGroup;
                        intent.putExtra("com.dortevik.extra.BILLPAYALERT", (Serializable) simpleAlertGroup.alerts);
                        intent.putExtra("com.dortevik.extra.BILLPAYGROUP", simpleAlertGroup.groupName);
                        break;
                    }
                    case CARD: {
                        // For card incoming data we can have a set of subgroups to present, or we could have one tier with alerts
                        if (parent.getItemAtPosition(position) instanceof TitledAlertGroup) {
                            //go deeper with another sub-group. use the same item
                            intent = new Intent(getApplicationContext(), AlertGroupsDisplayActivity.class);
                            TitledAlertGroup cardAlerts = (TitledAlertGroup) parent
                                    .getItemAtPosition(position);
                            groupData = cardAlerts;
                            intent.putExtra("com.dortevik.extra.CARD_ALERT_GROUP", (Serializable) groupData);
                            // The sub-group screen takes its delivery flags from this config,
                            // which holds the device's push state.
                            intent.putExtra("com.dortevik.extra.ALERT_CONFIG", alertConfig);
                        } else {
                            // go one more level deep to enable/disable by item
                            intent = new Intent(getApplicationContext(), AlertsDisplayActivity.class);
                            CountedAlertGroup simpleAlertsGroup = (CountedAlertGroup) parent
                                    .getItemAtPosition(position);
                            groupData = simpleAlertsGroup;
                            // Card groups reuse the bill pay extra keys, because
                            // AlertsDisplayActivity reads these keys for both BILLPAY and CARD.
                            intent.putExtra("com.dortevik.extra.BILLPAYALERT", (Serializable) simpleAlertsGroup.alerts);
                            CharSequence suffix = simpleAlertsGroup.groupName;
                            intent.putExtra("com.dortevik.extra.BILLPAYGROUP", suffix);
                        }
                        break;
                    }
                }

                // If we are going to the next activity, we need to check the item contents.
                if ((AlertGroupsDisplayActivity.this.alertType == AlertType.BILLPAY
                        && groupData.alerts.size() == 0)) {
                    showMessageSnackbar(resProvider.getText(R.string.alias_alerts_no_alerts_for_category_txt));
                } else {
                    // The receiving screen reads missing flags as false.
                    intent.putExtra("com.dortevik.extra.ALERT_TYPE", alertType);
                    //set the flags whether these channels are possibly going to enable on not.
                    intent.putExtra("com.dortevik.extra.IS_EMAIL_ENABLED", emailEnabled);
                    intent.putExtra("com.dortevik.extra.IS_SMS_ENABLED", smsEnabled);
                    intent.putExtra("com.dortevik.extra.IS_PUSH_ENABLED", pushEnabled);
                    startActivity(intent);
                }
            }
        });
    }

    public final void loadBillpayGroups() {
        this.getCallManager().loadRequest(false, new AlertsRequest(this.alertType, ""), false);
    }

    /**
     * Create a new intent for this activity
     */
    public static Intent createIntent(Context context, CharSequence cardId) {
        // No config extra is added, so onCreate requests the config from the server.
        Intent intent = new Intent(context, AlertGroupsDisplayActivity.class);
        intent.putExtra("com.dortevik.extra.ALERT_TYPE", AlertType.CARD);
        if (cardId != null) {
            intent.putExtra("com.dortevik.extra.CARD_ID", cardId.toString());
        }
        return intent;
    }

    public static void showErrorMessage(AlertGroupsDisplayActivity $, String message) {
        $.showPersistentError(message);
    }

    public static void showGroupListFor(AlertGroupsDisplayActivity $, List groups, AlertGroup parentGroup) {
        $.showGroupList(groups, parentGroup);
    }

    public static void showErrorDialog(AlertGroupsDisplayActivity $, String message) {
        $.showPersistentError(message);
    }

    public static void showLoadError(AlertGroupsDisplayActivity $, String message) {
        $.showPersistentError(message);
    }



}
