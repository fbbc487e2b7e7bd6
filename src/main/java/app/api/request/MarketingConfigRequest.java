/*
 * Loads remote configuration in two stages and applies it to the shared ResourceProvider. perform
 * first fetches content.json under the base URI, the profile id and the locale tag and loads it
 * into the provider. It then posts device details and scores to the asset URI and loads the
 * returned features, the preferred name and an optional public key. If either stage fails, perform
 * returns that failed response and skips the later steps. onResultReady parses the returned
 * message again into DeviceSettings, publishes its unread message count and may enable widgets.
 */
package app.api.request;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import api.response.BaseResponse;
import app.alias.AliasRegistry;
import app.alias.AppConfig;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.net.DeviceSettings;
import app.net.api.ApiClient;
import app.res.Analytics;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingConfigRequest
	extends SamiCall<BaseResponse>
{
	public final String profileId;

	public MarketingConfigRequest( String profileId )
	{
		super( 1007 );
		timeout = 104;

		this.profileId = profileId;
	}

	@Override
	public void onResultReady( BaseResponse response )
		throws JSONException
	{
		String source = response.getMessage();
		DeviceSettings settings = new DeviceSettings( new JSONObject( source ) );
		ResourceProvider.instance.config = settings;

		// The unread count is stored in the listener's dispatcher under the secure email button's
		// id.
		App.instance.getListener().dispatcher.put( R.id.btn_secure_email, settings.unreadMessages );

		// Widgets are enabled only when both alias flags are true; a missing flag counts as false,
		// and nothing here turns widgets off.
		if ( ResourceProvider.instance.getBoolean( R.string.alias_is_widget_enabled, false )
			&& ResourceProvider.instance.getBoolean( R.string.alias_is_background_sync_enabled, false ) )
		{
			App.instance.setWidgetsEnabled( true );
		}
	}

	@Override
	public BaseResponse perform( RequestConfig requestConfig )
		throws IOException, JSONException
	{
		ResourceProvider resources = ResourceProvider.instance;
		String profileId = this.profileId;

		// appendEncodedPath adds each segment without escaping, so profile id p1 with locale tag
		// en-US gives baseUri/p1/en-US/content.json.
		Uri uri = resources.baseUri.buildUpon()
			.appendEncodedPath( profileId )
			.appendEncodedPath( Analytics.getLocaleTag() )
			.appendEncodedPath( "content.json" )
			.build();

		Map<String, String> source = ApiClient.fetchUri( uri, Collections.<String, String>emptyMap() );

		BaseResponse contentResponse = new BaseResponse( source, false );
		if ( ! contentResponse.isSuccess() ) {
			return contentResponse;
		}

		JSONObject content = new JSONObject( contentResponse.getMessage() );
		resources.loadFromJson( content );
		resources.prefetchResources( AliasRegistry.aliasIds );

		Uri assetUri = resources.assetUri;
		Map<String, Integer> talratiaScores = App.instance.initTalratia();
		String serviceVersionId = App.instance.getString( R.string.marketing_messages_serviceversionid );

		Map<String, String> params = new HashMap<String, String>();
		params.put( "did", AppGlobals.config.getDeviceId() );
		params.put( "os_version", AppGlobals.config.getOsVersion() );
		params.put( "device_model", Build.MANUFACTURER + " " + Build.MODEL );
		params.put( "score", new JSONObject( talratiaScores ).toString() );
		params.put( "serviceversion_id", serviceVersionId );

		Map<String, String> assetSource = ApiClient.fetchUri( assetUri, params );

		BaseResponse response = new BaseResponse( assetSource, false );
		if ( ! response.isSuccess() ) {
			return response;
		}

		JSONObject body = new JSONObject( response.getMessage() );
		resources.samiResources.loadFeatures( body );

		AppConfig samiResources = resources.samiResources;
		if ( samiResources != null )
		{
			String organizationPreferredName = "";
			// A missing or null organization_preferred_name stores an empty source name rather
			// than the text null.
			if ( ! body.isNull( "organization_preferred_name" ) )
			{
				organizationPreferredName = body.optString( "organization_preferred_name" );
			}
			samiResources.sourceName = organizationPreferredName;
		}
		// The public key is saved in the default shared preferences under SamiPubKey only when the
		// body has pbkey, and apply writes it asynchronously.
		if ( body.has( "pbkey" ) )
		{
			App app = App.instance;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( app.getApplicationContext() );
			prefs.edit().putString( "SamiPubKey", body.getString( "pbkey" ) ).apply();
		}

		return response;
	}
}
