/*
 * Confirmation screen for a payee read from the intent. It shows the header, nickname, account
 * number and optional account type rows, plus confirm and cancel buttons. Confirm calls
 * submitPayee, which queues EditPayeeRequest when the EDIT_PAYEE extra is true and
 * CreateP2pPayeeRequest otherwise. Cancel returns result 33 and finishes. onResult maps request 17
 * with response 200 to result 14, and request 23 with response 200 to result 30. Both pass along
 * all the response data and finish.
 */
package com.dortevik.app.norvozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.CreateP2pPayeeRequest;
import app.api.request.EditPayeeRequest;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import account.api.Payee;

import java.util.Objects;

public class NorvoZoSubmitPayee extends TemplateActivity {

    @Override
    public
    @Nullable
    String getToolbarTitle () {
        return ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_payee_confirm_title_txt);
    }

    /**
     * Confirmation screen for the payee in "com.dortevik.extra.PAYEE". A missing extra throws at
     * the title line.
     */
    @Override
    public void loadContent () {
        final ResourceProvider resourceProvider = ResourceProvider.instance;
        final Payee payee = this.getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");

        // Title
        this.addTitle(payee.getFirstName() + " " + payee.getEmail());

        // Nickname
        final String nickname = payee.getPhone();
        if (!TextUtils.isEmpty(nickname)) {
            String nicknameKey = Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_create_payee_nickname_txt));
            this.addTextValue(nicknameKey, (CharSequence) nickname);
        }

        // Account Number
        final String accountNumber = payee.getAccountNumber();
        this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_create_payee_account_number_txt)), (CharSequence) accountNumber);

        // Account Type od payee
        if ( payee.getAccount() != null ) {
            this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_create_payee_account_type_txt)), (CharSequence) payee.getAccount().getName());
        }

        final ActionButton.Builder confirmButton = new ActionButton.Builder();
        confirmButton.setType( ActionButton.ActionType.CONFIRM);
        // The listener captures the payee read in loadContent, so the request sends that same
        // object.
        confirmButton.clickListener = (View view) -> this.submitPayee(payee);
        addActionButton( confirmButton.build() );

        final ActionButton.Builder cancelButton = new ActionButton.Builder();
        cancelButton.setType( ActionButton.ActionType.DELETE);
        cancelButton.text = ResourceProvider.instance.getText(R.string.alias_global_cancelbutton_txt);
        cancelButton.clickListener = (View view) -> {
            // Result 33 is sent without any data intent.
            this.setResult( 33 );
            this.finish();
        };
        addActionButton( cancelButton.build() );
    }

    public void submitPayee (final Payee p_payee) {
        // The flag defaults to false, so an intent without it always creates a new payee.
        if ( this.getIntent().getBooleanExtra("com.dortevik.extra.EDIT_PAYEE", false) ){
            this.getCallManager().loadRequest(false, new EditPayeeRequest( p_payee ), false );
        } else {
            this.getCallManager().loadRequest( false, new CreateP2pPayeeRequest( p_payee ), false);
        }
    }

    @Override
    public void onResult (final int p_requestCode, final int p_responseCode, @NonNull final Bundle p_data) {
        super.onResult(p_requestCode, p_responseCode, p_data);
        switch ( p_requestCode ){
            case 17:
                switch ( p_responseCode ) {
                    // Success
                    case 200:
                        // putExtras copies every entry of the response bundle into the returned
                        // intent.
                        this.setResult( 14, new Intent().putExtras(p_data));
                        this.finish();
                        break;
                    // Error
                    case 201:
                        // Result 15 is recorded, but the screen stays open. The caller receives 15
                        // only if no later setResult replaces it before the screen finishes.
                        this.setResult( 15 );
                        this.showErrorMessage(p_data.getString( Intent.EXTRA_TEXT ));
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (p_responseCode){
                    // Success
                    case 200:
                        this.setResult( 30, new Intent().putExtras(p_data));
                        this.finish();
                        break;
                    // Error
                    case 201:
                        // This is the last case in the switch, so the missing break lets nothing
                        // fall through. Other response codes for request 23 do nothing.
                        this.showPersistentError( p_data.getString( Intent.EXTRA_TEXT ) );
                }
        }
    }
}
