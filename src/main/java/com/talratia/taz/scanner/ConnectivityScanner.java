/*
 * Takes a snapshot of Wi-Fi, NFC and telephony state into attributes as soon as collect runs, then
 * delivers it when stop is called. Collection finishes synchronously inside onStart, so the result
 * is ready before stop, and onStop only flushes.
 */
package com.talratia.taz.scanner;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.telephony.TelephonyManager;

import com.talratia.device.Log2;

public final class ConnectivityScanner extends AttributeScanner {

	public static String scannerName = "ConnectivityScanner";

	public ScannerContext context = null;

	public ConnectivityScanner(final ScannerContext context) {
		this.context = context;
	}

	@Override
	public final String getName() {
		return scannerName;
	}

	@Override
	public final void onStart() {
		collectAttributes();
	}

	@Override
	public final void onStop() {
		flush();
	}

	private void collectAttributes() {
		// Starts a new object so that keys from an earlier scan do not carry over, such as RSSI
		// after Wi-Fi has been turned off.
		reset();
		final WifiManager wifimanager = context.getWifiManager();
		putAttribute("isWifiEnabled", wifimanager.isWifiEnabled());
		if (wifimanager.isWifiEnabled()) {
			final WifiInfo wifiInfo = wifimanager.getConnectionInfo();
			if (wifiInfo != null) {
				putAttribute("isSsidHidden", wifiInfo.getHiddenSSID());
				putAttribute("RSSI", wifiInfo.getRssi());
			} else {
				Log2.logVerbose("putAttribute: wifiInfo is null. isSsidHidden, SSID, RSSI  attributes will not be added");
			}
		}

		final NfcManager nfcManager = context.getNfcManager();
		final NfcAdapter defaultAdapter = nfcManager.getDefaultAdapter();
		// A device without an NFC adapter reports false here instead of failing.
		putAttribute("isNfcEnabled", defaultAdapter != null && defaultAdapter.isEnabled());

		final TelephonyManager telephonyManager = context.getTelephonyManager();
		// Both values are the raw integer codes that TelephonyManager returns.
		putAttribute("DataState", telephonyManager.getDataState());
		putAttribute("phoneType", telephonyManager.getPhoneType());
	}

}
