package com.dortevik.widgets.calronex.spinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentTransaction;

import app.alias.ResourceProvider;
import app.ui.image.DrawableCallback;
import app.ui.image.DrawableLoader;
import app.res.Analytics;
import app.res.EqualsEquivalence;
import app.value.Equator;
import calronex.row.FormRow;
import calronex.row.RowType;
import io.form.validation.ValidatedFormField;
import app.ui.state.FieldState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Component for interacting with a spinner options. It includes a drop down arrow and label. This component can be
 * rendered in a non-editable mode - in which case it functions more like how a textView would behave
 *
 * @param T The type of item that is managed
 */
public final class SpinnerComponent<T> extends ValidatedFormField<T, Spinner> {

    //The default checked & clicked states for the left icon
    public static final int[] checkedStateSet = new int[]{android.R.attr.state_checked};
    /**
     * A negative attribute matches when that state is absent, so this set selects the unchecked
     * drawable.
     */
    public static final int[] uncheckedStateSet = new int[]{-android.R.attr.state_checked};

    public final rx.subjects.Subject<T, T> selectionSubject = rx.subjects.PublishSubject.create();
    public ItemAdapter<T, ?> adapter = new ItemAdapter<>();
    public ImageView leftIcon;
    public TextView label;
    public TextView infoText;
    public TextView errorText;
    public View spinnerWrapper;
    public Spinner spinner;
    public Drawable spinnerBackground; // used to restore the spinner background on editable mode.
    public Equator<? super T> valueMatcher = new EqualsEquivalence();
    public Parcelable savedState; //holds the saved state used to restore state
    public CharSequence labelText; //Text shown as error when the required-field check fails
    public View bottomDivider;

    /**
     * Starts with an empty arguments bundle, as a row inflated from a layout gets none; newInstance
     * replaces it.
     */
    public SpinnerComponent() {
        setArguments(new Bundle());
    }

    /**
     * Creates a new instance of the SpinnerComponent with the specified parameters.
     *
     * @param labelText         the text label for the component
     * @param adapterDataLoader How to bind and render the selected values
     * @param ddData            How to render the drop down values
     * @param entryType         The type of widget being displayed which can be used to load the correct image
     *                          aliases.
     * @param <T>               the type of value to be loaded into the component
     * @return newly created component with the specified parameters applied
     */
    public static <T> SpinnerComponent<T> newInstance(final CharSequence labelText,
            final ItemRenderer<? super T, ?> adapterDataLoader,
            final ItemRenderer<? super T, ?> ddData,
            RowType entryType) {
        SpinnerComponent<T> fragment = new SpinnerComponent<>();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        arguments.putCharSequence("label_text", labelText);
        arguments.putSerializable("data_loader", adapterDataLoader);
        arguments.putSerializable("dropdown_data_loader", ddData);
        // A null entry type falls back to SPINNER_GENERIC, so onViewCreated always finds a type
        // and loads icons.
        if (entryType == null) {
            entryType = RowType.SPINNER_GENERIC;
        }
        arguments.putSerializable("entry_type", entryType);

        return fragment;
    }

    public void setError(final CharSequence textMessage) {
        if (textMessage == null) {
            // A null message clears the error, restoring the normal state, label colour and hidden
            // error text. The view's own context: a selection posted to the main thread can arrive
            // after the fragment is detached.
            Analytics.updateFieldBorder(spinnerWrapper.getContext(), FieldState.NORMAL, spinnerWrapper);
            label.setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_label_text_color_txt));
            this.errorText.setVisibility(View.GONE);

        } else {
            Analytics.updateFieldBorder(getContext(), FieldState.ERROR, spinnerWrapper);
            label.setTextColor(getResources().getColor(R.color.design_textinput_error_color_light));
            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText(textMessage);
        }
    }

    /**
     * Sets the text shown as error message when the required-field check fails
     *
     * @param labelText the new text
     */
    public void setLabelText(final CharSequence labelText) {
        this.labelText = labelText;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.io_form_widget_spinner, container, false);

        view.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));

        // On first creation there is no saved state, so the label comes from the arguments set in
        // newInstance.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        leftIcon = view.findViewById(R.id.left_icon);

        //Initialize the label
        label = view.findViewById(R.id.label);
        label.setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_label_text_color_txt));
        if (savedInstanceState != null) {
            label.setText(savedInstanceState.getCharSequence("label_text"));

        }

        //Initialize the info text
        this.infoText = view.findViewById(R.id.info_text);

        //Initialize the error text
        this.errorText = view.findViewById(R.id.error_txt);
        this.errorText.setTextColor(getResources().getColor(R.color.design_textinput_error_color_light));
        this.errorText.setVisibility(View.GONE);

        spinnerWrapper = view.findViewById(R.id.spinner_wrapper);

        spinner = view.findViewById(R.id.value);
        // Captured before bindAdapter runs, because a non-editable spinner gets a null background
        // and this is the only copy that applyEditableState(true) can put back.
        spinnerBackground = spinner.getBackground();
        spinner.setAdapter(adapter);
        //Apply editable state and apply a saved state if applicable.
        bindAdapter(spinner, adapter, savedState);
        //Bind to changes in item selection and construct the subject dispatch
        com.jakewharton.rxbinding.widget.RxAdapterView.itemSelections(spinner)
                .compose(bindToLifecycle())
                .debounce(50L, TimeUnit.MILLISECONDS)
                .map(position -> {
                    try {
                        // Position -1 means nothing is selected and maps to null. Positions index
                        // visibleItems, so with the empty item, position 0 also yields null. A
                        // failed lookup yields null instead of an exception.
                        return (position != -1) ? adapter.visibleItems.get(position) : null;
                    } catch (Exception e) {
                        new StringBuilder("SpinnerComponent: ").append(label.getText()).toString();
                        e.toString();
                        return null;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(selectionSubject::onNext, selectionSubject::onError);

        // Every selection change clears any shown error. A null selection, including the empty
        // entry, switches the icon to the unchecked state.
        selectionSubject.subscribe(selection -> {
            //Update the left icon and clear the error whenever the selection changes
            leftIcon.setImageState(selection != null ? checkedStateSet : uncheckedStateSet, false);
            setError(null);
        });

        //Sets the color of the bottom divider
        bottomDivider = view.findViewById(R.id.bottom_divider);
        bottomDivider.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_separator_color_txt));

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save the label and dataLoader
        outState.putCharSequence("label_text", label.getText());
        outState.putSerializable("data_loader", adapter.renderer);
        outState.putSerializable("dropdown_data_loader", adapter.dropDownRenderer);
        // Read back in onViewStateRestored, and applied only if no items are loaded by then.
        outState.putParcelable("spinner_state", spinner.onSaveInstanceState());
    }

    /**
     * Sets the value of this component. This component attempts to find a member of its collection that is
     * equivalent to newValue. The given {@link #valueMatcher} is used to test equivalence.
     *
     * @param newValue the new value to be set
     */
    @Override
    public void setValue(final T newValue) {
        Spinner thisSpinner = spinner;

        final Equator<? super T> matcher = this.valueMatcher;

        // Scans the spinner's own items, which are visibleItems and include the empty entry.
        for (int ii = 0; ii < thisSpinner.getCount(); ii++) {
            final T option = (T) thisSpinner.getItemAtPosition(ii);

            // The first equivalent option wins. With no match, the current selection is left
            // unchanged. Option 0 may be the null empty entry.
            if (matcher.equate(newValue, option)) {
                thisSpinner.setSelection(ii);
                return;
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            RowType entryType = (RowType) bundle.getSerializable("entry_type");
            if (entryType != null) {
                applyIconAliases(entryType);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The spinner state is held back only while no items are loaded. setItems later passes it
        // to bindAdapter, so the saved selection is applied once there are positions to select.
        if (savedInstanceState != null && adapter.items.size() == 0) {
            savedState = savedInstanceState.getParcelable("spinner_state");
        }
    }

    /**
     * Applies the drawable alias values to this view such that the left icon will show the correct image depending
     * on whether a value is selected or not
     *
     * @param entryType the type of widget being displayed which can be used to load the correct image aliases.
     */
    public void applyIconAliases(final RowType entryType) {
        // BLANK rows load no icon at all.
        if (entryType != RowType.BLANK) {
            final int checkedAlias = entryType.activeResId; //resource for checked state
            final int uncheckedAlias = entryType.inactiveResId; //resource for unchecked state

            DrawableLoader loader = new DrawableLoader();

            // The icon becomes visible only once its drawable has loaded.
            DrawableCallback<ImageView> onBufferComplete = (drawable, target) -> {
                target.setVisibility(View.VISIBLE);
                target.setImageDrawable(drawable);
            };

            // Entries pair by index: checkedStateSet uses the active resource, uncheckedStateSet
            // the inactive one.
            int[][] stateSets = new int[][]{checkedStateSet, uncheckedStateSet};
            int[] aliases = {checkedAlias, uncheckedAlias};
            if (stateSets.length != aliases.length) {
                throw new IllegalArgumentException(
                        "The number of state configurations should match the number of drawable aliases. "
                                + stateSets.length + " configurations were provided with " + aliases.length
                                + " aliases");
            }
            List<String> aliasNames = new ArrayList<>();
            for (int alias : aliases) {
                // Resource ids are turned into alias name strings before the loader resolves them.
                aliasNames.add(loader.context.getString(alias));
            }

            loader.loadStateDrawable(
                    leftIcon,
                    onBufferComplete,
                    stateSets,
                    aliasNames
            );
        }

    }

    /**
     * Applies the editable state to a specific spinner
     *
     * @param thisSpinner the spinner to apply the state to
     * @param editable    if it should be considered editable
     */
    public final void applyEditableState(final Spinner thisSpinner, final boolean editable) {
        thisSpinner.setEnabled(editable);
        if (editable) {
            //Restore the original spinner background
            thisSpinner.setBackground(spinnerBackground);

            //If this component has no view yet then the colors can't be applied
            if (getView() != null) {
                // Before the view exists only the spinner itself changes.
                getView().setBackgroundColor(ResourceProvider.instance.getColor(
                        R.string.alias_io_form_row_background_color_txt));

                //Add the correct background to the label
                ((TextView) getView().findViewById(R.id.label)).setBackground(new ColorDrawable(
                        ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt)));
            }

        } else {
            //Nullify the background
            thisSpinner.setBackground(null);
            // ORing with 0xFF000000 makes the colour fully opaque, e.g. 0x00EEEEEE becomes
            // 0xFFEEEEEE.
            final int colorValue = ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col)
                    | 0xFF000000;

            if (getView() != null) {
                getView().setBackgroundColor(colorValue);
                //Add the correct background to the label
                TextView view = getView().findViewById(R.id.label);
                view.setBackground(new ColorDrawable(colorValue));

            }

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments. onSaveInstanceState writes the same keys, so
        // renderers survive recreation. This is why ItemRenderer must be Serializable.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }

        //Parse the arguments into usable data
        if (bundle != null) {
            ItemRenderer<T, ?> adapterDataLoader = (ItemRenderer<T, ?>) bundle.getSerializable("data_loader");
            if (adapterDataLoader != null) {
                setDataLoader(adapterDataLoader);
            }
            ItemRenderer<T, ?> dataLoader = (ItemRenderer<T, ?>) bundle.getSerializable("dropdown_data_loader");
            if (dataLoader != null) {
                setDropDownLoader(dataLoader);
            }
        }

        // Runs on every onCreate, adding one required-selection validator each time.
        addValidator(createValidator());
    }


    /**
     * Sets how the selected value is rendered
     */
    public void setDataLoader(final ItemRenderer<? super T, ?> dataLoader) {
        ((ItemAdapter) adapter).renderer = dataLoader;
        adapter.notifyDataSetChanged();
    }

    /**
     * Stored in the arguments; onViewCreated applies its icons.
     */
    public void setEntryType(final RowType entryType) {
        getArguments().putSerializable("entry_type", entryType);
    }

    /**
     * Sets how the dropdown values are rendered; the default renderer is used if none is specified
     */
    public void setDropDownLoader(final ItemRenderer<? super T, ?> ddDataLoader) {
        ((ItemAdapter) adapter).dropDownRenderer = ddDataLoader;
        adapter.notifyDataSetChanged();
    }

    /**
     * This provides a way to modify what is considered to be valid selection options. Note that if the new
     * options do not contain the selected value then {@link #getValue()} is likely to return null.
     *
     * @param newItems the new selection options
     */
    public void setItems(final List<? extends T> newItems) {
        // visibleItems is a separate copy. With the empty item, null is put in front and every
        // position shifts by one: items [A, B] become visibleItems [null, A, B].
        adapter.items = (List<T>) newItems;
        adapter.visibleItems = new ArrayList<>(newItems);
        if (adapter.includeEmptyItem) {
            adapter.visibleItems.add(0, null);
        }

        //Only rebind once the spinner exists
        if (spinner != null) {
            // Rebinding recomputes the editable state from the new count and applies any pending
            // spinner state.
            bindAdapter(spinner, adapter, savedState); //use this method so any re-binding is performed
            savedState = null;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * This provides a way to modify the {@link #valueMatcher} used by this component.
     */
    public void setValueMatcher(final Equator<? super T> newValueMatcher) {
        this.valueMatcher = newValueMatcher;
    }

    /**
     * Method for bind an adapter and setting the editable state depending on its item count
     *
     * @param spinner      the spinner to apply settings toward
     * @param adapter      the adapter to apply
     * @param savedInState the save state to restore from
     */
    public final void bindAdapter(final Spinner spinner, final ItemAdapter adapter, final Parcelable savedInState) {
        final boolean multi = adapter.includeEmptyItem;
        // A spinner is editable only when there is a real choice. Without the empty item, one
        // option gives count 1, which is not above 1, so it is locked. With the empty item, any
        // count above 0 is editable, even visibleItems = [null] alone.
        applyEditableState(spinner, adapter.getCount() > (multi ? 0 : 1));

        if (savedInState != null) {
            //Restore the different UI elements
            spinner.onRestoreInstanceState(savedInState);
        }
    }

    /**
     * Adds an empty selected item to the top of the drop down list.
     *
     * @param newIncludeEmptyItem flag for whether to add an empty item
     */
    public void setIncludeEmptyItem(final boolean newIncludeEmptyItem) {
        // The empty entry always sits at position 0 of visibleItems.
        adapter.includeEmptyItem = newIncludeEmptyItem;
        // Rebuilt from items, so calling this before or after setItems gives the same list. The
        // editable state is not recomputed here.
        adapter.visibleItems = new ArrayList<>(adapter.items);

        if (newIncludeEmptyItem) {
            adapter.visibleItems.add(0, null);
        }

        adapter.notifyDataSetChanged();
    }

    public void setInfoText(final CharSequence newText) {
        if (newText == null) {
            this.infoText.setVisibility(View.GONE);
        } else {
            this.infoText.setVisibility(View.VISIBLE);
            this.infoText.setText(newText);
        }
    }

    public void setInfoTextColor(final int newColor) {
        this.infoText.setTextColor(newColor);
    }

    /**
     * Returns an observable that tracks changes to the Spinner's selection.
     */
    public rx.Observable<T> getSelectionObservable() {
        return selectionSubject.asObservable();
    }

    /**
     * Changes the editable state of this spinner
     *
     * @param newEditableState the new editable state
     */
    public void setEditable(final boolean newEditableState) {
        //Apply the background change to the label
        applyEditableState(spinner, newEditableState);
    }

    /**
     * @return the current view object of this component
     */
    @Override
    public Spinner createErrorView() {
        return spinner;
    }

    /**
     * @return checks to see if the spinner is currently enabled
     */
    public boolean isSpinnerEnabled() {
        return spinner.isEnabled();
    }

    /**
     * @return return the text shown as error when the required-field check fails
     */
    public static CharSequence getLabelText(final SpinnerComponent fragment) {
        return fragment.labelText;
    }

    /**
     * Selects the first value in the spinner
     */
    public void selectFirst() {
        if (spinner != null) {
            spinner.setSelection(0);
        } else {
            // Before onCreateView the spinner is null, so the selection is deferred until the
            // CREATE_VIEW event.
            lifecycle().compose(bindToLifecycle()).takeFirst(
                    b_ -> b_ == com.trello.rxlifecycle.android.FragmentEvent.CREATE_VIEW).toCompletable().subscribe(
                    () -> spinner.setSelection(0));
        }
    }

    /**
     * Updates the label text and stores it in the arguments
     *
     * @param text the new text to apply to the label
     */
    public void setLabel(final CharSequence text) {
        // Stored in the arguments so the label survives recreation without saved state. The label
        // view must already exist.
        if (getArguments() != null) {
            getArguments().putCharSequence("label_text", text);
        }
        label.setText(text);
    }

    /**
     * @return return if the component is currently shown
     */
    @Override
    public boolean isRowShown() {
        // isShown also requires every ancestor to be visible.
        return getView() != null && getView().isShown();
    }

    /**
     * @return GONE when the fragment is hidden, VISIBLE otherwise
     */
    public int getRowVisibility() {
        // Follows the fragment's hidden flag, so INVISIBLE is never returned.
        return isHidden() ? View.GONE : View.VISIBLE;
    }

    /**
     * Applies the change to the visibility of the component
     *
     * @param newVisibility the new visibility
     */
    @Override
    public void setRowVisibility(final int newVisibility) {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // INVISIBLE is handled the same as GONE. Any other value throws before the transaction is
        // committed.
        switch (newVisibility) {
            case View.VISIBLE:
                transaction.show(this);
                break;
            case View.INVISIBLE:
            case View.GONE:
                transaction.hide(this);
                break;
            default:
                throw new IllegalArgumentException("unknown visibility value - " + newVisibility);
        }
        transaction.commit();
    }

    /**
     * @return Returns the currently selected value
     */
    @Override
    public T getValue() {
        // Null when the empty entry or nothing is selected.
        return (T) spinner.getSelectedItem();
    }

    public List<T> getItems() {
        return adapter.items;
    }

    @Override
    public boolean hasOptions() {
        return !getItems().isEmpty();
    }

    /**
     * @return Returns the item at the given index
     */
    public T getItemAt(final int i) {
        // Indexes items, not visibleItems. With the empty item, spinner position p corresponds to
        // index p - 1 here.
        return adapter.items.get(i);
    }

    /**
     * Creates a validator for this form field. A missing selection is considered invalid and shows the
     * required-field error message.
     */
    public FormRow.ValidationRule<T, Spinner> createValidator() {
        return new FormRow.ValidationRule() {
            @Override
            public boolean isInvalid(final Object o) {
                // Any null value is invalid, which includes the empty entry and no selection.
                return o == null;
            }

            @Override
            public void showError(final View tView) {
                Spinner thisSpinner = (Spinner) tView;

                //Show the required-field error message on the spinner
                CharSequence invalidText = ResourceProvider.instance.getString(
                        R.string.alias_io_form_required_field_error_message_txt);
                // The required-field message is always set on the spinner. The row error text
                // appears only if labelText has been set.
                Analytics.setSpinnerError(spinner, invalidText);

                // labelText doubles as the error message shown under the row.
                if (getLabelText(SpinnerComponent.this) != null) {
                    setError(getLabelText(SpinnerComponent.this));
                }
            }

            @Override
            public boolean blocksSubmit() {
                // An empty selection stops submission, not just shows a warning.
                return true;
            }
        };
    }

    public void hideBottomDivider() {
        bottomDivider.setVisibility(View.GONE);
    }


    public void hideLabel() {
        if (label != null) {
            label.setVisibility(View.GONE);
        } else {
            //Wait for the view to be created before hiding the label
            lifecycle()
                    .compose(bindToLifecycle())
                    .takeFirst(b_ -> b_ == com.trello.rxlifecycle.android.FragmentEvent.CREATE_VIEW)
                    .toCompletable()
                    .subscribe(() -> label.setVisibility(View.GONE));
        }
    }

    public void hideLeftIcon() {
        leftIcon.setVisibility(View.GONE);
    }

    /**
     * Renderer used to translate a Java value into a View that can be inserted into this UI component.
     */
    public interface ItemRenderer<Data, DataView extends View> extends Serializable {

        /**
         * Called when this component needs a new item view.
         */
        DataView createView(Context context, ViewGroup parent);

        /**
         * Called when this component needs to bind a Java value to the given view.
         */
        void bind(Data data, DataView itemView);

        /**
         * Called when this component needs to bind an empty value to a given view.
         */
        void bindEmpty(DataView itemView);
    }

    /**
     * An internal class adapter for this spinner
     */
    public static final class ItemAdapter<Data, DataView extends View> extends BaseAdapter {

        public ItemRenderer<? super Data, DataView> renderer;
        public ItemRenderer<? super Data, DataView> dropDownRenderer;
        public boolean includeEmptyItem;
        public List<Data> items = Collections.emptyList();
        public List<Data> visibleItems = new ArrayList<>(); // includes the empty item if visible.

        @Override
        public Data getItem(final int position) {
            return visibleItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every item reports id 0.
            return 0; //ignore the ability to use ID. If needed this will need to implemented
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup parent) {
            return createItemView(false /* isDropDownView */, position, view, parent, renderer);
        }

        @Override
        public View getDropDownView(final int position, final View view, final ViewGroup parent) {
            // With no drop-down renderer set, the drop-down uses the selected-value renderer.
            final ItemRenderer<? super Data, DataView> effectiveRenderer =
                    this.dropDownRenderer == null ? this.renderer : this.dropDownRenderer;
            return createItemView(true /* isDropDownView */, position, view, parent, effectiveRenderer);
        }

        public final View createItemView(
                final boolean useDropDownHiding,
                final int position,
                View view,
                final ViewGroup parent,
                final ItemRenderer<? super Data, DataView> effectiveRenderer) {

            // A recycled EmptyItemView is not a renderer view and cannot be bound, so a fresh view
            // is created for it.
            if (view == null || view instanceof EmptyItemView) {
                view = effectiveRenderer.createView(parent.getContext(), parent);
            }

            // The empty entry is drawn with bindEmpty in the closed spinner. In the drop-down it
            // is swapped for a bare EmptyItemView so the blank row is not offered as a choice.
            if (position == 0 && includeEmptyItem) {
                if (useDropDownHiding) {
                    // hide the empty item from the DD
                    //noinspection unchecked
                    return new EmptyItemView(parent.getContext());
                } else {
                    effectiveRenderer.bindEmpty((DataView) view);
                }
            } else {
                effectiveRenderer.bind(visibleItems.get(position), (DataView) view);
            }

            return view;
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        public static final class EmptyItemView extends View {
            public EmptyItemView(final Context context) {
                super(context);
            }
        }
    }

}
