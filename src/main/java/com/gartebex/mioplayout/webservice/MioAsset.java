package com.gartebex.mioplayout.webservice;

import java.util.Date;
import java.util.List;

/**
 * Read-only view of a playout asset; methods that throw MioPlayoutXMLDataException read the
 * business metadata XML.
 */
public interface MioAsset {

	/**
	 * Returns a unique identifier for the asset.
	 * 
	 * @return
	 */
	public long getId();

	/**
	 * Returns the title for this asset.
	 * 
	 * @return
	 */
	public String getTitle();

	/**
	 * Returns the asset version. This integer increments with each update to the
	 * asset.
	 * 
	 * @return
	 */
	public int getVersion();

	/**
	 * Returns the creation context. The creation context defines the source of
	 * this asset.
	 * <p>
	 * For example, it could be a file that was retrieved via FTP from a fixed
	 * location or it could be an file watched directly
	 * 
	 * @return
	 */
	public String getCreationContext();

	/**
	 * User defined description of the asset.
	 * <p>
	 * This description may, for example, explain the nature of the asset.
	 * 
	 * @return
	 */
	public String getDescription();

	/**
	 * Returns the abstract as stored in the BMJ metadata. The abstract may differ
	 * from the description in that the former may be used to store important
	 * information used for searching, whereas the latter may simply be used for UI
	 * purposes.
	 * 
	 * @return
	 * @throws MioPlayoutXMLDataException
	 */
	public String getAbstract() throws MioPlayoutXMLDataException;

	/**
	 * Returns the keywords as stored in BMJ metadata. Keywords are used
	 * searching on.
	 * 
	 * @return
	 * @throws MioPlayoutXMLDataException
	 */
	public List<String> getKeywords() throws MioPlayoutXMLDataException;

	/**
	 * Returns the {@link BmjProductType} for the stored value in the BMJ
	 * metadata.
	 * <p>
	 * Please see the BmjProductType enumeration for more details.
	 * 
	 * @return
	 * @throws MioPlayoutXMLDataException
	 */
	public BmjProductType getBmjProductType() throws MioPlayoutXMLDataException;

	/**
	 * Returns the production date as stored in the BMJ metadata.
	 * 
	 * @return
	 * @throws MioPlayoutXMLDataException
	 */
	public Date getProductionDate() throws MioPlayoutXMLDataException;

	/**
	 * Returns the commission date as stored in the BMJ metadata.
	 * 
	 * @return
	 * @throws MioPlayoutXMLDataException
	 */
	public Date getCommissioningDate() throws MioPlayoutXMLDataException;

	/**
	 * Returns the title as stored in the BMJ metadata.
	 * 
	 * @return
	 * @throws MioPlayoutXMLDataException
	 */
	public String getBusinessMetadataTitle() throws MioPlayoutXMLDataException;
}
