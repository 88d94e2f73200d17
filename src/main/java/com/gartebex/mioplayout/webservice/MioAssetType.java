/*
 * Maps asset type names to web-service AssetType values in both directions. It fills a name map
 * and a reverse map once, when the enum loads.
 */
package com.gartebex.mioplayout.webservice;

import java.util.TreeMap;

import tv.nativ.mioplayout.webservices._2_1.AssetType;

public enum MioAssetType {

	GROUP("GROUP", AssetType.GROUP), FILE("FILE", AssetType.FILE); 

	private String value;
	
	private AssetType correspondingType;
	
	private static TreeMap<String,MioAssetType> lookupMap = new TreeMap<String,MioAssetType>();
	
	private static TreeMap<AssetType,MioAssetType> correspondingMap = new TreeMap<AssetType,MioAssetType>();
	
	static {
		for(MioAssetType type: values()) {
			// Names are stored upper-cased, so lookup("group") and lookup("Group") both give
			// GROUP; an unknown name gives null.
			lookupMap.put(type.getValue().toUpperCase(), type);
			correspondingMap.put(type.correspondingType, type);
		}
	}
	
	private MioAssetType(String value, AssetType correspondingType) {
		this.value = value;
		this.correspondingType = correspondingType;
	}
	
	public static MioAssetType lookup(String key) {
		return lookupMap.get(key.toUpperCase());
	}
	
	/**
	 * Package-only reverse lookup from a web-service AssetType; an AssetType with no constant here
	 * gives null.
	 */
	static MioAssetType lookup(AssetType key) {
		return correspondingMap.get(key);
	}
	

	/**
	 * Returns a string representation of this type
	 * 
	 * @return
	 */
	public String getValue() {
		return value;
	}
}
