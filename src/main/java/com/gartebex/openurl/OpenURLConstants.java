/*
 * Holds the OpenURL and KEV parameter names, info-URI namespaces and format identifiers as
 * constants, plus lookup tables built once and wrapped as unmodifiable. The 0.1 identifier table
 * rewrites a 1.0 identifier by swapping its namespace prefix, so "info:pmid/123" becomes
 * "pmid:123". checkOpenUrlVersionIsSupported rejects any version string outside the supported set.
 */
package com.gartebex.openurl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Declared abstract and given only static members, so it serves purely as a constant holder.
 */
public abstract class OpenURLConstants {

	// Common OpenURL parameter names
	public static final String URL_VER_PARAM = "url_ver";
	public static final String URL_VER_VALUE = "Z39.88-2004";
	public static final String URL_CTX_FMT_PARAM = "url_ctx_fmt";
	public static final String URL_TIM_PARAM = "url_tim";
	
	// Common KEV parameter names
	public static final String KEV_CONTEXT_OBJECT_FORMAT = "info:ofi/fmt:kev:mtx:ctx";
	public static final String KEV_CTX_ENC_PARAM = "ctx_enc";
	public static final String KEV_CTX_TIM_PARAM = "ctx_tim";
	public static final String INFO_NAMESPACE_DOI = "info:doi/";
	public static final String INFO_NAMESPACE_PUBMEDID = "info:pmid/";
	public static final String INFO_NAMESPACE_BIBCODE = "info:bibcode/";
	public static final String INFO_NAMESPACE_OAI = "info:oai/";
	public static final String INFO_NAMESPACE_SID = "info:sid/";
	
	public static final String INFO_ENCODING_UTF8 = "info:ofi/enc:UTF-8";
	public static final String INFO_ENCODING_ISOLATIN1 = "info:ofi/enc:ISO-8859-1";
	
	// Known encodings to be used in kev:ctx
	public static final Map<String, String> ENCODINGS = Collections.unmodifiableMap( new HashMap<String, String>() {{
		// Keys are charset names; values are the matching info-URI encoding identifiers.
		put("UTF-8", INFO_ENCODING_UTF8);
		put("ISO-8859-1", INFO_ENCODING_ISOLATIN1);
	}});
	
	// Some common formats
	public static final String INFO_FORMAT_KEVJOURNAL = "info:ofi/fmt:kev:mtx:journal";
	public static final String INFO_FORMAT_KEVBOOK = "info:ofi/fmt:kev:mtx:book";
	
	// Maps the "common" namespaces to the OpenURL 0.1 identifiers
	public static final Map<String, String> OPENURL_01_IDPARAMS = Collections.unmodifiableMap( new HashMap<String, String>() {{
		// Each key ends in "/", and none is a prefix of another, so a prefix match finds at most
		// one entry whatever the map's order.
		put(INFO_NAMESPACE_DOI, "doi:");
		put(INFO_NAMESPACE_PUBMEDID, "pmid:");
		put(INFO_NAMESPACE_BIBCODE, "bibcode:");
		put(INFO_NAMESPACE_OAI, "oai:");
	}});
	
	public static final Set<String> SUPPORTED_OPENURL_VERSIONS = Collections.unmodifiableSet(new HashSet<String>() {{
		add("0.1");
		add("1.0");
	}});
	
	/**
	 * Matching is exact and case-sensitive: "1.0" passes, but "1" or null throws.
	 */
	public static final void checkOpenUrlVersionIsSupported(final String openUrlVersion) throws IllegalArgumentException {
		if (!SUPPORTED_OPENURL_VERSIONS.contains(openUrlVersion)) throw new IllegalArgumentException("Unsupported OpenURL version: " + openUrlVersion);
	}
}
