/*
 * Shows a merchant (a Bill) in a dialog with a header, address, favorite and pay-now buttons, and
 * a map of the geocoded address. The merchant comes from the arguments set by newInstance, or from
 * saved state after recreation, and onCreateView binds every section before adding the map child
 * fragment. The favorite button hands a request to the call manager, and a 200 result for request
 * code 3 flips the local flag, rebinds the header and actions, and tells the host. The host is the
 * parent fragment when it implements MerchantDetailsHost, otherwise the activity, and onAttach
 * fails early when neither does.
 */
package app.ralrovel.review;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentTransaction;

import app.alias.ResourceProvider;
import app.api.request.FavoriteRalrovelPayeeTask;
import app.payments.model.payment.Bill;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerDialogFragment;
import app.ui.image.DrawableLoader;
import bank.payments.address.PostalAddress;

import java.io.IOException;
import java.util.List;
import app.util.StringUtils;

/**
 * Merchant Details displays a dialog presenting merchant details and map
 * If parent fragment implements MerchantDetailsHost it will be a host
 * If parent fragment does not implement MerchantDetailsHost parent activity will be a host
 * If neither parent fragment nor activity implement MerchantDetailsHost Exception is thrown
 */
public final class MerchantDetailsFragment
        extends CallManagerDialogFragment
        implements OnMapReadyCallback {
    // Used to fragment arg to give to this fragment an instance of Merchant
    public static final String ARG_MERCHANT =
            MerchantDetailsFragment.class.getCanonicalName() + ".EXTRA_MERCHANT";
    /**
     * Read from the arguments or the saved bundle in onCreateView, flipped in place on a favorite
     * success, and written back in onSaveInstanceState so the flipped flag survives recreation.
     */
    public Bill merchant;
    /**
     * Only round-trips through the saved-instance bundle under the key "location" in this class.
     */
    public Location location;

    /**
     * Host fragment or activity must implement
     */
    public interface MerchantDetailsHost {
        /**
         * Called when Pay Now action is invoked
         * @param merchant selected
         */
        void onPayNow(Bill merchant);

        /**
         * Called when Merchant Details result comes back with success and Favorite flag is flipped
         */
        void onFavoriteChanged();
    }

    /**
     * Updates user interface to apply changes to merchant where appropriate
     * @param view represents top level container
     */
    public final void bindActions(View view) {
        // onResult passes getView(), which is null once the dialog's view is gone, so rebinding is
        // skipped then.
        if (view == null) return;
        MaterialButton favoriteButton = view.findViewById(R.id.favorite_button);
        View overlay = view.findViewById(R.id.overlay_favorite_button);
        ResourceProvider resources = ResourceProvider.instance;

        // A true enabled flag means the merchant is already a favorite, so the label offers to
        // unfavorite.
        favoriteButton.setText(
                resources.getText(merchant.enabled ?
                        R.string.alias_moxpaymerchantdetails_unfavorite_txt :
                        R.string.alias_moxpaymerchantdetails_favorite_txt)
        );

        View.OnClickListener avoFavoriteAction = null;
        // When the tip flag is not visible the button is disabled and a tap only shows the
        // register-to-favorite snackbar; otherwise a tap sends the favorite request.
        if (!App.instance.getListener().tip.value.visible) {
            favoriteButton.setEnabled(false);
            avoFavoriteAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = MerchantDetailsFragment.this;
                    View view = fragment.getView();
                    String text = ResourceProvider.instance.getText(
                            R.string.alias_ralrovel_registertofavorite_snackbar_txt
                    );
                    ((BaseActivity) fragment.getActivity()).showSnackbar(view, text);
                }
            };
        } else {
            favoriteButton.setEnabled(true);
            avoFavoriteAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFavoriteRequest(MerchantDetailsFragment.this);
                }
            };
        }

        // Taps are taken by the overlay rather than the button, so they still arrive while the
        // button is disabled.
        overlay.setOnClickListener(avoFavoriteAction);

        MaterialButton selectButton = view.findViewById(R.id.pay_now_button);
        selectButton.setText(
                ResourceProvider.instance.getText(
                        R.string.alias_moxpaymerchantdetails_paynow_btn_txt
                )
        );
        selectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resolves the host the same way onAttach does, so the cast below holds
                        // for any fragment that attached.
                        Fragment fragment = getParentFragment();
                        Object host = (fragment instanceof MerchantDetailsHost ?
                                getParentFragment() :
                                getActivity());

                        ((MerchantDetailsHost) host).onPayNow(merchant);
                        // Dismisses only after the host has received the merchant.
                        MerchantDetailsFragment.this.dismiss();
                    }
                }
        );
    }

    /**
     * Updates user interface to apply changes to merchant where appropriate
     * @param content represents Merchant largest area
     */
    public final void bindHeader(View content) {
        if (content == null) return;
        ViewGroup header = content.findViewById(R.id.header);
        header.setBackgroundColor(
                ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt)
        );

        TextView merchantName = content.findViewById(R.id.merchant_name);
        // The name view shows merchant.id and the description view shows merchant.name.
        merchantName.setText(merchant.id);

        TextView merchantDescription = content.findViewById(R.id.merchant_description);
        merchantDescription.setText(merchant.name);

        ImageView merchantImage = content.findViewById(R.id.merchant_image);
        Analytics.loadProfileImage(merchantImage, merchant.nickname);

        ImageView favoriteIcon = content.findViewById(R.id.favorite_icon);
        new DrawableLoader().loadImageById(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
        // Rebinding after a flip shows or hides the icon to match the new flag.
        favoriteIcon.setVisibility(merchant.enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        View content = inflater.inflate(R.layout.merchant_details, container, false);
        requestNoTitle();
        // Saved state wins over the arguments, since the arguments still hold the flag from before
        // any flip.
        if (null != savedInstanceState) {
            location = savedInstanceState.getParcelable("location");
            merchant = (Bill) savedInstanceState.getSerializable(ARG_MERCHANT);
        } else {
            merchant = (Bill) getArguments().getSerializable(ARG_MERCHANT);
        }

        bindHeader(content);

        // address section
        View section = content.findViewById(R.id.address);
        StringUtils.applyBackgroundColor(
                ResourceProvider.instance,
                R.string.alias_io_form_row_background_color_txt,
                section
        );

        // With no address, the section keeps its background color but no label or phone text is
        // set.
        PostalAddress address = merchant.address;
        if (address != null) {
            TextView label;

            label = section.findViewById(R.id.address_description);
            StringUtils.applyTextColor(
                    ResourceProvider.instance,
                    R.string.alias_io_form_label_text_color_txt,
                    label
            );
            label.setText(ResourceProvider.instance.getText(
                    R.string.alias_ralrovel_merchantdetails_addresslabel_txt)
            );

            label = section.findViewById(R.id.address_line1);
            StringUtils.applyTextColor(
                    ResourceProvider.instance,
                    R.string.alias_io_form_value_text_color_txt, label
            );
            label.setText(address.name);

            label = section.findViewById(R.id.address_line2);
            StringUtils.applyTextColor(ResourceProvider.instance,
                    R.string.alias_io_form_value_text_color_txt,
                    label);
            // For example, city "Austin", state "TX" and postal code "78701" give "Austin, TX
            // 78701".
            label.setText(String.format("%s, %s %s", address.city, address.state, address.postalCode));

            label = section.findViewById(R.id.contact_line);
            // The contact line shows the merchant's accountNumber formatted with US phone rules.
            String phone = merchant.accountNumber;
            int sdkInt = Build.VERSION.SDK_INT;
            label.setText(PhoneNumberUtils.formatNumber(phone, "US"));
        }

        bindActions(content);
        // Looking up the tag first reuses the map kept by the child fragment manager after
        // recreation instead of adding a second one.
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
        if (map == null) {
            map = SupportMapFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.add(R.id.map_content, map, "map");
            transaction.commit();
            // Runs the add at once so the map is registered under its tag before the view is
            // returned.
            getChildFragmentManager().executePendingTransactions();
        }
        // onMapReady below receives the map once it is ready.
        map.getMapAsync(this);
        return content;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A failed lookup or an empty result hides the map view rather than leaving a blank map.
        // The lookup goes over the network, so it runs off the main thread and the map is set on it.
        rx.Observable.fromCallable(() -> geocodeAddress(merchant.address))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(latLng -> {
            // Drops a marker titled with merchant.id and centres the camera on it at zoom level
            // 15.
            if (latLng != null) {
                map.addMarker(new MarkerOptions().position(latLng).title(merchant.id));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            } else {
                // The view may already be gone if the dialog was dismissed before geocoding
                // finished.
                if (getView() != null) {
                    View viewById = getView().findViewById(R.id.map);
                    viewById.setVisibility(View.GONE);
                }
            }
        }, e -> {
            if (getView() != null) {
                View viewById = getView().findViewById(R.id.map);
                viewById.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Gets geocoded location by provided address
     * @param address for geocoding
     * @return geocoded location
     * @throws IOException geocoder exception typically
     */
    public final LatLng geocodeAddress(PostalAddress address) throws IOException {
        // Returns null when detached or without an address, and the caller treats that like no match.
        if (getActivity() == null || address == null) return null;
        // For example, "12 Main St", "Austin", "TX", "78701" give "12 Main St Austin, TX 78701"; a
        // null field becomes the text "null" through string concatenation.
        String query = address.name + " " + address.city + ", " + address.state + " " + address.postalCode;

        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> found;
        // Asks for up to five matches but uses only the first; an IOException thrown here reaches
        // the error handler in onMapReady.
        found = geocoder.getFromLocationName(query, 5);
        if (found != null && !found.isEmpty()) {
            Address location = found.get(0);
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        return null;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // The host is closed before the request code is examined, whatever the result.
        super.onResult(requestCode, resultCode, data);
        closeHost();
        // Only request code 3 is handled; any other code just closes the host.
        switch (requestCode) {
            case 3:
                switch (resultCode) {
                    case 200:
                        // Flips the local flag instead of reloading the merchant, then rebinds so
                        // the label and icon follow it.
                        merchant.enabled = !merchant.enabled;
                        bindActions(getView());
                        bindHeader(getView());
                        Object host = (getParentFragment() instanceof MerchantDetailsHost ?
                                getParentFragment() :
                                getActivity()
                        );
                        if (host instanceof MerchantDetailsHost) {
                            ((MerchantDetailsHost) host).onFavoriteChanged();
                        }
                        break;
                    case 201:
                        // A 201 result needs a non-null data bundle, since its EXTRA_TEXT string
                        // becomes the error dialog's message.
                        String message = data.getString(Intent.EXTRA_TEXT);
                        showErrorDialog(message, false);
                        break;
                }
        }
    }

    /**
     * Creates MerchantDetails with provided Merchant
     * @param merchant favoriting it's status going to be changed during lifecycle
     * @return MerchantDetails
     */
    public static MerchantDetailsFragment newInstance(Bill merchant) {
        // The merchant is stored as a Serializable argument, so onCreateView can read it again
        // after the system recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable(ARG_MERCHANT, merchant);
        MerchantDetailsFragment fragment = new MerchantDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Class target = MerchantDetailsHost.class;
        Object host = (getParentFragment() instanceof MerchantDetailsHost ?
                getParentFragment() :
                getActivity());

        // Failing here surfaces a missing host at attach time rather than as a ClassCastException
        // on the first pay-now tap.
        if (!(host instanceof MerchantDetailsHost)) {
            StringBuilder builder = StringUtils.newBuilder("Host fragment or activity must implement ");
            throw new AssertionError(builder.append(target.getName()).toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("location", location);
        // Saves the current merchant, including any flipped favorite flag, under the same key used
        // for the arguments.
        outState.putSerializable(ARG_MERCHANT, merchant);
    }

    /**
     * Makes a request for favoriting the ralrovel payee shown by the fragment
     */
    public static void sendFavoriteRequest(MerchantDetailsFragment fragment) {
        // The task is built from whatever merchant the fragment holds at the moment of the tap.
        FavoriteRalrovelPayeeTask request = new FavoriteRalrovelPayeeTask(fragment.merchant);
        fragment.getCallManager().loadRequest(false, request, false);
    }
}
