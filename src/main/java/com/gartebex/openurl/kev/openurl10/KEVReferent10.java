/*
 * Turns a referent's metadata holder into the referent part of a KEV query string. Each identifier
 * becomes an rft_id pair, then comes the rft_val_fmt format pair, then the holder's own pairs
 * under the rft. prefix, all joined with ampersands.
 */
package com.gartebex.openurl.kev.openurl10;

import com.gartebex.openurl.Referent;
import com.gartebex.openurl.kev.KEV;
import com.gartebex.openurl.kev.QueryStringComponent;
import com.gartebex.openurl.kev.SAP1KEVHolder;

import java.io.UnsupportedEncodingException;

/**
 * Class to represent an OpenURL 1.0 referent.
 */
public class KEVReferent10 extends QueryStringComponent implements Referent {

    private SAP1KEVHolder metadataHolder;

    public KEVReferent10(SAP1KEVHolder metadataHolder) {
        this.metadataHolder = metadataHolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toQueryString(String encoding)
            throws UnsupportedEncodingException {
        StringBuffer str = new StringBuffer();

        // whether an "and" character is needed before the next pair.
        boolean needsep = false;
        for (String id : metadataHolder.getIdList()) {
            if (needsep) {
                str.append("&");
            } else {
                needsep = true;
            }
            KEV idKev = new KEV("rft_id", id);
            str.append(idKev.toQueryString(encoding));
        }
        // The separator after the last rft_id is added only when at least one id was written, so
        // an empty id list makes the string start with rft_val_fmt.
        if (needsep) {
            str.append("&");
        }

        // the format component
        KEV fmtKev = new KEV("rft_val_fmt", metadataHolder.getFormat());
        str.append(fmtKev.toQueryString(encoding));
        str.append("&");

        str.append(metadataHolder.toQueryStringWithPrefix("rft.", encoding));

        return str.toString();
    }

}
