/*
 * Supplies view id constants as static final int literals, which the compiler inlines into every
 * class that uses them. They form one flat list without groups. Apart from the first two entries,
 * the values rise strictly in declaration order, so a new constant can be placed by its value.
 * Like the ids in StringIds they are plain ints, though in a lower range, and nothing in the type
 * system keeps the two kinds apart.
 */
package app.resources;

/**
 * View ids
 */
@SuppressWarnings({"all", "WeakerAccess"})
public final class ViewIds {

    // misnap_container and src_over stand ahead of the sorted list although their values,
    // 2131297209 and 2131297527, belong much further down, so place new entries by comparing
    // values rather than these first two lines.
    public static final int misnap_container = 2131297209;
    // src_over's value follows directly after src_atop at 2131297525 and src_in at 2131297526,
    // even though it is declared far from them.
    public static final int src_over = 2131297527;
    // From action0 onward each value is larger than the one before, from 2131296323 here up to
    // 2131297726 for wrap_content.
    public static final int action0 = 2131296323;
    public static final int action_bar = 2131296324;
    public static final int action_bar_activity_content = 2131296325;
    public static final int action_bar_container = 2131296328;
    public static final int action_bar_root = 2131296329;
    public static final int action_bar_spinner = 2131296330;
    public static final int action_bar_subtitle = 2131296331;
    public static final int action_bar_title = 2131296332;
    public static final int action_container = 2131296338;
    public static final int action_context_bar = 2131296339;
    public static final int action_divider = 2131296340;
    public static final int action_image = 2131296342;
    public static final int action_menu_divider = 2131296346;
    public static final int action_menu_presenter = 2131296347;
    public static final int action_mode_bar = 2131296348;
    public static final int action_mode_bar_stub = 2131296349;
    public static final int action_mode_close_button = 2131296350;
    public static final int action_text = 2131296357;
    public static final int actions = 2131296359;
    public static final int activity_chooser_view_content = 2131296365;
    public static final int add = 2131296368;
    public static final int alertTitle = 2131296398;
    public static final int always = 2131296418;
    public static final int beginning = 2131296467;
    public static final int bottom = 2131296471;
    public static final int buttonPanel = 2131296618;
    public static final int cancel_action = 2131296641;
    public static final int checkbox = 2131296683;
    public static final int chronometer = 2131296692;
    public static final int collapseActionView = 2131296702;
    public static final int contentPanel = 2131296724;
    public static final int custom = 2131296745;
    public static final int customPanel = 2131296746;
    public static final int decor_content_parent = 2131296771;
    public static final int default_activity_button = 2131296772;
    public static final int disableHome = 2131296810;
    public static final int edit_query = 2131296830;
    public static final int end = 2131296844;
    public static final int end_padder = 2131296846;
    public static final int expand_activities_button = 2131296859;
    public static final int expanded_menu = 2131296860;
    // The step from expanded_menu at 2131296860 to home at 2131297021 is 161, the widest gap in
    // the sorted run.
    public static final int home = 2131297021;
    public static final int homeAsUp = 2131297022;
    public static final int icon = 2131297027;
    public static final int icon_group = 2131297029;
    public static final int ifRoom = 2131297032;
    public static final int image = 2131297033;
    public static final int info = 2131297049;
    public static final int line1 = 2131297118;
    public static final int line3 = 2131297120;
    public static final int listMode = 2131297125;
    public static final int list_item = 2131297133;
    public static final int media_actions = 2131297185;
    public static final int middle = 2131297198;
    public static final int multiply = 2131297285;
    public static final int never = 2131297294;
    public static final int none = 2131297297;
    public static final int normal = 2131297298;
    public static final int notification_background = 2131297300;
    public static final int notification_main_column = 2131297301;
    public static final int notification_main_column_container = 2131297302;
    public static final int parentPanel = 2131297329;
    public static final int progress_circular = 2131297401;
    public static final int progress_horizontal = 2131297402;
    public static final int radio = 2131297410;
    public static final int right_icon = 2131297431;
    public static final int right_side = 2131297432;
    public static final int screen = 2131297453;
    public static final int scrollIndicatorDown = 2131297455;
    public static final int scrollIndicatorUp = 2131297456;
    public static final int scrollView = 2131297457;
    // search_badge through search_src_text take the consecutive values 2131297463 to 2131297471;
    // search_voice_btn at 2131297473 skips one value that no constant in this class uses.
    public static final int search_badge = 2131297463;
    public static final int search_bar = 2131297464;
    public static final int search_button = 2131297465;
    public static final int search_close_btn = 2131297466;
    public static final int search_edit_frame = 2131297467;
    public static final int search_go_btn = 2131297468;
    public static final int search_mag_icon = 2131297469;
    public static final int search_plate = 2131297470;
    public static final int search_src_text = 2131297471;
    public static final int search_voice_btn = 2131297473;
    public static final int select_dialog_listview = 2131297489;
    public static final int shortcut = 2131297498;
    public static final int showCustom = 2131297499;
    public static final int showHome = 2131297500;
    public static final int showTitle = 2131297501;
    public static final int spacer = 2131297513;
    public static final int split_action_bar = 2131297520;
    public static final int src_atop = 2131297525;
    public static final int src_in = 2131297526;
    public static final int status_bar_latest_event_content = 2131297537;
    public static final int submenuarrow = 2131297546;
    public static final int submit_area = 2131297547;
    public static final int tabMode = 2131297561;
    // text and text2 are consecutive, as are textSpacerNoButtons and textSpacerNoTitle just below.
    public static final int text = 2131297581;
    public static final int text2 = 2131297582;
    public static final int textSpacerNoButtons = 2131297586;
    public static final int textSpacerNoTitle = 2131297587;
    public static final int time = 2131297603;
    public static final int title = 2131297605;
    public static final int titleDividerNoCustom = 2131297606;
    public static final int title_template = 2131297610;
    public static final int top = 2131297616;
    public static final int topPanel = 2131297617;
    public static final int up = 2131297689;
    public static final int useLogo = 2131297692;
    public static final int withText = 2131297724;
    // wrap_content has the largest value, so a constant added after it keeps the ascending order
    // only if its value exceeds 2131297726.
    public static final int wrap_content = 2131297726;

}
