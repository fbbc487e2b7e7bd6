/*
 * Exposes the parsed class-file model as flat static calls. Three entry points build a ClassFile
 * from a stream, a file path or a byte array, and return null on failure instead of throwing. The
 * other calls read names, descriptors, flags and ranges, or return iterators over class
 * definitions, field names, members, annotations, inner types and super types. The FieldInfo value
 * readers switch on the value's type code and cast to the matching value class. They turn any
 * exception into -1 or an empty string and log it through NativeLog.
 */
package com.talratia.otrf.device;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import com.talratia.otrf.value.BooleanValue;
import com.talratia.otrf.value.ByteValue;
import com.talratia.otrf.value.CharValue;
import com.talratia.otrf.value.DoubleValue;
import com.talratia.otrf.value.ElementValue;
import com.talratia.otrf.value.FloatValue;
import com.talratia.otrf.value.IntValue;
import com.talratia.otrf.value.LongValue;
import com.talratia.otrf.value.ShortValue;
import com.talratia.otrf.value.StringValue;
import com.talratia.otrf.value.ClassValue;
import com.talratia.otrf.parser.ClassFileReader;
import com.talratia.otrf.parser.ParseOptions;
import com.talratia.otrf.model.ClassDef;
import com.talratia.otrf.model.ClassFile;
import com.talratia.otrf.model.FieldInfo;
import com.talratia.otrf.model.LongRange;
import com.talratia.otrf.model.MemberInfo;

public final class ElementValues extends ErrorHolder {

	public static int getAccessFlags(ClassDef field) {
		return field.getAccessFlags();
	}

	public static int getLength(com.talratia.otrf.model.ClassFile cf) {
		return cf.getLength();
	}

	/**
	 * Returns the type code of the field's value, not the value itself; it returns -1 when the
	 * field has no value or reading it throws.
	 */
	public static int readIntField(com.talratia.otrf.model.FieldInfo f) {
		int result;
		try {
			ElementValue ev = f.getValue();
			if (ev != null) {
				result = ev.getValueType();
			} else {
				// returning unknown value
				result = -1;
			}
		} catch (Exception e) {
			// unknown value: not an integer
			result = -1;
			NativeLog.logVerbose("failure to get field integer value: " + e.getMessage());
		}

		return result;
	}

	public static int getMemberFlags(MemberInfo member) {
		return member.getAccessFlags();
	}

	/**
	 * Wraps the stream in a BufferedInputStream and parses it with ParseOptions built from flags;
	 * any exception, not only an IO one, yields null.
	 */
	public static ClassFile readFromStream(InputStream i, int flags) {
		ClassFile result = null;
		try {
			BufferedInputStream stream = new BufferedInputStream(i);
			result = ClassFile.fromStream(new ParseOptions(flags), stream);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Only IOException is caught here, so other exceptions thrown by ClassFileReader.readFile
	 * reach the caller; flags are passed straight through.
	 */
	public static ClassFile readFromFile(String filename, int flags) {
		File file = new File(filename);
		ClassFile result = null;

		try {
			result = ClassFileReader.readFile(file, flags);
		} catch (IOException e) {
			result = null;
		}

		return result;
	}

	/**
	 * Any exception during parsing is swallowed and null is returned, and no error code or message
	 * is recorded.
	 */
	public static ClassFile parseFromBytes(byte[] buf, int flags) {
		ClassFile result = null;
		try {
			result = new ClassFile(new ParseOptions(flags), buf);
		} catch (Exception e) {
		}

		return result;
	}

	public static String getStringAt(com.talratia.otrf.model.ClassFile cf, int idx) {
		return cf.getString(idx);
	}

	public static int getValueType(com.talratia.otrf.model.FieldInfo f) {
		return f.getType();
	}

	public static String getFieldName(ClassDef dd) {
		return dd.getName();
	}

	public static String getMemberName(MemberInfo m) {
		return m.getName();
	}

	public static byte[] getBytes(com.talratia.otrf.model.ClassFile cf) {
		return cf.getBytes();
	}

	/**
	 * Converts the field value to int by its type code. Numeric codes cast to their value class
	 * and then narrow with Java's cast rules, so a float 3.9 gives 3 and a long 4294967297 keeps
	 * its low 32 bits and gives 1; booleans give 1 or 0.
	 */
	public static int readIntFieldByType(com.talratia.otrf.model.FieldInfo f) {
		int result;
		try {
			ElementValue ev = f.getValue();
			if (ev != null) {
				switch (ev.getValueType()) {
				case 0:
					result = (int) ((ByteValue) ev).getValue();
					break;
				case 6:
					result = (int) ((LongValue) ev).getValue();
					break;
				case 2:
					result = (int) ((ShortValue) ev).getValue();
					break;
				case 3:
					result = (int) ((CharValue) ev).getValue();
					break;
				case 4:
					result = (int) ((IntValue) ev).getValue();
					break;
				case 16:
					result = (int) ((FloatValue) ev).getValue();
					break;
				case 17:
					result = (int) ((DoubleValue) ev).getValue();
					break;
				case 31:
					result = ((BooleanValue) ev).getValue() ? 1 : 0;
					break;
				// non-numeric values
				case 23:
					result = 0;
					break;
				case 24:
					result = 0;
					break;
				case 25:
					result = 0;
					break;
				case 26:
					result = 0;
					break;
				case 27:
					result = 0;
					break;
				case 28:
					result = 0;
					break;
				case 29:
					result = 0;
					break;
				case 30:
					result = 0;
					break;
				default:
					// unknown value type
					result = -1;
					break;
				}
			} else {
				result = -1;
			}
		} catch (Exception e) {
			// unknown value: not an integer
			result = -1;
			NativeLog.logVerbose("failure to get field integer value: " + e.getMessage());
		}

		return result;
	}

	public static java.lang.String getFieldDescriptor(com.talratia.otrf.model.ClassDef f) {
		return f.getDescriptor();
	}

	public static java.lang.String getMemberDescriptor(MemberInfo member) {
		return member.getDescriptor();
	}

	/**
	 * Iterates the ClassFile's class definitions as returned by getClassDefs.
	 */
	public static Iterator<? extends ClassDef> getFieldIterator(ClassFile cf) {
		return cf.getClassDefs().iterator();
	}

	/**
	 * Uses the same dispatch as readIntFieldByType but builds text. Numeric, boolean, string and
	 * class values are appended to the empty string, so an IntValue 42 gives "42" and a
	 * BooleanValue gives "true" or "false". Codes 25 to 30 give fixed labels, and an unknown code
	 * or a missing value leaves the result empty.
	 */
	public static String readStringFieldByType(com.talratia.otrf.model.FieldInfo f) {
		String result = "";
		try {
			ElementValue ev = f.getValue();
			if (ev != null) {
				switch (ev.getValueType()) {
				case 0:
					result += ((ByteValue) ev).getValue();
					break;
				case 6:
					result += ((LongValue) ev).getValue();
					break;
				case 2:
					result += ((ShortValue) ev).getValue();
					break;
				case 3:
					result += ((CharValue) ev).getValue();
					break;
				case 4:
					result += ((IntValue) ev).getValue();
					break;
				case 16:
					result += ((FloatValue) ev).getValue();
					break;
				case 17:
					result += ((DoubleValue) ev).getValue();
					break;
				case 31:
					result += ((BooleanValue) ev).getValue();
					break;
				case 23:
					result += ((StringValue) ev).getValue();
					break;
				case 24:
					result += ((ClassValue) ev).getValue();
					break;
				case 25:
					result = "FIELD";
					break;
				case 26:
					result = "METHOD";
					break;
				case 27:
					result = "ENUM";
					break;
				case 28:
					result = "ARRAY";
					break;
				case 29:
					result = "ANNOTATION";
					break;
				case 30:
					result = "NULL";
					break;
				default:
					break;
				}
			}

		} catch (Exception e) {
			// Any exception, including a cast that does not match the code, yields an empty
			// string, so failure looks the same as a missing value.
			result = "";
			NativeLog.logVerbose("failure to get field string value: " + e.getMessage());
		}

		return result;
	}

	public static Iterator<String> getFieldNames(com.talratia.otrf.model.ClassDef c) {
		return c.getFieldNames().iterator();
	}

	public static Iterator<String> getMemberExceptions(MemberInfo member) {
		return member.getExceptions().iterator();
	}

	/**
	 * Returns -1 when the member has no range, so a range whose minimum is -1 reads the same as no
	 * range.
	 */
	public static long getMemberValueMin(MemberInfo member) {
		LongRange longRange = member.getRange();
		return longRange != null ? longRange.getMin() : -1;
	}

	public static Iterator<? extends FieldInfo> getInnerTypes(ClassDef field) {
		return field.getInnerTypes().iterator();
	}

	public static String getValueName(FieldInfo f) {
		return f.getName();
	}

	/**
	 * Uses the same -1 fallback as getMemberValueMin when no range is set.
	 */
	public static long getMemberValueMax(MemberInfo member) {
		LongRange longRange = member.getRange();
		return longRange != null ? longRange.getMax() : -1;
	}

	public static java.lang.String getValueDescriptor(com.talratia.otrf.model.FieldInfo f) {
		return f.getDescriptor();
	}

	public static Iterator<? extends FieldInfo> getAnnotations(ClassDef field) {
		return field.getAnnotations().iterator();
	}

	public static Iterator<? extends MemberInfo> getSuperTypes(ClassDef field) {
		return field.getSuperTypes().iterator();
	}

	public static Iterator<? extends MemberInfo> getMethodList(ClassDef field) {
		return field.getMethodList().iterator();
	}
}
