package ui.form.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;

import java.io.Serializable;

/**
 * <p>
 * A generic widget for displaying <b>read only</b> data.
 * </p>
 */
public class ReadOnlyWidget<T extends Serializable> extends
    FormRowFragment<T, TextView> {

  //------------
  // Properties
  //------------

  /**
   * A flag to indicate that this widget should show the separator view at the
   * bottom of the widget.
   */
  public boolean showSeparator = true;

  /**
   * Reference to an inflated version of this widget
   */
  public View root;

  /**
   * Reference to the value view
   */
  public TextView valueView;

  /**
   * Reference to the icon view
   */
  public ImageView iconView;

  /**
   * Reference to the errorView
   */
  public TextView errorView;

  /**
   * Reference to the separator view
   */
  public View separatorView;

  /**
   * Shows the text with a trailing space, or hides the view when the text is null or empty. GONE
   * means the view takes no space.
   */
  public final void bindValueTextOne(View v, String valueText1) {
    TextView valDescriptionOne = v.findViewById(R.id.value_description_one);
    valDescriptionOne.setTextColor(
        ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));

    if(valueText1 != null && !valueText1.isEmpty()) {
      valDescriptionOne.setVisibility(View.VISIBLE);
      valDescriptionOne.setText(valueText1 + " ");
    } else {
      valDescriptionOne.setVisibility(View.GONE);
    }
  }

  //-----------------------
  // FormRowFragment Methods
  //-----------------------

  @Override
  public T getValue() {
    //use super method (get payload) unless overridden
    return getPayload();
  }

  @Override
  public String getDefaultLabel() {
    return null;
  }

  @Override
  public TextView getErrorView() {
    return valueView;
  }

  /**
   * This method is responsible for creating and inflating the Fragments ui, as
   * well as reading any initialization parameters passed in via the arguments
   *
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    //load view from xml
    root = inflater.inflate(R.layout.io_form_widget_non_edit,
        container, false);

    //Initialize views
    TextView label = (TextView) root.findViewById(R.id.label);
    valueView = (TextView) root.findViewById(R.id.value);
    iconView = (ImageView) root.findViewById(R.id.left_icon);
    errorView = (TextView) root.findViewById(R.id.error_txt);

    //error text color
    errorView.setTextColor(getResources().getColor(R.color.design_textinput_error_color_light));

    //Get arguments
    RowType entryType = (RowType) getArguments().getSerializable("entry_type");

    //Apply text colors
    label.setTextColor(
        ResourceProvider.instance.getColor(R.string.alias_io_form_label_text_color_txt));
    valueView.setTextColor(
        ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));

    //Get and apply: label, value
    label.setText(getArguments().getString("widget_label"));
    valueView.setText(getArguments().getString("widget_value"));
    // Without an entry type the icon is removed from the layout.
    if(entryType == null) {
      iconView.setVisibility(View.GONE);
    } else {
      iconView.setVisibility(View.VISIBLE);
      entryType.applyActiveIcon(iconView);
    }

    separatorView = root.findViewById(R.id.l_separator);
    // The layout may have no separator, so its absence is tolerated. showSeparator is read only
    // here, so set it before the view is created.
    if(separatorView != null) {
      separatorView.setBackgroundDrawable(
          new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_io_form_separator_color_txt)));
      separatorView.setVisibility((showSeparator) ? View.VISIBLE : View.GONE);

    }

    // Secondary texts are bound only when an argument holds them.
    if(getArguments().getString("value_text_one") != null) {
      bindValueTextOne(root, getArguments().getString("value_text_one"));
    }
    if(getArguments().getString("value_text_two") != null) {
      bindValueTextTwo(root, getArguments().getString("value_text_two"));
    }

    //set background
    this.setBackgroundColor(getArguments().getInt("background_color",
        ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt)));

    return root;
  }

  public final void bindValueTextTwo(View v, String valueText2) {
    TextView valDescriptionTwo = v.findViewById(R.id.value_description_two);
    valDescriptionTwo.setTextColor(
        ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));

    if(valueText2 != null && !valueText2.isEmpty()) {
      valDescriptionTwo.setVisibility(View.VISIBLE);
      valDescriptionTwo.setText(valueText2 + " ");
    } else {
      valDescriptionTwo.setVisibility(View.GONE);
    }
  }

  /**
   * Stored in the arguments so it survives recreation. It is applied at once only if the icon view
   * already exists.
   */
  public void setEntryType(RowType entryType) {
    getArguments().putSerializable("entry_type", entryType);
    if(iconView != null) {
      if(entryType == null) {
        iconView.setVisibility(View.GONE);
      } else {
        iconView.setVisibility(View.VISIBLE);
        entryType.applyActiveIcon(iconView);
      }
    }
  }

  /**
   * Stored in the arguments and bound now when the view exists, otherwise on the next
   * onCreateView.
   */
  public void setValueTextOne(String valueText1) {
    getArguments().putString("value_text_one", valueText1);
    if(getView() != null) {
      bindValueTextOne(getView(), valueText1);
    }
  }

  public void setValueTextTwo(String valueText2) {
    getArguments().putString("value_text_two", valueText2);
    if(getView() != null) {
      bindValueTextTwo(getView(), valueText2);
    }
  }


  /**
   * Alpha becomes 0xff and the RGB bits are kept, e.g. 0x80123456 becomes 0xff123456. The label
   * gets the same opaque color so it blends with the row.
   */
  @Override
  public void setBackgroundColor(int color) {

    // Force the color opaque
    int opaque = color | 0xff000000;
    super.setBackgroundColor(opaque);

    if(getView() != null) {
      //the label gets the same background
      TextView label = (TextView) getView().findViewById(R.id.label);
      label.setBackground(new ColorDrawable(opaque));
    }
  }

  /**
   * Enables the display of an error message associated with this widget
   *
   * @param errorText is the String that will be displayed as the error
   *                  message, or null to hide it.
   */
  public void setErrorText(String errorText) {

    //exit if there is no errorView
    if(errorView == null) {
      return;
    }

    // null hides the error. Any other text, even empty, shows it.
    if(errorText == null) {
      //exit if not showing error
      errorView.setVisibility(View.GONE);
      return;
    }

    //Make error Label visible
    errorView.setVisibility(View.VISIBLE);

    //set the errorLabel contents
    errorView.setText(errorText);
  }

  /**
   * Only the "payload" argument changes; the displayed text is set separately through setText.
   */
  @Override
  public void setValue(T payload) {
    getArguments().putSerializable("payload", payload);
  }

  @Override
  public FormRow.ValidationRule<T, TextView> getValidator() {
    return null; //default is null
  }

  /**
   * A null text is ignored, leaving the previous text and argument in place.
   */
  public void setText(CharSequence text) {
    if(text != null) {
      getArguments().putString("widget_value", text.toString());
      if(valueView != null) {
        valueView.setText(text);
      }
    }
  }
}
