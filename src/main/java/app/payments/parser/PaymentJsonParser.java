/*
 * Turns server JSON into payment, payee, batch, statement, transfer, web-request and tax-form
 * models, and builds short account labels for display. parsePayment is the main path: it reads one
 * flat payment object, hands it to parseBatch (and from there to parseBatchPayees) when the method
 * is ACH_BATCH, resolves any recurrence against the frequencies in the supplied PaymentSettings
 * and the terminate options from buildEnumLookup, then fills the payee through
 * parsePaymentDetails. parseTaxForms also uses buildEnumLookup for actions, and it resolves
 * accounts from a registry the caller passes in. The label helpers chain: formatAccountLabel calls
 * describeAccount, which calls maskAccountNumber when an account has no nickname. Every method is
 * static and keeps no state between calls.
 */
package app.payments.parser;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import d.y.AppUtils;

import app.core.KeyedRegistry;
import app.account.model.Account;
import e.g.f.l.ids.Identifier;
import app.payments.model.message.Attachment;
import app.payments.model.message.StatementAccount;
import app.payments.model.payment2.CategoryParser;
import app.payments.model.payment2.NullAccount;
import app.payments.model.payment2.ScheduledPayment.ScheduledPaymentImpl;
import app.limits.StatementInfo;
import app.res.Analytics;
import app.util.StringUtils;
import app.users.Batch;
import app.users.HistoryEntry;
import app.users.Option;
import app.users.OriginatingId;
import app.users.PayeeRecord;
import app.users.PaymentItem;
import app.users.PaymentOption;
import app.users.PaymentSettings;
import app.users.ScheduledPayment;
import app.users.BankAddress;
import app.users.termination.TerminationMapper;
import bank.payments.model.Beneficiary;
import bank.payments.model.SelectableOption;
import bank.payments.model.Transfer;
import bank.payments.model.TransferStep;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.Identified;
import bank.payments.schedule.Named.NamedImpl;
import bank.payments.schedule.TerminateCondition;
import bank.payments.schedule.TerminateCondition.TerminateOption;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* Static helpers that parse server JSON into payment, account and transfer models
* and format account labels.
* */
public class PaymentJsonParser {

    /**
     * Builds one ScheduledPayment per array element, in array order, by passing each object to
     * parsePayment with the same settings. A single element that fails to parse throws, and no
     * partial list is returned.
     */
    public static List<ScheduledPayment> parsePayments(JSONArray paymentList, boolean isHistory, PaymentSettings paymentSettings) throws JSONException {
        List<ScheduledPayment> paymentDetails = new ArrayList<>();
        for (int i = 0; i < paymentList.length(); ++i) {
            JSONObject obj = paymentList.getJSONObject(i);
            ScheduledPayment scheduledPayment = parsePayment(obj, paymentSettings);
            paymentDetails.add(scheduledPayment);
        }
        return paymentDetails;
    }

    /**
     * Fields use the pattern isNull-then-getString: isNull is true both for a missing key and for
     * JSON null, so either case gives a null field instead of a JSONException from getString.
     */
    public static PayeeRecord parsePaymentDetails(JSONObject obj, boolean detailed) throws JSONException {
        PayeeRecord paymentDetails = new PayeeRecord();

        // Both flags default to false when the key is missing or null, so a payee with neither
        // flag is treated as non-ACH below.
        boolean isAch = (!obj.isNull("is_ach")) && obj.getBoolean("is_ach");
        boolean isWire = (!obj.isNull("is_wire")) && obj.getBoolean("is_wire");
        // The receiving-bank ABA is read even when detailed is false, because it is the
        // routing-number source for every non-ACH payee.
        boolean hasWireReceivingBankAbaRt = (!obj.isNull("wire_receivingbank_ABA_RT"));
        String wireReceivingBankAbaRt = (hasWireReceivingBankAbaRt)
                ? obj.getString("wire_receivingbank_ABA_RT")
                : null;
        paymentDetails.accountNumber = (obj.isNull("payee_accountnumber") ? null : obj.getString("payee_accountnumber"));
        paymentDetails.accountType = (obj.isNull("payee_accounttype") ? null : obj.getString("payee_accounttype"));
        // Routing number source: ACH payees take payee_bank_ABA_RT, and all others take the
        // receiving-bank ABA. For example, is_ach false with wire_receivingbank_ABA_RT "X" gives
        // routingNumber "X"; with that key also null the result is null.
        paymentDetails.routingNumber = (isAch)
                ? (obj.isNull("payee_bank_ABA_RT") ? null : obj.getString("payee_bank_ABA_RT"))
                : wireReceivingBankAbaRt;
        paymentDetails.city = (obj.isNull("payee_city") ? null : obj.getString("payee_city"));
        paymentDetails.email = (obj.isNull("payee_email") ? null : obj.getString("payee_email"));
        paymentDetails.name = (obj.isNull("payee_name") ? null : obj.getString("payee_name"));
        paymentDetails.postalCode = (obj.isNull("payee_postalcode") ? null : obj.getString("payee_postalcode"));
        paymentDetails.referenceId = (obj.isNull("payee_reference_id") ? null : obj.getString("payee_reference_id"));
        paymentDetails.state = (obj.isNull("payee_state") ? null : obj.getString("payee_state"));
        paymentDetails.street1 = (obj.isNull("payee_street1") ? null : obj.getString("payee_street1"));
        paymentDetails.street2 = (obj.isNull("payee_street2") ? null : obj.getString("payee_street2"));
        paymentDetails.type = (obj.isNull("payee_type") ? null : obj.getString("payee_type"));

        // parsePayment passes false here, so payees built there have no payeeId, ACH category or
        // purpose, flags or bank objects; those fields keep whatever defaults PayeeRecord gives
        // them.
        if (detailed) {
            // Only the ABA and name of the wire banks are stored; the address fields are read but not kept.
            boolean hasWireIntermediateBankAbaRt = (!obj.isNull("wire_intermediatebank_ABA_RT"));
            String wireIntermediateBankAbaRt = (hasWireIntermediateBankAbaRt) ? obj.getString("wire_intermediatebank_ABA_RT") : null;
            boolean hasWireIntermediateCity = (!obj.isNull("wire_intermediatebank_city"));
            String wireIntermediateCity = (hasWireIntermediateCity) ? obj.getString("wire_intermediatebank_city") : null;
            boolean hasWireIntermediateCountry = (!obj.isNull("wire_intermediatebank_country"));
            String wireIntermediateCountry = (hasWireIntermediateCountry) ? obj.getString("wire_intermediatebank_country") : null;
            boolean hasWireIntermediateName = (!obj.isNull("wire_intermediatebank_name"));
            String wireIntermediateName = (hasWireIntermediateName) ? obj.getString("wire_intermediatebank_name") : null;
            boolean hasWireIntermediatePostalCode = (!obj.isNull("wire_intermediatebank_postalcode"));
            String wireIntermediatePostalCode = (hasWireIntermediatePostalCode) ? obj.getString("wire_intermediatebank_postalcode") : null;
            boolean hasWireIntermediateState = (!obj.isNull("wire_intermediatebank_state"));
            String wireIntermediateState = (hasWireIntermediateState) ? obj.getString("wire_intermediatebank_state") : null;
            boolean hasWireIntermediateStreet1 = (!obj.isNull("wire_intermediatebank_street1"));
            String wireIntermediateStreet1 = (hasWireIntermediateStreet1) ? obj.getString("wire_intermediatebank_street1") : null;
            boolean hasWireIntermediateStreet2 = (!obj.isNull("wire_intermediatebank_street2"));
            String wireIntermediateStreet2 = (hasWireIntermediateStreet2) ? obj.getString("wire_intermediatebank_street2") : null;
            boolean hasWireReceivingCity = (!obj.isNull("wire_receivingbank_city"));
            String wireReceivingBankCity = (hasWireReceivingCity) ? obj.getString("wire_receivingbank_city") : null;
            boolean hasWireReceivingCountry = (!obj.isNull("wire_receivingbank_country"));
            String wireReceivingBankCountry = (hasWireReceivingCountry) ? obj.getString("wire_receivingbank_country") : null;
            boolean hasWireReceivingName = (!obj.isNull("wire_receivingbank_name"));
            String wireReceivingBankName = (hasWireReceivingName) ? obj.getString("wire_receivingbank_name") : null;
            boolean hasWireReceivingPostalCode = (!obj.isNull("wire_receivingbank_postalcode"));
            String wireReceivingBankPostalCode = (hasWireReceivingPostalCode) ? obj.getString("wire_receivingbank_postalcode") : null;
            boolean hasWireReceivingState = (!obj.isNull("wire_receivingbank_state"));
            String wireReceivingBankState = (hasWireReceivingState) ? obj.getString("wire_receivingbank_state") : null;
            boolean hasWireReceivingStreet1 = (!obj.isNull("wire_receivingbank_street1"));
            String wireReceivingBankStreet1 = (hasWireReceivingStreet1) ? obj.getString("wire_receivingbank_street1") : null;
            boolean hasWireReceivingStreet2 = (!obj.isNull("wire_receivingbank_street2"));
            String wireReceivingBankStreet2 = (hasWireReceivingStreet2) ? obj.getString("wire_receivingbank_street2") : null;

            paymentDetails.payeeId = (obj.isNull("payee_id") ? null : obj.getString("payee_id"));
            paymentDetails.achCategory = (obj.isNull("ach_category") ? null : obj.getString("ach_category"));
            paymentDetails.achPurpose = (obj.isNull("ach_purpose") ? null : obj.getString("ach_purpose"));
            paymentDetails.businessId = (obj.isNull("business_id") ? null : obj.getString("business_id"));
            // These reuse the flags computed above, so a missing is_ach or is_wire key stores
            // false rather than failing.
            paymentDetails.ach = isAch;
            paymentDetails.foreign = (!obj.isNull("is_foreign")) && obj.getBoolean("is_foreign");
            paymentDetails.wire = isWire;

            // The intermediate and receiving bank objects are created in every detailed parse,
            // even when all their keys are null, so callers get non-null objects whose fields may
            // be null.
            Option intermediate = new Option();
            intermediate.routingNumber = wireIntermediateBankAbaRt;
            intermediate.name = (hasWireIntermediateName) ? wireIntermediateName : null;
            paymentDetails.intermediateBank = intermediate;

            BankAddress receiving = new BankAddress();
            receiving.routingNumber = wireReceivingBankAbaRt;
            receiving.name = (hasWireReceivingName) ? wireReceivingBankName : null;
            paymentDetails.receivingBank = receiving;

        }
        return paymentDetails;
    }

    /**
     * A null array gives an empty, mutable list instead of throwing; otherwise each element is
     * read with getString and order is preserved.
     */
    public static List<String> parseStringList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) return new ArrayList<>();
        List<String> list = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); ++i) {
            String str = jsonArray.getString(i);
            list.add(str);
        }
        return list;
    }

    /**
     * The suffix after the name is the nickname if it has text; otherwise it is the masked account
     * number. For example, name "Checking" with no nickname and number "123456789" gives "Checking
     * (....6789)", and nickname "Bills" gives "Checking Bills".
     */
    public static CharSequence describeAccount(Account bankAccount) {
        String name = bankAccount.getName();
        CharSequence version = bankAccount.getNickname();

        if(TextUtils.isEmpty(version)) {
            String mask = bankAccount.getAccountNumber();
            if(!TextUtils.isEmpty(mask)) {
                version = maskAccountNumber(mask);
            } else {
                version = null;
            }
        }

        // The name and suffix are joined with a single space whenever a suffix exists.
        if(version != null) {
            return name + " " + version;
        }

        // With no suffix the result is the name alone, and an empty string when the name is also
        // null, so the method never returns null.
        if(name != null) {
           return name;
        }
        return "";


    }

    public static CharSequence describeAccountWithLabel(Account account, CharSequence label) {
        return formatAccountLabel(null, account, label);
    }

    /**
     * Fallback order is name, then nickname, then masked account number, then an empty string.
     * Unlike describeAccount, it returns only one of these and never joins them.
     */
    public static CharSequence describeAccountShort(Account account) {

        String name = account.getName();
        if( !(TextUtils.isEmpty(name)) ) {
            return name;
        }

        String nickname = account.getNickname();
        if( !(TextUtils.isEmpty(nickname)) ) {
            return nickname;
        }

        // An Account whose getAccountNumber throws UnsupportedOperationException yields an empty
        // label instead of letting the exception propagate to the view.
        try {
            String mask = account.getAccountNumber();

            if ((TextUtils.isEmpty(mask))) {
                return "";
            }
            return maskAccountNumber(mask);
        } catch(UnsupportedOperationException ex) {
            return "";
        }


    }


    /**
     * A non-null account always wins over the label, and the label is used only when the account
     * is null. For example, prefix "From" with a null account and a null label gives "From "
     * (prefix, space, empty label); a null prefix returns the account or label text unchanged.
     */
    public static CharSequence formatAccountLabel(CharSequence prefix, Account bankAccount, CharSequence label) {
        label = label == null ? "" : label;
        label = bankAccount == null ? label : describeAccount(bankAccount);
        return prefix == null ? label : prefix + " " + label;
    }

    /**
     * Removes every non-digit, then puts a hyphen after every character except the last, and
     * prepends the prefix and a space. For example, prefix "Acct" and "12-34 5" give digits
     * "12345", then "1-2-3-4-5", then "Acct 1-2-3-4-5". Both arguments must be non-null.
     */
    public static String formatWithSpacedDigits(String prefix, String strippedAccountNumber) {
        String nondigit = "[^0-9]";
        // The lookahead matches any character that is not at the end of the string, and "$0-"
        // writes the matched character back followed by a hyphen. This is why the last digit gets
        // no trailing hyphen.
        String nonfinal = ".(?!$)";
        String replace = "$0-";

        String digits = strippedAccountNumber.replaceAll(nondigit, "");
        String spaces = digits.replaceAll(nonfinal, replace);

        return prefix.concat(" ").concat(spaces);
    }

    /**
     * Maps each account object into a StatementAccount: nickname to subject, the formatted ID to
     * body and the account number to sender, with starred forced to false. Its statements are
     * parsed one by one through parseStatement.
     */
    public static List<StatementAccount> parseBankAccounts(JSONArray accountList) throws JSONException {
        List<StatementAccount> accountDetails = new ArrayList<StatementAccount>();
        for (int i = 0; i < accountList.length(); ++i) {
            JSONObject obj = accountList.getJSONObject(i);

            StatementAccount accountDetail = new StatementAccount();

            accountDetail.subject = (obj.isNull("nickname") ? null : obj.getString("nickname"));
            accountDetail.body = (obj.isNull("accountIDformatted") ? null : obj.getString("accountIDformatted"));
            accountDetail.sender = (obj.isNull("accountnumber") ? null : obj.getString("accountnumber"));
            accountDetail.starred = (false);

            // The list stays null when the statements key is missing or null, so no empty list is
            // created in that case.
            ArrayList<Attachment> list = null;
            if (!obj.isNull("statements")) {
                JSONArray listArray = obj.getJSONArray("statements");
                list = new ArrayList<>();
                for (int n = 0; n < listArray.length(); ++n) {
                    JSONObject object = listArray.getJSONObject(n);
                    Attachment statement = parseStatement(object);
                    list.add(statement);
                }
            }
            accountDetail.setAttachments(list);
            // This checks the attachments field after setAttachments, so an empty statements array
            // is also stored as null. Callers therefore see null for both missing and empty
            // statements, never an empty list.
            if(accountDetail.attachments != null && accountDetail.attachments.size() == 0) {
                accountDetail.setAttachments(null);
            }
            accountDetails.add(accountDetail);
        }
        return accountDetails;
    }
    /**
     * For each definition, name goes into id and description goes into name. Any element that is
     * not an object makes getJSONObject throw.
     */
    public static List<Beneficiary> parseParamDefinitions(JSONArray paramDefinitionArray) throws JSONException {
        List<Beneficiary> params = new ArrayList<>();
        for(int n = 0; n < paramDefinitionArray.length(); ++n) {
            JSONObject obj = paramDefinitionArray.getJSONObject(n);
            Beneficiary paramDef = new Beneficiary();
            paramDef.id = Analytics.optStringOrNull(obj, "name");
            paramDef.name = Analytics.optStringOrNull(obj, "description");
            Analytics.optStringOrNull(obj, "params");
            params.add(paramDef);
        }
        return params;
    }
    /**
     * Every field is optional except amount4Calculation. A missing amount makes getString throw a
     * JSONException, which fails the whole batch parse through parseBatch.
     */
    public static List<PaymentItem> parseBatchPayees(JSONArray array) throws JSONException {
        List<PaymentItem> batchPayees = new ArrayList<>();
        for (int n = 0; n < array.length(); ++n) {
            JSONObject obj = array.getJSONObject(n);

            PaymentItem batchPayee = new PaymentItem();

            batchPayee.payeeId = Analytics.optStringOrNull(obj, "id");
            batchPayee.setName(Analytics.optStringOrNull(obj, "name"));
            batchPayee.amount = MoneyFormats.parseDecimal(obj.getString("amount4Calculation"));
            // displayAmount is given the same value as amount, so both start out equal for every
            // payee.
            batchPayee.displayAmount = batchPayee.amount;
            // optBoolean returns false when is_credit is missing, so payees are debits unless the
            // server says otherwise.
            batchPayee.credit = obj.optBoolean("is_credit");
            batchPayee.setMemo(Analytics.optStringOrNull(obj, "memo"));
            batchPayee.setEmail(Analytics.optStringOrNull(obj, "email"));
            batchPayee.setStreet1(Analytics.optStringOrNull(obj, "street1"));
            batchPayee.setStreet2(Analytics.optStringOrNull(obj, "street2"));
            batchPayee.setCity(Analytics.optStringOrNull(obj, "city"));
            Analytics.optStringOrNull(obj, "state");
            batchPayee.setPostalCode(Analytics.optStringOrNull(obj, "postalcode"));
            batchPayee.referenceId = Analytics.optStringOrNull(obj, "reference_id");
            batchPayee.routingNumber = Analytics.optStringOrNull(obj, "bank_ABA_RT");
            batchPayee.accountNumber = Analytics.optStringOrNull(obj, "accountnumber");
            batchPayee.accountType = Analytics.optStringOrNull(obj, "accounttype");


            batchPayees.add(batchPayee);
        }
        return batchPayees;
    }
    /**
     * Reads the batch fields from the object it is given. parsePayment passes the whole payment
     * object, so these keys sit at the top level of a payment.
     */
    public static Batch parseBatch(JSONObject batchObj) throws JSONException {

        Batch batch = new Batch();
        String batchId = Analytics.optStringOrNull(batchObj, "batch_id");
        // batch_id is preferred. When it is null or empty, batchconfig_id is used instead; if both
        // are empty, batchId is not assigned at all and keeps the Batch default.
        if(TextUtils.isEmpty(batchId)) {
            batchId = Analytics.optStringOrNull(batchObj, "batchconfig_id");
        }
        if(!TextUtils.isEmpty(batchId)) {
            batch.batchId = batchId;
        }
        batch.businessId = Analytics.optStringOrNull(batchObj, "business_id");
        batch.name = Analytics.optStringOrNull(batchObj, "name");
        batch.description = Analytics.optStringOrNull(batchObj, "description");
        batch.batchType = Analytics.optStringOrNull(batchObj, "batch_type");
        batch.paymentType = Analytics.optStringOrNull(batchObj, "payment_type");
        // The credit and debit totals are set only when their keys are non-null, so Batch keeps
        // its default value otherwise.
        if(!batchObj.isNull("creditamount4Calculation")) {
            batch.creditAmount = MoneyFormats.parseDecimal(batchObj.getString("creditamount4Calculation"));
        }
        if(!batchObj.isNull("debitamount4Calculation")) {
            batch.debitAmount = MoneyFormats.parseDecimal(batchObj.getString("debitamount4Calculation"));
        }

        // payees is assigned only when the key is present, so a batch without payees keeps the
        // Batch default rather than an empty list.
        if(!batchObj.isNull("payees")) {
            JSONArray batchPayees = batchObj.getJSONArray("payees");
            batch.payees = parseBatchPayees(batchPayees);
        }

        return batch;
    }

    /**
     * Steps run in a fixed order: file totals, batch, core fields, status fallback, originator,
     * payment method, currency, schedule, payee and audit history. paymentSettings must be
     * non-null, because both the recurring and the one-time branches read it.
     */
    public static ScheduledPayment parsePayment(JSONObject obj, PaymentSettings paymentSettings) throws JSONException {
        ScheduledPayment scheduledPayment = new ScheduledPayment();

        scheduledPayment.fileInfo = obj.optBoolean("is_fileinfo");
        if(scheduledPayment.fileInfo) {
            scheduledPayment.fileName = obj.optString("filename");
            // The display totals have "$" removed before parsing. optString gives an empty string
            // for a missing key, and that empty string is what reaches parseDecimal.
            scheduledPayment.totalDebits = MoneyFormats.parseDecimal(obj.optString("totaldebits4Display").replace("$",""));
            scheduledPayment.totalCredits = MoneyFormats.parseDecimal(obj.optString("totalcredits4Display").replace("$",""));
            scheduledPayment.batchCount = obj.optInt("batchcount");
        }
        // optString returns an empty string rather than null for a missing key, so the equals call
        // below cannot throw.
        String paymentMethodName = obj.optString("payment_method");
        if(paymentMethodName.equals("ACH_BATCH")) {
            scheduledPayment.batch = PaymentJsonParser.parseBatch(obj);
            scheduledPayment.prenote = obj.optBoolean("prenote");
        }


        scheduledPayment.id = Analytics.optStringOrNull(obj, "accountIDFormatted");
        scheduledPayment.accountNumber = Analytics.optStringOrNull(obj, "accountnumber");

        Analytics.optStringOrNull(obj, "ach_category");
        Analytics.optStringOrNull(obj, "ach_purpose");

        scheduledPayment.actions = Analytics.optStringOrNull(obj, "allowable_actions");
        // amount is the numeric value used for calculation and is null when the key is missing;
        // amountText keeps the server's display string separately.
        scheduledPayment.amount = (obj.isNull("amount4Calculation") ? null : MoneyFormats.parseDecimal(obj.getString("amount4Calculation")));
        scheduledPayment.amountText = Analytics.optStringOrNull(obj, "amount");
        Analytics.optStringOrNull(obj, "business_id");

        Analytics.optStringOrNull(obj, "createddate");
        scheduledPayment.effectiveDate = (obj.isNull("effectivedate") ? null : DateFormats.parseDate(obj.getString("effectivedate")));
        Analytics.optStringOrNull(obj, "createdtime");
        Analytics.optStringOrNull(obj, "effectivedate");
        scheduledPayment.paymentId = Analytics.optStringOrNull(obj, "id");
        Analytics.optStringOrNull(obj, "initiator");
        scheduledPayment.credit = obj.optBoolean("is_credit");

        scheduledPayment.memo = Analytics.optStringOrNull(obj, "memo");
        Analytics.optStringOrNull(obj, "reason");
        scheduledPayment.status = Analytics.optStringOrNull(obj, "status");
        // -1 marks a missing status_id, which lets the fallback below tell it apart from any real
        // id.
        scheduledPayment.statusId = (obj.isNull("status_id") ? -1 : obj.getInt("status_id"));

        // Without a status id, the approval statuses are mapped to id 1
        if(scheduledPayment.statusId == -1 && scheduledPayment.status != null) {
            // Any status text other than these keeps -1. For example, "Paid" without a status_id
            // stays -1, and a status_id that is present is never overwritten here.
            switch ( scheduledPayment.status ) {
                case "Awaiting Second Approval":
                case "Awaiting 2nd Approval":
                case "Awaiting Approval":
                    scheduledPayment.statusId = 1;
                    break;
            }

        }

        // optString gives an empty string for a missing key, so an originator object with an
        // Identifier is built for every payment, even when the server sends no originator.
        String originId = obj.optString("originating_id");
        String originName = obj.optString("originating_name");
        OriginatingId originator = new OriginatingId();
        originator.originatingId = new Identifier(originId);
        originator.name = originName;
        scheduledPayment.originatingId = originator;

        // The option id holds the raw method code, such as "ACH_BATCH", and name holds the display
        // text for the same method.
        PaymentOption paymentOption = new PaymentOption();
        paymentOption.name = obj.optString("payment_method_4display");
        paymentOption.setOptionId(paymentMethodName);
        scheduledPayment.paymentOption = paymentOption;

        scheduledPayment.unbalanced = obj.optBoolean("unbalanced");
        scheduledPayment.foreign = obj.optBoolean("is_foreign");
        // Currency.getInstance throws IllegalArgumentException for a value that is not an ISO 4217
        // code. The null check only guards against a missing key.
        if(!obj.isNull("currency")) {
            scheduledPayment.currency = Currency.getInstance(obj.getString("currency"));
        } else {
            scheduledPayment.currency = null;
        }

        scheduledPayment.fromSchedule = obj.optBoolean("is_from_schedule");

        //recurrence schedule
        scheduledPayment.recurring = obj.optBoolean("is_recurring");
        // The frequency is found by a linear search that compares itemId.value with the server
        // text. An unknown value throws IllegalArgumentException, not JSONException. If
        // recurring_frequency is missing, frequencyOption stays null and no schedule is set for
        // the payment at all.
        if(scheduledPayment.recurring) {
            FrequencyOption frequencyOption = null;
            String optionName = Analytics.optStringOrNull(obj, "recurring_frequency");
            if(optionName != null) {
                Iterator<FrequencyOption> iterator = paymentSettings.frequencies.iterator();
                while(iterator.hasNext()) {
                    frequencyOption = iterator.next();
                    if(frequencyOption.itemId.value.equals(optionName)) {
                        break;
                    }
                    // Resetting after each mismatch makes the variable null once the iterator runs
                    // out; without it, the last frequency in the list would be used for any
                    // unknown value.
                    frequencyOption = null;
                }
                if(frequencyOption == null) {
                    throw new IllegalArgumentException("Frequency not supported: " + optionName);
                }
            }
            if(frequencyOption != null) {
                String terminateConditionRaw = Analytics.optStringOrNull(obj, "recurring_terminatecondition");
                // The raw condition passes through TerminationMapper.fromSami before lookup. The
                // lookup depends on a freshly built Identifier matching, as a map key, the one
                // each enum constant returns from getId.
                terminateConditionRaw = terminateConditionRaw == null ? null : TerminationMapper.fromSami(terminateConditionRaw);
                // The enum registry is rebuilt for every recurring payment that has a known
                // frequency.
                KeyedRegistry<TerminateOption> lookup = buildEnumLookup(TerminateOption.class);
                TerminateOption terminateOption = terminateConditionRaw == null ? null : lookup.entries.get(new Identifier(terminateConditionRaw));
                Object o = null;
                // END_DATE requires recurring_until_end_date, and getString throws if it is
                // missing. NUMBER uses optInt, so a missing count becomes 0. Every other option
                // carries a null payload.
                if(terminateOption == TerminateOption.END_DATE) {
                    String endDateString = obj.getString("recurring_until_end_date");
                    o = DateFormats.parseDate(endDateString);
                }
                else if(terminateOption == TerminateOption.NUMBER) {
                    int totalPayments = obj.optInt("recurring_until_total_payments");
                    o = totalPayments;
                }
                TerminateCondition terminateCondition = null;
                // A missing or unrecognized terminate condition still yields a schedule, but with
                // a null condition.
                if(terminateOption != null) {
                    terminateCondition = new TerminateCondition(terminateOption, o);
                }
                FrequencySchedule schedule = new FrequencySchedule(frequencyOption, terminateCondition);
                scheduledPayment.setSchedule(schedule);
            }
        } else {
            // Non-recurring payments always get a schedule built from the settings' one-time
            // option and no terminate condition.
            scheduledPayment.setSchedule(new FrequencySchedule(paymentSettings.oneTimeOption, null));
        }

        boolean includeExtraDetails = false;
        // The payee is parsed without detailed fields, so only address, account and routing data
        // are filled.
        PayeeRecord paymentDetails = parsePaymentDetails(obj, includeExtraDetails);
        scheduledPayment.payee = paymentDetails;

        // In each log entry, name, status and updateddate are required, and getString throws if
        // any is missing; reason is optional. history is never null, because a missing key gives
        // an empty list.
        if(!obj.isNull("action_audit_logs")) {
            JSONArray array = obj.getJSONArray("action_audit_logs");
            List<HistoryEntry> historyEntries = new ArrayList<>();
            for(int i = 0; i < array.length(); ++i) {
                JSONObject historyRecord = array.getJSONObject(i);
                HistoryEntry entry = new HistoryEntry();
                entry.name = historyRecord.getString("name");
                entry.status = historyRecord.getString("status");
                entry.date = DateFormats.parseDate(historyRecord.getString("updateddate"));
                entry.reason = Analytics.optStringOrNull(historyRecord, "reason");
                historyEntries.add(entry);
            }
            scheduledPayment.history = historyEntries;
        } else {
            scheduledPayment.history = new ArrayList<>();
        }

        return scheduledPayment;
    }

    /**
     * statement_type decides where statement_data goes. PDF, matched without regard to case,
     * stores the Base64-decoded bytes in data; URL stores the string in url; any other type leaves
     * both fields unset.
     */
    public static Attachment parseStatement(JSONObject obj) throws JSONException {
        Attachment statement = new Attachment();
        statement.id = (obj.isNull("statement_id") ? null : obj.getString("statement_id"));
        statement.name = (obj.isNull("statement_title") ? null : obj.getString("statement_title"));
        statement.mimeType = (obj.isNull("statement_type") ? null : obj.getString("statement_type"));

        if("PDF".equalsIgnoreCase(statement.mimeType)) {
            statement.data = (obj.isNull("statement_data") ? null : Base64.decode(obj.getString("statement_data"), Base64.DEFAULT));
        } else
        if("URL".equalsIgnoreCase(statement.mimeType)) {
            statement.url = (obj.isNull("statement_data") ? null : obj.getString("statement_data"));
        }

        if(!obj.isNull("statement_mixed_content")) {
            obj.getBoolean("statement_mixed_content");
        }

        return statement;
    }

    /**
     * Changes the given transfer and returns the same instance. Payee fields are copied only when
     * answers is a non-empty object; the payee_id fallback and the new step are applied in every
     * case.
     */
    public static Transfer applyPayeeAnswers(Transfer transfer, JSONObject payee) throws JSONException {
        JSONObject answers = null;
        if(!payee.isNull("answers")) {
            if(payee.getJSONObject("answers").length() > 0) {
                answers = payee.getJSONObject("answers");
            }
        }
        if(answers != null) {
            String nickname = Analytics.optStringOrNull(payee, "nickname");
            // Each copy happens only when its key is present, so values already on the transfer
            // survive when the server omits a key.
            if(nickname != null) { transfer.toAccount = nickname; }
            String status = Analytics.optStringOrNull(payee, "phone");
            if(status != null) { transfer.status = status; }
            String email = Analytics.optStringOrNull(payee, "account_number");
            if(email != null) { transfer.recipientEmail = email; }

            // A single non-null address key is enough to replace the transfer's contact with the
            // value AppUtils.parseAddress returns for the whole payee object.
            if(
                !payee.isNull("address1") ||
                !payee.isNull("address2") ||
                !payee.isNull("city") ||
                !payee.isNull("state") ||
                !payee.isNull("zip_code")
            ) {
                transfer.contact = AppUtils.parseAddress(payee);
            }


            String merchantName = Analytics.optStringOrNull(payee, "merchant_name");
            // merchant_name takes priority over name for fromAccount; name is read only when
            // merchant_name is missing.
            if(merchantName != null) { transfer.fromAccount = merchantName; }
            else {
                String payeeName = Analytics.optStringOrNull(payee, "name");
                if(payeeName != null) { transfer.fromAccount = payeeName; }
            }
            String id = Analytics.optStringOrNull(payee, "id");
            if(id != null) { transfer.transferId = id; }
        }

        // payee_id fills transferId only while it is still null, so an id already on the passed
        // transfer, or one copied from answers above, is kept.
        if(transfer.transferId == null) {
            String payeeId = Analytics.optStringOrNull(payee, "payee_id");
            if(payeeId != null) {
                transfer.transferId = payeeId;
            }
        }

        TransferStep step = new TransferStep();
        // message overrides text whenever both are present, so the step title comes from message
        // first.
        String message = Analytics.optStringOrNull(payee, "text");
        String rawMessage = Analytics.optStringOrNull(payee, "message");
        if(rawMessage != null) {
            message = rawMessage;
        }
        step.title = message;
        // A missing or null prompt becomes an empty string, so the switch below never gets null,
        // and it lands in the DONE default along with any prompt the switch does not list.
        String promptString = (payee.isNull("prompt")) ? "" : payee.optString("prompt");

        switch( promptString ) {
            case "Merchant":
                step.type = TransferStep.StepType.MERCHANT;
                break;
            case "AccountConfirmation":
                step.type = TransferStep.StepType.ACCOUNT_CONFIRMATION;
                break;
            case "AccountAddressPhone":
                step.type = TransferStep.StepType.ACCOUNT_ADDRESS_PHONE;
                break;
            case "AddDeliveryMethodProfile":
                step.type = TransferStep.StepType.ADD_DELIVERY_METHOD;
                break;
            case "UpdateDeliveryMethodProfile":
                step.type = TransferStep.StepType.UPDATE_DELIVERY_METHOD;
                break;
            default:
                step.type = TransferStep.StepType.DONE;
        }

        // Each merchant becomes a selectable option labelled with its name; its optional global
        // flag, false when missing, sets whether the option starts selected.
        if(!payee.isNull("merchants")) {
            JSONArray merchants = payee.getJSONArray("merchants");
            List<SelectableOption> options = new ArrayList<>();
            for(int n = 0; n < merchants.length(); ++n) {
                JSONObject merchant = merchants.getJSONObject(n);
                SelectableOption option = new SelectableOption();
                option.label = Analytics.optStringOrNull(merchant, "name");
                option.selected = merchant.optBoolean("global");
                options.add(option);
            }
            step.options = options;
        }

        // transfer.steps must already be non-null, because each call appends exactly one step.
        transfer.steps.add(step);

        return transfer;
    }

    /**
     * method becomes name and is an empty string when missing; params and headers become string
     * maps; url and html are copied into type and token.
     */
    public static StatementInfo parseWebRequest(JSONObject obj) throws JSONException {
        StatementInfo statementInfo = new StatementInfo();
        obj.optBoolean("account_refresh", false);
        Analytics.optStringOrNull(obj, "format");
        statementInfo.name = (obj.isNull("method"))
                ? ""
                : obj.optString("method");
        // Missing params or headers give Collections.emptyMap, which is immutable, so callers must
        // not try to add entries to these maps.
        statementInfo.data = (obj.isNull("params"))
                ? Collections.emptyMap()
                : Analytics.toStringMap(obj.getJSONObject("params"));
        statementInfo.extras = (obj.isNull("headers"))
                ? Collections.emptyMap()
                : Analytics.toStringMap(obj.getJSONObject("headers"));

        obj.optBoolean("transaction_refresh", false);
        statementInfo.type = Analytics.optStringOrNull(obj, "url");
        statementInfo.token = Analytics.optStringOrNull(obj, "html");
        return statementInfo;
    }


    /**
     * Most keys are required: getString and get throw JSONException for a missing id,
     * tax_authority, form data, amount, originator, accountnumber, tax period, effectivedate or
     * allowable_actions. The action registry is built once, before the loop, and shared by all
     * rows.
     */
    public static List<app.payments.model.payment2.ScheduledPayment> parseTaxForms(JSONArray parsed, KeyedRegistry<? extends Account> accounts) throws ParseException, JSONException {
        List<app.payments.model.payment2.ScheduledPayment> payments = new ArrayList<>(parsed.length());
        KeyedRegistry<app.payments.model.payment2.ScheduledPayment.Action> lookup = buildEnumLookup(app.payments.model.payment2.ScheduledPayment.Action.class);
        for(int i = 0; i < parsed.length(); ++i) {
            JSONObject obj = parsed.getJSONObject(i);

            ScheduledPaymentImpl payment = new ScheduledPaymentImpl();
            payment.accountNumber = new Identifier( obj.getString("id") );

            NamedImpl taxAuthority = new NamedImpl();
            taxAuthority.itemId = new Identifier( obj.getString("tax_authority") );
            taxAuthority.itemName = obj.getString("tax_authority");
            payment.setCategory(taxAuthority);

            // A category JSON is put together here so that tax forms can go through the same
            // CategoryParser path as other categories, with an empty more_info and no valid
            // months.
            JSONObject taxCategoryJson = new JSONObject();
            taxCategoryJson.put("id", obj.get("form_number"));
            taxCategoryJson.put("longname", obj.get("form_name"));
            taxCategoryJson.put("more_info", "");
            // Only the first label is checked. Once it exists, labels 2 and 3 are required. They
            // are joined with a trailing separator; for example "Tax", "Penalty" and "Interest"
            // give "Tax, Penalty, Interest, ".
            if( obj.has( String.format(Locale.US, "amount_part%d_label", 1) ) ) {
                List<String> amountNames = new LinkedList<>();
                for(int n = 1; n < 4; ++n) {
                    amountNames.add( obj.getString( String.format(Locale.US, "amount_part%d_label", n) ) );
                }
                StringBuilder builder = new StringBuilder();
                for(String name : amountNames) {
                    builder.append(name).append(", ");
                }
                taxCategoryJson.put("amounts", builder.toString());
            }
            taxCategoryJson.put("valid_months", new JSONArray());
            payment.setDetails(CategoryParser.parseCategory(taxCategoryJson));

            if( obj.has("excise_tax_type") ) {
                NamedImpl exciseTax = new NamedImpl();
                exciseTax.itemId = new Identifier(obj.getString("excise_tax_type"));
                exciseTax.itemName = obj.getString("excise_tax_type_name");
                payment.setSubcategory(exciseTax);
            }
            payment.setAmount(MoneyFormats.parseDecimal(obj.getString("amount")));
            // The same rule applies to amounts: when amount_part1 exists, amount_part2 and
            // amount_part3 must also be present, and the three values are kept in order.
            if( obj.has("amount_part1")) {
                List<BigDecimal> amounts = new ArrayList<>(3);
                for (int n = 1; n < 4; ++n) {
                    amounts.add(MoneyFormats.parseDecimal(obj.getString(StringUtils.newBuilder("amount_part").append(Integer.toString(n)).toString())));
                }
                payment.setAmounts(amounts);
            }

            NamedImpl originator = new NamedImpl();
            originator.itemId = new Identifier( obj.getString("originating_id") );
            originator.itemName = obj.getString("originating_name");

            payment.setPayee(originator);

            Identifier accountIndex = new Identifier( obj.getString("accountnumber") );
            // An account number that is not in the registry gets a NullAccount built from
            // accountnumber4display, which is null when that key is missing, so every payment has
            // an account object.
            Account account = accounts.entries.get(accountIndex);
            if(account == null) {
                account = new NullAccount( Analytics.optStringOrNull(obj, "accountnumber4display") );
            }
            payment.setAccount(account);

            Calendar endDate = Calendar.getInstance(Locale.US);
            // The period end uses the two-digit-year pattern yyMMdd, and a mismatch throws
            // ParseException out of the method. Calendar.MONTH is zero-based, so January is stored
            // as 0.
            endDate.setTime(new SimpleDateFormat("yyMMdd", Locale.US).parse(obj.getString("tax_period_end_date")));
            payment.setMonth(endDate.get(Calendar.MONTH));
            payment.setYear(endDate.get(Calendar.YEAR));
            payment.setDate(DateFormats.parseDate(obj.getString("effectivedate")));

            String actionList = obj.getString("allowable_actions");
            Set<app.payments.model.payment2.ScheduledPayment.Action> actions = EnumSet.noneOf(app.payments.model.payment2.ScheduledPayment.Action.class);
            // Actions are split on commas and each token is used as-is, without trimming. Tokens
            // that have no matching enum constant are silently dropped, and the result may be
            // empty.
            for(String action : actionList.split(",")) {
                Identifier index = new Identifier(action);
                app.payments.model.payment2.ScheduledPayment.Action actionValue = lookup.entries.get(index);
                if(actionValue != null) {
                    actions.add(actionValue);
                }
            }
            payment.actions = actions;

            if( obj.has("status") ) {
                String statusString = obj.getString("status");

                int status = -1;
                // Only the approval texts set a status id, always 1. Any other status text leaves
                // index as it was.
                switch ( statusString ) {
                    case "Awaiting Second Approval":
                    case "Awaiting 2nd Approval":
                    case "Awaiting Approval":
                        status = 1;
                        break;
                }
                if(status != -1) {
                    payment.index = status;
                }
            }

            payments.add(payment);
        }
        return payments;
    }

    /**
     * Maps each enum constant's getId value to that constant. A new registry is built on every
     * call, so callers that need it often should keep the result themselves.
     */
    public static <T extends Enum<T> & Identified> KeyedRegistry<T> buildEnumLookup(Class<T> enumType) {
        T[] values = enumType.getEnumConstants();
        KeyedRegistry<T> registry = new KeyedRegistry<>();
        for(T v : values) {
            Identifier id = v.getId();
            registry.entries.put(id, v);
        }
        return registry;
    }


    /**
     * Keeps at most the last four characters behind a "(...." prefix. For example, "123456789"
     * gives "(....6789)", "12" gives "(....12)", and an empty input gives "(....)".
     */
    public static CharSequence maskAccountNumber(CharSequence mask) {
        int length = mask.length();
        // Math.max clamps the start to 0, so inputs shorter than four characters are kept whole
        // instead of producing a negative index.
        int offset = Math.max(0, length - 4);
        return StringUtils.newBuilder("(....").append(mask.subSequence(offset, length)).append(")").toString();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. The root view is looked up only when the delay, in
     * milliseconds, has passed.
     */
    public static void announceDelayed(final View view, final CharSequence announcement, long delay) {
        Handler handler = new Handler();
        handler.postDelayed(() -> view.getRootView().announceForAccessibility(announcement), delay);
    }


}
