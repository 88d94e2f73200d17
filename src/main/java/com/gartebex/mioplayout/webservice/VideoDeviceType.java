package com.gartebex.mioplayout.webservice;

import java.util.Collection;
import java.util.TreeMap;

public enum VideoDeviceType {
	
	IPAD("IPAD","Apple iPad"),
	GENERIC("GENERIC","Generic Video Device");
	
    //value of enum
    private String value;
    private String description;
    /**
     * Keyed by the lower-cased value, so lookup ignores case; for example "ipad" and "IPAD" both
     * resolve to IPAD.
     */
    private static TreeMap<String, VideoDeviceType> lookupMap;

    static 
	{
        lookupMap = new TreeMap<String, VideoDeviceType>();
        for (VideoDeviceType object : VideoDeviceType.values()) 
		{
            lookupMap.put(object.getValue().toLowerCase(), object);
        }
    }

    /**
     * sets the enum type
     *
     * @param value
     * @param description
     */
    VideoDeviceType(String value,String description) 
	{
        this.value = value;
        this.description = description;
    }

    /**
     * Returns the VideoDeviceType for a given device type string
     *
     * @param key - the String representation of the device type, case insensitive
     * @return
     */
    public static VideoDeviceType lookup(String key) 
	{
        // Unknown keys give null; a null key throws NullPointerException.
        return lookupMap.get(key.toLowerCase());
    }

    /**
     * Returns all Video Device Types
     *
     * @return
     */
    public static Collection<VideoDeviceType> getTypes() 
	{
        // Iterates in alphabetical order of value, here GENERIC before IPAD, and is backed by the
        // shared map.
        return lookupMap.values();
    }    

    public String getValue() 
	{
        return value;
    }
    
    public String getDescription() 
	{
        return description;
    }
	
	
}
