/*
 * Maps container format names to constants. The static block keys every constant by its lowercased
 * value in a TreeMap, so lookup ignores case.
 */
package com.gartebex.mioplayout.webservice;

import java.util.TreeMap;

public enum MioFormatType {
    MOV("mov"), 
    MPEG1SS("mpeg1ss"), 
    MPEG2PS("mpeg2ps"), 
    MPEG2TS("mpeg2ts"), 
    ASF("asf"), 
    AVI("avi"), 
    RM("rm"), 
    SMILRM("smilrm"), 
    SMILQT("smilqt"), 
    ASX("asx"), 
    FLV("flv"),    
    F4V("f4v"),
    MP4("mp4"), 
    DV("dv"), 
    THREEGPP("3gpp"), 
    THREEGPP2("3gpp2"), 
    WMV("wmv"), 
    MXF("mxf"), 
	RAW("raw"),
	WAV("wav"),
	GXF("gxf"),
	MATROSKA("matroska"),
	AIFF("aiff"),
	OGG("ogg"),
	CAF("caf"),
    UNKNOWN("unknown");

    private String value;
    private static TreeMap<String, MioFormatType> lookupMap = new TreeMap<String, MioFormatType>();
    static {
        // Runs after all constants are built, so values() already returns every one of them.
        for (MioFormatType type : MioFormatType.values()) {
                lookupMap.put(type.getValue().toLowerCase(), type);
        }
}

    private MioFormatType(String value) {
        this.value = value;
    }

    /**
     * For example, "MP4" gives MP4. A name not in the list gives null rather than UNKNOWN, and a
     * null format throws NullPointerException.
     */
    public static MioFormatType lookup(String format) {
        return lookupMap.get(format.toLowerCase());
    }

    public String getValue() {  return value; }
}
