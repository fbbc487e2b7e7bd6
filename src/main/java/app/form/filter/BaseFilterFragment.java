/*
 * Provides the common frame for a switchable filter row. onCreateView inflates the layout, adds a
 * SwitchWidget child that shows or hides the contents, lets the subclass add its CurrencyEntry
 * children through createWidgets, and reapplies any stored visibility. onStart then trims child
 * icons and dividers and calls applyValues, passing true only on the first start after a fresh
 * creation. validate runs the registered rules against getValue only while the row is shown and
 * its switch is on. Child fragments are looked up by tag before being created, so recreated ones
 * are reused instead of added twice.
 */
package app.form.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.util.StringUtils;
import app.alias.ResourceProvider;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import ui.form.widget.SwitchWidget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class BaseFilterFragment<T,ErrorView extends View>
    extends Fragment implements FormRow<T,ErrorView>
{

    /**
     * Requires entryContainer, which onCreateView sets just before createWidgets runs. Only a
     * newly created entry has its tag recorded for the icon hiding in onStart. Every call, whether
     * it reuses or creates an entry, sets currentFragment, so the last widget added is the one
     * whose separator gets hidden.
     */
    protected CurrencyEntry addWidget(final String hint,
        final String tag)
    {
        // Try to find our fragment first
        final FragmentManager childFragmentManager = getChildFragmentManager();
        CurrencyEntry fragment = (CurrencyEntry) childFragmentManager
                .findFragmentByTag(tag);
        // Create the fragment if it doesn't already exist
        if (fragment == null)
        {
            fragmentTags.add(tag);
            fragment = new CurrencyEntry();
            final Bundle arguments = new Bundle();
            arguments.putString("widget_label", hint);
            arguments.putSerializable("entry_type", RowType.BLANK);
            fragment.setArguments(arguments);
            final FragmentTransaction transaction = childFragmentManager
                    .beginTransaction();
            transaction.add(entryContainer.getId(), fragment,
                    tag);
            // The commit is asynchronous; onCreateView flushes it with executePendingTransactions
            // after createWidgets.
            transaction.commit();
        }
        currentFragment = fragment;
        return fragment;
    }

    protected void setValidator(final ValidationRule<T,ErrorView> validationRule)
    {
        // Rules are kept in insertion order, which is the order validate checks them in.
        validators.add(validationRule);
    }

    protected abstract void applyValues(final boolean initializeUi);

    protected abstract ErrorView createErrorView();

    protected abstract void createWidgets();

    protected View findContentsView(final View v)
    {
        return v.findViewById(R.id.filter_contents);
    }

    @Override
    public boolean isRowShown()
    {
        return getView() != null
            && getView().isShown();
    }

    /**
     * Reads switchFragment, so it can only be called after setupSwitch has run in onCreateView.
     */
    public boolean isSwitchOn()
    {
        return switchFragment.getValue();
    }

    @Override
    public final boolean validate()
    {
        // Starts true so that a hidden row or a switched-off filter passes. For example, with
        // rules A (non-blocking) and B (blocking) both failing and a rule C after them, the errors
        // for A and B are shown, false is returned at B, and C is never checked.
        boolean valid = true;
        // Only validate components that are present and visible
        if (isRowShown())
        {
            // we allow for the button to be visually turned off
            // in order to tell the system not to apply the filter.
            if (isSwitchOn())
            {
                for (final ValidationRule<T,ErrorView> checkErrors : validators)
                {
                    if (checkErrors.isInvalid(getValue()))
                    {
                        // let the user know we failed validation
                        valid = false;
                        // Each failing rule gets a fresh error view from the subclass.
                        checkErrors.showError(createErrorView());
                        if (checkErrors.blocksSubmit())
                        {
                            // bail if we're in a blocking error condition
                            // otherwise we show all the applicable errors.
                            return false;
                        }
                    }
                }
            }
        }
        return valid;
    }

    @Override
    public void setRowVisibility(final int visibility)
    {
        // Any other value is ignored. An accepted value is kept in the arguments so onCreateView
        // can reapply it when the view is rebuilt, which requires that arguments were set on this
        // fragment.
        if (visibility == View.INVISIBLE || visibility == View.GONE
                || visibility == View.VISIBLE)
        {
            getArguments().putInt("visibility", visibility);
            if (getView() != null)
            {
                getView().setVisibility(visibility);
            }
        }
    }

    void setupSwitch(final View rootView)
    {
        // Try to locate our fragment first
        final FragmentManager childFragmentManager = getChildFragmentManager();
        switchFragment = (SwitchWidget) childFragmentManager
                .findFragmentByTag("main_switch");
        // Create the fragment if it doesn't already exist
        if (switchFragment == null)
        {
            // The switch text comes from the "label" argument, which the date filter's newInstance
            // supplies.
            final String hint = getArguments().getString("label");
            final SwitchWidget widget = new SwitchWidget();
            final Bundle arguments = new Bundle();
            arguments.putString("widget_label", hint);
            arguments.putSerializable("entry_type", RowType.NONE);
            widget.setArguments(arguments);
            switchFragment = widget;
            final FragmentTransaction transaction = childFragmentManager
                    .beginTransaction();
            transaction.add(R.id.switch_frame, switchFragment,
                    "main_switch");
            transaction.commit();
        }
        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                final boolean isChecked)
            {
                // Checking the switch shows the contents and unchecking hides them. Checking also
                // turns off the switch of every fragment in childFilters, so those filters are
                // switched off whenever this one is switched on.
                findContentsView(rootView)
                        .setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Uncheck our siblings
                if (isChecked)
                {
                    for (final BaseFilterFragment child : childFilters)
                    {
                        child.setSwitchOn(false);
                    }
                }
            }
        };
        // The listener is stored on the widget and, if its Switch view already exists, is also
        // attached at once.
        switchFragment.listener = listener;
        final Switch switchView = switchFragment.switchView;
        if (switchView != null)
        {
            switchView.setOnCheckedChangeListener(listener);
        }
        // and initially hide the contents
        findContentsView(rootView).setVisibility(View.GONE);
    }

    protected void setSwitchOn(final boolean on)
    {
        // Does nothing until setupSwitch has created or found the switch.
        if (switchFragment != null)
        {
            switchFragment.setValue(on);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState)
    {
        final View rootView = inflater
                .inflate(R.layout.io_form_widget_filter,
                        container, false);
        // setupSwitch runs before entryContainer is assigned and createWidgets runs after it,
        // because addWidget adds entries into that container.
        setupSwitch(rootView);
        entryContainer = (ViewGroup) rootView.findViewById(R.id.entry_rows);
        createWidgets();
        // make the child widgets available before values are applied
        getChildFragmentManager().executePendingTransactions();

        // Integer.MAX_VALUE means setRowVisibility never stored a visibility.
        int visibility = getArguments().getInt("visibility", Integer.MAX_VALUE);
        if (visibility != Integer.MAX_VALUE)
        {
            rootView.setVisibility(visibility);
        }

        if (savedInstanceState == null)
        {
            // firstLaunch is true only when there is no saved state, so onStart calls
            // applyValues(true) once per fresh creation and applyValues(false) after a restore.
            firstLaunch = true;
        }
        // set the separator color
        final View separator = rootView.findViewById(R.id.l_separator);
        if (separator != null)
        {
            StringUtils.applyBackgroundColor(ResourceProvider.instance,
                R.string.alias_io_form_separator_color_txt,
                separator);
        }
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // hack to hide separators of stacked widgets and the left spacing
        for (final String tag : fragmentTags)
        {
            final FragmentManager childFragmentManager = getChildFragmentManager();
            final Fragment fragment = childFragmentManager.findFragmentByTag(tag);
            if (fragment instanceof FormRowFragment)
            {
                ((FormRowFragment) fragment).hideLeftIcon();
            }
            else if (fragment instanceof SpinnerComponent)
            {
                ((SpinnerComponent) fragment).hideLeftIcon();
            }
        }
        // currentFragment is the last widget that addWidget returned, so only the bottom row of
        // the stack loses its separator or divider.
        if (currentFragment instanceof FormRowFragment)
        {
            ((FormRowFragment) currentFragment).hideSeparator();
        }
        else if (currentFragment instanceof SpinnerComponent)
        {
            ((SpinnerComponent) currentFragment).hideBottomDivider();
        }
        applyValues(firstLaunch);
        // Cleared so that later restarts of the same instance do not push values into the widgets
        // again.
        firstLaunch = false;
    }

    private SwitchWidget switchFragment;

    protected Fragment currentFragment;

    protected ViewGroup entryContainer;

    protected boolean firstLaunch;

    private final LinkedList<ValidationRule<T,ErrorView>> validators = new LinkedList<ValidationRule<T,ErrorView>>();

    /**
     * Filters whose switches are turned off whenever this filter's switch is checked.
     */
    protected final List<BaseFilterFragment> childFilters = new ArrayList<BaseFilterFragment>();

    /**
     * A sorted set, so a duplicate tag is stored once and onStart visits the tags in sorted order.
     */
    protected final Set<String> fragmentTags = new TreeSet<String>();

}
