/*
 * Shows a hard token registration form with a credential id field and two security code fields,
 * plus close and submit buttons in a footer. User actions go out as RowEntry events on a
 * PublishSubject, exposed by getRowState and tagged with getActionName. A valid submit sends code
 * 1 with the form value, and close sends code 2 with no value. The fields are created in
 * onCreateView, so bindValue, getFormValue, onStart and the click handlers rely on it having run
 * first. Subclasses change the texts and the action name while reusing this flow.
 */
package app.weldazo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.alias.ResourceProvider;
import app.weldazo.model.AuthRequest;
import calronex.row.RowEntry;
import calronex.row.RowManager;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;
import app.template.model.ActionButton;
import app.template.adapter.TemplateFooter;
import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.Objects;

/**
 * Screen for registering a hard token.
 */
public class WeldaZoRegisterFragment extends FormPage {
    /**
     * A PublishSubject delivers only the events sent after a subscriber attaches, so earlier
     * clicks are not replayed.
     */
    public final PublishSubject<RowEntry> requestSubject = PublishSubject.create();
    public RowManager            formManager;
    public TextEntryWidget       credentialField;
    public TextEntryWidget       otp1Field;
    public TextEntryWidget       otp2Field;

    @Override
    public String getSubheaderText() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_hard_token_subheader_register_txt);
    }

    /**
     * Called when the dialog close button is clicked.
     */
    public void onCloseClicked() {
        Analytics.getReporter().logLevel(2264);
        // Close sends code 2 with a null payload, and listeners tell it apart from submit by that
        // code.
        requestSubject.onNext(new RowEntry(getActionName(), 2, null));
    }

    /**
     * Called when the dialog Submit button is clicked.
     */
    public void onSubmitClicked() {
        // The event is logged even when the submit is then rejected as invalid.
        Analytics.getReporter().logLevel(2265);
        // Any invalid row stops the submit silently, and nothing is emitted.
        if (!formManager.getInvalidRows().isEmpty()) {
            return;
        }

        requestSubject.onNext(new RowEntry(getActionName(), 1, getFormValue()));
    }

    @Override
    public void bindValue(Object payload) {
        // The payload must be an AuthRequest or null. Any other type throws ClassCastException,
        // and null leaves the fields unchanged.
        AuthRequest authRequest = (AuthRequest) payload;

        if (authRequest != null) {
            // This mapping mirrors getFormValue(), so a bound request reads back unchanged.
            credentialField.setText(authRequest.credentialId);
            otp1Field.setText(authRequest.otp1);
            otp2Field.setText(authRequest.otp2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent view must exist, since the footer container is looked up in it below.
        View disclaimerView = Objects.requireNonNull(super.onCreateView(inflater, container, savedInstanceState));

        ResourceProvider config = ResourceProvider.instance;

        formManager = new RowManager(getChildFragmentManager());
        // Each field gets its own key (credential_id, otp_1 or otp_2), and all three go in the
        // same entry_rows container.
        credentialField = formManager.addTextEntry(Objects.requireNonNull(config.getText(R.string.alias_hrt_hard_token_credential_id_label_txt)),
                                                    "credential_id", RowType.BLANK, R.id.entry_rows);
        otp1Field = formManager.addTextEntry(Objects.requireNonNull(config.getText(R.string.alias_hrt_hard_token_security_code_1_label_txt)),
                                             "otp_1", RowType.BLANK, R.id.entry_rows);
        otp2Field = formManager.addTextEntry(Objects.requireNonNull(config.getText(R.string.alias_hrt_hard_token_security_code_2_label_txt)),
                                             "otp_2", RowType.BLANK, R.id.entry_rows);

        TemplateFooter actionFooter = new TemplateFooter(getChildFragmentManager());
        ViewGroup footerContent = (ViewGroup) disclaimerView.findViewById(R.id.footer);
        footerContent.addView(actionFooter.createView(inflater, footerContent));

        ActionButton.Builder secondaryButtonBuilder = new ActionButton.Builder();
        secondaryButtonBuilder.setType(ActionButton.ActionType.DELETE);
        secondaryButtonBuilder.setText(R.string.alias_hrt_dialog_close_btn_txt);
        secondaryButtonBuilder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        };
        // Close takes slot 1 and submit takes slot 2 in the footer.
        actionFooter.addItem(secondaryButtonBuilder.build(), 1);

        ActionButton.Builder primaryButtonBuilder = new ActionButton.Builder();
        primaryButtonBuilder.setType(ActionButton.ActionType.CONFIRM);
        primaryButtonBuilder.setText(R.string.alias_global_submitbutton_txt);
        primaryButtonBuilder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        };
        actionFooter.addItem(primaryButtonBuilder.build(), 2);

        return disclaimerView;
    }

    @Override
    public AuthRequest getFormValue() {
        // The builder's extra stays unset, so the request carries only the three field values.
        AuthRequest.Builder authRequestBuilder = new AuthRequest.Builder();
        authRequestBuilder.credentialId = credentialField.getValue();
        authRequestBuilder.otp1 = otp1Field.getValue();
        authRequestBuilder.otp2 = otp2Field.getValue();
        return new AuthRequest(authRequestBuilder);
    }

    @Override
    public String getScreenTitle() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_hard_token_screentitle_register_txt);
    }

    @Override
    public String getAdditionalInstructions() {
        return null;
    }

    public String getActionName() {
        // Used as the action of every emitted RowEntry, and the sync subclass overrides it.
        return "com.malauazi.HARD_TOKEN_REGISTRATION";
    }

    @Override
    public Observable<RowEntry> getRowState() {
        return requestSubject;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, after the view exists, and strips the icon and separator from all
        // three fields.
        credentialField.hideLeftIcon();
        credentialField.hideSeparator();
        otp1Field.hideLeftIcon();
        otp1Field.hideSeparator();
        otp2Field.hideLeftIcon();
        otp2Field.hideSeparator();
    }
}
