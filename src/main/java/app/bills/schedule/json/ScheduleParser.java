/*
 * Turns a JSON array of scheduled transfers into TransactionBuilder objects, one per entry, in
 * array order. parseSchedules reads ids, amount, flags and dates, and resolves both accounts
 * through resolveAccount. For recurring entries it builds a FrequencySchedule from either the
 * recurring_exception id or the frequency_option string plus its display text. That display text
 * comes from a static cache of options, gathered from the accounts' attachments on first need and
 * shared by every later call.
 */
package app.bills.schedule.json;

import android.text.TextUtils;
import android.util.Pair;

import app.account.model.Account;
import app.account.model.Transaction;
import app.bills.schedule.TransactionBuilder;
import app.core.KeyedRegistry;
import app.res.Analytics;
import app.res.PairFactory;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencyParser;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.MapBuildStep;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import e.g.f.l.ids.Identifier;
import text.format.DateFormats;
import text.format.MoneyFormats;

import rx.Observable;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleParser {

    /**
     * Parses recurrence_count and is created once at class load with the locale from
     * Analytics.getLocale. Being an integer instance, it keeps only the integer part, so "3.5"
     * yields 3.
     */
    public static final NumberFormat integerFormat = NumberFormat.getIntegerInstance(Analytics.getLocale());

    /**
     * Option registry keyed by Identifier. It is null until the first recurring entry without
     * recurring_exception builds it, and is then kept for all later calls.
     */
    public static KeyedRegistry<FrequencyOption> cache;

    /**
     * An entry lacking schedule_id, id or start_date, or a recurring one lacking frequency_option,
     * makes getString throw JSONException and aborts the whole parse. An unparseable
     * recurrence_count throws ParseException.
     */
    public static ArrayList<TransactionBuilder> parseSchedules(JSONArray json, Map<String, ? extends Account> accounts, Map<String, ? extends Account> otherAccounts) throws ParseException, JSONException {

        final ArrayList<TransactionBuilder> items = new ArrayList<>();

        for (int x = 0; x < json.length(); x++) {

            final JSONObject entry = json.getJSONObject(x);

            final TransactionBuilder item = new TransactionBuilder();
            // These hold the schedule and entry ids, not account numbers; scheduleId below stores
            // the same schedule_id again as a string.
            item.fromAccountId = new Identifier(entry.getString("schedule_id"));

            item.toAccountId = new Identifier(entry.getString("id"));

            // amount stays null when optStringOrNull gives null; otherwise MoneyFormats parses it
            // to a BigDecimal.
            final String amount = Analytics.optStringOrNull(entry, "amount");
            if (amount != null) {
                item.amount = MoneyFormats.parseDecimal(amount);
            }

            final String toAccountNumber = Analytics.optStringOrNull(entry, "to_account_id");

            // Each callable is passed unevaluated; resolveAccount calls it only to get its
            // formatted lookup key and fallback text.
            item.fromAccount = resolveAccount(Analytics.optStringOrNull(entry, "from_account_id"), new FromAccountCallable(entry), accounts, otherAccounts);
            item.toAccount = resolveAccount(toAccountNumber, new ToAccountCallable(entry), accounts, otherAccounts);


            item.status = Analytics.optStringOrNull(entry, "status");
            item.pending = entry.optBoolean("is_pending");
            item.editable = entry.optBoolean("can_edit");
            item.deletable = entry.optBoolean("can_delete");
            // This raw flag decides whether recurrence is parsed, but setRecurrence later
            // recomputes recurring from the parsed frequency.
            item.recurring = entry.optBoolean("is_recurring");
            item.scheduleId = Analytics.optStringOrNull(entry, "schedule_id");
            item.type = Analytics.optStringOrNull(entry, "type");

            item.startDate = DateFormats.parseDate(entry.getString("start_date"));

            // Recurrence information
            if (item.recurring) {

                FrequencyOption frequency;

                // A non-empty recurring_exception wins over frequency_option. It becomes both the
                // id and the name of a non-one-time option, with no cache lookup.
                final String id = Analytics.optStringOrNull(entry, "recurring_exception");
                if ((id != null) && !id.isEmpty()) {

                    final NamedItem.NamedItemBuilder itemBuilder = new NamedItem.NamedItemBuilder();
                    itemBuilder.itemId = new Identifier(id);
                    itemBuilder.itemName = id;
                    final FrequencyOption.FrequencyOptionBuilder builder = new FrequencyOption.FrequencyOptionBuilder(itemBuilder);
                    builder.oneTime = false;
                    frequency = new FrequencyOption(builder);
                } else {

                    // frequency_option is required on this path. It is packed with its description
                    // into a small JSON object, under the same key names FrequencyParser is given
                    // below.
                    final String option = entry.getString("frequency_option");
                    final JSONObject entryJson = new JSONObject();
                    entryJson.put("name", option);

                    // The cache is filled from the first accounts map seen. Transaction values are
                    // flattened into their attachments, de-duplicated by itemId and collected by
                    // MapBuildStep. Later calls with other maps reuse it.
                    if (cache == null) {

                        // On-demand caching
                        cache = (KeyedRegistry) rx.Observable.from(accounts.values()).ofType(Transaction.class).flatMap(new ItemsFlattener()).distinct(new AccountFromEntry()).compose(new MapBuildStep()).toBlocking().first();
                    }

                    // Maps the option string to its cached option, drops a missing one, then takes
                    // its itemName. firstOrDefault returns the raw option string when nothing is
                    // left.
                    final rx.observables.BlockingObservable lookup = rx.Observable.just(option).map(new CachedAccountLookup()).filter(new NonNullFilter()).map(new EntryNameExtractor()).toBlocking();
                    String description = (String) lookup.firstOrDefault(option);

                    // A non-null recurring_frequency4display always overrides the cached or raw
                    // name.
                    if (! entry.isNull("recurring_frequency4display")) {
                        description = entry.optString("recurring_frequency4display");
                    }

                    entryJson.put("description", description);

                    final FrequencyOption.FrequencyOptionBuilder builder = new FrequencyParser("name", "description").parseOption(entryJson);
                    frequency = new FrequencyOption(builder);
                }

                final String count = Analytics.optStringOrNull(entry, "recurrence_count");
                final String date = Analytics.optStringOrNull(entry, "end_date");

                Object terminateDate = null;
                TerminateCondition.TerminateOption terminateOption = TerminateCondition.TerminateOption.NONE;
                // A count takes priority over an end date. Count "12" gives NUMBER with the Number
                // 12; only end_date gives END_DATE with a Date; neither gives NONE with null.
                if (!TextUtils.isEmpty(count)) {
                    terminateOption = TerminateCondition.TerminateOption.NUMBER;
                    terminateDate = integerFormat.parse(count);
                } else if (!TextUtils.isEmpty(date)) {
                    terminateOption = TerminateCondition.TerminateOption.END_DATE;
                    terminateDate = DateFormats.parseDate(date);
                }

                final TerminateCondition terminateCondition = new TerminateCondition(terminateOption, terminateDate);

                item.setRecurrence(new FrequencySchedule(frequency, terminateCondition));
            }

            item.description = Analytics.optStringOrNull(entry, "description");
            items.add(item);
        }
        return items;
    }

    /**
     * Resolution order, stopping at the first non-null result: registry by accountNumber,
     * dvaRegistry by accountNumber, dvaRegistry by the formatted string, then a new
     * FormattedAccount of that string. The last step can't be null, so an account is always
     * returned unless json throws.
     */
    public static Account resolveAccount(String accountNumber, Callable<String> json, Map<String, ? extends Account> registry, Map<String, ? extends Account> dvaRegistry) {

        // zip pairs maps and keys by position: (registry, number), (dvaRegistry, number),
        // (dvaRegistry, formatted). Each fromCallable calls json on subscription, so the formatted
        // string may be read twice.
        final rx.observables.BlockingObservable pipeline = rx.Observable.zip(rx.Observable.just(registry, dvaRegistry, dvaRegistry), rx.Observable.just(accountNumber, accountNumber).concatWith(rx.Observable.fromCallable(json)), new PairFactory()).map(new rx.functions.Func1() {

            @Override
            public Object call(Object arg) {

                // Each pair's map is queried with its key. A miss yields null, which the predicate
                // given to first skips.
                final Pair<Map<Object, Account>, Object> item = (Pair) arg; return item.first.get(item.second);
            }
        }).concatWith(rx.Observable.fromCallable(json).map(new rx.functions.Func1() {

            @Override
            public Object call(final Object arg) {

                return new FormattedAccount((String) arg);
            }
        })).toBlocking();

        return (Account) pipeline.first(new rx.functions.Func1() {

            @Override
            public Object call(Object o) {

                return o != null;
            }
        });
    }

    /**
     * Fallback account that only carries the formatted account string.
     */
    public static final class FormattedAccount implements Account {

        public final String formattedNumber;

        public FormattedAccount(final String formattedNumber) {

            super();

            this.formattedNumber = formattedNumber;
        }

        @Override
        public String getAccountNumber() {

            // Only getNickname, getName and getCurrency answer; the account number and both
            // balances throw, so callers must not read them from a fallback account.
            throw new UnsupportedOperationException("this implementation only implements Account#getFormattedAccount()");
        }

        @Override
        public String getName() {

            return "";
        }

        @Override
        public String getNickname() {

            // The nickname carries the formatted account string, which is empty when the entry had
            // none.
            return formattedNumber;
        }

        @Override
        public BigDecimal getAvailableBalance() {

            throw new UnsupportedOperationException("this implementation only implements Account#getFormattedAccount()");
        }

        @Override
        public String getCurrency() {

            return null;
        }

        @Override
        public BigDecimal getCurrentBalance() {

            throw new UnsupportedOperationException("this implementation only implements Account#getFormattedAccount()");
        }
    }
}
