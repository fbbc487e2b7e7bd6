package com.talratia.otrf.xml;

import com.talratia.otrf.exception.AndrolibException;
import com.talratia.otrf.resources.ResourceValue;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * A value that is written out as an XML element of its own, as in res/values.
 */
public interface ResValuesXmlSerializable {

	void serializeToXml(XmlSerializer serializer, ResourceValue res) throws IOException, AndrolibException;
}
