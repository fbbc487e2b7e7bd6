/*
 * Page that lets the user pick an authentication method and, for methods with delivery targets,
 * one of those targets. The AuthChallenge arrives as the "data_bundle" argument, and its items
 * fill the method spinner. Each non-null selection decides whether the option spinner is shown and
 * what it lists. getFormValue pairs the chosen method with the option only while the option row is
 * visible. Both footer buttons publish that choice on resultSubject, which FormPage.onResume
 * forwards to the dialog, and bindValue restores a pair saved on the flow's page stack.
 */
package app.weldazo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;

import app.weldazo.model.AuthChallenge;
import app.weldazo.model.AuthMethodEntry;
import app.weldazo.model.AuthMethodItem;

import app.template.adapter.TemplateFooter;

import app.template.model.ActionButton;

import app.ui.spinner.items.BaseSpinnerItem;
import app.ui.spinner.items.NamedSpinnerItem;

import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;

import rx.functions.Action1;
import rx.functions.Func1;

import calronex.row.RowEntry;
import calronex.row.RowManager;
import calronex.row.RowType;

import java.util.List;
import java.util.Objects;

public class MethodSelectionPage
extends FormPage<AuthMethodEntry> {
    public final rx.subjects.PublishSubject<RowEntry> resultSubject = rx.subjects.PublishSubject.create();
    public AuthChallenge authData;
    public RowManager formManager;
    /**
     * True only when the view was created without saved state; it decides whether onStart hides
     * the option row.
     */
    public boolean isFreshStart;
    public SpinnerComponent<AuthMethodItem> methodSpinner;
    public SpinnerComponent<String> optionSpinner;

    @Override
    public String getAdditionalInstructions() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_mobile_charges_info_txt);
    }

    @Override
    public String getScreenTitle() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_screentitle_method_select_txt);
    }

    @Override
    public Observable<RowEntry> getRowState() {
        return this.resultSubject;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requires the argument set by WeldaZoFlowFragment.showMethodSelection; with no arguments
        // getArguments() returns null and this throws.
        this.authData = (AuthChallenge)this.getArguments().getSerializable("data_bundle");
    }

    @Override
    public AuthMethodEntry getFormValue() {
        // A hidden option row yields a null option even if it still holds a value, as after
        // switching from text to hard_token.
        String option = this.optionSpinner.isRowShown() ? this.optionSpinner.getValue() : null;
        return new AuthMethodEntry(this.methodSpinner.getValue(), option);
    }

    @Override
    public void bindValue(AuthMethodEntry authMethodEntry) {
        if (authMethodEntry != null) {
            this.methodSpinner.setValue(authMethodEntry.method);
            if (authMethodEntry.label != null) {
                // Items are set from the method's extraKeys before the value, so the saved label
                // can be selected among them.
                this.optionSpinner.setItems(authMethodEntry.method.extraKeys);
                this.optionSpinner.setValue(authMethodEntry.label);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = Objects.requireNonNull(super.onCreateView(layoutInflater, viewGroup, bundle));
        this.formManager = new RowManager(this.getChildFragmentManager());
        TemplateFooter footer = new TemplateFooter(this.getChildFragmentManager());
        View entryRows = view.findViewById(R.id.entry_rows);
        // Both spinners go into the same entry_rows container, under the keys "preference" and
        // "options".
        this.methodSpinner = this.formManager.addSpinnerFromItems(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_hrt_method_drop_down_label_txt)), "preference", new NamedSpinnerItem(), RowType.BLANK, entryRows.getId());
        this.optionSpinner = this.formManager.addSpinnerFromItems(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_hrt_option_drop_down_label_txt)), "options", new OptionRenderer(), RowType.BLANK, entryRows.getId());
        ViewGroup footerView = (ViewGroup)view.findViewById(R.id.footer);
        footerView.addView(footer.createView(layoutInflater, footerView));
        ActionButton.Builder closeButton = new ActionButton.Builder();
        closeButton.setType(ActionButton.ActionType.DELETE);
        closeButton.setText(R.string.alias_hrt_dialog_close_btn_txt);
        closeButton.clickListener = new View.OnClickListener(){

            @Override
            public void onClick(View clicked) {
                rx.subjects.PublishSubject<RowEntry> subject = MethodSelectionPage.this.resultSubject;
                // Close and submit share the action "com.dortevik.HRT_OPTIONS"; close carries 2
                // and no value, submit carries 1 and the form value.
                RowEntry rowEntry = new RowEntry("com.dortevik.HRT_OPTIONS", 2, null);
                subject.onNext(rowEntry);
            }
        };
        footer.addItem(closeButton.build(), 1);
        ActionButton.Builder submitButton = new ActionButton.Builder();
        submitButton.setType(ActionButton.ActionType.CONFIRM);
        submitButton.setText(R.string.alias_global_submitbutton_txt);
        submitButton.clickListener = new View.OnClickListener(){

            @Override
            public void onClick(View clicked) {
                MethodSelectionPage page = MethodSelectionPage.this;
                // As on code pages, submit publishes nothing while any row is invalid.
                if (page.formManager.getInvalidRows().isEmpty()) {
                    rx.subjects.PublishSubject subject = page.resultSubject;
                    RowEntry rowEntry = new RowEntry("com.dortevik.HRT_OPTIONS", 1, page.getFormValue());
                    subject.onNext(rowEntry);
                }
            }
        };
        footer.addItem(submitButton.build(), 2);
        // When the view is recreated from saved state, onStart does not force the option row
        // hidden.
        this.isFreshStart = bundle == null;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinners exist only after onCreateView; onStart styles them first and then wires the
        // selection logic.
        this.optionSpinner.hideLeftIcon();
        this.optionSpinner.hideBottomDivider();
        this.methodSpinner.hideBottomDivider();
        this.methodSpinner.hideLeftIcon();
        // show the option spinner only for methods that offer delivery targets
        this.methodSpinner.getSelectionObservable().compose(this.bindUntilEvent(FragmentEvent.DESTROY)).ofType(AuthMethodItem.class).filter(new Func1(){

            @Override
            public Object call(Object object) {
                // The chain is bound to DESTROY, and null selections are dropped here, leaving the
                // option row as it was.
                return object != null;
            }
        }).subscribe(new Action1(){

            @Override
            public void call(Object object) {
                AuthMethodItem authMethodItem = (AuthMethodItem)object;
                String methodId = authMethodItem.authMethodId.value;
                int methodIndex;
                int visible = View.VISIBLE;
                // Traced: "email", "voice" and "text" map to 0, 1 and 2 and show their extraKeys;
                // "hard_token" maps to 4 and any other id to -1, and both hide the row.
                switch (methodId) {
                    default: {
                        methodIndex = -1;
                        break;
                    }
                    case "voice": {
                        methodIndex = 1;
                        break;
                    }
                    case "text": {
                        methodIndex = 2;
                        break;
                    }
                    case "hard_token": {
                        methodIndex = 4;
                        break;
                    }
                    case "email": {
                        methodIndex = 0;
                    }
                }
                List<String> list;
                if (methodIndex != 0 && methodIndex != 1 && methodIndex != 2) {
                    list = null;
                } else {
                    list = authMethodItem.extraKeys;
                }
                // A method whose extraKeys is null also hides the spinner.
                if (list != null) {
                    MethodSelectionPage.this.optionSpinner.setItems(list);
                }
                // Items are set before the row is shown, so a revealed row already lists the new
                // method's targets.
                MethodSelectionPage.this.optionSpinner.setRowVisibility(list == null ? View.GONE : visible);
            }
        });
        this.methodSpinner.setIncludeEmptyItem(true);
        this.methodSpinner.setItems(this.authData.items);
        // On a fresh page the option row starts hidden until a method with targets is chosen.
        if (this.isFreshStart) {
            this.optionSpinner.setRowVisibility(View.GONE);
        }
    }

    @Override
    public String getSubheaderText() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_subheader_method_select_txt);
    }

    /**
     * Spinner renderer for the plain string options.
     */
    public static final class OptionRenderer
    extends BaseSpinnerItem {
        @Override
        public void bind(Object object, View view) {
            // Each option is a String, and the row view must be a TextView for the cast below.
            String text = (String)object;
            ((TextView)view).setText(text);
        }
    }

}
