package com.talratia.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStatus extends SensorBase
{
  /**
   * Only the mobile network is checked, so a device on Wi-Fi alone reports false. No connectivity
   * service or no mobile network also gives false.
   */
  public static boolean isConnected(Context paramContext)
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
    if (localConnectivityManager == null)
      return false;
    // network type 0 is the mobile network
    NetworkInfo localNetworkInfo = localConnectivityManager.getNetworkInfo(0);
    if (localNetworkInfo == null)
      return false;
    return localNetworkInfo.isConnected();
  }

  /**
   * Roaming is read from the mobile network, with false when it cannot be queried.
   */
  public static boolean isRoaming(Context paramContext)
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
    if (localConnectivityManager == null)
      return false;
    NetworkInfo localNetworkInfo = localConnectivityManager.getNetworkInfo(0);
    if (localNetworkInfo == null)
      return false;
    return localNetworkInfo.isRoaming();
  }
}
