/*
 * Shows check reorder data fetched from the server and lets the user confirm a reorder for one
 * account. onContentReady sets up the layout and sends GetChecksTask only on a fresh start.
 * onResult stores the returned TransferList in reorderContexts and calls populateItems, which
 * either loads the first entry into the WebView (format url or html) or inflates one card per
 * entry into itemsContainer. Tapping a card's order button opens dialog 503; its extras travel
 * through onPrepareDialog as a tag on the message view, so the positive button can pass them to
 * submitReorder. After a successful order the cards are cleared and the list is requested again,
 * and reorderContexts is kept across saved instance state.
 */
package com.dortevik.app.check;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;

import app.api.request.GetChecksTask;
import app.api.request.OrderChecksRequest;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.res.Analytics;
import web.IntentWebViewClient;
import app.eform.dialog.EformDialogFragment;
import app.payments.model.transfer2.TransferList;
import app.payments.model.transfer2.Transfer;
import app.payments.parser.PaymentJsonParser;
import app.net.api.ApiClient;
import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import com.bumptech.glide.Glide;

import java.util.HashMap;

public class CheckReorderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parent for the cards built in list mode, assigned in onContentReady; populateItems clears it
     * before adding cards.
     */
    public ViewGroup itemsContainer;
    /**
     * Last list from onResult or from restored state. While it is null, populateItems draws
     * nothing, and it is the only data onSaveInstanceState stores.
     */
    public TransferList reorderContexts;

    /**
     * Picks the display mode from the first transfer only. Format "url" loads a page into the
     * WebView, "html" renders the transfer's inline markup, and anything else, including a null
     * format or an empty list, rebuilds itemsContainer with one card per transfer. In both WebView
     * modes the later transfers are not shown.
     */
    public final void populateItems() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Returns before anything is drawn when no result has arrived yet, or when the saved state
        // held no list.
        if (reorderContexts == null)
            return;

        ViewGroup item;
        // ctx is null for an empty list, and each branch below tests size() > 0 before reading
        // ctx, so the null is never dereferenced.
        Transfer ctx = reorderContexts.transfers.isEmpty() ? null : reorderContexts.transfers.get(0);
        String url;
        String html;
        ResourceProvider res = ResourceProvider.instance;

        if (reorderContexts.transfers.size() > 0 && ctx.format != null && ctx.format.equalsIgnoreCase("url")) {
            WebView view = (WebView) findViewById(R.id.webView);
            view.setVisibility(View.VISIBLE);
            url = res.getStringUri(ctx.url).toString();
            // Clients and settings are applied before the first load, so the page already runs
            // with JavaScript and the custom client.
            configureWebView(view);
            // A method of POST, in any letter case, sends the parsed form parameters; a null or
            // any other method loads the URL directly.
            if (reorderContexts.transfers.size() > 0 && ctx.method != null && ctx.method.equalsIgnoreCase("POST")) {
                HashMap<String, String> params = new HashMap<>();
                // Worked example: {"a":"1","b":"x,y"} loses its braces, then splits only on commas
                // followed by an even number of quotes, which means commas outside quoted text.
                // That gives "a":"1" and "b":"x,y". A null params string gives an empty array.
                String[] nameValuePairs = ctx.params == null ? new String[0]
                        : ctx.params.replaceAll("\\{", "").replaceAll("\\}", "").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                if (nameValuePairs.length > 0) {
                    for (String nameValuePair : nameValuePairs) {
                        // Quotes are removed and the pair is split at the first colon only, so
                        // "b":"x,y" becomes key b and value x,y, and a value containing colons
                        // stays whole. A piece with no colon, such as the single empty piece from
                        // an empty string, is skipped, and a repeated key keeps its last value.
                        String[] nameValueParams = nameValuePair.replaceAll("\"", "").split(":", 2);
                        if (nameValueParams.length == 2) {
                            params.put(nameValueParams[0], nameValueParams[1]);
                        }
                    }
                }
                // The map, possibly empty, is handed to ApiClient.postParams together with the
                // view and the resolved URL.
                ApiClient.postParams(view, url, params);
            } else {
                view.loadUrl(url);
            }

        } else if (reorderContexts.transfers.size() > 0 && ctx.format != null && ctx.format.equalsIgnoreCase("html")) {
            WebView view = (WebView) findViewById(R.id.webView);
            view.setVisibility(View.VISIBLE);
            html = ctx.html;
            configureWebView(view);
            // The inline markup is rendered as UTF-8 text/html with a null base URL and no history
            // URL.
            view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            // Clearing first stops repeated calls, such as a new result or restored state, from
            // stacking duplicate cards.
            itemsContainer.removeAllViews();

            for (Transfer rctx : reorderContexts.transfers) {
                // Each card is a fresh LinearLayout with the row layout inflated into it, so the
                // findViewById calls below search only this card.
                item = new LinearLayout(this);
                inflater.inflate(R.layout.view_check_reorder, item, true);

                Glide.with(this).load(res.getImageUri(rctx.checkImageUrl))
                        .into((ImageView) item.findViewById(R.id.check_image));
                TextView checkStyle = (TextView) item.findViewById(R.id.check_style);
                checkStyle.setText(res.getText(R.string.alias_checkreorder_labelcurrentcheckstyle_txt));
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_accountnumbercolor_txt));

                checkStyle = (TextView) item.findViewById(R.id.account_name);
                checkStyle.setText(res.getText(R.string.alias_checkreorder_labelaccountnumber_txt));
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_accountnumbercolor_txt));

                checkStyle = (TextView) item.findViewById(R.id.account_num);
                checkStyle.setText(rctx.accountIdFormatted);
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_accountnumbercolor_txt));

                MaterialButton button = (MaterialButton) item.findViewById(R.id.btn_reorder);
                button.setText(res.getText(R.string.alias_checkreorder_orderbutton_txt));
                // A disabled button gets no clicks, so when enableOrderNow is false the
                // confirmation dialog cannot open for that account.
                button.setEnabled(rctx.enableOrderNow);
                // The transfer rides on the button as its tag; onClick reads accountNumber and
                // cost back from it.
                button.setTag(rctx);
                button.setOnClickListener(this);
                button.setContentDescription(PaymentJsonParser.formatWithSpacedDigits(button.getText().toString(), rctx.accountIdFormatted));

                checkStyle = (TextView) item.findViewById(R.id.label_address);
                checkStyle.setText(res.getText(R.string.alias_checkreorder_labeladdress_txt));
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));

                checkStyle = (TextView) item.findViewById(R.id.address_1);
                checkStyle.setText(rctx.address1);
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                // Each address line is hidden when null or empty, so blank lines take up no space.
                checkStyle.setVisibility(rctx.address1 != null
                        && rctx.address1.length() > 0 ? View.VISIBLE
                        : View.GONE);

                checkStyle = (TextView) item.findViewById(R.id.address_2);
                checkStyle.setText(rctx.address2);
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                checkStyle.setVisibility(rctx.address2 != null
                        && rctx.address2.length() > 0 ? View.VISIBLE
                        : View.GONE);
                checkStyle = (TextView) item.findViewById(R.id.address_3);
                checkStyle.setText(rctx.address3);
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                checkStyle.setVisibility(rctx.address3 != null
                        && rctx.address3.length() > 0 ? View.VISIBLE
                        : View.GONE);
                checkStyle = (TextView) item.findViewById(R.id.address_4);
                checkStyle.setText(rctx.address4);
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                checkStyle.setVisibility(rctx.address4 != null
                        && rctx.address4.length() > 0 ? View.VISIBLE
                        : View.GONE);

                checkStyle = (TextView) item.findViewById(R.id.city_state_zip);
                checkStyle.setText(rctx.city + ", " + rctx.state + " " + rctx.zip);
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                // The line shows only when city, state and zip are all non-null and non-empty. For
                // example, city Avon, state OH and an empty zip stay hidden even though the text
                // was set.
                checkStyle.setVisibility(rctx.city != null
                        && rctx.state != null
                        && rctx.zip != null
                        && rctx.city.length() > 0
                        && rctx.state.length() > 0
                        && rctx.zip.length() > 0 ? View.VISIBLE
                        : View.GONE);

                checkStyle = (TextView) item.findViewById(R.id.label_date_of_last_order);
                checkStyle.setText(res.getText(R.string.alias_checkreorder_labeldate_txt));
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                checkStyle = (TextView) item.findViewById(R.id.date_of_last_order);
                checkStyle.setText(rctx.dateOfLastOrder);
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                checkStyle = (TextView) item.findViewById(R.id.label_order_status);
                checkStyle.setText(res.getText(R.string.alias_checkreorder_labelstatus_txt));
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                checkStyle = (TextView) item.findViewById(R.id.order_status);
                checkStyle.setText(rctx.orderStatus);
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                checkStyle = (TextView) item.findViewById(R.id.cost_per_box);
                // The cost string is shown as stored, followed by a space and the configured
                // suffix text.
                checkStyle.setText(rctx.cost + " " + res.getText(R.string.alias_checkreorder_labelamountaccessory_txt));
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));
                checkStyle = (TextView) item.findViewById(R.id.disclaimer);
                checkStyle.setText(res.getText(R.string.alias_checkreorder_disclaimer_txt));
                checkStyle.setTextColor(res.getColor(R.string.alias_checkreorder_labeltextcolor_txt));

                // Every card gets its own DrawableLoader call with the header background alias.
                new DrawableLoader().loadBackground(item, R.string.alias_checkreorder_accountheaderbackground_img, null);

                // Cards are added in list order, so the screen order matches the server list.
                itemsContainer.addView(item);
            }
        }
    }

    /**
     * Layout and itemsContainer are set on every call, but the request goes out only when state is
     * null. After recreation the list comes back through onRestoreInstanceState instead.
     */
    @Override
    public void onContentReady(Bundle state) {
        setContentView(R.layout.activity_check_reorder);
        Analytics.loadActivityBackground(this, R.string.alias_checkreorder_background_img);
        Analytics.setupActionBar(this,
                ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlecheckreorder_txt),
                false);

        itemsContainer = (ViewGroup) findViewById(R.id.items);

        if (state != null)
            return;

        itemsContainer.removeAllViews();
        getCallManager().loadRequest(false, new GetChecksTask(), false);
    }

    /**
     * Only the reorder buttons are handled here; every other click is passed to
     * SpringboardClickHandler.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_reorder) {
            Analytics.getReporter().logLevel(1705);
            // The account number is what submitReorder later sends, and the cost is only shown in
            // the confirmation text.
            Bundle extras = new Bundle();
            extras.putString("com.dortevik.extra.ACCOUNT_NUMBER", ((Transfer) view.getTag()).accountNumber);
            extras.putString("com.dortevik.extra.COST", ((Transfer) view.getTag()).cost);
            // Managed dialogs call onCreateDialog once per id and onPrepareDialog before each
            // showing, and both receive these extras.
            showDialog(503, extras);
        } else {
            new SpringboardClickHandler(this).onClick(view);
        }
    }

    /**
     * The dialog is built once and reused, so the message set here is replaced on each showing by
     * onPrepareDialog.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle extras) {
        switch (id) {
            case 503:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String msg = getString(R.string.confirm_check_reorder);
                builder.setMessage(msg);
                builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonagreementaccept_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.getReporter().logLevel(1704);
                        // The listener is created only once, so it cannot capture the bundle of a
                        // later tap. It reads the current bundle from the tag that onPrepareDialog
                        // put on the message view.
                        Bundle data = (Bundle) ((AlertDialog) dialog).findViewById(android.R.id.message).getTag();
                        CheckReorderActivity.submitReorder(CheckReorderActivity.this, data);
                    }
                });
                // Decline has no listener and only dismisses the dialog.
                builder.setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonagreementdecline_txt), null);

                return builder.create();

            default:
                return super.onCreateDialog(id, extras);
        }
    }

    /**
     * Runs before every showing of dialog 503, so the reused dialog always reflects the button
     * that was just tapped.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle data) {
        switch (id) {
            case 503:
                // The string resource is formatted with three configured texts and the cost, then
                // parsed as HTML so any markup in them is styled.
                String msg = getString(R.string.confirm_check_reorder, ResourceProvider.instance.getText(R.string.alias_checkreorder_usermsgtitleorderconfirm_txt),
                        ResourceProvider.instance.getText(R.string.alias_checkreorder_usermsgorderconfirm_txt),
                        ResourceProvider.instance.getText(R.string.alias_checkreorder_usermsgorderconfirmamount_txt),
                        data.getString("com.dortevik.extra.COST"));
                Spanned styledMsg = Html.fromHtml(msg);
                ((AlertDialog) dialog).setMessage(styledMsg);
                TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
                messageTextView.setGravity(Gravity.CENTER);
                // Must be set on every prepare; otherwise the positive button would submit the
                // account from an earlier tap.
                dialog.findViewById(android.R.id.message).setTag(data);
                break;

            default:
                break;
        }
        super.onPrepareDialog(id, dialog, data);
    } // onPrepareDialog

    /**
     * Every result first dismisses progress dialogs; request codes and statuses not listed below
     * are ignored.
     */
    @Override
    public void onResult(int requestCode, int status, Bundle resultData) {
        super.onResult(requestCode, status, resultData);

        dismissAllProgressDialogs();

        switch (requestCode) {
            case 1: {
                switch (status) {
                    case 200:
                        // This result key differs from the key used for saved instance state.
                        reorderContexts = (TransferList) resultData.getSerializable("com.dortevik.intent.extra.REORDER_CONTEXTS");
                        populateItems();
                        break;

                    case 201:
                        String error = resultData.getString(Intent.EXTRA_TEXT);
                        // Status 201 reports its text as a persistent error, and the cards stay as
                        // they were.
                        showPersistentError(error);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 2:
                switch (status) {
                    case 200:
                        String msg = resultData.getString(Intent.EXTRA_TEXT);
                        showMessageSnackbar(msg);
                        // After a successful order the cards are cleared and the list is fetched
                        // again, so each account's status is refreshed.
                        itemsContainer.removeAllViews();
                        getCallManager().loadRequest(false, new GetChecksTask(), false);
                        break;

                    case 201:
                        String error = resultData.getString(Intent.EXTRA_TEXT);
                        showErrorMessage(error);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Redraws from the list that onSaveInstanceState stored. onContentReady skipped the fetch
     * because state was non-null, so this is the only source of data after recreation.
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        reorderContexts = (TransferList) state.getSerializable("com.dortevik.extra.REORDER_CONTEXTS");
        populateItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the data is saved, not the cards; populateItems rebuilds the cards on restore.
        outState.putSerializable("com.dortevik.extra.REORDER_CONTEXTS", reorderContexts);
    }

    /**
     * Called from the dialog's positive button. Only the account number from the extras goes into
     * OrderChecksRequest.
     */
    public static void submitReorder(CheckReorderActivity parent, Bundle data) {
        parent.getCallManager().loadRequest(false, new OrderChecksRequest(data.getString("com.dortevik.extra.ACCOUNT_NUMBER")), false);
    }

    /**
     * This method will initialize custom web view parameters.
     *
     * @param view web view
     */
    public final void configureWebView(WebView view) {
        view.setWebViewClient(new IntentWebViewClient());
        view.setWebChromeClient(new WebChromeClient());
        // JavaScript is enabled for both the url and the html mode.
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setSavePassword(false);
        view.getSettings().setSaveFormData(true);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setSupportZoom(true);
        view.getSettings().setBuiltInZoomControls(true);

        // Only in a debuggable build: WebView contents debugging is turned on process-wide by the
        // static call. The chrome client is also replaced with one whose onConsoleMessage returns
        // true, which marks each console message as handled.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            int sdkInt = Build.VERSION.SDK_INT;
            WebView.setWebContentsDebuggingEnabled(true);
            view.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    String consoleMsg = cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId();
                    return true;
                }
            });
        }
    }

    /**
     * After the base class handles the e-form dialog, this screen closes.
     */
    @Override
    public void onEformDialog(EformDialogFragment dialog) {
        super.onEformDialog(dialog);
        finish();
    }
}
