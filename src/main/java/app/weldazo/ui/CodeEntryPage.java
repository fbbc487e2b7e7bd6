/*
 * Base page for entering a one-time security code. onCreateView builds a single text row and a
 * footer with close and submit buttons. Both buttons publish a RowEntry on resultSubject tagged
 * with the subclass's getEntryAction, and FormPage.onResume subscribes to that stream through
 * getRowState and forwards the entries to the dialog. Subclasses supply only the action string and
 * the instruction and subheader texts.
 */
package app.weldazo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import app.weldazo.model.AnswerValue;

import app.res.Analytics;

import app.template.adapter.TemplateFooter;

import app.template.model.ActionButton;

import app.ui.entry.TextEntryWidget;

import rx.Observable;

import calronex.row.RowEntry;
import calronex.row.RowManager;
import calronex.row.RowType;

import java.util.Objects;

public abstract class CodeEntryPage extends FormPage<AnswerValue> {
    /**
     * Emits only on button clicks: close sends 2 with a null value, submit sends 1 with the
     * entered AnswerValue.
     */
    public final rx.subjects.PublishSubject<RowEntry> resultSubject = rx.subjects.PublishSubject.create();
    public TextEntryWidget codeInput;
    public RowManager formManager;

    public abstract String getEntryAction();

    @Override
    public Observable<RowEntry> getRowState() {
        return this.resultSubject;
    }

    @Override
    public String getScreenTitle() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_screentitle_submit_txt);
    }

    @Override
    public void onStart() {
        super.onStart();
        // codeInput exists only after onCreateView, which runs before onStart.
        this.codeInput.hideLeftIcon();
        this.codeInput.hideSeparator();
    }

    @Override
    public AnswerValue getFormValue() {
        // Reads the current field text; used on submit and when the flow pushes this page onto its
        // page stack.
        return new AnswerValue(this.codeInput.getValue());
    }

    @Override
    public void bindValue(AnswerValue value) {
        // A null value leaves the field unchanged.
        if (value != null) {
            this.codeInput.setText(value.getValue());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = Objects.requireNonNull(super.onCreateView(layoutInflater, viewGroup, bundle));
        this.formManager = new RowManager(this.getChildFragmentManager());
        // The row key "security_code" and the container R.id.entry_rows tie this field to the
        // layout inflated by FormPage.
        this.codeInput = this.formManager.addTextEntry(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_hrt_security_code_label_txt)), "security_code", RowType.NONE, R.id.entry_rows);
        TemplateFooter footer = new TemplateFooter(this.getChildFragmentManager());
        ViewGroup footerView = (ViewGroup)view.findViewById(R.id.footer);
        footerView.addView(footer.createView(layoutInflater, footerView));
        ActionButton.Builder closeButton = new ActionButton.Builder();
        closeButton.setType(ActionButton.ActionType.DELETE);
        closeButton.text = ResourceProvider.instance.getText(R.string.alias_hrt_dialog_close_btn_txt);
        closeButton.clickListener = clicked -> {
            Analytics.getReporter().logLevel(2259);
            rx.subjects.PublishSubject subject = this.resultSubject;
            // Close publishes without validation, so it works even while the field is empty or
            // invalid.
            RowEntry rowEntry = new RowEntry(this.getEntryAction(), 2, null);
            subject.onNext(rowEntry);
        };
        footer.addItem(closeButton.build(), 1);
        ActionButton.Builder submitButton = new ActionButton.Builder();
        submitButton.setType(ActionButton.ActionType.CONFIRM);
        submitButton.setText(R.string.alias_global_submitbutton_txt);
        submitButton.clickListener = clicked -> {
            Analytics.getReporter().logLevel(2260);
            // only submit once every row passes validation
            if (this.formManager.getInvalidRows().isEmpty()) {
                rx.subjects.PublishSubject subject = this.resultSubject;
                RowEntry rowEntry = new RowEntry(this.getEntryAction(), 1, this.getFormValue());
                subject.onNext(rowEntry);
            }
        };
        footer.addItem(submitButton.build(), 2);
        return view;
    }
}
