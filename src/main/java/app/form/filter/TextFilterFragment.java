/*
 * Filter row wrapping a single text entry widget. The entered text travels through one reused
 * TextFilter, which setValue fills and getValue refreshes from the field.
 */
package app.form.filter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import e.g.f.l.filter.TextFilter;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;

/**
 * Representation of a simple text filter to be used in the filter dialog.
 */
public class TextFilterFragment
    extends BaseFilterFragment {

  /**
   * Mutated in place and returned by getValue, so one instance is shared with every caller.
   */
  public final TextFilter value = new TextFilter();

  public TextEntryWidget textField = null;

  /**
   * Copies the text instead of keeping filter. textField must already exist, so call this only after
   * createWidgets.
   */
  public void setValue(TextFilter filter) {
    value.text = filter.text;
    textField.setText(value.text);
  }

  @Override
  public void createWidgets() {
    // A widget restored by tag is reused, and only a newly created one has its tag recorded in
    // fragmentTags.
    TextEntryWidget entryWidget = (TextEntryWidget) getChildFragmentManager().findFragmentByTag("text_field");

    if(entryWidget == null) {
      fragmentTags.add("text_field");

      entryWidget = TextEntryWidget.newInstance("", RowType.BLANK);

      FragmentTransaction ft = getChildFragmentManager().beginTransaction();
      ft.add(entryContainer.getId(),
          entryWidget, "text_field");
      ft.commit();
    }

    currentFragment = entryWidget;
    textField = entryWidget;
  }

  @Override
  public TextFilter getValue() {
    // Reads the field on every call, so the result reflects the current text even if setValue was
    // never called.
    value.text = textField.getValue();
    return value;
  }

  public static TextFilterFragment newInstance(String hint) {

    Bundle args = new Bundle();
    args.putString("label", hint);

    TextFilterFragment fragment = new TextFilterFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void applyValues(boolean initializeUi) {

    // The hint is turned off regardless of initializeUi.
    TextInputLayout input =
        textField.getView().findViewById(R.id.layout_wrapper);
    input.setHintEnabled(false);
  }

  @Override
  public View createErrorView() {
    // Errors are shown on the field's input layout.
    return textField.getInputLayout();
  }

  @Override
  public void setValue(Object obj) {
    // Delegates to the typed overload; an argument that is not a TextFilter fails the cast.
    setValue((TextFilter) obj);
  }
}
