package com.gartebex.ics.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An ICS identity (individual or organisation) with its properties, keyed by plain names
 * ("name", "type") or indexed ones ("emailAddress/0").
 */
public class Identity implements Serializable {

	private static final long serialVersionUID = -6112405932950208633L;

	private Id id;
	private Map<String, String> properties;
	private List<Authentication> authentications;

	/**
	 * Keeps the given map and list as they are, without copying them.
	 */
	public Identity(Id id, Map<String, String> properties, List<Authentication> authentications) {
		this.id = id;
		this.properties = properties;
		this.authentications = authentications;
	}

	public Id getId() {
		return id;
	}

	/**
	 * Returns null for a key the identity lacks. Indexed values need their index, such as
	 * "emailAddress/0" for the first address.
	 */
	public String getPropertyValue(String key) {
		return properties.get(key);
	}

	public List<Authentication> getAuthentications() {
		return authentications;
	}
}
