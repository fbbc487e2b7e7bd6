/*
 * Maps error signature strings to entries, each keeping only the message it was given. addEntry
 * replaces any earlier entry with the same signature. getMessage returns the stored message, or
 * null for a signature never added.
 */
package deposit.check;

import java.util.HashMap;

public class ErrorTable {

	public ErrorTable() {
		this.entries = new HashMap<>(20);
	}

	public HashMap<String, Entry> entries;

	public String getMessage(String errorSignature) {
		Entry entry = this.entries.get(errorSignature);
		if (entry != null) {
			return entry.message;
		} else {
			return null;
		}
	}

	public void addEntry(String errorSignature, String name, String message, int severity) {
		Entry entry = this.new Entry(name, message, severity);
		this.entries.put(errorSignature, entry);
	}

	public class Entry {

		public String message;

		public Entry(String name, String message, int severity) {
			this.message = message;
		}
	}
}
