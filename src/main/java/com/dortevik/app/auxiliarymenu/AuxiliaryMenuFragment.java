/*
 * Builds the auxiliary menu list. It merges the configured items with their sections through
 * FormSlot.mergeMatching, shows them with AuxiliaryMenuAdapter, and forwards row clicks to the
 * hosting AuxiliaryBaseActivity.
 */
package com.dortevik.app.auxiliarymenu;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dortevik.App;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.pioneer.R;

import app.shortcuts.FormSlot;
import app.alias.ResourceProvider;
import app.ui.base.CallManagerFragment;
import app.navigation.config.AuxiliaryMenuAdapter;
import app.navigation.config.NavigationMenuConfig;

import java.util.List;

public class AuxiliaryMenuFragment extends CallManagerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View tmpMainView = inflater.inflate(R.layout.auxiliary_menu_fragment, container, false);

        ListView tmpMenuList = (ListView) tmpMainView.findViewById(R.id.menulist);

        List<FormSlot> tmpFilteredMenuData = FormSlot.mergeMatching(NavigationMenuConfig.auxiliaryMenuItems, NavigationMenuConfig.auxiliaryMenuSections);
        tmpMenuList.setAdapter(new AuxiliaryMenuAdapter(getActivity(), tmpFilteredMenuData, App.instance.getListener().dispatcher));

        // The separator color is a boxed Integer and may be null. In that case the ListView keeps
        // its default divider; otherwise the divider is a 1-pixel line of that color.
        Integer tmpSeparatorColor = ResourceProvider.instance.getColor(R.string.alias_sidebar_cellseparatorcolor_txt);

        if (tmpSeparatorColor != null) {
            tmpMenuList.setDivider(new ColorDrawable(tmpSeparatorColor));
            tmpMenuList.setDividerHeight(1);
        }

        tmpMenuList.setSelection(0);
        tmpMenuList.setOnItemClickListener((parent, view, position, id) -> {
            // Rows whose view has no id (-1, View.NO_ID) are ignored. Any other row goes to
            // clickedItemOnFragment, and the cast means the fragment must be hosted by an
            // AuxiliaryBaseActivity.
            if (view.getId() != -1) {
                ((AuxiliaryBaseActivity) getActivity()).clickedItemOnFragment(view);
            }
        });

        return tmpMainView;
    }
}
