/*
 * Holds fixed integer ids for animator and motion-spec resources, named after the resources they
 * identify, for code that needs them as plain constants.
 */
package app.res;

public final class ResourceIds {
    /**
     * These are compile-time constants, so Java inlines them into calling code; a changed value
     * only reaches callers once they are recompiled.
     */
    public final static int design_appbar_state_list_animator = 2130837504;
    public final static int design_fab_hide_motion_spec = 2130837505;
    public final static int design_fab_show_motion_spec = 2130837506;
    /**
     * The ids are not contiguous across groups, so code must use each name directly rather than
     * count from another constant.
     */
    public final static int horizontal_flip_left_in = 2130837511;
    public final static int horizontal_flip_left_out = 2130837512;
    public final static int horizontal_flip_right_in = 2130837513;
    public final static int horizontal_flip_right_out = 2130837514;
    public final static int mtrl_btn_state_list_anim = 2130837515;
    public final static int mtrl_btn_unelevated_state_list_anim = 2130837516;
    public final static int mtrl_card_state_list_anim = 2130837517;
    public final static int mtrl_chip_state_list_anim = 2130837518;
    public final static int mtrl_extended_fab_extend_motion_spec = 2130837519;
    public final static int mtrl_extended_fab_hide_motion_spec = 2130837520;
    public final static int mtrl_extended_fab_show_motion_spec = 2130837521;
    public final static int mtrl_extended_fab_shrink_motion_spec = 2130837522;
    public final static int mtrl_extended_fab_state_list_animator = 2130837523;
    public final static int mtrl_fab_hide_motion_spec = 2130837524;
    public final static int mtrl_fab_show_motion_spec = 2130837525;
    public final static int mtrl_fab_transformation_sheet_collapse_spec = 2130837526;
    public final static int mtrl_fab_transformation_sheet_expand_spec = 2130837527;
}
