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
import java.util.Optional;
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
        e.mibeRa();
        e.torvaVik();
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
    static final String[][] FREQUENCIES = {{"OneTime", "One time"}, {"Weekly", "Weekly"}, {"Every2Weeks", "Every two weeks"}, {"Monthly", "Monthly"}};
    static final String[][] TERMINATES = {{"UntilCanceled", "Until canceled"}, {"UntilTotalTransfersMade", "Number of transfers"}, {"UntilButNotAfterDate", "End date"}};
    static final String[][] RETAIL_TERMINATES = {{"UntilCanceled", "Until canceled"}, {"UntilTotalPayments", "Number of payments"}, {"UntilEndDate", "End date"}};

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

    /** A sign-in's answer, after keeping the device's push token that the sign-in sent; the session it was sent with ends. */
    private JsonObject signedIn(Call c, JsonObject session)
    {
        b.prefs.put("notificationtoken", c.get("notificationtoken"));
        if (c.p.get("session") != null)
            b.sessions.remove(c.p.get("session"));
        return session;
    }

    private JsonObject session(String user, Object... more)
    {
        String token = UUID.randomUUID().toString();
        b.smartTextTokens.put(token, user);
        JsonObject answer = ok(Bank.o("text", "Welcome", "account_refresh", true), more);
        answer.addProperty("session", b.openSession(user));
        answer.addProperty("globaltc", Boolean.toString(!b.termsAccepted));
        answer.addProperty("content", b.deviceSettings().toString());
        answer.addProperty("autologin_token", token);
        return answer;
    }

    private void login()
    {
        open("createsession", c -> {
            String uid = c.get("uid").trim().toLowerCase();
            if (!b.password.equals(c.get("pwd")) || !uid.equals(Bank.USER) && !uid.equals("question") && !uid.equals("newuser"))
                return Bank.error("The user name or password you entered is not correct.");
            if (uid.equals("newuser"))
            {
                JsonObject answer = ok("Please register for online banking first.", "uid", uid);
                answer.addProperty("code", "211");
                return answer;
            }
            if (uid.equals("question") && !"blue".equalsIgnoreCase(c.get("answer").trim()))
            {
                JsonObject answer = ok("Security question", "question_id", "Q1", "question", "What is your favorite color?",
                    "error", c.p.get("question_id") == null ? null : "The answer is not correct."); // asked first, then answered wrongly
                answer.addProperty("code", "202");
                return answer;
            }
            return signedIn(c, session(Bank.USER));
        });
        open("createsessionwithpin", c -> {
            if (b.pin == null || !b.pin.equals(c.get("pin")))
                return Bank.error("The PIN you entered is not correct.");
            return signedIn(c, session(Bank.USER));
        });
        open("createfingerprintsession", c -> {
            if (c.p.containsKey("token"))
                return b.decrypt(c.get("token")).equals(b.prefs.get("fingerprint")) ? signedIn(c, session(Bank.USER))
                    : Bank.error("Fingerprint sign-in is not set up on this device. Please sign in.");
            String uid = b.decrypt(c.get("uid")), pwd = b.decrypt(c.get("pwd"));
            if (!Bank.USER.equalsIgnoreCase(uid.trim()) || !b.password.equals(pwd))
                return Bank.error("The user name or password you entered is not correct.");
            String fingerprint = b.prefs.computeIfAbsent("fingerprint", k -> UUID.randomUUID().toString());
            return signedIn(c, "true".equals(c.get("force_fingerprint_enroll")) || !c.p.containsKey("force_fingerprint_enroll")
                ? session(Bank.USER, "UUIDFP", fingerprint) : session(Bank.USER));
        });
        open("createsmarttextsession", c -> {
            String user = b.smartTextTokens.get(c.get("token"));
            if (user == null)
                return Bank.error("Automatic sign-in is not available. Please sign in.");
            JsonObject answer = ok(Bank.o("text", "Welcome", "account_refresh", true));
            answer.addProperty("session", b.openSession(user));
            answer.addProperty("content", b.deviceSettings().toString());
            answer.addProperty("autologin_token", c.get("token"));
            return answer;
        });
        on("refreshsession", c -> ok("Session extended"));
        on("deletesession", c -> {
            b.sessions.remove(c.get("session"));
            return ok("Signed out");
        });
        open("recordsessioninfo", c -> ok("Recorded"));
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
        String paysOut = "Loan".equals(account.category) ? "N" : "Y"; // a loan is no source of payments to others
        return o("nickname", account.nickname, "accountIDFormatted", account.formatted(), "accountsubtype", account.subtype,
            "accountnumber", account.number, "customernumber", "C" + Bank.USER, "accountcategory", account.category,
            "name", account.name, "description", account.subtype,
            "balances", a(o("type", "Available", "balance4calculation", plain(balance), "balance4display", display(balance)),
                o("type", "Current", "balance4calculation", plain(balance), "balance4display", display(balance))),
            "picturepaymentbalance4calculation", plain(balance), "transferbalance4calculation", plain(balance),
            "is_hidden", account.hidden, "show", "Y", "enable_inquiry", "Y", "bank", Bank.ORG,
            "transfer", "Loan".equals(account.category) ? "R" : "A", "p2p_rule", "Loan".equals(account.category) ? "NONE" : "A",
            "dorvonor", "Loan".equals(account.category) ? "R" : "A", "rdc", "Deposit".equals(account.category) ? "Y" : "N", "rewards", "Checking".equals(account.subtype) ? "Y" : "N", "sweep_transfers", "Deposit".equals(account.category) ? "Y" : "N",
            "picturepayment", paysOut, "a2a", "Y", "c2c", paysOut, "internal_p2p", paysOut, "ach", paysOut, "wire", "Deposit".equals(account.category) ? "Y" : "N", "alerts", "Y",
            "check_balance_for_transfer", true,
            "transferfrequencyoptions", options(FREQUENCIES, "name", "description"),
            "transferterminateconditionoptions", options(TERMINATES, "name", "description"),
            "details", a(o("label", "Account number", "value", account.formatted()), o("label", "Type", "value", account.subtype)),
            "rdc_daily_amount_limit", "Deposit".equals(account.category) ? plain(RDC_DAY_LIMIT) : null,
            "payment_due", "Loan".equals(account.category) && account.balance.signum() < 0,
            "rewardsdata", "Checking".equals(account.subtype) ? a(o("reward", o("level4display", "Gold", "level", 2,
                "nextStatement", LocalDate.now().lengthOfMonth() - LocalDate.now().getDayOfMonth(), // statements close at month end
                "prevInt", "$1.25", "prevRefund", "$4.00", "totalRewards", "$5.25", "yTDTotalRewards", "$30.10", "achActivity", "1", "achTarget", "1",
                "cardActivity", "8", "cardTarget", "12", "obpActivity", "1", "obpTarget", "1", "hbAct", "true", "eStatement", "true"))) : a(),
            "carddata", cardsOf(account));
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
                    && (c.p.get("transaction_type") == null // sent as a list, "[C]" or "[C, D]"
                        || java.util.Arrays.asList(c.get("transaction_type").replaceAll("[\\[\\]\\s]", "").split(",")).contains(entry.get("transaction_type").getAsString())))
                    matches.add(entry);
            }
            List<JsonObject> page = page(c, matches);
            LocalDate first = account.ledger.isEmpty() ? LocalDate.now() : day(account.ledger.get(account.ledger.size() - 1).get("transaction_date4calculation").getAsString());
            return ok(o("transactions", Bank.wrap("transaction", page),
                "transaction_types", a(o("transaction_type", o("value", "D", "label", "Debits")), o("transaction_type", o("value", "C", "label", "Credits"))),
                // the list runs newest first: start_date is its newest day, end_date its oldest (the app keeps the oldest end as pages load)
                "start_date", iso(to != null ? to : LocalDate.now()), "end_date", iso(from != null ? from : first)));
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
            else if (c.get("value").isBlank())
                throw new Refused("Enter a nickname.");
            else
                account.nickname = c.get("value");
            return ok("Account preference saved");
        });
        on("settransactionimage", c -> {
            JsonObject entry = entry(c.get("id"));
            entry.addProperty("image_name", c.get("image_name", "receipt.jpg"));
            b.table("images").add(o("id", c.get("id"), "image", c.get("image_data")));
            return ok("Image saved");
        });
        on("gettransactionimage", c -> ok(o("image", o("image_name", entry(c.get("id")).get("image_name"), "image_data", b.find("images", "id", c.get("id")).get("image")))));
        on("removetransactionimage", c -> {
            b.remove("images", "id", c.get("id"));
            entry(c.get("id")).remove("image_name");
            return ok("Image removed");
        });
        on("checkimage", c -> ok(o("F", Seed.checkImage("front " + c.get("check_image")), "B", Seed.checkImage("back " + c.get("check_image")))));
        on("statements", c -> {
            if (c.p.get("statement_id") != null)
                return ok(o("statement", statement(b.account(c.get("accountnumber")), c.get("statement_id"), true)));
            JsonArray list = new JsonArray();
            for (Acct account : b.accounts)
                if (c.p.get("accountnumber") == null || account.number.equals(c.get("accountnumber")))
                {
                    JsonArray statements = new JsonArray();
                    for (int m = 1; m <= 3; m++)
                        statements.add(statement(account, account.number + "-" + iso(LocalDate.now().withDayOfMonth(1).minusMonths(m - 1).minusDays(1)), false));
                    list.add(o("accountnumber", account.number, "nickname", account.nickname, "accountIDformatted", account.formatted(), "statements", statements));
                }
            return ok(o("accounts", list));
        });
        on("widget_config", c -> ok(o("data", o("session", c.get("session")), "widget_sections", a(o("name", "Overview", "position", "right-sidebar", "hideable", false,
            "scrollable", false, "widgets", a(o("name", "balances", "widget_url", b.base.get() + "/web/widget/balances",
            "aspect_ratio", "2:1", "parameters_expected", a("session"), "requires", a())))))));
        on("fico_score", c -> {
            if (b.prefs.containsKey("fico_opt_out"))
                throw new Refused("You opted out of the credit score.");
            // Every call gets the same score of 742 with the same reasons, whatever the customer,
            // where a bank's credit score service reports the customer's own score.
            return ok(o("score", 742, "reasons_header", "What affects your score", "reasons", a(
            o("code", 1, "reason", "Length of credit history", "description", "Your oldest account is recent.", "keep_in_mind", "Keep old accounts open."),
            o("code", 2, "reason", "Number of recent inquiries", "description", "You applied for credit lately.", "keep_in_mind", "Apply only when needed.")),
            "score_image", "fico_score_very_good_img", "meter_image", "fico_meter_very_good_img", // CMS names of the score band's pictures (740-799)
            "congratulations_header", "Congratulations!", "congratulations_message", "Your score is in the very good range.",
            "additional_disclosures", a("Score provided for education only.")));
        });
        on("fico_score_opt_out", c -> {
            b.prefs.put("fico_opt_out", "Y");
            return ok("You will no longer see your score.");
        });
        on("newaccts", c -> done("Your request for a new account was received. We will e-mail you the next steps.")); // a snackbar
        on("newaccountsso", c -> sso("newaccount"));
    }

    /** A statement of the month ending on the date in its id; with data, the PDF itself, with the balance at that day's close. */
    JsonObject statement(Acct account, String id, boolean withData)
    {
        LocalDate end = day(id.substring(id.indexOf('-') + 1));
        BigDecimal closing = account.balance;
        for (JsonObject entry : account.ledger)
            if (day(entry.get("transaction_date4calculation").getAsString()).isAfter(end))
                closing = closing.subtract(new BigDecimal(entry.get("transaction_amount4calculation").getAsString()));
        return o("statement_id", id, "statement_title", "Statement " + date(end), "statement_type", "PDF",
            "statement_data", withData ? Seed.pdf("Statement of " + account.formatted() + " to " + date(end)
                + ", balance " + display(closing)) : null);
    }

    JsonObject entry(String id)
    {
        for (Acct account : b.accounts)
            for (JsonObject entry : account.ledger)
                if (entry.get("id").getAsString().equals(id))
                    return entry;
        throw new Refused("This transaction no longer exists.");
    }

    /** An SSO answer: a page of this server to open in the web view, with the token that page takes (in its address and its params). */
    JsonObject sso(String page)
    {
        String token = UUID.randomUUID().toString();
        b.ssoTokens.put(token, page);
        return ok(o("url", b.base.get() + "/web/sso/" + page + "?token=" + token, "method", "POST", "format", "form", "account_refresh", false, "transaction_refresh", false,
            "params", o("token", token)));
    }

    // =============================================================================================
    // Transfers

    /** Makes a transfer row; a one-time transfer due today, or a series' first, is carried out at once. */
    private JsonObject schedule(String table, String from, String to, BigDecimal amount, LocalDate start, String frequency,
                                String count, String endDate, String description, Object... more)
    {
        Acct source = b.account(from), target = b.account(to);
        b.withinPayoff(target, amount);
        String id = b.newId();
        boolean now = !start.isAfter(LocalDate.now());
        if (now)
            b.move(from, to, amount, description == null || description.isEmpty() ? "Transfer" : description);
        boolean recurring = !once(frequency);
        JsonObject row = o("id", id, "schedule_id", "S" + id, "amount", plain(amount), "from_account_id", source.number,
            "from_account_formatted", source.formatted(), "to_account_id", target.number, "to_account_formatted", target.formatted(),
            "start_date", iso(start), "series_start_date", iso(start), "is_recurring", recurring, "frequency_option", recurring ? frequency : "OneTime",
            "recurring_frequency4display", frequencyName(recurring ? frequency : "OneTime"), "recurrence_count", count, "end_date", endDate,
            "description", description, "status", now && !recurring ? "Completed" : "Scheduled", "is_pending", !now,
            "can_edit", !now || recurring, "can_delete", !now || recurring, "type", "Between my accounts");
        o(more).entrySet().forEach(field -> row.add(field.getKey(), field.getValue())); // the caller's own fields (a loan payment's type)
        b.table(now && !recurring ? table + "_history" : table).add(0, row);
        if (now && recurring) // the series' first transfer, made today, is listed as done and the series goes on from its next date
        {
            JsonObject first = row.deepCopy();
            first.addProperty("id", b.newId());
            first.addProperty("schedule_id", "S" + first.get("id").getAsString());
            first.addProperty("status", "Completed");
            first.addProperty("can_edit", false);
            first.addProperty("can_delete", false);
            b.table(table + "_history").add(0, first);
            LocalDate after = goesOn(start, frequency, start, count, endDate);
            if (after == null)
                b.table(table).remove(row);
            else
            {
                row.addProperty("start_date", iso(after));
                row.addProperty("is_pending", true);
                row.addProperty("recurrence_count", fewer(count));
            }
        }
        return row;
    }

    /** A loan payment's amount: a payoff names none and pays the loan's balance, as its option says; another amount is
     *  refused when it is more than the loan's payoff. */
    private BigDecimal loanAmount(Call c, String loan, String type)
    {
        BigDecimal payoff = b.account(loan).balance.negate();
        if ("payoff_loan".equals(type))
            return payoff;
        BigDecimal amount = c.money("amount");
        if (amount.compareTo(payoff) > 0)
            throw new Refused("The amount is more than the payoff of " + display(payoff) + ".");
        return amount;
    }

    private void transfers()
    {
        // an external account added on the bank's page, waiting for the customer to confirm its two micro-deposits
        b.table("external").add(o("accountnumber", "7700112233", "accounttype", "Checking", "routingnumber", "021000021", "nickname", "Other Bank",
            "accountIDFormatted", "x2233", "is_external", true, "status", "Pending", "deposit1", "0.12", "deposit2", "0.34"));
        on("transfers", c -> ok(o("scheduled_transfers", byDate(b.table("transfers"), "start_date"), "historical_transfers", b.table("transfers_history"),
            "delete_option", a("next_occurrence", "series"),
            "field_attributes", o("amount", o("is_editable_on_update", true, "max_limit", 10), "memo", o("is_editable_on_update", true, "max_limit", 40)),
            "cc_recurring_transfer_options", o("recurring_transfer_from_cc_allowed", true, "recurring_transfer_to_cc_allowed", true))));
        on("createtransfer", c -> {
            JsonObject challenge = stepUp(c, c.money("amount"));
            if (challenge != null)
                return challenge;
            JsonObject row = schedule("transfers", c.get("accountnumber_from"), c.get("accountnumber_to"), c.money("amount"),
                day(c.get("recurring_start_date")), c.get("recurring_frequency"), c.p.get("recurring_count"), c.p.get("recurring_end_date"), c.p.get("description"));
            return done("Your transfer of " + display(c.money("amount")) + " was " + row.get("status").getAsString().toLowerCase() + ".",
                "id", row.get("id").getAsString(), "confirmation_number", row.get("schedule_id").getAsString());
        });
        on("transfer_update", c -> {
            JsonObject row = b.find("transfers", "id", c.get("id"));
            b.withinPayoff(b.account(row.get("to_account_id").getAsString()), c.money("amount"));
            row.addProperty("amount", plain(c.money("amount")));
            String frequency = c.get("frequency_option", row.get("frequency_option").getAsString());
            // a series edited to another day or frequency repeats from its new date
            if (!day(c.get("start_date")).equals(day(row.get("start_date").getAsString())) || !frequency.equals(row.get("frequency_option").getAsString()))
                row.addProperty("series_start_date", iso(day(c.get("start_date"))));
            row.addProperty("start_date", iso(day(c.get("start_date"))));
            row.addProperty("description", c.get("description"));
            row.addProperty("frequency_option", frequency);
            row.addProperty("is_recurring", !once(row.get("frequency_option").getAsString()));
            row.addProperty("recurrence_count", c.p.get("recurrence_count"));
            row.addProperty("end_date", c.p.get("end_date"));
            return done("Your transfer was updated.");
        });
        on("deletefuturetransfer", c -> {
            JsonObject row = b.find("transfers", "schedule_id", c.get("bj_job_id"));
            String count = str(row, "recurrence_count"), end = str(row, "end_date");
            LocalDate after = goesOn(day(row.get("series_start_date").getAsString()), row.get("frequency_option").getAsString(),
                day(row.get("start_date").getAsString()), count, end);
            // a series whose last transfer was canceled, by count or by end date, ends
            if ("Y".equals(c.get("entire_schedule")) || !row.get("is_recurring").getAsBoolean() || after == null)
                b.table("transfers").remove(row);
            else
            {
                row.addProperty("start_date", iso(after));
                row.addProperty("recurrence_count", fewer(count));
            }
            return done("The transfer was canceled.");
        });
        // smart (sweep) transfers
        on("getsweeptransfers", c -> ok(o("schedules", b.table("sweeps"),
            "condition_options", a(o("id", "above", "name", "Balance above"), o("id", "below", "name", "Balance below")),
            "balance_type_options", a(o("id", "Available", "name", "Available balance"), o("id", "Current", "name", "Current balance")))));
        on("addsweeptransfer", c -> {
            b.table("sweeps").add(sweep(o("id", b.newId()), c));
            return done("Your smart transfer was added.", "message", "Your smart transfer was added.");
        });
        on("updatesweeptransfer", c -> {
            sweep(b.find("sweeps", "id", c.get("transfer_id")), c);
            return done("Your smart transfer was updated.", "message", "Your smart transfer was updated.");
        });
        on("deletesweeptransfer", c -> {
            b.remove("sweeps", "id", c.get("transfer_id"));
            return done("Your smart transfer was deleted.", "message", "Your smart transfer was deleted.");
        });
        // external (A2A) transfers
        on("a2atransfers", c -> ok(o("accounts", a2aAccounts(), "transfers", byDate(b.table("a2a"), "start_date"), "history", b.table("a2a_history"),
            "frequencies", options(FREQUENCIES, "id", "name"), "service_types", a("STANDARD", "EXPRESS"), "is_memo_enabled", true,
            "is_service_type_enabled", true, "requires_approval", false, "show_execution_dates", true)));
        on("a2acalendarinfo", c -> calendar(c, 3));
        on("a2aaddtransfer", c -> {
            JsonObject challenge = stepUp(c, c.money("amount"));
            if (challenge != null)
                return challenge;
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
            return ok("The account is verified.");
        });
        on("a2adeleteaccount", c -> {
            for (JsonObject transfer : b.table("a2a")) // "a2a" holds the scheduled transfers
                if (c.get("accountnumber").equals(str(transfer, "to_accountnumber")) || c.get("accountnumber").equals(str(transfer, "from_accountnumber")))
                    throw new Refused("A transfer is scheduled with this account. Cancel it first.");
            JsonObject external = b.remove("external", "accountnumber", c.get("accountnumber"));
            return done("The account was removed.", "account_id", external.get("accountnumber").getAsString());
        });
        // the submit of the add-account page (BankServer.addAccountPage): a new external account, pending until the customer
        // confirms the two micro-deposits made to it; the answer ({code, message}) is what the page hands to Android.addAccountResponse
        on("a2aaddexternalaccount", c -> {
            String number = c.get("accountnumber"), bank = c.get("bankname", "External bank");
            if (!c.get("routingnumber").matches("\\d{9}") || !number.matches("\\d{4,17}"))
                throw new Refused("Enter the bank's nine-digit routing number and the account number.");
            java.util.Random random = new java.util.Random();
            b.table("external").add(o("accountnumber", number, "accounttype", c.get("accounttype", "Checking"), "routingnumber", c.get("routingnumber"),
                "nickname", bank, "accountIDFormatted", "x" + number.substring(number.length() - 4), "is_external", true, "status", "Pending",
                "deposit1", "0." + (10 + random.nextInt(90)), "deposit2", "0." + (10 + random.nextInt(90))));
            return ok("The account at " + bank + " was added. Confirm the two small deposits we make to it to activate it.");
        });
        on("a2a_sso", c -> sso("a2a"));
        on("automated_savings", c -> sso("automated_savings"));
        // loan payments
        on("loan_transfers", c -> {
            JsonArray from = new JsonArray(), to = new JsonArray();
            for (Acct account : b.accounts)
            {
                if (account.hidden) // an account the customer hid is offered in no picker
                    continue;
                JsonObject summary = o("account_id", account.number, "account_formatted", account.formatted(), "account_nickname", account.nickname,
                    "account_category", account.category, "is_loan", "Loan".equals(account.category),
                    "balances", a(plain(account.balance)));
                ("Loan".equals(account.category) ? to : from).add(summary);
            }
            return ok(o("from_accounts", from, "to_accounts", to, "scheduled_loan_transfers", byDate(b.table("loans"), "start_date"),
                "historical_loan_transfers", b.table("loans_history"), "loan_to_loan_transfers_allowed", false,
                "field_attributes", o("amount", o("is_editable_on_update", true, "max_limit", 10), "memo", o("is_editable_on_update", true, "max_limit", 40)),
                "delete_option", a("single", "series")));
        });
        on("loan_transfer_options", c -> ok(o("loan_transfer_types", a(
            o("id", "regular", "is_recurring_allowed", true, "text", "Regular payment"),
            o("id", "principal_only", "is_recurring_allowed", false, "text", "Principal only"),
            o("id", "payoff_loan", "is_recurring_allowed", false, "text", "Pay off " + display(b.account(c.get("to_account_id")).balance.negate()))))));
        on("loan_transfer_create", c -> {
            BigDecimal amount = loanAmount(c, c.get("to_account_id"), c.get("type", "regular"));
            JsonObject row = schedule("loans", c.get("from_account_id"), c.get("to_account_id"), amount, day(c.get("start_date")),
                c.get("frequency_option"), c.p.get("recurrence_count"), c.p.get("end_date"), c.p.get("description"),
                "type", c.get("type", "regular"), "recurrence_option", endCondition(c.p.get("recurrence_option")), "percentage", c.p.get("percentage"));
            return done("Your loan payment of " + display(amount) + " was " + row.get("status").getAsString().toLowerCase() + ".");
        });
        on("loan_transfer_update", c -> {
            JsonObject row = b.find("loans", "id", c.get("id"));
            String type = c.get("type", row.get("type").getAsString());
            row.addProperty("amount", plain(loanAmount(c, row.get("to_account_id").getAsString(), type)));
            row.addProperty("start_date", iso(day(c.get("start_date"))));
            row.addProperty("description", c.p.get("description"));
            row.addProperty("type", type);
            if (c.p.get("frequency_option") != null)
            {
                boolean recurring = !once(c.get("frequency_option"));
                row.addProperty("is_recurring", recurring);
                row.addProperty("frequency_option", recurring ? c.get("frequency_option") : "OneTime");
                row.addProperty("recurring_frequency4display", frequencyName(recurring ? c.get("frequency_option") : "OneTime"));
                row.addProperty("recurrence_option", endCondition(c.p.get("recurrence_option")));
                row.addProperty("recurrence_count", c.p.get("recurrence_count"));
                row.addProperty("end_date", c.p.get("end_date"));
            }
            return done("Your loan payment was updated.");
        });
        on("loan_transfer_delete", c -> {
            b.remove("loans", "id", c.get("id"));
            return done("Your loan payment was canceled.");
        });
    }

    /** The loan forms name a payment's end condition in their own words; the list names it as the other transfer lists do. */
    static String endCondition(String option)
    {
        return "until_intances".equals(option) ? "UntilTotalTransfersMade" : "until_date".equals(option) ? "UntilButNotAfterDate" : "UntilCanceled";
    }

    /** A series' first day after day: it starts on start and repeats by frequency, monthly on start's day of the month (a shorter month's last day). */
    static LocalDate next(LocalDate start, String frequency, LocalDate day)
    {
        LocalDate next = start;
        for (int n = 1; !next.isAfter(day); n++)
            switch (frequency.toLowerCase())
            {
                case "weekly": next = start.plusWeeks(n); break;
                case "every2weeks": next = start.plusWeeks(2L * n); break;
                case "monthly": next = start.plusMonths(n); break;
                default: return day;
            }
        return next;
    }

    /** The day a series goes on from after its payment on day, or null when that payment was its last (by count or by end date). */
    static LocalDate goesOn(LocalDate start, String frequency, LocalDate day, String count, String endDate)
    {
        LocalDate after = next(start, frequency, day);
        return "1".equals(count) || endDate != null && !endDate.isEmpty() && after.isAfter(day(endDate)) ? null : after;
    }

    /** A series' count of payments left after one more is made; a series without a count keeps none. */
    static String fewer(String count)
    {
        return count == null || count.isEmpty() ? count : String.valueOf(Bank.count(count) - 1);
    }

    /** A bill pay series' next day after day, on a weekend the business day before (so day may be up to two days before the series' own day). */
    static LocalDate nextBusinessDay(LocalDate start, String frequency, LocalDate day)
    {
        return businessDays(next(start, frequency, day.plusDays(2)).plusDays(1), -1);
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
            if (!"Loan".equals(account.category)) // a loan is not a source or target of external transfers
                list.add(o("accountnumber", account.number, "accounttype", account.subtype, "routingnumber", Bank.ROUTING,
                "nickname", account.nickname, "accountIDFormatted", account.formatted(), "is_external", false, "status", "Active"));
        for (JsonObject external : b.table("external"))
        {
            JsonObject shown = external.deepCopy();
            shown.remove("deposit1");
            shown.remove("deposit2");
            list.add(shown);
        }
        return list;
    }

    private JsonObject a2a(JsonObject row, Call c)
    {
        Acct source = "true".equals(c.p.get("from_is_external")) ? null : b.account(c.get("from_accountnumber"));
        if (source != null && !day(c.get("start_date")).isAfter(LocalDate.now()) && c.money("amount").compareTo(source.balance) > 0) // due today
            throw new Refused("Insufficient funds in " + source.formatted() + ".");
        for (String key : new String[] {"from_accountnumber", "from_accounttype", "from_routingnumber", "from_is_external", "to_accountnumber",
            "to_accounttype", "to_routingnumber", "to_is_external", "memo", "service_type", "recurring_frequency", "recurring_count"})
            row.addProperty(key, c.p.get(key));
        if (c.money("amount").signum() <= 0)
            throw new Refused("Enter an amount greater than zero.");
        row.addProperty("amount", plain(c.money("amount")));
        row.addProperty("start_date", iso(day(c.get("start_date"))));
        return row;
    }

    /**
     * Calendar info: the next business days with their delivery options, from today; delivery takes leadDays business days.
     * iPay books by the deliver-by date (useDeliverByDateModel), so its calendar names each option's day by that date.
     */
    JsonObject calendar(Call c, int leadDays)
    {
        boolean deliverBy = c != null && "FULLBILLPAY_IPAY".equals(c.get("impl"));
        // a series' chosen day (["FRIDAY"] weekly, ["15"] monthly) is the only one offered
        String chosen = c == null ? "[]" : c.get("recurring_params", "[]");
        JsonObject days = new JsonObject();
        LocalDate first = null;
        for (LocalDate d = LocalDate.now(); d.isBefore(LocalDate.now().plusDays(90)); d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() < 6)
            {
                LocalDate deliver = businessDays(d, leadDays), shown = deliverBy ? deliver : d;
                if (!"[]".equals(chosen) && !chosen.contains("\"" + shown.getDayOfWeek() + "\"") && !chosen.contains("\"" + shown.getDayOfMonth() + "\""))
                    continue;
                if (first == null)
                    first = d;
                days.add(iso(deliverBy ? deliver : d), a(o("deliveryoption_id", "standard", "deliveryoptionName", "Standard", "deliveryoption_fee", "0.00",
                    "send_on_date", iso(d), "deliver_by_date", iso(deliver))));
            }
        return ok(days, "defaultDate", iso(first));
    }

    /** The business days a standard bill payment takes from its send date to its delivery, as the calendars offer it. */
    static final int BILL_LEAD_DAYS = 3;

    /** The day count business days (Monday to Friday) after day, or before it when count is negative. */
    static LocalDate businessDays(LocalDate day, int count)
    {
        for (int left = Math.abs(count); left > 0; )
        {
            day = day.plusDays(Integer.signum(count));
            if (day.getDayOfWeek().getValue() < 6)
                left--;
        }
        return day;
    }

    /** The first day a payment can be sent: today, or on a weekend the next business day, as the calendars start. */
    static LocalDate firstSendDay()
    {
        return businessDays(LocalDate.now().minusDays(1), 1);
    }

    /** The day a bill payment delivered by deliver is sent: BILL_LEAD_DAYS business days before, the first send day at the earliest. */
    static LocalDate sendDate(LocalDate deliver)
    {
        LocalDate send = businessDays(deliver, -BILL_LEAD_DAYS), first = firstSendDay();
        return send.isBefore(first) ? first : send;
    }

    /** A deliver-by date the customer chose: a business day no sooner than leadDays business days from the first send day, as the calendars offer. */
    static LocalDate deliverable(LocalDate day, int leadDays)
    {
        LocalDate earliest = businessDays(firstSendDay(), leadDays);
        if (day.getDayOfWeek().getValue() > 5 || day.isBefore(earliest))
            throw new Refused("Choose a business day on or after " + date(earliest) + " to deliver by.");
        return day;
    }

    // =============================================================================================
    // Bill pay

    static final String[][] BILL_FREQUENCIES = {{"Once", "One time"}, {"Weekly", "Weekly"}, {"Monthly", "Monthly"}};
    /** A payee's own frequencies (full bill pay): its parser takes "OneTime" as the one-time id, where iPay's page options say "Once". */
    static final String[][] PAYEE_BILL_FREQUENCIES = {{"OneTime", "One time"}, {"Weekly", "Weekly"}, {"Monthly", "Monthly"}};
    static final String[][] BILL_TERMINATES = {{"UntilCanceled", "Until canceled"}, {"UntilTotalPaymentsMade", "Number of payments"}, {"UntilButNotAfterDate", "End date"}};
    /** iPay's end conditions: its own id for an end date, and one time, which its form leaves out. */
    static final String[][] IPAY_TERMINATES = {{"OneTime", "One time"}, {"UntilCanceled", "Until canceled"}, {"UntilTotalPaymentsMade", "Number of payments"}, {"UntilEndDate", "End date"}};
    static final String[] WEEKDAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};

    /** The choices a frequency takes (iPay): the weekday of a weekly payment, the day of a monthly one. */
    static JsonObject frequencyParams()
    {
        JsonArray days = new JsonArray();
        for (int day = 1; day <= 28; day++)
            days.add(o("id", Integer.toString(day), "label", Integer.toString(day)));
        JsonArray weekdays = new JsonArray();
        for (String day : WEEKDAYS)
            weekdays.add(o("id", day.toUpperCase(), "label", day));
        return o("Once", a(), "Weekly", a(o("id", "day_of_week", "label", "Day of the week", "options", weekdays)),
            "Monthly", a(o("id", "day_of_month", "label", "Day of the month", "options", days)));
    }

    private JsonObject payeeJson(JsonObject payee)
    {
        JsonObject row = payee.deepCopy();
        row.addProperty("paymentMethod", "Electronic");
        row.addProperty("status", "Active");
        row.addProperty("zip", payee.has("zip_code") ? payee.get("zip_code").getAsString() : "");
        row.addProperty("expediteEligible", true);
        row.addProperty("earliestDeliverByDate", iso(businessDays(firstSendDay(), BILL_LEAD_DAYS)));
        row.add("earliestDeliverByDateExpedited", row.get("earliestDeliverByDate")); // the form books a standard payment from it
        row.addProperty("nextPayDate", iso(LocalDate.now()));
        row.add("billpaymentFrequencyOptions", options(PAYEE_BILL_FREQUENCIES, "deliveryoption_id", "deliveryoptionName"));
        row.add("billpaymentTerminateConditionOptions", options(BILL_TERMINATES, "deliveryoption_id", "deliveryoptionName"));
        return row;
    }

    /**
     * The bill pay page: payments, payees, funding accounts and options, for every bill pay variant. iPay (impl
     * FULLBILLPAY_IPAY) books by the deliver-by date; full bill pay books by the send date its calendar offers with the
     * day's delivery options, which its form takes and sends, unless the stand-in runs in the deliver-by model (README),
     * whose form has no delivery option to send or show.
     */
    private JsonObject billPage(String paymentId, Call c)
    {
        JsonArray payees = new JsonArray(), accounts = new JsonArray(), payments = new JsonArray();
        for (JsonObject payee : b.table("payees"))
            payees.add(payeeJson(payee));
        for (Acct account : b.accounts)
            if (!"Loan".equals(account.category))
                accounts.add(o("nickname", account.nickname, "accountnumber", account.number, "accountIDFormatted", account.formatted(),
                    "availablebalance4calculation", plain(account.balance)));
        for (JsonObject payment : byDate(b.table("billpayments"), "billpaymentDate"))
            if (paymentId == null || payment.get("billpayment_id").getAsString().equals(paymentId))
            {
                for (JsonObject payee : b.table("payees")) // a payment shows its payee's name, nickname and account as they are now
                    if (payee.get("id").equals(payment.get("billpaymentPayeeID")))
                    {
                        payment.add("billpaymentPayeeNickName", payee.get("nickname"));
                        payment.add("billpaymentPayee", payee.get("name"));
                        payment.add("billpaymentPayeeAccountIDFormatted", payee.get("accountIDFormatted"));
                    }
                payments.add(payment);
            }
        return o("billpaymentHistory", payments, "payeeInfo", payees, "acctInfo", accounts,
            "options", o("displayStandardDeliveryOption", !Boolean.getBoolean("bankserver.deliverby"),
                "useDeliverByDateModel", "FULLBILLPAY_IPAY".equals(c.get("impl")) || Boolean.getBoolean("bankserver.deliverby"), "allowOnetimeRecurringModification", true,
                "paymentModificationFields", a("billpaymentAmount", "billpaymentDate")),
            "frequencyOptions", options(BILL_FREQUENCIES, "id", "label"), "terminateOptions", options(IPAY_TERMINATES, "id", "label"),
            "frequencyOptionParams", frequencyParams());
    }

    /** Creates or changes a bill payment from the request; one due today is paid at once. */
    private JsonObject billPayment(JsonObject row, Call c, String payeeKey, String dateKey, String frequencyKey)
    {
        JsonObject payee = b.find("payees", "id", row.has("billpaymentPayeeID") ? row.get("billpaymentPayeeID").getAsString() : c.get(payeeKey));
        Acct from = b.account(c.get("accountnumber", row.has("billpaymentFromAccountNumber") ? row.get("billpaymentFromAccountNumber").getAsString() : ""));
        BigDecimal amount = c.money("amount");
        LocalDate day = day(c.get(dateKey));
        // iPay bill pay, and full bill pay in the deliver-by model (README), name the deliver-by date: sent three business days before, today at the earliest
        boolean deliverBy = "FULLBILLPAY_IPAY".equals(c.get("impl")) || "recurring_start_date".equals(dateKey) && Boolean.getBoolean("bankserver.deliverby");
        LocalDate deliver = deliverBy ? deliverable(day, "expedited".equals(c.get("deliveryoption_id", "standard")) ? 1 : BILL_LEAD_DAYS) : businessDays(day, BILL_LEAD_DAYS);
        if (deliverBy)
            day = sendDate(deliver);
        String frequency = c.get(frequencyKey, "Once");
        boolean recurring = !once(frequency);
        boolean paid = !day.isAfter(LocalDate.now()) && !recurring;
        // a series repeats from its first deliver-by date, or from its new one when edited to another day or frequency
        if (!row.has("billpaymentFrequency") || !iso(deliver).equals(str(row, "billpaymentEstDeliveryDate"))
            || !frequency.equals(row.getAsJsonObject("billpaymentFrequency").get("deliveryoption_id").getAsString()))
            row.addProperty("series_start_date", iso(deliver));
        b.pay(from.number, amount, payee.get("name").getAsString(), paid ? day : day.plusDays(1));
        String id = row.has("billpayment_id") ? row.get("billpayment_id").getAsString() : b.newId();
        row.addProperty("billpayment_id", id);
        row.addProperty("billpaymentDate", iso(day));
        row.addProperty("billpaymentSendDate", iso(day));
        row.addProperty("billpaymentEstDeliveryDate", iso(deliver));
        row.addProperty("billpaymentPayee", payee.get("name").getAsString());
        row.addProperty("billpaymentPayeeNickName", payee.get("nickname").getAsString());
        row.addProperty("billpaymentPayeeID", payee.get("id").getAsString());
        row.addProperty("billpaymentPayeeAccountIDFormatted", payee.get("accountIDFormatted").getAsString());
        row.addProperty("billpaymentAmount4calculation", plain(amount));
        row.addProperty("billpaymentFromAccountNumber", from.number);
        row.addProperty("billpaymentFromAccountIDFormatted", from.formatted());
        row.addProperty("billpaymentPending", paid ? "0" : "1");
        row.addProperty("billpaymentStatus", paid ? "Paid" : "Scheduled");
        row.addProperty("billpaymentType", "expedited".equals(c.get("deliveryoption_id", "standard")) ? "Expedited" : "Standard"); // shown as sent
        row.addProperty("billpaymentMemo", c.get("memo"));
        row.addProperty("is_recurring", recurring);
        String frequencyLabel = frequencyName(frequency); // the bill pay form's own names first ("One time")
        for (String[] pair : BILL_FREQUENCIES)
            if (pair[0].equalsIgnoreCase(frequency))
                frequencyLabel = pair[1];
        row.add("billpaymentFrequency", o("deliveryoption_id", frequency, "deliveryoptionName", frequencyLabel));
        row.add("recurring_params", c.p.get("recurring_params") == null ? new JsonArray() : JsonParser.parseString(c.p.get("recurring_params")));
        row.addProperty("billpaymentRemainingCount", c.p.get("recurring_count"));
        row.addProperty("recurring_end_date", c.p.get("recurring_end_date"));
        String[] end = c.p.get("recurring_count") != null ? BILL_TERMINATES[1] : c.p.get("recurring_end_date") != null ? BILL_TERMINATES[2] : BILL_TERMINATES[0];
        String endId = end == BILL_TERMINATES[2] && "FULLBILLPAY_IPAY".equals(c.get("impl")) ? IPAY_TERMINATES[3][0] : end[0];
        row.add("recurring_terminate_condition", !recurring ? null : o("deliveryoption_id", endId, "deliveryoptionName", end[1]));
        row.addProperty("allowNextPaymentOnlyModification", recurring);
        row.addProperty("allowNextPaymentOnlyDelete", recurring);
        if (!b.table("billpayments").contains(row))
            b.table("billpayments").add(0, row);
        return row;
    }

    private JsonObject deleteBillPayment(Call c)
    {
        JsonObject row = b.find("billpayments", "billpayment_id", c.get("billpayment_id", c.get("payment_id")));
        if ("true".equals(c.get("next_only")) && row.get("is_recurring").getAsBoolean())
            skipNext(row);
        else if ("1".equals(row.get("billpaymentPending").getAsString()))
            b.table("billpayments").remove(row);
        else
            throw new Refused("A payment already sent cannot be canceled.");
        return ok("The payment was canceled.");
    }

    /**
     * A series' next payment was taken out of it: the series moves on to the payment after, delivered by the series' next
     * day and sent as a new payment is; one fewer is left, and a series with none left ends.
     */
    private void skipNext(JsonObject row)
    {
        LocalDate deliver = nextBusinessDay(day(row.get("series_start_date").getAsString()),
            row.getAsJsonObject("billpaymentFrequency").get("deliveryoption_id").getAsString(), day(row.get("billpaymentEstDeliveryDate").getAsString()));
        row.addProperty("billpaymentDate", iso(sendDate(deliver)));
        row.addProperty("billpaymentSendDate", iso(sendDate(deliver)));
        row.addProperty("billpaymentEstDeliveryDate", iso(deliver));
        String left = str(row, "billpaymentRemainingCount");
        if (left == null || left.isEmpty())
            return;
        int count = Bank.count(left) - 1;
        if (count > 0)
            row.addProperty("billpaymentRemainingCount", String.valueOf(count));
        else
            b.table("billpayments").remove(row);
    }

    /** The payee e-form: its questions on the first call (code 203), the payee saved from the answers. */
    private JsonObject payeeForm(Call c, JsonObject payee) throws Exception
    {
        String[][] questions = {{"name", "Payee name"}, {"nickname", "Nickname"}, {"accountNumber", "Account number"},
            {"address1", "Street"}, {"city", "City"}, {"state", "State"}, {"zip_code", "ZIP code"}, {"phone", "Phone"}};
        return form(c, payee == null ? "Add payee" : "Edit payee", questions, payee, answers -> {
            JsonObject row = payee != null ? payee : o("id", b.newId());
            if ((answers.has("name") ? answers : row).has("name") ? (answers.has("name") ? answers : row).get("name").getAsString().isBlank() : true)
                throw new Refused("Enter the payee name.");
            for (String[] q : questions)
                if (answers.has(q[0]))
                    row.add(q[0], answers.get(q[0]));
            String number = row.has("accountNumber") ? row.get("accountNumber").getAsString() : "";
            row.addProperty("accountIDFormatted", number.length() > 4 ? "x" + number.substring(number.length() - 4) : number);
            if (!row.has("nickname"))
                row.addProperty("nickname", "");
            if (payee == null)
                b.table("payees").add(row);
            return ok(payee == null ? "The payee was added." : "The payee was updated.", "id", row.get("id").getAsString());
        });
    }

    interface FormAction { JsonObject apply(JsonObject answers) throws Exception; }

    /** The e-form questions a customer may leave blank. */
    private static final java.util.Set<String> OPTIONAL_QUESTIONS = java.util.Set.of("nickname", "phone");

    /**
     * A server-driven e-form: without answers the call gets code 203 with the form (questions and
     * buttons); the app sends the call again with "answer" (a JSON object by question id) and
     * "button_id".
     */
    JsonObject form(Call c, String title, String[][] questions, JsonObject current, FormAction action) throws Exception
    {
        if (c.p.get("answer") != null)
        {
            if ("cancel".equals(c.get("button_id")))
                return ok(o("text", title + " canceled.", "message_text", title + " canceled."));
            return action.apply(JsonParser.parseString(c.get("answer")).getAsJsonObject());
        }
        JsonArray list = new JsonArray();
        for (String[] q : questions)
            list.add(o("question_id", q[0], "question_type", q.length > 2 ? q[2] : "string", "question_txt", q[1], "editable", "Y",
                "passwordformat", "N", "choicesarray", q.length > 3 ? a((Object[]) java.util.Arrays.copyOfRange(q, 3, q.length)) // a list to pick from
                    : current != null && current.has(q[0]) ? a(current.get(q[0])) : a(), "optional", OPTIONAL_QUESTIONS.contains(q[0]) ? "Y" : "N",
                "defaultvalue", current != null && current.has(q[0]) ? current.get(q[0]).getAsString() : null));
        JsonObject eform = o("title", title, "template_id", 1, "questions", list, "cancelable", "Y", "eform_version", 1,
            "type_to_send", c.command, "buttons", a(o("button_id", "submit", "button_txt", "Submit", "button_image", "", "skip_validation", "N", "button_template_id", 1),
                o("button_id", "cancel", "button_txt", "Cancel", "button_image", "", "skip_validation", "Y", "button_template_id", 1)));
        JsonObject answer = ok(eform, "session", c.get("session"), "initial_params", "", "target_url", "");
        answer.addProperty("code", "203");
        return answer;
    }

    private void billPay()
    {
        // basic, iPay and full bill pay
        on("billpayments", c -> ok(billPage(null, c)));
        on("billpaymentdetails", c -> ok(billPage(c.get("billpayment_id"), c)));
        on("calendarinfo", c -> calendar(c, "expedited".equals(c.get("expedited")) ? 1 : BILL_LEAD_DAYS));
        // the date is checked when the payment is sent: a refused estimate would close the form
        on("billpaydeliverbyinfo", c -> ok(o("estimated_send_date", iso(sendDate(day(c.get("date")))))));
        on("onetimebillpayment", c -> {
            c.p.put("accountnumber", c.get("accountnumber"));
            JsonObject row = billPayment(new JsonObject(), c, "id", "date", "none");
            return ok("Your payment of " + display(c.money("amount")) + " to " + row.get("billpaymentPayee").getAsString() + " is "
                + row.get("billpaymentStatus").getAsString().toLowerCase() + ".", "id", row.get("billpayment_id").getAsString());
        });
        on("createbillpayment", c -> {
            JsonObject row = billPayment(new JsonObject(), c, "payee_id", "recurring_start_date", "recurring_frequency");
            return ok("Your payment of " + display(c.money("amount")) + " to " + row.get("billpaymentPayee").getAsString() + " is "
                + row.get("billpaymentStatus").getAsString().toLowerCase() + ".", "id", row.get("billpayment_id").getAsString());
        });
        on("updatebillpayment", c -> {
            JsonObject row = b.find("billpayments", "billpayment_id", c.get("billpayment_id"));
            if (!"1".equals(row.get("billpaymentPending").getAsString()))
                throw new Refused("A payment already sent cannot be changed.");
            if (!"true".equals(c.get("next_only")) || !row.get("is_recurring").getAsBoolean())
                billPayment(row, c, "payee_id", "recurring_start_date", "recurring_frequency");
            else
            {
                // the next payment alone: it leaves the series as a payment of its own, and the series moves on to the one after
                for (String key : new String[] {"recurring_frequency", "recurring_count", "recurring_end_date", "recurring_params"})
                    c.p.remove(key);
                billPayment(o("billpaymentPayeeID", row.get("billpaymentPayeeID")), c, "payee_id", "recurring_start_date", "recurring_frequency");
                skipNext(row);
            }
            return ok("Your payment was updated.");
        });
        on("deletebillpayment", this::deleteBillPayment);
        on("addpayee", c -> payeeForm(c, null));
        on("updatepayee", c -> payeeForm(c, b.find("payees", "id", c.get("payee_id"))));
        on("deletepayee", c -> {
            b.remove("payees", "id", c.get("payee_id"));
            b.table("billpayments").removeIf(p -> p.get("billpaymentPayeeID").getAsString().equals(c.get("payee_id")) && "1".equals(p.get("billpaymentPending").getAsString()));
            return ok("The payee was deleted.");
        });
        on("billpay_payees_sso", c -> sso("billpay_payees"));
        on("billpaysso", c -> sso("billpay"));
        on("ebillpresentment", c -> ok(o("url", b.base.get() + "/web/ebills", "format", "html")));
    }

    // MibeRa (payee bill pay): payees with server-driven steps, payments and rules

    private JsonObject mibeRaPayment(JsonObject row, Call c)
    {
        JsonObject payee = b.find("mpayees", "id", c.get("payee_id", str(row, "payee_id")));
        Acct from = b.account(c.get("funding_account_id", str(row, "funding_account_id")));
        BigDecimal amount = c.money("amount");
        LocalDate day = day(c.get("date"));
        boolean now = !day.isAfter(LocalDate.now());
        b.pay(from.number, amount, payee.get("name").getAsString(), day);
        if (!row.has("id"))
            row.addProperty("id", b.newId());
        row.addProperty("send_on_date", iso(day));
        row.addProperty("deliver_by_date", iso(businessDays(day, BILL_LEAD_DAYS)));
        row.addProperty("status", now ? "Sent" : "Scheduled");
        row.addProperty("status_group", now ? "COMPLETE" : "PENDING");
        row.addProperty("pending", !now);
        row.addProperty("recurring", row.has("rule_id"));
        row.addProperty("expedited", !now); // the app reads it as the payment's editable flag
        row.addProperty("payee_id", payee.get("id").getAsString());
        row.addProperty("payee_name", payee.get("name").getAsString());
        row.addProperty("payee_nickname", str(payee, "nickname"));
        row.addProperty("payee_accountnumber", str(payee, "account_number"));
        row.addProperty("amount", plain(amount));
        row.addProperty("delivery_method", c.get("deliveryoption_id", "standard"));
        row.addProperty("funding_account_id", from.number);
        row.addProperty("memo", c.get("memo"));
        row.addProperty("confirmation_id", "M" + row.get("id").getAsString());
        if (!b.table("mpayments").contains(row))
            b.table("mpayments").add(0, row);
        return row;
    }

    private JsonObject mibeRaPayee(JsonObject row, Call c)
    {
        for (String key : new String[] {"nickname", "phone", "address1", "address2", "city", "state", "zip_code", "account_number"})
            if (c.p.get(key) != null)
                row.addProperty(key, c.get(key));
        if (c.p.get("merchant_name") != null || c.p.get("name") != null)
            row.addProperty("name", c.get("merchant_name", c.get("name")));
        String number = str(row, "account_number");
        if (str(row, "name") == null || number == null)
            return o("prompt", "Merchant", "text", "Choose the company you pay.", "merchants",
                a(o("name", "City Power & Light", "global", true), o("name", "Metro Water", "global", true)));
        // the app sends "true" once the customer has typed a new payee's account number a second time
        if (!row.has("id") && number != null && !"true".equals(c.get("account_number_confirmed")))
            return o("prompt", "AccountConfirmation", "text", "Please enter the account number again to confirm it.", "answers", o("name", str(row, "name")));
        if (str(row, "address1") == null || str(row, "zip_code") == null)
            return o("prompt", "AccountAddressPhone", "text", "Enter the payee's address and phone number.", "answers", o("name", str(row, "name"), "account_number", number));
        row.addProperty("account_number_for_display", "x" + last4(number));
        row.addProperty("payee_type", "biller");
        if (!row.has("id"))
        {
            row.addProperty("id", b.newId());
            row.add("rules", new JsonArray());
            b.table("mpayees").add(row);
        }
        return null;
    }

    /**
     * A payment (or automatic payment rule) to a payee with no mailing address on file goes out as a check, so the bank
     * first asks for the address (AddDeliveryMethodProfile, answered from the app's address screen); an answered address
     * is kept.
     */
    private JsonObject mailingAddress(Call c, String payeeId)
    {
        if ("Manual".equals(c.get("rule_type"))) // a reminder sends no payment
            return null;
        JsonObject payee = b.find("mpayees", "id", payeeId);
        if ("AddDeliveryMethodProfile".equals(c.get("prompt")))
            for (String key : new String[] {"address1", "address2", "city", "state", "zip_code"})
                if (!c.get(key).isBlank())
                    payee.addProperty(key, c.get(key));
        if (str(payee, "address1") != null && str(payee, "zip_code") != null)
            return null;
        return o("prompt", "AddDeliveryMethodProfile", "text", "Mailed as a check, delivered by " + date(businessDays(day(c.get("date")), BILL_LEAD_DAYS)) + ".");
    }

    private JsonObject rule(JsonObject rule, Call c)
    {
        JsonObject payee = b.find("mpayees", "id", c.get("payee_id"));
        String type = c.get("rule_type", "payment");
        // a reminder ("Manual") sends no payment, so the app names no funding account for it
        String from = "Manual".equals(type) && c.p.get("funding_account_id") == null ? null : b.account(c.get("funding_account_id")).number;
        rule.addProperty("type", type);
        rule.addProperty("amount", plain(c.money("amount")));
        rule.addProperty("funding_account_id", from);
        if (!iso(day(c.get("date"))).equals(str(rule, "next_date"))) // a rule edited to another day repeats from it
            rule.addProperty("start_date", iso(day(c.get("date"))));
        rule.addProperty("next_date", iso(day(c.get("date"))));
        rule.addProperty("frequency", c.get("frequency", "MONTHLY"));
        // a count is sent in the condition's text ("6 payments"), where the app reads it
        rule.addProperty("termination_condition", c.p.get("end_date") != null ? "UntilDate" : c.p.get("instances") != null ? c.get("instances") + " payments" : "");
        rule.addProperty("end_date", c.p.get("end_date"));
        rule.addProperty("instances", c.p.get("instances"));
        if (!rule.has("id"))
        {
            rule.addProperty("id", b.newId());
            payee.getAsJsonArray("rules").add(rule);
        }
        // an automatic payment rule keeps its next payment listed as pending and recurring, until the rule is deleted
        if (!"Manual".equals(type) && day(c.get("date")).isAfter(LocalDate.now()))
        {
            JsonObject next = nextOfRule(rule.get("id").getAsString());
            if (next == null)
            {
                next = new JsonObject();
                next.addProperty("rule_id", rule.get("id").getAsString());
            }
            mibeRaPayment(next, c);
        }
        return rule;
    }

    private JsonObject nextOfRule(String ruleId)
    {
        for (JsonObject payment : b.table("mpayments"))
            if (ruleId.equals(str(payment, "rule_id")) && payment.get("pending").getAsBoolean())
                return payment;
        return null;
    }

    private JsonObject ruleOf(String payeeId, String ruleId)
    {
        for (JsonElement rule : b.find("mpayees", "id", payeeId).getAsJsonArray("rules"))
            if (rule.getAsJsonObject().get("id").getAsString().equals(ruleId))
                return rule.getAsJsonObject();
        throw new Refused("This rule no longer exists.");
    }

    private void mibeRa()
    {
        b.table("mpayees").add(o("id", b.newId(), "name", "City Power & Light", "nickname", "Electric", "phone", "5555550100", "account_number", "778812",
            "account_number_for_display", "x8812", "payee_type", "biller", "address1", "1 Main St", "city", "Springfield", "state", "IL", "zip_code", "62701", "rules", a()));
        // added on the bank's web site without a mailing address: its first payment asks for one
        b.table("mpayees").add(o("id", b.newId(), "name", "Lakeside Lawn Care", "nickname", "Lawn", "phone", "5555550142", "account_number", "4410",
            "account_number_for_display", "x4410", "payee_type", "biller", "rules", a()));
        on("billpay_info", c -> {
            JsonArray payees = new JsonArray(), accounts = new JsonArray();
            for (JsonObject payee : b.table("mpayees"))
            {
                JsonObject row = payee.deepCopy();
                JsonArray pending = new JsonArray(), completed = new JsonArray();
                for (JsonObject payment : b.table("mpayments"))
                    if (payment.get("payee_id").equals(payee.get("id")))
                    {
                        payment.add("payee_nickname", payee.get("nickname")); // a payment shows its payee's nickname as it is now
                        (payment.get("pending").getAsBoolean() ? pending : completed).add(payment.get("id"));
                    }
                row.add("pending_payment_ids", pending);
                row.add("completed_payment_ids", completed);
                payees.add(row);
            }
            for (Acct account : b.accounts)
                if ("Deposit".equals(account.category) && !account.hidden)
                    accounts.add(o("id", account.number, "nickname", account.nickname, "primary", account == b.accounts.get(0),
                        "account_number", account.number, "account_number_for_display", account.formatted(), "balance", plain(account.balance)));
            return ok(o("options", o("useDeliverByDateModel", false, "maxRulesPerPayee", 3),
                "ruleOptions", a(o("name", "Recurring", "description", "Automatic payment"), o("name", "Manual", "description", "Reminder")),
                "deliveryMethodOptions", a(o("name", "standard", "description", "Standard"), o("name", "expedited", "description", "Expedited")),
                "frequencyOptions", a(o("name", "ONE_TIME", "description", "One time"), o("name", "WEEKLY", "description", "Weekly"), o("name", "MONTHLY", "description", "Monthly")),
                "terminateConditionOptions", a(o("name", "", "description", "Never"), o("name", "UntilDate", "description", "End date"), o("name", "AfterNInstances", "description", "Number of payments")),
                "payments", byDate(b.table("mpayments"), "send_on_date"), "payees", payees, "accounts", accounts));
        });
        on("billpay_payee_add", c -> {
            JsonObject row = new JsonObject();
            JsonObject step = mibeRaPayee(row, c);
            return step != null ? ok(step) : done("The payee was added.", "id", row.get("id").getAsString(), "payee_id", row.get("id").getAsString());
        });
        on("billpay_payee_update", c -> {
            JsonObject step = mibeRaPayee(b.find("mpayees", "id", c.get("payee_id")), c);
            return step != null ? ok(step) : done("The payee was updated.");
        });
        on("billpay_payee_delete", c -> {
            b.remove("mpayees", "id", c.get("payee_id"));
            b.table("mpayments").removeIf(p -> p.get("payee_id").getAsString().equals(c.get("payee_id")) && p.get("pending").getAsBoolean());
            return done("The payee was deleted.");
        });
        on("billpay_payment_create", c -> {
            JsonObject ask = mailingAddress(c, c.get("payee_id"));
            if (ask != null)
                return ok(ask);
            JsonObject row = mibeRaPayment(new JsonObject(), c);
            return done(row.get("pending").getAsBoolean() ? "Your payment was scheduled." : "Your payment was sent.", "id", row.get("id").getAsString());
        });
        on("billpay_payment_update", c -> {
            JsonObject row = b.find("mpayments", "id", c.get("payment_id"));
            if (!row.get("pending").getAsBoolean())
                throw new Refused("A payment already sent cannot be changed.");
            JsonObject ask = mailingAddress(c, str(row, "payee_id"));
            if (ask != null)
                return ok(ask);
            mibeRaPayment(row, c);
            return done("Your payment was updated.");
        });
        on("billpay_payment_delete", c -> {
            JsonObject row = b.find("mpayments", "id", c.get("payment_id"));
            if (!row.get("pending").getAsBoolean())
                throw new Refused("A payment already sent cannot be deleted.");
            b.table("mpayments").remove(row);
            // a rule's payment canceled once: the rule's following payment takes its place, one fewer left (none: it ends)
            JsonObject rule = row.has("rule_id") ? ruleOf(str(row, "payee_id"), str(row, "rule_id")) : null;
            String frequency = rule != null ? str(rule, "frequency") : "ONE_TIME";
            String left = rule != null && filled(rule, "instances") ? str(rule, "instances") : null;
            if (!"ONE_TIME".equals(frequency) && left != null && Bank.count(left) <= 1)
                b.find("mpayees", "id", str(row, "payee_id")).getAsJsonArray("rules").remove(rule);
            else if (!"ONE_TIME".equals(frequency))
            {
                if (left != null)
                {
                    rule.addProperty("instances", fewer(left));
                    rule.addProperty("termination_condition", fewer(left) + " payments");
                }
                LocalDate day = nextBusinessDay(day(str(rule, "start_date")), frequency, day(str(row, "send_on_date")));
                JsonObject next = row.deepCopy();
                next.addProperty("id", b.newId());
                next.addProperty("confirmation_id", "M" + next.get("id").getAsString());
                next.addProperty("send_on_date", iso(day));
                next.addProperty("deliver_by_date", iso(businessDays(day, BILL_LEAD_DAYS)));
                b.table("mpayments").add(0, next);
                rule.addProperty("next_date", iso(day)); // the rule's next payment, which its edit form opens on
            }
            return done("The payment was deleted.");
        });
        on("billpay_rule_add", c -> {
            JsonObject ask = mailingAddress(c, c.get("payee_id"));
            return ask != null ? ok(ask) : done("The rule was added.", "id", rule(new JsonObject(), c).get("id").getAsString());
        });
        on("billpay_rule_update", c -> {
            JsonObject ask = mailingAddress(c, c.get("payee_id"));
            if (ask != null)
                return ok(ask);
            rule(ruleOf(c.get("payee_id"), c.get("rule_id")), c);
            return done("The rule was updated.");
        });
        on("billpay_rule_delete", c -> {
            b.find("mpayees", "id", c.get("payee_id")).getAsJsonArray("rules").remove(ruleOf(c.get("payee_id"), c.get("rule_id")));
            b.table("mpayments").remove(nextOfRule(c.get("rule_id")));
            return done("The rule was deleted.");
        });
    }

    // TorvaVik (picture bill pay): template payees, one-time and scheduled payments, bill pictures

    // the app puts its own "One time" in front of these
    private static final String[][] PP_FREQUENCIES = {{"Weekly", "Weekly"}, {"Monthly", "Monthly"}};

    private JsonObject ppPayee(JsonObject row, Call c)
    {
        if (c.p.get("payeename") != null)
            row.addProperty("name", c.get("payeename"));
        if (str(row, "name") == null || str(row, "name").isBlank())
            throw new Refused("Enter the payee name.");
        row.addProperty("displayname", c.get("displayname", str(row, "displayname") == null ? row.get("name").getAsString() : str(row, "displayname")));
        String account = c.get("payeeaccountnumber", str(row, "paytoaccount") == null ? "" : str(row, "paytoaccount"));
        row.addProperty("paytoaccount", account);
        row.addProperty("paytoaccount4display", account.isEmpty() ? "" : "x" + last4(account));
        JsonObject address = row.has("paytoaddress") ? row.getAsJsonObject("paytoaddress") : new JsonObject();
        // the app sends the address as addressline1/2 and zipcode (PayeeRequest.payeeParams)
        for (String[] key : new String[][] {{"addressline1", "address1"}, {"addressline2", "address2"}, {"city", "city"}, {"state", "state"}, {"zipcode", "zip_code"}})
            if (c.p.get(key[0]) != null)
                address.addProperty(key[1], c.get(key[0]));
        row.add("paytoaddress", address);
        Acct from = b.account(c.get("accountnumber", row.has("payfrombankaccount") ? row.getAsJsonObject("payfrombankaccount").get("accountnumber").getAsString() : b.accounts.get(0).number));
        row.add("payfrombankaccount", o("name", from.nickname, "isdefault", true, "accountnumber", from.number, "accountIDFormatted", from.formatted()));
        row.addProperty("lastUpdated", iso(LocalDate.now()));
        row.addProperty("is_electronic", !account.isEmpty());
        if (!row.has("template_id"))
        {
            row.addProperty("template_id", b.newId());
            b.table("pppayees").add(row);
        }
        return row;
    }

    /** A one-time picture bill payment: paid at once when due today. */
    private JsonObject ppPayment(JsonObject row, Call c)
    {
        // a bill-photo payment keeps its picture on edits, where the app names it by its picture as payee
        String picture = c.p.get("picture_id") != null ? c.get("picture_id") : str(row, "picture_id");
        JsonObject payee = c.p.get("template_id") != null && !c.get("template_id").equals(picture) ? b.find("pppayees", "template_id", c.get("template_id")) : null;
        BigDecimal amount = c.money(c.p.get("paymentamount") != null ? "paymentamount" : "amount");
        LocalDate day = day(c.get(c.p.get("paymentdate") != null ? "paymentdate" : "date"));
        String to = payee != null ? payee.get("name").getAsString() : "Pictured bill";
        if (row.has("id") && !day(row.get("send_on_date").getAsString()).isAfter(LocalDate.now()))
            throw new Refused("A payment already sent cannot be changed.");
        b.pay(c.get("accountnumber"), amount, to, day);
        if (!row.has("id"))
            row.addProperty("id", b.newId());
        row.addProperty("template_id", payee == null ? null : payee.get("template_id").getAsString());
        row.addProperty("picture_id", picture);
        row.addProperty("accountnumber", c.get("accountnumber"));
        row.addProperty("deliveryoption_id", c.get("deliveryoption_id", "standard"));
        row.addProperty("deliveryoptionName", "expedited".equals(c.get("deliveryoption_id")) ? "Expedited" : "Standard");
        row.addProperty("amount4calculation", plain(amount));
        row.addProperty("send_on_date", iso(day));
        row.addProperty("deliver_by_date", iso(businessDays(day, BILL_LEAD_DAYS)));
        row.addProperty("memo", c.p.get("memo"));
        row.addProperty("is_recurring", false);
        row.addProperty("is_editable", day.isAfter(LocalDate.now()));
        row.addProperty("status", day.isAfter(LocalDate.now()) ? "Scheduled" : "Sent");
        row.addProperty("payeename", to);
        row.addProperty("paytoaccount4display", payee == null ? "" : str(payee, "paytoaccount4display"));
        if (payee != null && !day.isAfter(LocalDate.now()))
        {
            payee.addProperty("lastpaymentdate", iso(day));
            payee.addProperty("lastpaymentamount", plain(amount));
        }
        if (!b.table("pppayments").contains(row))
            b.table("pppayments").add(0, row);
        JsonObject answer = ok("Your payment of " + display(amount) + (payee != null ? " to " + to : " for the pictured bill") + (day.isAfter(LocalDate.now()) ? " is scheduled" : " was sent")
            + ("onetimepicturepayment".equals(c.command) ? "." : ""), // the app appends ". Confirmation Number: ..." to the others
            "confirmationNumber", "T" + row.get("id").getAsString(), "expectedDeliveryDate", date(businessDays(day, BILL_LEAD_DAYS)));
        answer.addProperty("id", row.get("id").getAsString());
        return answer;
    }

    private JsonObject ppSchedule(Call c)
    {
        JsonObject payee = b.find("pppayees", "template_id", c.get("template_id"));
        BigDecimal amount = c.money("amount");
        if (amount.signum() <= 0)
            throw new Refused("Enter an amount greater than zero.");
        b.account(c.get("accountnumber"));
        payee.add("schedule", o("amount4calculation", plain(amount), "startingdate4calculation", iso(day(c.get("startingdate"))),
            "nonbusinessdayoption", c.get("nonbusinessdayoption", "Before"), "frequency", c.get("frequency", "Monthly"),
            "untilbutnotafter4calculation", c.p.get("untilbutnotafterdate"),
            "untiltotalpayments", c.p.get("untiltotalpayments") == null || c.get("untiltotalpayments").isEmpty() ? null : Bank.count(c.get("untiltotalpayments")),
            "terminatecondition", c.p.get("terminatecondition"), "accountnumber", c.get("accountnumber")));
        // the schedule's next payment is listed with the scheduled payments, marked recurring, until the schedule is canceled
        String templateId = payee.get("template_id").getAsString();
        b.table("pppayments").removeIf(p -> templateId.equals(str(p, "template_id")) && p.get("is_recurring").getAsBoolean());
        LocalDate start = day(c.get("startingdate"));
        b.table("pppayments").add(0, o("id", b.newId(), "template_id", templateId, "accountnumber", c.get("accountnumber"),
            "deliveryoption_id", "standard", "deliveryoptionName", "Standard", "amount4calculation", plain(amount), "send_on_date", iso(start),
            "deliver_by_date", iso(businessDays(start, BILL_LEAD_DAYS)), "memo", c.p.get("memo"), "is_recurring", true, "is_editable", true, "status", "Scheduled",
            "payeename", payee.get("name").getAsString(), "paytoaccount4display", str(payee, "paytoaccount4display")));
        return done("The payment schedule for " + payee.get("name").getAsString() + " was saved.");
    }

    private JsonArray ppPayments(String templateId, boolean scheduled)
    {
        JsonArray list = new JsonArray();
        for (JsonObject row : byDate(b.table("pppayments"), "send_on_date"))
            if ((templateId == null || templateId.equals(str(row, "template_id")))
                && day(row.get("send_on_date").getAsString()).isAfter(LocalDate.now()) == scheduled)
                list.add(row);
        return list;
    }

    private JsonObject ppCalendar()
    {
        return calendar(null, BILL_LEAD_DAYS).getAsJsonObject("message");
    }

    private void torvaVik()
    {
        ppPayee(new JsonObject(), new Call("seed", new java.util.HashMap<>(java.util.Map.of("payeename", "Springfield Gas", "payeeaccountnumber", "300400500",
            "addressline1", "7 Gas Works Rd", "city", "Springfield", "state", "IL", "zipcode", "62703"))));
        on("ppbillpayments", c -> ok(o("send-on-date", true,
            "scheduleoptions", o("NonBusinessDayOption", a(o("deliveryoption_id", "Before", "deliveryoptionName", "Day before"), o("deliveryoption_id", "After", "deliveryoptionName", "Day after")),
                "TerminateCondition", options(BILL_TERMINATES, "deliveryoption_id", "deliveryoptionName"), "Frequency", options(PP_FREQUENCIES, "deliveryoption_id", "deliveryoptionName")),
            "payeeInfo", b.table("pppayees"), "scheduledpayments", ppPayments(null, true), "historypayments", ppPayments(null, false),
            "payeeeditables", a("displayname", "paytoaccount", "paytoaddress", "payfrombankaccount.accountnumber"), "is_payee_lastpayment_display", true)));
        on("ppbillpayments_bypayee", c -> ok(o("scheduledpayments", ppPayments(c.get("payee_id"), true), "historypayments", ppPayments(c.get("payee_id"), false))));
        // payments here are booked by send date ("send-on-date"), and the edit form's picker starts at this date, so it is the calendar's first send day
        on("ppcalendarinfo", c -> ok(o("calendaroptions", ppCalendar(), "earliestDeliverByDate", iso(firstSendDay()))));
        on("ppaddpayee", c -> done("The payee was added.", "id", ppPayee(new JsonObject(), c).get("template_id").getAsString()));
        on("ppupdatepayee", c -> {
            ppPayee(b.find("pppayees", "template_id", c.get("template_id")), c);
            return done("The payee was updated.");
        });
        on("ppdeletepayee", c -> {
            b.remove("pppayees", "template_id", c.get("template_id"));
            // the payee's payments not yet sent (a series' payment due today too) are canceled with it, so none is listed without its payee
            b.table("pppayments").removeIf(p -> c.get("template_id").equals(str(p, "template_id")) && !"Sent".equals(str(p, "status")));
            return done("The payee was deleted.");
        });
        on("submitpicturepayment", c -> {
            if (c.get("picture").isEmpty())
                throw new Refused("Take a picture of the bill.");
            String id = b.newId();
            b.table("pictures").add(o("picture_id", id, "picture", c.get("picture")));
            return ok(o("picture_id", id, "calendaroptions", ppCalendar()));
        });
        on("picturepaymentimage", c -> ok(o("picture", b.find("pictures", "picture_id", c.get("picture_id")).get("picture"))));
        on("pponetimebillpayment", c -> ppPayment(new JsonObject(), c));
        on("onetimepicturepayment", c -> {
            b.find("pictures", "picture_id", c.get("picture_id"));
            return ppPayment(new JsonObject(), c);
        });
        on("ppupdateonetimebillpayment", c -> ppPayment(b.find("pppayments", "id", c.get("payment_id")), c));
        on("ppdeletebillpayment", c -> {
            JsonObject row = b.find("pppayments", "id", c.get("payment_id"));
            LocalDate day = day(row.get("send_on_date").getAsString());
            if ("Sent".equals(str(row, "status")))
                throw new Refused("A payment already sent cannot be deleted.");
            b.table("pppayments").remove(row);
            // a series' payment canceled once: the schedule's following payment takes its place, one fewer left (none: it ends)
            JsonObject payee = row.get("is_recurring").getAsBoolean() ? b.find("pppayees", "template_id", str(row, "template_id")) : null;
            String left = payee == null ? null : str(payee.getAsJsonObject("schedule"), "untiltotalpayments");
            if (left != null && Bank.count(left) <= 1)
                payee.remove("schedule");
            else if (payee != null)
            {
                JsonObject schedule = payee.getAsJsonObject("schedule");
                if (left != null)
                    schedule.addProperty("untiltotalpayments", Bank.count(left) - 1);
                day = next(day(str(schedule, "startingdate4calculation")), str(schedule, "frequency"), day);
                JsonObject next = row.deepCopy();
                next.addProperty("id", b.newId());
                next.addProperty("send_on_date", iso(day));
                next.addProperty("deliver_by_date", iso(businessDays(day, BILL_LEAD_DAYS)));
                b.table("pppayments").add(0, next);
            }
            return done("The payment was deleted.");
        });
        on("ppschedulebillpayment", this::ppSchedule);
        on("ppupdateschedulebillpayment", this::ppSchedule);
        on("ppcancelschedulebillpayment", c -> {
            if (b.find("pppayees", "template_id", c.get("template_id")).remove("schedule") == null)
                throw new Refused("This payment schedule was already canceled.");
            b.table("pppayments").removeIf(p -> c.get("template_id").equals(str(p, "template_id")) && p.get("is_recurring").getAsBoolean());
            return done("The payment schedule was canceled.");
        });
    }

    // =============================================================================================
    // P2P

    private JsonObject p2pPayee(JsonObject p)
    {
        String first = p.get("firstname").getAsString(), last = p.get("lastname").getAsString();
        return o("p2ppayee_id", p.get("id"), "p2ppayeename", first + " " + last, "p2ptype", str(p, "email") != null && !str(p, "email").isEmpty() ? "email" : "phone", "email", p.get("email"),
            "recipient_id", p.get("id"), "name", first + " " + last, "phone", p.get("phone"),
            "id", p.get("id"), "nickname", p.get("nickname"), "firstName", first, "lastName", last,
            "accountNumber", p.get("accountnumber"), "accountType", p.get("accounttype"));
    }

    /** The payees one program reaches: members by account number, other people by e-mail or mobile number. */
    private JsonArray p2pPayees(boolean members)
    {
        JsonArray list = new JsonArray();
        for (JsonObject p : b.table("p2ppayees"))
            if (members ? filled(p, "accountnumber") : filled(p, "email") || filled(p, "phone"))
                list.add(p2pPayee(p));
        return list;
    }

    static boolean filled(JsonObject json, String key)
    {
        return str(json, key) != null && !str(json, key).isBlank();
    }

    /** A person-to-person payee's first and last name, as its rows name it. */
    private static String fullName(JsonObject payee)
    {
        return (payee.get("firstname").getAsString() + " " + payee.get("lastname").getAsString()).trim();
    }

    /** A person-to-person payment row: the money leaves the account at once when due today. */
    private JsonObject p2pSend(String table, String from, BigDecimal amount, JsonObject payee, LocalDate day, String memo)
    {
        String name = fullName(payee);
        b.pay(from, amount, name, day);
        Acct account = b.account(from);
        boolean sent = !day.isAfter(LocalDate.now());
        JsonObject row = o("id", b.newId(), "payeeId", payee.get("id"), "payee_id", payee.get("id"), "amount", plain(amount), "date", iso(day),
            "memo", memo, "status", !sent ? "Scheduled" : table.equals("internal") ? "Processed" : "Sent", "from_account", account.number, "from_account_formatted", account.formatted(),
            "accountnumber", account.number, "accountFromId", account.number, "firstName", payee.get("firstname"), "lastName", payee.get("lastname"), "nickname", payee.get("nickname"),
            "accountTo", payee.get("accountnumber"), "frequency", "OneTime", "isActive", !sent, "referenceNumber", "P" + nextRef());
        b.table(table).add(0, row);
        return row;
    }

    private int ref = 5000;

    private int nextRef()
    {
        return ref++;
    }

    private JsonObject p2pPayeeFrom(JsonObject row, String first, String last, String nickname, String email, String phone, String number, String type)
    {
        if (first == null || first.isBlank())
            throw new Refused("Enter the first name.");
        row.addProperty("firstname", first);
        row.addProperty("lastname", last == null ? "" : last);
        row.addProperty("nickname", nickname == null || nickname.isBlank() ? first : nickname);
        row.addProperty("email", email);
        row.addProperty("phone", phone);
        row.addProperty("accountnumber", number);
        row.addProperty("accounttype", type);
        if (!row.has("id"))
        {
            row.addProperty("id", b.newId());
            b.table("p2ppayees").add(row);
        }
        return row;
    }

    private void p2p()
    {
        // person to person and member to member
        on("p2ppayees", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement p : p2pPayees(false))
            {
                // this list names one contact, under "email", beside its type
                if ("phone".equals(str(p.getAsJsonObject(), "p2ptype")))
                    p.getAsJsonObject().add("email", p.getAsJsonObject().get("phone"));
                list.add(o("p2ppayee", p));
            }
            return ok(list);
        });
        on("deletep2ppayee", c -> {
            b.remove("p2ppayees", "id", c.get("p2ppayee_id"));
            return ok("The payee was deleted.");
        });
        // the submit of the add-payee page (BankServer.addP2pPayeePage): a payee reached by e-mail or mobile number
        on("p2paddpayee", c -> {
            String phone = c.get("phone").replaceAll("\\D", ""); // kept by its digits
            if (c.get("email").isBlank() && phone.isEmpty())
                throw new Refused("Enter the payee's e-mail address or mobile number.");
            return ok(p2pPayee(p2pPayeeFrom(new JsonObject(), c.p.get("firstname"), c.p.get("lastname"), null,
                c.get("email").isBlank() ? null : c.get("email"), phone.isEmpty() ? null : phone, null, null)));
        });
        on("p2ppayeefee", c -> {
            b.find("p2ppayees", "id", c.get("p2ppayee_id"));
            return ok("Fee", "p2ppayeefee", display(BigDecimal.ZERO)); // the app shows it as it comes
        });
        on("p2ppayments", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject row : b.table("p2p"))
                list.add(o("p2ppayment", o("p2ppayment_id", row.get("id"), "accountIDFormatted_from", row.get("from_account_formatted"),
                    "payeeFormatted", (row.get("firstName").getAsString() + " " + row.get("lastName").getAsString()).trim(),
                    "p2ppaymentamount4display", display(Bank.money(row.get("amount").getAsString())), "p2ppaymentstatus", row.get("status"),
                    "p2ppaymentdescription", row.has("memo") && !row.get("memo").isJsonNull() ? row.get("memo") : "", "is_pending", "Scheduled".equals(row.get("status").getAsString()) ? "1" : "0",
                    "p2ppaymentdate", row.get("date"))));
            return ok(list, "p2paddpayeeurl", b.base.get() + "/web/" + BankServer.P2P_ADD_PAYEE_PAGE);
        });
        on("onetimep2ppayment", c -> {
            // a member-to-member payment names the member's account by number, type and last name instead of a saved payee
            boolean saved = b.table("p2ppayees").stream().anyMatch(p -> p.get("id").getAsString().equals(c.get("p2ppayee_id")));
            if (!saved && (c.get("accountnumber_to").isEmpty() || c.get("lastname").isEmpty()))
                throw new Refused("Enter the member's account number and last name.");
            JsonObject payee = saved ? b.find("p2ppayees", "id", c.get("p2ppayee_id"))
                : o("firstname", "", "lastname", c.get("lastname"), "accountnumber", c.get("accountnumber_to"), "accounttype", c.get("accounttype_to"));
            JsonObject row = p2pSend("p2p", c.get("accountnumber_from"), c.money("amount"), payee, c.p.get("futuredate") == null ? LocalDate.now() : day(c.get("futuredate")), c.p.get("description"));
            return ok("You sent " + display(c.money("amount")) + " to " + (row.get("firstName").getAsString() + " " + row.get("lastName").getAsString()).trim() + ".", "id", row.get("id").getAsString());
        });
        // full P2P
        on("fullp2ppayments", c -> {
            JsonArray scheduled = new JsonArray(), history = new JsonArray();
            for (JsonObject row : b.table("fullp2p"))
                ("Scheduled".equals(row.get("status").getAsString()) ? scheduled : history).add(row);
            return ok(o("is_memo_supported", true, "is_singlesecurityphrase_supported", true, "recipients", p2pPayees(false),
                "scheduledpayments", scheduled, "historypayments", history));
        });
        on("fullp2ponetimepayment", c -> {
            // the app names the recipient by name and contact (no id): a known name with the chosen method's contact (its e-mail,
            // or its mobile number, which the app sends as digits) is that recipient, another one is added
            boolean byPhone = "MobilePhone".equals(c.get("paymethod"));
            String contact = c.get(byPhone ? "phone" : "email");
            Optional<JsonObject> known = b.table("p2ppayees").stream().filter(p -> p.get("id").getAsString().equals(c.get("payee_id"))
                || fullName(p).equals(c.get("payeename"))
                    && contact.equals(byPhone ? (filled(p, "phone") ? str(p, "phone").replaceAll("\\D", "") : null) : str(p, "email"))).findFirst();
            boolean request = "receive".equals(c.get("transaction_type"));
            BigDecimal amount = c.money("amount");
            Acct account = b.account(c.get("accountnumber_from"));
            if (!request) // a refused send adds no recipient: it is paid before a new one is added
                b.pay(account.number, amount, known.map(Endpoints::fullName).orElse(c.get("payeename")), LocalDate.now());
            JsonObject payee = known.orElseGet(() -> p2pPayeeFrom(new JsonObject(), c.get("payeename"), "", null, c.p.get("email"), c.p.get("phone"), null, null));
            String id = b.newId();
            b.table("fullp2p").add(0, o("transfer_id", id, "transaction_type", request ? "receive" : "send",
                "transfermethod", "MobilePhone".equals(c.get("paymethod")) ? "MobilePhone" : "Email", "name", fullName(payee),
                "is_details_enabled", true, "amount4Display", display(amount), "creationDate", iso(LocalDate.now()),
                "message", c.p.get("message"), "status", request ? "Scheduled" : "Sent", "recipient_id", payee.get("id"), "accountnumber", account.number));
            return done(request ? "Your request was sent." : "You sent " + display(amount) + ".", "id", id);
        });
        on("fullp2pdetails", c -> {
            JsonObject row = b.find("fullp2p", "transfer_id", c.get("transfer_id")).deepCopy();
            row.addProperty("fee4Display", "$0.00"); // the fee comes with the details, not the list
            return ok(o("payment", row));
        });
        on("fullp2pcancelpayment", c -> {
            JsonObject row = b.find("fullp2p", "transfer_id", c.get("transfer_id"));
            if (!"Scheduled".equals(row.get("status").getAsString()))
                throw new Refused("This payment can no longer be canceled.");
            row.addProperty("status", "Canceled");
            return done("The payment was canceled.");
        });
        on("fullp2pdeletepayee", c -> {
            b.remove("p2ppayees", "id", c.get("payee_id"));
            return done("The payee was deleted.");
        });
        // internal P2P (NorvoZo)
        on("internal_p2p", c -> ok("Loaded", "payments", o("scheduledPayments", internal(true), "historicalPayments", internal(false)).toString(),
            "payees", o("payees", p2pPayees(true)).toString()));
        on("internal_p2p_payees", c -> ok("Loaded", "payees", p2pPayees(true).toString()));
        on("internal_p2p_payments", c -> ok("Loaded", "scheduledPayments", internal(true).toString(), "historicalPayments", internal(false).toString()));
        on("internal_p2p_payee_create", c -> {
            JsonObject row = p2pPayeeFrom(new JsonObject(), c.p.get("firstName"), c.p.get("lastName"), c.p.get("nickname"), null, null, c.p.get("accountNumber"), c.p.get("accountType"));
            return done("The payee was added.", "id", row.get("id").getAsString());
        });
        on("internal_p2p_payee_edit", c -> {
            // the member form has no e-mail or mobile number, and leaves out an account type or number it does not show: the payee keeps them
            JsonObject row = b.find("p2ppayees", "id", c.get("payeeId"));
            p2pPayeeFrom(row, c.p.get("firstName"), c.p.get("lastName"), c.p.get("nickname"), str(row, "email"), str(row, "phone"),
                c.get("accountNumber", str(row, "accountnumber")), c.get("accountType", str(row, "accounttype")));
            return done("The payee was updated.");
        });
        on("internal_p2p_payee_delete", c -> {
            b.remove("p2ppayees", "id", c.get("payeeId"));
            b.table("internal").removeIf(p -> c.get("payeeId").equals(str(p, "payeeId")) && p.get("isActive").getAsBoolean());
            return done("The payee was deleted.");
        });
        on("internal_p2p_payment_create", c -> {
            JsonObject payment = JsonParser.parseString(c.get("payment", "{}")).getAsJsonObject();
            JsonObject payee = JsonParser.parseString(c.get("payee", "{}")).getAsJsonObject();
            JsonObject target = payee.has("id") ? b.find("p2ppayees", "id", payee.get("id").getAsString())
                : p2pPayeeFrom(new JsonObject(), str(payee, "firstName"), str(payee, "lastName"), str(payee, "nickname"), null, null,
                    str(payee, "accountNumber"), str(payee, "accountType"));
            JsonObject row = p2pSend("internal", str(payment, "accountId"), Bank.money(str(payment, "amount")), target, day(str(payment, "date")), str(payment, "memo"));
            schedule(row, str(payment, "frequency"), str(payment, "count"), str(payment, "endDate"));
            LocalDate sent = day(str(row, "date")), after = goesOn(sent, str(row, "frequency"), sent, str(row, "count"), str(row, "endDate"));
            if (!row.get("isActive").getAsBoolean() && !once(str(row, "frequency")) && after != null) // a series' first payment went today
            {
                JsonObject rest = row.deepCopy(); // the series goes on from its next date
                rest.addProperty("id", b.newId());
                rest.addProperty("referenceNumber", "P" + nextRef());
                rest.addProperty("status", "Scheduled");
                rest.addProperty("isActive", true);
                rest.addProperty("date", iso(after));
                rest.addProperty("count", fewer(str(row, "count")));
                if ("1".equals(str(rest, "count"))) // the one payment left: the member form takes no series of one
                    schedule(rest, "OneTime", null, null);
                b.table("internal").add(0, rest);
            }
            if (payee.has("savePayee") && !payee.get("savePayee").getAsBoolean() && !payee.has("id"))
                b.table("p2ppayees").remove(target);
            return done("Your payment was submitted.", "id", row.get("id").getAsString());
        });
        on("internal_p2p_payment_edit", c -> {
            JsonObject row = b.find("internal", "id", c.get("paymentId"));
            if (!row.get("isActive").getAsBoolean())
                throw new Refused("This payment was already sent.");
            row.addProperty("amount", plain(c.money("amount")));
            row.addProperty("date", iso(day(c.get("date"))));
            row.addProperty("memo", c.p.get("memo"));
            schedule(row, c.p.get("frequency"), c.p.get("count"), c.p.get("endDate"));
            return ok("Your payment was updated.");
        });
        on("internal_p2p_payment_cancel", c -> {
            JsonObject row = b.find("internal", "id", c.get("paymentId"));
            if (!row.get("isActive").getAsBoolean())
                throw new Refused("This payment can no longer be canceled.");
            row.addProperty("status", "Canceled");
            row.addProperty("isActive", false);
            return done("Your payment was canceled.");
        });
        // customer to customer
        on("c2cpayments", c -> {
            JsonArray payees = new JsonArray();
            for (JsonObject p : b.table("c2cpayees"))
                payees.add(p);
            return ok(o("account_types", a(o("id", "Checking", "label", "Checking"), o("id", "Savings", "label", "Savings")),
                "payees", payees, "payments", b.table("c2c")));
        });
        on("addc2cpayee", c -> {
            String id = b.newId();
            b.table("c2cpayees").add(o("id", id, "nickname", c.get("nickname"), "accountnumber", c.get("accountnumber"), "accounttype", c.get("accounttype", "Checking"),
                "accountIDFormatted", c.get("nickname") + " x" + last4(c.get("accountnumber"))));
            return ok("The payee was added.", "id", id);
        });
        on("deletec2cpayee", c -> {
            b.remove("c2cpayees", "id", c.get("payee_id"));
            return ok("The payee was deleted.");
        });
        on("onetimec2cpayment", c -> {
            JsonObject payee;
            if (c.p.get("payee_id") != null)
                payee = b.find("c2cpayees", "id", c.get("payee_id"));
            else
                payee = o("id", "", "nickname", c.get("nickname"), "accountnumber", c.get("accountnumber"));
            BigDecimal amount = c.money("amount");
            Acct from = b.account(c.get("from_account"));
            b.pay(from.number, amount, payee.get("nickname").getAsString(), LocalDate.now());
            String id = b.newId();
            b.table("c2c").add(0, o("id", id, "amount", plain(amount), "memo", c.p.get("memo"), "date", iso(LocalDate.now()), "payee_id", payee.get("id"),
                "nickname", payee.get("nickname"), "accountnumber", payee.get("accountnumber"), "accounttype", payee.get("accounttype"),
                "from_account", from.number, "from_account_formatted", from.formatted()));
            return ok("You sent " + display(amount) + " to " + payee.get("nickname").getAsString() + ".", "id", id);
        });
    }

    static String last4(String number)
    {
        return number.length() > 4 ? number.substring(number.length() - 4) : number;
    }

    static String str(JsonObject json, String key)
    {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private void schedule(JsonObject row, String frequency, String count, String endDate)
    {
        row.addProperty("frequency", frequency == null || frequency.isEmpty() ? "OneTime" : frequency);
        row.addProperty("count", count == null || count.isEmpty() ? "" : String.valueOf(Bank.count(count))); // the app reads it back as a plain number
        row.addProperty("endDate", endDate == null ? "" : endDate);
    }

    private JsonArray internal(boolean scheduled)
    {
        JsonArray list = new JsonArray();
        java.util.Comparator<JsonObject> byDay = java.util.Comparator.comparing(row -> row.get("date").getAsString());
        List<JsonObject> rows = new ArrayList<>(b.table("internal"));
        rows.sort(scheduled ? byDay : byDay.reversed()); // history newest first, a day's payments as made (the payee review takes the first as the last payment)
        for (JsonObject row : rows)
            if (row.get("isActive").getAsBoolean() == scheduled)
                list.add(row);
        return list;
    }

    // =============================================================================================
    // Cards

    /** Category codes with their labels; the codes are those the legacy control screens have images for. */
    static final String[][] MERCHANTS = {{"fuel", "Gas stations"}, {"groceries", "Groceries"}, {"restaur", "Restaurants"}, {"travel", "Travel"},
        {"entertain", "Entertainment"}};
    static final String[][] TX_TYPES = {{"atm", "ATM"}, {"cp", "In store"}, {"cnp", "Online"}, {"rcr", "Recurring"}};

    /** A card as the legacy card list and the account card data read it. */
    JsonObject cardJson(JsonObject card)
    {
        String number = card.get("number").getAsString();
        boolean enabled = card.get("enabled").getAsBoolean();
        return o("cardnumber", number, "cardIDFormatted", card.get("name").getAsString() + " x" + last4(number),
            "card_03_on", "card_on.png", "card_03_off", "card_off.png", "card_status", enabled, "is_toggleable", true, "is_locked", flag(card, "locked"),
            "options", a("dailyAtmLimitToggle", "dailyPosLimitToggle", "foreignTransactionsToggle", "filterMerchantTypes", "filterTransactionTypes", "filterTransactionAmount"),
            "incATM", card.get("atm"), "incPOS", flag(card, "pos"), "fgnUse", card.get("foreign"),
            "filterMerchantTypes", flag(card, "filterMerchantTypes"), "filterTransactionTypes", flag(card, "filterTransactionTypes"),
            "filterTransactionAmount", flag(card, "filterTransactionAmount"),
            "allowedMerchantTypes", toggles(card, "merchants", MERCHANTS), "allowedTransactionTypes", toggles(card, "txtypes", TX_TYPES),
            "transactionLimit", card.get("limit"), "transactionLimitMax", "3000");
    }

    static boolean flag(JsonObject row, String key)
    {
        return row.has(key) && row.get(key).getAsBoolean();
    }

    private static JsonArray toggles(JsonObject card, String key, String[][] types)
    {
        JsonObject set = card.has(key) ? card.getAsJsonObject(key) : new JsonObject();
        JsonArray list = new JsonArray();
        for (String[] type : types)
            list.add(o("code", type[0], "enabled", !set.has(type[0]) || set.get(type[0]).getAsBoolean(), "displayLabel", type[1]));
        return list;
    }

    /** The CMS picture (an asset name) of the cards. */
    static final String CARD_ART = "cards_card_art_img";

    /** A card as the card list with controls reads it. */
    private JsonObject cardInfo(JsonObject card)
    {
        String number = card.get("number").getAsString();
        int limit = Bank.money(card.get("limit").getAsString()).intValue();
        return o("card_id", card.get("id"), "card_number", "XXXXXXXXXXXX" + last4(number), "card_number_ending", last4(number),
            "card_holders", a("Demo Customer"), "card_expiration", "12/" + (LocalDate.now().getYear() % 100 + 3),
            "card_image", CARD_ART, "enabled", card.get("enabled"), "read_only", false,
            "controls", a(group(o("id", "atm", "reba_eventype_code", 1, "display_text_key", "alias_cards_grid_button_atm_increase_label_txt", "type", "boolean", "value", card.get("atm")), "alias_cards_atmincreasepopup_txt"),
                group(o("id", "foreign", "reba_eventype_code", 2, "display_text_key", "alias_cards_grid_button_foreign_label_txt", "type", "boolean", "value", card.get("foreign")), "alias_cards_foreigntransactionspopup_txt"),
                group(o("id", "limit_on", "reba_eventype_code", 3, "display_text_key", "alias_cards_grid_button_spending_label_txt", "type", "booleanamount",
                    "value", !card.has("limit_on") || card.get("limit_on").getAsBoolean(), "controls", a(o("id", "limit", "reba_eventype_code", 3,
                    "display_text_key", "alias_cards_grid_button_spending_label_txt", "type", "amount", "value", limit, "value_max", CARD_LIMIT_MAX,
                    "prompt_text_key", "alias_cards_spending_limit_instructions_txt"))), "alias_cards_limitincreasepopup_txt")));
    }

    /** A grid button: the group of one control, with the alias of its help text. */
    private static JsonObject group(JsonObject control, String help)
    {
        return o("id", control.get("id").getAsString() + "_group", "reba_eventype_code", control.get("reba_eventype_code"), "display_text_key",
            control.get("display_text_key"), "type", "group", "controls", a(control), "additonal_text", a(help));
    }

    private JsonObject card(String key, String value)
    {
        for (JsonObject card : b.table("cards"))
            if (card.get(key).getAsString().equals(value) || card.get("number").getAsString().equals(value))
                return card;
        throw new Refused("Unknown card.");
    }

    private JsonObject setting(JsonObject card, String key, boolean value, String what)
    {
        card.addProperty(key, value);
        return done(what + (value ? " allowed." : " blocked."));
    }

    /** Turns a card's limit on or off: a limit is not blocked, it stops applying. */
    private JsonObject limitSetting(JsonObject card, String key, boolean value, String limit)
    {
        card.addProperty(key, value);
        return done("The " + limit + " is " + (value ? "on." : "off."));
    }

    /** Sets a card's spending limit (both card screens), refused above the card maximum. */
    private JsonObject spendingLimit(JsonObject card, BigDecimal limit)
    {
        if (limit.compareTo(CARD_LIMIT_MAX) > 0)
            throw new Refused("The spending limit can be at most " + display(CARD_LIMIT_MAX) + ".");
        card.addProperty("limit", plain(limit));
        return done("The limit is now " + display(limit) + ".");
    }

    private void cards()
    {
        on("cards", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject card : b.table("cards"))
                list.add(cardInfo(card));
            return ok(list);
        });
        on("card_enable", c -> setting(card("id", c.get("card_id")), "enabled", Boolean.parseBoolean(c.get("is_enabled")), "Card use"));
        on("card_update", c -> {
            JsonObject card = card("id", c.get("card_id"));
            switch (c.get("control_id"))
            {
                case "limit":
                    return spendingLimit(card, Bank.money(c.get("value")));
                case "atm":
                    return limitSetting(card, "atm", Boolean.parseBoolean(c.get("value")), "higher ATM limit");
                case "foreign":
                    return setting(card, "foreign", Boolean.parseBoolean(c.get("value")), "Foreign use");
                case "limit_on":
                    return limitSetting(card, "limit_on", Boolean.parseBoolean(c.get("value")), "spending limit");
                default:
                    throw new Refused("Unknown card control " + c.get("control_id") + ".");
            }
        });
        on("card", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject card : b.table("cards"))
                list.add(o("card", cardJson(card)));
            return ok(list);
        });
        on("toggledebitcard", c -> setting(card("number", c.get("cardnumber")), "enabled", Boolean.parseBoolean(c.get("is_enabled")), "Card use"));
        on("toggledebitcardatmlimit", c -> limitSetting(card("number", c.get("cardnumber")), "atm", Boolean.parseBoolean(c.get("increaseLimit")), "higher ATM limit"));
        on("toggledebitcardpurchasinglimit", c -> limitSetting(card("number", c.get("cardnumber")), "pos", Boolean.parseBoolean(c.get("increaseLimit")), "higher purchase limit"));
        on("toggledebitcardforeigntransactions", c -> setting(card("number", c.get("cardnumber")), "foreign", Boolean.parseBoolean(c.get("allowForeign")), "Foreign use"));
        on("toggledebitcardcategorytypes", c -> {
            JsonObject card = card("number", c.get("cardnumber"));
            boolean merchants = "filterMerchantTypes".equals(c.get("category"));
            if (!merchants && !"filterTransactionTypes".equals(c.get("category")))
                throw new Refused("Unknown category " + c.get("category") + ".");
            JsonObject allowed = JsonParser.parseString(c.get("allowed", "{}")).getAsJsonObject(), set = new JsonObject();
            for (String[] type : merchants ? MERCHANTS : TX_TYPES)
                set.addProperty(type[0], allowed.has(type[0]) && allowed.get(type[0]).getAsBoolean());
            card.add(merchants ? "merchants" : "txtypes", set);
            return done(merchants ? "Your merchant types were saved." : "Your transaction types were saved.");
        });
        on("toggledebitcardcategoryfilter", c -> { // the legacy control screens' turn-off, named as each screen names its controls
            boolean on = Boolean.parseBoolean(c.get("is_enabled"));
            card("number", c.get("cardnumber")).addProperty(c.get("category"), on);
            return done(java.util.Map.of("filterMerchantTypes", "Merchant controls are", "filterTransactionTypes", "Transaction type controls are")
                .getOrDefault(c.get("category"), "The spending limit is") + (on ? " on." : " off."));
        });
        on("setdebitcardcategorylimit", c -> spendingLimit(card("number", c.get("cardnumber")), c.money("amount")));
    }

    /** A JSON value sent as text, for the lists whose entries the app parses from a string. */
    static com.google.gson.JsonPrimitive text(JsonElement value)
    {
        return new com.google.gson.JsonPrimitive(value.toString());
    }

    private void deposits()
    {
        on("rdcs", c -> ok(Bank.wrap("rdc", b.table("rdcs"))));
        on("getcustomaccounts", c -> {
            JsonArray list = new JsonArray();
            for (Acct account : b.accounts)
                if ("Deposit".equals(account.category) && !account.hidden)
                    list.add(o("accountnumber", account.number, "nickname", account.nickname));
            return ok(list);
        });
        on("remotedepositcapture", c -> {
            Acct account = b.account(c.get("accountnumber"));
            BigDecimal amount = c.money("amount");
            if (amount.signum() <= 0)
                throw new Refused("Enter the amount of the check.");
            if (c.get("checkimagefront").isEmpty() || c.get("checkimageback").isEmpty())
                throw new Refused("Take pictures of the front and back of the check.");
            BigDecimal today = amount; // the limit counts the day's earlier deposits too
            for (JsonObject rdc : b.table("rdcs"))
                if (rdc.get("rdcdate").getAsString().equals(iso(LocalDate.now())))
                    today = today.add(Bank.money(rdc.get("amount4display").getAsString()));
            if (today.compareTo(RDC_DAY_LIMIT) > 0)
                throw new Refused("The amount is over your daily deposit limit of " + display(RDC_DAY_LIMIT) + ".");
            String id = b.newId();
            b.post(account, amount, "Mobile deposit", "Check deposit " + id, LocalDate.now());
            b.table("rdcs").add(0, o("transaction_id", id, "amount4display", display(amount), "rdcdate", iso(LocalDate.now()), "status", "Accepted",
                "accountIDFormatted", account.formatted(), "accountnumber", account.number));
            return done("Your deposit of " + display(amount) + " was received.", "id", id);
        });
        on("checks", c -> {
            JsonArray list = new JsonArray();
            for (Acct account : b.accounts)
                if ("Checking".equals(account.subtype) && !account.hidden)
                    list.add(o("check", text(o("format", "native", "enableordernow", true, "zip", "62701", "cost", display(CHECK_PRICE),
                        "checkimageurl", b.base.get() + "/img/check.png", "orderstatus", b.table("checkorders").isEmpty() ? "None" : "Ordered",
                        "dateoflastorder", b.table("checkorders").isEmpty() ? null : b.table("checkorders").get(0).get("date").getAsString(),
                        "address1", "Demo Customer", "address2", "1 Demo Way", "city", "Springfield", "state", "IL", "accountIDFormatted", account.formatted(),
                        "accountnumber", account.number))));
            return ok(list);
        });
        on("orderchecks", c -> {
            Acct account = b.account(c.get("accountnumber"));
            b.post(account, CHECK_PRICE.negate(), "Check order", "Check printing", LocalDate.now());
            b.table("checkorders").add(0, o("accountnumber", account.number, "date", date(LocalDate.now())));
            return done("Your check order for " + account.formatted() + " was placed.");
        });
        on("checkstatus", c -> form(c, "Check status", new String[][] {{"check_number", "Check number", "integer"}}, null, answers -> {
            String number = answers.get("check_number").getAsString();
            for (Acct account : b.accounts)
                for (JsonObject entry : account.ledger)
                    if (entry.get("transaction_description2").getAsString().equals("Check " + number)) // a paid check's row, not a deposit's
                        return ok(o("text", "Check " + number + " cleared on " + entry.get("transaction_date4display").getAsString() + "."));
            return ok(o("text", "Check " + number + " has not cleared."));
        }));
        on("checkwithdrawal", c -> form(c, "Check withdrawal", new String[][] {depositAccounts("accountnumber", "From account"), {"amount", "Amount", "decimal"},
            {"payee", "Pay to"}}, null, answers -> {
            if (!answers.has("accountnumber"))
                throw new Refused("Choose the account to pay the check from.");
            BigDecimal amount = Bank.money(answers.get("amount").getAsString());
            String shown = answers.get("accountnumber").getAsString(), number = null;
            for (Acct account : b.accounts) // the list names each account by its masked number
                if (shown.endsWith(" " + account.formatted()))
                    number = account.number;
            b.pay(number, amount, answers.get("payee").getAsString() + " (official check)", LocalDate.now());
            return done("An official check for " + display(amount) + " will be mailed.");
        }));
    }

    /** The titles of the e-forms the app asks for by a fixed feature code (the others are named by the CMS). */
    private static final java.util.Map<String, String> EFORM_TITLES = java.util.Map.ofEntries(java.util.Map.entry("estatement", "Statement delivery"),
        java.util.Map.entry("personnelinfo", "Update your profile"), java.util.Map.entry("tickets", "Support request"),
        java.util.Map.entry("accountdetails", "Account details"), java.util.Map.entry("originatepayments", "Originate payments"),
        java.util.Map.entry("eforms1", "Form 1"), java.util.Map.entry("eforms2", "Form 2"), java.util.Map.entry("eforms3", "Form 3"),
        java.util.Map.entry("eforms4", "Form 4"), java.util.Map.entry("eforms5", "Form 5"), java.util.Map.entry("eforms6", "Form 6"));

    /** The federal tax forms a business can pay, by number. */
    private static final java.util.Map<String, String> TAX_FORMS = java.util.Map.of("941", "Employer's quarterly federal tax return",
        "940", "Employer's annual unemployment tax return");

    /** Refuses a phone number without ten digits. */
    private static void requireTenDigits(String phone)
    {
        if (phone.replaceAll("\\D", "").length() != 10)
            throw new Refused("Enter a 10-digit phone number.");
    }

    /** The most a customer may deposit by check pictures in a day (published as rdc_daily_amount_limit). */
    private static final BigDecimal RDC_DAY_LIMIT = new BigDecimal("5000.00");

    /** The price of a box of checks: the checks list's cost, charged by an order. */
    private static final BigDecimal CHECK_PRICE = new BigDecimal("24.95");

    /** The highest spending limit a card control takes (its value_max). */
    private static final BigDecimal CARD_LIMIT_MAX = new BigDecimal(3000);

    /** The page of rows a list request asks for: limit rows (20 unless sent) from offset (0 unless sent). */
    private static List<JsonObject> page(Call c, List<JsonObject> rows)
    {
        int offset = Integer.parseInt(c.get("offset", "0")), limit = Integer.parseInt(c.get("limit", "20"));
        return rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()));
    }

    /** The rows in order of their ISO date under the key, soonest first. */
    private static List<JsonObject> byDate(List<JsonObject> rows, String key)
    {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(java.util.Comparator.comparing(row -> row.get(key).getAsString()));
        return sorted;
    }

    /** A form question picked from the deposit accounts, each "<nickname> <masked number>". */
    private String[] depositAccounts(String id, String text)
    {
        List<String> question = new ArrayList<>(List.of(id, text, "string"));
        for (Acct account : b.accounts)
            if ("Deposit".equals(account.category) && !account.hidden)
                question.add(account.nickname + " " + account.formatted());
        return question.toArray(new String[0]);
    }

    private void alerts()
    {
        b.prefs.putIfAbsent("alert_emails", a("demo@example.com").toString());
        b.prefs.putIfAbsent("alert_phones", a("5555550123").toString());
        on("alertscontactinfo", c -> ok(o("alerts_email_addresses", JsonParser.parseString(b.prefs.get("alert_emails")),
            "alerts_phone_numbers", JsonParser.parseString(b.prefs.get("alert_phones")))));
        on("savealertemailaddresses", c -> {
            b.prefs.put("alert_emails", (c.get("secondary_email_address").isEmpty() ? a(c.get("emailaddress")) : a(c.get("emailaddress"), c.get("secondary_email_address"))).toString());
            return done("Your alert e-mail addresses were saved.");
        });
        on("confirmalertphonenumber", c -> {
            requireTenDigits(c.get("phone_number"));
            JsonArray phones = JsonParser.parseString(b.prefs.get("alert_phones")).getAsJsonArray();
            int position = Math.max(0, Integer.parseInt(c.get("position", "1")) - 1);
            while (phones.size() <= position)
                phones.add("");
            phones.set(position, new com.google.gson.JsonPrimitive(c.get("phone_number")));
            b.prefs.put("alert_phones", phones.toString());
            return done("The phone number was confirmed.");
        });
        on("deletealertphonenumber", c -> {
            JsonArray phones = JsonParser.parseString(b.prefs.get("alert_phones")).getAsJsonArray();
            for (int i = 0; i < phones.size(); i++) // each number keeps its position
                if (phones.get(i).getAsString().equals(c.get("phone_number")))
                    phones.set(i, new com.google.gson.JsonPrimitive(""));
            b.prefs.put("alert_phones", phones.toString());
            return done("The phone number was removed.");
        });
        on("savealertdeliverymethod", c -> {
            b.prefs.putAll(c.p);
            return done("Your delivery settings were saved.");
        });
        if (b.table("alerts").isEmpty())
        {
            for (Acct account : b.accounts)
            {
                b.table("alerts").add(o("alert_id", b.table("alerts").size() + 1, "group_id", 1, "account_number", account.number,
                    "alert_text", "Balance of %s below", "allow_threshold", true, "threshold_dollar_amount", "100.00",
                    "email_enabled", false, "phone_enabled", false, "push_notification_enabled", false));
                b.table("alerts").add(o("alert_id", b.table("alerts").size() + 1, "group_id", 1, "account_number", account.number,
                    "alert_text", "Deposit to %s", "email_enabled", false, "phone_enabled", false, "push_notification_enabled", false));
            }
            for (JsonObject card : b.table("cards")) // in the group under the card's group (alertsallcontent)
                b.table("alerts").add(o("alert_id", b.table("alerts").size() + 1, "group_id", 200 + Integer.parseInt(card.get("id").getAsString()) % 100,
                    "alert_text", "Purchase with " + card.get("name").getAsString() + " over", "allow_threshold", true, "threshold_dollar_amount", "250.00",
                    "email_enabled", false, "phone_enabled", false, "push_notification_enabled", false));
            for (String[] alert : new String[][] {{"300", "Bill payment sent"}, {"300", "Bill payment due soon"}, {"400", "Password changed"}, {"400", "Sign-in from a new device"}})
                b.table("alerts").add(o("alert_id", b.table("alerts").size() + 1, "group_id", Integer.parseInt(alert[0]), "alert_text", alert[1],
                    "email_enabled", false, "phone_enabled", false, "push_notification_enabled", false));
        }
        // each alert type has its own groups: accounts 1, a card's purchases 200+, bill pay 300, security 400
        on("alertsallcontent", c -> {
            String type = c.get("alert_type", "account");
            JsonArray list = new JsonArray();
            for (JsonObject alert : b.table("alerts"))
            {
                int group = alert.get("group_id").getAsInt();
                if (type.equals(group == 1 ? "account" : group < 300 ? "card" : group == 300 ? "billpay" : "security")
                    && (group != 1 || c.p.get("account_number") == null || c.get("account_number").equals(str(alert, "account_number"))))
                {
                    JsonObject row = alert.deepCopy(); // an account's alerts name it as it is called now
                    if (group == 1)
                    {
                        String name = b.account(str(alert, "account_number")).nickname; // the app shows an alert with an amount as HTML
                        row.addProperty("alert_text", String.format(str(alert, "alert_text"), alert.has("allow_threshold") ? BankServer.escape(name) : name));
                    }
                    list.add(row);
                }
            }
            JsonArray groups = "account".equals(type) ? a(o("group_id", 1, "name", "Accounts")) : "billpay".equals(type) ? a(o("group_id", 300, "name", "Bill pay"))
                : "security".equals(type) ? a(o("group_id", 400, "name", "Security")) : new JsonArray();
            if ("card".equals(type))
                for (JsonObject card : b.table("cards"))
                {
                    int id = Integer.parseInt(card.get("id").getAsString()) % 100;
                    groups.add(o("group_id", 100 + id, "name", card.get("name"), "card_number_ending", last4(card.get("number").getAsString())));
                    groups.add(o("group_id", 200 + id, "name", "Purchases", "parent_id", Integer.toString(100 + id)));
                }
            return ok(o("groups", groups, "alerts", list));
        });
        on("savealert", c -> {
            JsonObject alert = b.find("alerts", "alert_id", c.get("alert_id"));
            for (String key : new String[] {"email_enabled", "phone_enabled", "push_notification_enabled"})
                if (c.p.get(key) != null)
                    alert.addProperty(key, Boolean.parseBoolean(c.get(key)));
            for (String key : new String[] {"threshold_dollar_amount", "keyword", "time_of_day"})
                if (c.p.get(key) != null)
                    alert.addProperty(key, c.get(key));
            return done("Your alert was saved.");
        });
        on("textbankingsettings", c -> ok(o("phone_number1", b.prefs.get("phone_number1"), "phone_number2", b.prefs.get("phone_number2"),
            "is_phone_number1_activated", "true".equals(b.prefs.get("activate_phone1")), "is_phone_number2_activated", "true".equals(b.prefs.get("activate_phone2")),
            "primary_account_number", b.prefs.getOrDefault("primary_account_number", b.accounts.get(0).number),
            "from_account_number", b.prefs.getOrDefault("from_account_number", b.accounts.get(1).number)))); // the app refuses the same account twice
        on("updatetextbankingsettings", c -> {
            for (String key : new String[] {"phone_number1", "phone_number2"})
                if (c.p.get(key) != null && !c.get(key).isEmpty())
                    requireTenDigits(c.get(key));
            for (String key : new String[] {"phone_number1", "phone_number2", "activate_phone1", "activate_phone2", "primary_account_number", "from_account_number"})
                if (c.p.get(key) != null && !c.get(key).isEmpty()) // a number taken off is no longer held
                    b.prefs.put(key, c.get(key));
                else if (c.p.get(key) != null)
                    b.prefs.remove(key);
            return done("Your text banking settings were saved.");
        });
    }

    /** The location types as a customer reads them. */
    private static final java.util.Map<String, String> LOCATION_TYPES = java.util.Map.of("branch", "Branch", "atm", "ATM", "both", "Branch and ATM");

    private void locations()
    {
        on("locations", c -> {
            double lat = Double.parseDouble(c.get("lat", "39.7817")), lng = Double.parseDouble(c.get("lng", "-89.6501"));
            double within = Double.parseDouble(c.get("distance", "50"));
            JsonArray list = new JsonArray();
            for (JsonObject place : b.table("locations"))
            {
                double miles = miles(lat, lng, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
                boolean match = c.p.get("location_id") != null ? c.get("location_id").equals(place.get("id").getAsString())
                    : (c.p.get("zip") == null || c.get("zip").isEmpty() || c.get("zip").equals(place.get("zip_code").getAsString()))
                    && (c.p.get("city") == null || c.get("city").isEmpty() || c.get("city").equalsIgnoreCase(place.get("city").getAsString()))
                    && (c.p.get("location_name") == null || place.get("name").getAsString().toLowerCase().contains(c.get("location_name").toLowerCase()))
                    && (c.p.get("zip") != null || c.p.get("city") != null || miles <= within)
                    && (!"true".equals(c.p.get("favorites_only")) || b.prefs.containsKey("favorite_location_" + place.get("id").getAsString()));
                if (!match)
                    continue;
                JsonObject row = place.deepCopy();
                row.addProperty("distance", Math.round(miles * 10) / 10.0);
                row.addProperty("favorite_allowed", true);
                row.addProperty("favorite", b.prefs.containsKey("favorite_location_" + place.get("id").getAsString()));
                row.add("phones", place.get("phone").getAsString().isEmpty() ? a() : a(o("name", "Phone", "number", place.get("phone"))));
                row.add("emails", a());
                row.add("location_features", a(o("name", "Hours", "location_feature_items", a(o("name", "Mon-Fri", "value", "9:00-17:00"))),
                    o("name", "Services", "location_feature_items", a(o("name", "Type", "value", LOCATION_TYPES.get(place.get("type").getAsString()))))));
                list.add(row);
            }
            list.asList().sort(java.util.Comparator.comparingDouble(row -> row.getAsJsonObject().get("distance").getAsDouble())); // nearest first
            return ok(list);
        });
        on("add_locations_favorite", c -> {
            b.find("locations", "id", c.get("location_id"));
            b.prefs.put("favorite_location_" + c.get("location_id"), "Y");
            return done("Added to favorites.");
        });
        on("remove_locations_favorite", c -> {
            b.prefs.remove("favorite_location_" + c.get("location_id"));
            return done("Removed from favorites.");
        });
        on("storesnogps", c -> {
            JsonArray branches = new JsonArray(), atms = new JsonArray();
            for (JsonObject place : b.table("locations"))
            {
                JsonObject feature = o("name", "Services", "storefeatureitems", a(o("storefeatureitem", text(o("name", "Type", "value", LOCATION_TYPES.get(place.get("type").getAsString()))))));
                JsonArray phones = place.get("phone").getAsString().isEmpty() ? a() : a(o("phone", text(o("name", "Phone", "number", place.get("phone")))));
                ("atm".equals(place.get("type").getAsString()) ? atms : branches).add(o("store", text(o("name", place.get("name"), "address1", place.get("address1"), "city", place.get("city"), "state", place.get("state"),
                    "zip", place.get("zip_code"), "latitude", place.get("latitude"), "longitude", place.get("longitude"), "showmap", true,
                    "phones", phones, "storefeatures", a(o("storefeature", text(feature)))))));
            }
            // a group's label and icon are names of the app's texts and images
            return ok(a(o("storegroup", text(o("label", "storeslist_storeslabel02_txt", "icon", "locations_branch_img", "locationimageenabled", false, "stores", branches))),
                o("storegroup", text(o("label", "storeslist_storeslabel01_txt", "icon", "locations_atm_img", "locationimageenabled", false, "stores", atms)))));
        });
        on("contactmedias", c -> ok(a(
            // the app acts on a type starting "tel" (dialing the data after its "tel://"), "mailto" or "http"
            o("organizationcontactmedia", text(o("mycontactmediatype", "tel", "name_contactmediatype", "Phone", "contactmedia_data", "tel://5555550100", "text2display", "Call us"))),
            o("organizationcontactmedia", text(o("mycontactmediatype", "mailto", "name_contactmediatype", "E-mail", "contactmedia_data", "help@demo-bank.example", "text2display", "Write to us"))),
            o("organizationcontactmedia", text(o("mycontactmediatype", "http", "name_contactmediatype", "Web", "contactmedia_data", b.base.get() + "/web/contact", "text2display", "Visit us"))))));
        // the springboard (and the launcher shortcuts) open these screens before sign-in, so the app sends them without a session
        for (String name : new String[] {"locations", "storesnogps", "contactmedias"})
            b.open.add(name);
    }

    static double miles(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private int points = 1250;

    private void loyalty()
    {
        String[][] merchants = {{"M1", "Corner Cafe"}, {"M2", "Book Nook"}, {"M3", "City Market"}};
        for (int m = 0; m < merchants.length; m++)
        {
            b.table("offers").add(o("id", "O" + (m + 1), "title", (m + 2) * 5 + "% back", "merchantId", merchants[m][0], "merchantTitle", merchants[m][1],
                "expiryDate", date(LocalDate.now().plusMonths(2)), "saved", false, "imageHash", b.base.get() + "/img/offer" + (m + 1) + ".png", "fiid", Bank.ORG,
                "created", iso(LocalDate.now().minusDays(m))));
            b.table("rewards").add(o("id", "R" + (m + 1), "type", m == 2 ? "charity" : m == 1 ? "national" : "merchant", "value", Integer.toString(5 * (m + 1)),
                "description", "$" + 5 * (m + 1) + " reward", "pointsValue", 500 * (m + 1), "title", "$" + 5 * (m + 1) + " at " + merchants[m][1],
                "imageUri", b.base.get() + "/img/reward" + (m + 1) + ".png", "merchantID", merchants[m][0], "merchantName", merchants[m][1], "status", "Available"));
        }
        // the points the demo customer starts with, earned at these merchants (newest first)
        int[] earned = {250, 400, 600};
        for (int m = merchants.length - 1; m >= 0; m--)
            b.table("activities").add(o("fiid", Bank.ORG, "pointEventId", "E" + (m + 1), "type", "purchase", "subtype", "merchant", "icon", "purchase",
                "title", merchants[m][1], "merchantID", merchants[m][0], "points", earned[m], "missedPoints", 0, "bonusPoints", 0, "missedBonusPoints", 0,
                "transactionAmount", earned[m] / 10, "multiplier", 1, "category", "Shopping", "couponImageURL", "", "couponTargetURL", "", "date", date(LocalDate.now().minusDays(4L * (3 - m)))));
        // the demo customer is in the program unless the stand-in was started with -Dbankserver.loyaltyunregistered=true (README)
        if (!Boolean.getBoolean("bankserver.loyaltyunregistered"))
            b.prefs.put("loyalty", "demo@example.com");
        on("loyaltylogin", c -> ok(loyaltySummary()));
        on("loyaltydata", c -> ok(loyaltySummary()));
        on("loyaltysignupinfo", c -> ok(o("termsconditionsURL", b.base.get() + "/web/loyalty/terms", "privacyURL", b.base.get() + "/web/loyalty/privacy",
            "helpPhone", "5555550100", "helpEmail", "points@demo-bank.example", "firstname", "Demo", "lastname", "Customer",
            "email", "demo@example.com", "mobilePhone", "5555550123", "last4ssn", "")));
        on("loyaltysignup", c -> {
            if (!"true".equalsIgnoreCase(c.get("termsAccepted")))
                throw new Refused("Please accept the program terms.");
            b.prefs.put("loyalty", c.get("email"));
            return done("Welcome to the rewards program.");
        });
        on("loyaltyoffers", c -> ok(o("offers", b.table("offers"))));
        on("loyaltyofferdetails", c -> ok(page(b.find("offers", "id", c.get("offer_id")), "merchantTitle", "expiryDate")));
        on("loyaltysaveoffer", c -> {
            b.find("offers", "id", c.get("offer_id")).addProperty("saved", true);
            return done("The offer was saved.");
        });
        on("loyaltyremoveoffer", c -> {
            b.find("offers", "id", c.get("offer_id")).addProperty("saved", false);
            return done("The offer was removed.");
        });
        on("loyaltyrewards", c -> {
            JsonObject catalog = o("merchant", a(), "national", a(), "charity", a());
            for (JsonObject reward : b.table("rewards"))
                if (c.p.get("reward_type") == null || c.get("reward_type").isEmpty() || "ALL".equalsIgnoreCase(c.get("reward_type"))
                    || c.get("reward_type").equals(reward.get("type").getAsString()))
                    catalog.getAsJsonArray(reward.get("type").getAsString()).add(reward);
            return ok(catalog);
        });
        on("loyaltyrewarddetails", c -> ok(page(b.find("rewards", "id", c.get("reward_id")), "description", "merchantName")));
        on("loyaltyredemptiondetails", c -> ok(page(b.find("redemptions", "id", c.get("redemption_id")), "description", "status")));
        on("loyaltyredeemreward", c -> {
            JsonObject reward = b.find("rewards", "id", c.get("reward_id"));
            int cost = reward.get("pointsValue").getAsInt();
            if (cost > points)
                throw new Refused("You need " + (cost - points) + " more points for this reward.");
            points -= cost;
            JsonObject redeemed = reward.deepCopy();
            redeemed.addProperty("id", b.newId());
            redeemed.addProperty("status", "Purchased");
            b.table("redemptions").add(0, redeemed);
            b.table("activities").add(0, o("fiid", Bank.ORG, "pointEventId", redeemed.get("id"), "type", "redemption", "subtype", reward.get("type"), "icon", "reward",
                "title", reward.get("title"), "merchantID", reward.get("merchantID"), "points", -cost, "missedPoints", 0, "bonusPoints", 0, "missedBonusPoints", 0,
                "transactionAmount", 0, "multiplier", 1, "category", "Rewards", "couponImageURL", reward.get("imageUri"), "couponTargetURL", "", "date", date(LocalDate.now())));
            return ok(o("redeemReward", o("reward", redeemed)));
        });
        on("loyaltyactivities", c -> {
            JsonArray groups = new JsonArray();
            for (JsonObject activity : b.table("activities"))
            {
                JsonObject group = groups.size() > 0 && groups.get(groups.size() - 1).getAsJsonObject().get("activityDate").equals(activity.get("date"))
                    ? groups.get(groups.size() - 1).getAsJsonObject() : null;
                if (group == null)
                    groups.add(group = o("activityDate", activity.get("date"), "activities", a()));
                group.getAsJsonArray("activities").add(activity);
            }
            return ok(o("activities", o("groups", groups)));
        });
    }

    /** The HTML page the detail dialog shows (its WebView loads the answer's message): the title and the fields named. */
    private static String page(JsonObject row, String... fields)
    {
        StringBuilder html = new StringBuilder("<html><body><h2>").append(row.get("title").getAsString()).append("</h2>");
        for (String field : fields)
            if (row.has(field))
                html.append("<p>").append(row.get(field).getAsString()).append("</p>");
        return html.append("</body></html>").toString();
    }

    private JsonObject loyaltySummary()
    {
        JsonArray saved = new JsonArray(), purchased = new JsonArray(), redeemed = new JsonArray();
        for (JsonObject offer : b.table("offers"))
            if (offer.get("saved").getAsBoolean())
                saved.add(offer);
        // a reward bought with points stays "Purchased"; only one used at the merchant (none here) is listed as redeemed
        for (JsonObject reward : b.table("redemptions"))
            ("Redeemed".equals(reward.get("status").getAsString()) ? redeemed : purchased).add(o("reward", reward));
        return o("registered", b.prefs.containsKey("loyalty"), "verified", b.prefs.containsKey("loyalty"), "email", b.prefs.getOrDefault("loyalty", "demo@example.com"), "points", points,
            "myoffers", saved, "myrewards", o("purchased", purchased, "redeemed", redeemed));
    }

    /** A business (ACH, wire, batch or tax) payment awaiting approval, or carried out. */
    private JsonObject retail(JsonObject row, Call c, String method)
    {
        Acct from = b.account(c.get("accountnumber"));
        BigDecimal amount = c.p.get("amount") != null ? c.money("amount") : BigDecimal.ZERO;
        JsonArray sentPayees = c.p.get("payees") == null ? null : JsonParser.parseString(c.get("payees")).getAsJsonArray();
        if (sentPayees != null && amount.signum() == 0)
            for (JsonElement payee : sentPayees)
                if (payee.isJsonObject() && payee.getAsJsonObject().has("amount"))
                    amount = amount.add(Bank.money(payee.getAsJsonObject().get("amount").getAsString()));
        // a prenote checks the accounts of its batch's payees, each at zero; the app names none (it leaves out every zero amount)
        if ("true".equals(c.p.get("prenote")) && sentPayees != null && sentPayees.isEmpty() && c.p.get("batch_id") != null)
            for (JsonElement payee : batch(c.get("batch_id")).getAsJsonArray("payees"))
                sentPayees.add(o("payee_id", payee.getAsJsonObject().get("id"), "is_credit", payee.getAsJsonObject().get("is_credit")));
        boolean prenote = "true".equals(c.p.get("prenote")) && sentPayees != null && sentPayees.size() > 0;
        if (prenote) // it moves no money: each payee is checked at zero, whatever amount came with it
        {
            amount = BigDecimal.ZERO;
            for (JsonElement payee : sentPayees)
                payee.getAsJsonObject().addProperty("amount", "0.00");
        }
        if (amount.signum() <= 0 && !"tax".equals(method) && !prenote)
            throw new Refused("Enter an amount greater than zero.");
        if (!row.has("id"))
            row.addProperty("id", b.newId());
        JsonObject payee = c.p.get("payee_id") == null ? null : b.find("retailpayees", "payee_id", c.get("payee_id"));
        for (String key : new String[] {"memo", "originating_identifier", "originating_name", "reason"})
            row.addProperty(key, c.p.get(key));
        row.addProperty("accountnumber", from.number);
        row.addProperty("accountIDFormatted", from.formatted());
        row.addProperty("amount4Calculation", plain(amount));
        row.addProperty("amount", display(amount));
        row.addProperty("effectivedate", iso(day(c.get("effectivedate"))));
        row.addProperty("createddate", iso(LocalDate.now()));
        row.addProperty("initiator", Bank.USER);
        row.addProperty("is_credit", !"false".equals(c.get("is_credit")));
        row.addProperty("prenote", prenote);
        row.addProperty("payment_method", method);
        row.addProperty("payment_method_4display", java.util.Map.of("ACH_BATCH", "ACH batch", "tax", "Tax").getOrDefault(method, method)); // as the payment options name them
        row.addProperty("originating_id", c.p.get("originating_identifier"));
        row.addProperty("currency", c.get("currency", "USD"));
        row.addProperty("is_recurring", c.p.get("frequency") != null && !once(c.get("frequency")));
        row.addProperty("recurring_frequency", c.p.get("frequency"));
        row.addProperty("recurring_terminatecondition", c.p.get("terminate_condition"));
        row.addProperty("recurring_until_end_date", c.p.get("until_end_date"));
        row.addProperty("recurring_until_total_payments", c.p.get("until_total_payments"));
        row.addProperty("status", "Awaiting Approval");
        row.addProperty("status_id", 1);
        row.addProperty("allowable_actions", "APPROVE,DENY,DELETE,RESUBMIT");
        if (payee != null)
            for (java.util.Map.Entry<String, JsonElement> e : payee.entrySet())
                row.add(e.getKey(), e.getValue());
        if (sentPayees != null)
        {
            JsonArray payees = new JsonArray();
            for (JsonElement sent : sentPayees)
            {
                JsonObject each = o("id", sent.getAsJsonObject().get("payee_id"), "amount4Calculation", sent.getAsJsonObject().get("amount").getAsString(),
                    "is_credit", sent.getAsJsonObject().get("is_credit"), "memo", sent.getAsJsonObject().get("memo"));
                for (JsonObject known : b.table("retailpayees")) // the payee's name, account and address, as the review lists them
                    if (known.get("payee_id").getAsString().equals(each.get("id").getAsString()))
                        for (java.util.Map.Entry<String, JsonElement> e : known.entrySet())
                            if (e.getKey().startsWith("payee_"))
                                each.add(e.getKey().substring("payee_".length()), e.getValue());
                payees.add(each);
            }
            row.add("payees", payees);
            BigDecimal credits = BigDecimal.ZERO, debits = BigDecimal.ZERO;
            for (JsonElement sent : payees)
            {
                JsonElement credit = sent.getAsJsonObject().get("is_credit");
                BigDecimal each = Bank.money(sent.getAsJsonObject().get("amount4Calculation").getAsString());
                if (credit == null || credit.isJsonNull() || !"false".equals(credit.getAsString()))
                    credits = credits.add(each);
                else
                    debits = debits.add(each);
            }
            row.addProperty("creditamount4Calculation", plain(credits));
            row.addProperty("debitamount4Calculation", plain(debits));
        }
        if (c.p.get("batch_id") != null) // a batch payment carries its group's id (batchconfig_id), name, description and type; its own id is its batch_id
        {
            JsonObject batch = batch(c.get("batch_id"));
            row.add("batchconfig_id", batch.get("batch_id"));
            row.add("batch_id", row.get("id"));
            for (String key : new String[] {"name", "description", "batch_type"})
                row.add(key, batch.get(key));
        }
        if (!b.table("retail").contains(row))
            b.table("retail").add(0, row);
        return row;
    }

    /** A batch (group), named by its own id or by the batch_id of one of its payments (their batchconfig_id). */
    private JsonObject batch(String id)
    {
        for (JsonObject payment : b.table("retail"))
            if (id.equals(str(payment, "batch_id")))
                return b.find("batches", "batch_id", payment.get("batchconfig_id").getAsString());
        return b.find("batches", "batch_id", id);
    }

    /** Approves (carries out) or denies a pending business payment. */
    private JsonObject decide(String id, boolean approve, String reason)
    {
        JsonObject row = b.find("retail", "id", id);
        if (row.get("status_id").getAsInt() != 1)
            throw new Refused("This payment is no longer waiting for approval.");
        if (approve && !row.get("prenote").getAsBoolean()) // a prenote moves no money
            b.pay(row.get("accountnumber").getAsString(), Bank.money(row.get("amount4Calculation").getAsString()),
                str(row, "payee_name") != null ? str(row, "payee_name") : "Business payment " + id, day(row.get("effectivedate").getAsString()));
        row.addProperty("status", approve ? "Approved" : "Denied");
        row.addProperty("status_id", approve ? 2 : 3);
        row.addProperty("reason", reason);
        row.addProperty("allowable_actions", "");
        // the review's activity section: who decided, how, when and why
        JsonArray log = row.has("action_audit_logs") ? row.getAsJsonArray("action_audit_logs") : new JsonArray();
        log.add(o("name", "Demo Customer", "status", approve ? "Approved" : "Denied", "updateddate", iso(LocalDate.now()), "reason", reason));
        row.add("action_audit_logs", log);
        return done(approve ? "The payment was approved." : "The payment was denied.");
    }

    private JsonObject limits()
    {
        JsonObject limits = o("title", "Limits");
        for (String key : new String[] {"ach_user_debit_transaction_limit", "ach_business_debit_transaction_limit", "ach_organization_debit_transaction_limit",
            "ach_business_credit_transaction_limit", "ach_user_credit_transaction_limit", "ach_organization_credit_transaction_limit",
            "wire_user_transaction_limit", "wire_business_transaction_limit", "wire_organization_transaction_limit"})
            limits.addProperty(key, "25000.00");
        return limits;
    }

    /** Business calendar (d.y.AppUtils.parseCutoffDates): date windows per payment type, weekdays only. */
    private JsonObject cutoffs()
    {
        JsonArray days = new JsonArray();
        for (LocalDate d = LocalDate.now(); d.isBefore(LocalDate.now().plusDays(60)); d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() < 6)
                days.add(iso(d));
        String first = days.get(0).getAsString(), next = days.get(1).getAsString(), third = days.get(2).getAsString(), last = days.get(days.size() - 1).getAsString();
        return o("same_day_ach_date", first, "ach_credit_start_date", next, "ach_credit_end_date", last, "ach_debit_start_date", next, "ach_debit_end_date", last,
            "wire_start_date", first, "wire_end_date", last, "international_wire_start_date", third, "international_wire_end_date", last,
            "exclude_saturdays", true, "exclude_sundays", true, "blackout_dates", new JsonArray(), "business_days", days, "holidays", new JsonArray(),
            "same_day_ach_notice", "Same-day ACH payments must be approved before the 16:00 cutoff.");
    }

    private void business()
    {
        b.table("retailpayees").add(o("payee_id", b.newId(), "payee_name", "Office Supply Co", "payee_accountnumber", "88997766", "payee_accounttype", "Checking",
            "payee_bank_ABA_RT", Bank.ROUTING, "payee_city", "Springfield", "payee_state", "IL", "payee_postalcode", "62701", "payee_street1", "5 Commerce Dr",
            "payee_email", "billing@office.example", "payee_reference_id", "V-100", "payee_type", "Business", "is_ach", true, "is_wire", false));
        b.table("batches").add(o("batch_id", b.newId(), "name", "Payroll", "description", "Staff pay, every other Friday", "batch_type", "PPD", "payment_method", "ACH_BATCH",
            "payees", a(o("id", b.table("retailpayees").get(0).get("payee_id"), "name", "Office Supply Co", "amount4Calculation", "1500.00", "is_credit", true))));
        // a payee paid by wire: its receiving bank's routing number and name, which the payment's review shows
        b.table("retailpayees").add(o("payee_id", b.newId(), "payee_name", "Harbor Freight Lines", "payee_accountnumber", "55443322", "payee_accounttype", "Checking",
            "payee_city", "Portland", "payee_state", "OR", "payee_postalcode", "97201", "payee_street1", "200 Dock St", "payee_email", "ar@harbor.example", "payee_reference_id", "V-200",
            "payee_type", "Business", "is_ach", false, "is_wire", true, "wire_receivingbank_ABA_RT", "123000220", "wire_receivingbank_name", "Harbor National Bank",
            "wire_receivingbank_city", "Portland", "wire_receivingbank_state", "OR"));
        // FenbeRia (retail plus) payments, batches and approvals
        on("getretailpayments", c -> {
            boolean tax = "taxpayments".equals(c.get("option"));
            JsonArray scheduled = new JsonArray(), history = new JsonArray();
            for (JsonObject row : b.table("retail"))
                if (tax == "tax".equals(row.get("payment_method").getAsString()))
                    (row.get("status_id").getAsInt() == 1 ? scheduled : history).add(row);
            return ok(o("options", o("payee_management", true, "is_ach_unbalanced_enabled", false, "is_recurring_wires_enabled", true, "is_recurring_ach_enabled", true,
                    "originating_ids", a(o("originating_identifier", "1234567890", "originating_name", "Demo Business", "is_ach_use_enabled", true, "is_wire_use_enabled", true)),
                    "recurring_frequencies", a(o("id", "OneTime", "name", "One time"), o("id", "Weekly", "name", "Weekly"), o("id", "Monthly", "name", "Monthly")),
                    "recurring_terminateconditionoptions", options(RETAIL_TERMINATES, "id", "name"),
                    "is_same_day_ach_credit_enabled", true, "is_same_day_ach_debit_enabled", false, "currencies", a("USD"),
                    "federal_tax_forms", o("941", o("longname", TAX_FORMS.get("941"), "more_info", "tax_type", "valid_months", a(3, 6, 9, 12)), "940", o("longname", TAX_FORMS.get("940"), "more_info", "tax_type", "valid_months", a(12)))),
                "paymentoptions", a(o("id", "ACH", "name", "ACH"), o("id", "Wire", "name", "Wire"), o("id", "ACH_BATCH", "name", "ACH batch")),
                "payees", b.table("retailpayees"), "scheduledpayments", scheduled, "historypayments", history, "batches", b.table("batches")));
        });
        on("getretailcalendarinfo", c -> ok(o("calendarInfo", cutoffs(), "limitInfo", limits())));
        on("getretailpayeesforbatch", c -> { // a new payment names the batch, an edited one itself
            JsonArray payees = batch(c.get("batch_id")).getAsJsonArray("payees").deepCopy();
            for (JsonObject payment : b.table("retail")) // an edited payment keeps its own payees that the batch no longer names
                if (c.get("batch_id").equals(str(payment, "batch_id")))
                    for (JsonElement own : payment.getAsJsonArray("payees"))
                        if (payees.asList().stream().noneMatch(payee -> str(payee.getAsJsonObject(), "id").equals(str(own.getAsJsonObject(), "id"))))
                            payees.add(own);
            for (JsonElement payee : payees) // each named as the payee's page last saved it
                for (JsonObject known : b.table("retailpayees"))
                    if (known.get("payee_id").getAsString().equals(str(payee.getAsJsonObject(), "id")))
                        payee.getAsJsonObject().add("name", known.get("payee_name"));
            return ok(o("payees", payees));
        });
        // the batch payment's own calls name it by its id (as batch_id)
        on("getretailbatchpaymentdetails", c -> ok(b.find("retail", "id", c.get("batch_id"))));
        on("deleteretailpayee", c -> {
            b.remove("retailpayees", "payee_id", c.get("payee_id"));
            for (JsonObject batch : b.table("batches")) // nor is it paid in any batch
                batch.getAsJsonArray("payees").asList().removeIf(payee -> c.get("payee_id").equals(payee.getAsJsonObject().get("id").getAsString()));
            return done("The payee was deleted.");
        });
        on("deleteretailbatch", c -> {
            b.remove("batches", "batch_id", c.get("batch_id"));
            return done("The batch was deleted.");
        });
        for (String name : new String[] {"createretailpayment", "createscheduleretailpluspayment"})
            on(name, c -> done("Your payment was submitted for approval.", "id", retail(new JsonObject(), c, c.get("payment_method", "ACH")).get("id").getAsString()));
        for (String name : new String[] {"initiateretailbatchpayment", "createscheduleretailplusbatchpayment"})
            on(name, c -> done("Your batch payment was submitted for approval.", "id", retail(new JsonObject(), c, "ACH_BATCH").get("id").getAsString()));
        for (String name : new String[] {"updatescheduleretailpluspayment", "resubmitretailpayment", "updatescheduleretailplusbatchpayment", "resubmitretailbatchpayment"})
            on(name, c -> {
                // a resubmitted batch payment is named by its own batch_id, its id
                JsonObject row = b.find("retail", "id", c.p.get("payment_id") != null ? c.get("payment_id") : c.get("batch_id"));
                row.addProperty("status_id", 1);
                retail(row, c, row.get("payment_method").getAsString());
                return done("Your payment was submitted again for approval.");
            });
        on("approveretailpayment", c -> decide(c.get("payment_id"), true, null));
        on("approveretailbatchpayment", c -> decide(c.get("batch_id"), true, null));
        on("approveachuploadedfilebatches", c -> decide(c.get("retailplusachbatchfileupload_id"), true, null));
        on("denyretailpayment", c -> decide(c.get("payment_id"), false, c.p.get("reason")));
        on("denyretailbatchpayment", c -> decide(c.get("batch_id"), false, c.p.get("reason")));
        for (String name : new String[] {"deleteretailpayment", "deletescheduleretailpluspayment", "deletetaxpayment"})
            on(name, c -> {
                b.remove("retail", "id", c.get("payment_id"));
                return done("The payment was deleted.");
            });
        for (String name : new String[] {"deleteretailbatchpayment", "deletescheduleretailplusbatchpayment"})
            on(name, c -> {
                b.remove("retail", "id", c.get("batch_id"));
                return done("The batch payment was deleted.");
            });
        on("deleteachuploadedfilebatches", c -> {
            b.remove("retail", "id", c.get("retailplusachbatchfileupload_id"));
            return done("The uploaded batches were deleted.");
        });
        on("initiatetaxpayment", c -> {
            JsonObject row = retail(new JsonObject(), c, "tax");
            row.addProperty("tax_authority", "Federal"); // the names the payment form showed
            row.addProperty("tax_period_end_date", c.p.get("tax_period_end_date"));
            row.addProperty("form_number", c.get("form_number"));
            row.addProperty("form_name", TAX_FORMS.getOrDefault(c.get("form_number"), "Form " + c.get("form_number")));
            row.addProperty("originating_id", c.get("originating_id"));
            row.addProperty("originating_name", "Demo Business");
            row.addProperty("status", "Awaiting Approval");
            return done("Your tax payment was submitted for approval.", "id", row.get("id").getAsString());
        });
        // admin: mobile users
        b.table("mobileusers").add(o("id", b.newId(), "login", Bank.USER, "firstname", "Demo", "lastname", "Customer", "email", "demo@example.com", "is_locked", false, "invalid_number_of_logins", 0));
        b.table("mobileusers").add(o("id", b.newId(), "login", "clerk", "firstname", "Casey", "lastname", "Clerk", "email", "casey@example.com", "is_locked", true, "invalid_number_of_logins", 3));
        on("mobileusers", c -> ok(b.table("mobileusers")));
        on("updatemobileuser", c -> {
            JsonObject user = b.find("mobileusers", "id", c.get("id"));
            user.addProperty("is_locked", Boolean.parseBoolean(c.get("is_locked")));
            user.addProperty("invalid_number_of_logins", Integer.parseInt(c.get("invalid_number_of_logins", "0")));
            return done("The user was updated.");
        });
        // approvals queue: every business payment waiting for approval
        on("approvables", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject row : b.table("retail"))
                if (row.get("status_id").getAsInt() == 1)
                    list.add(o("approvable", text(o("approvableid", row.get("id"), "creditamount4calculation", row.get("is_credit").getAsBoolean() ? row.get("amount4Calculation") : null,
                        "debitamount4calculation", row.get("is_credit").getAsBoolean() ? null : row.get("amount4Calculation"), "sortamount4calculation", row.get("amount4Calculation"),
                        "date4calculation", row.get("effectivedate"), "html", "<b>" + row.get("payment_method_4display").getAsString() + "</b> " + row.get("amount").getAsString(),
                        "approvablestatus", row.get("status"), "approvabletype", row.get("payment_method"),
                        "approvableoptions", a(o("approve", "Approve"), o("decline", "Decline"))))));
            return ok(list, "pendingkey", "Awaiting Approval"); // the status of waiting items, the list's default filter
        });
        on("approvabledetails", c -> {
            JsonObject row = b.find("retail", "id", c.get("approvableid"));
            StringBuilder html = new StringBuilder("<html><body><table>");
            String[][] shown = {{"Type", "payment_method_4display"}, {"Amount", "amount"}, {"Payee", "payee_name"}, {"Group", "name"}, {"Account", "accountIDFormatted"},
                {"Date", "effectivedate"}, {"Originator", "originating_name"}, {"Initiated by", "initiator"}, {"Memo", "memo"}, {"Status", "status"}};
            for (String[] field : shown)
                if (row.has(field[1]) && row.get(field[1]).isJsonPrimitive())
                    html.append("<tr><td>").append(field[0]).append("</td><td>")
                        .append(field[1].equals("effectivedate") ? date(day(row.get(field[1]).getAsString())) : BankServer.escape(row.get(field[1]).getAsString())).append("</td></tr>");
            return ok(html.append("</table></body></html>").toString());
        });
        on("updateapprovable", c -> decide(c.get("approvableid"), "approve".equalsIgnoreCase(c.get("approvableaction")), c.p.get("reason")));
        ralroVel();
    }



    // RalroVel: paying merchants by ACH, card or check picture, signed in or anonymously

    private JsonObject merchant(String id, String name, String key, double lat, double lng)
    {
        return o("id", id, "name", name, "merchant_key", key, "type", "merchant", "favorite", false, "phone", "2175550142", "email", "billing@example.com", "address1", "10 Market St", "city", "Springfield",
            "state", "IL", "zip_code", "62701", "latitude", lat, "longitude", lng,
            "payment_options", a(o("id", "ach", "name", "Bank account"), o("id", "cc", "name", "Card"), o("id", "rdc", "name", "Check picture")));
    }

    /** The request's merchant payment, refused unless it is still scheduled (a canceled or processed one is not changed). */
    private JsonObject scheduledMerchantPayment(Call c, String change)
    {
        JsonObject row = b.find("merchantpayments", "id", c.get("payment_id"));
        if (!"Scheduled".equals(row.get("status").getAsString()))
            throw new Refused("Canceled".equals(row.get("status").getAsString()) ? "The payment was already canceled." : "A processed payment cannot be " + change + ".");
        return row;
    }

    /** A merchant payment from the request; ACH and checks leave the payer's account here at once when paid from an own account. */
    private JsonObject merchantPayment(JsonObject row, Call c, String method)
    {
        JsonObject payee = b.find("merchants", "id", row.has("payee_id") ? row.get("payee_id").getAsString() : c.get("payee_id"));
        BigDecimal amount = c.money("amount");
        if (amount.signum() <= 0)
            throw new Refused("Enter an amount greater than zero.");
        // an update (of a stored row) sends no card token or bank account: the stored ones stay
        boolean update = row.has("id");
        if ("cc".equals(method) && !update && !b.cardTokens.containsKey(c.get("token")))
            throw new Refused("The card could not be verified.");
        if ("rdc".equals(method) && c.get("checkimagefront").isEmpty())
            throw new Refused("Take a picture of the front of the check.");
        LocalDate day = day(c.get("payment_date"));
        if (!row.has("id"))
            row.addProperty("id", b.newId());
        String from = c.get("from_accountnumber");
        // the app sends the session only for an anonymous payer; a signed-in customer's own account is debited
        if ("ach".equals(method) && !"anonymous".equals(b.sessions.get(c.get("session"))))
            for (Acct account : b.accounts)
                if (account.number.equals(from))
                    b.pay(from, amount, payee.get("name").getAsString(), day);
        row.addProperty("status", day.isAfter(LocalDate.now()) ? "Scheduled" : "Processed");
        row.addProperty("paymentmethod", method);
        row.addProperty("to_accountnumber", payee.get("id").getAsString());
        row.addProperty("payee", payee.get("name").getAsString());
        row.addProperty("payee_id", payee.get("id").getAsString());
        row.addProperty("recurring_frequency", c.p.get("recurring_frequency"));
        row.addProperty("recurring_end_date", c.p.get("end_date"));
        row.addProperty("recurring_terminate_condition", c.p.get("recurring_terminate_condition"));
        row.addProperty("recurring_count", c.p.get("recurring_count"));
        row.addProperty("payer", (c.get("payer_first_name") + " " + c.get("payer_last_name")).trim());
        row.addProperty("payer_address", c.get("payer_address_line"));
        row.addProperty("payer_city", c.get("payer_city"));
        row.addProperty("payer_state", c.get("payer_state"));
        row.addProperty("payer_zip_code", c.get("payer_zip_code"));
        row.addProperty("phone", c.get("payer_phone", ""));
        row.addProperty("email", c.get("payer_email", ""));
        row.addProperty("invoice_number", c.get("invoice_number", ""));
        row.addProperty("amount4display", display(amount));
        row.addProperty("memo", c.get("memo", ""));
        row.addProperty("submitted_date", iso(LocalDate.now()));
        row.addProperty("paymentdate", iso(day));
        if (!update && "ach".equals(method))
        {
            row.addProperty("from_accountIDFormatted", "x" + last4(from));
            row.addProperty("from_routingnumber", c.get("from_routingnumber"));
        }
        else if (!update && "cc".equals(method))
        {
            row.addProperty("card_type", c.get("card_type"));
            row.addProperty("from_cardIDFormatted", "x" + last4(b.cardTokens.get(c.get("token"))));
        }
        else if (!update)
        {
            row.addProperty("check_image_front_filename", "check-" + row.get("id").getAsString() + ".png");
            b.table("images").add(o("id", "check-" + row.get("id").getAsString(), "image", c.get("checkimagefront")));
        }
        if (c.p.get("invoiceimage") != null)
        {
            row.addProperty("invoice_image", "invoice-" + row.get("id").getAsString() + ".png");
            b.table("images").add(o("id", "invoice-" + row.get("id").getAsString(), "image", c.get("invoiceimage")));
        }
        if (!b.table("merchantpayments").contains(row))
            b.table("merchantpayments").add(0, row);
        return row;
    }

    /** The answer to a new merchant payment; an anonymous payer is offered registration with the payment's id. */
    private JsonObject paid(Call c, String method)
    {
        String id = merchantPayment(new JsonObject(), c, method).get("id").getAsString();
        boolean anonymous = "anonymous".equals(b.sessions.get(c.get("session")));
        JsonObject answer = done("Your payment was submitted.", "id", id, "paymentid", id, "payment_without_login", anonymous);
        return anonymous ? withoutReload(answer) : answer;
    }

    /** An action's answer to a payer who did not sign in: there are no accounts to reload. */
    private static JsonObject withoutReload(JsonObject answer)
    {
        answer.getAsJsonObject("message").addProperty("account_refresh", false);
        answer.getAsJsonObject("message").addProperty("transaction_refresh", false);
        return answer;
    }

    private void ralroVel()
    {
        b.table("merchants").add(merchant(b.newId(), "Springfield Dental", "pk_cert_dental", 39.80, -89.65));
        b.table("merchants").add(merchant(b.newId(), "Green Lawn Care", "pk_cert_lawn", 39.78, -89.66));
        b.table("ralrovelcustomers").add(o("id", b.newId(), "firstname", "Demo", "lastname", "Customer", "login", Bank.USER, "email", "demo@example.com",
            "phone", "5555550123", "address1", "1 Demo Way", "city", "Springfield", "state", "IL", "zip_code", "62701"));
        for (String name : new String[] {"ralrovel_payees", "ralrovel_calendar_info", "bank_name_lookup", "ralrovel_ach_payment", "ralrovel_card_payment", "ralrovel_check_payment"})
            b.open.add(name);
        // a signed-in customer's update is sent without the session, as a new payment is
        b.open.add("ralrovel_update_payment_ach");
        b.open.add("ralrovel_update_payment_card");
        on("ralrovel_payees", c -> {
            // the payer's details only for a signed-in customer; an anonymous payer enters them
            boolean customer = !"anonymous".equals(b.sessions.getOrDefault(c.get("session"), "anonymous"));
            // a business (retail plus) is the merchant itself: its own merchant alone is listed
            boolean business = System.getProperty("bankserver.cms", "").contains("is_retail_plus_enabled=true");
            JsonObject answer = ok(o("payees", business ? a(b.table("merchants").get(0)) : b.table("merchants"), "user", !customer ? new JsonObject() : o("first_name", "Demo", "last_name", "Customer", "view_customers", true,
                    "address1", "1 Demo Way", "city", "Springfield", "state", "IL", "zip_code", "62701"),
                "frequencies", a(o("id", "OneTime", "name", "One time"), o("id", "Monthly", "name", "Monthly")),
                "ach_frequencies", a(o("id", "OneTime", "name", "One time"), o("id", "Weekly", "name", "Weekly"), o("id", "Monthly", "name", "Monthly")),
                "terminate_conditions", options(TERMINATES, "id", "name"), "is_recurring_enabled", true, "is_cc_same_day_only", false));
            if (!b.sessions.containsKey(c.get("session")))
                answer.addProperty("session", b.openSession("anonymous"));
            return answer;
        });
        on("add_favorite_ralrovel_payee", c -> {
            b.find("merchants", "id", c.get("payee_id")).addProperty("favorite", true);
            return done("Added to favorites.");
        });
        on("remove_favorite_ralrovel_payee", c -> {
            b.find("merchants", "id", c.get("payee_id")).addProperty("favorite", false);
            return done("Removed from favorites.");
        });
        on("ralrovel_customers", c -> ok(o("customers", b.table("ralrovelcustomers"))));
        on("ralrovel_calendar_info", c -> ok(o("calendarInfo", cutoffs(), "limitInfo", limits())));
        on("bank_name_lookup", c -> {
            if (!c.get("aba_number").matches("\\d{9}"))
                throw new Refused("A routing number has 9 digits.");
            int[] w = {3, 7, 1};
            int sum = 0;
            for (int k = 0; k < 9; k++)
                sum += (c.get("aba_number").charAt(k) - '0') * w[k % 3];
            if (sum % 10 != 0)
                throw new Refused("This routing number is not valid.");
            if (c.get("aba_number").equals(Bank.ROUTING))
                return ok(Bank.NAME);
            for (JsonObject external : b.table("external"))
                if (external.get("routingnumber").getAsString().equals(c.get("aba_number")))
                    return ok(external.get("nickname").getAsString());
            // A routing number that passes the checksum but matches neither this bank nor a stored
            // external account gets a made-up name built from its first four digits, where a real
            // lookup returns the institution registered under that number.
            return ok("Bank " + c.get("aba_number").substring(0, 4));
        });
        on("ralrovel_ach_payment", c -> paid(c, "ach"));
        on("ralrovel_card_payment", c -> paid(c, "cc"));
        on("ralrovel_check_payment", c -> paid(c, "rdc"));
        on("ralrovel_update_payment_ach", c -> {
            merchantPayment(scheduledMerchantPayment(c, "changed"), c, "ach");
            return done("Your payment was updated.");
        });
        on("ralrovel_update_payment_card", c -> {
            merchantPayment(scheduledMerchantPayment(c, "changed"), c, "cc");
            return done("Your payment was updated.");
        });
        on("ralrovel_payments", c -> {
            // pages of the list the app merges, scheduled payments first
            List<JsonObject> matches = new ArrayList<>();
            for (JsonObject row : b.table("merchantpayments"))
                if (c.p.get("status") == null || c.get("status").isEmpty() || c.get("status").equalsIgnoreCase(row.get("status").getAsString()))
                    matches.add(row);
            matches.sort(java.util.Comparator.comparing(row -> !"Scheduled".equals(row.get("status").getAsString())));
            JsonArray pending = new JsonArray(), processed = new JsonArray();
            for (JsonObject row : page(c, matches))
                ("Scheduled".equals(row.get("status").getAsString()) ? pending : processed).add(row);
            return ok(o("pending", pending, "processed", processed));
        });
        on("ralrovel_cancel_payment", c -> {
            JsonObject row = scheduledMerchantPayment(c, "canceled");
            row.addProperty("status", "Canceled");
            return done("The payment was canceled.");
        });
        on("ralrovel_payment_image", c -> {
            JsonObject row = b.find("merchantpayments", "id", c.get("payment_id"));
            String file = str(row, "invoice".equals(c.get("image_type")) ? "invoice_image" : "check_image_front_filename");
            return ok(o("image", file == null ? null : b.find("images", "id", file.replace(".png", "")).get("image")));
        });
    }

    // =============================================================================================
    // Settings, step-up verification and the rest

    /** Sessions that passed step-up verification, and the one-time codes sent out. */
    private final java.util.Set<String> verified = new java.util.HashSet<>();
    private final java.util.Map<String, String> codes = new java.util.HashMap<>();

    /** Code 209 (step-up verification) for a large amount in a session not yet verified; else null. */
    JsonObject stepUp(Call c, BigDecimal amount)
    {
        if (amount.compareTo(new BigDecimal("5000")) <= 0 || verified.contains(c.get("session")))
            return null;
        JsonObject hardToken = o("credential_count", b.table("tokens").size(), "invalid_attempts", Integer.parseInt(b.prefs.getOrDefault("hrt_attempts", "0")),
            "hard_token_user", Bank.USER, "hard_token_self_registration_enabled", true);
        JsonArray phones = new JsonArray(); // a removed alert number keeps its place as "", which is no number to send a code to
        for (JsonElement phone : JsonParser.parseString(b.prefs.get("alert_phones")).getAsJsonArray())
            if (!phone.getAsString().isEmpty())
                phones.add(phone);
        JsonArray methods = phones.isEmpty() ? a(o("type", "email", "options", "emails"), o("type", "hard_token"))
            : a(o("type", "email", "options", "emails"), o("type", "text", "options", "phones"), o("type", "voice", "options", "phones"), o("type", "hard_token"));
        JsonObject answer = ok(o("hrt", o("hrt_intent", c.command, "hrt_methods", methods,
            "emails", JsonParser.parseString(b.prefs.get("alert_emails")), "phones", phones,
            "hrt_hard_token", hardToken)));
        answer.addProperty("code", "209");
        return answer;
    }

    /** The current code of a registered hard token: six digits from the credential id and the minute. */
    static String tokenCode(String credential, long minute)
    {
        return String.format("%06d", Math.floorMod(Bank.hash(credential + ":" + minute).hashCode(), 1000000));
    }

    /** Whether otp1 and otp2 are two codes in a row of the token credential_id, the second of this minute or the last. */
    private static boolean inRow(Call c)
    {
        long minute = System.currentTimeMillis() / 60000;
        for (long m = minute - 1; m <= minute; m++)
            if (c.get("otp1").equals(tokenCode(c.get("credential_id"), m - 1)) && c.get("otp2").equals(tokenCode(c.get("credential_id"), m)))
                return true;
        return false;
    }

    private void settings()
    {
        on("hrt_generate", c -> {
            String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
            codes.put(c.get("session"), code);
            // The code is only printed to this process's standard output and is not delivered by
            // the chosen method to the delivery option, as a bank's server would deliver it, so
            // whoever runs the server reads it there to pass step-up verification.
            System.out.println("bank stand-in: verification code " + code + " sent by " + c.get("hrt_method") + " to " + c.get("delivery_option"));
            return ok("A code was sent to " + c.get("delivery_option") + ".");
        });
        on("hrt_submit", c -> {
            long minute = System.currentTimeMillis() / 60000; // a token's code of this minute or the last, as inRow takes them
            boolean good = "hard_token".equals(c.get("hrt_method"))
                ? b.table("tokens").stream().anyMatch(t -> tokenCode(t.get("credential_id").getAsString(), minute).equals(c.get("otp"))
                    || tokenCode(t.get("credential_id").getAsString(), minute - 1).equals(c.get("otp")))
                : c.get("otp").equals(codes.get(c.get("session")));
            if (!good)
            {
                JsonObject answer = Bank.error("The code is not correct.");
                // only wrong hard-token codes count towards the token's re-sync
                if ("hard_token".equals(c.get("hrt_method")))
                {
                    int attempts = Integer.parseInt(b.prefs.getOrDefault("hrt_attempts", "0")) + 1;
                    b.prefs.put("hrt_attempts", Integer.toString(attempts));
                    answer.addProperty("hard_token_attempts", Integer.toString(attempts));
                }
                return answer;
            }
            b.prefs.put("hrt_attempts", "0");
            codes.remove(c.get("session"));
            verified.add(c.get("session"));
            return ok("Verified", "hard_token_attempts", "0");
        });
        on("hard_token_add_credential", c -> {
            if (!inRow(c))
                throw new Refused("The token codes do not match this token.");
            b.table("tokens").add(o("credential_id", c.get("credential_id"), "nickname", c.get("credential_nickname")));
            return done("Your token was registered.");
        });
        on("hard_token_synchronize", c -> {
            if (b.table("tokens").stream().noneMatch(token -> c.get("credential_id").equals(str(token, "credential_id"))))
                throw new Refused("This token is not registered. Check its serial number.");
            if (!inRow(c))
                throw new Refused("The token codes do not match this token.");
            b.prefs.put("hrt_attempts", "0");
            return done("Your token was synchronized.");
        });
        on("updatecustomerpreference", c -> {
            b.prefs.put("customer_" + c.get("valuetype"), c.get("value"));
            java.util.List<String> order = java.util.Arrays.asList(c.get("value").split(","));
            if (c.get("valuetype").equals("ACCOUNTORDER")) // the accounts answer follows the saved order; accounts it leaves out (hidden) go last
                b.accounts.sort(java.util.Comparator.comparingInt(account -> order.contains(account.number) ? order.indexOf(account.number) : Integer.MAX_VALUE));
            return done("Your preference was saved.");
        });
        on("updatecustomerdevicepreference", c -> {
            b.prefs.put("device_" + c.get("valuetype"), c.get("value"));
            if ("FINGERPRINTLOGIN".equals(c.get("valuetype")) && "false".equals(c.get("value")))
                b.prefs.remove("fingerprint"); // fingerprint login turned off for the device
            return done("Your preference was saved.");
        });
        on("updatepin", c -> {
            if (!c.get("pin").matches("\\d{4,8}"))
                throw new Refused("A PIN has 4 to 8 digits.");
            b.pin = c.get("pin");
            return done("Your PIN was saved.");
        });
        on("deletepin", c -> {
            b.pin = null;
            return done("Your PIN was removed.");
        });
        on("eform", c -> form(c, EFORM_TITLES.getOrDefault(c.get("feature", "form"), "Request: " + c.get("feature", "form")), new String[][] {{"details", "Details", "stringarea"}, {"phone", "Phone", "phone"}}, null,
            answers -> {
                b.table("requests").add(o("id", b.newId(), "feature", c.get("feature"), "answers", answers, "date", iso(LocalDate.now())));
                JsonObject answer = done("Your request was received.");
                if ("accountdetails".equals(c.get("feature"))) // the account details form answers with a document
                    answer.addProperty("eformresult_pdf", Seed.pdf("Account details"));
                return answer;
            }));
        open("onboard", c -> form(c, "Get started", new String[][] {{"email", "E-mail"}, {"phone", "Mobile phone", "phone"}}, null, answers -> {
            b.prefs.put("onboard_email", answers.has("email") ? answers.get("email").getAsString() : "");
            JsonObject answer = done("You are all set.");
            return b.sessions.containsKey(c.get("session", "")) ? answer : withoutReload(answer); // asked before sign-in or after
        }));
        on("externalurl", c -> sso("external/" + c.get("type", "link")));
        on("externalurlfrominterface", c -> sso("interface/" + c.get("interface", "link")));
        open("updatecampaignmessageview", c -> { // sent before sign-in too (the start's message)
            b.table("campaign_views").add(o("messages", c.get("marketing_messages"), "date", iso(LocalDate.now())));
            return ok("Recorded");
        });
        open("closecampaignmessage", c -> {
            b.table("campaign_closed").add(o("messages", c.get("marketing_messages")));
            return ok("Closed");
        });
        on("account_reconciliation_positive_pay_sso", c -> sso("positive_pay"));
    }
}
