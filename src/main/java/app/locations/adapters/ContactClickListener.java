package app.locations.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.history.listeners.PageCallback;
import app.locator.ContactOption;

import java.util.List;

/**
 * {@link PageCallback} implementation that handles taps on contact options in
 * locations
 **/
public class ContactClickListener implements PageCallback<ContactOption> {

    /**
     * the nested section adapter that this click listener is affiliated with
     **/
    public final NestedSectionAdapter adapter;

    /**
     * The adapter's context starts the dialer and email activities, so it must be able to start
     * activities.
     */
    public ContactClickListener(NestedSectionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * {@inheritDoc}
     * Respond to tapping contact options. Phone numbers invoke the phone dialer
     * for that number, and email addresses invoke the email client to send an
     * email to that address.
     **/
    @Override
    public void onPageReady(List<ContactOption> options, int index) {
        ContactOption option = options.get(index);
        Context context = adapter.context;
        // Kinds other than PHONE and EMAIL are ignored.
        switch (option.kind) {
            case PHONE:
                String phoneNumber = option.getValue().toString();

                // The number is always formatted with US conventions, whatever the device locale.
                phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber,
                                                            "US");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL).setData(
                    Uri.parse("tel:" + phoneNumber));
                context.startActivity(phoneIntent);
                break;
            case EMAIL:
                // SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO).setData(
                    Uri.fromParts("mailto", option.getValue().toString(),
                                  null));
                context.startActivity(Intent.createChooser(emailIntent,
                                                           ResourceProvider.instance
                                                               .getText(R.string.alias_locations_email_prompt_txt)));
                break;
        }
    }

}
