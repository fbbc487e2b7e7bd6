/*
 * Decodes a compiled resource table from a file, byte array or stream into ResourceEntry objects,
 * and gives bounded access to entries and their values. Callers usually parse, walk entries with
 * countEntries and getEntry, turn one into an array with toValueArray, index it with countValues
 * and getValueAt, then read each value's name, type, string form, or XML through a pull parser.
 * Several helpers return null or 0 on null input or an index past the end, so results need null
 * checks.
 */
package com.talratia.otrf.device;

import com.talratia.otrf.decoder.ResourceReader;
import com.talratia.otrf.exception.AndrolibException;
import com.talratia.otrf.resources.ResourceEntry;
import com.talratia.otrf.resources.ResourceValue;
import com.talratia.otrf.values.ResAttrValue;
import com.talratia.otrf.values.ResBoolValue;
import com.talratia.otrf.values.ResColorValue;
import com.talratia.otrf.values.ResFileValue;
import com.talratia.otrf.values.ResFloatValue;
import com.talratia.otrf.values.ResIntValue;
import com.talratia.otrf.values.ResReferenceValue;
import com.talratia.otrf.values.ResSimpleValue;
import com.talratia.otrf.values.ResStringValue;
import com.talratia.otrf.values.ResValue;
import com.talratia.otrf.xml.ResValuesXmlSerializable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class ResourceXmlUtils extends ErrorHolder {

    public static int countEntries(List<ResourceEntry> entries) {
        return entries.size();
    }

    public static int countValues(Object[] values) {
        if (values == null)
            return 0;

        return values.length;
    }

    public static ResourceEntry getEntry(List<ResourceEntry> entries, int i) {
        // An index at or past the end gives null; a negative index reaches List.get and throws.
        if (entries.size() <= i)
            return null;

        return entries.get(i);
    }

    public static ResourceValue getValueAt(Object[] values, int i) {
        // Each element must be a ResourceValue, as in arrays from toValueArray; an index past the
        // end gives null.
        return (ResourceValue) (values.length <= i ? null : values[i]);
    }

    public static String getValueName(ResourceValue value) {
        if (value == null)
            return null;

        return value.getName();
    }

    public static List<ResourceEntry> parseEntries(InputStream inputStream) {
        List<ResourceEntry> entries = null;
        try {
            // An AndrolibException from reading or decoding is swallowed and leaves entries null.
            ResourceReader.ResourceReadResult readResult = ResourceReader.read(inputStream);
            readResult.getDecoder().decode(readResult.getTable());
            entries = readResult.getTable().getEntries();
        } catch (AndrolibException e) {
        }
        return entries;
    }

    public static List<ResourceEntry> parseEntriesFromFile(String path) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
        }
        // A missing file gives null; otherwise the stream is closed in finally, and a failed close
        // is ignored.
        if (stream == null)
            return null;

        try {
            return parseEntries(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    public static List<ResourceEntry> parseEntriesFromBytes(byte[] data) {
        // Null or empty data gives null without parsing.
        if (data == null || data.length == 0)
            return null;

        return parseEntries(new ByteArrayInputStream(data));
    }

    public static Object[] toValueArray(ResourceEntry entry) {
        if (entry == null)
            return null;

        // Returns Object[] so the result feeds straight into countValues and getValueAt.
        return entry.getValues().toArray();
    }

    public static String getResourceType(ResourceValue value) {
        if (value == null)
            return null;

        // The type name comes through the value's spec, e.g. the "string" type for a string
        // resource.
        return value.getSpec().getType().getName();
    }

    public static XmlPullParser toXmlParser(ResourceValue value) {
        XmlPullParser parser = null;
        try {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            StringWriter stringWriter = new StringWriter();
            serializer.setOutput(stringWriter);
            serializer.startDocument(null, null);
            ((ResValuesXmlSerializable) value.getValue()).serializeToXml(serializer, value);
            serializer.endDocument();
            parser = XmlPullParserFactory.newInstance().newPullParser();
            // The serialized text is read back through a new parser, so callers walk the value as
            // pull events.
            parser.setInput(new StringReader(stringWriter.toString()));
        } catch (AndrolibException e) {
            NativeLog.logError("get_resource_xml_value AndrolibException: " + e.toString());
        } catch (IOException e) {
            NativeLog.logError("get_resource_xml_value IOException: " + e.toString());
        } catch (XmlPullParserException e) {
            NativeLog.logError("get_resource_xml_value XmlPullParserException: " + e.toString());
        }
        // Fall back to a parser over an empty document.
        if (parser == null) {
            // If even this parser cannot be built, null is returned.
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
            } catch (XmlPullParserException e) {
            }
        }
        return parser;
    }

    public static String getValueAsString(ResourceValue value) {
        String valueStr;
        ResValue resValue = value.getValue();
        // The first matching type decides the form, so a value that is an instance of several
        // listed types takes the earliest branch.
        try {
            if (resValue instanceof ResStringValue) {
                valueStr = ((ResStringValue) resValue).toXmlValue();
            } else if (resValue instanceof ResFileValue) {
                valueStr = ((ResFileValue) resValue).getPath();
            } else if (resValue instanceof ResSimpleValue) {
                valueStr = ((ResSimpleValue) resValue).toXmlValue();
            } else if (resValue instanceof ResColorValue) {
                valueStr = ((ResColorValue) resValue).toXmlValue();
            } else if (resValue instanceof ResIntValue) {
                valueStr = Integer.toString(((ResIntValue) resValue).getRawValue());
            } else if (resValue instanceof ResFloatValue) {
                // Floats and booleans, like ints, are printed as the decimal of their raw int
                // value.
                valueStr = Integer.toString(((ResFloatValue) resValue).getRawValue());
            } else if (resValue instanceof ResBoolValue) {
                valueStr = Integer.toString(((ResBoolValue) resValue).getRawValue());
            } else if (resValue instanceof ResAttrValue) {
                valueStr = ((ResAttrValue) resValue).toXmlItemValue();
            } else if (resValue instanceof ResReferenceValue) {
                valueStr = ((ResReferenceValue) resValue).toXmlItemValue();
            } else if (resValue instanceof ResValuesXmlSerializable) {
                // Complex values get only this placeholder; toXmlParser gives their content.
                valueStr = "ResValuesXmlSerializable";
            } else {
                valueStr = resValue.toString();
            }
        } catch (AndrolibException e) {
            NativeLog.logError("get_resource_xml_value AndrolibException: " + e.toString());
            // A failed conversion gives an empty string.
            valueStr = "";
        }
        return valueStr;
    }
}
