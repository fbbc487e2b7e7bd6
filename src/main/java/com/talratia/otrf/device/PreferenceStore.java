/*
 * Reads and writes single string and int entries in a named SharedPreferences file opened in
 * private mode; the file name is passed on each call.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore extends ErrorHolder {

	public static String readString(Context context, String key, String use_writer) {
		SharedPreferences pref = context.getSharedPreferences(use_writer, Context.MODE_PRIVATE);
		// A missing key reads as an empty string.
		return pref.getString(key, "");
	}

	public static void writeInt(Context context, String key, int value, String use_writer) {
		SharedPreferences pref = context.getSharedPreferences(use_writer,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes to storage before returning, so it blocks the calling thread.
		editor.commit();
	}

	public static void writeString(Context context, String key, String value, String use_writer) {
		SharedPreferences pref = context.getSharedPreferences(use_writer,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static int readInt(Context context, String key, String use_reader) {
		SharedPreferences pref = context.getSharedPreferences(use_reader, Context.MODE_PRIVATE);
		// A missing key reads as -1, so a stored -1 cannot be told apart from an absent key.
		return pref.getInt(key, -1);
	}
}
