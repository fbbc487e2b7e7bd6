package app.res;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.alias.ResourceProvider;

import com.dortevik.pioneer.R;

/**
 * An enum describing the possible login types available in the app.
 *
 */
public enum LoginType {
    PASSWORD (R.string.alias_personalize_login_type_normal_menu_item_txt),
    AUTOLOGIN (R.string.alias_personalize_login_type_autologin_menu_item_txt),
    FINGERPRINTLOGIN (R.string.alias_personalize_login_type_fingerprint_menu_item_txt);

    /**
     * Used whenever no login type is stored or the stored one no longer matches what is available.
     */
    public static final LoginType DEFAULT = PASSWORD;
    public final int labelRes;

    @Override
    public String toString () {
        // Returns the localized label. Use nameOf or name() for anything that is stored or parsed
        // back.
        return ResourceProvider.instance.getText (labelRes);
    }

    /**
     * @param labelRes A resource id for the label.
     */
    LoginType (@StringRes final int labelRes) {
        this.labelRes = labelRes;
    }

    public static String nameOf (final LoginType type) {
        return type.name ();
    }

    /**
     * Parses the given string.
     *
     * @param value A string representing a valid LoginType.
     */
    @NonNull
    public static LoginType parse (@Nullable final String value) {
        // Null or empty input gives DEFAULT. Any other value must exactly match a constant name,
        // case included, or valueOf throws IllegalArgumentException.
        if (TextUtils.isEmpty (value)) {
            return DEFAULT;
        }
        return valueOf (value);
    }
}
