/*
 * Static helpers that parse locale strings such as "en_gb" or "en-GB" into Locale objects and
 * compare locales by string prefix.
 */
package com.gartebex.internationalisation;

import java.util.Locale;

public final class LocaleUtils {

    // Prevent the class from being instantiated
    private LocaleUtils() {
    }

    public static boolean isChildOf(Locale parent, Locale child) {
        // A prefix test on toString, so en counts as parent of en_GB and of en itself.
        return child.toString().startsWith(parent.toString());
    }

    public static Locale getLocaleFromString(String localeString) {
        Locale locale = null;
        String[] bits = localeString.split("[_-]");
        // Input "pt-br" gives pt_BR; parts after the third are dropped, and the variant keeps its
        // case.
        if (bits.length == 1) {
            locale = new Locale(bits[0].toLowerCase());
        } else if (bits.length == 2) {
            locale = new Locale(bits[0].toLowerCase(), bits[1].toUpperCase());
        } else if (bits.length > 2) {
            locale = new Locale(bits[0].toLowerCase(), bits[1].toUpperCase(), bits[2]);
        }
        // Null when the split leaves no parts, as for a string of only separators.
        return locale;
    }

    public static String getLocaleSpecificDisplayName(String localeString) {
        String displayName = null;
        Locale locale = getLocaleFromString(localeString);
        if (locale != null) {
            displayName = locale.getDisplayName(locale);
        }
        return displayName;
    }
}
