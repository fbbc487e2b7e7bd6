package com.talratia.otrf.values;

import com.talratia.otrf.decoder.ResourceReader;
import com.talratia.otrf.resources.ResourceValue;
import com.talratia.otrf.xml.ResValuesXmlSerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * A complex value (style, array, plurals, attr and so on): a parent and a list of items, each a
 * resource id with a value.
 */
public final class ResBagValue extends ResValue implements ResValuesXmlSerializable {
	public final ResourceReader.ResourceTable table;
	public final int parent;
	public final List<Integer> itemNames = new ArrayList<>();
	public final List<ResValue> itemValues = new ArrayList<>();

	public ResBagValue(ResourceReader.ResourceTable table, int parent) {
		this.table = table;
		this.parent = parent;
	}

	/**
	 * Writes &lt;type name="..." parent="..."&gt; with one &lt;item name="..."&gt; per item.
	 */
	@Override
	public void serializeToXml(XmlSerializer serializer, ResourceValue res) throws IOException {
		String tag = res.getSpec().getType().getName();
		serializer.startTag(null, tag);
		serializer.attribute(null, "name", res.getName());
		if (parent != 0) {
			serializer.attribute(null, "parent", new ResReferenceValue(table, parent).toXmlItemValue());
		}
		for (int i = 0; i < itemNames.size(); i++) {
			String name = table.resolve(itemNames.get(i));
			serializer.startTag(null, "item");
			serializer.attribute(null, "name", name != null ? name : String.format("0x%08x", itemNames.get(i)));
			serializer.text(itemValues.get(i).toString());
			serializer.endTag(null, "item");
		}
		serializer.endTag(null, tag);
	}

	@Override
	public String toString() {
		return "ResValuesXmlSerializable";
	}
}
