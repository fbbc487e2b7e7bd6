/*
 * Answers two yes-or-no questions about the mobile data network, namely whether it is connected
 * and whether it is roaming, using the platform connectivity service.
 */
package com.talratia.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStatus extends SensorBase
{
  public static boolean isConnected(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    // Both methods report false instead of failing when the service or the mobile network info is
    // missing.
    if (connectivityManager == null)
      return false;
    // network type 0 is the mobile network
    NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(0);
    if (mobileNetworkInfo == null)
      return false;
    return mobileNetworkInfo.isConnected();
  }

  public static boolean isRoaming(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    if (connectivityManager == null)
      return false;
    NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(0);
    if (mobileNetworkInfo == null)
      return false;
    return mobileNetworkInfo.isRoaming();
  }
}
