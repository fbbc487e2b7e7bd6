/*
 * Builds the form screen that creates or edits a scheduled loan transfer and hands the result to a
 * submit screen. onContentReady finds or creates a state fragment tagged "loan_form_data", gives a
 * new one the rule set from the app listener, and copies any payment passed in the intent into its
 * fromState. buildRows reads that state, so it depends on formData already being set, and turns
 * each per-field FieldConfig into either a grey read-only row or an editable widget with
 * validators. onRowsReady feeds widget selections into the state's subjects, re-applies visibility
 * and recurrence options on every stepsSubject emission, and then either restores the edited
 * payment or collects the current values. The done button validates the form, packs the state into
 * a ScheduledPayment and starts the submit screen; an OK result from that screen is passed back
 * and this screen finishes.
 */
package com.dortevik.app.loans.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;
import com.trello.rxlifecycle.android.ActivityEvent;

import app.alias.ResourceProvider;
import app.payments.model.alerts.Alert;
import bank.payments.network.DateRangeConfig;
import app.payments.parser.PaymentJsonParser;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import account.data.Account;
import account.data.PaymentSchedule;
import account.data.PaymentPayee;
import account.data.ScheduledPayment;
import app.loans.state.FieldConfig;
import app.loans.state.LoanCreateStateFragment;
import app.loans.state.LoanFormState;
import app.loans.validation.AccountPairValidator;
import app.loans.validation.AmountPositiveValidator;
import app.loans.validation.DateRequiredValidator;
import app.loans.validation.NoteLengthValidator;
import app.loans.validation.SpinnerRequiredValidator;
import app.calendar.ui.CalendarDialogFragment;
import app.core.widgets.dropdown.ComponentConfig;
import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import ui.form.widget.ReadOnlyWidget;
import app.ui.recurrence.RecurrenceFragment;
import io.form.validation.RecurrenceEndValidator;
import app.res.Analytics;
import app.value.Equator;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LoansCreateActivity extends CalroNexActivity {

	/**
	 * Request code for the submit screen; onActivityResult only acts on results carrying it.
	 */
	static final int REQ_CODE_SUBMIT = 1;

	/**
	 * Puts the payment to edit under the same extra key that onContentReady checks, which opens
	 * the form in edit mode.
	 */
	public static Intent createIntent(ScheduledPayment payment) {
		return new Intent(App.instance.getApplicationContext(), LoansCreateActivity.class)
				.putExtra("com.dortevik.extra.LOAN", payment);
	}
	/** Holds field values */
	public LoanCreateStateFragment formData;
	/**
	 * Each row field holds either a ReadOnlyWidget or an editable widget, depending on the
	 * matching FieldConfig; later code uses instanceof checks to tell the two apart.
	 */
	public FormRow<Account, ?> fromAccountField;
	public FormRow<Account, ?> toAccountField;
	public DateComponent sendDateField;
	public FormRow<PaymentPayee, ?> transferTypeField;
	public FormRow<BigDecimal, ?> amountField;
	public FormRow<BigDecimal, ?> percentageField;
	public FormRow<FrequencySchedule, ?> recurrenceField;
	public FormRow<String, ?> noteField;

	/**
	 * Static accessor that returns the from-account row as a raw FormRow.
	 */
	public static FormRow getFromAccountField(LoansCreateActivity loansCreateActivity) {
		return loansCreateActivity.fromAccountField;
	}

	public static DateComponent getSendDateField(LoansCreateActivity loansCreateActivity) {
		return loansCreateActivity.sendDateField;
	}

	/**
	 * FieldConfig keys in the map are: 0 from account, 1 to account, 2 send date, 3 recurrence, 4
	 * note, 5 amount, 6 transfer type, 7 percentage. Each of these keys must be present, because
	 * .enabled is read directly on the result of map.get. Rows are added in the order from, to,
	 * date, type, amount, percentage, recurrence, note.
	 */
	@Override
	public void buildRows() {
		ResourceProvider resourceProvider = ResourceProvider.instance;
		Analytics.loadDefaultBackground(findViewById(android.R.id.content));
		// The title switches to the edit text when the state already holds a transfer being
		// edited.
		Analytics.setupActionBar(this, resourceProvider.getText(formData.hasSelectedTransfer()
				? R.string.alias_dashboard_screentitleeditloantransfer_txt
				: R.string.alias_dashboard_screentitlecreateloantransfer_txt), false);
		final Map<Integer, FieldConfig> map = formData.updateSteps(new LoanFormState());
		FormRow fromAccountRow;
		if (!map.get(0).enabled) {
			final ScheduledPayment transfer = formData.transfer;
			// A disabled field needs formData.transfer to be non-null, because its account and
			// category supply the shown text.
			final ReadOnlyWidget fromAccountWidget = addBlankEntryRow(resourceProvider.getText(R.string.alias_loans_createtransfer_fromaccountdisplay_txt), "non_edit_from_account");
			fromAccountWidget.setText(PaymentJsonParser.describeAccountWithLabel(transfer.account, transfer.category).toString());
			fromAccountWidget.setBackgroundColor(resourceProvider.getColor(R.string.alias_io_form_non_editable_color_col));
			fromAccountWidget.setEntryType(RowType.FROM_ACCOUNT);
			fromAccountRow = fromAccountWidget;
		} else {
			final SpinnerComponent fromAccountSpinner = addToAccountSpinner(resourceProvider.getText(R.string.alias_loans_createtransfer_fromaccountdisplay_txt), "from_acct", (ComponentConfig.ItemListener) null);
			final LoanCreateStateFragment data = formData;
			final PaymentSchedule rules = data.ruleSet;
			List<Account> accountList;
			// Unless loan-to-loan transfers are allowed: when the to accounts are all loans, or all non-loans, offer only from accounts of the other kind
			if (!rules.isSeries) {
				final ArrayList<Account> transferAccounts = rules.ineligibleAccounts;
				final boolean hasExternal = rules.allMatch(transferAccounts, true);
				final boolean hasInternal = rules.allMatch(transferAccounts, false);
				if (hasExternal || hasInternal) {
					final PaymentSchedule currentRules = data.ruleSet;
					final boolean external = currentRules.allMatch(currentRules.ineligibleAccounts, true);
					accountList = new ArrayList<>();
					for (Account account : data.ruleSet.eligibleAccounts) {
						// Keeps only accounts whose loan flag is the opposite of the kind
						// shared by the to accounts.
						if (external && !account.eligible || !external && account.eligible) {
							accountList.add(account);
						}
					}
				} else {
					accountList = data.ruleSet.eligibleAccounts;
				}
			} else {
				accountList = data.ruleSet.eligibleAccounts;
			}
			fromAccountSpinner.setItems(accountList);
			// Accounts match on accountNumber, not object identity, so a stored Account selects
			// the spinner entry with the same number. A null on either side never matches.
			fromAccountSpinner.setValueMatcher(new Equator<Account>() {
				@Override
				public boolean equate(final Account account, final Account otherAccount) {
					return account != null && otherAccount != null && account.accountNumber.equals(otherAccount.accountNumber);
				}
			});
			fromAccountRow = fromAccountSpinner;
		}
		fromAccountField = fromAccountRow;
		FormRow toAccountRow;
		if (!map.get(1).enabled) {
			final ScheduledPayment transfer = formData.transfer;
			final ReadOnlyWidget toAccountWidget = addBlankEntryRow(resourceProvider.getText(R.string.alias_loans_createtransfer_toaccountdisplay_txt), "non_edit_to_account");
			toAccountWidget.setText(PaymentJsonParser.describeAccountWithLabel(transfer.secondaryAccount, transfer.label).toString());
			toAccountWidget.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
			toAccountWidget.setEntryType(RowType.TO_ACCOUNT);
			toAccountRow = toAccountWidget;
		} else {
			final SpinnerComponent toAccountSpinner = (SpinnerComponent) (toAccountRow = addToAccountSpinner(resourceProvider.getText(R.string.alias_loans_createtransfer_toaccountdisplay_txt), "to_acct", (ComponentConfig.ItemListener) null));
			// Runs on each accounts emission until DESTROY. It pushes the first account into
			// toAccounts before filling the spinner, so every emitted list is expected to hold at
			// least one account.
			this.formData.accounts.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(list -> {
				formData.toAccounts.onNext(list.get(0));
				toAccountSpinner.setItems(list);
			});
			toAccountSpinner.setValueMatcher(new Equator<Account>() {
				@Override
				public boolean equate(final Account account, final Account otherAccount) {
					return account != null && otherAccount != null && account.accountNumber.equals(otherAccount.accountNumber);
				}
			});
			toAccountSpinner.addValidator(new AccountPairValidator(this, resourceProvider));
		}
		toAccountField = toAccountRow;
		final FieldConfig fieldConfig = map.get(2);
		// Captured once, when the rows are built. It is the default calendar start until a date
		// has been chosen.
		final Date date = new Date();
		final DateComponent dateField = addDateRow(resourceProvider.getText(R.string.alias_loans_createtransfer_senddatedisplay_txt), "start_date");
		dateField.addClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Analytics.getReporter().logLevel(2252);
				final DateRangeConfig dateRangeConfig = new DateRangeConfig();
				dateRangeConfig.setToday();
				// The calendar opens on the chosen date, or on the build-time date truncated to
				// midnight when nothing has been picked yet.
				if (dateField.getValue() == null) {
					dateRangeConfig.startDate = dateRangeConfig.truncateToDay(date);
				} else {
					dateRangeConfig.setStartDate(dateField.getValue());
				}
				final CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
				calendarDialogFragment.setArguments(dateRangeConfig.toBundle());
				// After a pick, the date reaches both the row and formData.sendDates. Any error on
				// the note input is cleared, and the recurrence end is limited so it cannot fall
				// before the new start date.
				calendarDialogFragment.dateSelectedListener = selectedDate -> {
					Analytics.getReporter().logLevel(2253);
					dateField.setDate(selectedDate);
					formData.sendDates.onNext(selectedDate);
					if (noteField instanceof TextEntryWidget && ((TextEntryWidget) noteField).inputLayout != null) {
						((TextEntryWidget) noteField).inputLayout.setError(null);
					}
					if (recurrenceField instanceof RecurrenceFragment) {
						((RecurrenceFragment) recurrenceField).setMinEndDate(selectedDate);
					}
				};
				calendarDialogFragment.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
			}
		});
		// The date row is always an editable DateComponent; config 2 only enables or disables it
		// instead of swapping in a read-only row.
		dateField.setWidgetEnabled(fieldConfig.enabled);
		dateField.addValidator(new DateRequiredValidator(this, dateField));
		// Must be assigned before the recurrence row is built, because RecurrenceEndValidator
		// receives sendDateField; moving it later would pass null.
		sendDateField = dateField;
		FormRow transferTypeRow;
		if (!map.get(6).enabled) {
			// The read-only type row starts blank; onRowsReady fills in the payee name when
			// restoring.
			final ReadOnlyWidget widget = addBlankEntryRow(resourceProvider.getText(R.string.alias_loans_createtransfer_typedisplay_txt), "transfer_type");
			widget.setBackgroundColor(resourceProvider.getColor(R.string.alias_io_form_non_editable_color_col));
			transferTypeRow = widget;
		} else {
			transferTypeRow = addSpinnerRow(resourceProvider.getText(R.string.alias_loans_createtransfer_typedisplay_txt), "transfer_type", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
			final SpinnerComponent transferTypeSpinner = (SpinnerComponent) transferTypeRow;
			// Payees match on id, so a restored payee selects the equal option even when it is a
			// different instance.
			transferTypeSpinner.setValueMatcher(new Equator<PaymentPayee>() {
				@Override
				public boolean equate(final PaymentPayee paymentPayee, final PaymentPayee otherPaymentPayee) {
					return paymentPayee != null && otherPaymentPayee != null && paymentPayee.id.equals(otherPaymentPayee.id);
				}
			});
			transferTypeSpinner.addValidator(new SpinnerRequiredValidator(this, resourceProvider));
		}
		transferTypeField = transferTypeRow;
		FormRow amountRow;
		if (!map.get(5).enabled) {
			final ScheduledPayment transfer = this.formData.transfer;
			final ReadOnlyWidget amountWidget = addBlankEntryRow(resourceProvider.getText(R.string.alias_loans_createtransfer_amountdisplay_txt), "amount");
			amountWidget.setBackgroundColor(resourceProvider.getColor(R.string.alias_io_form_non_editable_color_col));
			// A read-only amount shows the transfer's minimumAmount; when it is null the row stays
			// empty.
			final BigDecimal amount = transfer.minimumAmount;
			if (amount != null) {
				amountWidget.setText(MoneyFormats.formatAmount(amount));
			}
			amountRow = amountWidget;
		} else {
			final CurrencyEntry currencyEntry = addCurrencyRow(resourceProvider.getText(R.string.alias_loans_createtransfer_amountdisplay_txt), "amount");
			currencyEntry.setFocusListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View view, final boolean hasFocus) {
					if (hasFocus) {
						Analytics.getReporter().logLevel(2254);
					}
				}
			});
			currencyEntry.validators.add(new AmountPositiveValidator(this, currencyEntry));
			amountRow = currencyEntry;
		}
		amountField = amountRow;
		FormRow percentageRow;
		if (!map.get(7).enabled) {
			final ScheduledPayment transfer = this.formData.transfer;
			final ReadOnlyWidget percentageWidget = addBlankEntryRow(resourceProvider.getText(R.string.alias_loans_createtransfer_percentagedisplay_txt), "percentage");
			percentageWidget.setBackgroundColor(resourceProvider.getColor(R.string.alias_io_form_non_editable_color_col));
			// A read-only percentage shows maximumAmount formatted as a percent; when it is null
			// the row stays empty.
			final BigDecimal percentAmount = transfer.maximumAmount;
			if (percentAmount != null) {
				percentageWidget.setText(MoneyFormats.formatPercent(percentAmount));
			}
			percentageRow = percentageWidget;
		} else {
			final CurrencyEntry percentageEntry = addCurrencyRow(resourceProvider.getText(R.string.alias_loans_createtransfer_percentagedisplay_txt), "percentage");
			// The flag is stored in the fragment arguments and also set directly on the edit text
			// when it already exists. The null check covers the case where the edit text has not
			// been created yet.
			percentageEntry.getArguments().putBoolean("use_percentage", true);
			final CurrencyEditText editText = percentageEntry.amountField;
			if (editText != null) {
				editText.setUsePercentage(true);
			}
			percentageEntry.setFocusListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View view, final boolean hasFocus) {
					if (hasFocus) {
						Analytics.getReporter().logLevel(2255);
					}
				}
			});
			percentageRow = percentageEntry;
		}
		percentageField = percentageRow;
		final FieldConfig recurrenceConfig = map.get(3);
		FormRow recurrenceRow;
		if (!recurrenceConfig.enabled) {
			final ReadOnlyWidget recurrenceWidget = addBlankEntryRow(resourceProvider.getText(R.string.alias_scheduletransfer_frequency_label_txt), "recurrence");
			recurrenceWidget.setBackgroundColor(resourceProvider.getColor(R.string.alias_io_form_non_editable_color_col));
			recurrenceRow = recurrenceWidget;
		} else {
			final RecurrenceFragment recurrence = addRecurrenceRow("recurrence");
			// Keeps the frequency selector visible even when only one option is offered.
			recurrence.autoHideSingleOption = false;
			recurrence.validators.add(new RecurrenceEndValidator(sendDateField));
			recurrenceRow = recurrence;
		}
		recurrenceField = recurrenceRow;
		final FieldConfig noteConfig = map.get(4);
		FormRow noteRowView;
		if (!noteConfig.enabled) {
			final ScheduledPayment transfer = formData.transfer;
			final ReadOnlyWidget noteWidget = addBlankEntryRow(resourceProvider.getText(R.string.alias_loans_createtransfer_notedisplay_txt), "memo");
			noteWidget.setBackgroundColor(resourceProvider.getColor(R.string.alias_io_form_non_editable_color_col));
			noteWidget.setText(transfer.note);
			noteRowView = noteWidget;
		} else {
			final TextEntryWidget textEntryWidget = addNoteRow(resourceProvider.getText(R.string.alias_loans_createtransfer_notedisplay_txt), "memo", RowType.NOTE);
			textEntryWidget.validators.add(new NoteLengthValidator(this, noteConfig));
			noteRowView = textEntryWidget;
			// The counter is shown only for a positive maxLength; the length validator is added
			// either way.
			if (noteConfig.maxLength > 0) {
				textEntryWidget.setCounterEnabled(true);
				textEntryWidget.setCounterMaxLength(noteConfig.maxLength);
			}
		}
		noteField = noteRowView;
		showMarketingMessage(Alert.Placement.TRANSFERS);
	}

	@Override
	public void onContentReady(Bundle savedState) {

		// A fragment found by tag already carries its rules and state from before the recreation;
		// only a new one is given the current settings value.
		formData = (LoanCreateStateFragment) getSupportFragmentManager().findFragmentByTag("loan_form_data");
		if (formData == null) {
			formData = new LoanCreateStateFragment();
			formData.ruleSet = App.instance.getListener().settings.value;
			final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			beginTransaction.add(formData, "loan_form_data");
			beginTransaction.commit();
		}

		// Each time this runs with the extra present, every field of the passed payment is copied
		// into fromState. The restore branch of onRowsReady then pushes these same values into the
		// rows.
		if (getIntent().hasExtra("com.dortevik.extra.LOAN")) {
			final ScheduledPayment transfer = (ScheduledPayment) getIntent().getSerializableExtra("com.dortevik.extra.LOAN");
			formData.transfer = transfer;
			final LoanFormState state = formData.fromState;
			state.fromAccount = transfer.account;
			state.toAccount = transfer.secondaryAccount;
			state.date = transfer.nextDate;
			state.transferType = transfer.payee;
			state.amount = transfer.minimumAmount;
			state.percentAmount = transfer.maximumAmount;
			state.recurrence = transfer.schedule;
			state.note = transfer.note;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRowsReady(boolean restore) {
		// Only editable spinners emit selections. Read-only account rows send their values to the
		// subjects in the restore branch below instead.
		if (fromAccountField instanceof SpinnerComponent) {
			((SpinnerComponent) fromAccountField)
					.getSelectionObservable().compose(bindUntilEvent(ActivityEvent.DESTROY))
					.subscribe((selection) -> {
						Analytics.getReporter().logLevel(2250);
						formData.fromAccounts.onNext((Account) selection);
					});
		}

		if (toAccountField instanceof SpinnerComponent) {
			((SpinnerComponent) toAccountField)
					.getSelectionObservable().compose(bindUntilEvent(ActivityEvent.DESTROY))
					.subscribe((selection) -> {
						Analytics.getReporter().logLevel(2251);
						formData.toAccounts.onNext((Account) selection);
					});
		}

		if (transferTypeField instanceof SpinnerComponent) {
			((SpinnerComponent) transferTypeField).getSelectionObservable()
					.compose(bindUntilEvent(ActivityEvent.DESTROY))
					.subscribe((selection) -> {
						formData.amountTypes.onNext((PaymentPayee) selection);
					});

			// Loading the type options is tied to the spinner branch, which is why
			// loadTransferOptions can cast transferTypeField to SpinnerComponent.
			loadTransferOptions(restore);
		}

		// Each new set of field configs re-applies visibility and reloads the recurrence choices
		// from the current state. The saved recurrence is re-selected only if it exists and at
		// least one schedule is offered.
		formData.stepsSubject.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe((fields) -> {
			applyFieldVisibility(fromAccountField, fields.get(0));
			applyFieldVisibility(toAccountField, fields.get(1));
			applyFieldVisibility(sendDateField, fields.get(2));
			applyFieldVisibility(transferTypeField, fields.get(6));
			FieldConfig recurrenceConfig = fields.get(3);
			LoanFormState state = formData.fromState;
			if (recurrenceField instanceof RecurrenceFragment) {
				RecurrenceFragment widget = (RecurrenceFragment) recurrenceField;
				List<FrequencyOption> schedules = formData.getSelectableRules(state);
				List<TerminateCondition.TerminateOption> termOptions = formData.getFrequencyOptions(state);
				widget.frequencyComponent.setItems(schedules);
				widget.terminationTypeComponent.setItems(termOptions);
				if (state.recurrence != null && schedules.size() > 0) {
					widget.setValue(state.recurrence);
				}
			}
			applyFieldVisibility(recurrenceField, recurrenceConfig);
			applyFieldVisibility(amountField, fields.get(5));
			applyFieldVisibility(percentageField, fields.get(7));
			applyFieldVisibility(noteField, fields.get(4));
		});

		// Restores the edited transfer into the rows only when restore is true. Otherwise the
		// values shown are copied into fromState.
		if (restore && this.formData.hasSelectedTransfer()) {
			final ScheduledPayment transfer = formData.transfer;
			fromAccountField.setValue(transfer.account);
			if (fromAccountField instanceof ReadOnlyWidget) {
				formData.fromAccounts.onNext(transfer.account);
			}
			toAccountField.setValue(transfer.secondaryAccount);
			if (toAccountField instanceof ReadOnlyWidget) {
				formData.toAccounts.onNext(transfer.secondaryAccount);
			}
			sendDateField.setValue(transfer.nextDate);
			formData.sendDates.onNext(transfer.nextDate);
			noteField.setValue(transfer.note);
			if (transfer.minimumAmount != null) {
				amountField.setValue(transfer.minimumAmount);
			}
			if (transfer.maximumAmount != null) {
				percentageField.setValue(transfer.maximumAmount);
			}
			if (transferTypeField instanceof ReadOnlyWidget) {
				final ReadOnlyWidget transferTypeWidget = (ReadOnlyWidget) transferTypeField;
				String payeeName;
				// A null payee shows empty text and skips setValue, so no null reaches the row.
				if (transfer.payee == null) {
					payeeName = "";
				} else {
					payeeName = transfer.payee.getName();
				}
				transferTypeWidget.setText(payeeName);
				if (transfer.payee != null) {
					transferTypeField.setValue(transfer.payee);
				}
			}
			// A read-only recurrence row shows the schedule's frequency name as its text.
			if (recurrenceField instanceof ReadOnlyWidget && transfer.schedule != null) {
				((ReadOnlyWidget) recurrenceField).setText(transfer.schedule.frequency.itemName);
				recurrenceField.setValue(transfer.schedule);
			}
		} else {
			collectFormValues();
		}
	}

	/**
	 * The flag re-applies the transfer's own type once the options arrive. After a
	 * NoOptionsException the errors are reset and loading restarts with the flag off, so the
	 * saved type is not forced again. Any error ends in an empty list reaching the subscriber.
	 */
	public final void loadTransferOptions(final boolean restore) {
		formData.errors.compose(this.<List<PaymentPayee>>bindUntilEvent(ActivityEvent.DESTROY))
				.doOnError((t) -> {
					if (t instanceof LoanCreateStateFragment.NoOptionsException) {
						showSnackbarMessage(ResourceProvider.instance.getText(R.string.alias_loanstransfer_no_options_error_txt));
						formData.resetErrors();
						loadTransferOptions(false);
					} else {
						showPersistentError(ResourceProvider.instance.getText(R.string.alias_global_usermsgerrorgeneral1_txt));
					}
				})
				.onErrorReturn((error) -> {
					return new ArrayList<PaymentPayee>();
				})
				.subscribe((transferOptions) -> {
					// Worked example: with an empty spinner and options [P1, P2], the items are
					// set but nothing is auto-selected. If the spinner held [P1] and the options
					// are [P2, P3], the items are replaced, the first entry is selected, and P2 is
					// pushed to amountTypes. When the lists are equal, nothing is changed.
					SpinnerComponent typeSpinner = (SpinnerComponent) this.transferTypeField;
					List<?> items = typeSpinner.getItems();
					if (items == null || items.isEmpty() || !items.equals(transferOptions)) {
						typeSpinner.setItems((List<?>) transferOptions);
						if (items != null && !items.isEmpty()) {
							typeSpinner.selectFirst();
							if (!transferOptions.isEmpty()) {
								this.formData.amountTypes.onNext(transferOptions.get(0));
							}
						}
					}
					// Runs after the item update, so in restore mode the transfer's own payee wins
					// over the first-option selection above.
					if (this.formData.hasSelectedTransfer() && restore) {
						this.transferTypeField.setValue(this.formData.transfer.payee);
						this.formData.amountTypes.onNext(this.formData.transfer.payee);
					}
				});
	}

	/**
	 * Visibility follows config.hidden, while validation follows the separate config.visible flag,
	 * and only for FormRowFragment rows.
	 */
	public final void applyFieldVisibility(FormRow widget, FieldConfig config) {
		widget.setRowVisibility(config.hidden ? View.GONE : View.VISIBLE);
		if (widget instanceof FormRowFragment) {
			((FormRowFragment) widget).setValidationEnabled(config.visible);
		}

	}

	/**
	 * Hidden rows store null, so values left in rows that are not shown are not submitted.
	 * Accounts, date and type are not copied here; they reach formData through its subjects.
	 */
	public final void collectFormValues() {
		formData.fromState.recurrence = recurrenceField.isRowShown() ? recurrenceField.getValue() : null;
		formData.fromState.note = noteField.isRowShown() ? noteField.getValue() : null;
		formData.fromState.amount = amountField.isRowShown() ? amountField.getValue() : null;
		formData.fromState.percentAmount = percentageField.isRowShown() ? percentageField.getValue() : null;
	}

	@Override
	public void bindDoneButton(MaterialButton button) {
		// scrollToFirstInvalid returning true is taken to mean the form is valid. When editing,
		// the existing transfer object is reused and overwritten, so its other fields carry over;
		// otherwise a new ScheduledPayment is filled. The edit flag tells the submit screen which
		// case applies.
		button.setOnClickListener((listener) -> {
			Analytics.getReporter().logLevel(2256);
			boolean valid = this.scrollToFirstInvalid();
			if (valid) {
				this.collectFormValues();
				Intent intent = new Intent(this, LoansSubmitActivity.class);
				ScheduledPayment payment = this.formData.transfer == null ? new ScheduledPayment() : this.formData.transfer;
				payment.account = this.formData.fromState.fromAccount;
				payment.secondaryAccount = this.formData.fromState.toAccount;
				payment.setNextDate(this.formData.fromState.date);
				payment.payee = this.formData.fromState.transferType;
				payment.schedule = this.formData.fromState.recurrence;
				payment.setMinimumAmount(this.formData.fromState.getAmount());
				payment.setMaximumAmount(this.formData.fromState.getPercentAmount());
				payment.setNote(this.formData.fromState.getNote());
				intent.putExtra("com.dortevik.intent.extra.LOAN_OBJECT", payment);
				intent.putExtra("com.dortevik.intent.extra.LOAN_EDIT", this.formData.hasSelectedTransfer());
				this.startActivityForResult(intent, REQ_CODE_SUBMIT);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the submit screen is forwarded with its data and closes this
		// screen. A cancel keeps the form open, and other request codes go to the superclass.
		switch (requestCode) {
			case REQ_CODE_SUBMIT: {
				if (resultCode == Activity.RESULT_OK) {
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			} break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
