package com.talratia.otrf.values;

import com.talratia.otrf.exception.AndrolibException;

/**
 * A value of the remaining Res_value types: null, dimension and fraction. Any other type code
 * cannot be written and throws.
 */
public final class ResSimpleValue extends ResValue {
	public static final String[] DIMENSION_UNITS = {"px", "dip", "sp", "pt", "in", "mm"};
	public static final String[] FRACTION_UNITS = {"%", "%p"};
	public static final float[] RADIX_MULTS = {1.0f / (1 << 8), 1.0f / (1 << 15), 1.0f / (1 << 23), 1.0f / (1L << 31)};

	public final int type;
	public final int data;

	public ResSimpleValue(int type, int data) {
		this.type = type;
		this.data = data;
	}

	public String toXmlValue() throws AndrolibException {
		// complex data: 24-bit signed mantissa, 2-bit radix, 4-bit unit
		float value = (data & 0xffffff00) * RADIX_MULTS[(data >> 4) & 3];
		int unit = data & 0xf;
		switch (type) {
		case 0x00:
			return data == 1 ? "@empty" : "@null";
		case 0x05:
			if (unit < DIMENSION_UNITS.length) {
				return value + DIMENSION_UNITS[unit];
			}
			break;
		case 0x06:
			if (unit < FRACTION_UNITS.length) {
				return value * 100 + FRACTION_UNITS[unit];
			}
			break;
		}
		throw new AndrolibException(String.format("cannot write value type 0x%02x data 0x%08x", type, data));
	}

	@Override
	public String toString() {
		try {
			return toXmlValue();
		} catch (AndrolibException e) {
			return String.format("0x%08x", data);
		}
	}
}
