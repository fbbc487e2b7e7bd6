/*
 * A Fragment form row for a postal address, with five text fields: street, secondary line, city,
 * state and ZIP. onCreateView inflates the row and binds each field through bindField, using a
 * hint that arguments can override. It also adds an end icon to the street field that starts the
 * Places autocomplete overlay with request code 1. onActivityResult parses the chosen place's
 * address string with placeAddressPattern and writes the pieces back through setValue. getValue
 * reads the trimmed field texts into a PostalAddress, and validate runs the registered rules and
 * then per-field checks on that value, marking each bad field with an error.
 */
package com.dortevik.widgets.calronex.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import bank.payments.address.PostalAddress;
import app.alias.ResourceProvider;
import app.ui.base.BaseActivity;
import app.res.Analytics;
import calronex.row.FormRow;
import calronex.row.RowType;
import core.mobile.widget.text.ClearErrorTextWatcher;
import app.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Address form row whose street field offers Google Places autocomplete.
 */
public final class AutoCompleteAddressComponent extends Fragment implements FormRow<PostalAddress, EditText> {

    public static final String logTag = AutoCompleteAddressComponent.class.getSimpleName();

    /**
     * These colors are resolved once, when the class is initialized, so ResourceProvider.instance
     * has to be set up before the class is first used.
     */
    public static final int valueTextColor =
        ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt);

    public static final int separatorColor =
        ResourceProvider.instance.getColor(R.string.alias_io_form_separator_color_txt);

    public static final int rowBackgroundColor =
        ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt);

    /**
     * Captures the street, city, two-letter state and optional five-digit ZIP from a
     * comma-separated address, allowing one optional segment before the street. For example, '12
     * Oak St, Springfield, IL 62701, Country' gives the groups '12 Oak St', 'Springfield', 'IL'
     * and '62701'. When a comma follows the state directly, group 4 is null.
     */
    public static final Pattern placeAddressPattern = Pattern.compile(
        "(?:[^,]+, )?([^,]+), ([^,]+), ([A-Z]{2})(?:,| (\\d{5}),).*");

    public static final Pattern stateCodePattern = Pattern.compile("[A-Z]{2}");

    /**
     * Accepts five digits with an optional four-digit extension, with or without a hyphen, so
     * '12345', '12345-6789' and '123456789' all match.
     */
    public static final Pattern zipCodePattern = Pattern.compile("\\d{5}(-?\\d{4})?");

    /**
     * The bounds enclosing these four points are passed to the autocomplete as a bias through
     * setBoundsBias, not as a hard limit.
     */
    public static final LatLngBounds usBounds =
        new LatLngBounds.Builder().include(new LatLng(24.538519, -81.769114))
                                  .include(new LatLng(44.812195, -66.945474))
                                  .include(new LatLng(49.382807, -95.153270))
                                  .include(new LatLng(48.164198, -124.730452))
                                  .build();

    /**
     * Restricts autocomplete suggestions to the address type.
     */
    public static final AutocompleteFilter addressFilter =
        new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                                        .build();

    /** Validation rules for this row. **/
    public final List<FormRow.ValidationRule<PostalAddress, EditText>> listeners = new LinkedList<>();

    // Primary street address field.
    public EditText streetField;

    // Secondary street address field.
    public EditText extraField;

    // Address City field.
    public EditText cityField;

    // Address state field.
    public EditText stateField;

    // Postal code field.
    public EditText zipField;

    /**
     * The street field's background, captured in onCreateView. updateEnabledState puts this same
     * drawable back on all five fields when re-enabling.
     */
    public Drawable defaultBackground;

    /**
     * The top divider. It is hidden on creation and then shown or hidden together with the
     * secondary street field by setExtraFieldVisible.
     */
    public View divider;

    /** Row Icon. **/
    public ImageView leftIcon;

    /** Type of entry, information or error. **/
    public RowType entryType;

    /**
     * Updates the FormRow enabled/disabled state/behavior.
     * @param isDisabled true if the row should not allow editing. False otherwise.
     */
    public void updateEnabledState(final boolean isDisabled, final boolean usesGrayBackgroundForDisabledState) {

        //Apply a non-editable background if the component supports it.
        final int rowColor = isDisabled && usesGrayBackgroundForDisabledState
            ? R.string.alias_io_form_non_editable_color_col : R.string.alias_io_form_row_background_color_txt;
        // The loop below dereferences all five fields, so this needs onCreateView to have run.
        final View rowBody = getView();
        StringUtils.applyBackgroundColor(ResourceProvider.instance, rowColor, rowBody);

        //Disable and enable the underlying text views.
        for (final EditText view : new EditText[]{streetField, extraField, cityField, stateField, zipField}) {
            view.setEnabled(!isDisabled);
            // While disabled, each field has no background. Re-enabling gives every field the
            // background object saved from the street field.
            view.setBackground(isDisabled ? null : defaultBackground);
        }
    }

    /**
     * Performs validation.
     * @return if all the data in this row is valid
     */
    public boolean validateValue(final PostalAddress value) {
        boolean result = true;

        // A failing rule that blocks submit returns false at once, and the field checks below are
        // skipped. Otherwise any failing rule sets result to false, and the field checks can only
        // lower it.
        for (final FormRow.ValidationRule<PostalAddress, EditText> listener : listeners) {
            final boolean ruleValid = !listener.isInvalid(value);
            if (!ruleValid && listener.blocksSubmit()) {
                return false;
            }
            result &= ruleValid;
        }

        // All the per-field checks run even after one fails, so every invalid field gets its own
        // error. The secondary line is never checked.
        if (TextUtils.isEmpty(value.name)) {
            Analytics.setErrorFromAlias(streetField, R.string.alias_io_form_address_street_error_message_txt);
            result = false;
        }
        if (TextUtils.isEmpty(value.city)) {
            Analytics.setErrorFromAlias(cityField, R.string.alias_io_form_address_city_error_message_txt);
            result = false;
        }
        // The state must be exactly two uppercase letters: 'IL' passes, while 'il' and 'Ill' fail.
        if (value.state == null || !AutoCompleteAddressComponent.stateCodePattern.matcher(value.state).matches()) {
            Analytics.setErrorFromAlias(stateField, R.string.alias_io_form_address_state_error_message_txt);
            result = false;
        }
        if (value.postalCode == null || !AutoCompleteAddressComponent.zipCodePattern.matcher(value.postalCode)
            .matches()) {
            Analytics.setErrorFromAlias(zipField, R.string.alias_io_form_address_zip_code_error_message_txt);
            result = false;
        }

        return result;
    }

    /**
     * Set the street label at runtime.
     */
    public void setStreetLabel(final int streetLabel) {
        // Storing the label in the arguments means a later onCreateView uses it too. This needs
        // arguments to have been set, as newInstance does.
        getArguments().putInt("street_1_label", streetLabel);
        if (getView() != null) {
            final TextInputLayout textInputLayout = getView().findViewById(R.id.address_street);
            if (textInputLayout != null) {
                // The hint is resolved in two steps: the resource id gives a string, which is then
                // looked up through ResourceProvider. bindField resolves hints the same way.
                textInputLayout.setHint(
                    ResourceProvider.instance.getString(
                        ResourceProvider.instance.context.getString(streetLabel)));
            }
        }
    }

    @Override
    public PostalAddress getValue() {
        final PostalAddress result = new PostalAddress();

        // Each field is trimmed, so a blank field yields an empty string. validateValue's
        // emptiness and pattern checks then reject it for street, city, state and ZIP.
        result.name = this.streetField.getText().toString().trim();
        result.line1 = this.extraField.getText().toString().trim();
        result.city = this.cityField.getText().toString().trim();
        result.state = this.stateField.getText().toString().trim();
        result.postalCode = this.zipField.getText().toString().trim();

        return result;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Request code 1 is the one the street end icon passes to startActivityForResult and the
        // one onCreate passes to finishActivity.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                final Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                if (place.isDataValid()) {
                    final CharSequence attributions = place.getAttributions();
                    if (attributions != null) {
                        StringUtils.newBuilder("found attributions: ").append(attributions.toString()).toString();
                    }
                    final Matcher addressMatcher = placeAddressPattern.matcher(place.getAddress().toString());
                    // Addresses that don't match the pattern are ignored, and the fields keep
                    // their current text.
                    if (addressMatcher.matches()) {
                        // line1 is left null, so setValue also clears the secondary street field.
                        // Group 4 is null when the address had no ZIP, which clears the ZIP field
                        // as well.
                        final PostalAddress address = new PostalAddress();
                        address.name = addressMatcher.group(1);
                        address.city = addressMatcher.group(2);
                        address.state = addressMatcher.group(3);
                        address.postalCode = addressMatcher.group(4);

                        setValue(address);
                    }
                } else {
                    final String message = "invalid data for place: " + place;
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                final Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                String statusMessage = status.getStatusMessage();
                // An error status whose message reads 'success' is replaced with a readable
                // explanation before it is shown. Other result codes, such as a cancel, change
                // nothing.
                if ("success".equalsIgnoreCase(statusMessage)) {
                    statusMessage =
                        "The Google Places database does not recognize that address. "
                            + "Try an alternate spelling or name";
                }
                ((BaseActivity) getActivity()).showErrorMessage(statusMessage);
            }
        } else {
            // Request codes other than 1 go to the Fragment's default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rowView = inflater.inflate(R.layout.io_form_row_address, container, false);

        rowView.setBackgroundColor(rowBackgroundColor);

        // Falls back to RowType.BLANK when there are no arguments or when they hold no entry type.
        entryType = getArguments() != null && getArguments().getSerializable("entry_type") != null
            ? (RowType) getArguments().getSerializable("entry_type") : RowType.BLANK;
        leftIcon = (ImageView) rowView.findViewById(R.id.left_icon);
        entryType.applyInactiveIcon(leftIcon);

        for (final int id : new int[]{R.id.address_horizontal_divider_top, R.id.address_horizontal_divider_middle,
            R.id.address_horizontal_divider_bottom}) {
            rowView.findViewById(id).setBackgroundColor(separatorColor);
        }
        // Only the top divider is kept in a field, and it stays hidden until
        // setExtraFieldVisible(true) is called.
        divider = rowView.findViewById(R.id.address_horizontal_divider_top);
        divider.setVisibility(View.GONE);

        final Bundle arguments = getArguments();
        // Each label comes from its argument key when that key holds a non-zero id, and from the
        // default string otherwise; 0 counts as unset.
        streetField =
            bindField(rowView, R.id.address_street,
                arguments != null && arguments.getInt("street_1_label", 0) != 0 ?
                    arguments.getInt("street_1_label") :
                    R.string.alias_io_form_address_street_label_txt);
        // Captured right after the street field is bound and before any disabling, so this is the
        // layout's own background.
        defaultBackground = streetField.getBackground();
        extraField =
            bindField(rowView, R.id.address_extra,
                arguments != null && arguments.getInt("street_2_label", 0) != 0 ?
                    arguments.getInt("street_2_label") :
                    R.string.alias_io_form_address_extra_label_txt);
        cityField =
            bindField(rowView, R.id.address_city,
                arguments != null && arguments.getInt("city_label", 0) != 0 ? arguments.getInt("city_label") :
                    R.string.alias_io_form_address_city_label_txt);
        stateField =
            bindField(rowView, R.id.address_state,
                arguments != null && arguments.getInt("state_label", 0) != 0 ? arguments.getInt("state_label") :
                    R.string.alias_io_form_address_state_label_txt);
        zipField =
            bindField(rowView, R.id.address_zip,
                arguments != null && arguments.getInt("zip_label", 0) != 0 ? arguments.getInt("zip_label") :
                    R.string.alias_io_form_address_zip_code_label_txt);

        final TextInputLayout strLayout = (TextInputLayout) rowView.findViewById(R.id.address_street);
        strLayout.setEndIconVisible(true);
        strLayout.setEndIconDrawable(R.drawable.address_assistance);
        strLayout.setEndIconTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.global_tintcolor_txt)));
        // Opens the autocomplete overlay seeded with the current street text, and the result
        // returns to onActivityResult under request code 1. If Play services is missing or needs
        // repair, the exception text is shown through BaseActivity, which onAttach requires the
        // host to be.
        strLayout.setEndIconOnClickListener(v -> {
            // launch autocomplete activity
            final String current = streetField.getText().toString();
            try {
                final Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                    .setFilter(addressFilter)
                    .setInitialQuery(current)
                    .setBoundsBias(usBounds)
                    .build(AutoCompleteAddressComponent.this.getActivity());
                startActivityForResult(intent, 1);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                ((BaseActivity) getActivity()).showErrorMessage(e.toString());
            }
        });
        streetField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The row icon is active while the street field has text and inactive when it is
                // empty. The other fields don't affect it.
                if (s.length() != 0) {
                    entryType.applyActiveIcon(leftIcon);
                } else {
                    entryType.applyInactiveIcon(leftIcon);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }
        });

        return rowView;
    }

    /**
     * Find the text input layout with the specified ID and set up its hint
     * and text styling.
     *
     * @param view to search
     * @param id to find
     * @param hintId its hint
     * @return EditText bound to the specified id
     */
    public final EditText bindField(final View view, final int id, final int hintId) {
        final TextInputLayout container = (TextInputLayout) view.findViewById(id);

        container.setHint(ResourceProvider.instance.getString(ResourceProvider.instance.context.getString(hintId)));
        container.setHintTextAppearance(R.style.CalroNexTextStyle);
        final EditText result = container.getEditText();
        result.setTextColor(valueTextColor);
        result.setHintTextColor(valueTextColor);
        // The watcher is built with the enclosing TextInputLayout rather than with the field
        // itself.
        result.addTextChangedListener(new ClearErrorTextWatcher(container));
        return result;
    }

    @Override
    public void setValue(final PostalAddress value) {
        // Every field is overwritten, so a null member leaves its field empty.
        streetField.setText(value.name);
        extraField.setText(value.line1);
        cityField.setText(value.city);
        stateField.setText(value.state);
        zipField.setText(value.postalCode);
    }

    public static AutoCompleteAddressComponent newInstance(final RowType entryType) {

        final Bundle args = new Bundle();
        // Only the entry type is stored here. Label keys such as street_1_label can be added to
        // the same bundle later through setStreetLabel.
        args.putSerializable("entry_type", entryType);

        final AutoCompleteAddressComponent result = new AutoCompleteAddressComponent();
        result.setArguments(args);

        return result;
    }

    /**
     * Hide or show the address_extra row.
     *
     * @param isVisible true if you want it shown false otherwise
     */
    public void setExtraFieldVisible(final boolean isVisible) {
        // There is no null check here, so the view must exist. The top divider is shown or hidden
        // together with the secondary field.
        final TextInputLayout container = getView().findViewById(R.id.address_extra);
        container.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRowVisibility(final int visibility) {

        // Before onCreateView runs, or after the view is destroyed, this does nothing.
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    @Override
    public boolean isRowShown() {
        // isShown also requires every ancestor to be visible, so this can be false even when
        // getVisibilityState returns VISIBLE.
        return getView() != null && getView().isShown();
    }

    public int getVisibilityState() {
        // Reports GONE while there is no view.
        int result = View.GONE;
        if (getView() != null) {
            result = getView().getVisibility();
        }
        return result;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Error reporting casts getActivity() to BaseActivity, so any other host is rejected at
        // attach time.
        if (!(context instanceof BaseActivity)) {
            throw new IllegalArgumentException(
                logTag + " can only be attached to an instance of a " + BaseActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);
        // When restoring from saved state, any autocomplete activity started with request code 1
        // is finished.
        if (savedInstanceState != null) {
            getActivity().finishActivity(1);
        }
    }

    @Override
    public boolean validate() {
        // Validates the current field texts as getValue reads them.
        return this.validateValue(getValue());
    }
}
