/*
 * Shows a tab bar for filtering locations to ATMs, branches or all, and reports tab changes to the
 * host activity. Each tab's tag holds its ID. Tabs are added in ID order, so an ID is also its
 * tab's position, and both getSelectedType and selectTab depend on that. selectTab detaches the
 * host listener while it selects a tab. The selected position is saved and restored across
 * recreation.
 */
package com.dortevik.app.location.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.dortevik.pioneer.R;

import app.locator.Branch;
import app.alias.ResourceProvider;

/**
 * Top view of the locations module containing options for filtering to
 * specific types of locations.
 */
public class LocationTopBarFragment
        extends Fragment {

    // IDs of tabs
    static final int ID_ATMS = 0;
    /**
     * These values must stay equal to the order in which onCreateView adds the tabs, because
     * selectTab uses them directly as positions.
     */
    static final int ID_BRANCHES = 1;
    static final int ID_ALL = 2;

    /**
     * Selectable tabs at the top of the screen.
     */
    public TabLayout tabLayout;

    /**
     * Returns the currently selected type of location.
     *
     * @return currently selected location type
     */
    public Branch.BranchType getSelectedType() {

        // This yields null when no tab matches the selected position. Such a tab, or one whose tag
        // is not an Integer ID, reads as no filter.
        final TabLayout.Tab tab = this.tabLayout.getTabAt(this.tabLayout.getSelectedTabPosition());

        if (!(( tab == null ? null : tab.getTag() ) instanceof Integer)) {
            return null;
        }

        // The instanceof check above has already ruled out a null tab or a non-Integer tag, so
        // this unboxing cannot fail.
        final int id = (int) ( (Integer) ( tab == null ? null : tab.getTag() ) );

        // Maps the tag to a filter; for example, tag 1 gives BRANCH, and tag 2 ("all") gives null,
        // just as an unknown tag does.
        switch (id) {
            case ID_ALL:
                return null;
            case ID_BRANCHES:
                return Branch.BranchType.BRANCH;
            case ID_ATMS:
                return Branch.BranchType.ATM;
            default:
                break;

        }

        return null;
    }

    /**
     * Colors are applied before the tabs are built. The text color is the same for the normal and
     * selected states, so only the indicator marks the selected tab.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater , ViewGroup container , final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_location_top_bar , container , false);

        this.tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        this.tabLayout.setBackgroundColor
                (
                        ResourceProvider.instance.getColor(R.string.alias_global_tabbarbackgroundcolor_txt)
                );

        this.tabLayout.setTabTextColors(
                ResourceProvider.instance.getColor(R.string.alias_global_tabtextcolor_txt) ,
                ResourceProvider.instance.getColor(R.string.alias_global_tabtextcolor_txt)
        );

        this.tabLayout.setSelectedTabIndicatorColor
                (
                        ResourceProvider.instance.getColor(R.string.alias_global_tabbartintcolorselected_txt)
                );
        // Each tab stores its ID constant in its tag, which getSelectedType reads back.
        final TabLayout.Tab atmsTab = this.tabLayout.newTab();
        atmsTab.setText(ResourceProvider.instance.getText(R.string.alias_storeslist_storeslabel01_txt));
        atmsTab.setTag(ID_ATMS);
        this.tabLayout.addTab(atmsTab);

        final TabLayout.Tab branchesTab = this.tabLayout.newTab();
        branchesTab.setText(ResourceProvider.instance.getText(R.string.alias_storeslist_storeslabel02_txt));
        branchesTab.setTag(ID_BRANCHES);
        this.tabLayout.addTab(branchesTab);

        final TabLayout.Tab allLocationsTab = this.tabLayout.newTab();
        allLocationsTab.setText(ResourceProvider.instance.getText(R.string.alias_storeslist_storeslabel03_txt));
        allLocationsTab.setTag(ID_ALL);

        this.tabLayout.addTab(allLocationsTab);
        // The first tab added is selected automatically. Because the host listener is attached
        // only after all tabs exist, that automatic selection is not reported to the host.
        this.tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) this.getActivity());

        // On a fresh start the "all" tab is selected and the host is notified. After recreation,
        // onViewStateRestored restores the saved tab instead.
        if (savedInstanceState == null) {
            allLocationsTab.select();
        }

        return view;
    }

    /**
     * Selects the tab for the given type of location.
     *
     * @param type type to display
     */
    public void selectTab(final Branch.BranchType type) {
        // The host listener is detached during selection, so choosing a tab in code does not call
        // back into the host; it is attached again at the end.
        this.tabLayout.removeOnTabSelectedListener((TabLayout.OnTabSelectedListener) this.getActivity());

        final int position;

        // Any type other than ATM or BRANCH falls to the "all" tab.
        switch (type) {
            case ATM:
                position = ID_ATMS;
                break;
            case BRANCH:
                position = ID_BRANCHES;
                break;
            default:
                position = ID_ALL;
                break;
        }

        final TabLayout.Tab tab = this.tabLayout.getTabAt(position);

        // Selection is skipped when no tab exists at the position, for example if this runs before
        // the tabs are added.
        if (tab != null) {
            tab.select();
        }

        this.tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) this.getActivity());
    }

    @SuppressWarnings ("deprecation")
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The host must implement TabLayout.OnTabSelectedListener, or it is cast to that type in onCreateView and
        // selectTab and fails there.
        if (!( activity instanceof TabLayout.OnTabSelectedListener )) {
            throw new IllegalStateException(
                    "Activity must implement " + TabLayout.OnTabSelectedListener.class.getName() +
                            " in order to add " + LocationTopBarFragment.class.getName()
            );
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (!( context instanceof TabLayout.OnTabSelectedListener )) {
            throw new IllegalStateException(
                    "Activity must implement " + TabLayout.OnTabSelectedListener.class.getName() +
                            " in order to add " + LocationTopBarFragment.class.getName()
            );
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position rather than the tag; because positions and IDs are the same, either
        // one restores the same tab.
        outState.putInt("selected_tab", this.tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A missing "selected_tab" entry falls back to position 0, the ATM tab. The host listener
        // is already attached here, so a restored selection is reported to the host.
        if (savedInstanceState != null) {
            final TabLayout.Tab tab = this.tabLayout.getTabAt(
                    savedInstanceState.getInt("selected_tab" , 0)
            );

            if (tab != null) {
                tab.select();
            }
        }
    }

}
