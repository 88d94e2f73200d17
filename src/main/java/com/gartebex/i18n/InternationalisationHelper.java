/*
 * Resolves messages and formats dates in the locale that Spring's request context holds for the
 * injected current request, using a MessageSource that must be set before any call.
 */
package com.gartebex.i18n;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.web.servlet.support.RequestContextUtils;

public class InternationalisationHelper {

    private MessageSource messageSource;

    @Autowired
    private HttpServletRequest request;

    public String getMessage(String messageKey) {
        // The key doubles as the default message, so a missing entry shows its key rather than
        // failing.
        return messageSource.getMessage(messageKey, null, messageKey, getLocale());
    }

    public String getMessage(String messageKey, String... params) {
        return messageSource.getMessage(messageKey, params, messageKey, getLocale());
    }

    public String getFormattedDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG, getLocale()).format(date);
    }

    protected Locale getLocale() {
        return RequestContextUtils.getLocale(request);
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }
}
