package app.fenberia.userlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;

import app.fenberia.admin.FenbeRiaAdminFragment;
import app.alias.ResourceProvider;
import app.api.request.UpdateMobileUserRequest;
import app.ui.image.DrawableLoader;
import app.users.User;

import java.util.ArrayList;
import java.util.List;
import app.util.StringUtils;

/**
 * Adapter for the mobile user list. Rows are bound from items, which the filter replaces with its
 * results when it publishes.
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    // fragment
	public final Fragment fragment;

    // list data
	public List<User> items = new ArrayList<>();
	/**
	 * getFilter hands this list to each new filter as its source list.
	 */
	public List<User> filteredItems = new ArrayList<>();

	/**
	 * Constructor
	 */
	public UserListAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Getter for the number of items in the adapter.
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Create and inflate the view for each item in the list.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = StringUtils.inflate(viewGroup, R.layout.list_item_retail_plus_mobile_user, viewGroup, false);
		return new UserViewHolder(itemView);
	}

	/**
	 * Custom filter for only users matching the search text.
	 */
	@Override
	public Filter getFilter() {
		// A new filter is made on every call, and each one has its own results list.
		return new UserListFilter(this, filteredItems);
	}

	/**
	 * Setup the click listeners and view bindings for each item in the list.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// cache the view holder
		final UserViewHolder holder = (UserViewHolder)viewHolder;

		// get the item
		final User user = items.get(position);

		// bind info to holder views
		holder.nameText.setText(user.getFirstName() + " " + user.getLastName());
		holder.emailText.setText(user.getEmail());

		// set icons
		new DrawableLoader().loadImageById(holder.lockIcon, (user.locked) ?
				R.string.alias_retail_plus_lock_user_button_img :
				R.string.alias_retail_plus_unlock_user_button_img);

		// decide on the lock reason text label
		if (user.locked) {
			// The reason label is made visible or gone on every bind, so a recycled row never
			// keeps the previous user's state.
			holder.lockReasonText.setVisibility(View.VISIBLE);
			// The failed-login text is used only when the limit flag is set (default false) and
			// the count has reached the configured maximum. With a maximum of 3, a count of 3 or
			// more picks it. Any other locked user gets the locked-by-admin text.
			if (ResourceProvider.instance.getBoolean(R.string.alias_is_retail_plus_limit_invalid_login_attempts, false)
					&& user.failedAttempts >= ResourceProvider.instance.getInteger(R.string.alias_retail_plus_max_invalid_login_attempts)) {
				holder.lockReasonText.setText(ResourceProvider.instance.getText(R.string.alias_retail_plus_admin_failed_login_msg_txt));
			} else {
				holder.lockReasonText.setText(ResourceProvider.instance.getText(R.string.alias_retail_plus_admin_locked_by_admin_msg_txt));
			}
		} else {
			holder.lockReasonText.setVisibility(View.GONE);
		}

		// listen for the lock button being tapped
		holder.lockIcon.setOnClickListener(view -> {
			// create and show confirmation dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

			// message and title
			builder.setMessage(ResourceProvider.instance.getText(R.string.alias_retail_plus_admin_update_user_dialog_msg_txt));
			builder.setTitle(ResourceProvider.instance.getText(R.string.alias_retail_plus_admin_update_user_dialog_title_msg_txt));

			// listen for a positive confirmation and do the lock/unlock operation
			builder.setPositiveButton(
					ResourceProvider.instance.getText(R.string.alias_retail_plus_admin_update_user_dialog_positive_txt),
					(dialog, id) -> {
						// The same request is built whether the user is locked or unlocked. The
						// user is the one captured at bind time. The host fragment must be a
						// FenbeRiaAdminFragment, or the cast throws.
						UpdateMobileUserRequest request = new UpdateMobileUserRequest(user, 0);
						((FenbeRiaAdminFragment)fragment).getCallManager().loadRequest(false, request, false);
					}
			);

			// listen for a negative confirmation and do nothing
			builder.setNegativeButton(
					ResourceProvider.instance.getText(R.string.alias_retail_plus_admin_update_user_dialog_negative_txt),
					(dialog, id) -> {}
			);

			// show the confirmation dialog
			AlertDialog dialog = builder.create();
			// Nothing is sent until the positive button is tapped. The negative button only closes
			// the dialog.
			dialog.show();
		});
	}

	/**
	 * View holder class for a user list item.
	 */
	public static class UserViewHolder extends RecyclerView.ViewHolder {

		// views
		public TextView nameText, emailText, lockReasonText;
		public ImageView lockIcon;

		/**
		 * Constructor
		 *
		 * @param itemView view for the ViewHolder
		 */
		public UserViewHolder(View itemView) {
			super(itemView);

			// This view is found only so it can receive the cell background color below.
			View container = itemView.findViewById(R.id.main_view_frame);

			// each call colors the previous view and finds the next one
			nameText = (TextView) itemView.findViewById(R.id.userNameTextView);
			// Because each call colors the view passed in, the call that finds lockIcon is the one
			// that colors lockReasonText. It has to stay even if the icon itself needs no color.
			emailText = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_retail_plus_admin_field_color_txt,
							nameText, itemView, R.id.userEmailTextView);
			lockReasonText = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_retail_plus_admin_field_color_txt,
							emailText, itemView, R.id.lockReasonTextView);
			lockIcon = (ImageView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_retail_plus_admin_field_color_txt,
							lockReasonText, itemView, R.id.lockImageView);

			// Row background comes from the global primary cell background alias, the same one the
			// batch and payee rows use.
			StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_global_primarycellbackgroundcolor_txt, container);
		}
	}
}
