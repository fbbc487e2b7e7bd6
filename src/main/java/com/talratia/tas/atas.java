/*
 * Public entry point that forwards initialization to atasImpl and declares two callback interfaces
 * for callers to implement.
 */
package com.talratia.tas;

import android.content.Context;

public class atas {
	public static int initialize(Context ctx, TAS_CLIENT_INFO info, int config){
		// Passes false and null as the two trailing arguments and returns the implementation's int
		// result unchanged.
		return atasImpl.TasInitializeImpl(ctx, info, config,false, null);
	}
	public interface OverlayFoundCallbackInterface{
		void OverlayFoundCallback(String Title, String MainActivityName, String OverlayActivityName);
	}
	public interface ExceptionCallbackInterface{
		void ExceptionNotice(String stack);
	}

}
