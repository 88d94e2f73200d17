// Stand-in for the Quova GeoDirectory client's IPInfo: the return code and the fields of one IP-range table row.
package com.quova.geodirectoryapi;

import com.quova.common.IPInfoField;
import com.quova.common.QuovaReturnCode;

public class IPInfo {

	private final QuovaReturnCode retCode;
	private final String[] row;

	IPInfo(QuovaReturnCode retCode, String[] row) {
		this.retCode = retCode;
		this.row = row;
	}

	public QuovaReturnCode getRetCode() {
		return retCode;
	}

	/** The row is start, end, then one column per IPInfoField; an empty column is null. */
	public String getString(IPInfoField field) {
		String value = row == null ? null : row[2 + field.ordinal()].trim();
		return value == null || value.isEmpty() ? null : value;
	}
}
