/*
 * Builds a filter dialog from child filter fragments placed in one container: an amount range, an
 * optional status spinner, a date range and, when an app-wide flag is set, name, email and phone
 * text filters. Each child is looked up by tag first and added only when missing, and its tag goes
 * into childTags. The apply button walks childTags to validate the rows that are switched on and
 * shown. On success, the subclass's buildFilter result goes to the parent fragment or else the
 * activity. onDestroy writes the built filter into the arguments under "filter", and onResume
 * reads it back once to preset the children.
 */
package app.form.filter;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import e.g.f.l.filter.AmountRange;
import e.g.f.l.filter.DateInfo;
import e.g.f.l.filter.TextFilter;
import app.payments.model.payment.PaymentSettings;
import app.payments.model.payment.PaymentLimits;
import app.alias.ResourceProvider;
import app.ui.base.CallManagerDialogFragment;
import ui.filter.AmountValidator;
import ui.filter.DateValidator;
import ui.filter.TransferFilterFragment;
import app.res.Analytics;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dialog hosting a set of filter fragments; the filter built from them is
 * handed back to the parent fragment or activity.
 */
public abstract class FilterDialog<T extends Serializable>
    extends CallManagerDialogFragment {

  /**
   * Implemented by hosts that receive the filter chosen in the Dialog.
   */
  public interface FilterResultListener<T extends Serializable> {
    /**
     * The filter arrives as a plain Serializable, so implementers cast it to the type they expect.
     */
    void applyFilter(Serializable filter);
  }

  public ViewGroup filterContainer;
  public MaterialButton applyButton;
  /**
   * A tag is added for every child, whether created or found by tag. Children found by tag are
   * not re-added. The apply button validates exactly the fragments listed here.
   */
  public Set<String> childTags = new HashSet<>();
  /**
   * Set once the saved filter has been pushed into the children, so later onResume calls do not
   * overwrite what the user has changed since.
   */
  private boolean filterRestored;

  /**
   * Reuses the child already attached under tag, such as one the fragment manager restored after
   * recreation, and otherwise adds a new TextFilterFragment with the hint. The commit is
   * asynchronous, so a newly added fragment is not yet attached when it is returned.
   */
  public TextFilterFragment getOrAddFilter(String hint, String tag) {
    TextFilterFragment foundFrag = (TextFilterFragment) getChildFragmentManager
        ().findFragmentByTag(tag);

    // Recorded even when the fragment already exists; being a set, childTags keeps each tag once
    // however often the view is created.
    childTags.add(tag);
    if (foundFrag == null) {
      foundFrag = TextFilterFragment.newInstance(hint);
      FragmentTransaction ft = getChildFragmentManager().beginTransaction();
      ft.add(filterContainer.getId(), foundFrag, tag);
      ft.commit();
    }

    return foundFrag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    //Inflate the dialog layout
    View root = inflater.inflate(R.layout.io_form_filter_dialog,
        container, false);
    filterContainer = (ViewGroup) root.findViewById(R.id.content_frame);

    applyButton = (MaterialButton) root.findViewById(R.id.apply_button);

    // Set up the transfer filters
    TransferFilterFragment dialog = (TransferFilterFragment) this;
    // The setup below casts this dialog to TransferFilterFragment, so it only works for that
    // subclass; its arguments carry PaymentSettings under "bundle", and a null there skips the
    // status row.
    PaymentSettings options =
        (PaymentSettings) dialog.getArguments().getSerializable("bundle");
    dialog.requestNoTitle();

    String amountTitle = ResourceProvider.instance.getString(
        R.string.alias_filter_title_amount_txt);
    AmountRangeFilterFragment amountFilter = (AmountRangeFilterFragment)
        dialog.getChildFragmentManager().findFragmentByTag("amount_filter");
    dialog.childTags.add("amount_filter");
    if (amountFilter == null) {
      amountFilter = new AmountRangeFilterFragment();
      Bundle args = new Bundle();
      args.putString("label", amountTitle);
      amountFilter.setArguments(args);
      FragmentTransaction ft = dialog.getChildFragmentManager().beginTransaction();
      ft.add(dialog.filterContainer.getId(), amountFilter, "amount_filter");
      ft.commit();
    }
    // The validator is attached on every view creation, including for a fragment reused by tag.
    dialog.amountFilter = amountFilter;
    dialog.amountFilter.setValidator(new AmountValidator(dialog));

    // A status spinner is added only with two or more notes; with none or one there is nothing to
    // choose, so no status row is added.
    if (options != null && options.notes.size() > 1) {
      String statusTitle = ResourceProvider.instance.getString(
          R.string.alias_filters_statustitle_txt);
      List<String> statuses = options.notes;
      SpinnerFilterFragment statusFilter = (SpinnerFilterFragment)
          dialog.getChildFragmentManager().findFragmentByTag("status_filter");
      dialog.childTags.add("status_filter");
      if (statusFilter == null) {
        statusFilter = SpinnerFilterFragment.newInstance(statusTitle, statuses);
        FragmentTransaction ft = dialog.getChildFragmentManager().beginTransaction();
        ft.add(dialog.filterContainer.getId(), statusFilter, "status_filter");
        ft.commit();
      }
      dialog.statusFilter = statusFilter;
    }

    String dateTitle = ResourceProvider.instance.getString(
        R.string.alias_filter_title_date_txt);
    DateRangeFilterFragment dateFilter = (DateRangeFilterFragment)
        dialog.getChildFragmentManager().findFragmentByTag("date_filter");
    dialog.childTags.add("date_filter");
    if (dateFilter == null) {
      dateFilter = DateRangeFilterFragment.newInstance(dateTitle);
      FragmentTransaction ft = dialog.getChildFragmentManager().beginTransaction();
      ft.add(dialog.filterContainer.getId(), dateFilter, "date_filter");
      ft.commit();
    }
    dialog.dateFilter = dateFilter;
    dialog.dateFilter.setValidator(new DateValidator(dialog));

    // Name, email and phone rows are added only while this app-wide flag is set.
    if (App.instance.getListener().tip.value.scheduled) {
      dialog.nameFilter = dialog.getOrAddFilter(ResourceProvider.instance
          .getString(R.string.alias_filters_nametitle_txt), "name_filter");
      dialog.emailFilter = dialog.getOrAddFilter(ResourceProvider.instance
          .getString(R.string.alias_filters_emailtitle_txt), "email_filter");
      dialog.phoneFilter = dialog.getOrAddFilter(ResourceProvider.instance
          .getString(R.string.alias_filters_phonetitle_txt), "phone_filter");
    }

    Analytics.stylePositiveButton(applyButton, ResourceProvider.instance.getString(
        R.string.alias_filter_applybutton_txt));

    applyButton.setOnClickListener(v -> {
      boolean returnResult = true;
      for (String tag : childTags) {
        // Each registered tag must resolve to an attached BaseFilterFragment here, or the call on
        // it fails.
        BaseFilterFragment bff =
            (BaseFilterFragment) getChildFragmentManager().findFragmentByTag(tag);

        if (bff.isSwitchOn() && bff.isRowShown()) {
          // &= does not short-circuit, so every active row runs validate and can show its own
          // error; if amount fails and date fails, both are flagged and returnResult ends false.
          returnResult &= bff.validate();
        }
      }

      if (returnResult) {
        Serializable filter = buildFilter();
        // The parent fragment takes priority over the activity; if neither implements the
        // listener, the filter is dropped and the dialog still closes.
        if (getParentFragment() instanceof
            FilterResultListener) {
          FilterResultListener listener =
              (FilterResultListener) getParentFragment();
          listener.applyFilter(filter);
        } else if (getActivity() instanceof
            FilterResultListener) {
          FilterResultListener listener =
              (FilterResultListener) getActivity();
          listener.applyFilter(filter);
        }
        dismiss();
      }

    });


    // Runs the adds committed above right away, so the children are attached before the view is
    // returned and onResume can reach them.
    getChildFragmentManager().executePendingTransactions();

    return root;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reads what onDestroy stored, or what the caller passed under "filter"; it must be a
    // PaymentLimits or null.
    Serializable setup = getArguments().getSerializable("filter");

    TransferFilterFragment dialog = (TransferFilterFragment) this;
    PaymentLimits filter = (PaymentLimits) setup;
    TextFilterFragment phoneFilter = dialog.phoneFilter;
    if (phoneFilter != null) {
      phoneFilter.textField.setInputType(InputType.TYPE_CLASS_PHONE);
    }
    // Each non-null part of the saved filter is copied into its row, and that row is switched on:
    // perTransactionLimit to amount, monthlyLimit to phone, weeklyLimit to email, dailyLimit to
    // status, rule to name, policy to date.
    if (filter != null && !filterRestored) {
      filterRestored = true;
      AmountRange amount = filter.perTransactionLimit;
      if (amount != null) {
        dialog.amountFilter.setValue(amount);
        dialog.amountFilter.setSwitchOn(true);
      }
      TextFilter phone = filter.monthlyLimit;
      if (phone != null) {
        dialog.phoneFilter.setValue(phone);
        dialog.phoneFilter.setSwitchOn(true);
      }
      TextFilter email = filter.weeklyLimit;
      if (email != null) {
        dialog.emailFilter.setValue(email);
        dialog.emailFilter.setSwitchOn(true);
      }
      TextFilter status = filter.dailyLimit;
      if (status != null) {
        // The status row is absent when there were fewer than two notes, so its value is applied
        // only if the spinner exists.
        SpinnerFilterFragment statusFilter = dialog.statusFilter;
        if (statusFilter != null) {
          statusFilter.applyFilterValue(status);
          dialog.statusFilter.setSwitchOn(true);
        }
      }
      TextFilter name = filter.rule;
      if (name != null) {
        dialog.nameFilter.setValue(name);
        dialog.nameFilter.setSwitchOn(true);
      }
      DateInfo date = filter.policy;
      if (date != null) {
        dialog.dateFilter.setValue(date);
        dialog.dateFilter.setSwitchOn(true);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Bundle bundle = getArguments();
    // Saved into the arguments so that a recreated dialog restores these choices in onResume.
    bundle.putSerializable("filter", buildFilter());
  }

  /**
   * Builds the filter from the current values of the child filters.
   */
  public abstract T buildFilter();

}
