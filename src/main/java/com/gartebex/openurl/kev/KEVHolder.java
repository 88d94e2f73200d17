package com.gartebex.openurl.kev;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of Key-Encoded Value metadata 
 */
public class KEVHolder extends QueryStringComponent {

	/**
	 * Order of insertion is kept and duplicates are allowed, so the query string lists items in
	 * the order they were added.
	 */
	private List<KEV> metadata = new ArrayList<KEV>();
	
	public KEVHolder() {
		super();
	}
	
	public void addMetadata(String key, String value) {
		KEV kev = new KEV(key, value);
		metadata.add(kev);
	}

	/**
	 * Remove all metadata items with the given key from the set of metadata elements.
	 * 
	 * @param key The key of the KEVs to remove from the metadata set.
	 */
	protected void removeMetadata(String key) {
		// Matches are collected first because removing during the for-each loop would throw
		// ConcurrentModificationException.
		List<KEV> forRemoval = new ArrayList<KEV>();
		for (KEV kev : metadata) {
			if (kev.getKey().equals(key)) forRemoval.add(kev);
		}
		for (KEV kev : forRemoval) {
			// remove uses KEV.equals and drops the first equal entry each time; since every
			// duplicate is in forRemoval, all of them go.
			metadata.remove(kev);
		}		
	}
	
	/**
	 * Adds every metadata item of the given holder to this one.
	 * 
	 * @param holder The holder whose metadata is copied.
	 */
	public void addMetadata(KEVHolder holder) {
		// Goes through addMetadata(String, String), so a subclass that validates or replaces keys
		// applies its rules to copied items too.
		for (KEV kev : holder.metadata) {
			String key = kev.getKey();
			String value = kev.getValue();
			addMetadata(key, value);
		}
	}
	
	public List<KEV> getMetadata() {
		return Collections.unmodifiableList(metadata);
	}

	public List<KEV> getMetadataWithKey(String key) {
		List<KEV> keyedMetadata = new ArrayList<KEV>();
		for (KEV kev : metadata) {
			if (kev.getKey().equals(key)) keyedMetadata.add(kev);
		}
		return keyedMetadata;
	}
	
	public String getFirstMetadataValueWithKey(String key) {
		String value = null;		
		List<KEV> kevs = getMetadataWithKey(key);
		// The list is never null; this returns null when no item has the key.
		if (kevs != null && kevs.size() > 0) {
			value = kevs.get(0).getValue();
		}
		return value;
	}
	
	/* (non-Javadoc)
	 * @see com.gartebex.openurl.kev.QueryStringComponent#toQueryString(java.lang.String)
	 */
	@Override
	public String toQueryString(String encoding) throws UnsupportedEncodingException {
		return toQueryStringWithPrefix("", encoding);
	}
	
	public String toQueryStringWithPrefix(String prefix) {
		String serialised = null;
		try {
			serialised = toQueryStringWithPrefix(prefix, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 ENCODING UNSUPPORTED - The sky is falling!!" , e);
		}
		return serialised;
	}
	
	public String toQueryStringWithPrefix(String prefix, String encoding) throws UnsupportedEncodingException {
		StringBuffer result = new StringBuffer();
		boolean needsep = false;
		for (KEV kev : metadata) {
			if (needsep) result.append("&");
			else needsep = true;
			// The prefix is encoded and written before every key, e.g. prefix "rft." gives
			// "rft.aulast=Smith&rft.date=2001".
			if (prefix != null && prefix.length() > 0) result.append(URLEncoder.encode(prefix, encoding));
			result.append(kev.toQueryString(encoding));
		}
		return result.toString();
	}
}
