package com.gartebex.internationalisation;

import java.util.Locale;
import java.util.Map;

/**
 * Encapsulation class for the state of locales used supported by the system basically a list of the
 * locales that the system has specified via its configuration file. This is useful because it
 * limits the regions that are specified for the locales to the ones that are supported.
 */
public class LocaleConfigurationManager {

    private static final Locale DEFAULT_LOCALE = Locale.UK;

    // The path of the file that describes the languages used by the system
    private String localeConfigurationFile;

    private Map<Locale, LocaleConfiguration> localeConfigurationMap;

    /**
     * This must run before any lookup. Until then the map is null and every getter throws a
     * NullPointerException.
     */
    public void loadLocaleConfiguration() {
        localeConfigurationMap = new LocaleConfigurationParser().parseConfigurationFile(localeConfigurationFile);
    }

    public LocaleConfiguration getLocaleConfiguration(Locale locale) {
        return localeConfigurationMap.get(locale);
    }

    /**
     * Looks for an existing LocaleConfiguration that matches the user locale passed in. <ul> <li>
     * If an exact match is found, the configuration is returned. <li>If an exact match is not
     * found, the supported locales are searched for a locale that the user locale is a child of,
     * eg if the language is en-uk and the locales contain an entry for 'en', the 'en' configuration
     * is returned. <li>If a match is still not found, the default configuration (for Locale.UK) is
     * returned. </ul>
     *
     * @param userLocale The locale for which a corresponding configuration should be looked for
     * @return The LocaleConfiguration that corresponds to the user locale passed in, or failing that
     * the default Locale
     */
    public LocaleConfiguration getConfigurationForUserLocale(Locale userLocale) {

        // If we have the exact locale, return it
        if (localeConfigurationMap.containsKey(userLocale)) {
            return localeConfigurationMap.get(userLocale);
        }

        // Otherwise check if there is a less specific match, eg en matches en-uk
        for (Locale locale : localeConfigurationMap.keySet()) {
            // The match is a plain string prefix test on Locale.toString, so "en" also matches any
            // locale whose string starts with "en".
            if (LocaleUtils.isChildOf(locale, userLocale)) {
                return localeConfigurationMap.get(locale);
            }
        }

        // Returns null if the configuration has no entry for Locale.UK.
        return localeConfigurationMap.get(DEFAULT_LOCALE);
    }

    ///////////////////////////////////////////////////////////////////////
    //                  Getters and setters
    ///////////////////////////////////////////////////////////////////////

    public void setLocaleConfigurationFile(String localeConfigurationFile) {
        this.localeConfigurationFile = localeConfigurationFile;
    }

    public Map<Locale, LocaleConfiguration> getLocaleConfigurationMap() {
        return localeConfigurationMap;
    }

    public void setLocaleConfigurationMap(Map<Locale, LocaleConfiguration> localeConfigurationMap) {
        this.localeConfigurationMap = localeConfigurationMap;
    }
}
