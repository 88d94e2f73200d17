package com.gartebex.quova;

import com.quova.common.IPInfoField;
import com.quova.common.QuovaReturnCode;
import com.quova.geodirectoryapi.GeoDirectoryAPI;
import com.quova.geodirectoryapi.IPInfo;
import com.quova.geodirectoryapi.QuovaResponse;
import com.quova.util.QuovaException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <h2>QuovaService</h2>
 * Provides an interface to quova service, allowing the application to look up geographical
 * location info for an InetAddress. An optional in memory cache avoids repeated queries for
 * the same IP address.
 */
public class QuovaService {
    /** logger */
	private static final Logger LOG = Logger.getLogger(QuovaService.class);
	
	// athens IP address
	private static final String IP_ADDRESS_ATHENS_TEST = "203.0.113.252";

	/** cache instance */
	private QuovaCache cache = null;
	/** Geo directory api */
	private GeoDirectoryAPI geoDirectoryAPI = null;

	private Properties countryState = new Properties();
	private Properties countryStateCode = new Properties();

	/**
	 * <h2>Constructor</h2>
	 * Constructor of QuovaService
	 * @param quovaServer quova server
	 * @param quovaServerPort quova server port
	 * @param cache cache isntance
	 * @throws QuovaServiceException quova service exception
	 * @throws IOException IOException
	 */
	public QuovaService(String quovaServer, int quovaServerPort, QuovaCache cache) throws QuovaServiceException, IOException {
		this.cache = cache;
		initialise(quovaServer, quovaServerPort);
	}

	/**
	 * <h2>Constructor</h2>
	 * Constructor of QuovaService
	 * @param quovaServer quova server
	 * @param quovaServerPort quova server port
	 * @throws QuovaServiceException quova service exception
	 * @throws IOException IOException
	 */
	public QuovaService(String quovaServer, int quovaServerPort) throws QuovaServiceException, IOException {
		initialise(quovaServer, quovaServerPort);
	}

	/**
	 * <h2>close</h2>
	 * Clean up any resources shutting down the cleanup thread if its running and cleaning up quova
	 * resources.
	 * @throws QuovaServiceException service exception
	 */
	public void close() throws QuovaServiceException {
		// The cache may be null when built with the two-argument constructor.
		if (cache != null)
			cache.stopCleanupThread();
		closeGeoDataApi();
	}

	/**
	 * <h2>initialise</h2>
	 * Initialise the quova service.
	 * @param quovaServer quova sever
	 * @param quovaServerPort quova server port
	 * @throws QuovaServiceException service exception
	 * @throws IOException io exception
	 */
	public void initialise(String quovaServer, int quovaServerPort) throws QuovaServiceException, IOException {
		// Calling initialise again closes the previous API first, so its connections are released
		// before a new one is made.
		if (geoDirectoryAPI != null)
			closeGeoDataApi();

		Properties quovaProperties = new Properties();
		quovaProperties.setProperty("PRIMARY_SERVER_IP", quovaServer);
		quovaProperties.setProperty("PRIMARY_SERVER_PORT", "" + quovaServerPort);
		// Fixed settings: five pooled connections, a timeout value of 500, and TCP.
		quovaProperties.setProperty("CONNECTION_POOL_SIZE", "5");
		quovaProperties.setProperty("USER_TIMEOUT", "500");
		quovaProperties.setProperty("NETWORK_PROTOCOL", "TCP");

		try {
			geoDirectoryAPI = new GeoDirectoryAPI(quovaProperties);
		} catch (QuovaException e) {
			LOG.error("Error initialising quova.", e);
			throw new QuovaServiceException("Error initialising quova.", e);
		}

		// The property files are loaded after the API is built; if loading fails, the new API
		// stays open.
		countryState = loadPropertiesFile("country-state.properties");
		countryStateCode = loadPropertiesFile("country-state-code.properties");
	}

	/**
	 * <p>Gets the QuovaInfo for a given InetAddress, checking the cache first.</p>
	 * 
	 * @param ipAddress ipAddress
	 * @return a QuovaInfo object
	 * @throws QuovaServiceException quova service exception
	 */
	public QuovaInfoData queryInetAddress(InetAddress ipAddress) throws QuovaServiceException {
		return queryInetAddress(ipAddress, true);
	}

	/**
	 * <h2>queryInetAddress</h2>
	 * Queries the inet address for geographical info, providing an option to query the cache or
	 * not.
	 * @param ipAddress ipAddress
	 * @param checkCache boolean
	 * @return The QuovaInfoData value for this IP address
	 * @throws QuovaServiceException service exception
	 */
	public QuovaInfoData queryInetAddress(InetAddress ipAddress, boolean checkCache) throws QuovaServiceException {
		if (ipAddress == null)
			return null;

		final String hostAddress = ipAddress.getHostAddress();
		// This address is never looked up or cached; callers get null, the same as for no match.
		if (hostAddress != null && hostAddress.equalsIgnoreCase(IP_ADDRESS_ATHENS_TEST)) {
			LOG.debug("Athens IP address overridden");
			return null;
		}

		// Check cache if we have one and we are asked to.
		if (checkCache && cache != null ) {
			QuovaInfoData cachedInfo = cache.getFromCache(hostAddress);
			if (cachedInfo != null) {
				LOG.debug("Quova match (cached): ip=" + hostAddress + " countryCode=" + cachedInfo.getCountryCode()
						+ " satellite=" + cachedInfo.isSatellite());
				return cachedInfo;
			}
		}

		QuovaResponse quovaResponse = null;
		try {
			quovaResponse = geoDirectoryAPI.getIPInfo(hostAddress);
		} catch (QuovaException e) {
			LOG.error("Error pocessing Quova request for " + hostAddress, e);
			throw new QuovaServiceException("Error pocessing Quova request for " + hostAddress, e);
		}

		
		// Several results for one address are treated as no answer rather than picking one.
		if (quovaResponse.getSize() > 1) {
			//
			// More than one result for a single IP address, so the country cannot be determined.
			// Return null in this case.
			//
			LOG.debug("Invalid number of responses (" + quovaResponse.getSize() + ") for "
					+ hostAddress + " returned from Quova");
			return null;
		} else if (quovaResponse.getSize() == 0) {
			// no match.
			LOG.debug("No match found in Quova for " + hostAddress);
			return null;
		}

		IPInfo quovaIpInfo = quovaResponse.getIPInfo(0);
		QuovaReturnCode quovaReturnCode = quovaIpInfo.getRetCode();

		// NOT_FOUND returns null like an empty response, while any other non-success code throws.
		if (quovaReturnCode.equals(QuovaReturnCode.NOT_FOUND)) {
			// quova returned but no match found.
			LOG.debug("No match found in Quova for " + hostAddress);
			return null;
		} else if (!quovaReturnCode.equals(QuovaReturnCode.SUCCESS)) {
			// an error occured processing the request.
			LOG.error("Error processing Quova request for " + hostAddress + ". "
					+ quovaReturnCode.toString());

			throw new QuovaServiceException("Error processing Quova request for " + hostAddress + ". "
					+ quovaReturnCode.toString());
		}

		String countryCode = quovaIpInfo.getString(IPInfoField.COUNTRY);
		// Without a country code nothing is cached, so the same address is queried again next
		// time.
		if (countryCode == null) {
			LOG.debug("No country code returned from Quova for " + hostAddress);
			return null;
		}

		// create quova info instance.
		QuovaInfoData quovaInfo = new QuovaInfoData();
		quovaInfo.setCountryCode(countryCode);
		quovaInfo.setState(quovaIpInfo.getString(IPInfoField.STATE));
		quovaInfo.setRegion(quovaIpInfo.getString(IPInfoField.REGION));

		String routingMethod = quovaIpInfo.getString(IPInfoField.IP_ROUTING_TYPE);
		if (routingMethod != null && routingMethod.equals("satellite"))
			quovaInfo.setSatellite(true);

		if (quovaInfo.getState() != null) {
			// The lookup key is the state with spaces removed, so keys in country-state.properties
			// must have no spaces.
			quovaInfo.setSubCountry(countryState.getProperty(quovaInfo.getState()));
			if (quovaInfo.getSubCountry() != null) {
				// A code is looked up only when the sub-country was found, chaining state to
				// sub-country to code.
				quovaInfo.setSubCountryCode(countryStateCode.getProperty(quovaInfo.getSubCountry()));
			}
		}

		// cache this quova info, once it is complete.
		if (cache != null) {
			cache.putInCache(hostAddress, quovaInfo);
		}

		return quovaInfo;
	}

	/**
	 * <h2>loadPropertiesFile</h2>
	 * Loads the properties file passed into a Properties object.
	 * 
	 * @param propertiesResourceName
	 *            propertiesResourceName
	 * @return loadPropertiesFile
	 * @throws IOException
	 *             io exception
	 */
	private Properties loadPropertiesFile(String propertiesResourceName) throws IOException {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(propertiesResourceName);
			// A missing resource gives a null stream, which Properties.load rejects.
			properties.load(in);
		} finally {
			if (in != null)
				in.close();
		}

		return properties;
	}

	/**
	 * <h2>closeGeoDataApi</h2>
	 * Close Geo Data API
	 * @throws QuovaServiceException service exception
	 */
	private void closeGeoDataApi() throws QuovaServiceException {
		// Closing with no API only logs and returns, so repeated close calls do not throw.
		if (geoDirectoryAPI == null) {
			LOG.error("No quova api set to close.");
			return;
		}

		try {
			geoDirectoryAPI.close();
		} catch (QuovaException e) {
			LOG.error("Error closing quova.", e);
			throw new QuovaServiceException("Error closing quova.", e);
		}
	}	
}
