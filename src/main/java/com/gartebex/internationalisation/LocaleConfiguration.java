/*
 * Mutable holder for one supported locale, filled in through setters. Locale, name and display
 * name have getters, while lang, image and flag have setters only.
 */
package com.gartebex.internationalisation;

import java.util.Locale;

/**
 * One supported locale of the locale configuration file, as read by LocaleConfigurationParser.
 */
public class LocaleConfiguration {

    /**
     * The Locale and the text fields are set separately, and nothing here keeps lang in line with
     * locale.
     */
    private Locale locale;
    private String name;
    private String lang;
    private String image;
    private String flag;
    private String displayName;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Each field stays null until its setter is called.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
