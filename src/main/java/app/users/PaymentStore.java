/*
 * Builds the payment model from a server JSON response and holds it. The JSON constructor reads
 * the options object into a PaymentSettings, then parses payment options, payees, scheduled and
 * history payments, optional batches and the due list. It builds the PaymentGroups last from the
 * originating ids, so the groups always reflect the parsed settings. load later puts tax-form
 * payments and federal tax categories into the Selection.Default held in payFormatter.
 * collectDueScheduledPayments reads those items, so it belongs after load. The no-argument
 * constructor gives an empty store.
 */
package app.users;

import app.core.KeyedRegistry;
import app.payments.api.Selection;
import app.payments.model.CachedValue;
import app.account.model.Account;
import e.g.f.l.ids.Identifier;
import app.payments.parser.PaymentJsonParser;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencyParser;
import bank.payments.schedule.TerminateCondition;
import app.payments.model.payment2.Biller;
import app.payments.model.payment2.CategoryParser;
import app.payments.model.payment2.JsonNameIterable;
import app.payments.model.payment2.ScheduledPayment.ScheduledPaymentImpl;
import app.users.termination.TerminationMapper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStore implements Serializable {

    /**
     * Assigned before the payments are parsed, because parsePayments receives this.settings.
     */
    public PaymentSettings settings;
    public List<PaymentOption> paymentOptions;
    public List<PayeeRecord> payees;

    public List<ScheduledPayment> scheduledPayments;
    public List<Batch> batches;
    public List<ScheduledPayment> scheduledPaymentsDue;

    public final Selection payFormatter;

    public final PaymentGroups groups;

    /**
     * Copies every option except the one keyed ACH_BATCH and keeps their order. Each option needs
     * a non-null id, since equals is called on its key.
     */
    public List<PaymentOption> getNonBatchPaymentOptions() {
        List<PaymentOption> payments = new ArrayList<>();
        for (PaymentOption paymentOption : paymentOptions) {
            if (!paymentOption.getOptionKey().equals("ACH_BATCH")) {
                payments.add(paymentOption);
            }
        }
        return payments;
    }

    public PaymentStore(JSONObject json) throws JSONException {
        // options is required, so a response without it throws JSONException. The three optBoolean
        // flags below default to false when absent.
        JSONObject options = json.getJSONObject("options");

        PaymentSettings settings = new PaymentSettings();
        settings.canCreatePayees = options.optBoolean("payee_management");

        settings.achUnbalancedEnabled = options.optBoolean("is_ach_unbalanced_enabled");
        settings.recurringWiresEnabled = options.optBoolean("is_recurring_wires_enabled");
        settings.recurringAchEnabled = options.optBoolean("is_recurring_ach_enabled");

        JSONArray originatingIdsArray;
        List<OriginatingId> originatingIds;
        JSONObject originatingIdJsonObject;
        OriginatingId originatingId;
        // originating_ids is optional; when it is absent the list stays empty. Each entry that is
        // present must carry all four keys, since getString and getBoolean throw JSONException on
        // a missing one.
        originatingIdsArray = options.optJSONArray("originating_ids");
        originatingIds = new ArrayList<>();

        if (originatingIdsArray != null) {
            for (int i = 0; i < originatingIdsArray.length(); i++) {


                originatingIdJsonObject = originatingIdsArray.getJSONObject(i);
                originatingId = new OriginatingId();

                originatingId.originatingId =
                        new Identifier(originatingIdJsonObject.getString("originating_identifier"));
                originatingId.name = originatingIdJsonObject.getString("originating_name");
                originatingId.achUseEnabled =
                        originatingIdJsonObject.getBoolean("is_ach_use_enabled");
                originatingId.wireUseEnabled =
                        originatingIdJsonObject.getBoolean("is_wire_use_enabled");
                originatingIds.add(originatingId);
            }
        }

        settings.originatingIds = originatingIds;


        List<FrequencyOption> frequencies = settings.frequencies = new FrequencyParser("id", "name")
                .parseOptions(options.optJSONArray("recurring_frequencies"));

        settings.recurringFrequencies = new ArrayList<>();

        // Splits the parsed frequencies: one-time ones become oneTimeOption, and the rest go to
        // recurringFrequencies in order. With several one-time options the last one wins; with
        // none, oneTimeOption stays null.
        for (FrequencyOption option : frequencies) {
            if (!option.oneTime) {
                settings.recurringFrequencies.add(option);
            } else {
                settings.oneTimeOption = option;
            }
        }

        // Server ids are mapped in place before the options are looked up below
        JSONArray terminateOptions = options.optJSONArray("recurring_terminateconditionoptions");
        if (terminateOptions != null) {
            for (int i = 0; i < terminateOptions.length(); i++) {
                JSONObject option = terminateOptions.getJSONObject(i);
                option.put("id", TerminationMapper.fromSami(option.getString("id")));
            }
        }

        List<TerminateCondition.TerminateOption> terminateOptionsResult = new ArrayList<>();
        KeyedRegistry terminateOptionsLookup =
                PaymentJsonParser.buildEnumLookup(TerminateCondition.TerminateOption.class);

        options.optJSONArray("recurring_terminateconditionoptions");

        if (terminateOptions != null) {
            // Walks the same array that the first loop rewrote, so each id is looked up in its
            // mapped form. An id with no registry entry is dropped. A match gets the server's name
            // as its label and is added, keeping the server's order.
            for (int i = 0; i < terminateOptions.length(); i++) {
                JSONObject optionJson = terminateOptions.getJSONObject(i);
                Identifier id = new Identifier(optionJson.getString("id"));

                TerminateCondition.TerminateOption option = (TerminateCondition.TerminateOption) terminateOptionsLookup.entries.get(id);
                if (option != null) {
                    option.label = optionJson.getString("name");
                }

                if (option != null) {
                    terminateOptionsResult.add(option);
                }
            }
        }
        settings.terminateOptions = terminateOptionsResult;

        // Both same-day flags use getBoolean, so unlike the flags above they must be present or
        // construction fails with JSONException.
        settings.sameDayAchCreditEnabled =
                options.getBoolean("is_same_day_ach_credit_enabled");

        settings.sameDayAchDebitEnabled =
                options.getBoolean("is_same_day_ach_debit_enabled");

        JSONArray currenciesJson = options.optJSONArray("currencies");

        List<Currency> currencies = new ArrayList<>();
        List<String> invalidCurrencies = new ArrayList<>();


        // Each entry must be a JSON string, or the cast throws. Codes that Currency.getInstance
        // rejects go to invalidCurrencies, and only recognised ones reach settings.currencies. For
        // example, ["USD", "DOLLAR"] yields one Currency, and "DOLLAR" is set aside.
        if (currenciesJson != null) {
            for (int i = 0; i < currenciesJson.length(); i++) {
                String currencyCode = (String) currenciesJson.get(i);

                Currency currency = null;

                try {
                    // Currency.getInstance throws for an unknown code and for null, and the catch
                    // turns either into a null currency.
                    currency = Currency.getInstance(currencyCode);
                } catch (Exception ignore) { }

                if (currency != null) {
                    currencies.add(currency);
                } else {
                    invalidCurrencies.add(currencyCode);
                }
            }
        }

        settings.currencies = currencies;

        // Set only after every settings field above is filled, since the payment parsing below
        // reads this.settings.
        this.settings = settings;

        JSONArray paymentArray;
        List<PaymentOption> paymentOptions;
        JSONObject paymentOptionJson;
        PaymentOption paymentOption;
        // paymentoptions is required, and each entry needs both id and name.
        paymentArray = json.getJSONArray("paymentoptions");
        paymentOptions = new ArrayList<>();


        for (int i = 0; i < paymentArray.length(); i++) {

            paymentOptionJson = paymentArray.getJSONObject(i);
            paymentOption = new PaymentOption();
            paymentOption.setOptionId(paymentOptionJson.getString("id"));
            paymentOption.name = paymentOptionJson.getString("name");
            paymentOptions.add(paymentOption);
        }

        this.paymentOptions = paymentOptions;


        JSONArray payeesArray;
        List<PayeeRecord> payeesRecords;
        // payees is required; PaymentJsonParser turns each entry into a PayeeRecord, in order.
        payeesArray = json.getJSONArray("payees");
        payeesRecords = new ArrayList<>();

        for (int i = 0; i < payeesArray.length(); i++) {
            payeesRecords.add(PaymentJsonParser.parsePaymentDetails(payeesArray.getJSONObject(i), true));
        }

        payees = payeesRecords;

        PaymentJsonParser.parsePayments(json.getJSONArray("scheduledpayments"), true, this.settings);


        // scheduledpayments and historypayments are both required. The flag passed is true for
        // scheduled entries and false for history entries.
        scheduledPayments = PaymentJsonParser.parsePayments(json.getJSONArray("scheduledpayments"), true, this.settings);
        // paymentsResult is the same list as scheduledPayments, so the addAll below extends
        // scheduledPayments itself.
        List<ScheduledPayment> paymentsResult = scheduledPayments;
        List<ScheduledPayment> historyPayments =
                PaymentJsonParser.parsePayments(json.getJSONArray("historypayments"), false, this.settings);
        paymentsResult.addAll(historyPayments);

        payFormatter = new Selection.Default();

        // batches is optional. Without it this constructor leaves batches null, so getBatches can
        // return null for a parsed store.
        if (json.has("batches")) {
            JSONArray batchesArray;
            List<Batch> batchesResult;
            Batch batch;
            batchesArray = json.getJSONArray("batches");
            batchesResult = new ArrayList<>();

            for (int i = 0; i < batchesArray.length(); i++) {
                batch = PaymentJsonParser.parseBatch(batchesArray.getJSONObject(i));
                batchesResult.add(batch);
            }
            batches = batchesResult;
        }

        // Every entry with statusId 1 counts as due, including appended history entries.
        scheduledPaymentsDue = new ArrayList<>();
        for (ScheduledPayment payment1 : scheduledPayments) {
            if (payment1.statusId == 1) {
                scheduledPaymentsDue.add(payment1);
            }
        }

        // settings.originatingIds is never null at this point, so the groups hold exactly the
        // parsed ids.
        groups = new PaymentGroups(this.settings.originatingIds);
    }

    public List<ScheduledPayment> getScheduledPayments() {
        // Read-only view of the live list. Writes through it throw UnsupportedOperationException,
        // while later changes to scheduledPayments still show through.
        return Collections.unmodifiableList(scheduledPayments);
    }

    public PaymentStore() {
        // settings.originatingIds is null here, and PaymentGroups replaces it with an empty list.
        // scheduledPaymentsDue starts as an empty list.
        settings = new PaymentSettings();
        scheduledPaymentsDue = new ArrayList<>();
        paymentOptions = new ArrayList<>();
        payees = new ArrayList<>();
        scheduledPayments = new ArrayList<>();
        batches = new ArrayList<>();
        payFormatter = new Selection.Default();
        groups = new PaymentGroups(settings.originatingIds);
    }

    public void load(JSONObject json,
                          KeyedRegistry<? extends Account> accountRegistry) throws
            ParseException,
            JSONException {
        // Both arrays are required and parsed against accountRegistry. History entries are
        // appended after the scheduled ones, and the combined list becomes the selection's items.
        List<app.payments.model.payment2.ScheduledPayment> paymentsResult =
                PaymentJsonParser.parseTaxForms(json.getJSONArray("scheduledpayments"), accountRegistry);
        List<app.payments.model.payment2.ScheduledPayment> historyPayments =
                PaymentJsonParser.parseTaxForms(json.getJSONArray("historypayments"), accountRegistry);
        paymentsResult.addAll(historyPayments);

        // The cast always succeeds, because payFormatter is final and both constructors assign a
        // Selection.Default. The existing items value must be non-null, since it is marked
        // stale before it is replaced.
        Selection.Default selection = (Selection.Default) payFormatter;
        selection.items.stale = true;
        selection.items = new CachedValue<>(paymentsResult);
        ((Selection.Default) payFormatter).selectedOptions = Collections.singletonList(new FederalTaxOption());

        // federal_tax_forms is optional. Without it, extras keeps whatever it held before, while
        // items and selectedOptions are replaced either way.
        if (json.getJSONObject("options").has("federal_tax_forms")) {
            JSONObject categories = json.getJSONObject("options").getJSONObject("federal_tax_forms");

            List<Biller> newCategories = new ArrayList<>(categories.length());

            for (String key : new JsonNameIterable(categories)) {
                // Each key names one category. put writes the key into that JSON object as "id"
                // before parsing, so a key "k1" yields a category parsed with id "k1".
                JSONObject value = categories.getJSONObject(key).put("id", key);
                newCategories.add(CategoryParser.parseCategory(value));

            }

            ((Selection.Default) payFormatter).extras = newCategories;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public List<Batch> getBatches() {
        return batches;
    }

    public PaymentSettings getSettings() {
        return settings;
    }

    /**
     * Returns the first option keyed ACH_BATCH. When none exists, each call builds a new "Batch
     * Payment" option with that key, and that option is not added to paymentOptions. Each stored
     * option needs a non-null id.
     */
    public PaymentOption getDefaultPaymentOption() {
        for (PaymentOption option : paymentOptions) {
            if (option.getOptionKey().equals("ACH_BATCH")) {
                return option;
            }
        }

        PaymentOption batchOption = new PaymentOption();
        batchOption.name = "Batch Payment";

        batchOption.setOptionId("ACH_BATCH");

        return batchOption;
    }

    public Selection getPayFormatter() {
        return payFormatter;
    }

    public PaymentGroups getGroups() {
        return groups;
    }

    public List<PayeeRecord> getPayees() {
        return payees;
    }

    public List<ScheduledPayment> getDueScheduledPayments() {
        // Returns the live list, which collectDueScheduledPayments appends to.
        return scheduledPaymentsDue;
    }

    /**
     * Appends on every call, so calling it twice adds the same entries again. Every item must be a
     * ScheduledPaymentImpl, and statusId 1 marks an item as due, as in the constructor.
     */
    public void collectDueScheduledPayments() {
        for (app.payments.model.payment2.ScheduledPayment sourcePayment : ((Selection.Default) payFormatter).items.value) {
            if (((ScheduledPaymentImpl) sourcePayment).index == 1) {
                // The wrapper holds only the source payment and isTaxPayment set to true; amount,
                // payee and every other field stay at their defaults.
                ScheduledPayment batchPayment = new ScheduledPayment();
                batchPayment.isTaxPayment = true;
                batchPayment.setSourcePayment(sourcePayment);
                scheduledPaymentsDue.add(batchPayment);
            }
        }
    }
}
