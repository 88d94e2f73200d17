package com.gartebex.openurl;

/**
 * This enum forces generators of OpenURLs to only use BMJ sids for a particular
 * resolver.
 */
public enum BMJSid {

	ClinicalEvidence,
	BestTreatments,
	HealthIntelligence,
	BestPractice,
	Learning,
	Careers;
	
	public static final String COMPANY_PREFIX = "gartebex.com";
	
	/**
	 * Yields "gartebex.com:" followed by the constant name, e.g. "gartebex.com:BestPractice", which is the
	 * form the referrer sends as sid.
	 */
	public String toString() {
		return COMPANY_PREFIX + ":" + name();
	}
}
