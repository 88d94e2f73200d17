package com.gartebex.jsp.tags;

/**
 * One option of a SelectTag: the submitted value and the label shown.
 */
public class SelectTagRow {
	private String m_value;
	private String m_label;

	/**
	 * Value and label are kept exactly as given, with no escaping or trimming.
	 */
	public SelectTagRow(String value, String label) {
		m_value = value;
		m_label = label;
	}

	public String getValue() {
		return m_value;
	}

	public String getLabel() {
		return m_label;
	}
}
