/*
 * Sends recorded session events to the server on the IntentService worker thread, and runs a
 * repeating check that either keeps watching the session or cleans up. startEventSending arms the
 * alarm and queues an immediate SEND_EVENTS intent. The alarm later delivers SHUTDOWN_CHECK
 * intents built by shutdownCheckIntent, which carry the same four string extras. Both actions pass
 * event data to sendEvents only when it is not null, empty or "[]". In the background, the check
 * re-arms itself while AppGlobals.config holds a session that is not a ResetSessionState and
 * resources are loaded; otherwise it clears the files directory and cancels the alarm.
 */
package com.dortevik.app.shutdown;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dortevik.App;

import app.core.AppConfig;
import app.core.AppGlobals;
import app.payments.model.prompt.Prompt;
import app.payments.model.prompt.state.ResetSessionState;
import api.response.BaseResponse;
import app.payments.error.PaymentException;
import app.request.SessionInfoRequest;
import app.alias.ResourceProvider;
import app.lifecycle.ActivityTracker;
import app.branding.StartScreenManager;

import java.util.HashMap;
import java.util.Map;

public class ShutdownService extends IntentService
{
	/**
	 * The action picks the branch in onHandleIntent; any other action is ignored.
	 */
	private static final String ACTION_SEND_EVENTS = "com.dortevik.app.shutdown.action.SEND_EVENTS";
	private static final String ACTION_SHUTDOWN_CHECK = "com.dortevik.app.shutdown.action.SHUTDOWN_CHECK";

	private static final String EXTRA_SESSION_ID = "com.dortevik.app.shutdown.extra.SESSION_ID";
	private static final String EXTRA_LAST_SCREEN = "com.dortevik.app.shutdown.extra.LAST_SCREEN";
	private static final String EXTRA_SCREEN_USAGE = "com.dortevik.app.shutdown.extra.SCREEN_USAGE";
	private static final String EXTRA_EVENT_DATA = "com.dortevik.app.shutdown.extra.EVENT_DATA";

	public ShutdownService()
	{
		super( "ShutdownService" );
	}

	/**
	 * The check is armed before the send. Its intent holds a usage snapshot taken right after
	 * resetCounts and "[]" as event data, while the immediate intent carries the caller's own
	 * screenUsage and eventData.
	 */
	public static void startEventSending( Context context, String sessionId,
	                                      String lastScreen, String screenUsage, String eventData )
	{
		StartScreenManager.getInstance().resetCounts();
		// 1 * 60 * 1000 is 60000 ms, so the first check fires a minute from now.
		scheduleShutdownCheck( context, 1 * 60 * 1000, sessionId, lastScreen,
				StartScreenManager.getInstance().buildUsageJson(), "[]" );
		Intent intent = new Intent( context, ShutdownService.class );
		intent.setAction( ACTION_SEND_EVENTS );
		intent.putExtra( EXTRA_SESSION_ID, sessionId );
		intent.putExtra( EXTRA_LAST_SCREEN, lastScreen );
		intent.putExtra( EXTRA_SCREEN_USAGE, screenUsage );
		intent.putExtra( EXTRA_EVENT_DATA, eventData );
		context.startService( intent );
	}

	@Override
	public void onHandleIntent( Intent intent )
	{
		if( intent != null )
		{
			final String action = intent.getAction();
			switch( action )
			{
				case ACTION_SEND_EVENTS:
				{
					final String sid = intent.getStringExtra( EXTRA_SESSION_ID );
					final String lastScreen = intent.getStringExtra( EXTRA_LAST_SCREEN );
					final String screenUsage = intent.getStringExtra( EXTRA_SCREEN_USAGE );
					final String eventData = intent.getStringExtra( EXTRA_EVENT_DATA );
					// "[]" counts as nothing to send, just like null or an empty string.
					if( !( eventData == null || eventData.isEmpty() || eventData.equals( "[]" ) ) )
					{
						sendEvents( sid, lastScreen, screenUsage, eventData );
					}

					break;
				}

				case ACTION_SHUTDOWN_CHECK:
				{
					final String sid = intent.getStringExtra( EXTRA_SESSION_ID );
					final String lastScreen = intent.getStringExtra( EXTRA_LAST_SCREEN );
					final String screenUsage = intent.getStringExtra( EXTRA_SCREEN_USAGE );
					final String eventData = intent.getStringExtra( EXTRA_EVENT_DATA );
					// While any activity is resumed the check does nothing, but the repeating
					// alarm still fires again a minute later.
					boolean appIsRunningInForeground = ( ActivityTracker.getInstance().resumedCount > 0 );
					if( !appIsRunningInForeground )
					{
						if( !( eventData == null || eventData.isEmpty() || eventData.equals( "[]" ) ) )
						{
							sendEvents( sid, lastScreen, screenUsage, eventData );
						}
						final AppConfig config = AppGlobals.config;
						final Prompt session = config == null ? null : config.session;
						// An active session keeps the check running; otherwise the app is cleaned up
						if( session != null && !( session instanceof ResetSessionState ) &&
								ResourceProvider.instance.samiResources != null )
						{
							// Scheduling through the matching PendingIntent replaces the armed
							// alarm, so the next check is a full minute away and carries fresh
							// usage.
							StartScreenManager.getInstance().resetCounts();
							scheduleShutdownCheck( App.instance.getApplicationContext(),
									1 * 60 * 1000, sid, lastScreen,
									StartScreenManager.getInstance().buildUsageJson(), "[]" );
						}
						else
						{
							App.instance.clearFilesDirectory();
							cancelShutdownCheck( App.instance.getApplicationContext() );
						}
					}

					break;
				}

				default:
				{
					break;
				}
			}
		}
	}

	public static Intent shutdownCheckIntent( Context context, String sessionId,
	                                          String lastScreen, String screenUsage, String eventData )
	{
		Intent intent = new Intent( context, ShutdownService.class );
		intent.setAction( ACTION_SHUTDOWN_CHECK );
		intent.putExtra( EXTRA_SESSION_ID, sessionId );
		intent.putExtra( EXTRA_LAST_SCREEN, lastScreen );
		intent.putExtra( EXTRA_SCREEN_USAGE, screenUsage );
		intent.putExtra( EXTRA_EVENT_DATA, eventData );
		return intent;
	}

	public static void cancelShutdownCheck( Context context )
	{
		// PendingIntent matching ignores extras, so an intent with null extras, the same action
		// and request code 0 still finds the alarm set by scheduleShutdownCheck.
		PendingIntent pending = PendingIntent.getService(
				context, 0, shutdownCheckIntent( context, null, null, null, null ), 0 );
		AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		alarmManager.cancel( pending );
	}

	public static void scheduleShutdownCheck( Context context, long interval,
	                                          String sessionId, String lastScreen, String screenUsage, String eventData )
	{
		// FLAG_UPDATE_CURRENT makes a matching PendingIntent take these new extras.
		PendingIntent pending = PendingIntent.getService(
				context, 0, shutdownCheckIntent( context, sessionId, lastScreen, screenUsage, eventData ), PendingIntent.FLAG_UPDATE_CURRENT );
		AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		// RTC_WAKEUP wakes the device; the first run comes interval ms from now, and later runs
		// follow every interval.
		alarmManager.setRepeating( AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + interval, interval, pending );
	}

	/**
	 * On any Throwable it returns a failed BaseResponse with code 201 and a map holding "code" as
	 * "201"; null is returned only if building that response throws. Callers in this class ignore
	 * the result.
	 */
	public final BaseResponse sendEvents( String sid, String lastScreen,
	                                      String screenUsage, String eventData )
	{
		try
		{
			return ( new SessionInfoRequest() ).recordSessionInfo(
					sid, lastScreen, screenUsage, eventData );
		}
		catch( Throwable t )
		{
			try
			{
				Map<String, String> context = new HashMap<>();
				context.put( "code", "201" );
				BaseResponse res = new BaseResponse( context, false );
				res.code = 201;
				return res;
			}
			catch( Exception error )
			{
			}
		}
		return null;
	}
}
