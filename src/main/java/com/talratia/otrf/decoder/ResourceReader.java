/*
 * Reads a compiled resource table in two steps: read checks the outer table chunk header and
 * copies the chunk body into a byte array, and decode walks that array to fill a ResourceTable.
 * decode keeps the most recent global string pool and passes it to decodePackage for each package
 * chunk. decodePackage reads the package's type and key name pools, then hands each type chunk to
 * decodeType. decodeType creates one ResourceEntry per resource id and adds one ResourceValue per
 * configuration chunk that holds it. The table returned by read stays empty until decode is called
 * on it.
 */
package com.talratia.otrf.decoder;

import com.talratia.otrf.exception.AndrolibException;
import com.talratia.otrf.io.LittleEndianDataInput;
import com.talratia.otrf.resources.ResourceEntry;
import com.talratia.otrf.resources.ResourceValue;
import com.talratia.otrf.values.ResAttrValue;
import com.talratia.otrf.values.ResBagValue;
import com.talratia.otrf.values.ResBoolValue;
import com.talratia.otrf.values.ResColorValue;
import com.talratia.otrf.values.ResFileValue;
import com.talratia.otrf.values.ResFloatValue;
import com.talratia.otrf.values.ResIntValue;
import com.talratia.otrf.values.ResReferenceValue;
import com.talratia.otrf.values.ResSimpleValue;
import com.talratia.otrf.values.ResStringValue;
import com.talratia.otrf.values.ResValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a compiled resource table (resources.arsc). read takes the table's chunks from the stream;
 * decode then fills a table with the entries of every package.
 */
public final class ResourceReader {
	/**
	 * Codes found in the unsigned 16-bit field at offset 0 of every chunk; chunks of any other
	 * type are stepped over by their size.
	 */
	public static final int CHUNK_STRING_POOL = 0x0001;
	public static final int CHUNK_TABLE = 0x0002;
	public static final int CHUNK_PACKAGE = 0x0200;
	public static final int CHUNK_TYPE = 0x0201;

	/**
	 * Only the body of the table chunk, its header excluded, so every position used by decode is
	 * relative to the first child chunk.
	 */
	public final byte[] chunks;

	public ResourceReader(byte[] chunks) {
		this.chunks = chunks;
	}

	/**
	 * The 8 bytes read first are the chunk type, the header size and the total size. For a 12-byte
	 * table header, 4 bytes are skipped and size - 12 bytes are copied.
	 */
	public static ResourceReadResult read(InputStream inputStream) throws AndrolibException {
		try {
			LittleEndianDataInput in = new LittleEndianDataInput(inputStream);
			int type = in.readUnsignedShort();
			int headerSize = in.readUnsignedShort();
			int size = in.readInt();
			if (type != CHUNK_TABLE) {
				throw new AndrolibException(String.format("not a resource table: chunk type 0x%04x", type));
			}
			in.skipBytes(headerSize - 8);
			byte[] chunks = new byte[size - headerSize];
			in.readFully(chunks);
			return new ResourceReadResult(new ResourceReader(chunks), new ResourceTable());
		} catch (IOException e) {
			throw new AndrolibException("could not read the resource table", e);
		}
	}

	/**
	 * strings starts out empty, so a string pool chunk must come before the package chunks that
	 * use it. A string value read before any pool indexes the empty array, which fails and is
	 * reported as a malformed table.
	 */
	public void decode(ResourceTable table) throws AndrolibException {
		ByteBuffer buffer = ByteBuffer.wrap(chunks).order(ByteOrder.LITTLE_ENDIAN);
		try {
			String[] strings = new String[0];
			for (int pos = 0; pos < chunks.length; pos += chunkSize(buffer, pos)) {
				int type = buffer.getShort(pos) & 0xffff;
				if (type == CHUNK_STRING_POOL) {
					strings = readStringPool(buffer, pos);
				} else if (type == CHUNK_PACKAGE) {
					decodePackage(buffer, pos, strings, table);
				}
			}
		} catch (RuntimeException e) {
			// Buffer reads past the end, bad string indexes and the IllegalStateException from
			// chunkSize all arrive here, so callers only ever see AndrolibException.
			throw new AndrolibException("malformed resource table", e);
		}
	}

	/**
	 * The offsets read from the package header are relative to the package chunk, so start is
	 * added to each one.
	 */
	private void decodePackage(ByteBuffer buffer, int start, String[] strings, ResourceTable table) {
		int packageId = buffer.getInt(start + 8);
		// after the id come the name (128 chars), the type string offset, lastPublicType and the
		// key string offset
		String[] typeNames = readStringPool(buffer, start + buffer.getInt(start + 268));
		String[] keyNames = readStringPool(buffer, start + buffer.getInt(start + 276));
		// A type id can occur in several type chunks, one per configuration; this map lets them
		// all share one Type object.
		Map<Integer, ResourceEntry.Type> types = new HashMap<>();
		int end = start + buffer.getInt(start + 4);
		// Child chunks begin right after the package header, whose size is the unsigned short at
		// start + 2; type spec and other non-type chunks are skipped.
		for (int pos = start + (buffer.getShort(start + 2) & 0xffff); pos < end; pos += chunkSize(buffer, pos)) {
			if ((buffer.getShort(pos) & 0xffff) != CHUNK_TYPE) {
				continue;
			}
			// Type ids count from 1, so type id 2 takes its name from typeNames[1].
			int typeId = buffer.get(pos + 8) & 0xff;
			ResourceEntry.Type entryType = types.get(typeId);
			if (entryType == null) {
				entryType = new ResourceEntry.Type(typeNames[typeId - 1]);
				types.put(typeId, entryType);
			}
			// The package id goes in the top byte and the type id in the next one: package 0x7f
			// with type 0x02 gives 0x7f020000.
			decodeType(buffer, pos, (packageId << 24) | (typeId << 16), entryType, keyNames, strings, table);
		}
	}

	/**
	 * Type chunk header: flags at byte 9, entry count at 12, start of entry data at 16, and the
	 * offset array directly after the header.
	 */
	private void decodeType(ByteBuffer buffer, int pos, int idBase, ResourceEntry.Type entryType, String[] keyNames,
			String[] strings, ResourceTable table) {
		int flags = buffer.get(pos + 9) & 0xff;
		int entryCount = buffer.getInt(pos + 12);
		int entries = pos + buffer.getInt(pos + 16);
		int offsets = pos + (buffer.getShort(pos + 2) & 0xffff);
		for (int i = 0; i < entryCount; i++) {
			// Without the sparse flag, the position in the offset array is the entry index.
			int index = i;
			int offset;
			if ((flags & 0x01) != 0) {
				// sparse: pairs of entry index and offset / 4
				index = buffer.getShort(offsets + i * 4) & 0xffff;
				// A pair with index 5 and stored offset 3 gives entry 5 at byte 12 of the entry
				// data.
				offset = (buffer.getShort(offsets + i * 4 + 2) & 0xffff) * 4;
			} else if ((flags & 0x02) != 0) {
				// 16-bit offsets / 4, 0xffff for no entry
				offset = buffer.getShort(offsets + i * 2) & 0xffff;
				// A stored 0x0010 gives offset 64.
				offset = offset == 0xffff ? -1 : offset * 4;
			} else {
				// 32-bit offsets mark a missing entry with 0xffffffff, which reads as -1 here.
				offset = buffer.getInt(offsets + i * 4);
			}
			// A missing entry creates no ResourceEntry and adds no value for this configuration.
			if (offset == -1) {
				continue;
			}
			int entry = entries + offset;
			int entrySize = buffer.getShort(entry) & 0xffff;
			int entryFlags = buffer.getShort(entry + 2) & 0xffff;
			int key;
			ResValue value;
			if ((entryFlags & 0x08) != 0) {
				// compact: the key in place of the size, the value type in the high flag byte
				key = entrySize;
				value = makeValue(entryFlags >> 8, buffer.getInt(entry + 4), strings, table);
			} else if ((entryFlags & 0x01) != 0) {
				key = buffer.getInt(entry + 4);
				ResBagValue bag = new ResBagValue(table, buffer.getInt(entry + 8));
				int count = buffer.getInt(entry + 12);
				for (int j = 0, item = entry + entrySize; j < count; j++, item += 12) {
					bag.itemNames.add(buffer.getInt(item));
					bag.itemValues.add(makeValue(buffer.get(item + 7) & 0xff, buffer.getInt(item + 8), strings, table));
				}
				value = bag;
			} else {
				key = buffer.getInt(entry + 4);
				value = makeValue(buffer.get(entry + entrySize + 3) & 0xff, buffer.getInt(entry + entrySize + 4), strings,
						table);
			}
			// Index 3 under 0x7f020000 gives id 0x7f020003.
			int id = idBase | index;
			// The same id met in a later configuration reuses the entry, so entries keeps
			// first-seen order and the key name comes from the first chunk.
			ResourceEntry resourceEntry = table.byId.get(id);
			if (resourceEntry == null) {
				resourceEntry = new ResourceEntry(id, entryType, keyNames[key]);
				table.byId.put(id, resourceEntry);
				table.entries.add(resourceEntry);
			}
			resourceEntry.values.add(new ResourceValue(resourceEntry, value));
		}
	}

	/**
	 * A chunk smaller than its own header would never let a walk advance.
	 */
	private static int chunkSize(ByteBuffer buffer, int pos) {
		int size = buffer.getInt(pos + 4);
		// Every chunk header is at least 8 bytes, so a smaller size would leave a walk stuck at
		// the same position.
		if (size < 8) {
			throw new IllegalStateException("chunk of size " + size + " at " + pos);
		}
		return size;
	}

	private static ResValue makeValue(int type, int data, String[] strings, ResourceTable table) {
		// String data indexes the global pool, and a string starting with "res/" is taken as a
		// file path. Any type not listed keeps its raw type and data in a ResSimpleValue.
		switch (type) {
		case 0x01: // reference
		case 0x07: // dynamic reference
			return new ResReferenceValue(table, data);
		case 0x02: // attribute
		case 0x08: // dynamic attribute
			return new ResAttrValue(table, data);
		case 0x03:
			String string = strings[data];
			return string.startsWith("res/") ? new ResFileValue(string) : new ResStringValue(string);
		case 0x04:
			return new ResFloatValue(data);
		case 0x10: // decimal
		case 0x11: // hexadecimal
			return new ResIntValue(data);
		case 0x12:
			return new ResBoolValue(data);
		case 0x1c: // #aarrggbb
		case 0x1d: // #rrggbb
		case 0x1e: // #argb
		case 0x1f: // #rgb
			return new ResColorValue(data);
		default:
			return new ResSimpleValue(type, data);
		}
	}

	/**
	 * The strings of a string pool chunk, stored as UTF-8 or UTF-16LE.
	 */
	private static String[] readStringPool(ByteBuffer buffer, int pos) {
		// String pool header: string count at 8, flags at 16 (0x100 means UTF-8), start of string
		// data at 20, and the offset array after the header.
		String[] strings = new String[buffer.getInt(pos + 8)];
		boolean utf8 = (buffer.getInt(pos + 16) & 0x100) != 0;
		int data = pos + buffer.getInt(pos + 20);
		int offsets = pos + (buffer.getShort(pos + 2) & 0xffff);
		for (int i = 0; i < strings.length; i++) {
			int at = data + buffer.getInt(offsets + i * 4);
			if (utf8) {
				// the length in UTF-16 units, then in bytes; each takes two bytes when over 0x7f
				at += (buffer.get(at) & 0x80) != 0 ? 2 : 1;
				int length = buffer.get(at) & 0xff;
				if ((length & 0x80) != 0) {
					// Length bytes 0x81 0x23 give (0x01 << 8) | 0x23 = 291 bytes. at stays on the
					// last length byte, which is why the text starts at at + 1.
					length = ((length & 0x7f) << 8) | (buffer.get(++at) & 0xff);
				}
				// The buffer wraps the chunks array from index 0, so buffer positions can be used
				// directly as array indexes.
				strings[i] = new String(buffer.array(), at + 1, length, Charset.forName("UTF-8"));
			} else {
				int length = buffer.getShort(at) & 0xffff;
				if ((length & 0x8000) != 0) {
					// Units 0x8001 0x0000 give 0x10000 UTF-16 units. at moves by 2 so that at + 2
					// still points just past the length.
					length = ((length & 0x7fff) << 16) | (buffer.getShort(at + 2) & 0xffff);
					at += 2;
				}
				strings[i] = new String(buffer.array(), at + 2, length * 2, Charset.forName("UTF-16LE"));
			}
		}
		return strings;
	}

	/**
	 * Returned by read: the reader holds the chunk bytes, and the table is empty until passed to
	 * its decode.
	 */
	public static final class ResourceReadResult {
		public final ResourceReader decoder;
		public final ResourceTable table;

		public ResourceReadResult(ResourceReader decoder, ResourceTable table) {
			this.decoder = decoder;
			this.table = table;
		}

		public ResourceReader getDecoder() {
			return decoder;
		}

		public ResourceTable getTable() {
			return table;
		}
	}

	/**
	 * The decoded entries, in the order they were read.
	 */
	public static final class ResourceTable {
		/**
		 * entries and byId are filled together in decodeType, so every listed entry can be found
		 * by its id.
		 */
		public final List<ResourceEntry> entries = new ArrayList<>();
		public final Map<Integer, ResourceEntry> byId = new HashMap<>();

		public List<ResourceEntry> getEntries() {
			return entries;
		}

		/**
		 * "type/name" of the resource with this id, or null when the table has none.
		 */
		public String resolve(int id) {
			ResourceEntry entry = byId.get(id);
			// An entry of type "string" named "app_name" resolves to "string/app_name".
			return entry == null ? null : entry.getType().getName() + "/" + entry.getName();
		}
	}
}
