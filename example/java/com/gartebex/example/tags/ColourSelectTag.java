package com.gartebex.example.tags;

import com.gartebex.jsp.tags.SelectTag;
import com.gartebex.jsp.tags.SelectTagContents;

/**
 * Example code for the tag page: an application's own SelectTag, registered in the example's
 * WEB-INF/example.tld.
 */
public class ColourSelectTag extends SelectTag {

	private String selected;

	/**
	 * The JSP container calls this from the tag's selected attribute.
	 */
	public void setSelected(String selected) {
		this.selected = selected;
	}

	@Override
	protected SelectTagContents buildSelectTagContents() {
		SelectTagContents contents = new SelectTagContents();
		contents.addRow("red", "Red");
		contents.addRow("green", "Green");
		contents.addRow("blue", "Blue & grey");
		// Passes on the selected attribute, which stays null when the page leaves it out.
		contents.addSelectedValue(selected);
		return contents;
	}
}
