/*
 * Client contract for the playout web service. init is the only method declared to throw
 * MioPlayoutInitialisationException. Assets are fetched all at once, by one id, by an id array, by
 * query criteria, by a filter string, or by criteria and filter together. A Properties object
 * configures the service.
 */
package com.gartebex.mioplayout.webservice;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Properties;

public interface MioPlayoutService {
	
	/**
	 * Interface fields are implicitly public static final, so these three pattern objects are
	 * shared by every user.
	 */
	public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
	public static final SimpleDateFormat SLASH_SHORT_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	public static final SimpleDateFormat HYPHEN_SHORT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	public void init() throws MioPlayoutInitialisationException;
	public List<MioAsset> getAllAssets() throws MioPlayoutException;
	public MioAsset getAsset(long id) throws MioPlayoutException;
	public List<MioAsset> getAssets(long[] ids) throws MioPlayoutException;
	public List<MioAsset> searchAssetsByQuery(MioAssetQueryCriteria assetQueryCriteria) throws MioPlayoutException;
	public List<MioAsset> searchAssetsByFilter(String filter) throws MioPlayoutException;
	public List<MioAsset> searchAssetsByQueryAndFilter(MioAssetQueryCriteria assetQueryCriteria, String filter) throws MioPlayoutException;
	
    public Properties getServiceProperties();
    public void setServiceProperties(Properties serviceProperties);
}
