/*
 * Fetches the payee list and payment settings from the ralrovel_payees call and builds a
 * PaymentSettings from the JSON. It copies parts of that object into the app-wide settings object.
 * On the way it may replace a dismissed or anonymous session with a new anonymous one sent by the
 * server. On success the parsed settings go into the response bundle and to the AccountDataStore
 * hook. The result is always a ValueResponse holding them, with empty settings when the call
 * fails.
 */
package app.api.request;

import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.core.KeyedRegistry;
import e.g.f.l.ids.Identifier;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.payments.model.payment.Bill;
import app.payments.model.payment.Payer;
import app.payments.model.payment.PaymentMethod;
import app.payments.model.payment.PaymentSettings;
import app.payments.parser.PaymentJsonParser;
import app.request.PaymentRequest;
import app.res.Analytics;
import app.res.SessionConfig;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import app.payments.model.prompt.Prompt;
import app.payments.model.prompt.state.AnonymousSessionStore;
import d.y.AppUtils;
import bank.payments.address.PostalAddress;
import bank.payments.schedule.FrequencyParser;
import bank.payments.schedule.TerminateCondition;
import bank.payments.schedule.TerminateCondition.TerminateOption;
import lombok.SneakyThrows;

public class RalrovelPayeesRequest extends SamiCall
{

  public RalrovelPayeesRequest()
  {
    super( 2 );

    this.timeout = 104;
  }

  /**
   * SneakyThrows lets checked JSONExceptions from parsing, including the one thrown for an unknown
   * payment method, escape perform unchecked.
   */
  @SneakyThrows
  @Override
  public BaseResponse perform( RequestConfig config )
  {
    PaymentRequest request;
    Map<String, String> params;

    request = new PaymentRequest( config );
    params = AppGlobals.buildRequestParams( request );

    Prompt session = AppGlobals.config.session;
    // A dismissed session's id is not sent, so the call goes out without a session parameter.
    if ( session.isDismissed() )
    {
      params.remove( "session" );
    }

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "ralrovel_payees", params ), false );

    // This is created before the success check, so a failed call still returns a ValueResponse
    // with empty settings.
    PaymentSettings moxtransferData = new PaymentSettings();
    if ( response.isSuccess() )
    {
      // The server may hand out a new anonymous session; store it and notify the listeners.
      if ( response.data.get( "session" ) != null && ( session.isDismissed() || ( session instanceof AnonymousSessionStore ) ) )
      {
        String session_id = response.data.get( "session" );
        AppGlobals.config.updateSession( new AnonymousSessionStore( session_id ), AppGlobals.dispatcher );
        // Listeners are told only after updateSession, so they read the new session from
        // AppGlobals.config.
        for ( AppGlobals.Listener l : AppGlobals.listeners )
          l.onSessionUpdated( AppGlobals.config.session );
      }

      JSONObject moxtransferJson = new JSONObject( response.getMessage() );
      JSONArray optionsArray = moxtransferJson.getJSONArray( "payees" );

      List<Bill> bills = new ArrayList<>();

      for ( int i = 0; i < optionsArray.length(); i++ )
      {
        JSONObject payeeJson = optionsArray.getJSONObject( i );
        String payeeImage = Analytics.optStringOrNull( payeeJson, "profile_image" );
        PostalAddress payeeAddress = AppUtils.parseAddress( payeeJson );

        JSONArray payJsonArr = payeeJson.getJSONArray( "payment_options" );
        List<PaymentMethod> payMethodList = new ArrayList<>();
        for ( int j = 0; j < payJsonArr.length(); j++ )
        {
          JSONObject payJson = payJsonArr.getJSONObject( j );
          String payMethodName = payJson.getString( "id" );

          // The lookup uses the lower-cased id, so ACH and ach find the same entry. BY_NAME
          // returns its stored object, so setting displayName changes it for every later reader.
          final PaymentMethod payType = PaymentMethod.BY_NAME.get( payMethodName.toLowerCase( Locale.US ) );
          if ( payType != null )
          {
            payType.displayName = payJson.getString( "name" );
            payMethodList.add( payType );
          }
          else
          {
            // A single unknown method aborts the whole response, not just this payee.
            throw new JSONException( "unidentified payment type sent by sami: " + payJson.getString( "id" ) );
          }
        }

        Bill.BillStart builder = Bill.builder();
        String payeeName = payeeJson.getString( "name" );
        // The builder from Bill.builder() is cast to BillBuilder so its fields can be set
        // directly.
        Bill.BillBuilder billBuilder = (Bill.BillBuilder) builder;
        billBuilder.withId( payeeName );
        billBuilder.withMemo( payeeJson.getString( "id" ) );
        billBuilder.withRoutingNumber( payeeJson.getString( "merchant_key" ) );
        billBuilder.withCurrency( payeeJson.getString( "type" ) );
        billBuilder.withPaymentMethods( payMethodList );
        billBuilder.name = Analytics.optStringOrNull( payeeJson, "description" );
        billBuilder.address = payeeAddress;
        billBuilder.accountNumber = Analytics.optStringOrNull( payeeJson, "email" );
        billBuilder.reserved = Analytics.optStringOrNull( payeeJson, "phone" );
        billBuilder.enabled = payeeJson.getBoolean( "favorite" );
        ResourceProvider settings = (ResourceProvider) SessionConfig.getInstance().settings;
        // Without a profile_image the nickname is the base URI itself; otherwise the image path is
        // resolved against it.
        billBuilder.nickname = ( payeeImage == null ? settings.baseUri : ResourceProvider.resolveUri( settings.baseUri, payeeImage ) ).toString();

        bills.add( billBuilder.build() );
      }

      moxtransferData.selections = bills;

      // The user block is read only when it is present, is an object and is not empty. Otherwise
      // state stays unset and the local settings below keep theirs.
      if ( moxtransferJson.has( "user" ) && moxtransferJson.optJSONObject( "user" ) != null && moxtransferJson.optJSONObject( "user" ).length() > 0 )
      {
        JSONObject userJson = moxtransferJson.getJSONObject( "user" );
        PostalAddress userAddress = AppUtils.parseAddress( userJson );

        Payer.PayerStart builder = Payer.builder();
        String firstName = userJson.getString( "first_name" );
        Payer.PayerBuilder payerBuilder = (Payer.PayerBuilder) builder;
        payerBuilder.firstName = firstName;
        payerBuilder.lastName = userJson.getString( "last_name" );
        payerBuilder.address = userAddress;
        payerBuilder.phone = Analytics.optStringOrNull( userJson, "phone" );
        payerBuilder.email = Analytics.optStringOrNull( userJson, "email" );
        Payer payer = payerBuilder.build();
        // view_customers is required here; getBoolean throws if it is missing.
        payer.enabled = userJson.getBoolean( "view_customers" );

        moxtransferData.state = payer;
      }

      FrequencyParser enumDataMapParser;
      // One parser, keyed on the id and name fields, serves both frequency arrays.
      enumDataMapParser = new FrequencyParser( "id", "name" );

      moxtransferData.deliveryOptions = enumDataMapParser.parseOptions( moxtransferJson.getJSONArray( "frequencies" ) );

      moxtransferData.feeOptions = enumDataMapParser.parseOptions( moxtransferJson.getJSONArray( "ach_frequencies" ) );
      // optBoolean gives false when the key is absent, unlike the required arrays above and below.
      moxtransferData.recurringEnabled = moxtransferJson.optBoolean( "is_recurring_enabled" );
      moxtransferData.ccSameDayOnly = moxtransferJson.optBoolean( "is_cc_same_day_only" );

      // Rename the server's terminate condition ids to the ids known by TerminateOption.
      JSONArray mCodeCancelTypes = new JSONArray();
      // Matching is case-insensitive and any other id is copied unchanged; for example,
      // UntilEndDate becomes UntilButNotAfterDate.
      JSONArray cancelTypesArray = moxtransferJson.getJSONArray( "terminate_conditions" );
      for ( int i = 0; i < cancelTypesArray.length(); i++ )
      {
        JSONObject cancelType = new JSONObject();
        String id = cancelTypesArray.getJSONObject( i ).getString( "id" );
        if ( id.equalsIgnoreCase( "untilenddate" ) )
        {
          id = "UntilButNotAfterDate";
        }
        else if ( id.equalsIgnoreCase( "untiltotalpayments" ) )
        {
          id = "UntilTotalTransfersMade";
        }
        cancelType.put( "id", id );
        cancelType.put( "name", cancelTypesArray.getJSONObject( i ).getString( "name" ) );
        mCodeCancelTypes.put( cancelType );
      }

      List<TerminateOption> optionTypes = new ArrayList<>();
      // Ids with no entry in this lookup are dropped silently, unlike unknown payment methods,
      // which throw.
      KeyedRegistry optionKeyedRegistry = PaymentJsonParser.buildEnumLookup( TerminateCondition.TerminateOption.class );

      for ( int j = 0; j < mCodeCancelTypes.length(); j++ )
      {
        JSONObject cancelType = mCodeCancelTypes.getJSONObject( j );
        Identifier identifier = new Identifier( cancelType.getString( "id" ) );
        TerminateOption optionType = (TerminateOption) optionKeyedRegistry.entries.get( identifier );
        if ( optionType != null )
        {
          // The label is set on the object held by the lookup, so the server's name is seen
          // wherever that option is used.
          optionType.label = cancelType.getString( "name" );
        }

        if ( optionType != null )
        {
          optionTypes.add( optionType );
        }
      }
      moxtransferData.optionTypes = optionTypes;

      Bundle dataBundle = response.getBundle();
      dataBundle.putSerializable( "com.dortevik.intent.extra.RALROVEL_DATA_BUNDLE", moxtransferData );
      // This requires AppGlobals.hook to be an AccountDataStore, or the cast throws.
      AccountDataStore store = (AccountDataStore) AppGlobals.hook;
      store.setTip( moxtransferData );
    }

    ValueResponse<PaymentSettings> remoteValue;
    remoteValue = new ValueResponse<>( response, moxtransferData );

    PaymentSettings remoteData;
    remoteData = remoteValue.value;

    PaymentSettings localData;
    // The app-wide settings object is changed in place. Only the fields below are copied, so
    // feeOptions, recurringEnabled and ccSameDayOnly stay only in the returned value.
    localData = App.instance.getListener().tip.value;

    if ( remoteValue.isSuccess() )
    {
      localData.selections = remoteData.selections;
      localData.deliveryOptions = remoteData.deliveryOptions;
      localData.optionTypes = remoteData.optionTypes;

      if ( remoteData.state != null )
      {
        // The settings are marked visible only when the server sent a user; a response without one
        // leaves visibility and state as they were.
        localData.setVisible( true );
        localData.state = remoteData.state;
      }

      // scheduled comes from a resource flag, not from the response.
      localData.scheduled =
          ResourceProvider.instance.getBoolean( R.string.alias_is_retail_plus_enabled );
    }

    return remoteValue;
  }
}
