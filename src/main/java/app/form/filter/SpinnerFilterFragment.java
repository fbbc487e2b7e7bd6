/*
 * Filter row showing a dropdown of strings taken from its arguments under "items". The selection
 * is carried in one TextFilter that setValue and applyFilterValue fill and that getValue refreshes
 * from the spinner.
 */
package app.form.filter;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.g.f.l.filter.TextFilter;
import calronex.row.RowType;
import app.ui.spinner.items.BaseSpinnerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a spinner inside a filter.
 */

public class SpinnerFilterFragment
    extends BaseFilterFragment {

  public SpinnerComponent<String> spinner = null;

  /**
   * Mutated in place and returned by getValue, so callers holding it see later changes.
   */
  public final TextFilter value = new TextFilter();

  public static final class SpinnerItemBinder
      extends BaseSpinnerItem<String> {

    private SpinnerItemBinder() {

    }

    @Override
    public void bind(Object item, View view) {

      // Item views must be TextViews and items Strings, or the casts fail.
      TextView text = (TextView) view;
      text.setText((String) item);
    }
  }

  /**
   * Has the same effect as setValue but takes a typed argument; the spinner must already exist,
   * which requires createWidgets to have run.
   */
  public void applyFilterValue(TextFilter filter) {
    value.text = filter.text;
    spinner.setValue(value.text);
  }

  @Override
  public void setValue(Object obj) {
    TextFilter filter = (TextFilter) obj;
    value.text = filter.text;
    spinner.setValue(value.text);
  }

  @Override
  public TextFilter getValue() {
    value.text = spinner.getValue();
    return value;
  }

  @Override
  public void createWidgets() {

    SpinnerItemBinder binder =
        new SpinnerItemBinder();

    // A spinner restored by tag is reused, and only a newly created one has its tag recorded in
    // fragmentTags.
    SpinnerComponent<String> entryWidget =
        (SpinnerComponent<String>) getChildFragmentManager().findFragmentByTag("text_spinner");

    if(entryWidget == null) {
      fragmentTags.add("text_spinner");

      entryWidget =
          SpinnerComponent.newInstance("",
              binder, null, RowType.BLANK);

      FragmentTransaction ft = getChildFragmentManager().beginTransaction();
      ft.add(entryContainer.getId(),
          entryWidget, "text_spinner");
      ft.commit();

    }

    currentFragment = entryWidget;
    entryWidget.hideLabel();

    spinner = entryWidget;

    Bundle args = getArguments();
    // The items are set on every call, so a reused spinner is given the list again.
    ArrayList<String> items =
        args.getStringArrayList("items");

    spinner.setItems(items);

  }

  @Override
  public void applyValues(boolean initializeUi) {

  }

  @Override
  public View createErrorView() {
    // Needs the spinner's view to be created, since errors are anchored on its inner Spinner.
    Spinner actualSpinner = spinner.getView()
        .findViewById(R.id.value);

    return actualSpinner;
  }

  public static SpinnerFilterFragment newInstance(String hint,
                                                  List<String> items) {

    // An empty list yields no fragment at all, so callers must handle null.
    if (items.size() == 0) return null;

    Bundle args = new Bundle();
    args.putString("label", hint);
    // Copied into an ArrayList because putStringArrayList accepts only that list type.
    args.putStringArrayList("items", new ArrayList(items));

    SpinnerFilterFragment fragment = new SpinnerFilterFragment();
    fragment.setArguments(args);

    return fragment;
  }
}
