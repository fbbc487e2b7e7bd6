/*
 * Shows a choice question as a dropdown whose items come from the question's choices through
 * DropdownAdapter. onCreateView builds the version 1 and version 2 layouts the same way, differing
 * only in layout, label color and the version 2 view being tagged with its question. Any other
 * version, or a missing question, yields null. setValue, getValue and getAnswer all read or move
 * the spinner's selection, so onCreateView must have run first, and the selected items must be
 * Strings.
 */
package app.eform.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import eform.dropdown.DropdownAdapter;

import form.screen.FormQuestion;

public class SpinnerQuestionFragment extends EFormQuestionFragment<String, View> {

    public Spinner spinner;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final int eFormVersion = getEformVersion();
        if (eFormVersion == 1) {
            final FormQuestion question = getQuestion();

            if (question == null) {
                return null;
            }

            final View view = inflater.inflate(R.layout.eform_question_spinner, parent, false);
            final TextView questionView = (TextView) view.findViewById(R.id.question);
            questionView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_global_eformlabeltextcolor_txt));
            questionView.setText(question.getText());

            final DropdownAdapter adapter = new DropdownAdapter(question.getChoices());
            spinner = (Spinner) view.findViewById(R.id.answer);
            // The selection comes from the default value or setValue, so the spinner's own saved
            // state is not restored.
            spinner.setSaveEnabled(false);
            spinner.setAdapter(adapter);

            // With zero or one choice there is nothing to pick, so the spinner is disabled and its
            // background removed.
            if (question.getChoices().size() <= 1) {
                spinner.setEnabled(false);
                spinner.setBackground(null);
            }

            // Without a default value, the spinner keeps its initial selection.
            if (question.getDefaultValue() != null) {
                spinner.setSelection(adapter.indexOf(question.getDefaultValue()));
            }

            setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_eformbackgroundcolor_txt));

            return view;
        }

        if (eFormVersion == 2) {
            final View view = inflater.inflate(R.layout.eform_question_spinner_v2, parent, false);
            final FormQuestion question = getQuestion();

            if (question == null) {
                return null;
            }

            final TextView questionView = view.findViewById(R.id.question);
            questionView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_global_v2eformlabeltextcolor_txt));
            questionView.setText(getQuestion().getText());

            final DropdownAdapter adapter = new DropdownAdapter(question.getChoices());
            spinner = (Spinner) view.findViewById(R.id.answer);
            spinner.setSaveEnabled(false);
            spinner.setAdapter(adapter);

            if (question.getChoices().size() <= 1) {
                spinner.setEnabled(false);
                spinner.setBackground(null);
            }

            if (question.getDefaultValue() != null) {
                spinner.setSelection(adapter.indexOf(question.getDefaultValue()));
            }

            view.setTag(question);

            setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_eformbackgroundcolor_txt));

            return view;
        }

        return null;
    }

    @Override
    public void setValue(String value) {
        final DropdownAdapter adapter = (DropdownAdapter) spinner.getAdapter();
        // The value is looked up through the same adapter that onCreateView set.
        spinner.setSelection(adapter.indexOf(value));
    }

    @Override
    public String getValue() {
        // The cast assumes the adapter's items are Strings.
        return (String) spinner.getSelectedItem();
    }

    @Override
    public String getAnswer() {
        return (String) spinner.getSelectedItem();
    }
}
