/*
 * Shows an admin screen listing mobile users in a RecyclerView, with pull-to-refresh and a search
 * box that filters the list as the user types. onCreate creates or restores the UserList,
 * onCreateView shows any cached users and requests a fresh list only on first creation, and
 * onResult applies a loaded list or reports errors. The same extra key carries the list in request
 * results, in the saved state written by onSaveInstanceState and in onCreate's restore, so the
 * three must stay in step. A result with id 19 shows its message and then triggers a reload.
 */
package app.fenberia.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.MobileUsersRequest;
import app.res.Analytics;
import app.fenberia.userlist.UserListAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;
import app.users.User;
import app.users.UserList;
import app.sami.task.RequestFragment;

import java.util.List;

public class FenbeRiaAdminFragment extends CallManagerFragment implements SearchView
        .OnQueryTextListener {

    public static final String CLASS_NAME = FenbeRiaAdminFragment.class.getCanonicalName();

    // Members
    public UserListAdapter usersAdapter;
    /**
     * Last users list received or restored; set in onCreate, replaced on each successful load, and
     * written to the saved state so a recreated fragment can show it without a request.
     */
    public UserList mobileUsersBundle;
    public RecyclerView usersRecyclerView;
    public LinearLayoutManager layoutManager;

    public SwipeRefreshLayout refreshLayout;
    public SearchView searchView;



    @Override
    public void onResult(int id, int result, Bundle extras) {
        super.onResult(id, result, extras);

        // result 200 means success, 201 means failure
        switch (id) {
            // A successful load gives the full and filtered lists the same list object, so any
            // search text already typed is not re-applied until the query changes again.
            case 18:
                // mobile users list loaded
                if (result == 200) {
                    mobileUsersBundle = (UserList) extras.getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE");
                    usersAdapter.items = mobileUsersBundle.users;
                    usersAdapter.filteredItems = mobileUsersBundle.users;

                    usersAdapter.notifyDataSetChanged();

                    // The pull-to-refresh spinner is stopped on both the 200 and the 201 outcome,
                    // so a swipe ends once the request answers either way.
                    refreshLayout.setRefreshing(false);
                } else if (result == 201) {
                    String message = extras.getString(Intent.EXTRA_TEXT);

                    refreshLayout.setRefreshing(false);
                    showErrorDialog(message, true);
                }
                break;
            // On success the message appears in a snackbar and the users list is requested again;
            // on failure only the error dialog appears and the shown list is left as it is.
            case 19:
                if (result == 200) {
                    String message = extras.getString(Intent.EXTRA_TEXT);
                    showSnackbar(message);
                    loadMobileUsers();
                } else if (result == 201) {
                    String message = extras.getString(Intent.EXTRA_TEXT);
                    showErrorDialog(message, true);
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.retail_plus_admin_fragment, container, false);

        Analytics.loadDefaultBackground(view);
        Analytics.setupActionBar(getActivity(), ResourceProvider.instance.getText(R.string
                .alias_dashboard_screentitleretailplusadmin_txt), true);

        usersRecyclerView = view.findViewById(R.id.mobileUsersRecyclerView);
        usersRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        usersRecyclerView.setLayoutManager(layoutManager);
        usersAdapter = new UserListAdapter(this);

        // onCreate runs before this, so mobileUsersBundle is already set; after a recreation its
        // saved users are shown at once instead of waiting for a request.
        List<User> items = mobileUsersBundle.users;
        if (items != null) {
            usersAdapter.items = items;
            usersAdapter.filteredItems = items;
            usersAdapter.notifyDataSetChanged();
        }

        // A fresh list is requested only on first creation; after recreation the restored list
        // stands until the user pulls to refresh.
        if (savedInstanceState == null) {
            loadMobileUsers();
        }
        usersRecyclerView.setAdapter(usersAdapter);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        ((BaseActivity) getActivity()).applyRefreshColors(refreshLayout);

        // Each pull-to-refresh gesture issues the same request as the first load.
        refreshLayout.setOnRefreshListener(() -> loadMobileUsers());



        searchView = (SearchView) view.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);

        Analytics.configureSearchView(searchView, ResourceProvider.instance.getText(R.string.alias_fenberia_adminsearchusershint_txt)
                , ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt)
                , ResourceProvider.instance.getColor(R.string.alias_io_form_value_hint_text_color_txt));

        return view;
    }

    /**
     * Hands a MobileUsersRequest to the shared call manager and returns nothing; a loaded list is
     * applied later, in case 18 of onResult.
     */
    public void loadMobileUsers() {
        RequestFragment mgr = getCallManager();
        mgr.loadRequest(false, new MobileUsersRequest(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no saved state an empty UserList is created, so onCreateView can read its users
        // field without the bundle itself being null.
        if (savedInstanceState == null) {
            mobileUsersBundle = new UserList();
        } else {
            mobileUsersBundle = (UserList) savedInstanceState.getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens in
        // onQueryTextChange, and the submit button is turned off in onCreateView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every text change; the null check skips filtering when no adapter has been
        // created yet. Returning true marks the change as handled.
        if (usersAdapter != null) {
            usersAdapter.getFilter().filter(newText);
        }
        return true;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key onCreate reads back, so the list outlives recreation.
        outState.putSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE", mobileUsersBundle);
    }
}
