package app.ui.entry;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;

import java.util.ArrayList;
import java.util.List;

/**
 * A form row fragment for entering text, backed by a TextInputLayout.
 */
public class TextEntryWidget extends FormRowFragment<String, TextInputLayout> {

    public ImageView leftIcon;
    public RowType entryType;
    public EditText editText;
    public TextInputLayout inputLayout;
    /**
     * Flags null or empty text only; whitespace-only text passes. It shows getLabel() and
     * reports itself as not blocking submission.
     */
    public final FormRow.ValidationRule<String, TextInputLayout> requiredValidator =
        new FormRow.ValidationRule<String, TextInputLayout>() {

            @Override
            public boolean isInvalid(String text) {
                return text == null || text.isEmpty();
            }

            @Override
            public void showError(TextInputLayout view) {
                view.setError(getLabel());
            }

            @Override
            public boolean blocksSubmit() {
                return false;
            }
        };

    /**
     * These watchers are attached only inside onCreateView, so add them before the view is
     * created. Watchers added later are not attached to the current edit text.
     */
    public List<TextWatcher> textWatchers = new ArrayList<>();

    /**
     * While this stays the placeholder instance, the layout's own background is kept. Assign any
     * other Drawable before view creation to replace it.
     */
    public Drawable background = new PlaceholderDrawable();

    /**
     * Shown in the empty field, under the widget label. Set it before the view is created.
     */
    public String hint;

    /**
     * Creates a new TextEntryWidget instance with a widget label of {@code label} and the given
     * {@code entryType} which determines the icon.
     *
     * @param label The label used to describe this widget
     * @param entryType The entryType used to determine which icon to show
     *
     * @return A new instance of TextEntryWidget.
     */
    public static TextEntryWidget newInstance(String label, RowType entryType) {

        TextEntryWidget widget = new TextEntryWidget();

        // The arguments bundle holds all row state. Setters write to it and onCreateView reads it
        // back, so settings made before or across view recreation are reapplied.
        Bundle b = new Bundle();

        b.putString("widget_label", label);
        b.putSerializable("entry_type", entryType);

        widget.setArguments(b);

        return widget;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.io_form_widget_edit, container, false);
        // entryType must not be null here. Icons are applied through it below and in the text
        // watcher, even for BLANK.
        entryType = (RowType) getArguments().getSerializable("entry_type");

        leftIcon = v.findViewById(R.id.left_icon);

        // For BLANK the icon stays in its layout visibility, but active and inactive icons are
        // still applied to it.
        if(entryType != RowType.BLANK) {

            leftIcon.setVisibility(View.VISIBLE);
            entryType.applyInactiveIcon(leftIcon);
        }

        inputLayout = v.findViewById(R.id.layout_wrapper);
        editText = inputLayout.getEditText();

        // Restores text kept by setText or the watcher. Any non-empty text starts with the active
        // icon.
        if(getArguments().getString("text") != null) {

            editText.setText(getArguments().getString("text"));

            if(getArguments().getString("text").length() > 0) {

                entryType.applyActiveIcon(leftIcon);
            }
        }

        // -1 means no input type was set, so the layout's own input type is kept.
        if(getArguments().getInt("input_type", -1) != -1) {

            editText.setInputType(getArguments().getInt("input_type"));
        }

        editText.setCursorVisible(getArguments().getBoolean("cursor_visible", true));
        inputLayout.setCounterEnabled(getArguments().getBoolean("counter_enabled", false));
        inputLayout.setCounterMaxLength(getArguments().getInt("counter_max", 999));
        // With no stored limit, Integer.MAX_VALUE leaves input length effectively unbounded.
        int maxLength = getArguments().getInt("max_length", Integer.MAX_VALUE);
        // This replaces every filter on the edit text with this single length filter.
        inputLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setEnabled(getArguments().getBoolean("enabled", true));

        inputLayout.setHintTextAppearance(R.style.CalroNexTextStyle);
        editText.setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        editText.setHintTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        inputLayout.setHint(getArguments().getString("widget_label"));
        inputLayout.setPlaceholderText(hint);

        // Registered before the textWatchers list, so this watcher sees each change first.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit removes an error shown by validation.
                inputLayout.setError(null);
                inputLayout.setErrorEnabled(false);

                if(s.length() > 0) {

                    entryType.applyActiveIcon(leftIcon);

                } else {

                    entryType.applyInactiveIcon(leftIcon);
                }

                // Mirrors every edit into the arguments, so recreating the view restores the typed
                // text.
                getArguments().putString("text", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        for(TextWatcher watcher : textWatchers) {

            editText.addTextChangedListener(watcher);
        }

        if(!(background instanceof PlaceholderDrawable)) {

            editText.setBackground(background);
        }

        final View separator = v.findViewById(R.id.l_separator);

        // The separator is optional in the layout.
        if(separator != null) {

            separator.setBackgroundDrawable(
                new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_io_form_separator_color_txt)));
        }

        return v;
    }

    /**
     * Returns the view on which validation errors are shown.
     *
     * @return The input layout of this widget
     */
    @Override
    public TextInputLayout getErrorView() {

        return inputLayout;
    }

    /**
     * Returns the text value of this widget.
     *
     * @return The current text, or null if the view has not been created yet
     */
    @Override
    public String getValue() {

        return editText == null ? null : editText.getText().toString();
    }

    @Override
    public String getDefaultLabel() {

        return ResourceProvider.instance.getText(R.string.alias_io_form_required_field_error_message_txt);
    }

    /**
     * Sets the text value of this widget to the given {@code text} string.
     *
     * @param text The new string value of this widget
     */
    public void setText(CharSequence text) {

        // Stored before the view check, so text set before onCreateView is applied at creation. A
        // null value clears the stored text.
        getArguments().putString("text", text == null ? null : text.toString());

        if(editText != null) {

            editText.setText(text);

            // The icon follows emptiness the same way as the text watcher does.
            if(text != null && text.length() > 0) {

                entryType.applyActiveIcon(leftIcon);

            } else {

                entryType.applyInactiveIcon(leftIcon);
            }
        }

    }

    public TextInputLayout getInputLayout() {

        return inputLayout;
    }

    /**
     * Sets whether the character counter is displayed in this widget.
     *
     * @param enableCounter Whether the character count should be shown
     */
    public void setCounterEnabled(boolean enableCounter) {

        // Stored first so that a view created later picks the value up. It is applied directly
        // only when the layout already exists.
        getArguments().putBoolean("counter_enabled", enableCounter);

        if(inputLayout != null) {

            inputLayout.setCounterEnabled(enableCounter);
        }
    }

    /**
     * Returns the maximum character count shown by the counter of this widget.
     *
     * @return The maximum character count of the counter, or 0 if not set
     */
    public int getCounterMax() {

        return getArguments().getInt("counter_max");
    }

    /**
     * Sets the maximum character count shown by the counter of this widget.
     *
     * @param maxChars The maximum character count of the counter
     */
    public void setCounterMaxLength(int maxChars) {

        getArguments().putInt("counter_max", maxChars);

        if(inputLayout != null) {

            inputLayout.setCounterMaxLength(maxChars);
        }
    }

    /**
     * Sets the given {@code maxLength} as the maximum number of characters that can be entered.
     *
     * @param maxLength The new maximum number of characters of this widget.
     */
    public void setMaxLength(int maxLength) {

        getArguments().putInt("max_length", maxLength);

        if(inputLayout != null) {

            // Like onCreateView, this drops all other filters on the edit text.
            inputLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * Returns the maximum number of characters that can be entered, or Integer.MAX_VALUE if not set.
     */
    public int getMaxLength() {

        return getArguments().getInt("max_length", Integer.MAX_VALUE);
    }

    /**
     * Sets whether this widget is enabled or not.
     *
     * @param enabled Whether the widget should be enabled
     */
    public void setWidgetEnabled(boolean enabled) {

        getArguments().putBoolean("enabled", enabled);

        if(editText != null) {

            editText.setEnabled(enabled);
        }
    }

    /**
     * Sets the input type for this widget to the given {@code inputType}.
     *
     * @param inputType An android input type to set
     */
    public void setInputType(int inputType) {

        getArguments().putInt("input_type", inputType);

        if(editText != null) {

            editText.setInputType(inputType);
        }
    }

    /**
     * Sets the {@code value} of this FormRowFragment view.
     *
     * @param value The new string value to place into this row
     */
    @Override
    public void setValue(String value) {

        setText(value);
    }

    /**
     * Returns the required validator, which disallows empty text.
     *
     * @return The ValidationRule used to determine whether text is empty or not
     */
    @Override
    public FormRow.ValidationRule<String, TextInputLayout> getValidator() {

        return requiredValidator;
    }

    /**
     * A validation rule which shows an error message on the given TextInputLayout.
     *
     * @param <T>             The type of view to have an error message set on it
     * @param <ValidatedType> The type of value that needs to be validated
     */
    public static abstract class ErrorDisplayRule<ValidatedType, T extends TextInputLayout> implements FormRow.ValidationRule<ValidatedType, T> {

        /**
         * Defaults to the required-field message. Reassign it to show a different error.
         */
        public String errorMessage;

        /**
         * Instantiates a new ErrorDisplayRule with the required message
         * string as the error message.
         */
        public ErrorDisplayRule() {

            errorMessage = ResourceProvider.instance.getText(R.string.alias_io_form_required_field_error_message_txt);
        }

        @Override
        public void showError(T view) {

            view.setError(errorMessage);
        }

        @Override
        public boolean blocksSubmit() {

            return false;
        }
    }

    /**
     * Marks that no custom background has been chosen for the edit text.
     */
    private class PlaceholderDrawable extends ColorDrawable {}

}
