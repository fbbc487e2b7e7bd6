/*
 * Turns an identified item into a named auth method. It keeps the item's identifier and tags and
 * derives a display name from the identifier.
 */
package app.weldazo.model;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import account.model.IdentifiedItem;
import bank.payments.schedule.Named;
import e.g.f.l.ids.Identifier;

import java.util.List;

/**
 * Item for a hard token authentication method.
 */
public class AuthMethodItem implements Named {
    public final Identifier            authMethodId;
    public final String                displayName;
    public final List<String>          extraKeys;

    public AuthMethodItem(IdentifiedItem section) {
        authMethodId = section.identifier;
        Identifier authMethodId = this.authMethodId;
        ResourceProvider resources = ResourceProvider.instance;

        String displayName;
        // The four known ids map to localized text, and any other id is shown as it is, so an id
        // of push displays as push.
        switch(authMethodId.value) {
            case "hard_token":
                displayName = resources.getText(R.string.alias_hrt_auth_method_weldazo_txt);
                break;
            case "text":
                displayName = resources.getText(R.string.alias_hrt_auth_method_text_txt);
                break;
            case "voice":
                displayName = resources.getText(R.string.alias_hrt_auth_method_voice_txt);
                break;
            case "email":
                displayName = resources.getText(R.string.alias_hrt_auth_method_email_txt);
                break;
            default:
                displayName = authMethodId.value;
        }

        this.displayName = displayName;
        // The tags list is kept by reference, as given.
        this.extraKeys = section.tags;
    }

    @Override
    public Identifier getId() {
        return authMethodId;
    }

    @Override
    public String getName() {
        return displayName;
    }

}
