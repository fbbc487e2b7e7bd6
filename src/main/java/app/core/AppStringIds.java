/*
 * Holds int constants used as Android string resource ids; AppConfig and AppGlobals pass several
 * of them to Context.getString or Resources.getString. Most fields are initialized inline, while
 * ten are blank finals set in the static block. A value that matches no string resource in the
 * running package makes getString throw Resources.NotFoundException.
 */
package app.core;

public final class AppStringIds
{

  /**
   * Fields initialized inline like this are constant expressions, so classes that read them use
   * the value directly and doing so does not initialize this class.
   */
  public static final int abc_action_bar_home_description = 2131755048;
  public static final int abc_action_bar_up_description = 2131755049;
  public static final int abc_action_menu_overflow_description = 2131755050;
  public static final int abc_action_mode_done = 2131755051;
  public static final int abc_activity_chooser_view_see_all = 2131755052;
  public static final int abc_activitychooserview_choose_application = 2131755053;
  public static final int abc_capital_off = 2131755054;
  public static final int abc_capital_on = 2131755055;
  public static final int abc_menu_alt_shortcut_label = 2131755056;
  public static final int abc_menu_ctrl_shortcut_label = 2131755057;
  public static final int abc_menu_delete_shortcut_label = 2131755058;
  public static final int abc_menu_enter_shortcut_label = 2131755059;
  public static final int abc_menu_function_shortcut_label = 2131755060;
  public static final int abc_menu_meta_shortcut_label = 2131755061;
  public static final int abc_menu_shift_shortcut_label = 2131755062;
  public static final int abc_menu_space_shortcut_label = 2131755063;
  public static final int abc_menu_sym_shortcut_label = 2131755064;
  public static final int abc_prepend_shortcut_label = 2131755065;
  public static final int abc_search_hint = 2131755066;
  public static final int abc_searchview_description_clear = 2131755067;
  public static final int abc_searchview_description_query = 2131755068;
  public static final int abc_searchview_description_search = 2131755069;
  public static final int abc_searchview_description_submit = 2131755070;
  public static final int abc_searchview_description_voice = 2131755071;
  public static final int abc_shareactionprovider_share_with = 2131755072;
  public static final int abc_shareactionprovider_share_with_application = 2131755073;
  public static final int abc_toolbar_collapse_description = 2131755074;

  /**
   * AppGlobals.buildCommonParams resolves this only while config.build is null, then sends the
   * text as the build parameter.
   */
  public static final int app_build;

  /**
   * Resolved only while config.appExternalId is null; the text is sent as the appexternalid
   * parameter.
   */
  public static final int app_external_id;

  public static final int app_name = 2131758381;
  public static final int appbar_scrolling_view_behavior = 2131758383;
  public static final int bottom_sheet_behavior = 2131758499;
  public static final int character_counter_content_description = 2131758691;
  public static final int character_counter_overflowed_content_description = 2131758692;
  public static final int character_counter_pattern = 2131758693;
  public static final int chip_text = 2131758706;
  public static final int clear_text_end_icon_content_description = 2131758707;
  public static final int common_google_play_services_enable_button = 2131758709;
  public static final int common_google_play_services_enable_text = 2131758710;
  public static final int common_google_play_services_enable_title = 2131758711;
  public static final int common_google_play_services_install_button = 2131758712;
  public static final int common_google_play_services_install_text = 2131758713;
  public static final int common_google_play_services_install_title = 2131758714;
  public static final int common_google_play_services_notification_channel_name = 2131758715;
  public static final int common_google_play_services_notification_ticker = 2131758716;
  public static final int common_google_play_services_unknown_issue = 2131758717;
  public static final int common_google_play_services_unsupported_text = 2131758718;
  public static final int common_google_play_services_update_button = 2131758719;
  public static final int common_google_play_services_update_text = 2131758720;
  public static final int common_google_play_services_update_title = 2131758721;
  public static final int common_google_play_services_updating_text = 2131758722;
  public static final int common_google_play_services_wear_update_text = 2131758723;
  public static final int common_open_on_phone = 2131758724;
  public static final int common_signin_button_text = 2131758725;
  public static final int common_signin_button_text_long = 2131758726;

  /**
   * AppConfig.getSegment uses this text when no segment is stored, and persists it so later
   * launches read the stored copy instead.
   */
  public static final int default_segment;

  public static final int error_icon_content_description = 2131758939;
  public static final int exposed_dropdown_menu_content_description = 2131758943;
  public static final int fab_transformation_scrim_behavior = 2131758952;
  public static final int fab_transformation_sheet_behavior = 2131758953;
  public static final int gcm_fallback_notification_channel_label = 2131759105;
  public static final int hide_bottom_view_on_scroll_behavior = 2131759262;

  /**
   * Read once by AppConfig.getServiceVersion and cached in hrtServiceVersion; it is separate from
   * service_version_id.
   */
  public static final int hrt_serviceversion_id;

  public static final int icon_content_description = 2131759268;

  public static final int loans_serviceversionid;

  public static final int mtrl_badge_numberless_content_description = 2131759792;
  public static final int mtrl_chip_close_icon_content_description = 2131759793;
  public static final int mtrl_exceed_max_badge_number_suffix = 2131759794;
  public static final int mtrl_picker_cancel = 2131759795;
  public static final int mtrl_picker_confirm = 2131759796;
  public static final int mtrl_picker_date_format = 2131759797;
  public static final int mtrl_picker_date_format_without_year = 2131759798;
  public static final int mtrl_picker_date_header_selected = 2131759799;
  public static final int mtrl_picker_date_header_title = 2131759800;
  public static final int mtrl_picker_date_header_unselected = 2131759801;
  public static final int mtrl_picker_invalid_format = 2131759802;
  public static final int mtrl_picker_invalid_range = 2131759803;
  public static final int mtrl_picker_out_of_range = 2131759804;
  public static final int mtrl_picker_range_header_only_end_selected = 2131759805;
  public static final int mtrl_picker_range_header_only_start_selected = 2131759806;
  public static final int mtrl_picker_range_header_selected = 2131759807;
  public static final int mtrl_picker_range_header_title = 2131759808;
  public static final int mtrl_picker_range_header_unselected = 2131759809;
  public static final int mtrl_picker_save = 2131759810;
  public static final int mtrl_picker_text_input_date_format = 2131759811;
  public static final int mtrl_picker_text_input_date_hint = 2131759812;
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131759813;
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131759814;
  public static final int password_toggle_content_description = 2131759857;
  public static final int path_password_eye = 2131759858;
  public static final int path_password_eye_mask_strike_through = 2131759859;
  public static final int path_password_eye_mask_visible = 2131759860;
  public static final int path_password_strike_through = 2131759861;
  public static final int preference_default_language = 2131759976;

  /**
   * Resolves to the shared-preference key for the device id, and the resolved text is what keys
   * the stored value. If that text changes, the stored id is no longer found and getDeviceId
   * generates and saves a new UUID.
   */
  public static final int preference_key_did;

  public static final int preference_key_language = 2131759984;

  /**
   * Resolves to the preference key that getSegment reads and writes; callers of saveSegment must
   * pass the same text for their value to be read back.
   */
  public static final int preference_key_segment;

  public static final int search_menu_title = 2131760201;

  /**
   * AppGlobals fills config.serviceVersion from this once and sends it as serviceversion_id on
   * every request.
   */
  public static final int service_version_id;

  public static final int status_bar_notification_info_overflow = 2131760356;

  public static final int transactions_serviceversionid;

  public static final int transfers_serviceversionid;

  /**
   * Each blank final above must be assigned exactly once here. Because they are not constant
   * expressions, any read from another class first runs this block.
   */
  static
  {
    app_build = 2131758379;
    app_external_id = 2131758380;
    default_segment = 2131758858;
    hrt_serviceversion_id = 2131759265;
    loans_serviceversionid = 2131759358;
    preference_key_did = 2131759983;
    preference_key_segment = 2131759995;
    service_version_id = 2131760203;
    transactions_serviceversionid = 2131760390;
    transfers_serviceversionid = 2131760424;
  }

}
