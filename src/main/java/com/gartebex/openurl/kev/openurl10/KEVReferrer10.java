/*
 * Renders the referring service as a single rfr_id pair, encoded with the caller's charset, whose
 * value is the SID namespace prefix followed by the sid's string form.
 */
package com.gartebex.openurl.kev.openurl10;

import com.gartebex.openurl.BMJSid;
import com.gartebex.openurl.OpenURLConstants;
import com.gartebex.openurl.Referrer;
import com.gartebex.openurl.kev.KEV;
import com.gartebex.openurl.kev.QueryStringComponent;

import java.io.UnsupportedEncodingException;

public class KEVReferrer10 extends QueryStringComponent implements Referrer {

    private BMJSid sid;

    /**
     * @param sid  Where you're at: the service identifier
     */
    public KEVReferrer10(BMJSid sid) {
        this.sid = sid;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String toQueryString(String encoding) throws UnsupportedEncodingException {
        // A null sid throws NullPointerException here, not in the constructor.
        KEV sidKev = new KEV("rfr_id", OpenURLConstants.INFO_NAMESPACE_SID + sid.toString());
        return sidKev.toQueryString(encoding);

    }

}
