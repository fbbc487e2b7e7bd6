/*
 * Shows statement accounts in an expandable list. Each group is a StatementAccount keyed by its
 * sender, and its children are that account's Attachment statements. Requests go through the call
 * manager, and the results come back to onResult by request id: 1 carries the account list, 2 one
 * account's statements, 3 a single statement read from pendingStatement, and 4 only reports
 * errors. statementsByAccount is the source for the statements, and refreshAccount copies entries
 * from it into the adapter. Each account's starred flag mirrors whether its group is expanded.
 * Picking a statement opens an existing file in Downloads, or fetches the statement, confirms the
 * save, writes the file and then opens it.
 */
package app.statements;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.dortevik.app.web.ExternalUrlActivity;
import com.dortevik.pioneer.R;

import app.api.request.StatementRequest;
import app.api.request.StatementTask;
import app.api.request.StatementsRequest;
import app.api.request.EformRequest;
import app.payments.model.message.Attachment;
import app.payments.model.message.StatementAccount;
import app.payments.model.message.MessageList;
import app.res.Analytics;
import app.statement.list.StatementListAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;
import app.ui.base.PermissionType;
import app.value.ParcelableKey;
import app.value.ObjectKey;
import app.alias.ResourceProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.util.StringUtils;

/**
 * Fragment used to present the Statements landing page.
 *
 */
public class StatementsFragment extends CallManagerFragment {

    public static final String TAG = StatementsFragment.class.getCanonicalName();

    /**
     * Key to the {@link Attachment} instance currently being worked on when saving statements
     */
    public ParcelableKey<Attachment> pendingStatement;

    /**
     * Set only after the account list arrives. Because the instance is retained, a recreated view
     * does not request the list again.
     */
    public boolean dataLoaded;

    /**
     * A new adapter is built in every onCreateView but is fed the same retained accounts list.
     */
    public StatementListAdapter adapter;

    /**
     * Accounts and statements associated with them
     */
    public List<StatementAccount> accounts;

    /**
     * A null value means that account's statements were never fetched. An empty list means they
     * were fetched and there are none, and the group click listener treats the two cases
     * differently.
     */
    public HashMap<String, ArrayList<Attachment>> statementsByAccount;

    //Expandable list view componenets
    public ExpandableListView groupListView;

    /**
     * Stays at Integer.MIN_VALUE until a child row is clicked. downloadFileFor indexes
     * accounts with it, so it must be set before that call.
     */
    public int selectedGroup = Integer.MIN_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps accounts, statementsByAccount, dataLoaded and
        // pendingStatement across configuration changes, while the views are rebuilt.
        setRetainInstance(true);

        dataLoaded = false;
        accounts = new ArrayList<>();
        statementsByAccount = new HashMap<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_statements_activty, container, false);
        Analytics.loadDefaultBackground(root);
        Analytics.setupActionBar(getActivity(), ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlestatements_txt), true);

        MaterialButton statementDeliveryPreferencesBtn = root.findViewById(R.id.statement_delivery_preferences_btn_id);
        // When this flag is off, the delivery preferences button is hidden and gets no click
        // listener.
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_statements_delivery_preference_enabled)) {
            String preferencesText = ResourceProvider.instance.getText(R.string.alias_statements_delivery_preferences_txt);
            int statementsPreferencesBtnBgColor = ResourceProvider.instance.getColor(R.string.alias_statements_preferencesbtn_bgcolor_txt);
            int statementsPreferencesBtnTxtColor = ResourceProvider.instance.getColor(R.string.alias_statements_preferencesbtn_txtcolor_txt);
            Analytics.styleButton(statementDeliveryPreferencesBtn, preferencesText, statementsPreferencesBtnBgColor, statementsPreferencesBtnTxtColor);

            statementDeliveryPreferencesBtn.setOnClickListener(view -> {
                Analytics.getReporter().logLevel(1847);
                getCallManager().loadRequest(false, new EformRequest("estatement"), false);
            });
        }
        else {
            statementDeliveryPreferencesBtn.setVisibility(View.GONE);
        }

        LinearLayout grpAccountStatements = (LinearLayout) root.findViewById(R.id.grp_statement_accounts);
        groupListView = (ExpandableListView) grpAccountStatements.findViewById(R.id.groupings_listview);

        // The list's row separators use the aliased cell separator color and the divider_height
        // dimension.
        groupListView.setDivider((new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_filter_cellseparatorcolor_txt))));
        groupListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

        // The adapter gets the list object that accounts points to now. onResult later swaps in a
        // new list, which is why refreshAdapter re-points adapter.accounts.
        adapter = new StatementListAdapter(getActivity(), accounts);

        groupListView.setAdapter(adapter);

        //Expandable List click listeners

        groupListView.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {

            // starred is false while the group is collapsed, so this click is about to expand it.
            // Only then is a fetch or the no-statements notice needed.
            if (!accounts.get(groupPosition).starred) {
                Analytics.getReporter().logLevel(1784);

                // There is no entry yet, so this account's statements are requested. They arrive
                // in case 2 of onResult.
                if ((statementsByAccount.get(accounts.get(groupPosition).sender)) == null) {
                    String accountNumber = accounts.get(groupPosition).sender;
                    getCallManager().loadRequest(false, new StatementRequest(accountNumber), false);

                } else if (statementsByAccount.get(accounts.get(groupPosition).sender).size() == 0) {
                    showSnackbar(ResourceProvider.instance.getText(R.string.alias_statements_no_statements_for_this_account_message_txt));
                }
            }

            // Returning false lets the list do its default expand or collapse, which fires the two
            // listeners below.
            return false;

        });

        // These flags are what onViewStateRestored uses to re-expand groups after the view is
        // recreated.
        groupListView.setOnGroupExpandListener(groupPosition -> accounts.get(groupPosition).starred = true);

        groupListView.setOnGroupCollapseListener(groupPositon -> accounts.get(groupPositon).starred = false);

        groupListView.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {

            Analytics.getReporter().logLevel(1785);
            // This must be set before downloadFileFor, which builds the file name from this
            // group's account number.
            selectedGroup = groupPosition;

            // After refreshAdapter, adapter.accounts is the same list as accounts, so the group
            // position indexes both.
            StatementAccount account = adapter.accounts.get(groupPosition);
            final Attachment statement = statementsByAccount.get(account.sender).get(childPosition);

            File downloadFile = downloadFileFor(statement);

            // A statement that was saved earlier opens straight from disk with no request.
            if (downloadFile.exists()) {

                openPdf(downloadFile);

            } else {

                // pendingStatement is created once as an empty ObjectKey and then reused. Case 3
                // of onResult reads the fetched statement back from this same key.
                getCallManager().loadRequest(false,
                        new StatementTask(pendingStatement != null ? pendingStatement : (pendingStatement = new ObjectKey<>(null)),
                                statement.getId(), accounts.get(selectedGroup).sender), false);

            }

            return false;
        });

        //Fetch the statements
        if (!dataLoaded) {
            // Only the first view creation fetches. Later recreations rely on the retained data.
            getCallManager().loadRequest(false, new StatementsRequest(), false);
        }

        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The rebuilt adapter first gets the group keys, then the children of every account
        // already fetched. After that, the groups that were open are expanded again.
        refreshAdapter();
        //Update any open accounts
        if (accounts.size() > 0) {
            for (StatementAccount account : accounts)
                if ((statementsByAccount.get(account.sender)) != null) refreshAccount(account);
        }

        //Expand any expanded groups that needs to be
        for (int i = 0; i < accounts.size(); i++)
            if (accounts.get(i).starred) groupListView.expandGroup(i);
    }

    @Override
    public void onResult(int requestId, int result, Bundle response) {
        super.onResult(requestId, result, response);
        dismissIfVisible();

        switch (requestId) {

            //Account list request
            case 1:
                if (result == 200) {
                    // This replaces the list object, so the adapter keeps showing the old list
                    // until refreshAdapter runs below.
                    accounts = ((MessageList) response.getSerializable(
                            "com.dortevik.intent.extra.STATEMENT_ACCOUNT_LIST")).messages;

                    // A response with no messages becomes an empty list, so the loop and the
                    // adapter still work.
                    if (accounts == null) accounts = new ArrayList<>();

                    for (int i = 0; i < accounts.size(); i++) {
                        // Seeds each account with the attachments that came in the list response.
                        // If that value is null, the first click on the group fetches them.
                        statementsByAccount.put(accounts.get(i).sender, accounts.get(i).attachments);
                        refreshAccount(accounts.get(i));
                    }

                    dataLoaded = true;
                    refreshAdapter();
                } else if (result == 201)
                    showErrorDialog(response.getString(Intent.EXTRA_TEXT), true);

                break;

            case 2: {
                if (result == 200) {
                    // The statements are still stored and shown even when the snackbar reports
                    // that there are none.
                    StatementAccount statementAccount = (StatementAccount) response.getSerializable(
                            "com.dortevik.intent.extra.STATEMENT_ACCOUNT");

                    if (statementAccount.attachments == null || statementAccount.attachments.size() == 0) {
                        showSnackbar(ResourceProvider.instance.getText(R.string.alias_statements_no_statements_for_this_account_message_txt));
                    }

                    //If the statements are properly mapped to the accounts in the query
                    //Update the statements
                    if (statementsByAccount.containsKey(statementAccount.sender))
                        statementsByAccount.put(statementAccount.sender,
                                statementAccount.attachments);

                    // refreshAccount reads from statementsByAccount, not from statementAccount, so
                    // it shows whatever the map now holds for that sender.
                    refreshAccount(statementAccount);
                } else if (result == 201)
                    showErrorDialog(response.getString(Intent.EXTRA_TEXT), true);

                break;
            }

            case 3:

                switch (result) {
                    case 200:

                        // This relies on the key having been created in the child click listener
                        // before the fetch was made.
                        final Attachment statement = ((ObjectKey<Attachment>) pendingStatement).get();

                        // mimeType chooses the path, ignoring case. "PDF" leads to the save
                        // dialog, "URL" to a disclaimer and then the external browser activity,
                        // and any other type does nothing.
                        if (statement.mimeType.equalsIgnoreCase("PDF")) {
                            // The save dialog appears only if checkAccess returns true for
                            // storage. 517 is the only id that showSaveStatementDialog acts on.
                            if (((BaseActivity) getActivity()).checkAccess(PermissionType.STORAGE, R.id.btn_statements))
                                showSaveStatementDialog(517);

                        } else if (statement.mimeType.equalsIgnoreCase("URL")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // The disclaimer cannot be cancelled, so the user has to pick one of
                            // the two buttons.
                            builder.setMessage(ResourceProvider.instance.getText(R.string.alias_statements_externalurl_disclaimer_txt)).setCancelable(false);
                            builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt),
                                    (dialogInterface, i) -> {
                                        String statementURL = statement.url;
                                        Intent urlIntent = new Intent(getActivity(), ExternalUrlActivity.class);
                                        urlIntent.putExtra("com.dortevik.extra.URL", statementURL);
                                        urlIntent.putExtra("com.dortevik.extra.URL_METHOD", "EXTERNAL");
                                        startActivity(urlIntent);
                                    });
                            builder.setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt),
                                    (dialogInterface, i) -> {
                                        // do nothing
                                    });
                            builder.create().show();
                        }
                        break;

                    case 201:
                        showErrorDialog(response.getString(Intent.EXTRA_TEXT), true);
                        break;

                    default:
                        break;
                }

                break;

            // A successful result here needs no action; only failures are shown.
            case 4: {
                switch (result) {

                    case 200:
                        break;

                    case 201:
                        showErrorDialog(response.getString(Intent.EXTRA_TEXT), true);
                        break;

                    default:
                        break;
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Points the adapter at the current accounts list and appends each sender to groupKeys before
     * notifying.
     */
    public final void refreshAdapter() {
        adapter.accounts = accounts;
        for (StatementAccount msg : adapter.accounts) {
            adapter.groupKeys.add(msg.sender);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the map's entry for this sender into the adapter's children. A missing entry is
     * stored there as null.
     */
    public final void refreshAccount(StatementAccount account) {

        ArrayList<Attachment> tempList;
        String accountNumber = account.sender;

        tempList = statementsByAccount.get(accountNumber);
        adapter.childrenByGroup.put(accountNumber, tempList);
        adapter.notifyDataSetChanged();

    }

    /**
     * Builds the path Downloads/statement.<sender>.<name>.pdf, with every character outside A-Z,
     * a-z and 0-9 removed from the name. For example, sender "4411" and name "Q1 Summary-A" give
     * statement.4411.Q1SummaryA.pdf.
     */
    public final File downloadFileFor(final Attachment statement) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                StringUtils.newBuilder("statement.").append(accounts.get(selectedGroup).sender).append(".")
                        .append(statement.name.replaceAll("[^A-Za-z0-9]", "")).append(".pdf").toString());
    }

    /**
     * Any id other than 517 shows nothing and returns null.
     */
    public Dialog showSaveStatementDialog(int id) {
        if ((id == 517)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceProvider.instance.getText(R.string.alias_global_usermsgtitlewarning_txt));
            builder.setMessage(ResourceProvider.instance.getText(R.string.alias_statements_usrmsgconfirmsave_txt));
            builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt),
                    (dialogInterface, i) -> {
                        Analytics.getReporter().logLevel(1782);
                        final Attachment statement = ((ObjectKey<Attachment>) pendingStatement).get();
                        final File downloadFile = downloadFileFor(statement);

                        final File parentDir = downloadFile.getParentFile();
                        // mkdir succeeds only when Downloads did not exist yet. didMkdir records
                        // whether this call created it, so a failure removes only a directory made
                        // here.
                        final boolean didMkdir = parentDir != null && parentDir.mkdir();

                        // try-with-resources closes the stream on both success and failure.
                        try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(downloadFile))) {
                            fos.write(statement.data);

                        } catch (IOException e) {
                            // Deletes any partly written file, so a later click does not find a
                            // broken file and open it.
                            downloadFile.delete();

                            if (didMkdir) {
                                parentDir.delete();
                            }
                            showErrorDialog(ResourceProvider.instance.getText(R.string.alias_statements_usrmsgsavefailed_txt), false);
                            return;
                        }

                        // The viewer is opened only after the write has succeeded.
                        openPdf(downloadFile);
                    });
            builder.setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt),
                    (dialogInterface, i) -> {
                        Analytics.getReporter().logLevel(1783);
                    });

            // A cancel by the back button or an outside touch logs the same event as the negative
            // button.
            final AlertDialog dialog = builder.create();

            dialog.setOnCancelListener(dialogInterface -> {
                Analytics.getReporter().logLevel(1783);
            });

            dialog.show();
            return dialog;
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // isRemoving is true only when the fragment is really going away. The key is kept through
        // detaches caused by configuration changes, since the instance is retained.
        if (isRemoving()) {
            if (pendingStatement != null) {
                ((ObjectKey<Attachment>) pendingStatement).remove();
            }
        }

    }

    public final void openPdf(final File file) {
        // A FileProvider content URI is used instead of a file URI. The authority must match a
        // provider declared by the app.
        final Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                "com.dortevik.pioneer.fileprovider", file);
        final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

        pdfIntent.setDataAndType(uri, "application/pdf");
        // Grants the receiving viewer read access to the content URI.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // There are no PDF viewer apps available to handle our intent; notify the user
        if (getActivity().getPackageManager().queryIntentActivities(pdfIntent, 0).isEmpty()) {
            // Checking first avoids the ActivityNotFoundException that startActivity would throw
            // when no viewer exists.
            showErrorDialog(ResourceProvider.instance.getText(R.string.alias_statements_usrmsgnoviewer_txt), false);
            // Otherwise, start the PDF viewer to open the local PDF file
        } else {
            startActivity(pdfIntent);
        }
    }

}
