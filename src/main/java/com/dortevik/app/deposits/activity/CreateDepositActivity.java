/*
 * Collects a remote check deposit (target account, amount, and front and back photos) and hands it
 * to ConfirmDepositActivity. buildRows lays out the form and wires each image row to an
 * ImageCaptureClickListener. That listener checks camera permission, then starts a capture with
 * request code 1 (front) or 2 (back), or a preview with a retake option when the row already has
 * an image. onActivityResult routes capture results through handleCaptureResult into
 * setCapturedImage, which updates the row and the path fields that the saved instance state keeps.
 * onRowsReady refreshes stale account lists, guarded by flags that onResult clears. The done
 * button sends a Transaction with request code 3, and a success result for it deletes the image
 * files and finishes.
 */
package com.dortevik.app.deposits.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.app.check.ViewImageActivity;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.ui.base.PermissionType;
import app.deposit.capture.ButtonClickHandler;
import app.deposit.capture.CaptureIntentFactory;
import app.model.store.AccountDataStore;
import app.account.model.Account;
import app.account.model.Summarizable;
import app.account.model.TransactionType;
import app.payments.model.transaction.Transaction;
import app.alias.ResourceProvider;
import app.api.request.CustomAccountsRequest;
import app.api.request.RdcsListRequest;
import app.res.Analytics;
import text.format.MoneyFormats;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.imageinput.ImageInputFragment;
import app.core.widgets.dropdown.ComponentConfig;
import app.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Create deposit activity.
 */
public class CreateDepositActivity extends CalroNexActivity {

    /**
     * Account spinner
     */
    public SpinnerComponent<Account> accountSpinner;

    /**
     * Amount field
     */
    public CurrencyEntry amountField;

    /**
     * Front image field
     */
    public ImageInputFragment<String> frontImageField;

    /**
     * Back image field
     */
    public ImageInputFragment<String> backImageField;

    /**
     * Intent builder
     */
    public final CaptureIntentFactory imageCaptureFlow = new CaptureIntentFactory();

    /**
     * Path to stored color front image
     */
    public String frontColorImage = null;

    /**
     * Path to stored color back image
     */
    public String backColorImage = null;

    /**
     * Path to stored BW front image
     */
    public String frontBwImage = null;

    /**
     * Path to stored BW back image
     */
    public String backBwImage = null;

    /**
     * Whether or not the front image is compressed
     */
    public boolean compressFront;

    /**
     * Whether or not the back image is compressed
     */
    public boolean compressBack;

    /**
     * True when one of the RDC call is in progress
     */
    public boolean rdcRequested;

    /**
     * True when one of the primary call is in progress
     */
    public boolean primaryRequested;


    /**
     * The row container must be registered before any add*Row call, so the layout and
     * setRowContainer come first. The rows are then added in the order account, amount, front
     * image, back image.
     */
    @Override
    public void buildRows() {
        setContentView(com.dortevik.pioneer.R.layout.checkdeposit);
        setRowContainer((ViewGroup) findViewById(com.dortevik.pioneer.R.id.entry_rows));

        final ResourceProvider p = ResourceProvider.instance;

        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupActionBar(this,
                p.getText(com.dortevik.pioneer.R.string.alias_dashboard_screentitlemakedeposit_txt), false);

        // The same flag is read again in onRowsReady. When it is set, the spinner gets no item
        // listener (NONE) and its items come from the custom accounts list rather than the
        // RDC-typed accounts.
        final boolean isCustomAccount = p.getBoolean(com.dortevik.pioneer.R.string.alias_deposit_use_custom_rdc_accounts_bol);

        // Account
        accountSpinner = addToAccountSpinner(p.getText(com.dortevik.pioneer.R.string.alias_dashboard_screentitledepositto_txt),
                    "deposit_account",
                    isCustomAccount ? ComponentConfig.ItemListener.NONE : ComponentConfig.ItemListener.PRIMARY);
        // The spinner list gets an extra empty item, and the text given as its label is the
        // account error string, matching how the image rows use their label fields.
        accountSpinner.setIncludeEmptyItem(true);
        accountSpinner.setLabelText(p.getText(com.dortevik.pioneer.R.string.alias_deposit_account_error_txt));

        // Amount
        amountField = addCurrencyRow(
                p.getText(com.dortevik.pioneer.R.string.alias_deposit_makedepositlabelamount_txt),
                "amount");

        final TextView disclaimerView = (TextView) findViewById(com.dortevik.pioneer.R.id.disclaimer);
        // The resource stores line breaks as the two characters backslash and n. For example,
        // "First\\nSecond" is shown on two lines after the replace.
        disclaimerView.setText(p.getText(com.dortevik.pioneer.R.string.alias_deposit_disclaimer_txt)
             .replace("\\n", "\n"));
        StringUtils.applyTextColor(p, com.dortevik.pioneer.R.string.alias_deposit_disclaimer_col,
                                        disclaimerView);

        // Front image
        final rx.functions.Func1<CaptureIntentFactory.CaptureSide, Intent> intentFactory = imageCaptureFlow.createCaptureIntent(p);

        // One intent factory is built once and shared by both image rows. Each listener passes its
        // own side to it at click time.
        frontImageField = addImageRow(p.getText(com.dortevik.pioneer.R.string.alias_deposit_makedepositlabelfront_txt),
                "button_front", RowType.IMAGE_CAPTURE);
        frontImageField.setHint(p.getText(com.dortevik.pioneer.R.string.alias_io_form_click_hint_txt));
        // The listener is kept on the fragment's clickListener field. It is also set on the view
        // when getView returns one; a null view skips only that second step.
        final ImageCaptureClickListener frontListener =
                new ImageCaptureClickListener(CaptureIntentFactory.CaptureSide.FRONT, intentFactory);
        frontImageField.clickListener = frontListener;
        final View frontView = frontImageField.getView();
        if (frontView != null) {
            frontView.setOnClickListener(frontListener);
        }
        // The label holds the front image error text, and ButtonClickHandler is added to the row's
        // validators alongside it.
        frontImageField.label = p.getText(com.dortevik.pioneer.R.string.alias_deposit_image_front_error_txt);
        frontImageField.validators.add(new ButtonClickHandler(frontImageField));

        // Back image
        backImageField = addImageRow(p.getText(com.dortevik.pioneer.R.string.alias_deposit_makedepositlabelback_txt),
                "button_back", RowType.IMAGE_CAPTURE);
        // Mirrors the front row with the BACK side, back labels, and back error text.
        backImageField.setHint(p.getText(com.dortevik.pioneer.R.string.alias_io_form_click_hint_txt));
        final ImageCaptureClickListener backListener =
                new ImageCaptureClickListener(CaptureIntentFactory.CaptureSide.BACK, intentFactory);
        backImageField.clickListener = backListener;
        final View backView = backImageField.getView();
        if (backView != null) {
            backView.setOnClickListener(backListener);
        }
        backImageField.label = p.getText(com.dortevik.pioneer.R.string.alias_deposit_image_back_error_txt);
        backImageField.validators.add(new ButtonClickHandler(backImageField));

    }

    /**
     * Handles capturing a single side of the check. The returned intent is
     * converted to an image path; when that path is not null, it is stored
     * for the captured side.
     *
     * @param resultCode Activity result code. Only OK or 1 are processed.
     * @param side FRONT or BACK
     * @param data Intent output returned by the capture
     */
    public final void handleCaptureResult(final int resultCode, final CaptureIntentFactory.CaptureSide side, final Intent data) {
        // Only RESULT_OK (-1) and the extra code 1 go on. RESULT_CANCELED (0) and every other code
        // return without changing any stored image.
        switch (resultCode) {
            // result was canceled
            case Activity.RESULT_CANCELED:
                // do nothing
                return;
            // result was OK or 1
            case Activity.RESULT_OK:
            case 1:
                break;
            default:
                return;
        }

        // The event logged is the side's secondaryId; the click listener logs primaryId for the
        // same side.
        Analytics.getReporter().logLevel(side.secondaryId);

        // Convert the intent to an image path
        final String imagePath = imageCaptureFlow
                .createResultHandler(ResourceProvider.instance, this, side).call(data);

        // A null path from the result handler leaves the previous image and path fields as they
        // were. A non-null path is always stored as a color image here, so this call never sets
        // the BW fields.
        if (imagePath != null) {
            final boolean isFront = side == CaptureIntentFactory.CaptureSide.FRONT;
            setCapturedImage(isFront, true, imagePath);
        }
    }

    /**
     * Request codes 1 and 2 come from ImageCaptureClickListener for the front and back sides. Code
     * 3 comes from the done button's ConfirmDepositActivity. Any other code goes to the
     * superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        CaptureIntentFactory.CaptureSide side;

        switch (requestCode) {
            case 1:
                side = CaptureIntentFactory.CaptureSide.FRONT;
                handleCaptureResult(resultCode, side, data);
                break;
            case 2:
                side = CaptureIntentFactory.CaptureSide.BACK;
                handleCaptureResult(resultCode, side, data);
                break;
            case 3:
                switch (resultCode) {
                    // ConfirmDepositActivity returns 1 after a 200 response. The listed paths are
                    // deleted, skipping nulls, and result 1 with the returned data is passed on to
                    // this screen's caller before finishing.
                    case 1:
                        // CLEAN UP FILES WHEN CONFIRMATION RETURNS A SUCCESS
                        for (final String path : Arrays.asList(
                                frontImageField.getAnswer(),
                                backImageField.getAnswer(),
                                frontColorImage)) {
                            if (path != null) {
                                // Note: the API only allows deletion of application-specific files,
                                //       thus we don't need to worry about deleting user files.
                                deleteFile(path);
                            }
                        }
                        // propagate the result
                        setResult(1, data);
                        finish();
                        return;
                    // Any other confirmation result leaves the form and its images in place so the
                    // user can edit and confirm again.
                    default:
                        return;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onResult(final int callId, final int responseCode, final Bundle dataContainer) {
        // The superclass sees every result first. Call 1 is the list request started in
        // onRowsReady under primaryRequested, and call 3 is the custom accounts request under
        // rdcRequested. Each clears its own flag whatever the response code.
        super.onResult(callId, responseCode, dataContainer);

        switch (callId) {
            // Call ID is for primary accounts list
            case 1:
                primaryRequested = false;
                if (responseCode == 201) {
                    showPersistentError(dataContainer.getString(Intent.EXTRA_TEXT));
                }
                break;
            // Call ID is for RDC accounts list
            case 3:
                rdcRequested = false;
                switch (responseCode) {
                    case 200:
                        // On 200 the store's custom accounts are set only if the spinner is still
                        // null or empty, so a list already set by onRowsReady is kept.
                        if (accountSpinner.getItems() == null || accountSpinner.getItems().isEmpty()) {
                            accountSpinner.setItems(App.instance.getListener().customAccounts.value);
                        }
                        break;
                    case 201:
                        final String errorMsg = dataContainer.getString(Intent.EXTRA_TEXT);
                        showPersistentError(errorMsg);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // While either flag is still true, the progress dialog is shown. Example: call 1 returns
        // first while rdcRequested is still true, so the dialog stays up until call 3 arrives.
        if (primaryRequested || rdcRequested) {
            showProgressDialog(104);
        }
    }

    @Override
    public void onRowsReady(boolean viewCreated) {
        // Runs each time the rows are ready. List requests are only started when viewCreated is
        // true, but the spinner items and the selection subscription are set up on every call.
        final AccountDataStore store = App.instance.getListener();
        final ResourceProvider p = ResourceProvider.instance;
        final boolean isCustomAccount = p.getBoolean(com.dortevik.pioneer.R.string.alias_deposit_use_custom_rdc_accounts_bol);

        // Refresh the account lists that are marked for refresh.
        if (viewCreated) {
            // A list is requested only when the store marks it stale and no request for it is
            // already outstanding. ConfirmDepositActivity sets deposits.stale after a successful
            // submission.
            if (store.deposits.stale && !primaryRequested) {
                primaryRequested = true;
                getCallManager().loadRequest(
                        false,
                        new RdcsListRequest(),
                        false);
            }
            // The custom accounts request is made only when the custom-account flag is set, so
            // rdcRequested stays false otherwise.
            if (isCustomAccount && store.customAccounts.stale && !rdcRequested) {
                rdcRequested = true;
                getCallManager().loadRequest(
                        false,
                        new CustomAccountsRequest(),
                        false);
            }
        }

        final List items;
        // The items are taken from the store as it is now. With custom accounts they may still be
        // empty until call 3 returns, which is why onResult fills an empty spinner.
        if (isCustomAccount) {
            // the custom RDC accounts
            items = store.customAccounts.value;
        }
        else {
            // just the RDC accounts
            items = store.getItemsByTypeForAccount(TransactionType.RDC);
        }

        accountSpinner.setInfoTextColor(
                p.getColor(com.dortevik.pioneer.R.string.alias_io_form_additional_info_color_txt).intValue());
        accountSpinner.setItems(items);
        // display the deposit limit of the selected account
        accountSpinner.getSelectionObservable()
            .map(new rx.functions.Func1() {
                @Override
                public Object call(final Object o) {
                    final Account account = (Account) o;
                    return account instanceof Summarizable ? (Summarizable) account : null;
                }
            })
            .subscribe(new rx.functions.Action1() {
                @Override
                public void call(final Object o) {
                    final Summarizable selection = (Summarizable) o;
                    // Example: a selection whose getAmount is non-null gets the limit label
                    // template formatted in the app locale with MoneyFormats.formatAmount of that
                    // amount. A null selection or null amount falls through to clear the text.
                    if (selection != null) {
                        // This assumes every Summarizable selection here is an account list item.
                        final app.account.model.Transaction rdcAccount = (app.account.model.Transaction) selection;
                        if (rdcAccount.getAmount() != null) {
                            final String msg = String.format(
                                    Analytics.getLocale(),
                                    p.getText(com.dortevik.pioneer.R.string.alias_deposit_limit_label_txt),
                                    MoneyFormats.formatAmount(rdcAccount.getAmount()));
                            accountSpinner.setInfoText(msg);
                            return;
                        }
                    }
                    // clear the info text when there's no limit to show.
                    accountSpinner.setInfoText(null);
                }
            });
    }

    /**
     * Handles the new image.
     *
     * @param isFront Whether or not the front image is being captured.
     * @param isColor Whether or not the image is in color.
     * @param newImage New image data.
     */
    public void setCapturedImage(final boolean isFront, final boolean isColor, final String newImage) {

        // Marks the chosen side for compression and picks its row. isColor decides whether the
        // row's own image changes or only a stored path field does.
        final ImageInputFragment<String> inputTarget;
        if (isFront) {
            compressFront = true;
            inputTarget = frontImageField;
        } else {
            compressBack = true;
            inputTarget = backImageField;
        }

        // UI update
        if (isColor) {
            // A color image is written into the fragment's arguments under "payload" and shown
            // through setImagePath. Its path is also kept in the color field that the done button
            // later puts in the Transaction.
            inputTarget.getArguments().putSerializable("payload", newImage);
            inputTarget.setImagePath(newImage);
            // Overwrite variables for saved state
            if (isFront) {
                frontColorImage = newImage;
            } else {
                backColorImage = newImage;
            }
        }
        // Overwrite variables for saved state
        else if (isFront) {
            // A BW image leaves the row as it is and only updates the BW path field, which becomes
            // the category or merchant of the deposit.
            frontBwImage = newImage;
        } else {
            backBwImage = newImage;
        }

    }

    @Override
    public ScrollView getScrollView() {
        // Both lookups use ids from the checkdeposit layout set in buildRows, so they return null
        // until that layout is in place.
        return (ScrollView) findViewById(com.dortevik.pioneer.R.id.scroll_view);
    }

    @Override
    public MaterialButton getDoneButton() {
        return (MaterialButton) findViewById(com.dortevik.pioneer.R.id.nextbtn);
    }

    @Override
    public void bindDoneButton(final MaterialButton doneButton) {
        // A click logs a reporter event and builds the deposit only when scrollToFirstInvalid
        // returns true.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(final View v) {
                Analytics.getReporter().logLevel(1149);
                if (scrollToFirstInvalid()) {
                    final Transaction deposit = new Transaction();
                    deposit.account = accountSpinner.getValue();
                    deposit.amount = amountField.getAmount();
                    // save the image paths in the deposit
                    deposit.status = frontColorImage;
                    // ConfirmDepositActivity relies on this mapping: status and reference are the
                    // front and back color paths it displays, and category and merchant carry the
                    // BW paths.
                    deposit.reference = backColorImage;
                    deposit.category = frontBwImage;
                    deposit.merchant = backBwImage;

                    // The extra key must match the one ConfirmDepositActivity reads. Request code
                    // 3 routes its result to the cleanup branch in onActivityResult.
                    startActivityForResult(
                            new Intent(CreateDepositActivity.this, ConfirmDepositActivity.class)
                                    .putExtra("com.dortevik.extra.DEPOSIT", deposit),
                            3);
                }
            }
        });

    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // The keys must match onSaveInstanceState. A missing key gives a null path or false for a
        // flag, as Bundle's getters do.
        super.onRestoreInstanceState(savedInstanceState);

        frontColorImage = savedInstanceState.getString("com.dortevik.intent.extra.SLOT_FRNT_COLOR_EXTRA");
        backColorImage = savedInstanceState.getString("com.dortevik.intent.extra.SLOT_BACK_COLOR_EXTRA");
        frontBwImage = savedInstanceState.getString("com.dortevik.intent.extra.SLOT_FRNT_BW_EXTRA");
        backBwImage = savedInstanceState.getString("com.dortevik.intent.extra.SLOT_BACK_BW_EXTRA");
        compressFront = savedInstanceState.getBoolean("com.dortevik.intent.extra.COMPRESS_FRNT");
        compressBack = savedInstanceState.getBoolean("com.dortevik.intent.extra.COMPRESS_BACK");

    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Keeps the four image paths and the compress flags so captured images survive recreation
        // of the activity.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("com.dortevik.intent.extra.SLOT_FRNT_COLOR_EXTRA", frontColorImage);
        savedInstanceState.putString("com.dortevik.intent.extra.SLOT_BACK_COLOR_EXTRA", backColorImage);
        savedInstanceState.putString("com.dortevik.intent.extra.SLOT_FRNT_BW_EXTRA", frontBwImage);
        savedInstanceState.putString("com.dortevik.intent.extra.SLOT_BACK_BW_EXTRA", backBwImage);
        savedInstanceState.putBoolean("com.dortevik.intent.extra.COMPRESS_FRNT", compressFront);
        savedInstanceState.putBoolean("com.dortevik.intent.extra.COMPRESS_BACK", compressBack);
    }

    /**
     * Checks the permission for camera.
     * If granted, take the photo; otherwise show the rationale
     * or request the permission.
     */
    public final class ImageCaptureClickListener implements View.OnClickListener {

        /**
         * Side
         */
        public final CaptureIntentFactory.CaptureSide side;

        /**
         * Intent factory
         */
        public final rx.functions.Func1<CaptureIntentFactory.CaptureSide, Intent> intentFactory;

        /**
         * @param side side to capture
         * @param intentFactory factory for intents
         */
        public ImageCaptureClickListener(final CaptureIntentFactory.CaptureSide side,
                final rx.functions.Func1<CaptureIntentFactory.CaptureSide, Intent> intentFactory) {
            this.side = side;
            this.intentFactory = intentFactory;
        }

        @Override
        public void onClick(final View v) {

            // With CAMERA granted a capture or preview starts. Otherwise no intent is launched on
            // this click.
            if (ContextCompat.checkSelfPermission(CreateDepositActivity.this,
                    android.Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {

                Analytics.getReporter().logLevel(side.primaryId);

                // capture an image
                final ImageInputFragment<String> fragment = side == CaptureIntentFactory.CaptureSide.FRONT ? frontImageField : backImageField;
                // The capture intent is built even when a preview opens, because the preview
                // receives it as the retake intent.
                Intent captureIntent = intentFactory.call(side);

                // open preview if view already has an image
                if (fragment.getValue() != null) {
                    // When the row already has a value, ViewImageActivity opens instead, given the
                    // row's answer as the image file name plus the capture intent for a retake.
                    captureIntent = new Intent(CreateDepositActivity.this, ViewImageActivity.class)
                            .putExtra("IMAGE_FILE_NAME", fragment.getAnswer())
                            .putExtra("com.dortevik.extra.RETAKE_INTENT", captureIntent);
                }

                // Request code 1 for FRONT and 2 for BACK match onActivityResult, so preview and
                // capture results both reach handleCaptureResult for the right side.
                startActivityForResult(captureIntent,
                        side == CaptureIntentFactory.CaptureSide.FRONT
                                ? 1
                                : 2
                );

            }
            // permission not granted or permission denied
            else {
                // When the rationale should be shown, a settings snackbar with the camera text
                // appears. Otherwise the system permission request runs with
                // PermissionType.CAMERA's ordinal as its request code.
                if (ActivityCompat.shouldShowRequestPermissionRationale(CreateDepositActivity.this,
                        android.Manifest.permission.CAMERA)) {
                    // permission denied; show snackbar with info
                    showSettingsSnackbar(
                            ResourceProvider.instance.getText(com.dortevik.pioneer.R.string.alias_permission_camera_rationale_new_deposit_txt),
                            true);
                } else {
                    // permission not granted; request it
                    ActivityCompat.requestPermissions(CreateDepositActivity.this,
                            new String[]{android.Manifest.permission.CAMERA},
                            PermissionType.CAMERA.ordinal());
                }
            }

        }

    }
}
