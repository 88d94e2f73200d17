package com.gartebex.openurl.kev.openurl01;

import com.gartebex.openurl.OpenURLConstants;
import com.gartebex.openurl.Referent;
import com.gartebex.openurl.kev.KEV;
import com.gartebex.openurl.kev.QueryStringComponent;
import com.gartebex.openurl.kev.SAP1KEVHolder;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * KEVReferent01 is the version 0.1 implementation of the OpenURL Referent
 * which uses SAP1-KEV as its basic metadata holder.
 * <p>
 * This class generates a list of 0.1 OpenURL identifiers, converted from their 1.0 equivalents.
 * <p>
 * Any unknown OpenURL identifier types are left out of the referent (see the list of 0.1 identifiers to get 
 * the list of accepted identifier namespaces).
 */
public class KEVReferent01 extends QueryStringComponent implements Referent {

	private static final Logger logger = Logger.getLogger(KEVReferent01.class);
	/**
	 * Remains null when the no-argument constructor is used; toQueryString then throws
	 * NullPointerException.
	 */
	private SAP1KEVHolder metadataHolder;
	
	/**
	 * Constructor without a metadata holder; one must be set with
	 * {@link #setMetadataHolder(SAP1KEVHolder)} before the referent is serialised.
	 */
	public KEVReferent01() {
		
	}
	
	/**
	 * Constructor that creates a new KEVReferent using SAP1-KEV as its metadata holder.
	 * 
	 * @param metadataHolder The SAP1 holder to be used to hold metadata terms.
	 */
	public KEVReferent01(SAP1KEVHolder metadataHolder) {
		setMetadataHolder(metadataHolder);
	}

	/**
	 * Overwrite the assumed metadata holder.
	 * 
	 * @param metadataHolder The SAP1 holder to be used to hold metadata terms.
	 */
	public void setMetadataHolder(SAP1KEVHolder metadataHolder) {
		this.metadataHolder = metadataHolder;
	}
	
	/* (non-Javadoc)
	 * @see com.gartebex.openurl.kev.QueryStringComponent#toQueryString(java.lang.String)
	 */
	@Override
	public String toQueryString(String encoding) throws UnsupportedEncodingException {
		StringBuffer result = new StringBuffer();
		boolean needsep = false;
		String convertedId;
		KEV idKev;
		
		// Convert the OpenURL ids from v1 to v0.1 and add them to the context object
		for (String id : metadataHolder.getIdList()) {
			// Ids with no 0.1 mapping are skipped and logged only at debug level, so they vanish
			// silently from the URL.
			if ((convertedId = convertIdTo01(id)) != null) {
				if (needsep) result.append("&");
				else needsep = true;
				idKev = new KEV("id", convertedId);
				result.append(idKev.toQueryString(encoding));
			}
			else {
				logger.debug("Unknown id type: " + id);
			}
		}
		
		// Written after any id, even when the holder has no items, so output can end with a
		// trailing "&".
		if (needsep) result.append("&");
		result.append(metadataHolder.toQueryString(encoding));
		
		return result.toString();
	}

	/**
	 * Converts the id from its standard OpenURL v1 representation to the OpenURL v0.1 form.
	 * 
	 * @param id 	The id, including namespace, in its OpenURL V1 form (including namespace). From this the function 
	 * 				converts to V0.1-accepted form.
	 * @return		Null if an unknown id namespace was supplied or namespace was invalid for v0.1. The converted id otherwise.
	 */
	private String convertIdTo01(String id) {
		String converted = null;
		
		// HashMap iteration order is unspecified, but no namespace key is a prefix of another, so
		// at most one matches.
		for (String ns : OpenURLConstants.OPENURL_01_IDPARAMS.keySet()) {
			if (id.startsWith(ns)) {
				// Only the namespace is replaced and the rest is kept as is, e.g. "info:pmid/123"
				// becomes "pmid:123".
				converted = OpenURLConstants.OPENURL_01_IDPARAMS.get(ns) + id.substring(ns.length());
				break;
			}
		}
		
		return converted;
	}

}
