/*
 * Holds integer constants, one per name, grouped by name prefix and listed in ascending order of
 * value, so no two names share a value. Every constant is public, static and final, and none is
 * ever reassigned. Only preference_default_language and preference_key_language are set in the
 * static initializer, not at their declaration. That makes them the only two that are not
 * compile-time constants, so they are not copied into the classes that read them.
 */
package app.res;

public final class StringRes {

	/**
	 * Values climb steadily inside a prefix group but can jump between groups, for example from
	 * abc_toolbar_collapse_description at 2131755074 to app_name at 2131758381. A new constant
	 * placed by value keeps that order. The compiler copies each constant initialised here into
	 * the classes that use it, so changing one of these values means recompiling every class that
	 * reads it. A reader of the two blank finals below picks up a new value without being
	 * recompiled.
	 */
	public static final int
	abc_action_bar_home_description                   = 2131755048,
	abc_action_bar_up_description                     = 2131755049,
	abc_action_menu_overflow_description              = 2131755050,
	abc_action_mode_done                              = 2131755051,
	abc_activity_chooser_view_see_all                 = 2131755052,
	abc_activitychooserview_choose_application        = 2131755053,
	abc_capital_off                                   = 2131755054,
	abc_capital_on                                    = 2131755055,
	abc_menu_alt_shortcut_label                       = 2131755056,
	abc_menu_ctrl_shortcut_label                      = 2131755057,
	abc_menu_delete_shortcut_label                    = 2131755058,
	abc_menu_enter_shortcut_label                     = 2131755059,
	abc_menu_function_shortcut_label                  = 2131755060,
	abc_menu_meta_shortcut_label                      = 2131755061,
	abc_menu_shift_shortcut_label                     = 2131755062,
	abc_menu_space_shortcut_label                     = 2131755063,
	abc_menu_sym_shortcut_label                       = 2131755064,
	abc_prepend_shortcut_label                        = 2131755065,
	abc_search_hint                                   = 2131755066,
	abc_searchview_description_clear                  = 2131755067,
	abc_searchview_description_query                  = 2131755068,
	abc_searchview_description_search                 = 2131755069,
	abc_searchview_description_submit                 = 2131755070,
	abc_searchview_description_voice                  = 2131755071,
	abc_shareactionprovider_share_with                = 2131755072,
	abc_shareactionprovider_share_with_application    = 2131755073,
	abc_toolbar_collapse_description                  = 2131755074,
	app_name                                          = 2131758381,
	appbar_scrolling_view_behavior                    = 2131758383,
	bottom_sheet_behavior                             = 2131758499,
	character_counter_content_description             = 2131758691,
	character_counter_overflowed_content_description  = 2131758692,
	character_counter_pattern                         = 2131758693,
	chip_text                                         = 2131758706,
	clear_text_end_icon_content_description           = 2131758707,
	error_icon_content_description                    = 2131758939,
	exposed_dropdown_menu_content_description         = 2131758943,
	fab_transformation_scrim_behavior                 = 2131758952,
	fab_transformation_sheet_behavior                 = 2131758953,
	hide_bottom_view_on_scroll_behavior               = 2131759262,
	icon_content_description                          = 2131759268,
	mtrl_badge_numberless_content_description     = 2131759792,
	mtrl_chip_close_icon_content_description      = 2131759793,
	mtrl_exceed_max_badge_number_suffix           = 2131759794,
	mtrl_picker_cancel                            = 2131759795,
	mtrl_picker_confirm                           = 2131759796,
	mtrl_picker_date_format                       = 2131759797,
	mtrl_picker_date_format_without_year          = 2131759798,
	mtrl_picker_date_header_selected              = 2131759799,
	mtrl_picker_date_header_title                 = 2131759800,
	mtrl_picker_date_header_unselected            = 2131759801,
	mtrl_picker_invalid_format                    = 2131759802,
	mtrl_picker_invalid_range                     = 2131759803,
	mtrl_picker_out_of_range                      = 2131759804,
	mtrl_picker_range_header_only_end_selected    = 2131759805,
	mtrl_picker_range_header_only_start_selected  = 2131759806,
	mtrl_picker_range_header_selected             = 2131759807,
	mtrl_picker_range_header_title                = 2131759808,
	mtrl_picker_range_header_unselected           = 2131759809,
	mtrl_picker_save                              = 2131759810,
	mtrl_picker_text_input_date_format            = 2131759811,
	mtrl_picker_text_input_date_hint              = 2131759812,
	mtrl_picker_text_input_date_range_end_hint    = 2131759813,
	mtrl_picker_text_input_date_range_start_hint  = 2131759814,
	password_toggle_content_description           = 2131759857,
	path_password_eye                             = 2131759858,
	path_password_eye_mask_strike_through         = 2131759859,
	path_password_eye_mask_visible                = 2131759860,
	path_password_strike_through                  = 2131759861,
	preference_default_language,
	preference_key_language,
	search_menu_title                                  = 2131760201,
	status_bar_notification_info_overflow             = 2131760356;

	// assigned here so the values are not inlined as constants
	static {
		// As a blank final, this must be assigned exactly once, here, before the class finishes
		// initialising, or compilation fails. Its value, 2131759976, sits between
		// path_password_strike_through at 2131759861 and search_menu_title at 2131760201. Because
		// it is not a compile-time constant, it cannot appear as a switch case label.
		preference_default_language = 2131759976;
		// This follows the same rule as the line above. Its value, 2131759984, is 8 above
		// preference_default_language, and it still falls below search_menu_title at 2131760201,
		// so the ascending order holds.
		preference_key_language = 2131759984;
	}
}
