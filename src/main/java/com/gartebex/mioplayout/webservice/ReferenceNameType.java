package com.gartebex.mioplayout.webservice;

import java.util.Collection;
import java.util.TreeMap;

public enum ReferenceNameType {
	
	FLASH_LOW("flash_low"),
	FLASH_MEDIUM("flash_medium"),
	FLASH_HIGH("flash_high"),
	IPAD_WIFI("ipad_wifi"),
	IPAD_3G("ipad_3g");
	
    //value of enum
    private String value;
    /**
     * Keys are lower-cased values, giving case-insensitive lookup; the TreeMap orders getTypes()
     * alphabetically by value, not by declaration order.
     */
    private static TreeMap<String, ReferenceNameType> lookupMap;

    static 
	{
        lookupMap = new TreeMap<String, ReferenceNameType>();
        for (ReferenceNameType object : ReferenceNameType.values()) 
		{
            lookupMap.put(object.getValue().toLowerCase(), object);
        }
    }

    /**
     * sets the enum type
     *
     * @param value
     */
    ReferenceNameType(String value) 
	{
        this.value = value;
    }

    /**
     * Returns the ReferenceNameType for a given reference name string
     *
     * @param key - the String representation of the reference name, case insensitive
     * @return
     */
    public static ReferenceNameType lookup(String key) 
	{
        // Returns null for an unknown name; a null key throws NullPointerException from
        // toLowerCase().
        return lookupMap.get(key.toLowerCase());
    }

    /**
     * Returns all Reference Name Types
     *
     * @return
     */
    public static Collection<ReferenceNameType> getTypes() 
	{
        // Returns the live map view, so callers must not modify it.
        return lookupMap.values();
    }    

    public String getValue() 
	{
        return value;
    }
	
	
}
