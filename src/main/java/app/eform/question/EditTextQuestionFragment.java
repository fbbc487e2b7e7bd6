/*
 * Builds the input row for one text-style form question and keeps the typed text as its answer.
 * onCreateView picks a layout by form version, 1 or 2, and returns null for any other version or
 * when no question is attached. Both versions take the label, input type, editability, masking,
 * prefilled text and hint from the question. Version 2 also adds a read-only checkbox that shows
 * whether the field holds text, and IndicatorTextWatcher keeps it current. setValue, getValue and
 * getAnswer all go through editText, so they can only be called after onCreateView has built the
 * view.
 */
package app.eform.question;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;

import form.screen.FormQuestion;

import java.util.Arrays;

public class EditTextQuestionFragment extends EFormQuestionFragment<String, View> {
    public final DrawableLoader imageLoader = new DrawableLoader();
    /**
     * Assigned only in onCreateView. It stays null before that, for an unsupported version, or
     * when the question is missing, and the value methods all depend on it.
     */
    public EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        int eFormVersion = getEformVersion();
        if (eFormVersion == 1) {
            final FormQuestion question = getQuestion();

            if (question == null) {
                return null;
            }

            final View view = inflater.inflate(R.layout.eform_question_edittext, parent, false);
            final TextView questionView = (TextView) view.findViewById(R.id.question);

            editText = (EditText) view.findViewById(R.id.answer);
            // With view state saving off, the framework does not restore old typed text over the
            // question's prefill when the view is recreated.
            editText.setSaveEnabled(false);
            // question type ordinal 10 is shown in the error color
            questionView.setTextColor(question.getType().ordinal() != 10 ?
                    ResourceProvider.instance.getColor(R.string.alias_global_eformlabeltextcolor_txt) :
                    ResourceProvider.instance.getColor(R.string.alias_global_eformerrortextcolor_txt));
            questionView.setText(question.getText());

            // numeric input for question type ordinals 2 and 3
            switch (question.getType().ordinal()) {
                // Any other ordinal keeps the input type declared in the layout.
                case 2:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 3:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
            }

            editText.setEnabled(question.isEditable());

            if (question.isPasswordFormat()) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
            }

            // Only the first choice prefills the field, and an empty list or a null first entry
            // leaves it blank; choices ["42", "7"] show 42.
            if (!question.getChoices().isEmpty() && question.getChoices().get(0) != null) {
                editText.setText(question.getChoices().get(0).toString());
            }

            // Only the field is hidden; the label stays visible.
            if (question.isNoAnswer()) {
                editText.setVisibility(View.GONE);
            }

            if (question.getHint() != null) {
                editText.setHint(question.getHint());
            }

            setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_eformbackgroundcolor_txt));

            return view;
        }

        if (eFormVersion == 2) {
            final View view = inflater.inflate(R.layout.eform_question_edittext_v2, parent, false);
            final FormQuestion question = getQuestion();


            if (question == null) {
                return null;
            }

            final TextView questionView = view.findViewById(R.id.question);
            editText = (EditText) view.findViewById(R.id.answer);
            editText.setSaveEnabled(false);
            final CheckBox checkBox = view.findViewById(R.id.indicator);
            // The indicator's checked state is derived from the text, so its own saved state is
            // not restored either.
            checkBox.setSaveEnabled(false);
            // question type ordinal 10 is shown in the error color
            final int color = (question.getType().ordinal() != 10) ?
                    ResourceProvider.instance.getColor(R.string.alias_global_v2eformlabeltextcolor_txt) :
                    ResourceProvider.instance.getColor(R.string.alias_global_v2eformerrortextcolor_txt);
            questionView.setTextColor(color);
            questionView.setText(question.getText());

            // numeric input for question type ordinals 2 and 3, multiple lines for ordinal 11
            switch (question.getType().ordinal()) {
                case 2:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 3:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                case 11:
                    // Turning single-line off lets the field wrap onto several lines.
                    editText.setSingleLine(false);
                    break;
            }

            editText.setEnabled(question.isEditable());

            if (question.isPasswordFormat()) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
            }

            if (!question.getChoices().isEmpty() && question.getChoices().get(0) != null) {
                editText.setText(question.getChoices().get(0).toString());
            }

            if (question.isNoAnswer()) {
                editText.setVisibility(View.GONE);
            }

            if (question.getHint() != null) {
                editText.setHint(question.getHint());
            }

            // The answer text uses the same version 2 label color as the question.
            editText.setTextColor(ResourceProvider.instance.getColor(R.string.alias_global_v2eformlabeltextcolor_txt));

            //sets image for the checkbox
            imageLoader.loadStateDrawable(checkBox, (drawable, indicatorView) -> {
                // The state sets and image keys line up by position: state_checked with the on
                // image, and the wildcard with the off image.
                checkBox.setButtonDrawable(drawable);
                // With no drawable, the indicator's container is hidden and the label and field
                // get a medium left margin, so they keep an inset where the indicator stood.
                if (drawable == null) {
                    ((ViewGroup) indicatorView.getParent()).setVisibility(View.GONE);
                    final ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) questionView.getLayoutParams();
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                    questionView.setLayoutParams(params);

                    final ViewGroup.MarginLayoutParams params2 =
                            (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
                    params2.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                    editText.setLayoutParams(params2);
                }
            }, new int[][]{
                    new int[]{android.R.attr.state_checked},
                    StateSet.WILD_CARD
            }, Arrays.asList(question.getOnImageKey(), question.getOffImageKey()));

            // This runs after the prefill, so a question that arrives with text starts checked and
            // an empty field starts unchecked.
            checkBox.setChecked(editText.getText().length() > 0);

            // The checkbox is disabled so the user cannot toggle it; only the text decides its
            // state.
            checkBox.setEnabled(false);

            // The watcher is added after the prefill, so the initial setText does not reach it,
            // but later edits do.
            editText.addTextChangedListener(new IndicatorTextWatcher(this, checkBox));

            view.setTag(question);

            setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_eformbackgroundcolor_txt));

            return view;
        }

        return null;
    }

    @Override
    public void setValue(String value) {
        editText.setText(value);
    }

    @Override
    public String getValue() {
        return getAnswer();
    }

    @Override
    public String getAnswer() {
        return editText.getText().toString();
    }
}
