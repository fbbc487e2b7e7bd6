/*
 * Runs a loyalty sign-up form. onCreate requests the user's existing sign-up info, onCreateView
 * builds the fields, and onResult either fills the form from that info or shows an error. The
 * submit button validates every field at once and marks each failing field with an error. It sends
 * a LoyaltySignupRequest with the five field texts only when no check fails. The sign-up result
 * then shows either a success message that includes the email field or an error dialog. Both
 * requests go through the call manager and come back to onResult, told apart by id.
 */
package app.telvilia;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.account.Profile;
import app.alias.ResourceProvider;
import app.api.request.GetLoyaltySignUpInfo;
import app.api.request.LoyaltySignupRequest;
import app.res.Analytics;
import app.ui.base.CallManagerFragment;

public class TelviLiaSignUpFragment extends CallManagerFragment {

    public static final String CLASS_NAME = TelviLiaSignUpFragment.class.getCanonicalName();

    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public EditText emailEdit;
    public EditText ssnEdit;
    public EditText phoneEdit;
    public TextView termsTextView;
    public CheckBox termsCheckBox;
    public MaterialButton submitButton;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onResult writes straight into the edit fields, so onCreateView must have set them before
        // this request's result is handled.
        final GetLoyaltySignUpInfo request = new GetLoyaltySignUpInfo();
        getCallManager().loadRequest(false, request, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buzz_points_sign_up, container, false);
        Analytics.setupActionBar(getActivity(), ResourceProvider.instance.getText(R.string.alias_dashboard_screen_title_telvilia_sign_up_txt), true);


        firstNameEdit = view.findViewById(R.id.first_name_edit_text);
        // This uses a hint, so the aliased text does not count toward the length checks below.
        firstNameEdit.setHint(ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_first_name_txt));


        lastNameEdit = view.findViewById(R.id.last_name_edit_text);
        lastNameEdit.setHint(ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_last_name_txt));


        emailEdit = view.findViewById(R.id.email_edit_text);
        emailEdit.setHint(ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_email_txt));


        ssnEdit = view.findViewById(R.id.ssn_edit_text);
        // Unlike the name and email fields, this sets real text rather than a hint. The aliased
        // string is therefore the field's content, and it is what the four-character check below
        // measures until the user edits it or the info result replaces it.
        ssnEdit.setText(ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_ssn_txt));


        phoneEdit = view.findViewById(R.id.mobile_number_edit_text);
        // The same holds here: the aliased text is the content that the ten-character check
        // measures.
        phoneEdit.setText(ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_phone_number_txt));

        termsTextView = view.findViewById(R.id.terms_text_view);
        termsTextView.setText(ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_terms_txt));

        String termsLink = ResourceProvider.instance.getText(R.string.alias_telvilia_signup_terms_link_txt);
        // Html.fromHtml turns the aliased markup into styled text, and LinkMovementMethod makes
        // its links respond to taps. This replaces the text set on the line above.
        termsTextView.setText(Html.fromHtml(termsLink));
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        termsCheckBox = view.findViewById(R.id.terms_checkbox);


        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor1_txt));
        submitButton.setTextColor(ResourceProvider.instance.getColor(R.string.alias_telvilia_fullwidthbuttonlabelcolor1_txt));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check runs even after one fails, so the user sees all errors at once;
                // formIsValid is only ever set to false.
                boolean formIsValid = true;

                if (firstNameEdit.length() == 0) {

                    formIsValid = false;
                    firstNameEdit.setError(
                            ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_first_name_validation_error_message_txt)
                    );
                }

                if (lastNameEdit.length() == 0) {
                    formIsValid = false;
                    lastNameEdit.setError(
                            ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_last_name_validation_error_message_txt)
                    );
                }


                if (emailEdit.length() == 0) {
                    formIsValid = false;
                    emailEdit.setError(
                            ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_email_validation_error_message_txt)
                    );
                }

                // length() counts every character, separators included: "1234" passes, while "12
                // 34" or "123" fails.
                if (ssnEdit.length() != 4) {
                    formIsValid = false;
                    ssnEdit.setError(
                            ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_ssn_validation_error_message_txt)
                    );
                }

                // For example, "5551234567" passes, but "555-123-4567" has twelve characters and
                // fails.
                if (phoneEdit.length() != 10) {
                    formIsValid = false;
                    phoneEdit.setError(
                            ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_phone_number_validation_error_message_txt)
                    );
                }


                if (!termsCheckBox.isChecked()) {
                    formIsValid = false;
                    // CheckBox is a TextView, so setError shows the message on the box in the same
                    // way as on the edit fields.
                    termsCheckBox.setError(
                            ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_terms_validation_error_message_txt)
                    );
                }

                if (formIsValid) {
                    // The field texts are sent as typed, untrimmed, in this order: first name,
                    // last name, email, SSN field, phone.
                    getCallManager().loadRequest(
                            false,
                            new LoyaltySignupRequest(
                                    firstNameEdit.getText().toString(),
                                    lastNameEdit.getText().toString(),
                                    emailEdit.getText().toString(),
                                    ssnEdit.getText().toString(),
                                    phoneEdit.getText().toString()
                            ),
                            false);
                }
            }
        });
        return view;

    }


    @Override
    public void onResult(int _id, int _result, @Nullable Bundle _args) {
        // super.onResult runs first and dismissIfVisible follows, for every id and result,
        // including ones that neither case handles.
        super.onResult(_id, _result, _args);
        dismissIfVisible();

        // result 200 is success, 201 is error
        switch (_id) {

            // sign-up info request
            case 8814:
                // _args must be non-null for both 200 and 201 here, since it is read without a
                // check.
                if (_result == 200) {
                    Profile profile = (Profile) _args.getSerializable(
                            "com.dortevik.intent.extra.EXTRA_BUZZ_POINTS_SIGN_UP_INFO");
                    // A 200 result without a profile leaves the form unchanged. With a profile,
                    // every field, including SSN and phone, is overwritten with the profile's
                    // values.
                    if (profile != null) {
                        firstNameEdit.setText(profile.getFirstName());
                        lastNameEdit.setText(profile.getLastName());
                        emailEdit.setText(profile.getEmail());
                        ssnEdit.setText(profile.getLast4Ssn());
                        phoneEdit.setText(profile.getMobilePhone());
                    }
                } else if (_result == 201) {
                    String errorMessage = _args.getString(
                            android.content.Intent.EXTRA_TEXT);
                    showErrorDialog(errorMessage, true);
                }
                break;
            // sign-up request
            case 8813:
                if (_result == 200) {
                    // The email is read from the field when the result arrives and is appended
                    // directly after the message text, with no separator added.
                    showMessageDialog(
                            ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_success_message_title_txt),
                            ResourceProvider.instance.getText(R.string.alias_buzz_points_sign_up_success_message_txt) + emailEdit.getText().toString()
                    );
                } else if (_result == 201) {
                    String errorMessage = _args.getString(
                            android.content.Intent.EXTRA_TEXT);
                    showErrorDialog(errorMessage, true);
                }
                break;
        }
    }
}
