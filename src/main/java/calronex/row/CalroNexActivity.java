package calronex.row;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.number.NumberComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import androidx.fragment.app.FragmentTransaction;

import app.alias.ResourceProvider;
import app.account.model.Account;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.core.widgets.dropdown.ComponentConfig;
import ui.form.widget.ReadOnlyWidget;
import ui.form.widget.SwitchWidget;
import app.ui.entry.AutocompleteEntry;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.imageinput.ImageInputFragment;
import app.ui.recurrence.RecurrenceFragment;

import java.io.Serializable;
import java.util.List;

/**
 * Extends {@link BaseActivity} to make it easy to build activities out of form rows.
 */
public abstract class CalroNexActivity extends BaseActivity {
    /** The done button from the layout */
    public MaterialButton doneButton;

    /**
     * The delete button is optionally shown if {@link #shouldShowDelete(MaterialButton)} is true.
     */
    public MaterialButton deleteButton;

    public ScrollView scrollView;
    /**
     * True only between a create without saved state and the onStart that follows it.
     */
    public boolean firstLaunch;
    /** The container where rows are added. */
    public ViewGroup rowContainer;
    public RowManager rowManager;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide editable_rows, io_form_scrollview, delete_button and
        // button_done, because rows and buttons are looked up by these ids.
        setContentView(R.layout.io_form_activity);

        // Must be set before buildRows, since every add method passes rowContainer.getId() as the
        // container.
        rowContainer = (ViewGroup) findViewById(R.id.editable_rows);
        scrollView = (ScrollView) findViewById(R.id.io_form_scrollview);

        // Allows quicker construction of rows
        rowManager = new RowManager(getSupportFragmentManager());
        // rowContainer and rowManager must exist before this call. The button fields are still
        // null here, so buildRows must not use getDoneButton or getDeleteButton.
        buildRows();

        deleteButton = (MaterialButton) findViewById(R.id.delete_button);
        doneButton = (MaterialButton) findViewById(R.id.button_done);

        // The getters can be overridden, so the buttons set up below are whatever they return,
        // which may differ from the fields just assigned.
        MaterialButton doneButton = getDoneButton();
        MaterialButton deleteButton = getDeleteButton();

        Analytics.stylePositiveButton(doneButton, ResourceProvider.instance.getText(R.string.alias_global_submitbutton_txt));
        bindDoneButton(doneButton);

        // Unless a subclass returns true, the delete button keeps the visibility it has in the
        // layout.
        if (shouldShowDelete(getDeleteButton())) {
            Analytics.setupSecondaryButton(deleteButton, ResourceProvider.instance.getText(R.string.alias_global_cancelbutton_txt));
            getDeleteButton().setVisibility(View.VISIBLE);
        }

        // track the first launch
        if (savedInstanceState == null) {
            // After a recreation with saved state this stays false, so onRowsReady receives false.
            firstLaunch = true;
        }
    }

    /**
     * Adds the form's rows. Called from onCreate before the buttons are bound.
     */
    public abstract void buildRows();

    /**
     * Called from onStart.
     *
     * @param firstLaunch true on the first start after a create without saved state.
     */
    public abstract void onRowsReady(boolean firstLaunch);

    /**
     * Binds the done button after its text has been set.
     *
     * @param doneButton the material button.
     */
    public abstract void bindDoneButton(MaterialButton doneButton);

    /**
     * By default, the delete button is not shown.
     */
    public boolean shouldShowDelete(MaterialButton deleteButton) {
        return false;
    }

    /**
     * Runs on every start, including a return from the background. Only the first start after a
     * fresh create passes true.
     */
    @Override public void onStart() {
        super.onStart();

        onRowsReady(firstLaunch);
        // Cleared so that later starts pass false.
        firstLaunch = false;
    }

    public MaterialButton getDeleteButton() {
        return deleteButton;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public MaterialButton getDoneButton() {
        return doneButton;
    }

    /**
     * Validates all rows and scrolls toward the topmost invalid one.
     *
     * @return true if no row is invalid.
     */
    public boolean scrollToFirstInvalid() {
        // This validates every tagged row, so all failing rows show their errors, not only the one
        // scrolled to.
        List<FormRow> rows = rowManager.getInvalidRows();
        boolean isValid = rows.isEmpty();
        if (!isValid) {
            // getInvalidRows returns rows in set order, so the first element is only the starting
            // point for the search for the topmost row.
            FormRow firstInvalid = rows.get(0);
            //this finds the view that has the lowest top bound, i.e. the highest vertical position
            for (FormRow invalid : rows) {
                // getTop is relative to the row's parent. This comparison and the scroll targets
                // assume every row sits directly in one container at the top of the scroll
                // content.
                if (invalid != null && invalid.getView().getTop() < firstInvalid.getView().getTop()) {
                    firstInvalid = invalid;
                }
            }
            if (firstInvalid != null) {
                // Example for a row spanning 800 to 950. A scrollY of 200 scrolls to 700, and a
                // scrollY of 1200 scrolls to 700. A scrollY from 800 to 950 leaves the view where
                // it is.
                int minScrollY = firstInvalid.getView().getTop();
                int maxScrollY = firstInvalid.getView().getBottom();
                // scroll so that the first invalid row comes into view
                if (getScrollView().getScrollY() < minScrollY) {
                    getScrollView().scrollTo(0, minScrollY - 100);
                } else if (getScrollView().getScrollY() > maxScrollY) {
                    getScrollView().scrollTo(0, minScrollY - 100);
                }
            }
        }
        // True only when no tagged, shown row failed validation.
        return isValid;
    }

    /**
     * Adds a {@link SpinnerComponent} of the given row type whose items come from the given source key.
     */
    public <T extends Account> SpinnerComponent<T> addSpinner (String label, String tag,
                                                               ComponentConfig.ItemListener itemListener,
                                                               RowType rowType, String itemSourceKey) {
        // Rows go into the current rowContainer, so setRowContainer affects only rows added
        // afterwards.
        return rowManager.addSpinner(label, tag, itemListener, rowType, rowContainer.getId(), itemSourceKey);
    }

    /**
     * @see #addSpinnerOfType(String, String, ComponentConfig.ItemListener, RowType)
     */
    public <T extends Account> SpinnerComponent<T> addFromAccountSpinner (String label,
                                                                          String tag, ComponentConfig.ItemListener itemListener,
                                                                          String itemSourceKey) {
        // Unlike the three-argument overload, this passes the item source key through.
        return rowManager.addSpinner(label, tag, itemListener, RowType.FROM_ACCOUNT, rowContainer.getId(), itemSourceKey);
    }

    /**
     * @see #addSpinnerOfType(String, String, ComponentConfig.ItemListener, RowType)
     */
    public <T extends Account> SpinnerComponent<T> addFromAccountSpinner (String label,
                                                                          String tag, ComponentConfig.ItemListener itemListener) {
        // Goes through addSpinnerOfType, so the item source key is null.
        return addSpinnerOfType(label, tag, itemListener, RowType.FROM_ACCOUNT);
    }

    /**
     * @see #addSpinnerOfType(String, String, ComponentConfig.ItemListener, RowType)
     */
    public <T extends Account> SpinnerComponent<T> addToAccountSpinner (String label,
                                                                        String tag, ComponentConfig.ItemListener itemListener) {
        return addSpinnerOfType(label, tag, itemListener, RowType.TO_ACCOUNT);
    }

    /**
     * Adds a {@link SpinnerComponent} with the given row type and no item source key. This method
     * will return an existing component if one exists with the given tag.
     */
    public <T extends Account> SpinnerComponent<T> addSpinnerOfType (String label, String tag,
                                                                     ComponentConfig.ItemListener itemListener, RowType rowType) {
        // The item source key is always null on this path.
        return addSpinner(label, tag, itemListener, rowType, null);
    }

    /**
     * Adds a {@link CurrencyEntry} of type {@link RowType#CURRENCY}.
     */
    public CurrencyEntry addCurrencyRow (String label, String tag) {
        // Same pattern as RowManager. The tag is recorded first, an existing fragment under the
        // tag is returned unchanged, and arguments are set only on a new fragment.
        RowManager manager = rowManager;
        int containerId = rowContainer.getId();
        manager.tags.add(tag);
        CurrencyEntry currencyEntry = (CurrencyEntry) manager.fragmentManager.findFragmentByTag(tag);
        if (currencyEntry == null) {
            currencyEntry = new CurrencyEntry();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            args.putSerializable("entry_type", RowType.CURRENCY);
            currencyEntry.setArguments(args);

            FragmentTransaction fragmentTransaction = manager.fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, currencyEntry, tag);
            fragmentTransaction.commit();
        }
        manager.fragmentManager.executePendingTransactions();
        return currencyEntry;
    }

    /**
     * Adds an {@link AutocompleteEntry}.
     */
    public AutocompleteEntry addSelectionRow (String label, String tag, RowType rowType) {
        RowManager manager = rowManager;
        int containerId = rowContainer.getId();
        manager.tags.add(tag);
        // A fragment of another kind already under this tag makes this cast throw.
        AutocompleteEntry autocompleteEntry = (AutocompleteEntry) manager.fragmentManager.findFragmentByTag(tag);
        if (autocompleteEntry == null) {
            autocompleteEntry = new AutocompleteEntry();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            args.putSerializable("entry_type", rowType);
            autocompleteEntry.setArguments(args);

            FragmentTransaction fragmentTransaction = manager.fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, autocompleteEntry, tag);
            fragmentTransaction.commit();
        }
        manager.fragmentManager.executePendingTransactions();
        return autocompleteEntry;
    }

    /**
     * Adds a {@link SpinnerComponent} whose items are drawn by the given renderer.
     */
    public <T> SpinnerComponent<T> addSpinnerRow (CharSequence label, String tag, SpinnerComponent.ItemRenderer<? super T, ? extends View> itemRenderer, RowType rowType) {
        // Renderer-based spinners are not bound to Account.
        return rowManager.addSpinnerFromItems(label, tag, itemRenderer, rowType, rowContainer.getId());
    }

    /**
     * Adds an {@link ImageInputFragment}.
     *
     * @param tag     indicates that these types of rows can be found by the tag provided
     * @param rowType indicates what type of row this will be
     */
    public <T extends Serializable> ImageInputFragment<T> addImageRow (String label, String tag, RowType rowType) {
        // Same reuse rule: the label and row type apply only when no fragment exists under the
        // tag.
        RowManager manager = rowManager;
        int containerId = rowContainer.getId();
        manager.tags.add(tag);
        ImageInputFragment<T> imageInput = (ImageInputFragment<T>) manager.fragmentManager.findFragmentByTag(tag);
        if (imageInput == null) {
            imageInput = new ImageInputFragment<>();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            args.putSerializable("entry_type", rowType);
            imageInput.setArguments(args);

            FragmentTransaction fragmentTransaction = manager.fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, imageInput, tag);
            fragmentTransaction.commit();
        }
        manager.fragmentManager.executePendingTransactions();
        return imageInput;
    }

    /**
     * @see #addEntryRow(String, String, RowType)
     */
    public <T extends Serializable> ReadOnlyWidget<T> addBlankEntryRow (String label, String tag) {
        // BLANK keeps the icon space but shows no icon.
        return rowManager.addEntry(label, tag, RowType.BLANK, rowContainer.getId());
    }

    /**
     * Adds a form row that will contain only an immutable value.
     *
     * @param label the label of the row
     * @param tag   the tag of the row fragment
     */
    public <T extends Serializable> ReadOnlyWidget<T> addEntryRow (String label, String tag, RowType rowType) {
        return rowManager.addEntry(label, tag, rowType, rowContainer.getId());
    }

    /**
     * Adds a {@link TextEntryWidget}.
     *
     * @param label the label of the row
     * @param tag   the tag of the row fragment
     */
    public TextEntryWidget addNoteRow (String label, String tag, RowType rowType) {
        return rowManager.addTextEntry(label, tag, rowType, rowContainer.getId());
    }

    /**
     * @see NumberComponent
     */
    public NumberComponent addNumberRow (String label, String tag, RowType rowType) {
        // Same reuse rule: the label and row type apply only when no fragment exists under the
        // tag.
        RowManager manager = rowManager;
        int containerId = rowContainer.getId();
        manager.tags.add(tag);
        NumberComponent numberComponent = (NumberComponent) manager.fragmentManager.findFragmentByTag(tag);
        if (numberComponent == null) {
            numberComponent = new NumberComponent();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            args.putSerializable("entry_type", rowType);
            numberComponent.setArguments(args);

            FragmentTransaction fragmentTransaction = manager.fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, numberComponent, tag);
            fragmentTransaction.commit();
        }
        manager.fragmentManager.executePendingTransactions();
        return numberComponent;
    }

    /**
     * @see DateComponent
     */
    public DateComponent addDateRow (String label, String tag) {
        return rowManager.addDate(label, tag, RowType.DATE, rowContainer.getId());
    }

    /**
     * @see DateComponent
     */
    public DateComponent addDateRowOfType (String label, String tag, RowType rowType) {
        return rowManager.addDate(label, tag, rowType, rowContainer.getId());
    }

    /**
     * See {@link AutoCompleteAddressComponent}
     */
    public AutoCompleteAddressComponent addAddressRow (String tag) {
        RowManager manager = rowManager;
        int containerId = rowContainer.getId();
        manager.tags.add(tag);
        AutoCompleteAddressComponent addressComponent = (AutoCompleteAddressComponent) manager.fragmentManager.findFragmentByTag(tag);
        if (addressComponent == null) {
            // The row type is always ADDRESS, and no label is passed.
            addressComponent = AutoCompleteAddressComponent.newInstance(RowType.ADDRESS);

            FragmentTransaction fragmentTransaction = manager.fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, addressComponent, tag);
            fragmentTransaction.commit();
        }
        manager.fragmentManager.executePendingTransactions();
        return addressComponent;
    }

    /**
     * See {@link RecurrenceFragment}
     */
    public RecurrenceFragment addRecurrenceRow(String tag) {
        RowManager manager = rowManager;
        int containerId = rowContainer.getId();
        manager.tags.add(tag);
        RecurrenceFragment recurrenceFragment = (RecurrenceFragment) manager.fragmentManager.findFragmentByTag(tag);
        if (recurrenceFragment == null) {
            // Created with no arguments, so no label or row type is passed.
            recurrenceFragment = new RecurrenceFragment();

            FragmentTransaction fragmentTransaction = manager.fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, recurrenceFragment, tag);
            fragmentTransaction.commit();
        }
        manager.fragmentManager.executePendingTransactions();
        return recurrenceFragment;
    }

    /**
     * Replaces the container into which new rows are added.
     */
    public void setRowContainer(ViewGroup rowContainer) {
        // Rows already added stay in the old container. scrollToFirstInvalid compares positions as
        // though all rows share one parent.
        this.rowContainer = rowContainer;
    }

    /**
     * See {@link SwitchWidget}
     *
     * @param label the label
     * @param type  see {@link RowType}
     * @param tag   used for rebinding
     */
    public SwitchWidget addSwitchRow (String label, RowType type, String tag) {
        // The label and type reach newInstance only when no fragment exists under the tag.
        RowManager manager = rowManager;
        int containerId = rowContainer.getId();
        manager.tags.add(tag);
        SwitchWidget switchWidget = (SwitchWidget) manager.fragmentManager.findFragmentByTag(tag);
        if (switchWidget == null) {
            switchWidget = SwitchWidget.newInstance(label, type);

            FragmentTransaction fragmentTransaction = manager.fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, switchWidget, tag);
            fragmentTransaction.commit();
        }
        manager.fragmentManager.executePendingTransactions();
        return switchWidget;
    }

    /**
     * Removes the row with the given tag.
     *
     * @return true if a row fragment was found and removed.
     */
    public boolean removeRow (String tag) {
        RowManager manager = rowManager;
        // The tag is dropped even when no fragment is found, so getInvalidRows stops checking it
        // either way.
        manager.tags.remove(tag);
        Fragment fragment = manager.fragmentManager.findFragmentByTag(tag);
        boolean removed;
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = manager.fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
            manager.fragmentManager.executePendingTransactions();
            removed = true;
        } else {
            removed = false;
        }
        return removed;
    }
}
