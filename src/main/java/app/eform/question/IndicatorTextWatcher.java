package app.eform.question;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;

/**
 * Checks the indicator of a text question while the question has an answer, and unchecks it
 * while the text is empty.
 */
public class IndicatorTextWatcher implements TextWatcher {

    public final EditTextQuestionFragment question;
    public final CompoundButton indicator;

    public IndicatorTextWatcher(EditTextQuestionFragment question, CompoundButton indicator) {
        this.question = question;
        this.indicator = indicator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        indicator.setChecked(s.length() > 0);
    }
}
