/*
 * Reads bundled app assets through the Context's AssetManager: a static call lists the names under
 * an asset path, and an instance call loads a whole asset into memory and records any failure in
 * the inherited error fields.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetHelper extends ErrorHolder {

	public static String[] listAssets(Context context, String path) {
		String assets[] = null;
		try {
			assets = context.getAssets().list(path);
		} catch (IOException e) {
		}
		// Null when listing throws IOException, so callers must check for null.
		return assets;
	}

	private byte[] readAssetBytes(Context context, String name) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			int bytesRead;
			byte[] buffer = new byte[500];
			AssetManager asset_manager = context.getAssets();
			InputStream inputStream = asset_manager.open(name);
			while ((bytesRead = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}
			inputStream.close();
		} catch (Exception e) {
			errorCode = -100;
			errorMessage = e.getMessage();
		}
		// On any exception errorCode becomes -100 and the bytes read so far are returned, which is
		// an empty array if open failed.
		return outputStream.toByteArray();
	}
}
