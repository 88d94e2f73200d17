package com.gartebex.openurl.kev.openurl01;

import com.gartebex.openurl.OpenURLGenerator;

import java.io.UnsupportedEncodingException;

/**
 * KEVOpenURL01Generator generates an OpenURL for the given server address.
 * <p>
 * This version generates a Version 0.1 OpenURL, formed from a Version 0.1 Referrer and Version 
 * 0.1 KEV Referent.
 */
public class KEVOpenURL01Generator extends OpenURLGenerator {

	/**
	 * The referent is required at generation time; the referrer is optional.
	 */
	private KEVReferent01 referent = null;
	private KEVReferrer01 referrer = null;
	private String encoding = "UTF-8"; // Default - Use UTF-8
	
	public KEVOpenURL01Generator(String serverAddress) {
		super(serverAddress);
	}

	/* (non-Javadoc)
	 * @see com.gartebex.openurl.OpenURLGenerator#generateOpenUrl()
	 */
	public String generateOpenUrl() {
		StringBuffer url = new StringBuffer();
		String rftQueryString;
		
		// Checked before building anything so that no half-built URL is returned.
		if (referent == null) throw new IllegalStateException("OpenURL requires a referent");
		
		try {
			// The server address is used as given; if it already holds a query string, appending
			// "?" would give a malformed URL.
			url.append(getServerAddress() + "?");
			
			if (referrer != null) {
				url.append(referrer.toQueryString(encoding));
				// The separator is added only when a referrer was written, so the URL never has a
				// leading "&" after "?".
				url.append("&");
			}
			
			rftQueryString = referent.toQueryString(encoding);
			url.append(rftQueryString);
		}
		catch (UnsupportedEncodingException e) {
			// A bad encoding set through setEncoding surfaces here as an unchecked exception, not
			// when it is set.
			throw new RuntimeException(e);
		}
		
		return url.toString();
	}
	
	/**
	 * If the resolver encounters invalid characters or the encoding doesn't resolve the OpenURL
	 * you may need to change the encoding being used to convert the characters into bytes.
	 * <p>
	 * By default this class uses the UTF-8 encoding.
	 * 
	 * @param encoding	The encoding method that should be used when converting the characters
	 * 					in the OpenURL into bytes representations.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public KEVReferent01 getReferent() {
		return referent;
	}

	public void setReferent(KEVReferent01 referent) {
		this.referent = referent;
	}

	public KEVReferrer01 getReferrer() {
		return referrer;
	}

	public void setReferrer(KEVReferrer01 referrer) {
		this.referrer = referrer;
	}

	public String getEncoding() {
        return encoding;
    }
}
