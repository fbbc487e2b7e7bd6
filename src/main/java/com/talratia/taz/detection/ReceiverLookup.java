/*
 * Finds the broadcast receivers that the package manager resolves for an action and wraps each
 * ResolveInfo in a ReceiverInfo, keeping the order in which they were returned.
 */
package com.talratia.taz.detection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up receivers currently registered on the system
 * 
 */
public final class ReceiverLookup
{

	public static ArrayList<ReceiverInfo> queryReceivers(Context context, String action)
	{
		PackageManager packageManager = context.getPackageManager();

		Intent intent = new Intent(action);
		int flags = 96;
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, flags);

		int size = receivers.size();
		// Sized to the result count. A null element would make the ReceiverInfo constructor throw
		// NullPointerException.
		ArrayList<ReceiverInfo> res = new ArrayList<ReceiverInfo>(size);

		for (int i = 0; i < size; i++)
		{
			ReceiverInfo receiverInfo = new ReceiverInfo(receivers.get(i));
			res.add(receiverInfo);
		}
		return res;
	}
}
