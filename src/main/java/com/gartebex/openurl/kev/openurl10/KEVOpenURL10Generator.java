package com.gartebex.openurl.kev.openurl10;

import com.gartebex.openurl.OpenURLConstants;
import com.gartebex.openurl.OpenURLGenerator;
import com.gartebex.openurl.kev.KEVHolder;
import com.gartebex.openurl.kev.KEVReferringEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generate an OpenURL 1.0 string.
 */
public class KEVOpenURL10Generator extends OpenURLGenerator {

    private KEVReferent10 referent = null;
    private KEVReferrer10 referrer = null;
    /**
     * Optional; generateOpenUrl writes its metadata after the referrer, keys as given.
     */
    private KEVReferringEntity referringEntity = null;

    public KEVOpenURL10Generator(String serverAddress) {
        super(serverAddress);
    }

    @Override
    public String generateOpenUrl() throws IllegalStateException {

        StringBuffer url = new StringBuffer();
        // validate() runs before anything is appended, so a missing referent throws
        // IllegalStateException and no partial URL is built.
        validate();

        url.append(getServerAddress());

        KEVHolder urlBasics = buildUrlBasics();
        url.append("?" + urlBasics.toQueryString());

        // The referent always follows the basics, so this "&" never starts the query; the referrer
        // is optional and skipped when null.
        url.append("&" + referent.toQueryString());
        if (referrer != null) {
            url.append("&" + referrer.toQueryString());
        }
        if (referringEntity != null) {
            url.append("&" + referringEntity.toQueryString());
        }

        // The context block goes last and carries its own timestamp, taken separately from
        // url_tim, so the two can differ by a clock tick.
        url.append("&" + buildKevCtx().toQueryString());

        return url.toString();
    }

    protected KEVHolder buildUrlBasics() {
        KEVHolder urlBasics = new KEVHolder();
        urlBasics.addMetadata(OpenURLConstants.URL_VER_PARAM, OpenURLConstants.URL_VER_VALUE);
        urlBasics.addMetadata(OpenURLConstants.URL_CTX_FMT_PARAM, OpenURLConstants.KEV_CONTEXT_OBJECT_FORMAT);
        urlBasics.addMetadata(OpenURLConstants.URL_TIM_PARAM, getISO8601Date());
        return urlBasics;
    }

    protected KEVHolder buildKevCtx() {
        KEVHolder kevCtx = new KEVHolder();

        // The encoding we want to use: UTF-8.
        kevCtx.addMetadata(OpenURLConstants.KEV_CTX_ENC_PARAM, OpenURLConstants.ENCODINGS.get("UTF-8"));

        // time in ISO 8601
        kevCtx.addMetadata(OpenURLConstants.KEV_CTX_TIM_PARAM, getISO8601Date());

        return kevCtx;
    }

    protected String getISO8601Date() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. XXX gives the
        // W3CDTF offset the KEV ContextObject format wants, so 14:05:09 local time comes out as
        // 2004-03-01T14:05:09+01:00 (or ...Z in UTC).
        DateFormat iso8601Formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssXXX");
        return iso8601Formatter.format(new Date());
    }

    /**
     * Check that the state of the object is acceptable.
     */
    public void validate() {
        if (referent == null) {
            throw new IllegalStateException("OpenURL requires a referent");
        }
    }

    /**
     * @return the referent
     */
    public KEVReferent10 getReferent() {
        return referent;
    }

    /**
     * @param referent
     *            the referent to set
     */
    public void setReferent(KEVReferent10 referent) {
        this.referent = referent;
    }

    /**
     * @return the referringEntity
     */
    public KEVReferringEntity getReferringEntity() {
        return referringEntity;
    }

    /**
     * @param referringEntity
     *            the referringEntity to set
     */
    public void setReferringEntity(KEVReferringEntity referringEntity) {
        this.referringEntity = referringEntity;
    }

    /**
     * @return the referrer
     */
    public KEVReferrer10 getReferrer() {
        return referrer;
    }

    /**
     * @param referrer
     *            the referrer to set
     */
    public void setReferrer(KEVReferrer10 referrer) {
        this.referrer = referrer;
    }

}
