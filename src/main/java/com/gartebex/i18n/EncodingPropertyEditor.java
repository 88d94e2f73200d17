/*
 * Turns text bound from a servlet request into a String re-decoded from the container's ISO-8859-1
 * reading into the browser's charset, passing each setAsText call to one
 * RequestParameterEncodingTranslator built for this request; setValue and getValue store and
 * return the String without translating it.
 */
package com.gartebex.i18n;

import java.beans.PropertyEditorSupport;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletRequest;

public class EncodingPropertyEditor extends PropertyEditorSupport {

    private RequestParameterEncodingTranslator translator;
    private ServletRequest servletRequest;
    private String propertyValue;

    public EncodingPropertyEditor(ServletRequest servletRequest, String browserCharSet) {
        this.servletRequest = servletRequest;

        // The server default "container" request character set is ISO-8859-1
        translator = new RequestParameterEncodingTranslator(RequestParameterEncodingTranslator.CHARSET_ISO_8859_1, true);
        // A non-empty charset here overrides the request's _charset_ parameter in every
        // translation.
        translator.setBrowserCharset(browserCharSet);
    }

    @Override
    public String getAsText() {
        return propertyValue;
    }

    @Override
    public Object getValue() {
        return propertyValue;
    }

    @Override
    public void setValue(Object value) {
        // A value that is not a String throws ClassCastException.
        propertyValue = (String) value;
    }

    @Override
    public void setAsText(String value) throws IllegalArgumentException {
        try {
            propertyValue = translator.getTranslatedValue(servletRequest, value);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Failed to set value: " + value + " due to an encoding error.", e);
        }
    }
}
