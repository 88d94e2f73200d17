/*
 * Collects the option rows and selected values for a SelectTag. Rows keep their insertion order,
 * and duplicates of either are kept.
 */
package com.gartebex.jsp.tags;

import java.util.ArrayList;
import java.util.List;

public class SelectTagContents {
	private List<SelectTagRow> m_rows;
	private List<String> m_selectedValues;

	public SelectTagContents() {
		m_rows = new ArrayList<SelectTagRow>();
		m_selectedValues = new ArrayList<String>();
	}
	
	public void addRow(String value, String label) {
		m_rows.add(new SelectTagRow(value, label));
	}
	
	public void addSelectedValue(String selectedValue) {
		m_selectedValues.add(selectedValue);
	}
	
	public List<SelectTagRow> getRows() {
		return m_rows;
	}
	
	/**
	 * Scans the selected values in order. A row whose value is null throws NullPointerException as
	 * soon as any selected value exists.
	 */
	public boolean isRowSelected(SelectTagRow row) {
		boolean selected = false;
		
		for (String selectedValue : m_selectedValues) {
			if (row.getValue().equals(selectedValue)) {
				selected = true;
				break;
			}
		}
		
		return selected;
	}
	
}
