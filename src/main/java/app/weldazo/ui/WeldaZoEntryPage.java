/*
 * Code entry page for a hard token code, with no instruction text and an extra validator on the
 * code field. The validator accepts only a non-blank value exactly six characters long. It records
 * in errorCode which rule failed, so showError can pick the matching message.
 */
package app.weldazo.ui;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import io.form.validation.BaseValidator;

public class WeldaZoEntryPage
extends CodeEntryPage {
    @Override
    public String getAdditionalInstructions() {
        return null;
    }

    @Override
    public String getEntryAction() {
        return "com.dortevik.HARD_TOKEN_ENTRY";
    }

    @Override
    public String getSubheaderText() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_hard_token_subheader_txt);
    }

    @Override
    public void onStart() {
        BaseValidator baseValidator;
        super.onStart();
        // Added after the base onStart, once codeInput exists.
        this.codeInput.validators.add(baseValidator = new BaseValidator(){
            // 1 = field left empty, 2 = code not six characters long
            public int errorCode;

            @Override
            public boolean isInvalid(Object object) {
                String code = (String)object;
                boolean invalid = true;
                // Traced: null or "   " sets 1 and fails; "12345" sets 2 and fails; "123456"
                // passes. Length counts the untrimmed text, so " 12345" also passes.
                if (code != null && !code.trim().isEmpty()) {
                    if (code.length() != 6) {
                        this.errorCode = 2;
                    } else {
                        invalid = false;
                    }
                    return invalid;
                }
                this.errorCode = 1;
                return true;
            }

            @Override
            public void showError(View view) {
                TextInputLayout layout = (TextInputLayout)view;
                // Relies on isInvalid having run first; any code other than 2 shows the
                // required-field message.
                if (this.errorCode != 2) {
                    layout.setError(ResourceProvider.instance.getText(R.string.alias_io_form_required_field_error_message_txt));
                    return;
                }
                layout.setError(ResourceProvider.instance.getText(R.string.alias_hrt_hard_token_length_error_txt));
            }
        });
    }

}
