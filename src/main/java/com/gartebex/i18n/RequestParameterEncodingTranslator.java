package com.gartebex.i18n;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletRequest;

import org.apache.log4j.Logger;

/**
 * This class aims to solve the encoding issues that arise from rendering pages using one
 * character encoding, and then reading responses from those pages with another character
 * encoding.
 * We take the two encodings:
 * v - consider this to be the request encoding used by the Servlet container on input
 * <br>
 * w - consider this to be the character set into which the browser set sent the input data,
 * or its best guess derived from the HTML Content-Type specified by the Servlet that
 * rendered the form.
 * <br>
 * What we do is say the input value, I, was read in the wrong encoding - it was characters
 * encoded in w but interpreted by the container as characters encoded in v, so we take
 * those characters & get the bytes that represents using v; we now know what the bytes were
 * so we give these to a string constructor specifying the w encoding, and that'll give us
 * what the user intended to enter.
 * <br>
 * The browser encoding is the one set on this translator or, failing that, the value of the
 * _charset_ request parameter.
 */
public class RequestParameterEncodingTranslator {

    public static final String CHARSET_UTF_8 = "UTF-8";
    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
    public static final String CHARSET_ISO_LATIN_1 = CHARSET_ISO_8859_1;

    private static final Logger logger = Logger.getLogger(RequestParameterEncodingTranslator.class);

    // We need to know what encoding the request processor would use to interpret
    // the request parameters.
    private String serverDefaultRequestCharset;
    private String browserCharset;
    private boolean translate;

    public RequestParameterEncodingTranslator(String serverDefaultRequestCharset, boolean translate) {
        // A null or empty default falls back to ISO-8859-1. The setter below has no such guard.
        if (serverDefaultRequestCharset == null || serverDefaultRequestCharset.length() == 0) {
            this.serverDefaultRequestCharset = CHARSET_ISO_8859_1;
        } else {
            this.serverDefaultRequestCharset = serverDefaultRequestCharset;
        }
        this.translate = translate;
        this.browserCharset = null;
    }

    public RequestParameterEncodingTranslator(String serverDefaultRequestCharset, String browserCharset, boolean translate) {
        if (serverDefaultRequestCharset == null || serverDefaultRequestCharset.length() == 0) {
            this.serverDefaultRequestCharset = CHARSET_ISO_8859_1;
        } else {
            this.serverDefaultRequestCharset = serverDefaultRequestCharset;
        }
        this.browserCharset = browserCharset;
        this.translate = translate;
    }


    /**
     * Gets a request parameter, translating its encoding if translation is enabled.
     *
     * @param request The current request
     * @param param   The name of the parameter
     * @return The parameter's value, translated if translation is enabled
     * @throws java.io.UnsupportedEncodingException if there is no support for the handling of the characterset
     */
    public String getRequestParameter(ServletRequest request, String param) throws UnsupportedEncodingException {
        String translatedValue = null;
        // When translation is off, the raw container value is returned untouched.
        if (translate) {
            translatedValue = getTranslatedParameter(request, param);
        } else {
            translatedValue = request.getParameter(param);
        }
        return translatedValue;
    }

    /**
     * Gets a request parameter and translates it from the request encoding to the browser encoding.
     *
     * @param request The current request
     * @param param   The name of the parameter
     * @return A fixed version of the parameter's value
     * @throws java.io.UnsupportedEncodingException if there is no support for the handling of the characterset
     */
    private String getTranslatedParameter(ServletRequest request, String param) throws UnsupportedEncodingException {
        logger.debug("Processing request parameter " + param);
        String value = request.getParameter(param);

        return getTranslatedValue(request, value);
    }

    /**
     * @param request The request
     * @param value   The raw value content
     * @return The fixed transcoded value content
     * @throws java.io.UnsupportedEncodingException - problem converting from the request charset to the byte array
     *                                              and then to the browser charset
     */
    public String getTranslatedValue(ServletRequest request, String value) throws UnsupportedEncodingException {
        // The charset set on this translator wins; otherwise each request's own _charset_ is used.
        String browserCharset = this.browserCharset;
        if (browserCharset == null || browserCharset.length() == 0) {
            browserCharset = request.getParameter("_charset_");
        }
        String requestCharset = null;

        // When the request declares no encoding, the container falls back to its default, so the
        // configured server default stands in for it.
        if (request.getCharacterEncoding() == null) {
            requestCharset = serverDefaultRequestCharset;
        } else {
            requestCharset = request.getCharacterEncoding();
        }

        logger.debug("Got request charset = " + requestCharset + ", browser charset = " + browserCharset);

        // Empty and null values are returned before any charset work, so an unsupported charset
        // name cannot throw for them.
        if (value == null || value.length() == 0) {
            logger.debug("Value is either null or empty so no translation done");
            return value;
        }

        // Do nothing if there is no client charset specification
        if (browserCharset != null && !browserCharset.equals(requestCharset)) {
            // Get byte rep of String as it would be under server request encoding
            logger.debug("Got unprocessed value (" + requestCharset + ") as " + value + " (Bytes: " + printBytes(value.getBytes(requestCharset)));
            // For example, "é" sent as UTF-8 bytes C3 A9 but read as ISO-8859-1 arrives as "Ã©".
            // Encoding that back with ISO-8859-1 gives C3 A9, and decoding those bytes as UTF-8
            // yields "é".
            value = new String(value.getBytes(requestCharset), browserCharset);
            logger.debug("Got processed value (" + browserCharset + ") as " + printBytes(value.getBytes(browserCharset)));
        } else {
            logger.debug("Value is " + value + " - browser charset not set, or same as request encoding, " +
                    "so no translation done");
        }

        return value;
    }


    private String printBytes(byte[] bytes) {
        StringBuffer buf = new StringBuffer();

        boolean needsep = false;
        for (byte b : bytes) {
            if (needsep) {
                buf.append(" ");
            } else {
                needsep = true;
            }
            // Negative bytes sign-extend, so 0xC3 prints as ffffffc3. Each value is hex, separated
            // by single spaces.
            buf.append(Integer.toHexString(b));
        }

        return buf.toString();
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }

    /**
     * This setter has no empty check, so a null here leads getTranslatedValue to pass null to
     * getBytes.
     */
    public void setServerDefaultRequestCharset(String serverDefaultRequestCharset) {
        this.serverDefaultRequestCharset = serverDefaultRequestCharset;
    }

    public String getServerDefaultRequestCharset() {
        return serverDefaultRequestCharset;
    }

    public void setBrowserCharset(String browserCharset) {
        this.browserCharset = browserCharset;
    }
}
