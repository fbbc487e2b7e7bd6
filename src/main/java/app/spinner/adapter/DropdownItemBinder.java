/*
 * Renders rows of a spinner dropdown for Payee items, each row being the five-text-view layout
 * that createView inflates. bindEmpty fills the row shown when nothing is chosen: the empty-text
 * alias goes into text one and the other views are hidden. bind shows the payee name and, when
 * present, its display name. Both binders look up ids inside that layout, so the view they receive
 * must come from createView. The class keeps no state.
 */
package app.spinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;
import app.payments.Payee;
import app.util.StringUtils;

public class DropdownItemBinder implements SpinnerComponent.ItemRenderer {

    @Override
    public View createView(Context context, ViewGroup parent) {
        // Passing false for attachToRoot uses the parent only for layout parameters, so the row is
        // returned unattached.
        return (ViewGroup) LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindEmpty(View item) {
        ViewGroup view = (ViewGroup) item;

        // Aliasing text one.
        TextView textOne = (TextView) view.findViewById(R.id.text_one);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_io_form_value_text_color_txt, textOne);

        // Setup text two; the empty text alias is applied to text one.
        TextView textTwo = (TextView) StringUtils.setTextAndFind(ResourceProvider.instance, R.string.alias_io_form_dropdown_empty_text_txt, textOne, view, R.id.text_two);
        // Text two is hidden so that only the empty-text alias shows in the row.
        textTwo.setVisibility(View.GONE);

        // Setup text three
        TextView textThree = (TextView) view.findViewById(R.id.text_three);
        textThree.setVisibility(View.GONE);

        // Setup text four
        TextView textFour = (TextView) view.findViewById(R.id.text_four);
        textFour.setVisibility(View.GONE);

        // Setup text five
        TextView textFive = (TextView) view.findViewById(R.id.text_five);
        textFive.setVisibility(View.GONE);

    }

    @Override
    public void bind(Object item, View view) {
        Payee dataItem = (Payee) item;
        ViewGroup rootView = (ViewGroup)view;

        // A null item leaves the view as it was; no text is cleared or hidden.
        if(dataItem != null) {

            // Setup item text one
            TextView itemTextOne = (TextView) rootView.findViewById(R.id.text_one);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_io_form_value_text_color_txt, itemTextOne);

            itemTextOne.setText(dataItem.name);

            // Setup spinner item text two
            TextView itemTextTwo = (TextView) rootView.findViewById(R.id.text_two);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_io_form_value_text_color_txt, itemTextTwo);
            // Skips null, empty and the literal "null" in any case, such as "NULL". For name
            // "Power" and display name "Home", the row reads "Power" then " - Home".
            if (dataItem.displayName != null && !dataItem.displayName.isEmpty() && !dataItem.displayName.equalsIgnoreCase("null")) {
                itemTextTwo.setText(String.format(" - %s", dataItem.displayName));
                // Visibility is set back because a view that bindEmpty or an earlier bind hid
                // would otherwise keep the display name hidden.
                itemTextTwo.setVisibility(View.VISIBLE);
            } else {
                itemTextTwo.setVisibility(View.GONE);
            }

            // Setup spinner text three
            TextView itemTextThree = (TextView) rootView.findViewById(R.id.text_three);
            // bind uses only texts one and two for a payee, so texts three to five are hidden.
            itemTextThree.setVisibility(View.GONE);

            // Setup spinner text four
            TextView itemTextFour = (TextView) rootView.findViewById(R.id.text_four);
            itemTextFour.setVisibility(View.GONE);

            // Setup spinner text five
            TextView itemTextFive = (TextView) rootView.findViewById(R.id.text_five);
            itemTextFive.setVisibility(View.GONE);
        }
    }
}
