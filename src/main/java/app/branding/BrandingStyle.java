/*
 * Gives the two branded screens, login and springboard, fixed sets of branding settings. Each
 * constant says whether its screen shows the account summary and the menu. It also holds seven
 * string resource ids for the backgrounds, logo, logo sizing and small-logo setting. Callers read
 * the fields straight from the constant for their screen, with no lookup logic here.
 */
package app.branding;

import com.dortevik.pioneer.R;

public enum BrandingStyle {
    /**
     * The login screen shows neither the account summary nor the menu.
     */
    LOGIN(false, false,
            R.string.alias_login_background_img,
            R.string.alias_login_background_landscape_img,
            R.string.alias_login_primarylogo_img,
            R.string.alias_login_primary_logo_aspect_ratio_portrait_dec,
            R.string.alias_login_primary_logo_percent_width_landscape_dec,
            R.string.alias_login_showprimarylogosmall,
            R.string.alias_login_primarylogobackground_img),
    /**
     * The springboard shows both the account summary and the menu.
     */
    SPRINGBOARD(true, true,
            R.string.alias_mainoptions_background_img,
            R.string.alias_mainoptions_background_landscape_img,
            R.string.alias_mainoptions_primarylogo_img,
            R.string.alias_mainoptions_primary_logo_aspect_ratio_portrait_dec,
            R.string.alias_mainoptions_primary_logo_percent_width_landscape_dec,
            R.string.alias_mainoptions_showprimarylogosmall,
            R.string.alias_mainoptions_primarylogobackground_img);

    public final boolean showsAccountSummary;
    public final boolean showsMenu;

    /**
     * These are R.string ids, not drawables or numbers; each value must be fetched as a string
     * resource before use.
     */
    public final int backgroundImage;
    public final int backgroundLandscapeImage;
    public final int primaryLogoImage;
    public final int primaryLogoAspectRatioPortrait;
    public final int primaryLogoPercentWidthLandscape;
    public final int showPrimaryLogoSmall;
    public final int primaryLogoBackgroundImage;

    /**
     * All seven ids share the int type, so constants must list them in this exact order; a swap
     * still compiles but binds the wrong resource.
     */
    BrandingStyle(boolean showsAccountSummary,
                  boolean showsMenu,
                  int backgroundImage,
                  int backgroundLandscapeImage,
                  int primaryLogoImage,
                  int primaryLogoAspectRatioPortrait,
                  int primaryLogoPercentWidthLandscape,
                  int showPrimaryLogoSmall,
                  int primaryLogoBackgroundImage) {

        this.showsAccountSummary = showsAccountSummary;
        this.showsMenu = showsMenu;
        this.backgroundImage = backgroundImage;
        this.backgroundLandscapeImage = backgroundLandscapeImage;
        this.primaryLogoImage = primaryLogoImage;
        this.primaryLogoAspectRatioPortrait = primaryLogoAspectRatioPortrait;
        this.primaryLogoPercentWidthLandscape = primaryLogoPercentWidthLandscape;
        this.showPrimaryLogoSmall = showPrimaryLogoSmall;
        this.primaryLogoBackgroundImage = primaryLogoBackgroundImage;
    }
}
