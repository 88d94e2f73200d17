package com.gartebex.openurl.kev.openurl01;

import com.gartebex.openurl.BMJSid;
import com.gartebex.openurl.Referrer;
import com.gartebex.openurl.kev.KEV;
import com.gartebex.openurl.kev.QueryStringComponent;

import java.io.UnsupportedEncodingException;

/**
 * A version 0.1 Referrer implmentation, designed to create the sid ID used to recognise a
 * service to an OpenURL Resolver.
 * <p>
 * KEVReferrer01 defines which service is making a particular request and allows the end
 * resolver to customise its behaviour accordingly. This class only defines the sid parameter from
 * 0.1.
 */
public class KEVReferrer01 extends QueryStringComponent implements Referrer {

	/**
	 * Limited to the BMJSid constants, so only "gartebex.com:..." sids can be emitted.
	 */
	private BMJSid sid;
	
	public KEVReferrer01(BMJSid sid) {
		this.sid = sid;
	}
	
	/* (non-Javadoc)
	 * @see com.gartebex.openurl.kev.QueryStringComponent#toQueryString(java.lang.String)
	 */
	@Override
	public String toQueryString(String encoding) throws UnsupportedEncodingException {
		// A null sid makes this throw NullPointerException, since the constructor does not check
		// it.
		KEV sidKev = new KEV("sid", sid.toString());
		return sidKev.toQueryString(encoding);
	}

}
