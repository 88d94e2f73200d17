package com.gartebex.example.tags;

/**
 * Example code for the tag page: the form bean behind the date picker and rich textarea.
 */
public class EventForm {

	/**
	 * The dates are kept as the strings the date picker submits, and nothing here parses or checks
	 * them.
	 */
	private String startDate;
	private String endDate;
	private String description;

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
