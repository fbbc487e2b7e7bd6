/*
 * Builds a plain-text summary of a Branch from its name, its address and every contact group, and
 * offers it through a share chooser.
 */
package app.locations.search;

import android.content.Context;
import android.content.Intent;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.locator.Branch;
import app.locator.ContactGroup;
import app.locator.ContactOption;

/**
 * helper class to share a location as text
 **/
public class LocationShareHelper {

    /**
     * Holds a reference to the Context
     **/
    public final Context context;

    public LocationShareHelper(Context context) {
        this.context = context;
    }

    /**
     * shares a location with another app as plain text
     *
     * @param location the location to share
     */
    public void shareLocation(Branch location) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        // The text has one entry per line: for example the name, then the address, then "Phone:",
        // then "Main: <value>" for each option in that group.
        StringBuilder buf = new StringBuilder();

        //append title
        buf.append(location.name)
            .append("\n")
            .append(location.schedule.toString())
            .append("\n");

        for (ContactGroup section : location.contactGroups) {
            // A group without a label adds only its option lines.
            if (section.label != null) {
                buf.append(section.label).append(":").append("\n");
            }
            for (ContactOption option : section.options) {
                buf.append(option.getLabel())
                    .append(": ")
                    .append(option.getValue())
                    .append("\n");
            }
        }

        intent.putExtra(android.content.Intent.EXTRA_TEXT, buf.toString());
        // The chooser lets the user pick the target app, and its title text comes from
        // ResourceProvider.
        context.startActivity(Intent.createChooser(intent,
                                                   ResourceProvider.instance
                                                       .getText(R.string.alias_app_chooser_intent_txt)));
    }
}
