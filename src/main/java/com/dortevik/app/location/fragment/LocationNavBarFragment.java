/*
 * Shows a bottom navigation bar with map, list and favorites items and passes item selections to
 * the host activity. The colors come from ResourceProvider in static fields. Icons and titles are
 * set in onStart, after onCreateView has inflated the bar. setSelectedItem and getSelectedItem use
 * the bar, so they work only after onCreateView.
 */
package com.dortevik.app.location.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

/**
 * Nav bar for switching between sub-views within the locations module.
 */
public class LocationNavBarFragment
        extends Fragment {

    /**
     * Array of array of attributes for states
     */
    public static final int[][] stateSets =
            new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[0]
            };

    /**
     * Tab text color states list
     */
    public static final int[] tabTextColors =
            new int[]{
                    ResourceProvider.instance.getColor(R.string.alias_global_tabtextcolor_txt) ,
                    ResourceProvider.instance.getColor(R.string.alias_global_tabtextcolor_txt)
            };

    /**
     * Map of configured tab colors
     */
    public static final ColorStateList tabColorStates =
            new ColorStateList(LocationNavBarFragment.stateSets , LocationNavBarFragment.tabTextColors);

    /**
     * Nav bar made up of various menu items.
     */
    public BottomNavigationView navBar;

    /**
     * The inflated layout root is itself the BottomNavigationView, so it is both stored and
     * returned as the fragment's view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater , final ViewGroup container , final Bundle savedInstanceState) {
        this.navBar = (BottomNavigationView) inflater.inflate(
                R.layout.fragment_location_navbar , container , false
        );

        // The host activity must implement OnNavigationItemSelectedListener; otherwise this cast
        // throws a ClassCastException, because no onAttach check guards it.
        this.navBar.setOnNavigationItemSelectedListener((BottomNavigationView.OnNavigationItemSelectedListener) this.getActivity());
        // The same state list tints both icons and labels. The first row matches the selected
        // state and the empty row matches all other states, and a ColorStateList uses the first
        // row that matches.
        this.navBar.setItemIconTintList(LocationNavBarFragment.tabColorStates);
        this.navBar.setItemTextColor(LocationNavBarFragment.tabColorStates);
        this.navBar.setBackgroundColor
                (
                        ResourceProvider.instance.getColor(R.string.alias_global_tabbarbackgroundcolor_txt)
                );

        return this.navBar;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Icons and titles are applied each time the fragment starts, which overrides whatever the
        // menu layout declares for these three ids.
        final Menu menuItems = this.navBar.getMenu();

        final MenuItem itemMap = menuItems.findItem(R.id.action_map);
        itemMap.setIcon(ResourceProvider.instance.getDrawable(R.string.alias_map_btn_img));
        itemMap.setTitle(ResourceProvider.instance.getText(R.string.alias_locations_map_txt));

        final MenuItem itemList = menuItems.findItem(R.id.action_list);
        itemList.setIcon(ResourceProvider.instance.getDrawable(R.string.alias_locations_list_img));
        itemList.setTitle(ResourceProvider.instance.getText(R.string.alias_locations_list_txt));

        final MenuItem itemFavorites = menuItems.findItem(R.id.action_favorites);
        itemFavorites.setIcon(ResourceProvider.instance.getDrawable(R.string.alias_favorite_btn_img));
        itemFavorites.setTitle(ResourceProvider.instance.getText(R.string.alias_locations_favorites_txt));
    }

    /**
     * Sets the selected nav item
     *
     * @param itemID ID of nav item to select
     */
    public void setSelectedItem(final int itemID) {
        this.navBar.setSelectedItemId(itemID);
    }

    /**
     * Gets the selected nav item ID
     *
     * @return ID of selected nav item
     */
    public int getSelectedItem() {
        return this.navBar.getSelectedItemId();
    }

}
