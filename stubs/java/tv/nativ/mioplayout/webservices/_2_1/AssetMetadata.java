// Stand-in for the AssetMetadata of the Mio playout asset web service client: business metadata XML, media details, images.
package tv.nativ.mioplayout.webservices._2_1;

public class AssetMetadata {

	private final String businessMetadataXml;
	private final MediaContext mediaContext;
	private final Image[] images;

	public AssetMetadata(String businessMetadataXml, MediaContext mediaContext, Image[] images) {
		this.businessMetadataXml = businessMetadataXml;
		this.mediaContext = mediaContext;
		this.images = images;
	}

	public String getBusinessMetadataXml() {
		return businessMetadataXml;
	}

	public MediaContext getMediaContext() {
		return mediaContext;
	}

	public Image[] getImages() {
		return images;
	}
}
