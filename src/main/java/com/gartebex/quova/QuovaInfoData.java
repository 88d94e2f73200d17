package com.gartebex.quova;

/**
 * <h2>QuovaInfoData</h2>
 * Value Object class for Quova service.
 */
public class QuovaInfoData {
    /** country code */
    private String countryCode;
    /** true if the IP routing type is satellite */
    private boolean satellite;
    /** a value indicating state */
    private String state;
    /** Indicates region */
    private String region;
    /** sub country */
    private String subCountry;
    /** sub country code */
    private String subCountryCode;

	/**
	 * <h2>countryCode</h2>
	 * Return the country code
	 * @return countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/** 
	 * <h2>setCountryCode</h2>
	 * Sets the country code 
	 * @param countryCode countryCode 
	 */
	protected void setCountryCode(String countryCode) {
		// Protected, unlike the other setters, so only subclasses or this package can set the
		// country code.
		this.countryCode = countryCode;
	}

	/**
	 * <h2>satellite</h2>
	 * @return true if the IP routing type is satellite
	 */
	public boolean isSatellite() {
		return satellite;
	}

	/**
	 * <h2>setSatellite</h2>
	 * Set true if the IP routing type is satellite
	 * @param flag boolean value indicating the IP routing type is satellite
	 */
	protected void setSatellite(boolean flag) {
		// The flag is never cleared by the service; it is set only when the routing type matches.
		this.satellite = flag;
	}

	/**
	 * <h2>getState</h2>
	 * Return the state with spaces removed
	 * @return state
	 */
	public String getState() {
		// The stored value keeps its spaces; only the returned copy drops them, so "New York"
		// reads back as "NewYork".
		if (this.state != null)
			return this.state.replace(" ", "");
		return null;
	}

	/**
	 * <h2>setState</h2>
	 * Set the state
	 * @param state State of geolocation
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * <h2>getRegion</h2>
	 * Return the region information
	 * @return region
	 */
	public String getRegion() {
		return this.region;
	}

	/**
	 * <h2>setRegion</h2>
	 * Set the region
	 * @param region region name
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * <h2>getSubCountry</h2>
	 * Return the sub country
	 * @return subCountry
	 */
	public String getSubCountry() {
		return subCountry;
	}

	/**
	 * <h2>setSubCountry</h2>
	 * Sets the sub country
	 * @param subCountry subCountry
	 */
	public void setSubCountry(String subCountry) {
		this.subCountry = subCountry;
	}

	/**
	 * <h2>getSubCountryCode</h2>
	 * @return subCountryCode
	 */
	public String getSubCountryCode() {
		return subCountryCode;
	}

	/**
	 * <h2>setSubCountryCode</h2>
	 * Sets the sub country code
	 * @param subCountryCode subCountryCode
	 */
	public void setSubCountryCode(String subCountryCode) {
		this.subCountryCode = subCountryCode;
	}
}
