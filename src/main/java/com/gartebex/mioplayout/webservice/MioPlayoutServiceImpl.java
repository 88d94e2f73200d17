package com.gartebex.mioplayout.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import tv.nativ.mioplayout.webservices._2_1.Asset;
import tv.nativ.mioplayout.webservices._2_1.AssetResponse;
import tv.nativ.mioplayout.webservices._2_1.AssetServiceProxy;
import tv.nativ.mioplayout.webservices._2_1.AssetSuccessResponse;
import tv.nativ.mioplayout.webservices._2_1.FileAsset;
import tv.nativ.mioplayout.webservices._2_1.MioPlayoutWebServiceException;
import tv.nativ.mioplayout.webservices._2_1.Response;

/**
 * Implementation of a service to access the MioPlayout Web Service for assets
 */
class MioPlayoutServiceImpl implements MioPlayoutService
{

	private AssetServiceProxy proxy;
	private Properties serviceProperties;
	private final Logger log = Logger.getLogger(MioPlayoutServiceImpl.class);
	
	/**
	 * Creates an instance of the service
	 * 
	 * @param properties
	 * @throws MioPlayoutInitialisationException
	 */
	public MioPlayoutServiceImpl(Properties properties) throws MioPlayoutInitialisationException
	{
		this.serviceProperties = properties;
		// The proxy is built eagerly here, so init() only rebuilds it if it has been nulled; a
		// missing "mioplayout.service.url" key passes null to the proxy constructor.
		this.proxy = new AssetServiceProxy(this.serviceProperties.getProperty("mioplayout.service.url"));
	}

	/**
	 * Initialises the service. If the proxy has already been created then
	 * this method does nothing.
	 * 
	 * @throws MioPlayoutInitialisationException
	 * 
	 * @see com.gartebex.mioplayout.webservice.MioPlayoutService#init()
	 */
	@Override
	public void init() throws MioPlayoutInitialisationException
	{
		try
		{
			// Guard keeps init() idempotent: an existing proxy is kept until setServiceProperties()
			// drops it.
			if (this.proxy == null)
			{
				this.proxy = new AssetServiceProxy(getServiceProperties()
									.getProperty("mioplayout.service.url"));
			}
		}
		catch (Exception e)
		{
			log.error("an error occured while initialising MioPlayout Service");
			log.error(e);
			throw new MioPlayoutInitialisationException(
					"Error occured while initialising MioPlayout Service", e);
		}
	}

	/**
	 * Loads a properties file from a resource.
	 * 
	 * @param propertiesResourceName
	 *            the name of the properties file stored as a resource
	 * @return the loaded properties
	 * @throws IOException
	 */
	private Properties loadPropertiesFile(String propertiesResourceName) throws IOException
	{
		Properties properties = new Properties();
		InputStream in = null;
		try
		{
			in = this.getClass().getResourceAsStream(propertiesResourceName);
			properties.load(in);
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
		return properties;
	}

	/**
	 * Returns a list of all the Assets This list might be very big!
	 * 
	 * @return
	 * @throws MioPlayoutException
	 * 
	 * @see com.gartebex.mioplayout.webservice.MioPlayoutService#getAllAssets()
	 */
	@Override
	public List<MioAsset> getAllAssets() throws MioPlayoutException
	{
		// Every public call runs init() first so a lost proxy is recreated from the current
		// service properties before use.
		init();

	
		Response response = null;
		
		try
		{
			response = this.proxy.getAllAssets();
		} 
		catch (MioPlayoutWebServiceException e) 
		{
			log.error("web service error occurred while getting asset from MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		} 
		catch (RemoteException e) 
		{
			log.error("remote error occurred while getting asset from MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		}

		// A null Response is treated as a malformed reply, distinct from a transport or service
		// fault.
		if (response == null)
		{
			log.error("the Response returned is null");
			throw new MioPlayoutServiceResponseException("the Response returned is null");
		}

		return getMioAssetsFromResponse(response);
	
	}

	/**
	 * Returns a single asset from an asset id
	 * 
	 * @param assetId
	 * @throws MioPlayoutException
	 * @return the asset, or null if none was found
	 */
	@Override
	public MioAsset getAsset(long assetId) throws MioPlayoutException
	{
		init();

		// Reuses the batch lookup with a one-element id array, so one asset follows the same error
		// rules as many.
		long[] assetIds = new long[1];
		assetIds[0] = assetId;
		List<MioAsset> mioAssetList = getAssets(assetIds);
		MioAsset mioAsset = null;
		
		// An empty list can occur when every AssetResponse was a failure entry; that yields null
		// rather than an exception.
		if (mioAssetList.size() > 0)
		{
			mioAsset = mioAssetList.get(0);
		}
		return mioAsset;
	}

	/**
	 * Returns a list of assets from a list of asset ids
	 * 
	 * @param assetIds
	 * @return the list of mio asset objects
	 */
	@Override
	public List<MioAsset> getAssets(long[] assetIds) throws MioPlayoutException
	{
		init();
		Response response = null;
	
		try
		{
			response = this.proxy.getAssets(assetIds);
		} catch (MioPlayoutWebServiceException e) 
		{
			log.error("web service error occurred while getting asset from MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		} catch (RemoteException e) {
			log.error("remote error occurred while getting asset from MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		}

		if (response == null)
		{
			log.error("the Response returned is null");
			throw new MioPlayoutServiceResponseException("the Response returned is null");
		}

		return getMioAssetsFromResponse(response);
	}

	/**
	 * Searches for assets given a specified query.
	 * 
	 * @param query
	 * @return
	 * @throws MioPlayoutException
	 * 
	 */
	@Override
	public List<MioAsset> searchAssetsByQuery(	MioAssetQueryCriteria query)
			throws MioPlayoutException
	{

		init();
		Response response = null;
	
		try 
		{
			response = this.proxy.searchAssetsByQuery(query.getAssetQuery());
		} 
		catch (MioPlayoutWebServiceException e)
		{
			log.error("web service error occurred while searching for assets via the MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		} 
		catch (RemoteException e)
		{
			log.error("remote error occurred while searching for assets via the MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		}

		if (response == null)
		{
			log.error("the Response returned is null");
			throw new MioPlayoutServiceResponseException("the Response returned is null");
		}

		return getMioAssetsFromResponse(response);

	}

	/**
	 * Searches for assets given a specified filter
	 * 
	 * @param filter
	 * @return
	 * @throws MioPlayoutException
	 * 
	 * @see com.gartebex.mioplayout.webservice.MioPlayoutService#searchAssetsByFilter(java.lang.String)
	 */
	@Override
	public List<MioAsset> searchAssetsByFilter(String filter) throws MioPlayoutException
	{
		init();
		Response response = null;
	
		try
		{
			response = this.proxy.searchAssetsByFilter(filter);
		} catch (MioPlayoutWebServiceException e) 
		{
			log.error("web service error occurred while searching for assets via the MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		} catch (RemoteException e) 
		{
			log.error("remote error occurred while searching for assets via the MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		}

		if (response == null)
		{
			log.error("the Response returned is null");
			throw new MioPlayoutServiceResponseException("the Response returned is null");
		}

		return getMioAssetsFromResponse(response);
	
	}

	/**
	 * Searches for assets given a specified query and filter.
	 * 
	 * @param query
	 * @param filter
	 * @return
	 * @throws MioPlayoutException
	 * 
	 * @see com.gartebex.mioplayout.webservice.MioPlayoutService#searchAssetsByQueryAndFilter(com.gartebex.mioplayout.webservice.MioAssetQueryCriteria, java.lang.String)
	 */
	@Override
	public List<MioAsset> searchAssetsByQueryAndFilter(	MioAssetQueryCriteria query, String filter)
			throws MioPlayoutException
	{
		init();
		Response response = null;

		try
		{
			response = this.proxy.searchAssetsByQueryAndFilter(query
					.getAssetQuery(), filter);
		} catch (MioPlayoutWebServiceException e) {
			log.error("web service error occurred while searching for assets via the MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		} catch (RemoteException e) {
			log.error("remote error occurred while searching for assets via the MioPlayout proxy service");
			log.error(e);
			throw new MioPlayoutServiceException(e);
		}

		if (response == null) {
			log.error("the Response returned is null");
			throw new MioPlayoutServiceResponseException(
					"the Response returned is null");
		}

		return getMioAssetsFromResponse(response);
	}

	/**
	 * Converts each success entry to a MioAsset, keeping response order; non-success entries are
	 * logged and skipped, so the list may be shorter than the request.
	 */
	private List<MioAsset> getMioAssetsFromResponse(Response response)
			throws MioPlayoutServiceResponseException {

		AssetResponse[] assetResponse = response.getAssetResponses();
		List<MioAsset> mioAssetList = new ArrayList<MioAsset>();
		MioAsset mioAsset = null;

		// A null or empty response array throws, so callers never receive an empty list from a
		// reply with no entries at all.
		if ((assetResponse != null) && (assetResponse.length > 0)) 
		{
			for (int i = 0; i < assetResponse.length; i++) {
				if (assetResponse[i] instanceof AssetSuccessResponse)
				{
					
					Asset asset = null;
					asset = ((AssetSuccessResponse)assetResponse[i]).getAsset();
					
					// File assets get the file-specific wrapper; every other Asset subtype falls
					// back to the generic one.
					if (asset instanceof FileAsset)
					{
						mioAsset = new MioFileAssetImpl((FileAsset)asset);
					}
					else
					{
						mioAsset = new MioAssetImpl(asset);
					}
					
					mioAssetList.add(mioAsset);
				} 
				else 
				{
					log.error("AssetResponse was not of type AssetSuccessResponse");
					log.error(assetResponse[i]);
				}
			}
			log.debug("mioAssetList.size() = " + mioAssetList.size());
			return mioAssetList;
		} 
		else 
		{
			throw new MioPlayoutServiceResponseException(
					"no AssetResponse was returned");
		}

	}

	/**
	 * Returns the service properties
	 * 
	 * @return the serviceProperties
	 * 
	 */
	@Override
	public Properties getServiceProperties() {
		// Null is logged but still returned; init() will then fail and wrap the resulting
		// exception.
		if (serviceProperties == null) {
			log.error("getServiceProperties() returned null");
		}
		return serviceProperties;

	}

	/**
	 * Sets the service properties
	 * @param serviceProperties
	 *            the serviceProperties to set
	 */
	@Override
	public void setServiceProperties(Properties serviceProperties) {
		// The proxy is dropped so that the next call's init() builds it from the new URL.
		this.serviceProperties = serviceProperties;
		this.proxy = null;
	}
	

	
}
