/*
 * Creates form row fragments in a container, finding an existing fragment by tag before making a
 * new one, and records each tag it is given so the rows can be checked together later. The add
 * methods record the tag and look up a fragment with it. They build and add a fragment only when
 * none is found, and flush pending transactions so a new fragment is attached before it is
 * returned. getInvalidRows walks the recorded tags back through the fragment manager to collect
 * the shown rows whose validate() fails. CalroNexActivity also reads and writes fragmentManager
 * and tags directly for its own row types.
 */
package calronex.row;

import android.os.Bundle;
import android.view.View;

import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.model.Account;
import app.core.widgets.dropdown.ComponentConfig;
import app.core.widgets.dropdown.LabelSource;
import ui.form.widget.ReadOnlyWidget;
import app.ui.entry.TextEntryWidget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds form row fragments to a container and keeps their tags so they can be validated together.
 */
public class RowManager {

    /**
     * Shared with CalroNexActivity, whose add and remove methods run their own transactions on it;
     * tags only resolve to rows held by this manager.
     */
    public final FragmentManager fragmentManager;

    /**
     * Keeps a record of the component fragments that were added so that {@link #getInvalidRows()} can work.
     */
    public final Set<String> tags = new HashSet<String>();

    public RowManager (FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Adds a {@link SpinnerComponent} with the given row type. This method will return an existing
     * component if one exists with the given tag.
     */
    public <T extends Account> SpinnerComponent<T> addSpinner (String initialLabel, String tag,
                                                               ComponentConfig.ItemListener itemListener,
                                                               RowType type, int containerId, String itemSourceKey) {
        // Recorded before the lookup, so a fragment found again after recreation is still
        // validated; the set collapses repeated tags into one entry.
        tags.add(tag);
        SpinnerComponent<T> spinnerComponent = (SpinnerComponent<T>) fragmentManager.findFragmentByTag(tag);
        // A found fragment is returned as is, so the label, listener, type and item source passed
        // here are ignored on that path.
        if (spinnerComponent == null) {
            // build
            spinnerComponent =
                    SpinnerComponent.newInstance(initialLabel, new LabelSource(itemSourceKey), null, type);

            ComponentConfig config = new ComponentConfig();
            // Without a listener the config keeps whatever itemListener ComponentConfig starts
            // with.
            if (itemListener != null) {
                config.itemListener = itemListener;
            }
            spinnerComponent.setDropDownLoader(config);
            // bind
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // 1 is the add operation
            fragmentTransaction.add(containerId, spinnerComponent, tag);
            fragmentTransaction.commit();
        }
        // Runs the queued add now instead of later on the main thread, so the caller can configure
        // the returned row straight away; this also runs when an existing fragment was found.
        fragmentManager.executePendingTransactions();
        return spinnerComponent;
    }

    /**
     * Adds a {@link ReadOnlyWidget}.
     */
    public <T extends Serializable> ReadOnlyWidget<T> addEntry (String initialLabel, String tag, RowType rowType,
                                                                int containerId) {
        tags.add(tag);
        ReadOnlyWidget<T> readOnlyWidget = (ReadOnlyWidget<T>) fragmentManager.findFragmentByTag(tag);
        if (readOnlyWidget == null) {
            readOnlyWidget = new ReadOnlyWidget<>();

            // The label and row type travel in the arguments under widget_label and entry_type,
            // the same label key FormRowFragment.setLabel writes.
            Bundle args = new Bundle();
            args.putString("widget_label", initialLabel);
            args.putSerializable("entry_type", rowType);
            readOnlyWidget.setArguments(args);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, readOnlyWidget, tag);
            fragmentTransaction.commit();
        }
        fragmentManager.executePendingTransactions();
        return readOnlyWidget;
    }

    /**
     * Adds a {@link TextEntryWidget}.
     */
    public TextEntryWidget addTextEntry (String initialLabel, String tag, RowType rowType,
                                         int containerId) {
        tags.add(tag);
        TextEntryWidget textEntryWidget = (TextEntryWidget) fragmentManager.findFragmentByTag(tag);
        if (textEntryWidget == null) {
            textEntryWidget = new TextEntryWidget();

            Bundle args = new Bundle();
            args.putString("widget_label", initialLabel);
            args.putSerializable("entry_type", rowType);
            textEntryWidget.setArguments(args);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, textEntryWidget, tag);
            fragmentTransaction.commit();
        }
        fragmentManager.executePendingTransactions();
        return textEntryWidget;
    }

    /**
     * Adds a {@link DateComponent}.
     */
    public DateComponent addDate (String initialLabel, String tag, RowType rowType,
                                                                int containerId) {
        // Same find-or-add steps as addEntry; only the fragment class differs.
        tags.add(tag);
        DateComponent dateComponent = (DateComponent) fragmentManager.findFragmentByTag(tag);
        if (dateComponent == null) {
            dateComponent = new DateComponent();

            Bundle args = new Bundle();
            args.putString("widget_label", initialLabel);
            args.putSerializable("entry_type", rowType);
            dateComponent.setArguments(args);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, dateComponent, tag);
            fragmentTransaction.commit();
        }
        fragmentManager.executePendingTransactions();
        return dateComponent;
    }

    /**
     * Adds a {@link SpinnerComponent} whose items are drawn by the given renderer. Returns an
     * existing component if one exists with the given tag.
     */
    public <T> SpinnerComponent<T> addSpinnerFromItems
    (CharSequence initialLabel, String tag,
     SpinnerComponent.ItemRenderer<? super T, ? extends View> itemRenderer,
     RowType rowType, int containerId) {
        tags.add(tag);
        SpinnerComponent<T> componentFragment = (SpinnerComponent<T>) fragmentManager.findFragmentByTag(tag);
        if (componentFragment == null) {
            componentFragment = SpinnerComponent.
                    newInstance(initialLabel, itemRenderer, null, rowType);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(containerId, componentFragment, tag);
            fragmentTransaction.commit();

            // Here pending transactions are flushed only when a new spinner was added; a found
            // spinner is returned without flushing.
            fragmentManager.executePendingTransactions();
        }
        return componentFragment;
    }

    /**
     * @return the shown rows that failed validation.
     */
    public List<FormRow> getInvalidRows () {
        List<FormRow> components = new ArrayList<FormRow>();
        // HashSet iteration order is unspecified, so the result is not in screen order;
        // CalroNexActivity.scrollToFirstInvalid compares view tops to pick the topmost row.
        for (String tag : tags) {
            // Every tagged fragment must implement FormRow or this cast throws; a tag with no
            // fragment in the manager gives null and is skipped.
            FormRow component = (FormRow) fragmentManager.findFragmentByTag(tag);
            // validate() runs only for shown rows, and for FormRowFragment rows it also shows the
            // error, so this call has visible effects. Example: with tags a and b, where a is
            // hidden and b fails, the result is [b].
            if (component != null && component.isRowShown() && !component.validate()) {
                components.add(component);
            }
        }
        return components;
    }
}
