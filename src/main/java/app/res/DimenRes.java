/*
 * Holds integer constants, one per name, in ascending order of value, so no two names share a
 * value. All but image_quality_post are compile-time constants, which the compiler copies into any
 * class that reads them. image_quality_post is a blank final that is set in the static
 * initializer, so readers fetch it at run time, and it cannot be used as a switch case label or an
 * annotation value.
 */
package app.res;

public final class DimenRes {
	public static final int
	abc_config_activityDefaultDur               = 2131361792,
	abc_config_activityShortDur                 = 2131361793,
	app_bar_elevation_anim_duration             = 2131361799,
	bottom_sheet_slide_duration                 = 2131361801,
	cancel_button_image_alpha                   = 2131361802,
	config_tooltipAnimTime                      = 2131361803,
	design_snackbar_text_max_lines              = 2131361809,
	design_tab_indicator_anim_duration_ms       = 2131361810,
	hide_password_duration                      = 2131361821,
	image_quality_post,
	mtrl_badge_max_character_count              = 2131361931,
	mtrl_btn_anim_delay_ms                      = 2131361932,
	mtrl_btn_anim_duration_ms                   = 2131361933,
	mtrl_calendar_header_orientation            = 2131361934,
	mtrl_calendar_selection_text_lines          = 2131361935,
	mtrl_calendar_year_selector_span            = 2131361936,
	mtrl_card_anim_delay_ms                     = 2131361937,
	mtrl_card_anim_duration_ms                  = 2131361938,
	mtrl_chip_anim_duration                     = 2131361939,
	mtrl_tab_indicator_anim_duration_ms         = 2131361940,
	show_password_duration                      = 2131361943,
	status_bar_notification_info_maxnum         = 2131361971;

	// assigned here so the value is not inlined as a constant
	static {
		// Its value, 2131361825, falls between hide_password_duration and
		// mtrl_badge_max_character_count, which keeps the list in ascending order.
		image_quality_post = 2131361825;
	}
}
