/*
 * Adapter for a RecyclerView list of titled card controls. Each row is inflated from the
 * bank_cards_control_item layout, gets the one shared click listener, and has its label's text
 * color set from ResourceProvider when the holder is created. ControlViewHolder does the binding:
 * it casts each model to TitledCardControl and shows its title.
 */
package app.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.ui.list.BindableListAdapter;

import com.dortevik.pioneer.R;
import app.util.StringUtils;

public final class BankCardControlAdapter
	extends BindableListAdapter {

	public final View.OnClickListener clickListener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemView = StringUtils.inflate(parent, R.layout.bank_cards_control_item, parent, false);
		// The same listener is set on every row and receives only the clicked View, not a position
		// or model.
		itemView.setOnClickListener(clickListener);
		final ControlViewHolder controlViewHolder = new ControlViewHolder(itemView);
		//applyTheme
		final ResourceProvider resources = ResourceProvider.instance;
		final TextView nameTextView = controlViewHolder.displayName;
		// Color is applied once per created holder, not on each bind, so recycled rows keep it.
		StringUtils.applyTextColor(resources, R.string.alias_io_form_label_text_color_txt, nameTextView);
		return controlViewHolder;
	}

	/**
	 * constructor
	 *
	 * @param clickListener click listener for each item
	 */
	public BankCardControlAdapter(final View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * view holder
	 */
	public static final class ControlViewHolder
		extends RecyclerView.ViewHolder
		implements BindableListAdapter.Binder {

		public final TextView displayName;

		@Override
		public void bind(final Object model) {
			// Models must be TitledCardControl instances; any other type throws ClassCastException
			// here.
			final TitledCardControl card = (TitledCardControl) model;
			displayName.setText(card.title);
		}

		/**
		 * constructor
		 *
		 * @param view item view
		 */
		public ControlViewHolder(final View view) {
			super(view);
			displayName = (TextView) view.findViewById(R.id.displayName);
		}
	}
}
