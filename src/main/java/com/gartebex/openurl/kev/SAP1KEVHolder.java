package com.gartebex.openurl.kev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A KEV metadata holder for a SAP1 (San Antonio Profile 1) context object format. Identifiers
 * are kept apart from the key/value metadata, since each referent writes them in its own form.
 */
public abstract class SAP1KEVHolder extends KEVHolder {

	private List<String> idList = new ArrayList<String>();

	public SAP1KEVHolder() {
		super();
	}

	/**
	 * @param id An identifier with its namespace, e.g. "info:pmid/123".
	 */
	public void addId(String id) {
		// Duplicates and nulls are kept, in the order they were added.
		idList.add(id);
	}

	public List<String> getIdList() {
		// The view is read-only but live: later addId calls show in it, so addId is the only way
		// to add.
		return Collections.unmodifiableList(idList);
	}

	/**
	 * @return The metadata format identifier, e.g. "info:ofi/fmt:kev:mtx:journal".
	 */
	public abstract String getFormat();
}
