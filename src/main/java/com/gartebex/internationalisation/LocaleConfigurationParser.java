package com.gartebex.internationalisation;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the locale config file and creates a map of LocaleConfiguration objects, keyed by Locale.
 */
public class LocaleConfigurationParser {

    private static final Logger LOG = Logger.getLogger(LocaleConfigurationParser.class);

    public Map<Locale, LocaleConfiguration> parseConfigurationFile(String localeConfigurationFile) {
        Map<Locale, LocaleConfiguration> localeConfigurationMap = new LinkedHashMap<Locale, LocaleConfiguration>();

        try {
            LOG.info("Loading locales from " + localeConfigurationFile);
            // External entities are not resolved when reading the configuration
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(localeConfigurationFile);

            // Each language element becomes one entry keyed by its parsed locale. A repeated
            // locale overwrites the earlier entry but keeps its original position in the map.
            NodeList nodes = doc.getElementsByTagName("language");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);

                // A missing locale attribute reads as an empty string. That gives a language-only
                // locale with an empty code, not null.
                final Locale locale = LocaleUtils.getLocaleFromString(el.getAttribute("locale"));
                LocaleConfiguration lc = new LocaleConfiguration();
                lc.setLocale(locale);
                lc.setName(attributeValueOrNullIfEmpty(el, "name"));
                lc.setLang(attributeValueOrNullIfEmpty(el, "lang"));
                lc.setImage(attributeValueOrNullIfEmpty(el, "image"));
                lc.setFlag(attributeValueOrNullIfEmpty(el, "flag"));

                // If the displayName isn't set in the config file, get it from the
                // Locale object. If it isn't set on that either, fall back to the
                // name from the config file.
                String displayName = attributeValueOrNullIfEmpty(el, "displayName");
                if (displayName == null) {
                    displayName = locale.getDisplayName(locale);
                }
                // Locale.getDisplayName gives "" rather than null when it has no name.
                if (displayName == null || displayName.length() == 0) {
                    displayName = lc.getName();
                }
                lc.setDisplayName(displayName);

                // A null locale from getLocaleFromString is not possible here, because split
                // always returns at least one element.
                localeConfigurationMap.put(locale, lc);
            }

            LOG.info("Loaded " + localeConfigurationMap.size() + " locales successfully");
        } catch (Exception e) {
            LOG.error("Can't load locale configuration file, no flags will be shown: ", e);
        }
        return localeConfigurationMap;
    }

    private String attributeValueOrNullIfEmpty(Element el, String attributeName) {
        String value = el.getAttribute(attributeName);
        return (value == null || value.length() == 0) ? null : value;
    }

}
