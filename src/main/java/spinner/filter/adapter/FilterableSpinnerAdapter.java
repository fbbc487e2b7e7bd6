/*
 * Array adapter for SelectableOption rows whose filter keeps items whose label contains the typed
 * text, ignoring case. Matches are searched in a private copy of the starting list. They are then
 * written back into the adapter's own list, which is what the views render.
 */
package spinner.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import eform.dropdown.DropdownViewHolder;
import bank.payments.model.SelectableOption;
import com.dortevik.pioneer.R;

import java.util.ArrayList;
import java.util.List;

public class FilterableSpinnerAdapter extends ArrayAdapter<SelectableOption> {

    public List<SelectableOption> items;
    public Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the label as the text for a chosen result, which views such as
            // AutoCompleteTextView put into the input.
            return ((SelectableOption) resultValue).label;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint leaves values null and count 0, so publishing empties the adapter.
            // Example: "ch" against Checking, Savings and Rich keeps Checking and Rich.
            if (constraint != null) {
                final ArrayList<SelectableOption> filteredResults = new ArrayList<>();
                for (final SelectableOption item : items) {
                    if (item.label.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredResults.add(item);
                    }
                }
                filterResults.values = filteredResults;
                filterResults.count = filteredResults.size();
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter's list is cleared even when nothing matched; addAll runs only for a
            // positive count.
            clear();
            if(results != null && results.count > 0) {
                addAll((ArrayList<SelectableOption>) results.values);
            }
            notifyDataSetChanged();
        }
    };

    public FilterableSpinnerAdapter(final Context context, final List<SelectableOption> items) {
        super(context, -1, items);
        // Keep the full list apart from the adapter's list, which clear() and addAll() change while filtering
        this.items = items != null ? new ArrayList<>(items) : null;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflate a new view and create a holder
        final View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, null);
        final DropdownViewHolder viewHolder = new DropdownViewHolder(newView);
        newView.setTag(viewHolder);

        // Get the item and set it to the view
        final String label = (getItem(position)).label;
        // A null label hides the text view instead of showing empty text.
        if(label == null) {
            viewHolder.label.setVisibility(View.GONE);
        } else {
            viewHolder.label.setVisibility(View.VISIBLE);
            viewHolder.label.setText(label);
        }

        // Return the view
        return newView;
    }

}
