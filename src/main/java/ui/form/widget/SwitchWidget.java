/*
 * Form row showing a labelled on/off switch with an icon taken from its entry type. The checked
 * state is kept in the arguments under "switch_activated" as well as on the Switch. That way
 * setValue works before the view exists, getValue works after the view is gone, and a recreated
 * view starts from the stored state.
 */
package ui.form.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;

/**
 * A form row holding an on/off switch.
 */
public class SwitchWidget extends FormRowFragment<Boolean,
    Switch> {

  //------------
  // Properties
  //------------

  public Switch switchView;
  /**
   * Must be assigned before the view is created, because onCreateView attaches it only at that
   * point.
   */
  public CompoundButton.OnCheckedChangeListener listener;
  public ImageView iconView;
  public RowType entryType;

  @Override
  public String getDefaultLabel() {
    return null;
  }

  //-----------------------
  // FormRowFragment Methods
  //-----------------------

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    //get a view by inflating xml
    View root = inflater.inflate(R.layout.io_form_widget_switch, container,
        false);

    //get and stylize label
    TextView label = (TextView) root.findViewById(R.id.label);
    iconView = (ImageView) root.findViewById(R.id.left_icon);
    label.setText(getArguments().getString("widget_label"));

    //set label color and find the switch
    label.setTextColor(
        ResourceProvider.instance.getColor(R.string.alias_io_form_label_text_color_txt));
    switchView = (Switch) root.findViewById(R.id
            .switch_value);
    // Starts unchecked when setValue was never called.
    switchView.setChecked(getArguments().getBoolean("switch_activated", false));

    entryType = (RowType) getArguments().getSerializable("entry_type");
    // The entry type argument must be non-null, since its icon is applied without a check.
    entryType.applyActiveIcon(iconView);

    if(listener != null) {
      switchView.setOnCheckedChangeListener(listener);
    }

    return root;
  }

  public static SwitchWidget newInstance(String label, RowType entryType) {
    SwitchWidget widgetInstance = new SwitchWidget();
    Bundle args = new Bundle();
    args.putString("widget_label", label);
    args.putSerializable("entry_type", entryType);
    widgetInstance.setArguments(args);

    return widgetInstance;
  }

  public void setValue(Boolean isChecked) {
    // Stored in the arguments first so that the state survives view recreation.
    getArguments().putBoolean("switch_activated", isChecked);
    if(switchView != null) {
      switchView.setChecked(isChecked);
    }
  }

  @Override
  public Boolean getValue() {
    if(switchView == null) {
      // Without a view, the stored flag is returned, or false if it was never set.
      return getArguments().getBoolean("switch_activated");
    } else {
      return switchView.isChecked();
    }
  }

  @Override
  public FormRow.ValidationRule<Boolean, Switch> getValidator() {
    // No validation rule is supplied for the switch.
    return null;
  }

  @Override
  public Switch getErrorView() {
    return switchView;
  }
}
