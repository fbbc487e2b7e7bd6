/*
 * Turns a string-resource name (an alias) into its text through the shared ResourceProvider, and
 * throws IllegalArgumentException when no string resource has that name.
 */
package app.res;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import app.alias.ResourceProvider;
import app.value.convert.Converter;

public class AliasResolver implements Converter<String, CharSequence, IllegalArgumentException> {

    public final ResourceProvider resources;

    public AliasResolver () {
        resources = ResourceProvider.instance;
    }

    @Override
    @NonNull
    @CheckResult
    public CharSequence convert (@NonNull final String alias) {
        final int id = Analytics.getResourceId (resources.context, "string", alias);
        // This code treats a resource id of 0 as meaning no such resource.
        if (0 == id) {
            throw new IllegalArgumentException ("alias not found - " + alias);
        }
        return resources.getText (id);
    }
}
