/*
 * Defines the product types found in business metadata, each with a stored value and a
 * description. When the enum loads, it builds a lookup from value to constant that ignores case.
 */
package com.gartebex.mioplayout.webservice;

import java.util.Collection;
import java.util.TreeMap;

public enum BmjProductType {

	BMJ("BMJ", "BMJ"), BEST_HEALTH("Best Health","Best Health"),
	LEARNING("BMJ Learning", "Learning"), ON_EXAMINATION("OnExamination", "OnExamination");

	private String value;
	
	private String description;
	
	/**
	 * Keyed by the lower-cased value; as a TreeMap it iterates in key order.
	 */
	private static TreeMap<String,BmjProductType> lookupMap = new TreeMap<String,BmjProductType>();
			
	static {
		for(BmjProductType type: values()) {
			lookupMap.put(type.getValue().toLowerCase(), type);
		}
	}
	
	private BmjProductType(String value, String description) {
		this.value = value;
		this.description = description;
	}
	
	/**
	 * Matching ignores case, so "bmj learning" and "BMJ Learning" both give LEARNING; an unknown
	 * value gives null and a null value throws NullPointerException.
	 */
	public static BmjProductType lookup(String value) {
		return lookupMap.get(value.toLowerCase());
	}
	
	/**
	 * Ordered by lower-cased value: BEST_HEALTH ("best health"), BMJ, LEARNING ("bmj learning"),
	 * ON_EXAMINATION.
	 */
	public static Collection<BmjProductType> getTypes() {
		return lookupMap.values();
	}

	/**
	 * Returns the expected value of this {@link BmjProductType} used on
	 * business meta data.
	 * 
	 * @return
	 */
	public String getValue() {
		return value;
	}
	
	public String getDescription() {
		return description;
	}
	
	@Override
	public String toString() {
		return value;
	}
}
