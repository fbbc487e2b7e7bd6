/*
 * Shows a read-only review of an account-to-account transfer passed in the launching Intent and
 * submits it when the user confirms. loadContent reads the TransferRequest from the TRANSFER extra
 * into the transfer field, adds one labeled row per detail, and attaches a confirm button. The
 * button handler sends that same field as an add or a modify request, chosen by the NEW_TRANSFER
 * extra. Results come back through onResult, which shows an error for 201 and, for a 200 on
 * actions 3 or 4, finishes with RESULT_OK.
 */
package com.dortevik.app.a2a.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.AddTransferRequest;
import app.api.request.ModifyA2ATransfer;
import app.payments.model.transfer.Contact;
import app.payments.model.transfer.DeliveryMethod;
import app.payments.model.transfer.TransferRequest;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import bank.payments.schedule.NamedItem;
import app.util.StringUtils;
import text.format.DateFormats;

import java.math.BigDecimal;
import java.util.Date;

public class AccountToAccountConfirmTransfer extends TemplateActivity {

  /**
   * Set in loadContent and read again by the submit methods, so the confirm button sends exactly
   * the request shown on screen.
   */
  public TransferRequest transfer;

  @Override
  public String getToolbarTitle () {
    return ResourceProvider.instance.getText( R.string.alias_dashboard_screentitlea2a_reviewnewtransfer_txt );
  }

  @Override
  public void loadContent () {

    // Retrieve data passed to this class
    transfer = (TransferRequest) getIntent().getSerializableExtra( "com.dortevik.extra.TRANSFER" );

    TransferRequest request = transfer;
    Contact sourceAccount = request.sourceAccount;
    Contact destinationContact = request.contact;
    BigDecimal totalAmount = request.fee;
    // Resolves the request's frequency code through the banner's delivery options; a null result
    // hides the schedule row entirely.
    NamedItem frequency = App.instance.getListener().banner.value.findDeliveryOption( transfer.frequency );
    Date date = transfer.startDate;
    Integer countInt = transfer.count;

    // extract the delivery method
    DeliveryMethod deliveryMethod = transfer.deliveryMethod;

    String memoText = transfer.note;

    String confirmationNumber = transfer.referenceCode;

    // Transfer amount
    addRawAmount( ResourceProvider.instance.getText( R.string.alias_io_form_amount_label_txt ),
            totalAmount );
    // Falls back to the request's plain reference text when no source contact is attached; the
    // destination row follows the same rule with destinationAccount.
    CharSequence fromText =
        sourceAccount != null ? formatAccount( sourceAccount ) : transfer.reference;
    addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_from_account_txt ),
                  fromText );

    CharSequence toText =
        destinationContact != null ? formatAccount( destinationContact ) : transfer.destinationAccount;
    addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_to_account_txt ), toText );

    if ( frequency != null ) {
      // Only counts above one add the recurrence count; a single transfer shows just the frequency
      // name.
      if ( countInt.intValue() > 1 ) {

        String countLabel =
                ResourceProvider.instance.getText( R.string.alias_a2a_label_recurring_count_txt );
        String countText;

        TransferRequest newTransfer = transfer;
        if ( newTransfer != null ) {
          // The count shown is the request's preformatted countText; String.valueOf of the count
          // is used only when the request is null.
          countText = newTransfer.countText;
        } else {
          countText = String.valueOf( countInt );
        }

        String label = ResourceProvider.instance.getText( R.string.alias_a2a_label_schedule_option_txt);

        StringBuilder builder = new StringBuilder();
        // The value is two lines: the frequency name, then the count label, a colon and a space,
        // with countText appended after it.
        StringUtils.appendAll( builder, frequency.itemName, "\n", countLabel,  ": " );
        addTextValue( label, (CharSequence) builder.append( countText ).toString() );
      } else {
        addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_schedule_option_txt ),
                (CharSequence) frequency.itemName);
      }
    }

    if ( date != null ) {

      // The row carries the confirmation-date label, while its value is the start-date label, a
      // colon, and the date in medium format.
      CharSequence todayText = ResourceProvider.instance.getText( R.string.alias_a2a_label_start_date_txt )
          + ": " + DateFormats.formatMedium( date );
      addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_confirmation_date_txt ),
                    todayText );
    }

    // don't show service type if the feature is turned off
    if ( App.instance.getListener().banner.value.allowsEdit ) {
      String label =
          ResourceProvider.instance.getText( R.string.alias_a2a_label_service_type_txt );
      String serviceType;
      // EXPRESS and STANDARD map to their dropdown texts; any other method still adds the row,
      // with an empty value.
      switch ( deliveryMethod ) {
        case EXPRESS:
          serviceType =
              ResourceProvider.instance.getText( R.string.alias_a2a_dropdown_option_express_txt );
          break;
        case STANDARD:
          serviceType =
              ResourceProvider.instance
                  .getText( R.string.alias_a2a_dropdown_option_standard_txt );
          break;
        default:
          serviceType = "";
      }
      addTextValue( label, (CharSequence) serviceType );
    }

    if( memoText != null && !memoText.isEmpty() ) {
      addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_memo_txt ), (CharSequence) memoText );
    }

    if(confirmationNumber != null && !confirmationNumber.isEmpty()){
      addTextValue( ResourceProvider.instance.getText( R.string.alias_a2a_label_confirmation_number_txt ), (CharSequence) confirmationNumber );
    }

    ActionButton.Builder builder = new ActionButton.Builder();
    builder.setType( ActionButton.ActionType.CONFIRM );
    builder.clickListener = v -> {

      Analytics.getReporter().logLevel( 2009 );

      // A missing NEW_TRANSFER extra defaults to false, so the transfer is treated as an edit and
      // sent as a modify request.
      if ( getIntent().getBooleanExtra( "com.dortevik.extra.NEW_TRANSFER", false ) ) {
        submitNewTransfer();
      } else {
        submitEditedTransfer();
      }
    };
    addActionButton( builder.build() );
  }

  public void submitNewTransfer () {
    getCallManager().loadRequest( false, new AddTransferRequest( transfer ), false );
  }

  public void submitEditedTransfer () {
    getCallManager().loadRequest( false, new ModifyA2ATransfer( transfer ), false );
  }

  public final String formatAccount ( Contact contact ) {
    String contactInfo = contact.toString();
    // An empty toString result is replaced by the account-missing message.
    if ( !contactInfo.isEmpty() ) {
      return contactInfo;
    }
    return ResourceProvider.instance.getText( R.string.alias_a2a_account_missing_txt );
  }

  @Override
  public void onResult ( int action, int result, Bundle data ) {
    super.onResult( action, result, data );

    // Base handling runs first for every result; results other than 201 and 200, and other actions
    // under 200, get nothing more here.
    switch ( result ) {
      case 201:
        // The error text is read from EXTRA_TEXT in the result bundle and shown without closing
        // the screen.
        String errorMessage = data.getString( Intent.EXTRA_TEXT );
        showPersistentError( errorMessage );
        break;
      case 200:
        switch ( action ) {
          case 3:
            // Actions 3 and 4 both set the shared banner's stale flag, pass the result bundle back
            // as RESULT_OK, and close the screen.
            App.instance.getListener().banner.stale = true;
            setResult( RESULT_OK, new Intent().putExtras( data ) );
            finish();
            break;
          case 4:
            App.instance.getListener().banner.stale = true;
            setResult( RESULT_OK, new Intent().putExtras( data ) );
            finish();
            break;
        }
        break;
    }
  }
}
