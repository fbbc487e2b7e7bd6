/*
 * Holds a whole dex file in a little-endian buffer. The constructor checks the magic and version,
 * then reads each class definition from the table given in the header. String, type, prototype,
 * field and method ids are looked up through the header's table offsets with absolute reads.
 * Sequential data (class data, encoded values, handlers and string bytes) is read through
 * duplicates from at, so the shared buffer's position never changes. Class data fills each
 * ClassDef's field and method lists, and methods with code get their instruction range and caught
 * exception types.
 */
package com.talratia.otrf.model;

import com.talratia.otrf.parser.ParseOptions;
import com.talratia.otrf.value.BooleanValue;
import com.talratia.otrf.value.ByteValue;
import com.talratia.otrf.value.CharValue;
import com.talratia.otrf.value.ClassValue;
import com.talratia.otrf.value.DoubleValue;
import com.talratia.otrf.value.ElementValue;
import com.talratia.otrf.value.FloatValue;
import com.talratia.otrf.value.IntValue;
import com.talratia.otrf.value.LongValue;
import com.talratia.otrf.value.ShortValue;
import com.talratia.otrf.value.StringValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A dex file read into memory, with its class definitions parsed. A file that is not a dex file,
 * or whose version the options do not accept, throws IllegalArgumentException.
 */
public final class ClassFile {
	/**
	 * Matches an index stored as 0xffffffff, which reads as -1; getTypeName returns null for it.
	 */
	public static final int NO_INDEX = -1;

	public final byte[] bytes;
	public final ByteBuffer buffer;
	public final List<ClassDef> classDefs = new ArrayList<>();

	public ClassFile(ParseOptions options, byte[] bytes) {
		this.bytes = bytes;
		this.buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// "dex\n" followed by a three-digit version and a zero byte
		if (bytes.length < 0x70 || bytes[0] != 'd' || bytes[1] != 'e' || bytes[2] != 'x' || bytes[3] != '\n'
				|| !options.isSupportedVersion(Integer.parseInt(new String(bytes, 4, 3)))) {
			// Version characters that are not digits make parseInt throw NumberFormatException,
			// itself an IllegalArgumentException.
			throw new IllegalArgumentException("not a supported dex file");
		}
		// The header's class definition count and offset; each definition is 32 bytes long.
		int count = buffer.getInt(96);
		int offset = buffer.getInt(100);
		for (int i = 0; i < count; i++) {
			classDefs.add(readClassDef(offset + i * 32));
		}
	}

	/**
	 * Reads the stream to its end; the stream is not closed.
	 */
	public static ClassFile fromStream(ParseOptions options, InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[16384];
		int len;
		while ((len = in.read(chunk)) > 0) {
			out.write(chunk, 0, len);
		}
		return new ClassFile(options, out.toByteArray());
	}

	/**
	 * The file size given in the header.
	 */
	public int getLength() {
		// This is the header's value, which can differ from bytes.length.
		return buffer.getInt(32);
	}

	public byte[] getBytes() {
		return bytes;
	}

	public List<ClassDef> getClassDefs() {
		return classDefs;
	}

	/**
	 * The string with the given index in the string ids, decoded from MUTF-8.
	 */
	public String getString(int idx) {
		// The string id table's offset is at 60, and each 4-byte id points to a ULEB128 length in
		// UTF-16 units followed by MUTF-8 bytes. Bytes 0xc3 0xa9 decode to (0x03 << 6) | 0x29 =
		// 0xe9.
		ByteBuffer in = at(buffer.getInt(buffer.getInt(60) + idx * 4));
		char[] chars = new char[readUleb(in)];
		for (int i = 0; i < chars.length; i++) {
			int a = in.get() & 0xff;
			if (a < 0x80) {
				chars[i] = (char) a;
			} else if ((a & 0xe0) == 0xc0) {
				chars[i] = (char) (((a & 0x1f) << 6) | (in.get() & 0x3f));
			} else {
				int b = in.get() & 0x3f;
				chars[i] = (char) (((a & 0x0f) << 12) | (b << 6) | (in.get() & 0x3f));
			}
		}
		return new String(chars);
	}

	public String getTypeName(int typeIdx) {
		// Type ids start at 68 and each holds a string index.
		return typeIdx == NO_INDEX ? null : getString(buffer.getInt(buffer.getInt(68) + typeIdx * 4));
	}

	/**
	 * The descriptor of a proto id, such as "(ILjava/lang/String;)V".
	 */
	public String getProtoDescriptor(int protoIdx) {
		// Proto ids start at 76 and are 12 bytes each, with the return type at +4 and a parameter
		// list offset at +8. An offset of 0 means no parameters; otherwise the list is a count
		// followed by 16-bit type indexes.
		int proto = buffer.getInt(76) + protoIdx * 12;
		StringBuilder sb = new StringBuilder("(");
		int parameters = buffer.getInt(proto + 8);
		if (parameters != 0) {
			int size = buffer.getInt(parameters);
			for (int i = 0; i < size; i++) {
				sb.append(getTypeName(buffer.getShort(parameters + 4 + i * 2) & 0xffff));
			}
		}
		return sb.append(')').append(getTypeName(buffer.getInt(proto + 4))).toString();
	}

	private ByteBuffer at(int offset) {
		// A duplicate starts out big-endian, so the order has to be set again.
		ByteBuffer in = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		in.position(offset);
		return in;
	}

	private ClassDef readClassDef(int offset) {
		// The class index is at +0, the access flags at +4, the class data offset at +24 and the
		// static values offset at +28.
		ClassDef classDef = new ClassDef(buffer.getInt(offset + 4), getTypeName(buffer.getInt(offset)));
		int classData = buffer.getInt(offset + 24);
		if (classData == 0) {
			return classDef;
		}
		ByteBuffer in = at(classData);
		// Four counts come first, then the lists in that same order, so the reads below must keep
		// this order.
		int staticFields = readUleb(in);
		int instanceFields = readUleb(in);
		int directMethods = readUleb(in);
		int virtualMethods = readUleb(in);
		readFields(in, staticFields, classDef.staticFields);
		readFields(in, instanceFields, classDef.instanceFields);
		readMethods(in, directMethods, classDef.directMethods);
		readMethods(in, virtualMethods, classDef.virtualMethods);

		// The static values apply to the first static fields in order; later ones keep no value.
		int staticValues = buffer.getInt(offset + 28);
		if (staticValues != 0) {
			ByteBuffer values = at(staticValues);
			int size = readUleb(values);
			// Stops at whichever is shorter, the list of values or the list of static fields.
			for (int i = 0; i < size && i < classDef.staticFields.size(); i++) {
				classDef.staticFields.get(i).value = readValue(values);
			}
		}
		return classDef;
	}

	private void readFields(ByteBuffer in, int count, List<FieldInfo> fields) {
		// Indexes are stored as differences that restart in each list: stored 3 then 1 give field
		// ids 3 and 4.
		int fieldIdx = 0;
		for (int i = 0; i < count; i++) {
			fieldIdx += readUleb(in);
			readUleb(in); // access flags
			// Field ids start at 84 and are 8 bytes each, with the type index at +2 and the name
			// index at +4.
			int field = buffer.getInt(84) + fieldIdx * 8;
			int type = buffer.getShort(field + 2) & 0xffff;
			fields.add(new FieldInfo(getString(buffer.getInt(field + 4)), type, getTypeName(type)));
		}
	}

	private void readMethods(ByteBuffer in, int count, List<MemberInfo> methods) {
		int methodIdx = 0;
		for (int i = 0; i < count; i++) {
			methodIdx += readUleb(in);
			int accessFlags = readUleb(in);
			int code = readUleb(in);
			// Method ids start at 92 and are 8 bytes each, with the proto index at +2 and the name
			// index at +4.
			int method = buffer.getInt(92) + methodIdx * 8;
			MemberInfo member = new MemberInfo(accessFlags, getString(buffer.getInt(method + 4)),
					getProtoDescriptor(buffer.getShort(method + 2) & 0xffff));
			if (code != 0) {
				readCode(code, member);
			}
			methods.add(member);
		}
	}

	private void readCode(int code, MemberInfo member) {
		// The try count is at +6 and the instruction count is at +12, counted in 16-bit units;
		// instructions start at +16.
		int tries = buffer.getShort(code + 6) & 0xffff;
		long insnsSize = buffer.getInt(code + 12) & 0xffffffffL;
		// Code at 0x100 with 3 units gives the range 0x110 to 0x116.
		member.range = new LongRange(code + 16, code + 16 + insnsSize * 2);
		if (tries == 0) {
			return;
		}
		// The handlers follow the try items, which start 4-aligned after the instructions.
		int handlers = (int) (code + 16 + insnsSize * 2 + (insnsSize % 2) * 2) + tries * 8;
		ByteBuffer in = at(handlers);
		int size = readUleb(in);
		for (int i = 0; i < size; i++) {
			// A negative count means the typed pairs are followed by a catch-all address: -1 gives
			// one pair and a catch-all, and 0 gives a catch-all alone.
			int pairs = readSleb(in);
			for (int j = 0; j < Math.abs(pairs); j++) {
				String type = getTypeName(readUleb(in));
				readUleb(in); // handler address
				// A type caught by several handlers is listed once, in first-seen order.
				if (!member.exceptions.contains(type)) {
					member.exceptions.add(type);
				}
			}
			if (pairs <= 0) {
				readUleb(in); // catch-all address
			}
		}
	}

	private ElementValue readValue(ByteBuffer in) {
		// The low 5 bits give the value type and the high 3 bits the argument; numeric values take
		// argument + 1 bytes.
		int header = in.get() & 0xff;
		int type = header & 0x1f;
		int size = (header >> 5) + 1;
		switch (type) {
		case 0x00:
			return new ByteValue(in.get());
		case 0x02:
			return new ShortValue((short) readSigned(in, size));
		case 0x03:
			return new CharValue((char) readUnsigned(in, size));
		case 0x04:
			return new IntValue((int) readSigned(in, size));
		case 0x06:
			return new LongValue(readSigned(in, size));
		case 0x10:
			// float and double bytes are the high-order ones; the dropped low bytes are zero
			return new FloatValue(Float.intBitsToFloat((int) (readUnsigned(in, size) << ((4 - size) * 8))));
		case 0x11:
			return new DoubleValue(Double.longBitsToDouble(readUnsigned(in, size) << ((8 - size) * 8)));
		case 0x17:
			return new StringValue(getString((int) readUnsigned(in, size)));
		case 0x18:
			return new ClassValue(getTypeName((int) readUnsigned(in, size)));
		case 0x1c:
			// Arrays and annotations are read only to move past their bytes, and their contents
			// are discarded.
			for (int i = readUleb(in); i > 0; i--) {
				readValue(in);
			}
			return new ElementValue(type);
		case 0x1d:
			readUleb(in); // annotation type
			for (int i = readUleb(in); i > 0; i--) {
				readUleb(in); // element name
				readValue(in);
			}
			return new ElementValue(type);
		case 0x1e:
			// Null has no payload bytes.
			return new ElementValue(type);
		case 0x1f:
			// A boolean is carried in the argument: argument 1 gives size 2, which means true.
			return new BooleanValue(size == 2);
		default:
			// method type, method handle, field, method and enum values are indexes
			readUnsigned(in, size);
			return new ElementValue(type);
		}
	}

	private static long readUnsigned(ByteBuffer in, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			value |= (in.get() & 0xffL) << (i * 8);
		}
		return value;
	}

	private static long readSigned(ByteBuffer in, int size) {
		int shift = 64 - size * 8;
		// A single byte 0xff is shifted up by 56 bits and back down with sign extension, giving
		// -1.
		return (readUnsigned(in, size) << shift) >> shift;
	}

	/**
	 * Seven bits per byte, low bits first, continuing while the top bit is set: 0x80 0x01 gives
	 * 128.
	 */
	private static int readUleb(ByteBuffer in) {
		int result = 0;
		int shift = 0;
		int b;
		do {
			b = in.get() & 0xff;
			result |= (b & 0x7f) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return result;
	}

	private static int readSleb(ByteBuffer in) {
		int result = 0;
		int shift = 0;
		int b;
		do {
			b = in.get() & 0xff;
			result |= (b & 0x7f) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		// Bit 0x40 of the last byte is the sign: a single byte 0x7f gives 0x7f | (-1 << 7) = -1.
		if (shift < 32 && (b & 0x40) != 0) {
			result |= -1 << shift;
		}
		return result;
	}
}
