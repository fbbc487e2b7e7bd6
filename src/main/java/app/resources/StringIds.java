/*
 * Supplies string resource ids as named int constants in a misnap_ group and an Android group.
 * Each field is a static final int set from a literal, so it is a compile-time constant: the
 * compiler copies the number into every class that reads it, and it can serve as a switch case
 * label. A changed value therefore reaches only the classes recompiled after the change. The
 * constants are plain ints, so the compiler cannot tell them from view ids or any other number.
 */
package app.resources;

/**
 * String Ids
 *
 * Contains the R.string.* integer Ids grouping
 * them based on the type of module they belong to.
 *
 */
@SuppressWarnings({"CanBeFinal", "unused"})
public final class StringIds {

    // MisnapSDK
    public static final int misnap_uxp_cancel = 2131759629;
    // The misnap_ values are not declared in value order; this first run climbs from 2131759629 to
    // 2131759667 and leaves gaps.
    public static final int misnap_uxp_capture_manual = 2131759630;
    public static final int misnap_uxp_capture_time = 2131759631;
    public static final int misnap_uxp_device_landscape_left = 2131759633;
    public static final int misnap_uxp_device_landscape_right = 2131759634;
    public static final int misnap_uxp_flash_auto_on = 2131759635;
    public static final int misnap_uxp_flash_off = 2131759636;
    public static final int misnap_uxp_flash_on = 2131759637;
    public static final int misnap_uxp_focus_mode_switch = 2131759638;
    public static final int misnap_uxp_help_begin = 2131759642;
    public static final int misnap_uxp_help_button = 2131759643;
    public static final int misnap_uxp_measured_failover = 2131759651;
    public static final int misnap_uxp_misnap_focus = 2131759658;
    public static final int misnap_uxp_rotate_landscape_left = 2131759663;
    public static final int misnap_uxp_rotate_landscape_right = 2131759664;
    public static final int misnap_uxp_start_auto_capture_mode = 2131759666;
    public static final int misnap_uxp_start_manual_capture_mode = 2131759667;
    // The values restart lower here at 2131759626 and fill those gaps; together the two runs use
    // every value from 2131759626 to 2131759671 exactly once.
    public static final int misnap_uxp_angle_failure = 2131759626;
    public static final int misnap_uxp_brightness_failure = 2131759627;
    public static final int misnap_uxp_busy_background_failure = 2131759628;
    public static final int misnap_uxp_closeness_failure = 2131759632;
    public static final int misnap_uxp_ghost_image_begins = 2131759639;
    public static final int misnap_uxp_ghost_image_ends = 2131759640;
    public static final int misnap_uxp_glare_failure = 2131759641;
    public static final int misnap_uxp_help_end = 2131759644;
    public static final int misnap_uxp_low_contrast_failure = 2131759645;
    public static final int misnap_uxp_max_brightness_failure = 2131759646;
    public static final int misnap_uxp_measured_angle = 2131759647;
    public static final int misnap_uxp_measured_brightness = 2131759648;
    public static final int misnap_uxp_measured_busy_background = 2131759649;
    public static final int misnap_uxp_measured_confidence = 2131759650;
    public static final int misnap_uxp_measured_glare = 2131759652;
    public static final int misnap_uxp_measured_low_contrast = 2131759653;
    public static final int misnap_uxp_measured_micr = 2131759654;
    public static final int misnap_uxp_measured_sharpness = 2131759655;
    public static final int misnap_uxp_measured_videoframe = 2131759656;
    public static final int misnap_uxp_measured_width = 2131759657;
    public static final int misnap_uxp_not_found = 2131759659;
    public static final int misnap_uxp_ocr_confidence_failure = 2131759660;
    public static final int misnap_uxp_portrait_down = 2131759661;
    public static final int misnap_uxp_portrait_up = 2131759662;
    public static final int misnap_uxp_sharpness_failure = 2131759665;
    public static final int misnap_uxp_tooclose_failure = 2131759668;
    public static final int misnap_uxp_touch_screen = 2131759669;
    // These two hold ids of string resources, not version numbers; the text has to be looked up
    // through Resources before it can be shown or compared.
    public static final int misnap_versionCode = 2131759670;
    public static final int misnap_versionName = 2131759671;
    // misnap_buildnumber sits outside the contiguous block, at 2131759534, which is 92 below its
    // start.
    public static final int misnap_buildnumber = 2131759534;


    // Android
    public static final int abc_action_bar_home_description = 2131755048;
    // The abc_ ids form two contiguous runs, 2131755048 to 2131755055 and 2131755066 to
    // 2131755074.
    public static final int abc_action_bar_up_description = 2131755049;
    public static final int abc_action_menu_overflow_description = 2131755050;
    public static final int abc_action_mode_done = 2131755051;
    public static final int abc_activity_chooser_view_see_all = 2131755052;
    public static final int abc_activitychooserview_choose_application = 2131755053;
    public static final int abc_capital_off = 2131755054;
    public static final int abc_capital_on = 2131755055;
    public static final int abc_search_hint = 2131755066;
    public static final int abc_searchview_description_clear = 2131755067;
    public static final int abc_searchview_description_query = 2131755068;
    public static final int abc_searchview_description_search = 2131755069;
    public static final int abc_searchview_description_submit = 2131755070;
    public static final int abc_searchview_description_voice = 2131755071;
    public static final int abc_shareactionprovider_share_with = 2131755072;
    public static final int abc_shareactionprovider_share_with_application = 2131755073;
    public static final int abc_toolbar_collapse_description = 2131755074;
    // These last two values lie far above the abc_ runs; the heading, not a shared value range, is
    // what groups them.
    public static final int search_menu_title = 2131760201;
    public static final int status_bar_notification_info_overflow = 2131760356;

}
