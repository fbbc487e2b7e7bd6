/*
 * Shows a dialog that lists contact entries fetched through the call manager and turns a tap on an
 * entry into a dial, browser or email intent. onResume requests GetContactMedias while no adapter
 * exists; otherwise it reattaches the adapter it kept. onResult calls closeHost. For request code
 * 1, a 200 result builds the adapter from the LocationList extra and a 201 result shows the error
 * text. The prefix of an entry's line1 picks the action, and its city field supplies the number,
 * link or address.
 */
package app.contactus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.api.request.GetContactMedias;
import app.contactus2.ContactUsAdapter;
import app.payments.model.offer.ContactMedia;
import app.payments.model.offer.LocationList;
import app.ui.base.CallManagerDialogFragment;

/**
 * This fragment will display a list of contacts from REST layer
 * and make them actionable.
 */
public class ContactUsFragment extends CallManagerDialogFragment {

    public static final String TAG = ContactUsFragment.class.getCanonicalName();

    /* UI Elements */
    public ListView contactList;

    /* UI Helper */
    public ContactUsAdapter adapter = null;

    @Override
    public void onResult(int requestCode, int resultCode, Bundle extras) {
        super.onResult(requestCode, resultCode, extras);

        // closeHost runs before the switch, so it happens for every request and result code,
        // including the ones ignored below.
        closeHost();

        switch (requestCode) {
            // contact medias request
            case 1:
                switch (resultCode) {
                    // success
                    case 200:
                        // A 200 result has to carry a LocationList under this key. Its locations
                        // back a new adapter, which onResume later reuses instead of fetching
                        // again.
                        LocationList locations = (LocationList) extras.getSerializable("com.dortevik.intent.extra.ORGANIZATION_CONTACT_MEDIAS");
                        adapter = new ContactUsAdapter(locations.locations);
                        contactList.setAdapter(adapter);
                        break;
                    // error
                    case 201:
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* Inflate the layout  */
        View view = inflater.inflate(R.layout.contactus, container, false);

        /* Set popup title */
        getDialog().setTitle(ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlecontact_txt));

        /* ListView  definition */
        contactList = (ListView) view.findViewById(R.id.list);
        // The divider color comes from ResourceProvider through a string resource id, and its
        // height comes from a dimension resource.
        contactList.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
        contactList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

        /* Open by short click the relevant for item action: dial phone number, navigate to website link, open mailto with provided email
         */
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactMedia contact = (ContactMedia) parent.getItemAtPosition(position);

                // line1 selects the action by prefix, tested in the order tel, http, mailto, so an
                // https entry takes the http branch. An entry matching none of these does nothing
                // on tap.
                if (contact.line1.startsWith("tel")) {
                    Analytics.getReporter().logLevel(1124);
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The first six characters of city are dropped and the rest is formatted
                        // as the number. A city shorter than six characters throws here, and that
                        // exception, like a missing dialer, is caught and logged.
                        intent.setData(Uri.parse("tel:" + PhoneNumberUtils.formatNumber(contact.city.substring(6))));
                        startActivity(intent);
                    } catch (Exception e) {
                        Analytics.getReporter().logException(e);
                    }
                } else if (contact.line1.startsWith("http")) {
                    Analytics.getReporter().logLevel(1126);
                    try {
                        // city is parsed as the URL exactly as stored.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contact.city));
                        startActivity(intent);
                    } catch (Exception e) {
                        Analytics.getReporter().logException(e);
                    }
                } else if (contact.line1.startsWith("mailto")) {
                    Analytics.getReporter().logLevel(1125);
                    // ACTION_SENDTO with a bare mailto: URI targets email apps. The address
                    // travels in EXTRA_EMAIL, and a chooser titled with a resource text is shown.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.city});
                    startActivity(Intent.createChooser(emailIntent, ResourceProvider.instance.getText(R.string.alias_global_usermsgprogresssend_txt)));
                }
            }
        });
        return view;
    }

    /**
     * If adapter is null make call to REST layer, otherwise - refresh ListView from existing adapter contents.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The adapter lives as long as this fragment instance, so showing the dialog again skips
        // the network request.
        if (adapter == null) {
            getCallManager().loadRequest(false, new GetContactMedias(), false);
        } else {
            contactList.setAdapter(adapter);
        }
    }
}
