package com.gartebex.openurl.kev;

import com.gartebex.openurl.ReferringEntity;

/**
 * KEVReferringEntity is intended to represent metadata to describe a company, organisation or other
 * body using OpenURL-v1+KEV. It adds nothing to {@link KEVHolder} yet.
 */
public class KEVReferringEntity extends KEVHolder implements ReferringEntity {

	public KEVReferringEntity() {
		// Adds no key validation, so any key is accepted.
		super();
	}
	
}
