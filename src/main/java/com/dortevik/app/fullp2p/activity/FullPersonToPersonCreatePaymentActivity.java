/*
 * Builds the form for a person-to-person payment, which is a send when the transaction type is 0
 * and a request when it is 1, with an optional preset payee taken from the intent. buildRows
 * creates the rows across two containers and reads the intent extras into the transactionType,
 * payee and securityQuestionEnabled fields. onRowsReady then resets the values and, when a payee
 * is preset, swaps the editable payee and contact rows for read-only labels. The done button calls
 * submitPayment only when scrollToFirstInvalid returns true. submitPayment packs the row values
 * into a Transfer and opens FullPersonToPersonSubmitPaymentActivity with request code 1, and a
 * RESULT_OK from that screen is passed back before this one finishes.
 */
package com.dortevik.app.fullp2p.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;
import app.account.model.Account;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import app.res.Analytics;
import app.p2p.createpayment.ui.InsufficientFundsValidator;
import app.p2p.createpayment.ui.RecipientVisibilityListener;
import app.core.widgets.dropdown.ComponentConfig;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import ui.form.widget.ReadOnlyWidget;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import e.g.f.l.transfers.Recipient;
import e.g.f.l.transfers.Transfer;
import e.g.f.l.transfers.TransferMethod;
import app.util.StringUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Activity for creating a new Person to Person payment or request.  This Activity is used to capture
 * the information to send a new payment.  After entering the information needed for the transfer,
 * the submit payment Activity will be navigated to if all of the information provided by the user is valid.
 *
 * Extra "com.dortevik.extra.PAYEE" (optional): the preset payee.
 * Extra "com.dortevik.extra.TRANSACTION_TYPE" (optional): 0 to send a payment, 1 to request one.
 */
public class FullPersonToPersonCreatePaymentActivity extends CalroNexActivity {

  /**
   * {@inheritDoc}
   */
  @Override public void buildRows() {
    // The layout must be set before any findViewById or setRowContainer call below. payee is null
    // when the extra is absent, and the type defaults to 0, a send.
    setContentView(R.layout.activity_fullp2p_create_payment);
    payee = (Recipient) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
    transactionType = getIntent().getIntExtra("com.dortevik.extra.TRANSACTION_TYPE", 0);
    securityQuestionEnabled = ResourceProvider.instance.getBoolean(R.string.alias_is_p2p_security_question_enabled);

    int title;
    // Any type other than 0 or 1 throws here, before a single row is built.
    switch (transactionType) {
      case 0:
        title = R.string.alias_fullp2p_screentitlecreatepayment_txt;
        break;
      case 1:
        title = R.string.alias_fullp2p_screentitlecreaterequest_txt;
        break;
      default:
        throw new AssertionError("missing case statement in enum switch");
    }
    Analytics.loadDefaultBackground(findViewById(android.R.id.content));
    Analytics.setupActionBar(this, ResourceProvider.instance.getText(title), false);

    // Rows added from here on go into entry_rows until the container is switched to the security
    // group further down.
    setRowContainer((ViewGroup) findViewById(R.id.entry_rows));

    int payerTitle;
    int payeeTitle;
    if (transactionType == 0) {
      payerTitle = R.string.alias_fullp2p_createpaymentpayerlabel_txt;
      payeeTitle = R.string.alias_fullp2p_createpaymentpayeelabel_txt;
    }
    else {
      payerTitle = R.string.alias_fullp2p_requestpaymenttolabel_txt;
      payeeTitle = R.string.alias_fullp2p_requestpaymentfromlabel_txt;
    }
    // payeeRow is the editable payee entry and payeeLabel is its read-only twin; onRowsReady hides
    // one of the two. The label field is then overwritten with the payee-required error text, as
    // is also done for the email, phone and security rows.
    payeeRow = addNoteRow(ResourceProvider.instance.getText(payeeTitle), "external_account", RowType.PAYEE);
    payeeLabel = addBlankEntryRow(ResourceProvider.instance.getText(payeeTitle), "external_account_non_edit");
    payeeRow.label = ResourceProvider.instance.getText(R.string.alias_full_p2p_error_payee_required_txt);

    // Despite its name, this spinner holds the user's own account and carries the payer title;
    // submitPayment reads it into transfer.account.
    payeeSpinner = addToAccountSpinner(ResourceProvider.instance.getText(payerTitle), "user_account", (ComponentConfig.ItemListener) null);

    int transferMethodTitle;
    if (transactionType == 0) {
      transferMethodTitle = R.string.alias_fullp2p_createpaymenttransfermethodlabel_txt;
    }
    else {
      transferMethodTitle = R.string.alias_fullp2p_receivepaymenttransfermethodlabel_txt;
    }
    transferMethodSpinner = addSpinnerRow(ResourceProvider.instance.getText(transferMethodTitle), "method",
      new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
    // Each change of transfer method is pushed to RecipientVisibilityListener.
    transferMethodSpinner.getSelectionObservable().subscribe(new RecipientVisibilityListener(this));

    // A send lists PERSON_TO_PERSON_FROM items and a request lists PERSON_TO_PERSON_TO items, with
    // the same throwing default as the title switch.
    List<Transaction> transactions;
    switch (transactionType) {
      case 0:
        transactions = App.instance.getListener().getItemsByTypeForAccount(TransactionType.PERSON_TO_PERSON_FROM);
        break;
      case 1:
        transactions = App.instance.getListener().getItemsByTypeForAccount(TransactionType.PERSON_TO_PERSON_TO);
        break;
      default:
        throw new AssertionError("missing case statement in enum switch");
    }

    payeeSpinner.setItems(transactions);
    transferMethodSpinner.setItems(Arrays.asList(TransferMethod.values()));
    // With an empty item included, no transfer method is selected at first.
    transferMethodSpinner.setIncludeEmptyItem(true);

    // Each contact entry row is added just before its read-only label, which fixes their order on
    // screen.
    createEmailField();

    emailLabel = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentemaillabel_txt), "email_non_edit");

    createPhoneField();

    phoneLabel = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentphonelabel_txt), "phone_non_edit");


    amountRow = addCurrencyRow(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentamountlabel_txt), "amount");
    // The amount is checked against available funds, and bindAmountValidation ties that check to
    // the account spinner's selection.
    amountRow.validators.add(new InsufficientFundsValidator(this));
    Analytics.bindAmountValidation(payeeSpinner.getSelectionObservable(), amountRow);

    memoRow = addNoteRow(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentmessagelabel_txt),
      "memo", RowType.NOTE);
    // The memo row stays out of validation in every case, so it is optional even when it is shown.
    if (!isMemoEnabled()) {
      memoRow.setRowVisibility(View.GONE);
    }
    memoRow.setValidationEnabled(false);

    // The secret phrase row is left visible here; onRowsReady hides it when the feature is
    // unsupported.
    secretPhraseRow = addNoteRow(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentsecretphraselabel_txt),
      "secret", RowType.BLANK);

    // Rows added after this go into the security group's container instead of entry_rows.
    setRowContainer((ViewGroup) findViewById(R.id.security_entry_rows));
    ViewGroup securityGrp = findViewById(R.id.grp_security);
    securityQuestionRow = addNoteRow(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentsecurityquestionlabel_txt),
      "security_question", RowType.BLANK);
    securityQuestionRow.label =
      ResourceProvider.instance.getText(R.string.alias_full_p2p_error_security_question_required_txt);
    securityResponseRow = addNoteRow(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentsecurityresponselabel_txt),
      "security_response", RowType.BLANK);
    securityResponseRow.label =
      ResourceProvider.instance.getText(R.string.alias_full_p2p_error_security_response_required_txt);
    if (securityQuestionEnabled) {
      TextView securityLabel = securityGrp.findViewById(R.id.txt_label_security);
      securityLabel.setBackgroundColor(
        ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));
      StringUtils.applyTextColor(ResourceProvider.instance,
        R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, securityLabel);
      securityLabel.setText(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentsecuritylabel_txt));
    } else {
      // Hidden security rows also lose validation, so they cannot block submission.
      securityGrp.setVisibility(View.GONE);
      securityQuestionRow.setValidationEnabled(false);
      securityResponseRow.setValidationEnabled(false);
    }
  }

  public final boolean isMemoEnabled() {
    // The support flag is read again on each call, so buildRows, onRowsReady, onResult and
    // submitPayment each see its current value.
    return App.instance.getListener().checklist.value.isMemoSupported();
  }

  public final void submitPayment() {
    Transfer transfer = new Transfer();
    transfer.amount = amountRow.getAmount();
    transfer.account = payeeSpinner.getValue();
    if(this.transactionType == 0){
      transfer.direction = Transfer.TransferDirection.SEND;
    }else{
      transfer.direction = Transfer.TransferDirection.RECEIVE;
    }
    transfer.method = transferMethodSpinner.getValue();
    // A null payload means no payee was preset, so the typed payee name is used; otherwise the
    // preset Recipient's name is used. In both cases the contact comes from the email or phone row
    // chosen by the selected method.
    if(payeeLabel.getPayload() == null){
      transfer.recipient = new Recipient(null, payeeRow.getValue() , getFieldForMethod(transferMethodSpinner.getValue()).getValue(), transferMethodSpinner.getValue());
    }else{
      transfer.recipient = new Recipient(null, payeeLabel.getPayload().getName(), getFieldForMethod(transferMethodSpinner.getValue()).getValue(), transferMethodSpinner.getValue());
    }

    if (isMemoEnabled()) {
      // memoRow feeds transfer.message, while the secret phrase row feeds transfer.memo below.
      transfer.message = memoRow.getValue();
    }

     boolean isSecretPhraseEnabled = App.instance.getListener().checklist.value.isSingleSecurityPhraseSupported();

     // hasMemo tracks secret phrase support rather than memo support, and
     // FullPersonToPersonSubmitPaymentActivity shows the secret phrase row only when it is set.
     transfer.hasMemo = isSecretPhraseEnabled;
    if (transfer.hasMemo) {
       transfer.memo = secretPhraseRow.getValue();
    }
    // The same resource flag as securityQuestionEnabled is read here. The question goes to
    // securityPhrase and the response goes to note.
    transfer.hasSecurityPhrase = ResourceProvider.instance.getBoolean(R.string.alias_is_p2p_security_question_enabled);
    if (transfer.hasSecurityPhrase) {
      transfer.securityPhrase = securityQuestionRow.getValue();
      transfer.note = securityResponseRow.getValue();
    }

    Intent submitIntent;
    // Both types open the same submit screen; only transfer.direction tells them apart.
    switch (transactionType) {
      case 0:
      case 1:
        submitIntent = new Intent(FullPersonToPersonCreatePaymentActivity.this,
          FullPersonToPersonSubmitPaymentActivity.class);
        break;
      default:
        throw new IllegalStateException(StringUtils.newBuilder("unknown transaction type: ").append(transactionType).toString());
    }
    submitIntent.putExtra("com.dortevik.intent.extra.payment", transfer);
    // Request code 1 is matched in onActivityResult.
    startActivityForResult(submitIntent, 1);
  }

  /**
   * Create the {@link #emailRow} and add it to the the screen.
   */
  public final void createEmailField() {
    String label = ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentemaillabel_txt);
    emailRow = addNoteRow(label, "email", RowType.BLANK);
    // The keyboard is set for email addresses with no suggestions.
    emailRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    String errorMessage = ResourceProvider.instance.getText(R.string.alias_full_p2p_error_valid_email_required_txt);
    emailRow.label = errorMessage;
  }

  /**
   * Create the {@link #phoneRow} and add it to the the screen.
   */
  public final void createPhoneField() {
    String label = ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentphonelabel_txt);
    phoneRow = addNoteRow(label, "phone", RowType.BLANK);
    phoneRow.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    // One watcher formats the number: it is kept in the row's textWatchers list and, when the
    // EditText is non-null, attached to it directly.
    PhoneNumberFormattingTextWatcher watcher = new PhoneNumberFormattingTextWatcher();
    phoneRow.textWatchers.add(watcher);
    EditText editText = phoneRow.editText;
    if (editText != null) {
      editText.addTextChangedListener(watcher);
    }
    String errorMessage = ResourceProvider.instance.getText(R.string.alias_full_p2p_error_valid_phone_required_txt);
    phoneRow.label = errorMessage;
  }

  /**
   * {@inheritDoc}
   */
  @Override public void onResult(final int action, final int result, Bundle data) {
    super.onResult(action, result, data);
    // Progress dialogs are dismissed for every action, not only for action 1.
    dismissAllProgressDialogs();
    if (action == 1) {
      switch (result) {
        // On 200 the memo and secret phrase rows are shown or hidden again from the current
        // support flags.
        case 200: {
          if (isMemoEnabled()) {
            memoRow.setRowVisibility(View.VISIBLE);
          } else {
            memoRow.setRowVisibility(View.GONE);
          }
           if (App.instance.getListener().checklist.value.isSingleSecurityPhraseSupported()) {
             secretPhraseRow.setRowVisibility(View.VISIBLE);
          } else {
             secretPhraseRow.setRowVisibility(View.GONE);
          }
          break;
        }
        case 201:
          // On 201 the error text is read from the EXTRA_TEXT entry of data. Any other result is
          // ignored.
          String errorMessage = data.getString(Intent.EXTRA_TEXT);
          showPersistentError(errorMessage);
          break;
        default:
      }
    }
  }

  public TextEntryWidget payeeRow;
  /**
   * onRowsReady stores the preset Recipient in this label's arguments under "payload", and
   * submitPayment checks getPayload for null.
   */
  public ReadOnlyWidget<Recipient> payeeLabel;
  public SpinnerComponent<Account> payeeSpinner;
  public SpinnerComponent<TransferMethod> transferMethodSpinner;
  public TextEntryWidget emailRow;
  public ReadOnlyWidget emailLabel;
  public TextEntryWidget phoneRow;
  public ReadOnlyWidget phoneLabel;
  public CurrencyEntry amountRow;
  public TextEntryWidget memoRow;
  public TextEntryWidget secretPhraseRow;
  public TextEntryWidget securityQuestionRow;
  public TextEntryWidget securityResponseRow;

  /**
   * Resets the rows; when a payee was passed in, shows it and its contact as read-only.
   */
  @Override
  public void onRowsReady(boolean viewModelCreated) {

    // The secret phrase row is hidden on every call when unsupported, whether or not
    // viewModelCreated is set.
    boolean isSecretPhraseEnabled = App.instance.getListener().checklist.value.isSingleSecurityPhraseSupported();
    if (!isSecretPhraseEnabled) {
      secretPhraseRow.setRowVisibility(View.GONE);
    }

    BigDecimal selectedAccount = BigDecimal.ZERO;
    Transfer.TransferDirection selectedDirection = transactionType == 0 ? Transfer.TransferDirection.SEND : Transfer.TransferDirection.RECEIVE;
    Recipient disableClick = payee;

    // The rest runs only when viewModelCreated is true.
    if (viewModelCreated) {
      // These flags decide only whether the memo and security rows are cleared further down.
      boolean displayEmail = isMemoEnabled();
      boolean displayPhone = securityQuestionEnabled;


      payeeSpinner.setValue(null);
      if (disableClick != null) {
        // Read-only payee
        payeeRow.setRowVisibility(View.GONE);
        StringUtils.applyBackgroundColor(ResourceProvider.instance,
            R.string.alias_io_form_non_editable_color_col, payeeLabel);
        payeeLabel.setText(disableClick.getName());
        payeeLabel.getArguments().putSerializable("payload", disableClick);
        transferMethodSpinner.setValue(disableClick.getContactType());
        int emailVisibility, phoneVisibility;
        // The visibility switch uses the same ordinals as getFieldForMethod: 0 shows the email
        // label and 1 shows the phone label, and any other value throws. Both labels get the
        // contact text, but only one is made visible.
        switch (disableClick.getContactType().ordinal()) {
          case 0:
            emailVisibility = View.VISIBLE;
            phoneVisibility = View.GONE;
            break;
          case 1:
            emailVisibility = View.GONE;
            phoneVisibility = View.VISIBLE;
            break;
          default:
            throw new AssertionError("missing case in enum switch");
        }

        // Email
        emailRow.setRowVisibility(View.GONE);
        StringUtils.applyBackgroundColor(ResourceProvider.instance,
            R.string.alias_io_form_non_editable_color_col, emailLabel);
        emailLabel.setText(disableClick.getContact());
        emailLabel.setRowVisibility(emailVisibility);

        // Phone
        phoneRow.setRowVisibility(View.GONE);
        StringUtils.applyBackgroundColor(ResourceProvider.instance,
            R.string.alias_io_form_non_editable_color_col, phoneLabel);
        phoneLabel.setText(disableClick.getContact());
        phoneLabel.setRowVisibility(phoneVisibility);

        // The hidden editable row for the method still receives the contact, because submitPayment
        // reads the contact from that row.
        getFieldForMethod(disableClick.getContactType()).setText(disableClick.getContact());
      } else {
        // With no preset payee only the read-only labels are hidden, and the editable rows stay as
        // built.
        payeeLabel.setRowVisibility(View.GONE);
        emailLabel.setRowVisibility(View.GONE);
        phoneLabel.setRowVisibility(View.GONE);
      }

      // The amount resets to zero. The memo and security rows are cleared only when their features
      // are on.
      amountRow.setAmount(selectedAccount);
      if (displayEmail) {
        memoRow.setText(null);
      }
      if (displayPhone) {
        securityQuestionRow.setText(null);
        securityResponseRow.setText(null);
      }
    }
  }

  /**
   * Get the field matching the passed {@code method}.
   *
   * @param method the transfer method whose field to get
   */
  public final TextEntryWidget getFieldForMethod(TransferMethod method) {
    // Ordinal 0 maps to emailRow and 1 to phoneRow; any other ordinal throws, and a null method
    // fails on ordinal() with a NullPointerException.
    switch (method.ordinal()) {
      case 0:
        return emailRow;
      case 1:
        return phoneRow;
    }
    throw new AssertionError("missing case in enum switch");
  }

  /**
   * 0 means send and 1 means request; the value is set from the intent in buildRows.
   */
  public int transactionType;

  /**
   * Decides in buildRows whether the security group is shown.
   */
  public boolean securityQuestionEnabled;

  public Recipient payee;

  // Static entry points used by listeners
  public static void callSubmitPayment(FullPersonToPersonCreatePaymentActivity activity) {
    activity.submitPayment();
  }

  public static void callCreateEmailField(FullPersonToPersonCreatePaymentActivity activity) {
    activity.createEmailField();
  }

  public static void callCreatePhoneField(FullPersonToPersonCreatePaymentActivity activity) {
    activity.createPhoneField();
  }

  /**
   * Submits the payment when the done button is clicked and all rows are valid.
   */
  @Override public void bindDoneButton(MaterialButton doneButton) {
    // Level 1817 is logged on every click, even when validation then stops the submission.
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics.getReporter().logLevel(1817);
        if (scrollToFirstInvalid()) {
          callSubmitPayment(FullPersonToPersonCreatePaymentActivity.this);
        }
      }
    });
  }


  @Override public ScrollView getScrollView() {
    return findViewById(R.id.scroll_view);
  }

  @Override public MaterialButton getDoneButton() {
    return findViewById(R.id.grp_done_button);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a RESULT_OK from the submit screen is forwarded and finishes this form; any other
    // result leaves it open. super is called in every case.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
