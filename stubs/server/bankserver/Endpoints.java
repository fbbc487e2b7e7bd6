/*
 * A stand-in for the bank's servers, for tests and local runs: the table from each endpoint name
 * that the app's request classes send to a small handler over Bank's state, with the fields their
 * parsers read. Grouped in the order of the jobs: login, accounts, transfers, bill pay, P2P,
 * cards, deposits, alerts, locations, loyalty, business payments, settings.
 */
package bankserver;

import static bankserver.Bank.a;
import static bankserver.Bank.date;
import static bankserver.Bank.day;
import static bankserver.Bank.display;
import static bankserver.Bank.done;
import static bankserver.Bank.iso;
import static bankserver.Bank.o;
import static bankserver.Bank.ok;
import static bankserver.Bank.plain;

import bankserver.Bank.Acct;
import bankserver.Bank.Call;
import bankserver.Bank.Handler;
import bankserver.Bank.Refused;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Endpoints
{
    private final Bank b;

    private Endpoints(Bank bank)
    {
        b = bank;
    }

    static void register(Bank bank)
    {
        Endpoints e = new Endpoints(bank);
        e.login();
        e.accounts();
        e.transfers();
        e.billPay();
        e.p2p();
        e.cards();
        e.deposits();
        e.alerts();
        e.locations();
        e.loyalty();
        e.business();
        e.settings();
    }

    private void on(String name, Handler handler)
    {
        b.api.put(name, handler);
    }

    private void open(String name, Handler handler)
    {
        b.open.add(name);
        on(name, handler);
    }

    /** Frequency options as {name, description}, the first one meaning once. */
    static final String[][] FREQUENCIES = {{"OneTime", "One time"}, {"Weekly", "Weekly"}, {"BiWeekly", "Every two weeks"}, {"Monthly", "Monthly"}};
    static final String[][] TERMINATES = {{"UntilCanceled", "Until canceled"}, {"UntilTotalTransfersMade", "Number of transfers"}, {"UntilButNotAfterDate", "End date"}};

    static JsonArray options(String[][] pairs, String idKey, String nameKey)
    {
        JsonArray array = new JsonArray();
        for (String[] pair : pairs)
            array.add(o(idKey, pair[0], nameKey, pair[1]));
        return array;
    }

    static String frequencyName(String id)
    {
        for (String[] pair : FREQUENCIES)
            if (pair[0].equalsIgnoreCase(id))
                return pair[1];
        return id;
    }

    static boolean once(String frequency)
    {
        return frequency == null || frequency.isEmpty() || frequency.equalsIgnoreCase("OneTime") || frequency.equalsIgnoreCase("Once");
    }

    // =============================================================================================
    // Login & session

    private JsonObject session(String user, Object... more)
    {
        String token = UUID.randomUUID().toString();
        b.smartTextTokens.put(token, user);
        JsonObject answer = ok("Welcome", more);
        answer.addProperty("session", b.openSession(user));
        answer.addProperty("globaltc", Boolean.toString(!b.termsAccepted));
        answer.addProperty("content", b.deviceSettings().toString());
        answer.addProperty("autologin_token", token);
        return answer;
    }

    private void login()
    {
        open("createsession", c -> {
            if (!Bank.USER.equalsIgnoreCase(c.get("uid").trim()) || !b.password.equals(c.get("pwd")))
                return Bank.error("The user name or password you entered is not correct.");
            return session(Bank.USER);
        });
        open("createsessionwithpin", c -> {
            if (b.pin == null || !b.pin.equals(c.get("pin")))
                return Bank.error("The PIN you entered is not correct.");
            return session(Bank.USER);
        });
        open("createfingerprintsession", c -> {
            String uid = b.decrypt(c.get("uid")), pwd = b.decrypt(c.get("pwd"));
            if (!Bank.USER.equalsIgnoreCase(uid.trim()) || !b.password.equals(pwd))
                return Bank.error("The user name or password you entered is not correct.");
            String fingerprint = b.prefs.computeIfAbsent("fingerprint", k -> UUID.randomUUID().toString());
            return "true".equals(c.get("force_fingerprint_enroll")) || !c.p.containsKey("force_fingerprint_enroll")
                ? session(Bank.USER, "UUIDFP", fingerprint) : session(Bank.USER);
        });
        open("createsmarttextsession", c -> {
            String user = b.smartTextTokens.get(c.get("token"));
            if (user == null)
                return Bank.error("Automatic sign-in is not available. Please sign in.");
            JsonObject answer = ok("Welcome");
            answer.addProperty("session", b.openSession(user));
            return answer;
        });
        on("refreshsession", c -> ok("Session extended"));
        on("deletesession", c -> {
            b.sessions.remove(c.get("session"));
            return ok("Signed out");
        });
        on("recordsessioninfo", c -> ok("Recorded"));
        on("updatetc", c -> {
            b.termsAccepted = "true".equalsIgnoreCase(c.get("value")) || "Y".equalsIgnoreCase(c.get("value")) || "1".equals(c.get("value"));
            return ok(b.termsAccepted ? "Terms accepted" : "Terms declined");
        });
    }

    // =============================================================================================
    // Accounts

    JsonObject accountJson(Acct account)
    {
        BigDecimal balance = account.balance;
        return o("nickname", account.nickname, "accountIDFormatted", account.formatted(), "accountsubtype", account.subtype,
            "accountnumber", account.number, "customernumber", "C" + Bank.USER, "accountcategory", account.category,
            "name", account.name, "description", account.subtype,
            "balances", a(o("type", "Available", "balance4calculation", plain(balance), "balance4display", display(balance)),
                o("type", "Current", "balance4calculation", plain(balance), "balance4display", display(balance))),
            "picturepaymentbalance4calculation", plain(balance), "transferbalance4calculation", plain(balance),
            "is_hidden", account.hidden, "show", "Y", "enable_inquiry", "Y", "bank", Bank.ORG,
            "transfer", "Loan".equals(account.category) ? "R" : "A", "p2p_rule", "Loan".equals(account.category) ? "NONE" : "A",
            "dorvonor", "A", "rdc", "Deposit".equals(account.category) ? "Y" : "N", "rewards", "N", "sweep_transfers", "Y",
            "picturepayment", "Y", "a2a", "Y", "c2c", "Y", "internal_p2p", "Y", "ach", "Y", "wire", "N", "alerts", "Y",
            "check_balance_for_transfer", true,
            "transferfrequencyoptions", options(FREQUENCIES, "name", "description"),
            "transferterminateconditionoptions", options(TERMINATES, "name", "description"),
            "details", a(o("label", "Account number", "value", account.formatted()), o("label", "Type", "value", account.subtype)),
            "rdc_daily_amount_limit", "Deposit".equals(account.category) ? "5000.00" : null,
            "payment_due", "Loan".equals(account.category),
            "rewardsdata", a(), "carddata", cardsOf(account));
    }

    private JsonArray cardsOf(Acct account)
    {
        JsonArray array = new JsonArray();
        for (JsonObject card : b.table("cards"))
            if (card.get("account").getAsString().equals(account.number))
                array.add(o("card", cardJson(card)));
        return array;
    }

    private void accounts()
    {
        on("accounts", c -> {
            JsonArray array = new JsonArray();
            for (Acct account : b.accounts)
                array.add(o("account", accountJson(account)));
            return ok(array);
        });
        on("transactions", c -> {
            Acct account = b.account(c.get("accountnumber"));
            int offset = Integer.parseInt(c.get("offset", "0")), limit = Integer.parseInt(c.get("limit", "20"));
            LocalDate from = c.p.get("start_date") == null ? null : day(c.get("start_date"));
            LocalDate to = c.p.get("end_date") == null ? null : day(c.get("end_date"));
            BigDecimal low = c.p.get("from_amount") == null ? null : c.money("from_amount");
            BigDecimal high = c.p.get("to_amount") == null ? null : c.money("to_amount");
            List<JsonObject> matches = new ArrayList<>();
            for (JsonObject entry : account.ledger)
            {
                LocalDate when = day(entry.get("transaction_date4calculation").getAsString());
                BigDecimal amount = Bank.money(entry.get("transaction_amount4calculation").getAsString()).abs();
                if ((from == null || !when.isBefore(from)) && (to == null || !when.isAfter(to))
                    && (low == null || amount.compareTo(low) >= 0) && (high == null || amount.compareTo(high) <= 0)
                    && (c.p.get("transaction_type") == null || c.get("transaction_type").equals(entry.get("transaction_type").getAsString())))
                    matches.add(entry);
            }
            List<JsonObject> page = matches.subList(Math.min(offset, matches.size()), Math.min(offset + limit, matches.size()));
            if (offset > 0 && page.isEmpty())
                return ok("[]");
            LocalDate first = account.ledger.isEmpty() ? LocalDate.now() : day(account.ledger.get(account.ledger.size() - 1).get("transaction_date4calculation").getAsString());
            return ok(o("transactions", Bank.wrap("transaction", page),
                "transaction_types", a(o("transaction_type", o("value", "D", "label", "Debits")), o("transaction_type", o("value", "C", "label", "Credits"))),
                "start_date", iso(from != null ? from : first), "end_date", iso(to != null ? to : LocalDate.now())));
        });
        on("updatetransactions", c -> {
            for (JsonElement item : JsonParser.parseString(c.get("id_setter_array", "[]")).getAsJsonArray())
                for (Acct account : b.accounts)
                    for (JsonObject entry : account.ledger)
                        if (entry.get("id").getAsString().equals(item.getAsJsonObject().get("id").getAsString()))
                            entry.addProperty("attended", item.getAsJsonObject().get("attended").getAsBoolean());
            return ok("Updated");
        });
        on("updateproductinstancepreference", c -> {
            Acct account = b.account(c.get("key"));
            if ("hidden".equalsIgnoreCase(c.get("valuetype")) || "is_hidden".equalsIgnoreCase(c.get("valuetype")))
                account.hidden = "true".equalsIgnoreCase(c.get("value")) || "Y".equalsIgnoreCase(c.get("value"));
            else
                account.nickname = c.get("value", account.name);
            return done("Account preference saved");
        });
        on("settransactionimage", c -> {
            JsonObject entry = entry(c.get("id"));
            entry.addProperty("image_name", c.get("image_name", "receipt.jpg"));
            b.table("images").add(o("id", c.get("id"), "image", c.get("image_data")));
            return ok("Image saved");
        });
        on("gettransactionimage", c -> ok(o("image", b.find("images", "id", c.get("id")).get("image"))));
        on("removetransactionimage", c -> {
            b.remove("images", "id", c.get("id"));
            entry(c.get("id")).remove("image_name");
            return ok("Image removed");
        });
        on("checkimage", c -> ok(o("F", Seed.checkImage("front " + c.get("check_image")), "B", Seed.checkImage("back " + c.get("check_image")))));
        on("statements", c -> {
            if (c.p.get("statement_id") != null)
                return ok(o("statement", Seed.pdf("Statement " + c.get("statement_id") + " of account " + b.account(c.get("accountnumber")).formatted())));
            JsonArray list = new JsonArray();
            for (Acct account : b.accounts)
                if (c.p.get("accountnumber") == null || account.number.equals(c.get("accountnumber")))
                {
                    JsonArray statements = new JsonArray();
                    for (int m = 1; m <= 3; m++)
                    {
                        LocalDate end = LocalDate.now().withDayOfMonth(1).minusMonths(m - 1).minusDays(1);
                        statements.add(o("statement_id", account.number + "-" + iso(end), "id", account.number + "-" + iso(end),
                            "date", iso(end), "date4display", date(end), "name", "Statement " + date(end)));
                    }
                    list.add(o("accountnumber", account.number, "nickname", account.nickname, "accountIDFormatted", account.formatted(), "statements", statements));
                }
            return ok(o("accounts", list));
        });
        on("widget_config", c -> ok(o("widgets", a(o("name", "balances", "widget_url", b.base.get() + "/web/widget/balances", "position", 1,
            "hideable", false, "scrollable", false, "aspect_ratio", "2:1", "parameters_expected", a("session"), "requires", a())),
            "widget_sections", a())));
        on("fico_score", c -> ok(o("score", 742, "code", "OK", "reasons", a("Length of credit history", "Number of recent inquiries"),
            "additional_disclosures", "Score provided for education only.")));
        on("fico_score_opt_out", c -> ok("You will no longer see your score."));
        on("newaccts", c -> ok(o("url", b.base.get() + "/web/newaccount")));
        on("newaccountsso", c -> sso("newaccount"));
    }

    JsonObject entry(String id)
    {
        for (Acct account : b.accounts)
            for (JsonObject entry : account.ledger)
                if (entry.get("id").getAsString().equals(id))
                    return entry;
        throw new Refused("No such transaction: " + id);
    }

    /** An SSO answer: a page of this server to open in the web view. */
    JsonObject sso(String page)
    {
        return ok(o("url", b.base.get() + "/web/sso/" + page, "method", "POST", "format", "form",
            "params", o("token", Bank.hash(page + b.sessions.size()))));
    }

    // =============================================================================================
    // Transfers

    private JsonObject transferJson(JsonObject t)
    {
        return t;
    }

    /** Makes a transfer row; a one-time transfer due today is carried out at once. */
    private JsonObject schedule(String table, String from, String to, BigDecimal amount, LocalDate start, String frequency,
                                String count, String endDate, String description)
    {
        Acct source = b.account(from), target = b.account(to);
        String id = b.newId();
        boolean now = !start.isAfter(LocalDate.now());
        if (now)
            b.move(from, to, amount, description == null || description.isEmpty() ? "Transfer" : description);
        boolean recurring = !once(frequency);
        JsonObject row = o("id", id, "schedule_id", "S" + id, "amount", plain(amount), "from_account_id", source.number,
            "from_account_formatted", source.formatted(), "to_account_id", target.number, "to_account_formatted", target.formatted(),
            "start_date", iso(start), "is_recurring", recurring, "frequency_option", recurring ? frequency : "OneTime",
            "recurring_frequency4display", frequencyName(recurring ? frequency : "OneTime"), "recurrence_count", count, "end_date", endDate,
            "description", description, "status", now && !recurring ? "Completed" : "Scheduled", "is_pending", !now,
            "can_edit", !now || recurring, "can_delete", !now || recurring, "type", "internal");
        b.table(now && !recurring ? table + "_history" : table).add(0, row);
        return row;
    }

    private void transfers()
    {
        on("transfers", c -> ok(o("scheduled_transfers", b.table("transfers"), "historical_transfers", b.table("transfers_history"),
            "delete_option", a("single", "series"),
            "field_attributes", o("amount", o("is_editable_on_update", true, "max_limit", 10), "description", o("is_editable_on_update", true, "max_limit", 40)),
            "cc_recurring_transfer_options", o("recurring_transfer_from_cc_allowed", true, "recurring_transfer_to_cc_allowed", true))));
        on("createtransfer", c -> {
            JsonObject row = schedule("transfers", c.get("accountnumber_from"), c.get("accountnumber_to"), c.money("amount"),
                day(c.get("recurring_start_date")), c.get("recurring_frequency"), c.p.get("recurring_count"), c.p.get("recurring_end_date"), c.p.get("description"));
            return done("Your transfer of " + display(c.money("amount")) + " was " + row.get("status").getAsString().toLowerCase() + ".",
                "id", row.get("id").getAsString(), "confirmation_number", row.get("schedule_id").getAsString());
        });
        on("transfer_update", c -> {
            JsonObject row = b.find("transfers", "id", c.get("id"));
            row.addProperty("amount", plain(c.money("amount")));
            row.addProperty("start_date", iso(day(c.get("start_date"))));
            row.addProperty("description", c.get("description"));
            row.addProperty("frequency_option", c.get("frequency_option", row.get("frequency_option").getAsString()));
            row.addProperty("is_recurring", !once(row.get("frequency_option").getAsString()));
            row.addProperty("recurrence_count", c.p.get("recurrence_count"));
            row.addProperty("end_date", c.p.get("end_date"));
            return done("Your transfer was updated.");
        });
        on("deletefuturetransfer", c -> {
            JsonObject row = b.find("transfers", "schedule_id", c.get("bj_job_id"));
            if ("Y".equals(c.get("entire_schedule")) || !row.get("is_recurring").getAsBoolean())
                b.table("transfers").remove(row);
            else
                row.addProperty("start_date", iso(next(day(row.get("start_date").getAsString()), row.get("frequency_option").getAsString())));
            return done("The transfer was canceled.");
        });
        // smart (sweep) transfers
        on("getsweeptransfers", c -> ok(o("schedules", b.table("sweeps"),
            "condition_options", a(o("id", "above", "name", "Balance above"), o("id", "below", "name", "Balance below")),
            "balance_type_options", a(o("id", "Available", "name", "Available balance"), o("id", "Current", "name", "Current balance")))));
        on("addsweeptransfer", c -> {
            b.table("sweeps").add(sweep(o("id", b.newId()), c));
            return done("Your smart transfer was added.");
        });
        on("updatesweeptransfer", c -> {
            sweep(b.find("sweeps", "id", c.get("transfer_id")), c);
            return done("Your smart transfer was updated.");
        });
        on("deletesweeptransfer", c -> {
            b.remove("sweeps", "id", c.get("transfer_id"));
            return done("Your smart transfer was deleted.");
        });
        // external (A2A) transfers
        on("a2atransfers", c -> ok(o("accounts", a2aAccounts(), "transfers", b.table("a2a"), "history", b.table("a2a_history"))));
        on("a2acalendarinfo", c -> calendar(c, 3));
        on("a2aaddtransfer", c -> {
            JsonObject row = a2a(o("transfer_id", b.newId(), "status", "Scheduled"), c);
            b.table("a2a").add(0, row);
            return done("Your external transfer is scheduled.", "transfer_id", row.get("transfer_id").getAsString());
        });
        on("a2amodifytransfer", c -> {
            a2a(b.find("a2a", "transfer_id", c.get("transfer_id")), c);
            return done("Your external transfer was changed.");
        });
        on("a2adetails", c -> {
            JsonObject row = b.find("a2a", "transfer_id", c.get("transfer_id"));
            return ok(o("transfer", row, "fee", "0.00", "event_date", row.get("start_date"),
                "transaction_logs", a(o("event_date", row.get("start_date"), "message", "Scheduled"))));
        });
        on("a2acanceltransfer", c -> {
            JsonObject row = b.remove("a2a", "transfer_id", c.get("transfer_id"));
            row.addProperty("status", "Canceled");
            b.table("a2a_history").add(0, row);
            return done("The external transfer was canceled.");
        });
        on("a2aactivateaccount", c -> {
            JsonObject external = b.find("external", "accountnumber", c.get("accountnumber"));
            if (c.money("amount1").compareTo(external.get("deposit1").getAsBigDecimal()) != 0
                || c.money("amount2").compareTo(external.get("deposit2").getAsBigDecimal()) != 0)
                throw new Refused("The amounts do not match the deposits we made.");
            external.addProperty("status", "Active");
            return done("The account is verified.");
        });
        on("a2adeleteaccount", c -> {
            JsonObject external = b.remove("external", "accountnumber", c.get("accountnumber"));
            return done("The account was removed.", "account_id", external.get("accountnumber").getAsString());
        });
        on("a2a_sso", c -> sso("a2a"));
        on("automated_savings", c -> sso("automated_savings"));
        // loan payments
        on("loan_transfers", c -> {
            JsonArray from = new JsonArray(), to = new JsonArray();
            for (Acct account : b.accounts)
            {
                JsonObject summary = o("account_id", account.number, "account_formatted", account.formatted(), "account_nickname", account.nickname,
                    "account_category", account.category, "is_loan", "Loan".equals(account.category),
                    "balances", a(o("type", "Available", "balance4calculation", plain(account.balance))));
                ("Loan".equals(account.category) ? to : from).add(summary);
            }
            return ok(o("from_accounts", from, "to_accounts", to, "scheduled_loan_transfers", b.table("loans"),
                "historical_loan_transfers", b.table("loans_history"), "loan_to_loan_transfers_allowed", false,
                "field_attributes", o("amount", o("is_editable_on_update", true, "max_limit", 10), "memo", o("is_editable_on_update", true, "max_limit", 40)),
                "delete_option", a("single", "series")));
        });
        on("loan_transfer_options", c -> ok(o("loan_transfer_types", a(
            o("id", "regular", "is_recurring_allowed", true, "text", "Regular payment"),
            o("id", "principal_only", "is_recurring_allowed", false, "text", "Principal only"),
            o("id", "payoff_loan", "is_recurring_allowed", false, "text", "Pay off " + display(b.account(c.get("to_account_id")).balance.negate()))))));
        on("loan_transfer_create", c -> {
            JsonObject row = schedule("loans", c.get("from_account_id"), c.get("to_account_id"), c.money("amount"), day(c.get("start_date")),
                c.get("frequency_option"), c.p.get("recurrence_count"), c.p.get("end_date"), c.p.get("description"));
            row.addProperty("type", c.get("type", "regular"));
            row.addProperty("recurrence_option", c.p.get("recurrence_option"));
            row.addProperty("percentage", c.p.get("percentage"));
            return done("Your loan payment of " + display(c.money("amount")) + " was " + row.get("status").getAsString().toLowerCase() + ".");
        });
        on("loan_transfer_update", c -> {
            JsonObject row = b.find("loans", "id", c.get("id"));
            row.addProperty("amount", plain(c.money("amount")));
            row.addProperty("start_date", iso(day(c.get("start_date"))));
            row.addProperty("description", c.p.get("description"));
            row.addProperty("type", c.get("type", row.get("type").getAsString()));
            return done("Your loan payment was updated.");
        });
        on("loan_transfer_delete", c -> {
            b.remove("loans", "id", c.get("id"));
            return done("Your loan payment was canceled.");
        });
    }

    static LocalDate next(LocalDate day, String frequency)
    {
        switch (frequency.toLowerCase())
        {
            case "weekly": return day.plusWeeks(1);
            case "biweekly": return day.plusWeeks(2);
            case "monthly": return day.plusMonths(1);
            default: return day;
        }
    }

    private JsonObject sweep(JsonObject row, Call c)
    {
        Acct monitor = b.account(c.get("monitor_accountnumber")), target = b.account(c.get("transfer_accountnumber"));
        row.addProperty("monitor_accountnumber", monitor.number);
        row.addProperty("monitor_accountIDFormatted", monitor.formatted());
        row.addProperty("transfer_accountnumber", target.number);
        row.addProperty("transfer_accountIDFormatted", target.formatted());
        row.addProperty("target_amount4calculation", plain(c.money("target_amount")));
        row.addProperty("balance_type", c.get("balance_type", "Available"));
        row.addProperty("monitor_balance_condition", c.get("monitor_balance_condition", "above"));
        row.addProperty("description", c.get("description"));
        row.addProperty("name", c.get("description", "Smart transfer"));
        row.addProperty("allowable_actions", "EDIT,DELETE");
        return row;
    }

    private JsonArray a2aAccounts()
    {
        JsonArray list = new JsonArray();
        for (Acct account : b.accounts)
            list.add(o("accountnumber", account.number, "accounttype", account.subtype, "routingnumber", "011000015",
                "nickname", account.nickname, "accountIDFormatted", account.formatted(), "is_external", false, "status", "Active"));
        for (JsonObject external : b.table("external"))
            list.add(external);
        return list;
    }

    private JsonObject a2a(JsonObject row, Call c)
    {
        for (String key : new String[] {"from_accountnumber", "from_accounttype", "from_routingnumber", "from_is_external", "to_accountnumber",
            "to_accounttype", "to_routingnumber", "to_is_external", "memo", "service_type", "recurring_frequency", "recurring_count"})
            row.addProperty(key, c.p.get(key));
        if (c.money("amount").signum() <= 0)
            throw new Refused("Enter an amount greater than zero.");
        row.addProperty("amount", plain(c.money("amount")));
        row.addProperty("start_date", iso(day(c.get("start_date"))));
        return row;
    }

    /** Calendar info: the next business days with their delivery options, from today. */
    JsonObject calendar(Call c, int leadDays)
    {
        JsonObject days = new JsonObject();
        LocalDate first = null;
        for (LocalDate d = LocalDate.now(); d.isBefore(LocalDate.now().plusDays(90)); d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() < 6)
            {
                if (first == null)
                    first = d;
                LocalDate deliver = d.plusDays(leadDays);
                days.add(iso(d), a(o("deliveryoption_id", "standard", "deliveryoptionName", "Standard", "deliveryoption_fee", "0.00",
                    "send_on_date", iso(d), "deliver_by_date", iso(deliver))));
            }
        return ok(days, "defaultDate", iso(first));
    }

    // =============================================================================================
    // Bill pay

    private void billPay() {}

    // =============================================================================================
    // P2P

    private void p2p() {}

    // =============================================================================================
    // Cards

    JsonObject cardJson(JsonObject card)
    {
        return card;
    }

    private void cards() {}

    private void deposits() {}

    private void alerts() {}

    private void locations() {}

    private void loyalty() {}

    private void business() {}

    private void settings() {}
}
