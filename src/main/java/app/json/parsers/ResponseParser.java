/*
 * Static helpers turn JSON from server responses into the app's model objects: transaction limits,
 * form screens, deposits, cards, setup sections, contact groups, transfers, scheduled payments,
 * account summaries and lookup options. Each method reads one object or array, copies values under
 * fixed key names, and returns a new model. The class keeps no state between calls. Optional
 * values are mostly read through isNull or opt* calls, so absent keys become null, false, zero, an
 * empty string or a fixed default, while keys read with get* must be present or the method throws
 * JSONException. parseCard reuses parseToggleOptions for its nested lists, parseScheduledPayments
 * reuses displayName, and buildLocationFeatureJson builds an object with the keys that
 * parseLocationFeature reads.
 */
package app.json.parsers;

import android.text.TextUtils;

import app.core.KeyedRegistry;
import app.payments.model.OptionItem;
import account.data.Account;
import app.account.model.SimpleAccount;
import app.payments.model.mailbox.Label;
import app.payments.model.mailbox.Mailbox;
import form.screen.FormButton;
import form.screen.FormQuestion;
import form.screen.FormScreen;
import e.g.f.l.ids.Identifier;
import app.locator.ContactGroup;
import app.locator.ContactOption;
import e.g.f.l.transfers.Recipient;
import e.g.f.l.transfers.Transfer;
import bank.payments.network.AchTransactionLimits;
import app.bank.client.model.options.NamedOption;
import account.api.Identifiable;
import account.api.Payee;
import account.api.Transaction;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import account.model.IdentifiedItem;
import account.model.PageState;
import account.model.Section;
import account.data.ScheduledPayment;
import app.res.Analytics;
import errors.EnumCaseError;
import text.format.DateFormats;
import text.format.MoneyFormats;
import app.util.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class to parse account-related JSON responses
 */
public class ResponseParser {

    /* JSON */

    /** Turns a JSONArray into a List of Labels. */
    public static ArrayList<Label> parseToggleOptions(JSONArray source) throws JSONException {
        // The list is presized to the array length and keeps the array's order; an empty array
        // yields an empty list, and any element that is not an object makes getJSONObject throw.
        ArrayList<Label> list = new ArrayList<>(source.length());

        for (int i = 0; i < source.length(); i++) {
            JSONObject json = source.getJSONObject(i);
            Label next = new Label();
            // "code" goes to name, "enabled" to the selected state and "displayLabel" to color; a
            // missing or JSON null value gives null for each of them.
            next.name = json.isNull("code") ? null : json.getString("code");
            next.setSelected(json.isNull("enabled") ? null : json.getBoolean("enabled"));
            next.color = json.isNull("displayLabel") ? null : json.getString("displayLabel");
            list.add(next);
        }

        return list;
    }

    /**
     * Creates an AchTransactionLimits object from the given JSONObject. Missing or null
     * fields are left null.
     */
    public static AchTransactionLimits parseAchLimits(JSONObject json) throws JSONException {
        // Every limit is stored as the string exactly as received, with no numeric parsing or
        // range check here.
        AchTransactionLimits limits = new AchTransactionLimits();
        // The same pairing holds for debit, credit and wire: the user key fills the amount limit,
        // the business key the per-day limit and the organization key the per-day amount limit.
        limits.debitAmountLimit = (json.isNull("ach_user_debit_transaction_limit"))
                ? null : json.getString("ach_user_debit_transaction_limit");
        limits.debitPerDayLimit = (json.isNull("ach_business_debit_transaction_limit"))
                ? null : json.getString("ach_business_debit_transaction_limit");
        limits.debitPerDayAmountLimit = (json.isNull("ach_organization_debit_transaction_limit"))
                ? null : json.getString("ach_organization_debit_transaction_limit");
        limits.creditPerDayLimit = (json.isNull("ach_business_credit_transaction_limit"))
                ? null : json.getString("ach_business_credit_transaction_limit");
        limits.creditAmountLimit = (json.isNull("ach_user_credit_transaction_limit"))
                ? null : json.getString("ach_user_credit_transaction_limit");
        limits.creditPerDayAmountLimit = (json.isNull("ach_organization_credit_transaction_limit"))
                ? null : json.getString("ach_organization_credit_transaction_limit");
        limits.wireAmountLimit = (json.isNull("wire_user_transaction_limit"))
                ? null : json.getString("wire_user_transaction_limit");
        limits.wirePerDayLimit = (json.isNull("wire_business_transaction_limit"))
                ? null : json.getString("wire_business_transaction_limit");
        limits.wirePerDayAmountLimit = (json.isNull("wire_organization_transaction_limit"))
                ? null : json.getString("wire_organization_transaction_limit");
        return limits;
    }

    /**
     * Builds one form screen; "title" and "questions" are required and throw JSONException when
     * absent, while every other key falls back to null or a fixed default.
     */
    public static FormScreen parseEForm(JSONObject json) throws JSONException {
        FormScreen screen = new FormScreen();

        screen.title = json.getString("title");
        // A missing or null template id gives page number 0.
        screen.pageNumber = json.isNull("template_id") ? 0 : json.getInt("template_id");

        // getJSONArray throws JSONException when "questions" is absent or not an array.
        JSONArray questionsForScreen = json.getJSONArray("questions");
        ArrayList<FormQuestion> questions = null;
        if (questionsForScreen != null) {
            questions = new ArrayList<>(questionsForScreen.length());
            for (int i = 0; i < questionsForScreen.length(); i++) {
                JSONObject questionJSON = questionsForScreen.getJSONObject(i);
                // Each question object is parsed by the FormQuestion constructor, so its own field
                // rules live there; questions keep the array's order.
                FormQuestion question = new FormQuestion(questionJSON);

                questions.add(question);
            }
        }
        screen.questions = questions;

        // Buttons are optional: optJSONArray returns null for a missing or non-array value, and
        // screen.buttons then stays null rather than becoming an empty list.
        JSONArray buttonsForScreen = json.optJSONArray("buttons");
        ArrayList<FormButton> buttons = null;
        if (buttonsForScreen != null) {
            buttons = new ArrayList<>(buttonsForScreen.length());
            for (int i = 0; i < buttonsForScreen.length(); i++) {
                JSONObject buttonJSON = buttonsForScreen.getJSONObject(i);
                FormButton button = new FormButton(buttonJSON);

                buttons.add(button);
            }
        }
        screen.buttons = buttons;

        screen.subtitle = json.isNull("subtitle") ? null : json.getString("subtitle");
        screen.iconUrl = json.isNull("titleimage") ? null : json.getString("titleimage");
        screen.type = json.isNull("type_to_send") ? null : json.getString("type_to_send");
        // A missing or null version gives 1.
        screen.timeoutSeconds = json.isNull("eform_version") ? 1 : json.getInt("eform_version");
        // A missing or null flag counts as true, and so does "Y" in any case; for example "y"
        // gives true and "N" gives false.
        screen.isFinal = json.isNull("cancelable") || json.getString("cancelable").equalsIgnoreCase("Y");

        return screen;
    }

    /**
     * Builds one transaction per element from its nested "rdc" object, which each element must
     * contain, and links it to the first entry of accounts that matches.
     */
    public static List<app.payments.model.transaction.Transaction> parseRdcDeposits(JSONArray arr, List<app.account.model.Transaction> accounts) throws JSONException, ParseException {
        List<app.payments.model.transaction.Transaction> deposits = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject element = arr.getJSONObject(i);
            JSONObject json = element.getJSONObject("rdc");

            app.payments.model.transaction.Transaction tx = new app.payments.model.transaction.Transaction();
            tx.id = Analytics.optStringOrNull(json, "transaction_id");
            // Amount and date are parsed only when present and non-null; otherwise they stay null.
            tx.amount = json.isNull("amount4display") ? null : MoneyFormats.parseDecimal(json.getString("amount4display"));
            tx.date = json.isNull("rdcdate") ? null : DateFormats.parseDate(json.getString("rdcdate"));
            tx.description = json.isNull("status") ? null : json.getString("status");
            // The formatted account id is stored as memo and also serves as the name used for the
            // fallback match below.
            tx.memo = json.isNull("accountIDFormatted") ? null : json.getString("accountIDFormatted");
            String accountNumber = json.isNull("accountnumber") ? null : json.getString("accountnumber");

            String nickname = tx.memo;

            // A non-empty account number is matched exactly against accountNumber and the first
            // hit wins; the nickname fallback runs only when the number is null or empty, so a
            // present but unmatched number leaves tx.account unset even when the nickname would
            // match.
            if (accountNumber != null && !TextUtils.isEmpty(accountNumber)) {
                for (app.account.model.Transaction account : accounts) {
                    if (accountNumber.equals(account.accountNumber))
                    {
                        tx.account = account;
                        break;
                    }
                }
            } else if (nickname != null) {
                // try to fallback and match on name
                for (app.account.model.Transaction account : accounts) {
                    // Nickname matching is exact, case-sensitive equality, and the first matching
                    // account wins.
                    if (nickname.equals(account.nickname)) {
                        tx.account = account;
                        break;
                    }
                }
            }

            // A deposit with no matching account is still added to the result.
            deposits.add(tx);
        }

        return deposits;
    }

    /**
     * Creates a Mailbox from a single card JSONObject.
     */
    public static Mailbox parseCard(JSONObject json) throws JSONException {
        // The JSON keys differ from the model field names, so this mapping is the only link
        // between them.
        Mailbox card = new Mailbox();
        card.id = json.isNull("cardnumber") ? null : json.getString("cardnumber");
        card.email = json.isNull("cardIDFormatted") ? null : json.getString("cardIDFormatted");
        card.subtitle = json.isNull("card_03_on") ? null : json.getString("card_03_on");
        card.title = json.isNull("card_03_off") ? null : json.getString("card_03_off");

        // Each flag falls back to false when its key is missing or its value cannot be read as a
        // boolean.
        card.hidden = json.optBoolean("card_status", false);
        card.hasUnread = json.optBoolean("is_toggleable", false);
        card.enabled = json.optBoolean("is_locked", false);

        // A missing or non-array "options" value produces no tag entries, so tagsByName becomes an
        // empty map rather than null.
        JSONArray toggles = json.optJSONArray("options");
        List<Mailbox.TagEntry> entries = new ArrayList<>();

        if (toggles != null) {
            for (int i = 0; i < toggles.length(); i++) {
                String name = toggles.getString(i);
                String stateKey = null;

                // Three option names read their state from a different key, for example
                // "dailyAtmLimitToggle" reads "incATM"; the other listed names and any unknown
                // name read their state under their own name.
                switch (name) {
                    case "dailyAtmLimitToggle":
                        stateKey = "incATM";
                        break;
                    case "dailyPosLimitToggle":
                        stateKey = "incPOS";
                        break;
                    case "foreignTransactionsToggle":
                        stateKey = "fgnUse";
                        break;
                    case "filterMerchantTypes":
                        stateKey = "filterMerchantTypes";
                        break;
                    case "filterTransactionTypes":
                        stateKey = "filterTransactionTypes";
                        break;
                    case "filterTransactionAmount":
                        stateKey = "filterTransactionAmount";
                        break;
                    default:
                        stateKey = name;
                        break;
                }

                // only options whose key is present become entries
                Mailbox.TagEntry tag = !json.has(stateKey) ? null : new Mailbox.TagEntry(name,
                        json.optBoolean(stateKey), json.optBoolean(StringUtils.concat(name, "_locked")));

                // An entry's state flag comes from optBoolean, so a present but non-boolean value
                // counts as false; its lock flag is read under the option name joined with
                // "_locked", not under the state key, so "dailyPosLimitToggle" reads "incPOS" and
                // "dailyPosLimitToggle_locked".
                if (tag != null) {
                    entries.add(tag);
                }
            }
        }

        // LinkedHashMap keeps the options' array order; a repeated option name keeps its first
        // position but ends up holding the later entry's flags.
        LinkedHashMap<String, Mailbox.TagEntry> map = new LinkedHashMap<>(entries.size());
        for (Mailbox.TagEntry entry : entries) {
            map.put(entry.name, entry);
        }

        card.tagsByName =  map;
        // Both lists are null, not empty, when their key is missing or null; a present value that
        // is not an array makes getJSONArray throw.
        card.inboxItems = json.isNull("allowedMerchantTypes") ? null
                : parseToggleOptions(json.getJSONArray("allowedMerchantTypes"));
        card.archivedItems = json.isNull("allowedTransactionTypes") ? null
                : parseToggleOptions(json.getJSONArray("allowedTransactionTypes"));

        card.iconUrl = json.isNull("transactionLimit")
                ? null
                : json.getString("transactionLimit");

        // A missing limit becomes "0", and a decimal limit keeps only the text before its first
        // dot, so "250.75" becomes "250" and ".5" becomes an empty string.
        if (card.iconUrl == null) {
            card.iconUrl = "0";
        } else if (card.iconUrl.contains(".")) {
            card.iconUrl=card.iconUrl.split("\\.",2)[0];
        }

        card.description = json.isNull("transactionLimitMax")
                ? null
                : json.getString("transactionLimitMax");

        // A missing maximum becomes "3000"; decimals are cut, not rounded, so "99.99" becomes "99"
        // and "1500.00" becomes "1500".
        if(card.description == null){
            card.description= "3000";
        }else if (card.description.contains(".")) {
            card.description=card.description.split("\\.",2)[0];
        }

        return card;
    }

    /**
     * Turns the "hrt" entry of the given JSONObject into a Section containing
     * information needed for HRT setup.
     */
    public static Section parseWeldaZoInfo(JSONObject json) throws JSONException {
        // The "hrt" object, its "hrt_methods" array and its "hrt_hard_token" object are all
        // required, and a missing one throws JSONException.
        JSONObject hrt = json.getJSONObject("hrt");

        List<IdentifiedItem> methods = new ArrayList<>();
        JSONArray available = hrt.getJSONArray("hrt_methods");

        for (int i = 0; i < available.length(); i++) {
            JSONObject method = available.getJSONObject(i);

            // A method without a type aborts the whole parse with IllegalStateException, which is
            // unchecked and is not a JSONException.
            String type = Analytics.optStringOrNull(method, "type");

            if (type == null) {
                throw new IllegalStateException("Invalid method provided by server");
            }

            IdentifiedItem item = new IdentifiedItem(type);
            // For any type other than "hard_token", "options" holds the name of another array
            // inside the hrt object; for example options "x_list" makes the method's tags the
            // strings of hrt's "x_list" array, which must exist.
            String options = Analytics.optStringOrNull(method, "options");

            // hard_token has no options list; every other method names its list under "options"
            if (!type.equals("hard_token")) {
                List<String> indices = new ArrayList<>();

                JSONArray opts = hrt.getJSONArray(options);

                for (int j = 0; j < opts.length(); j++) {
                    indices.add(opts.getString(j));
                }

                // Tags are assigned only here, so this method never sets them on a hard_token
                // item.
                item.tags = indices;
            }

            // Methods keep the order in which the server listed them.
            methods.add(item);
        }

        JSONObject hard = hrt.getJSONObject("hrt_hard_token");

        PageState state = new PageState();
        // optInt gives 0 for a missing count; the credential count goes to pageIndex and the
        // invalid attempt count to the page count.
        state.pageIndex = hard.optInt("credential_count");
        state.setPageCount(hard.optInt("invalid_attempts"));
        state.token = Analytics.optStringOrNull(hard, "hard_token_user");
        state.complete = hard.optBoolean("hard_token_self_registration_enabled");

        Section section = new Section(state, methods);
        section.label = Analytics.optStringOrNull(hrt, "hrt_intent");

        return section;
    }

    /**
     * Converts a location feature JSONObject into a ContactGroup. Each entry of
     * "location_feature_items" becomes a ContactOption of the given kind.
     */
    public static ContactGroup parseLocationFeature(JSONObject json, ContactOption.ContactKind kind) throws JSONException {
        ContactGroup contact = new ContactGroup();
        contact.label = Analytics.optStringOrNull(json, "name");

        // A missing or non-array items value gives an empty option list rather than null.
        JSONArray items = json.optJSONArray("location_feature_items");
        List<ContactOption> list;

        if (items == null) {
            list = new ArrayList<>();
        } else {
            int length = items.length();
            list = new ArrayList<>(length);

            for (int i = 0; i < length; i++) {
                JSONObject item = items.getJSONObject(i);
                ContactOption option = new ContactOption();
                String key;

                // the value key depends on the kind's position in ContactKind
                switch (kind.ordinal()) {
                    case 0:
                        key = "email";
                        break;
                    case 1:
                        key = "number";
                        break;
                    case 2:
                        key = "value";
                        break;
                    default: throw new EnumCaseError(kind);
                }

                option.kind = kind;
                OptionItem.SimpleOptionItem delegate = new OptionItem.SimpleOptionItem();
                // Each item must have "name" and the key chosen above, or getString throws
                // JSONException.
                delegate.label = item.getString("name");
                delegate.value = item.getString(key);
                option.delegate = delegate;

                list.add(option);
            }
        }

        contact.options = list;
        return contact;
    }

    /**
     * Each transfer needs "id", "amount" and "start_date"; a missing one throws JSONException and
     * no list is returned for the whole array.
     */
    public static List<ScheduledPayment> parseTransfers(JSONArray array) throws JSONException {
        List<ScheduledPayment> transfers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ScheduledPayment transfer = new ScheduledPayment();

            transfer.id = new Identifier(json.getString("id"));
            transfer.displayName = Analytics.optStringOrNull(json, "from_account_id");

            transfer.category =  Analytics.optStringOrNull(json, "from_account_formatted");
            transfer.memo = Analytics.optStringOrNull(json, "to_account_id");
            transfer.label = Analytics.optStringOrNull(json, "to_account_formatted");
            transfer.setMinimumAmount(MoneyFormats.parseDecimal(json.getString("amount")));
            // The percentage is read as plain decimal text by the BigDecimal constructor, which
            // throws NumberFormatException for text it cannot parse; a missing or null value
            // leaves the maximum null.
            transfer.setMaximumAmount(json.isNull("percentage") ? null : new BigDecimal(json.getString("percentage")));

            transfer.setNextDate(DateFormats.parseDate(json.getString("start_date")));
            transfer.statusText = Analytics.optStringOrNull(json, "status");
            transfer.setNote(Analytics.optStringOrNull(json, "description"));
            json.optBoolean("is_pending");
            transfer.repeating= json.optBoolean("is_recurring");
            transfer.editable = json.optBoolean("can_edit");
            transfer.deleted = json.optBoolean("can_delete");
            transfer.payeeName = Analytics.optStringOrNull(json, "type");

            // When "recurring_exception" is null or empty, the value of "frequency_option" is used
            // instead, so a non-empty exception always takes precedence.
            String frequency = Analytics.optStringOrNull(json, "recurring_exception");
            if (frequency == null || frequency.isEmpty()) {
                frequency = Analytics.optStringOrNull(json, "frequency_option");
            }

            transfer.setSourceName(frequency);
            transfer.terminateTypeId = Analytics.optStringOrNull(json, "recurrence_option");
            // The occurrence count stays a string, and it is null when the key is missing or JSON
            // null.
            transfer.occurrenceCount = json.isNull("recurrence_count") ? null : json.optString("recurrence_count");

            // The end date is parsed only when present and non-null.
            transfer.terminateDate = json.isNull("end_date") ? null : DateFormats.parseDate(json.getString("end_date"));
            transfers.add(transfer);
        }

        return transfers;
    }

    /**
     * Builds one transaction per element and resolves its payee and source account through the
     * registries by id, creating a local payee or account from the row's own fields when the
     * lookup misses.
     */
    public static List<Transaction> parseScheduledPayments(JSONArray array, KeyedRegistry<Payee> thirdParties, KeyedRegistry<Identifiable> internalAccounts, KeyedRegistry<? extends app.account.model.Account> accounts) throws JSONException {
        List<Transaction> transactions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Transaction.TransactionData data = new Transaction.TransactionData();

            // "id", "amount" and "date" are required; a missing one throws JSONException.
            String transId = json.getString("id");
            data.setTransactionId(new Identifier(transId));
            data.amount = MoneyFormats.parseDecimal(json.getString("amount"));
            data.memo = Analytics.optStringOrNull(json, "memo");
            data.startDate = DateFormats.parseDate(json.getString("date"));
            // optString gives an empty string when "status" is missing.
            data.description = json.optString("status");
            FrequencyOption.FrequencyOptionBuilder builder = null;
            // A missing frequency reads as an empty string and falls to the default branch with id
            // "Error"; only "OneTime" sets oneTime to true, and Quarterly, Every2Weeks and OneTime
            // get display names that differ from their ids.
            switch (json.optString("frequency")) {
                case "Daily": {
                    NamedItem.NamedItemBuilder item = new NamedItem.NamedItemBuilder();
                    item.itemId = new Identifier("Daily");
                    item.itemName = "Daily";
                    builder = new FrequencyOption.FrequencyOptionBuilder(item);
                    builder.oneTime = false;
                    break;
                }
                case "Weekly": {
                    NamedItem.NamedItemBuilder item = new NamedItem.NamedItemBuilder();
                    item.itemId = new Identifier("Weekly");
                    item.itemName = "Weekly";
                    builder = new FrequencyOption.FrequencyOptionBuilder(item);
                    builder.oneTime = false;
                    break;
                }
                case "Monthly": {
                    NamedItem.NamedItemBuilder item = new NamedItem.NamedItemBuilder();
                    item.itemId = new Identifier("Monthly");
                    item.itemName = "Monthly";
                    builder = new FrequencyOption.FrequencyOptionBuilder(item);
                    builder.oneTime = false;
                    break;
                }
                case "Annually": {
                    NamedItem.NamedItemBuilder item = new NamedItem.NamedItemBuilder();
                    item.itemId = new Identifier("Annually");
                    item.itemName = "Annually";
                    builder = new FrequencyOption.FrequencyOptionBuilder(item);
                    builder.oneTime = false;
                    break;
                }
                case "Quarterly": {
                    NamedItem.NamedItemBuilder item = new NamedItem.NamedItemBuilder();
                    item.itemId = new Identifier("Quarterly");
                    item.itemName = "Every Three Months";
                    builder = new FrequencyOption.FrequencyOptionBuilder(item);
                    builder.oneTime = false;
                    break;
                }
                case "Every2Weeks": {
                    NamedItem.NamedItemBuilder item = new NamedItem.NamedItemBuilder();
                    item.itemId = new Identifier("Every2Weeks");
                    item.itemName = "Every Two Weeks";
                    builder = new FrequencyOption.FrequencyOptionBuilder(item);
                    builder.oneTime = false;
                    break;
                }
                case "OneTime": {
                    NamedItem.NamedItemBuilder item = new NamedItem.NamedItemBuilder();
                    item.itemId = new Identifier("OneTime");
                    item.itemName = "One Time";
                    builder = new FrequencyOption.FrequencyOptionBuilder(item);
                    builder.oneTime = true;
                    break;
                }
                default: {
                    NamedItem.NamedItemBuilder item = new NamedItem.NamedItemBuilder();
                    item.itemId = new Identifier("Error");
                    item.itemName = "Error";
                    builder = new FrequencyOption.FrequencyOptionBuilder(item);
                    builder.oneTime = false;
                    break;
                }
            }
            // Every branch, the default included, assigns builder, so it is never null here.
            data.frequencyOption = new FrequencyOption(builder);

            data.recurring = json.optBoolean("isActive");
            data.setReference(json.optString("referenceNumber"));
            // optString returns an empty string for a missing key, so the end date is parsed only
            // when its text is non-empty.
            if (!TextUtils.isEmpty(json.optString("endDate"))) {
                data.endDate = DateFormats.parseDate(json.optString("endDate"));
            }
            if (!TextUtils.isEmpty(json.optString("count"))) {
                // Integer.parseInt throws NumberFormatException for a non-numeric count, which is
                // not a JSONException.
                data.frequency = Integer.parseInt(json.optString("count"));
            }
            TerminateCondition condition;
            // An end date wins over a count, for example an end date plus count "5" gives
            // END_DATE; without an end date a non-zero count gives NUMBER, and a count of "0" or
            // no count gives NONE.
            if (data.getEndDate() != null) {
                condition = new TerminateCondition(TerminateCondition.TerminateOption.END_DATE, data.getEndDate());
            } else if (data.getFrequency() != 0) {
                Integer count = data.getFrequency();
                condition = new TerminateCondition(TerminateCondition.TerminateOption.NUMBER, count);
            } else {
                condition = new TerminateCondition(TerminateCondition.TerminateOption.NONE, null);
            }

            FrequencyOption option = data.frequencyOption;
            data.schedule = new FrequencySchedule(option, condition);

            String payeeKey = json.optString("payeeId");
            Identifier payId = new Identifier(payeeKey);
            // The registry key is built from "payeeId", which reads as an empty string when
            // missing.
            Payee payee = thirdParties.entries.get(payId);

            // When the payee is not registered, one is built from this row; "firstName" and
            // "lastName" are then required, both here and inside displayName.
            if (payee == null) {
                payee = new Payee.PayeeData();

                ((Payee.PayeeData)payee).phone = json.optString("nickname");
                ((Payee.PayeeData)payee).firstName = json.getString("firstName");
                ((Payee.PayeeData)payee).email = json.getString("lastName");
                ((Payee.PayeeData)payee).address = displayName(json);
                ((Payee.PayeeData)payee).accountNumber = json.optString("accountTo");

                // The internal account is resolved only when "accountType" exists, using its value
                // as the key into internalAccounts.
                if (json.has("accountType")) {
                    String accountName = json.getString("accountType");
                    Identifier accountId = new Identifier(accountName);
                    Identifiable account = internalAccounts.entries.get(accountId);
                    ((Payee.PayeeData)payee).account = account;
                }

                String junkPayeeKey = json.getString("id");
                ((Payee.PayeeData)payee).id = new Identifier(junkPayeeKey);
                // The payee id ends up as the row's "payeeId", or empty when that key is missing,
                // because this assignment runs after the one taken from "id".
                String payeeKey2 = json.optString("payeeId");
                ((Payee.PayeeData)payee).id = new Identifier(payeeKey2);
            }

            data.payee = payee;

            // "accountFromId" is required; it is the registry key and, when the lookup misses, the
            // account number of a new SimpleAccount with no nickname.
            String fromAccountKey = json.getString("accountFromId");
            Identifier fromId = new Identifier(fromAccountKey);
            app.account.model.Account from = accounts.entries.get(fromId);

            if (from == null) {
                from = new SimpleAccount();
                ((SimpleAccount)from).setAccountNumber(json.getString("accountFromId"));
                ((SimpleAccount)from).setNickname(null);
            }
            data.account = from;

            transactions.add(data);
        }

        return transactions;
    }

    /**
     * Each summary requires a "balances" array whose strings are parsed in order into decimals;
     * "is_loan" sets eligible and gives false when missing.
     */
    public static ArrayList<Account> parseAccountSummaries(JSONArray array) throws JSONException {
        ArrayList<Account> accounts = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Account account = new Account();
            account.accountNumber = Analytics.optStringOrNull(json, "account_id");
            account.type = Analytics.optStringOrNull(json, "account_formatted");
            account.name = Analytics.optStringOrNull(json, "account_nickname");

            Analytics.optStringOrNull(json, "account_category");
            account.eligible = json.optBoolean("is_loan");
            ArrayList<BigDecimal> balances = new ArrayList<>();
            JSONArray balancesJSON = json.getJSONArray("balances");

            for (int j = 0; j < balancesJSON.length(); j++) {
                BigDecimal balance = MoneyFormats.parseDecimal(balancesJSON.getString(j));
                balances.add(balance);
            }

            account.balances = balances;
            accounts.add(account);
        }

        return accounts;
    }

    /**
     * Appends to transfers without clearing it, in array order.
     */
    public static void fillLookupItems(List<Transfer> transfers, JSONArray array,
                                       Map<String, Recipient> payees,
                                       boolean filterAccount) throws JSONException {
        // Every element must be an object; it is parsed by the Transfer constructor, which gets
        // payees and filterAccount unchanged, and existing entries of transfers are kept.
        for (int i = 0; i < array.length(); i++) {
            transfers.add(new Transfer(array.getJSONObject(i), payees, filterAccount));
        }
    }

    /**
     * "firstName" and "lastName" are required even when a nickname is present, because both are
     * read before the nickname check.
     */
    public static String displayName(JSONObject card) throws JSONException {
        String firstName = card.getString("firstName");
        String lastName = card.getString("lastName");
        String nickname = card.optString("nickname");
        // A non-empty nickname wins; otherwise first name F and last name L give "F L", joined by
        // one space.
        return TextUtils.isEmpty(nickname) ? StringUtils.concat(firstName, " ", lastName) : nickname;
    }

    /**
     * Wraps the array stored under the source key into the shape parseLocationFeature reads;
     * putting a null value removes any mapping in org.json, so the result has no "name" key.
     */
    public static JSONObject buildLocationFeatureJson(JSONObject json, String source) throws JSONException {
        JSONObject featureJson = new JSONObject();
        featureJson.put("name", null);
        featureJson.put("location_feature_items", json.getJSONArray(source));
        return featureJson;
    }

    /**
     * Generates a NamedOption from the given JSONObject, taking the id from "id" or "name"
     * and the label from "label" or "description".
     *
     * @param json A JSONObject parsed in a lookup request.
     *
     * @return The NamedOption created.
     */
    public static NamedOption parseNamedOption(JSONObject json) throws JSONException {
        // "id" is checked before "name", and has is true for any present key, so an object
        // carrying both takes its id from "id".
        NamedOption option = new NamedOption();
        String id = json.has("id")
                ? json.getString("id")
                : json.has("name")
                ? json.getString("name")
                : null;
        if (id == null) {
            // The message carries the whole object's text to show which response lacked both keys.
            throw new JSONException("Object must have \"id\" or \"name\"! The shameful object in question: " + json.toString());
        }
        option.id = id;

        // The label follows the same rule, with "label" preferred over "description".
        String label = json.has("label")
                ? json.getString("label")
                : json.has("description")
                ? json.getString("description")
                : null;
        if (label == null) {
            throw new JSONException("Object must have \"label\" or \"description\"! The shameful object in question: " + json.toString());
        }
        option.name = label;

        return option;
    }
}
