/*
 * Configures the inherited card-controls screen for merchant types by overriding its hooks. It
 * supplies fixed event codes for save and disable, instruction and disable texts from
 * ResourceProvider, and a fixed account id key. getGridImageId picks a grid image alias for each
 * merchant label by its name.
 */
package com.dortevik.app.cards_legacy.activity;

import com.dortevik.pioneer.R;

import app.payments.model.mailbox.Label;
import app.alias.ResourceProvider;
import app.cards.controls.CardControlsActivity;

@Deprecated
public class LegacyCardsMerchantControlsActivity extends CardControlsActivity {
    
    @Override
    public int getSaveEventCode() {
        return 1901;
    }
    
    @Override
    public int getDisableEventCode() {
        return 1902;
    }
    
    @Override
    public String getSelectMessage() {
        return ResourceProvider.instance.getText(R.string.alias_cards_merchant_instruction_txt);
    }
    
    @Override
    public String getDisableMessage() {
        return ResourceProvider.instance.getText(R.string.alias_cards_merchantdisablecontrolsbuttonlabel_txt);
    }
    
    @Override
    public int getGridImageId(Label label) {
        int imageId;
        if (label.name.equalsIgnoreCase("dept_stor")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_department_store_img;
        } else if (label.name.equalsIgnoreCase("entertain")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_entertainment_img;
        } else if (label.name.equalsIgnoreCase("fuel")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_gas_station_img;
        } else if (label.name.equalsIgnoreCase("groceries")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_grocery_img;
        } else if (label.name.equalsIgnoreCase("household")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_home_improvement_img;
        } else if (label.name.equalsIgnoreCase("pers_care")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_personal_care_img;
        } else if (label.name.equalsIgnoreCase("restaur")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_restaurant_img;
        } else if (label.name.equalsIgnoreCase("travel")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_travel_img;
        } else if (label.name.equalsIgnoreCase("age_rest")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_age_restricted_img;
        } else if (label.name.equalsIgnoreCase("others")) {
            imageId = R.string.alias_cards_grid_button_merchant_type_others_img;
        } else {
            // Any name not in the chain yields -1.
            imageId = -1;
        }
        return imageId;
    }
    
    @Override
    public String getAccountId() {
        return "filterMerchantTypes";
    }
}
