package d.y;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import api.response.BaseResponse;
import app.account.model.AccountBalance;
import app.alias.ResourceProvider;
import app.bank.client.model.options.NamedOption;
import app.bank.core.model.billpay.Category;
import app.bank.core.model.billpay.Subcategory;
import app.cards2.Account;
import app.cards2.NamedEntity;
import app.core.KeyedRegistry;
import app.net.DeviceSettings;
import app.payments.Payee;
import app.payments.Payment;
import app.payments.model.transfer.AccountAlias;
import app.payments.model.transfer.Contact;
import app.payments.model.transfer.DeliveryMethod;
import app.payments.model.transfer.Transfer;
import app.payments.model.transfer.TransferRequest;
import app.res.Analytics;
import app.ui.image.DrawableLoader;
import bank.payments.address.PostalAddress;
import bank.payments.network.BucketEntry;
import bank.payments.network.DateBounds;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencyParser;
import bank.payments.schedule.TerminateCondition.TerminateOption;
import e.g.f.l.ids.Identifier;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static JSON, calendar and map helpers shared by the request classes.
 */
public final class AppUtils {

    /**
     * Mean earth radius in metres, used for offsets on the map.
     */
    public static final double EARTH_RADIUS = 6371009.0D;

    /**
     * Distance in metres between two points.
     */
    public static float distanceBetween(LatLng from, LatLng to) {
        final float[] distances = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, distances);
        return distances[0];
    }

    /**
     * The point reached by going the given distance in metres from a point, along the heading in
     * degrees clockwise from north.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        final double angle = distance / EARTH_RADIUS;
        final double bearing = Math.toRadians(heading);
        final double lat = Math.toRadians(from.latitude);
        final double lng = Math.toRadians(from.longitude);
        final double sinLat = Math.sin(lat) * Math.cos(angle) + Math.cos(lat) * Math.sin(angle) * Math.cos(bearing);
        final double toLng = lng + Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat),
                Math.cos(angle) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(toLng));
    }

    /**
     * Bounds holding every point with the given margin in metres around it. The list must not be
     * empty.
     */
    public static LatLngBounds boundsAround(List<LatLng> points, int margin) {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(computeOffset(point, margin, 0d))
                    .include(computeOffset(point, margin, 90d))
                    .include(computeOffset(point, margin, 180d))
                    .include(computeOffset(point, margin, 270d));
        }
        return builder.build();
    }

    /**
     * Reads "address1", "address2", "city", "state" and "zip_code"; missing or null keys stay
     * null.
     */
    public static PostalAddress parseAddress(JSONObject json) {
        final PostalAddress address = new PostalAddress();
        address.name = Analytics.optStringOrNull(json, "address1");
        address.line1 = Analytics.optStringOrNull(json, "address2");
        address.city = Analytics.optStringOrNull(json, "city");
        address.state = Analytics.optStringOrNull(json, "state");
        address.postalCode = Analytics.optStringOrNull(json, "zip_code");
        return address;
    }

    /**
     * One entry of an account's "balances" array; a null entry gives null.
     */
    public static AccountBalance parseBalance(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        final AccountBalance balance = new AccountBalance();
        balance.type = new Identifier(json.getString("type"));
        balance.balance = MoneyFormats.parseDecimal(json.getString("balance4calculation"));
        return balance;
    }

    /**
     * The id a payment request sends for a terminate condition, as the schedule options name them.
     */
    public static String terminateOptionName(TerminateOption option) {
        switch (option) {
            case NUMBER:
                return "UntilTotalPaymentsMade";
            case END_DATE:
                return "UntilButNotAfterDate";
            default:
                return option.typeId.value;
        }
    }

    /**
     * A frequency option given by "deliveryoption_id" and "deliveryoptionName".
     */
    public static FrequencyOption parseFrequencyType(JSONObject json) throws JSONException {
        return new FrequencyOption(new FrequencyParser("deliveryoption_id", "deliveryoptionName").parseOption(json));
    }

    /**
     * The terminate option whose id matches "deliveryoption_id", labelled with
     * "deliveryoptionName"; an unknown id gives null.
     */
    public static TerminateOption parseEndCondition(JSONObject json) throws JSONException {
        final String id = json.getString("deliveryoption_id");
        final TerminateOption option;
        switch (id) {
            case "UntilCanceled":
                option = TerminateOption.NONE;
                break;
            case "UntilTotalPaymentsMade":
            case "UntilTotalTransfersMade":
                option = TerminateOption.NUMBER;
                break;
            case "UntilButNotAfterDate":
                option = TerminateOption.END_DATE;
                break;
            default:
                return null;
        }
        option.label = json.getString("deliveryoptionName");
        return option;
    }

    /**
     * The dates (keys) of a calendar object.
     */
    public static HashSet<String> getKeys(JSONObject json) {
        final HashSet<String> keys = new HashSet<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    public static HashMap<Integer, ArrayList<BucketEntry>> parseDeliveryOptionsByDate(boolean withFees, JSONObject json,
                                                                                   boolean daily) throws JSONException {
        return parseDeliveryOptionsByDate(withFees, json, daily, true, false);
    }

    /**
     * Groups the delivery options of a calendar object by date. Each key of the object is a
     * "year-month-day" date holding an array of options; the buckets are keyed by
     * {@link BucketEntry#parseSortKey}. Monthly buckets use the calendar date of the key, daily
     * buckets the date each option offers for picking. reference holds the deliver-by date and
     * memo the send date of an option; pending (the deliver-by model) picks deliver-by dates and
     * dates each entry with its send date, as the calendar screens show it.
     */
    public static HashMap<Integer, ArrayList<BucketEntry>> parseDeliveryOptionsByDate(boolean withFees, JSONObject json,
                                                                                   boolean daily, boolean withDates,
                                                                                   boolean pending) throws JSONException {
        final HashMap<Integer, ArrayList<BucketEntry>> buckets = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            final String day = it.next();
            final JSONArray options = json.optJSONArray(day);
            if (options == null) {
                continue;
            }
            for (int i = 0; i < options.length(); i++) {
                final JSONObject option = options.getJSONObject(i);
                final BucketEntry entry = new BucketEntry();
                entry.key = option.getString("deliveryoption_id");
                entry.label = option.getString("deliveryoptionName");
                if (withFees && !option.isNull("deliveryoption_fee")) {
                    entry.total = MoneyFormats.parseDecimal(option.getString("deliveryoption_fee"));
                }
                entry.reference = Analytics.optStringOrNull(option, "deliver_by_date");
                entry.memo = Analytics.optStringOrNull(option, "send_on_date");
                final String date = pending ? entry.memo : entry.reference;
                if (withDates && date != null) {
                    entry.date = DateFormats.parseDate(date);
                }
                entry.pending = pending;
                final String own = pending ? entry.reference : entry.memo;
                final String bucketDay = daily && own != null ? own : day;
                final int sortKey = BucketEntry.parseSortKey(bucketDay);
                ArrayList<BucketEntry> bucket = buckets.get(sortKey);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    buckets.put(sortKey, bucket);
                }
                bucket.add(entry);
            }
        }
        return buckets;
    }

    /**
     * Adds the date of every entry to dates: the deliver-by date (reference) when pending, otherwise
     * the send date (memo).
     */
    public static void collectDates(HashMap<Integer, ArrayList<BucketEntry>> buckets, Collection<String> dates,
                                    boolean pending) {
        for (ArrayList<BucketEntry> bucket : buckets.values()) {
            for (BucketEntry entry : bucket) {
                final String date = pending ? entry.reference : entry.memo;
                if (date != null) {
                    dates.add(date);
                }
            }
        }
    }

    /**
     * Payments of a payees response. Each payment is linked to the payee with its "template_id" (a bill-photo payment to one made from its row) and keeps its bill picture's "picture_id" and its pay-from "accountnumber" and delivery option;
     * its date is the send date when sendOnDate is set, otherwise the deliver-by date.
     */
    public static List<Payment> parsePayments(JSONArray array, boolean sendOnDate, List<Payee> payees) throws JSONException {
        final List<Payment> payments = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject json = array.getJSONObject(i);
            final Payment payment = new Payment();
            payment.id = Analytics.optStringOrNull(json, "id");
            final String templateId = Analytics.optStringOrNull(json, "template_id");
            for (Payee payee : payees) {
                if (payee.payeeTemplateId != null && payee.payeeTemplateId.equals(templateId)) {
                    payment.payee = payee;
                    break;
                }
            }
            payment.payeeName = Analytics.optStringOrNull(json, "picture_id");
            if (payment.payee == null) { // a bill-photo payment: paid to the biller named on its row, keyed by its picture
                payment.payee = new Payee();
                payment.payee.payeeTemplateId = payment.payeeName;
                payment.payee.name = json.optString("payeename");
                payment.payee.accountNumberDisplay = json.optString("paytoaccount4display");
            }
            payment.description = Analytics.optStringOrNull(json, "accountnumber");
            payment.recurrence = new bank.payments.network.BucketEntry();
            payment.recurrence.key = Analytics.optStringOrNull(json, "deliveryoption_id");
            payment.recurrence.label = json.optString("deliveryoptionName");
            if (!json.isNull("amount4calculation")) {
                payment.amount = MoneyFormats.parseDecimal(json.getString("amount4calculation"));
            }
            final String date = Analytics.optStringOrNull(json, sendOnDate ? "send_on_date" : "deliver_by_date");
            if (date != null) {
                payment.nextDate = DateFormats.toCalendar(DateFormats.parseDate(date));
                payment.startDate = DateFormats.toCalendar(DateFormats.parseDate(date));
            }
            final String other = Analytics.optStringOrNull(json, sendOnDate ? "deliver_by_date" : "send_on_date");
            if (other != null && sendOnDate) {
                payment.lastDate = DateFormats.toCalendar(DateFormats.parseDate(other));
            } else if (other != null) {
                payment.endDate = DateFormats.toCalendar(DateFormats.parseDate(other));
            }
            if (other != null) { // the delivery option's date, as a calendar option carries it: the confirm screen shows it
                payment.recurrence.date = DateFormats.parseDate(other);
            }
            payment.memo = Analytics.optStringOrNull(json, "memo");
            payment.deliveryOption = Analytics.optStringOrNull(json, "status"); // the status row of the review and edit screens
            payment.recurring = json.optBoolean("is_editable"); // gates the review's edit and cancel actions
            payment.cancelled = json.optBoolean("is_recurring"); // read by isEditable(): a series
            if (payment.cancelled && payment.payee.schedule != null) { // a series' payment is edited with its payee's schedule
                payment.schedule = payment.payee.schedule.occurrence;
            }
            payments.add(payment);
        }
        return payments;
    }

    /**
     * Categories from a "frequencyOptions" array, in array order; each takes its "id" and "label",
     * and the subcategories listed under its id, which stay null when there are none.
     */
    public static List<Category> parseCategories(JSONArray array, Map<String, List<Subcategory>> subcategoriesByKey)
            throws JSONException {
        final List<Category> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject json = array.getJSONObject(i);
            final Category category = new Category();
            category.categoryId = json.getString("id");
            category.name = json.getString("label");
            if (subcategoriesByKey != null) {
                category.subcategories = subcategoriesByKey.get(category.categoryId);
            }
            categories.add(category);
        }
        return categories;
    }

    /**
     * Fills a bill payment from one "billpaymentHistory" entry. Its frequency becomes the category,
     * with the subcategories listed under the frequency id, and "recurring_params" holds the ids
     * chosen for those subcategories, in the same order. A pending payment can be edited.
     */
    public static void parseBillPayment(app.bank.core.model.billpay.Payment payment, JSONObject json,
                                        Map<String, List<Subcategory>> subcategoriesByKey) throws JSONException {
        payment.paymentId = json.getString("billpayment_id");
        payment.title = Analytics.optStringOrNull(json, "billpaymentPayee");
        payment.subtitle = Analytics.optStringOrNull(json, "billpaymentPayeeNickName");
        payment.payeeId = Analytics.optStringOrNull(json, "billpaymentPayeeID");
        payment.payeeDetail = Analytics.optStringOrNull(json, "billpaymentPayeeAccountIDFormatted");
        payment.amount = MoneyFormats.parseDecimal(json.getString("billpaymentAmount4calculation"));
        payment.accountNumber = Analytics.optStringOrNull(json, "billpaymentFromAccountNumber");
        payment.accountDescription = Analytics.optStringOrNull(json, "billpaymentFromAccountIDFormatted");
        // the iPay chart groups "by Account" on note
        payment.note = payment.accountDescription;
        payment.pending = "1".equals(Analytics.optStringOrNull(json, "billpaymentPending"));
        payment.isEditable = payment.pending;
        payment.nextEditable = json.optBoolean("allowNextPaymentOnlyModification");
        payment.status = Analytics.optStringOrNull(json, "billpaymentStatus");
        payment.paymentType = Analytics.optStringOrNull(json, "billpaymentType");
        payment.memo = Analytics.optStringOrNull(json, "billpaymentMemo");
        payment.startDate = optDate(json, "billpaymentDate");
        payment.sendDate = optDate(json, "billpaymentSendDate");
        payment.deliverDate = optDate(json, "billpaymentEstDeliveryDate");
        payment.endDate = optDate(json, "recurring_end_date");
        payment.isRecurring = json.optBoolean("is_recurring");
        payment.numberOfPayments = Analytics.optStringOrNull(json, "billpaymentRemainingCount");
        if (!json.isNull("billpaymentFrequency")) {
            final JSONObject frequency = json.getJSONObject("billpaymentFrequency");
            payment.category = new Category();
            payment.category.categoryId = frequency.getString("deliveryoption_id");
            payment.category.name = frequency.getString("deliveryoptionName");
            if (subcategoriesByKey != null) {
                payment.category.subcategories = subcategoriesByKey.get(payment.category.categoryId);
            }
            payment.frequency = payment.category.categoryId;
        }
        if (!json.isNull("recurring_terminate_condition")) {
            final JSONObject end = json.getJSONObject("recurring_terminate_condition");
            payment.recurrence = new NamedOption();
            payment.recurrence.id = end.getString("deliveryoption_id");
            payment.recurrence.name = end.getString("deliveryoptionName");
        }
        payment.recurringParams = new ArrayList<>();
        final JSONArray params = json.optJSONArray("recurring_params");
        for (int i = 0; params != null && i < params.length(); i++) {
            payment.recurringParams.add(params.getString(i));
        }
    }

    /**
     * A new session's response carries the device settings in "content"; on success they refresh
     * the settings loaded at start-up. Returns the response.
     */
    public static BaseResponse applyServerConfig(BaseResponse response) throws JSONException {
        if (response.isSuccess()) {
            final DeviceSettings settings = ResourceProvider.instance.config;
            settings.readOptionalFields(new JSONObject(response.data.get("content")));
            settings.autoLoginToken = response.data.get("autologin_token");
        }
        return response;
    }

    /**
     * After a successful session, shows the unread secure message (RenmeTor) count of the device
     * settings on its button.
     */
    public static void updateRenmeTor(BaseResponse response) {
        if (response.isSuccess()) {
            App.instance.getListener().dispatcher.put(R.id.btn_secure_email,
                    ResourceProvider.instance.config.unreadMessages);
        }
    }

    /**
     * The pre-login screens (login, springboard) put the CMS's pre-login background of the
     * orientation on their content view, over the screen's own background; with none set the
     * content view stays clear.
     */
    public static void loadContentBackground(Activity activity, View contentView, ResourceProvider resourceProvider,
                                             boolean isLandscape) {
        final String key = resourceProvider.context.getString(isLandscape
                ? R.string.alias_prelogin_background_landscape_img : R.string.alias_prelogin_background_img);
        new DrawableLoader().loadDrawable(contentView, (drawable, view) -> {
            if (drawable != null) {
                view.setBackground(drawable);
            }
        }, key);
    }

    /**
     * One c2c payee: "id", "nickname" as its name, "accountnumber", and "accounttype" looked up in
     * the given account types; an unknown type leaves the linked entity null.
     */
    public static Account parsePayeeAccount(JSONObject json, KeyedRegistry accountTypes) throws JSONException {
        final Account.AccountImpl account = new Account.AccountImpl();
        account.id = new Identifier(json.getString("id"));
        account.name = Analytics.optStringOrNull(json, "nickname");
        account.accountNumber = Analytics.optStringOrNull(json, "accountnumber");
        account.linkedEntity = (NamedEntity) accountTypes.entries.get(new Identifier(json.optString("accounttype")));
        return account;
    }

    /**
     * The cutoff dates of a business calendar: the same-day ACH date, the ACH credit, ACH debit,
     * wire and international wire windows, the weekend flags, the blackout and business days
     * ("year-month-day"), the holidays and the same-day notice. A missing date stays null.
     */
    public static DateBounds parseCutoffDates(JSONObject json) throws JSONException {
        final DateBounds bounds = new DateBounds();
        bounds.startDate = optDate(json, "same_day_ach_date");
        bounds.endDate = optDate(json, "ach_credit_start_date");
        bounds.modifiedDate = optDate(json, "ach_credit_end_date");
        bounds.minDate = optDate(json, "ach_debit_start_date");
        bounds.firstDate = optDate(json, "ach_debit_end_date");
        bounds.maxDate = optDate(json, "wire_start_date");
        bounds.secondDate = optDate(json, "wire_end_date");
        bounds.thirdDate = optDate(json, "international_wire_start_date");
        bounds.createdDate = optDate(json, "international_wire_end_date");
        bounds.enabled = json.optBoolean("exclude_saturdays");
        bounds.visible = json.optBoolean("exclude_sundays");
        bounds.keys = new HashSet<>();
        bounds.names = new ArrayList<>();
        bounds.dates = new ArrayList<>();
        final JSONArray blackout = json.optJSONArray("blackout_dates");
        for (int i = 0; blackout != null && i < blackout.length(); i++) {
            bounds.keys.add(blackout.getString(i));
        }
        final JSONArray days = json.optJSONArray("business_days");
        for (int i = 0; days != null && i < days.length(); i++) {
            bounds.names.add(days.getString(i));
        }
        final JSONArray holidays = json.optJSONArray("holidays");
        for (int i = 0; holidays != null && i < holidays.length(); i++) {
            bounds.dates.add(DateFormats.parseDate(holidays.getString(i)));
        }
        bounds.label = Analytics.optStringOrNull(json, "same_day_ach_notice");
        return bounds;
    }

    /**
     * The earliest deliver-by date of a payee calendar ("earliestDeliverByDate"), as an entry whose
     * date is the first day the delivery date picker offers; memo keeps the date text.
     */
    public static BucketEntry parseCalendarFilter(JSONObject json) throws JSONException {
        final BucketEntry filter = new BucketEntry();
        filter.memo = json.getString("earliestDeliverByDate");
        filter.date = DateFormats.parseDate(filter.memo);
        return filter;
    }

    /**
     * The external transfer page. Every "accounts" entry that is active can send and receive; the
     * external ones are also the sources to verify. The scheduled "transfers" come before the
     * "history"; their accounts are looked up by number among the active accounts.
     */
    public static Transfer parseAccountList(JSONObject json) throws JSONException, ParseException {
        final Transfer transfer = new Transfer();
        final JSONArray accounts = json.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            final JSONObject account = accounts.getJSONObject(i);
            final boolean external = account.optBoolean("is_external");
            final String status = Analytics.optStringOrNull(account, "status");
            if (external) {
                final AccountAlias alias = new AccountAlias();
                alias.nickname = Analytics.optStringOrNull(account, "nickname");
                alias.accountNumber = account.getString("accountnumber");
                alias.routingNumber = Analytics.optStringOrNull(account, "routingnumber");
                alias.accountType = Analytics.optStringOrNull(account, "accounttype");
                alias.description = Analytics.optStringOrNull(account, "accountIDFormatted");
                alias.status = status;
                alias.activatable = !"active".equalsIgnoreCase(status);
                transfer.sources.add(alias);
            }
            if ("active".equalsIgnoreCase(status)) {
                final Contact contact = new Contact();
                contact.id = account.getString("accountnumber");
                contact.email = Analytics.optStringOrNull(account, "routingnumber");
                contact.firstName = Analytics.optStringOrNull(account, "accounttype");
                contact.nickname = Analytics.optStringOrNull(account, "nickname");
                contact.displayName = Analytics.optStringOrNull(account, "accountIDFormatted");
                contact.favorite = external;
                transfer.recipients.add(contact);
                transfer.recipientOptions.add(contact);
            }
        }
        parseTransfers(json.getJSONArray("transfers"), transfer.recipients, true, transfer.toAccounts);
        parseTransfers(json.getJSONArray("history"), transfer.recipients, false, transfer.fromAccounts);
        transfer.deliveryOptions = new FrequencyParser("id", "name").parseOptions(json.optJSONArray("frequencies"));
        final JSONArray serviceTypes = json.optJSONArray("service_types");
        for (int i = 0; serviceTypes != null && i < serviceTypes.length(); i++) {
            final DeliveryMethod method = findDeliveryMethod(serviceTypes.getString(i));
            if (method != null) {
                transfer.feeOptions.add(method);
            }
        }
        transfer.hasSchedule = json.optBoolean("is_memo_enabled");
        transfer.allowsEdit = json.optBoolean("is_service_type_enabled");
        transfer.requiresApproval = json.optBoolean("requires_approval");
        transfer.showExecutionDates = json.optBoolean("show_execution_dates");
        return transfer;
    }

    /**
     * Transfers of the external transfer page; the amount is kept in fee (as the create screen keeps it), the id
     * as memo and reference code, and only scheduled ones can be changed.
     */
    private static void parseTransfers(JSONArray rows, List<Contact> accounts, boolean scheduled,
                                       List<TransferRequest> transfers) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            final JSONObject row = rows.getJSONObject(i);
            final TransferRequest request = new TransferRequest();
            request.memo = Analytics.optStringOrNull(row, "transfer_id");
            request.referenceCode = request.memo;
            request.sourceAccount = findContact(accounts, Analytics.optStringOrNull(row, "from_accountnumber"));
            request.contact = findContact(accounts, Analytics.optStringOrNull(row, "to_accountnumber"));
            request.reference = request.sourceAccount != null ? request.sourceAccount.toString() : Analytics.optStringOrNull(row, "from_accountnumber");
            request.destinationAccount = request.contact != null ? request.contact.toString() : Analytics.optStringOrNull(row, "to_accountnumber");
            request.fee = MoneyFormats.parseDecimal(row.getString("amount"));
            request.startDate = optDate(row, "start_date");
            request.updatedDate = request.startDate;
            request.count = row.optInt("recurring_count");
            request.frequency = Analytics.optStringOrNull(row, "recurring_frequency");
            request.note = Analytics.optStringOrNull(row, "memo");
            request.status = Analytics.optStringOrNull(row, "status");
            request.deliveryMethod = findDeliveryMethod(Analytics.optStringOrNull(row, "service_type"));
            request.recurring = scheduled;
            request.editable = scheduled;
            transfers.add(request);
        }
    }

    private static Contact findContact(List<Contact> accounts, String accountNumber) {
        for (Contact contact : accounts) {
            if (contact.id.equals(accountNumber)) {
                return contact;
            }
        }
        return null;
    }

    private static DeliveryMethod findDeliveryMethod(String code) {
        for (DeliveryMethod method : DeliveryMethod.values()) {
            if (method.code.equals(code)) {
                return method;
            }
        }
        return null;
    }

    private static Date optDate(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : DateFormats.parseDate(json.optString(key));
    }
}
