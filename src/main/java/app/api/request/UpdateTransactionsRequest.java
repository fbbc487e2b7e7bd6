/*
 * Sends a map of ids to attended flags to the updatetransactions call as a single JSON array
 * string. The shared, device, OS and session parameters and those of an AlertListRequest built on
 * the config go with it. After a successful call the app's list of all items is flagged stale; a
 * failed call leaves that list alone.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.AlertListRequest;
import app.request.BaseRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

public class UpdateTransactionsRequest extends SamiCall<BaseResponse>
{
  public final Map<String, Boolean> mAttendance;

  public UpdateTransactionsRequest( Map<String, Boolean> attendance )
  {
    super( 7603 );

    this.timeout = 102;

    this.mAttendance = attendance;
  }

  @Override
  public BaseResponse perform( RequestConfig config )
  {
    BaseRequest req = new AlertListRequest( config );
    Map<String, Boolean> attendance = mAttendance;

    Map<String, String> parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    parameters.putAll( req.config.getParams() );

    JSONArray idSetters = new JSONArray();
    try
    {
      // Each entry becomes an object with id and attended keys, so an empty map sends an empty
      // array. The order follows the map's key iteration.
      for ( String id : attendance.keySet() )
      {
        // Unboxing throws NullPointerException if an id maps to null.
        boolean attended = attendance.get( id );
        JSONObject idObj = new JSONObject();

        idObj.put( "id", id );
        idObj.put( "attended", attended );

        idSetters.put( idObj );
      }

    }
    catch ( JSONException ex )
    {
      // JSONException is checked, so it is wrapped to keep perform free of a throws clause.
      throw new RuntimeException( ex );
    }

    parameters.put( "id_setter_array", idSetters.toString() );

    BaseResponse ret = new BaseResponse( ApiClient.sendJsonRequest(
        "updatetransactions", parameters ), true );

    if ( ret.isSuccess() )
    {

      App app = App.instance;
      app.getListener().getAllItems().stale = true;

    }

    return ret;

  }

}
