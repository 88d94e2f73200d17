/*
 * Maps the image format names png and jpg to constants, keyed in lowercase so that lookup ignores
 * case.
 */
package com.gartebex.mioplayout.webservice;

import java.util.TreeMap;

public enum MioImageFormatType {
    PNG("png"),
    JPG("jpg");

    private String value;
    private static TreeMap<String, MioImageFormatType> lookupMap = new TreeMap<String, MioImageFormatType>();
    static {
        for (MioImageFormatType type : MioImageFormatType.values()) {
                lookupMap.put(type.getValue().toLowerCase(), type);
        }
}
    private MioImageFormatType(String value) {
        this.value = value;
    }
    
    /**
     * Any other name, such as "gif", gives null; a null format throws NullPointerException.
     */
    public static MioImageFormatType lookup(String format) {
        return lookupMap.get(format.toLowerCase());
    }

    public String getValue() {  return value; }
}
