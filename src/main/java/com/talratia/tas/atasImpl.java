package com.talratia.tas;

import android.content.Context;
import android.util.Log;

/**
 * Loads the TAS native libraries and starts TAS with the client's identity. When a library does
 * not load or its JNI version does not match, nothing is started and an error code is returned.
 */
public final class atasImpl {

	public static boolean available = false;

	/**
	 * True once TAS has started, so the native calls are bound.
	 */
	public static boolean isAvailable() {
		return available;
	}

	public static int TasInitializeImpl(Context ctx, TAS_CLIENT_INFO info, int config, boolean libsLoaded,
			atas.ExceptionCallbackInterface exceptionCallback) {
		if (!libsLoaded) {
			try {
				for (String libraryName : LibraryLoaderHelper.libraryNames) {
					LibraryLoaderHelper.LoadNativeLibrary(ctx, libraryName);
				}
			} catch (UnsatisfiedLinkError e) {
				if (exceptionCallback != null) {
					exceptionCallback.ExceptionNotice(Log.getStackTraceString(e));
				}
				return tasConstants.TAS_RESULT_ARCH_NOT_SUPPORTED;
			}
		}
		if (!JNIVersion.checkJNIVersion()) {
			return tasConstants.TAS_RESULT_INCORRECT_SETUP;
		}

		TasStringItemHandle clientItem = new TasStringItemHandle();
		clientItem.setItemName(info.getVendorId());
		clientItem.setItemString(info.getClientId());
		clientItem.setItemLabel(info.getClientKey());
		clientItem.setAdditionalData(info.getComment());
		private_tas_init_values initValues = new private_tas_init_values();
		int result = TasInitBridge.initialize(clientItem, initValues, config, null, 0);
		initValues.delete();
		available = result == tasConstants.TAS_RESULT_SUCCESS || result == tasConstants.TAS_RESULT_ALREADY_INITIALIZED;
		return result;
	}
}
