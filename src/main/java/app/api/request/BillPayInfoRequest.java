/*
 * Fetches billpay_info and turns its JSON message into a PaymentSnapshot, then hands the snapshot
 * to the global hook as its AccountDataStore session. Parsing runs in a fixed order: options and
 * permissions, rule and delivery method definitions, frequency and termination options, payments
 * as invoices, payees as transfers, and then funding accounts. Later passes link objects by id, so
 * payees find invoice amounts only because invoices are parsed first, and invoices are joined to
 * their transfer, account and delivery method after every list is filled. A failed response is
 * returned before any parsing or store update.
 */
package app.api.request;

import android.text.TextUtils;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.core.EventMarker;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.payments.parser.PaymentJsonParser;
import app.payments.parser.ScheduleParser;
import app.request.BaseRequest;
import app.request.CalendarRequest;
import app.res.Analytics;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import e.g.f.l.ids.Identifier;
import bank.payments.model.Account;
import bank.payments.model.Beneficiary;
import bank.payments.model.Invoice;
import bank.payments.model.PaymentSnapshot;
import bank.payments.model.Permissions;
import bank.payments.model.Transfer;
import bank.payments.network.BucketEntry;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BillPayInfoRequest
	extends SamiCall<BaseResponse>
{
	public BillPayInfoRequest() {
		super( 1 );
		timeout = 104;
	}

	@Override
	public BaseResponse perform( RequestConfig requestConfig )
		throws JSONException
	{
		BaseRequest request = new CalendarRequest( requestConfig );

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put( "olddid", AppGlobals.config.getAndroidId() );
		params.put( "osversion", AppGlobals.config.osVersion );
		params.put( "session", AppGlobals.config.session.text );
		params.putAll( request.config.getParams() );

		Map<String, String> source = ApiClient.sendJsonRequest( "billpay_info", params );

		BaseResponse response = new BaseResponse( source, false );
		if ( ! response.isSuccess() ) {
			return response;
		}

		// The hook is read here but is cast to AccountDataStore only after the snapshot is
		// complete, when it receives the snapshot as its session.
		EventMarker marker = AppGlobals.hook;

		// The response message is the raw JSON body, and getJSONObject or getJSONArray throws
		// JSONException when a required section such as options, payments or payees is absent;
		// that aborts the whole call before setSession runs.
		JSONObject object = new JSONObject( response.getMessage() );
		PaymentSnapshot snapshot = new PaymentSnapshot();

		JSONObject options = object.getJSONObject( "options" );

		Permissions permissions = new Permissions();
		// Stores useDeliverByDateModel, which later chooses between the send-on and deliver-by
		// dates for transfers and delivery entries.
		permissions.allowed = options.optBoolean( "useDeliverByDateModel" );
		options.optInt( "maxRulesPerPayee" );
		snapshot.permissions = permissions;

		List<Beneficiary> beneficiaries = PaymentJsonParser.parseParamDefinitions( object.getJSONArray( "ruleOptions" ) );
		snapshot.beneficiaries = beneficiaries;

		List<Beneficiary> recipients = PaymentJsonParser.parseParamDefinitions( object.getJSONArray( "deliveryMethodOptions" ) );
		snapshot.recipients = recipients;

		JSONArray frequencyArray = object.getJSONArray( "frequencyOptions" );
		List<FrequencyOption> frequencies = new ArrayList<FrequencyOption>();
		for ( int i = 0; i < frequencyArray.length(); i++ )
		{
			JSONObject frequency = frequencyArray.getJSONObject( i );
			NamedItem.NamedItemBuilder itemBuilder = new NamedItem.NamedItemBuilder();
			itemBuilder.itemId = new Identifier( frequency.getString( "name" ) );
			itemBuilder.itemName = frequency.getString( "description" );
			FrequencyOption.FrequencyOptionBuilder builder = new FrequencyOption.FrequencyOptionBuilder( itemBuilder );
			// A frequency counts as one-time only when its name is exactly ONE_TIME; a null name
			// or any other name gives false.
			builder.oneTime = "ONE_TIME".equals( Analytics.optStringOrNull( frequency, "name" ) );
			frequencies.add( new FrequencyOption( builder ) );
		}
		snapshot.frequencies = frequencies;

		JSONArray terminations = object.getJSONArray( "terminateConditionOptions" );
		List<TerminateCondition.TerminateOption> conditions = new ArrayList<TerminateCondition.TerminateOption>();
		for ( int i = 0; i < terminations.length(); i++ )
		{
			JSONObject condition = terminations.getJSONObject( i );
			// A null name becomes an empty string so the switch cannot throw, and any name other
			// than UntilDate or AfterNInstances stays NONE.
			String name = condition.isNull( "name" ) ? "" : condition.optString( "name" );
			TerminateCondition.TerminateOption terminate = TerminateCondition.TerminateOption.NONE;
			switch ( name )
			{
				case "UntilDate": {
					terminate = TerminateCondition.TerminateOption.END_DATE;
					break;
				}
				case "AfterNInstances": {
					terminate = TerminateCondition.TerminateOption.NUMBER;
					break;
				}
			}
			terminate.label = condition.getString( "description" );
			conditions.add( terminate );
		}
		snapshot.terminationTypes = conditions;

		JSONArray payments = object.getJSONArray( "payments" );
		List<Invoice> invoices = new ArrayList<Invoice>();
		for ( int i = 0; i < payments.length(); i++ )
		{
			JSONObject payment = payments.getJSONObject( i );
			Invoice invoice = new Invoice();
			invoice.reference = Analytics.optStringOrNull( payment, "id" );
			// Dates are parsed only when the key is present and not JSON null, so a missing
			// send_on_date or deliver_by_date leaves that invoice field at its default.
			if ( ! payment.isNull( "send_on_date" ) )
			{
				invoice.dueDate = DateFormats.parseDate( payment.getString( "send_on_date" ) );
			}
			if ( ! payment.isNull( "deliver_by_date" ) )
			{
				invoice.paidDate = DateFormats.parseDate( payment.getString( "deliver_by_date" ) );
			}
			invoice.description = Analytics.optStringOrNull( payment, "status" );
			invoice.paid = payment.optBoolean( "pending" );
			invoice.overdue = payment.optBoolean( "recurring" );
			invoice.editable = payment.optBoolean( "expedited" );
			Analytics.optStringOrNull( payment, "rule_id" );
			invoice.payee = Analytics.optStringOrNull( payment, "payee_id" );
			invoice.category = Analytics.optStringOrNull( payment, "payee_name" );
			invoice.memo = Analytics.optStringOrNull( payment, "payee_nickname" );
			Analytics.optStringOrNull( payment, "payee_accountnumber" );
			// amount is required: getString throws JSONException when it is absent, and
			// MoneyFormats parses the text otherwise.
			invoice.amountDue = MoneyFormats.parseDecimal( payment.getString( "amount" ) );
			invoice.invoiceNumber = Analytics.optStringOrNull( payment, "delivery_method" );
			invoice.vendor = Analytics.optStringOrNull( payment, "check_number" );
			invoice.currency = Analytics.optStringOrNull( payment, "funding_account_id" );
			invoice.billerCode = Analytics.optStringOrNull( payment, "memo" );
			invoice.accountRef = Analytics.optStringOrNull( payment, "confirmation_id" );
			String statusGroup = payment.isNull( "status_group" ) ? "" : payment.optString( "status_group" );
			// The status text maps first to an index and then to the enum; for example FAILED
			// gives index 2 and FAILED status, while an unknown or null group keeps -1 and falls
			// to the default, PENDING.
			byte statusIndex = - 1;
			switch ( statusGroup ) {
				case "HOLD": {
					statusIndex = 3;
					break;
				}
				case "PENDING": {
					statusIndex = 1;
					break;
				}
				case "COMPLETE": {
					statusIndex = 0;
					break;
				}
				case "FAILED": {
					statusIndex = 2;
					break;
				}
			}
			Invoice.InvoiceStatus status;
			switch ( statusIndex ) {
				case 0: {
					status = Invoice.InvoiceStatus.COMPLETE;
					break;
				}
				case 1: {
					status = Invoice.InvoiceStatus.PENDING;
					break;
				}
				case 2: {
					status = Invoice.InvoiceStatus.FAILED;
					break;
				}
				case 3: {
					status = Invoice.InvoiceStatus.HOLD;
					break;
				}
				default: {
					status = Invoice.InvoiceStatus.PENDING;
				}
			}
			invoice.status = status;
			invoices.add( invoice );
		}
		snapshot.invoices = invoices;

		JSONArray payees = object.getJSONArray( "payees" );
		List<FrequencyOption> frequencyList = snapshot.frequencies;
		List<Invoice> invoiceList = snapshot.invoices;
		boolean allowedDeliveryKeyDate = snapshot.permissions.allowed;

		List<Transfer> transfers = new ArrayList<Transfer>();

		for ( int k = 0; k < payees.length(); k++ )
		{
			JSONObject payee = payees.getJSONObject( k );
			Transfer transfer = new Transfer();
			String payeeName = Analytics.optStringOrNull( payee, "merchant_name" );
			// The display name prefers merchant_name and falls back to name when merchant_name is
			// null or empty; if both are empty, fromAccount keeps its default.
			if ( TextUtils.isEmpty( payeeName ) )
			{
				payeeName = Analytics.optStringOrNull( payee, "name" );
			}
			if ( ! TextUtils.isEmpty( payeeName ) )
			{
				transfer.fromAccount = payeeName;
			}
			String payeeNickname = Analytics.optStringOrNull( payee, "nickname" );
			// The nickname is stored only when it adds something, so a payee named City Water with
			// nickname Water leaves toAccount unset.
			if ( ! TextUtils.isEmpty( payeeNickname ) && ! transfer.fromAccount.contains( payeeNickname ) )
			{
				transfer.toAccount = payeeNickname;
			}
			transfer.status = Analytics.optStringOrNull( payee, "phone" );
			transfer.recipientEmail = Analytics.optStringOrNull( payee, "account_number" );
			transfer.contact = d.y.AppUtils.parseAddress( payee );
			String payeeId = Analytics.optStringOrNull( payee, "id" );
			// id is tried first, and payee_id is read only when id is null; the assignment inside
			// the condition runs only in that fallback case.
			if ( payeeId != null || ( payeeId = Analytics.optStringOrNull( payee, "payee_id" ) ) != null )
			{
				transfer.transferId = payeeId;
			}
			String payeeType = Analytics.optStringOrNull( payee, "payee_type" );
			if ( payeeType != null )
			{
				transfer.recipientName = payeeType;
			}
			String accountNumber = Analytics.optStringOrNull( payee, "account_number_for_display" );
			if ( accountNumber != null )
			{
				transfer.note = accountNumber;
			}
			// pending_payment_ids must be present or getJSONArray throws, while
			// completed_payment_ids is read with optJSONArray, which returns null when the key is
			// absent.
			List<String> pendingIds = PaymentJsonParser.parseStringList( payee.getJSONArray( "pending_payment_ids" ) );
			transfer.tags = pendingIds;
			List<String> completedIds = PaymentJsonParser.parseStringList( payee.optJSONArray( "completed_payment_ids" ) );
			transfer.errors = completedIds;
			if ( ! completedIds.isEmpty() )
			{
				// Only the first completed id is matched against invoice references; the first
				// matching invoice supplies the amount and a date, and no match leaves both unset.
				String id = completedIds.get( 0 );
				for ( Invoice invoice2 : invoiceList )
				{
					if ( id.equals( invoice2.reference ) )
					{
						transfer.amount = invoice2.amountDue;
						// With the deliver-by model on, the transfer takes the invoice's
						// deliver_by_date; otherwise it takes the send_on_date.
						Date date = allowedDeliveryKeyDate ? invoice2.paidDate : invoice2.dueDate;
						transfer.date = date;
						break;
					}
				}
			}
			// Schedules are parsed against the frequency list built earlier, so frequencies have
			// to be parsed before payees.
			transfer.schedules = ScheduleParser.parseSchedules( payee.getJSONArray( "rules" ), frequencyList );
			transfers.add( transfer );
		}
		snapshot.transfers = transfers;

		JSONArray accounts = object.getJSONArray( "accounts" );
		List<Account> fromAccounts = new ArrayList<Account>();

		for ( int m = 0; m < accounts.length(); m++ )
		{
			JSONObject from = accounts.getJSONObject( m );
			Account account = new Account();
			// Every funding account must have a balance; a missing balance throws and stops the
			// whole parse.
			account.accountId = Analytics.optStringOrNull( from, "id" );
			account.accountName = Analytics.optStringOrNull( from, "nickname" );
			account.primary = from.optBoolean( "primary" );
			account.accountNumber = Analytics.optStringOrNull( from, "account_number" );
			account.subtype = Analytics.optStringOrNull( from, "account_number_for_display" );
			account.balance = MoneyFormats.parseDecimal( from.getString( "balance" ) );
			fromAccounts.add( account );
		}
		snapshot.accounts = fromAccounts;

		for ( Transfer tr : snapshot.transfers )
		{
			// Only a transfer's first schedule, and only when its frequency is non-empty, gets a
			// termination, which findBeneficiary looks up by that frequency.
			if ( ! tr.schedules.isEmpty() && tr.schedules.get( 0 ).frequency != null && ! tr.schedules.get( 0 ).frequency.isEmpty() )
			{
				tr.schedules.get( 0 ).termination = snapshot.findBeneficiary( tr.schedules.get( 0 ).frequency );
			}
		}

		List<Invoice> allInvoices = snapshot.invoices;
		for ( Invoice invoice : allInvoices )
		{
			// Invoices are joined through the ids stored earlier: the payee id to a transfer,
			// funding_account_id (held in currency) to an account, and delivery_method (held in
			// invoiceNumber) to a recipient.
			invoice.transfer = snapshot.findTransfer( invoice.payee );
			invoice.account = snapshot.findAccount( invoice.currency );
			snapshot.findBeneficiary( invoice.currency );
			String recipientId = invoice.invoiceNumber;
			Beneficiary recipient = null;
			for ( Beneficiary rec : snapshot.recipients )
			{
				// The first recipient whose id equals the invoice's delivery method is used; with
				// no match, networkInfo stays unset.
				if ( rec.id.equals( recipientId ) )
				{
					recipient = rec;
					break;
				}
			}
			if ( recipient != null )
			{
				BucketEntry entry;
				// With the deliver-by model on, the entry takes the invoice's send_on_date; with
				// it off, it takes the deliver_by_date.
				if ( snapshot.permissions.allowed )
				{
					entry = new BucketEntry();
					entry.key = recipient.id;
					entry.date = invoice.dueDate;
				}
				else
				{
					entry = new BucketEntry();
					entry.key = recipient.id;
					entry.date = invoice.paidDate;
				}
				entry.label = recipient.name;
				invoice.networkInfo = entry;
			}
		}

		( (AccountDataStore) marker ).setSession( snapshot );

		// The original success response is returned, and the parsed data reaches callers only
		// through the session stored on the hook.
		return response;
	}
}
