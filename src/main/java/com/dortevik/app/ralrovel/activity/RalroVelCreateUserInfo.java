/*
 * Collects the payer's first and last name, email, address and phone under the same payee header
 * as the other creation screens. When the done button is pressed and scrollToFirstInvalid returns
 * true, submitPayment builds a Payer, stores it in the shared tip.value.state unless
 * tip.value.scheduled is set, and opens RalroVelCreatePayment with the payer and the payee.
 * onRowsReady prefills the rows from that stored payer under the same scheduled check. The result
 * of request 1 is passed up, remapped when tip.value.visible is false, and this screen then
 * finishes.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;

import app.ui.image.DrawableLoader;
import app.alias.ResourceProvider;
import bank.payments.address.PostalAddress;
import app.payments.model.payment.Bill;
import app.payments.model.payment.Payer;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;
import app.res.Analytics;

/**
 * Collects payer name, email, address and phone, then opens RalroVelCreatePayment with request code
 * 1.
 */
public class RalroVelCreateUserInfo extends CalroNexActivity {

  /**
   * The key is the class name plus a suffix, for example
   * com.dortevik.app.ralrovel.activity.RalroVelCreateUserInfo.USER_INFO; submitPayment puts the
   * Payer under it.
   */
  public static final String EXTRA_USER_INFO = RalroVelCreateUserInfo.class.getCanonicalName() + ".USER_INFO";

  /**
   * Of these rows, only the address is written to and restored from the saved-instance bundle in
   * this class.
   */
  public AutoCompleteAddressComponent addressField;
  public TextEntryWidget emailField;
  public TextEntryWidget firstNameField;
  public TextEntryWidget lastNameField;
  public TextEntryWidget phoneField;

  @Override
  public void bindDoneButton(MaterialButton button) {
    // The done button is styled as positive with the shared Next label.
    Analytics.stylePositiveButton(button, ResourceProvider.instance.getText(R.string.alias_global_nextbutton_txt));

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // submitPayment runs only when scrollToFirstInvalid returns true.
        if (scrollToFirstInvalid()) {
          submitPayment();
        }
      }
    });
  }

  @Override
  public MaterialButton getDoneButton() {
    return (MaterialButton) findViewById(R.id.btn_next);
  }

  @Override
  public ScrollView getScrollView() {
    return (ScrollView) findViewById(R.id.scroll_view);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      case 1: {

        // When tip.value.visible is false, codes are remapped: RESULT_OK becomes 444 and 600
        // becomes 555. Any other code, for example RESULT_CANCELED after backing out, returns
        // without setting a result or finishing, so this screen stays open. When visible is true,
        // every code is passed up as it is and the screen closes.
        if (!App.getInstance().getListener().tip.value.visible) {
          switch (resultCode) {
            case RESULT_OK:
              setResult(444, data);
              break;
            case 600:
              setResult(555, data);
              break;
            default:
              return;
          }
        } else {
          setResult(resultCode, data);
        }

        finish();

        break;
      }
      default: {
        // Other request codes go to the base form activity.
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    //Restore the saved address
    if (savedInstanceState.getSerializable("address") != null) {
      addressField.setValue((PostalAddress) savedInstanceState.getSerializable("address"));
    }
  }

  @Override
  public void onRowsReady(boolean rowsGenerated) {
    if (rowsGenerated) {
      // The prefill uses the same scheduled check as submitPayment, which stores the payer only
      // when scheduled is false.
      if (!App.getInstance().getListener().tip.value.scheduled) {
        Payer payer = App.getInstance().getListener().tip.value.state;

        if (payer != null) {
          // Names and address are set even when null; phone and email are set only when non-null.
          firstNameField.setText(payer.firstName);
          lastNameField.setText(payer.lastName);
          addressField.setValue(payer.address);

          String phoneNumber = payer.phone;
          if (phoneNumber != null)
            phoneField.setText(phoneNumber);

          String email = payer.email;
          if (email != null)
            emailField.setText(email);
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // A null address is stored as null, and onRestoreInstanceState then skips it.
    outState.putSerializable("address", addressField.getValue());
  }

  @Override
  public void buildRows() {

    setContentView(R.layout.ralrovel_v2_default_form);

    setRowContainer((ViewGroup) findViewById(R.id.entry_rows));

    Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_ralrovel_userinfo_header_txt), false);

    firstNameField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_userinfofirstname_txt), "name", RowType.PAYEE);
    lastNameField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_userinfolastname_txt), "last_name", RowType.BLANK);
    emailField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_email_label_txt), "email", RowType.EMAIL);
    addressField = addAddressRow("address");
    addressField.setStreetLabel(R.string.alias_ralrovel_userinfoaddress_txt);
    phoneField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_userinfophone_txt), "phone", RowType.PHONE);

    // Hide the edit text caret on the phone row
    phoneField.getArguments().putBoolean("cursor_visible", false);
    // The caret flag is set in the arguments and, when editText already exists, on the view
    // itself; when editText is null only the arguments carry it.
    EditText phoneEditText = phoneField.editText;
    if (phoneEditText != null) {
      phoneEditText.setCursorVisible(false);
    }
    // The phone row gets a phone keyboard with suggestions turned off.
    phoneField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE);

    PhoneNumberFormattingTextWatcher watcher = new
            PhoneNumberFormattingTextWatcher();

    // The same watcher instance goes into the row's textWatchers list and, when the EditText
    // exists, directly onto it.
    phoneField.textWatchers.add(watcher);
    EditText phoneInput = phoneField.editText;
    if (phoneInput != null) {
      phoneInput.addTextChangedListener(watcher);
    }

    // The header setup matches the RDC screen: id as the name, name as the description, nickname
    // for the picture, and the favorite icon shown only when enabled.
    Bill payee = (Bill) getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey);

    // Setup the top navigation
    ViewGroup topNav = (ViewGroup) findViewById(R.id.header);
    topNav.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));

    TextView merchantName = (TextView) findViewById(R.id.merchant_name);
    merchantName.setText(payee.id);

    TextView merchantDescription = (TextView) findViewById(R.id.merchant_description);
    merchantDescription.setText(payee.name);

    ImageView merchantImage = (ImageView) findViewById(R.id.merchant_image);
    Analytics.loadProfileImage(merchantImage, payee.nickname);

    ImageView favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
    DrawableLoader imageLoader = new DrawableLoader();
    imageLoader.loadImageById(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
    favoriteIcon.setVisibility(payee.enabled ? View.VISIBLE : View.GONE);
  }

  public void submitPayment() {

    Payer.PayerStart payerBuilder = Payer.builder();
    String firstName = firstNameField.getValue();
    // Payer.builder() is typed as PayerStart; it is cast to PayerBuilder so each field can be
    // assigned directly before build.
    Payer.PayerBuilder builder = (Payer.PayerBuilder) payerBuilder;
    builder.firstName = firstName;
    builder.lastName = lastNameField.getValue();
    builder.address = addressField.getValue();
    builder.phone = phoneField.getValue();
    builder.email = emailField.getValue();

    Payer payer = builder.build();

    // The payer is kept in shared state only for unscheduled payments; onRowsReady reads it from
    // there the next time.
    if (!App.getInstance().getListener().tip.value.scheduled) {
      App.getInstance().getListener().tip.value.state = payer;
    }

    Intent intent = new Intent(RalroVelCreateUserInfo.this, RalroVelCreatePayment.class);
    intent.putExtra(EXTRA_USER_INFO, payer);
    // The payee extra is forwarded unchanged so the next screen gets the same merchant; its result
    // returns under request 1.
    intent.putExtra(RalroVelMerchantFragment.merchantExtraKey, getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey));

    startActivityForResult(intent, 1);
  }
}
