/*
 * Builds the form for a new tax payment, fills its choices from shared app state and, once the
 * rows are valid, packs them into a Payment and opens TaxPaymentSubmitActivity for result.
 * Choosing a form type drives the dependent rows: the sub-type spinner, the valid months and three
 * sub-amount entries whose labels come from the chosen biller. The total amount validator either
 * defers to the amount entry's default validator or, when the biller lists sub-amounts, requires
 * them to sum to the total within one cent. A RESULT_OK from the submit screen is passed straight
 * up and this activity finishes.
 */
package com.dortevik.app.fenberia.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import androidx.fragment.app.FragmentTransaction;

import app.account.model.Account;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import bank.payments.network.DateRangeConfig;
import app.users.OriginatingId;
import bank.payments.schedule.Named;
import app.payments.model.payment2.Biller;
import app.payments.model.payment2.Payment;
import app.payments.api.Selection;
import app.payment.datepicker.CalendarFieldPicker;
import app.alias.ResourceProvider;
import app.calendar.ui.CalendarDialogFragment;
import calronex.row.CalroNexActivity;
import app.ui.entry.CurrencyEntry;
import app.ui.spinner.items.NamedSpinnerItem;
import app.res.Analytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * This activity implements the IO flow to create a new tax payment.
 *
 */
public class TaxPaymentCreateActivity extends CalroNexActivity {

	/// payment details
	public SpinnerComponent<Named> jurisdictionSpinner;
	public SpinnerComponent<Biller> formTypeSpinner;
	public SpinnerComponent<Named> subTypeSpinner;
	public CurrencyEntry amountEntry;
	public SpinnerComponent<Named> nameSpinner;
	public SpinnerComponent<Integer> periodEndMonthSpinner;
	public SpinnerComponent<Integer> periodEndYearSpinner;
	public SpinnerComponent<Account> offsetAccountSpinner;
	public DateComponent dateComponent;
	/**
	 * Holds the three sub-amount entries created in buildRows; entry i pairs with index i of the
	 * chosen biller's amounts list, and hidden entries are kept at zero.
	 */
	public final List<CurrencyEntry> amountEntries = new LinkedList<>();

	//Build the fields for this activity.
	@Override
	public void buildRows() {
		ResourceProvider resources = ResourceProvider.instance;

		NamedSpinnerItem nameAdapter = new NamedSpinnerItem();

		setContentView(R.layout.taxes_create_payment_activity);

		ViewGroup entryContainer = findViewById(R.id.entry_rows);
		ViewGroup additionalEntryContainer = findViewById(R.id.form_dependent_ui);

		// setRowContainer decides where later add*Row calls place their rows: jurisdiction and
		// form type go into entry_rows, and everything added after the switch below goes into
		// form_dependent_ui.
		setRowContainer(entryContainer);
		// tax authority selection
		jurisdictionSpinner = addSpinnerRow(resources.getText(R.string.alias_retail_plus_create_tax_payment_tax_authority_label_txt),
				"jurisdictionEntry",
				nameAdapter,
				null);

		formTypeSpinner = addSpinnerRow(resources.getText(R.string.alias_retail_plus_create_tax_payment_form_type_label_txt),
				"formTypeEntry",
				nameAdapter,
				null);
		// The callback touches subTypeSpinner, periodEndMonthSpinner and amountEntries, which are
		// filled further down in buildRows, so it depends on no selection arriving before they
		// exist.
		formTypeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
			@Override
			public void call(Object value) {
				Biller details = (Biller) value;
				if (details == null) {
					additionalEntryContainer.setVisibility(View.GONE);
				} else {
					additionalEntryContainer.setVisibility(View.VISIBLE);

					//Show or hide extra fields based on details
					Biller.BillerImpl detailsImpl = (Biller.BillerImpl) details;
					periodEndMonthSpinner.setItems(detailsImpl.validMonths);

					List<Named> subsetOptions = detailsImpl.subcategories;
					// All show and hide calls for the sub-type and amount entries are batched in
					// one fragment transaction, committed at the end.
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if (subsetOptions == null) {
						transaction.hide(subTypeSpinner);
					} else {
						transaction.show(subTypeSpinner);
						subTypeSpinner.setItems(subsetOptions);
					}

					List<String> subAmounts = detailsImpl.amounts;

					// Without sub-amounts every entry is zeroed as well as hidden, so a value
					// typed under an earlier form type cannot leak into the validator sum or
					// createPayment.
					if (subAmounts == null) {
						for (CurrencyEntry entry : amountEntries) {
							entry.setAmount(BigDecimal.ZERO);
							transaction.hide(entry);
						}
					} else {
						// Display enough fields to represent the sub-amounts.
						for (int i = 0; i < amountEntries.size(); i++) {

							// Indexes subAmounts by the entry count, so the biller's list must
							// hold at least three items; a null label hides and zeroes that entry.
							// For labels ["Tax", "Penalty", null] the first two entries show with
							// those hints and the third is hidden at zero.
							String label = subAmounts.get(i);
							CurrencyEntry maybeNeeded = amountEntries.get(i);

							if (label != null) {
								// The label is stored in the fragment arguments under widget_label
								// and also set as the visible hint.
								maybeNeeded.getArguments().putString("widget_label", label);
								maybeNeeded.inputLayout.setHint(label);
								transaction.show(maybeNeeded);
							} else {
								maybeNeeded.setAmount(BigDecimal.ZERO);
								transaction.hide(maybeNeeded);
							}
						}
					}

					transaction.commit();
				}
			}
		});
		setRowContainer(additionalEntryContainer);
		additionalEntryContainer.setVisibility(View.GONE);

		subTypeSpinner = addSpinnerRow(resources.getText(R.string.alias_retail_plus_create_tax_payment_form_sub_type_label_txt),
				"subTypeEntry",
				nameAdapter,
				null);

		// payment amount
		amountEntry = addCurrencyRow(resources.getText(R.string.alias_io_form_amount_label_txt),
				"amountEntry");
		amountEntry.validators.add(new CurrencyEntry.DefaultValidator() {

			@Override
			public boolean isInvalid(BigDecimal value) {
				BigDecimal total = value;
				if (hasNoAmounts()) {
					return getAmountEntry(TaxPaymentCreateActivity.this).getValidator().isInvalid(total);
				} else {
					// Sums every sub-amount, hidden ones counting as zero, and flags a gap of one
					// cent or more: 100.00 + 25.50 + 0 against a total of 125.50 gives 0 and
					// passes, while against 125.00 it gives 0.50 and fails.
					BigDecimal sum = BigDecimal.ZERO;
					for (CurrencyEntry subAmount : amountEntries) {
						sum = subAmount.getAmount().add(sum);
					}
					sum = sum.subtract(getAmountEntry(TaxPaymentCreateActivity.this).getAmount()).abs();
					return sum.compareTo(BigDecimal.valueOf(.01)) >= 0;
				}
			}

			// Casts the current form type selection, so a form type must be chosen before
			// validation runs.
			public final boolean hasNoAmounts() {
				Biller.BillerImpl details = (Biller.BillerImpl) formTypeSpinner.getValue();
				return details.amounts == null;
			}

			@Override
			public void showError(TextInputLayout layout) {
				if (hasNoAmounts()) {
					super.showError(layout);
				} else {
					// With sub-amounts the error is this fixed message instead of the default one.
					layout.setError("sub-amounts must add to total");
				}
			}
		});

		// Creates exactly three unlabeled sub-amount rows with keys amount_0 to amount_2; their
		// labels are filled when a form type is chosen.
		for (int i = 0; i < 3; i++) {
			CurrencyEntry amount = addCurrencyRow("",
					"amount_" + i);
			amountEntries.add(amount);
		}

		// The payee row reuses the originating-id label text and is filled with ACH payees in
		// onRowsReady.
		String payeeLabel = resources.getText(R.string.alias_retail_plus_create_payment_originating_id_display_txt);
		nameSpinner = addSpinnerRow(payeeLabel,
				"nameEntry",
				nameAdapter,
				null);

		offsetAccountSpinner = addToAccountSpinner(
				resources.getText(R.string.alias_retail_plus_create_tax_payment_from_account_label_txt),
				"offsetAccountEntry",
				null);

		periodEndMonthSpinner = addSpinnerRow(resources.getText(R.string.alias_retail_plus_create_tax_payment_period_end_month_label_txt),
				"taxPeriodMonthEntry",
				new CalendarFieldPicker(Calendar.MONTH),
				null);

		periodEndYearSpinner = addSpinnerRow(resources.getText(R.string.alias_retail_plus_create_tax_payment_period_end_year_label_txt),
				"taxPeriodYearEntry",
				new CalendarFieldPicker(Calendar.YEAR),
				null);

		dateComponent = addDateRow(resources.getText(R.string.alias_io_form_date_label_txt),
				"dateEntry");
		// Opens a calendar dialog whose config starts at today truncated to the day, and writes
		// the picked date back into dateComponent.
		dateComponent.addClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				DateRangeConfig config = new DateRangeConfig();
				config.setToday();
				config.startDate = config.truncateToDay(new Date());

				CalendarDialogFragment fragment = new CalendarDialogFragment();
				fragment.setArguments(config.toBundle());
				fragment.dateSelectedListener = new CalendarDialogFragment.DateSelectedListener() {
					@Override
					public void onDateSelected(Date date) {
						dateComponent.setDate(date);
					}
				};
				fragment.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
			}
		});
	}

	/// create Payment object from user data
	public Payment createPayment() {
		// Copies each control's current value into a new PaymentImpl; the biller cast below needs
		// a chosen form type.
		Payment.PaymentImpl payment = new Payment.PaymentImpl();
		payment.category = jurisdictionSpinner.getValue();
		payment.details = formTypeSpinner.getValue();
		payment.subcategory = subTypeSpinner.getValue();
		payment.amount = amountEntry.getAmount();

		//get the sub amounts
		List<BigDecimal> amounts;
		Biller.BillerImpl biller = (Biller.BillerImpl) payment.details;
		// Sub-amounts are sent only for billers that list them, and then all three entries go in
		// order, hidden zeroed ones included; otherwise the amounts field is null.
		if (biller.amounts != null) {
			amounts = new ArrayList<>(amountEntries.size());
			for (CurrencyEntry amount : amountEntries) {
				amounts.add(amount.getAmount());
			}
		} else {
			amounts = null;
		}

		payment.amounts = amounts;
		payment.payee = nameSpinner.getValue();
		payment.account = offsetAccountSpinner.getValue();
		payment.month = periodEndMonthSpinner.getValue();
		payment.year = periodEndYearSpinner.getValue();
		payment.date = dateComponent.getValue();
		return payment;
	}

	//Prepare state of fields based on state of the app
	@Override
	public void onRowsReady(boolean isFirstLaunch) {
		// Fills the spinner items from shared app state: jurisdictions and form types from the
		// repository selection, ACH payees with an empty choice, draft transactions as offset
		// accounts, and the period years.
		Selection state = App.instance.getListener().repository;
		Selection.Default stateImpl = (Selection.Default) state;
		jurisdictionSpinner.setItems(stateImpl.selectedOptions);
		formTypeSpinner.setItems(stateImpl.extras);

		List<OriginatingId> originatingIdList = App.instance.getListener().fenbeRia.value.getGroups().payeesForType("ACH");
		nameSpinner.setItems(originatingIdList);
		nameSpinner.setIncludeEmptyItem(true);

		List originatingAccounts = new ArrayList<>();
		for (Transaction account : App.instance.getListener().getItemsByType(TransactionType.ALL)) {
			if (account.isDraft) {
				originatingAccounts.add(account);
			}
		}
		offsetAccountSpinner.setItems(originatingAccounts);

		Calendar calendar = Calendar.getInstance(Analytics.getLocale());
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		// Offers the current year Y and the three before it, Y-3 through Y, using a calendar for
		// the analytics locale.
		List<Integer> years = Arrays.asList(year - 3, year - 2, year - 1, year);
		periodEndYearSpinner.setItems(years);
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		Analytics.loadDefaultBackground(findViewById(android.R.id.content));
		Analytics.setupActionBar(this, ResourceProvider.instance.getText((R.string.alias_retail_plus_screen_title_create_tax_payment_txt)), false);
	}

	// For inner classes to get reference
	public static CurrencyEntry getAmountEntry(TaxPaymentCreateActivity fragment) {
		return fragment.amountEntry;
	}

	@Override
	public MaterialButton getDoneButton() {
		return this.findViewById(R.id.btn_submit);
	}

	@Override
	public void bindDoneButton(MaterialButton doneButton) {
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The payment is built and the submit screen opened only when scrollToFirstInvalid
				// returns true.
				if (scrollToFirstInvalid()) {
					Payment payment = createPayment();
					// Request code 0 is the one matched in onActivityResult.
					startActivityForResult(TaxPaymentSubmitActivity.createIntent(payment), 0);
				}
			}
		});
	}

	@Override
	public void onActivityResult(final int taskId, final int resultCode, final Intent data) {
		switch (taskId) {
			case 0:
				// Only RESULT_OK from the submit screen is forwarded with its data and closes this
				// form; any other result leaves the form open.
				if (resultCode == RESULT_OK) {
					setResult(resultCode, data);
					finish();
				}
				break;
			default:
				super.onActivityResult(taskId, resultCode, data);
		}
	}

}
