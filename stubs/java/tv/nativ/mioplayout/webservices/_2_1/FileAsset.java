// Stand-in for the FileAsset of the Mio playout asset web service client: a media file asset with its transcodes.
package tv.nativ.mioplayout.webservices._2_1;

public class FileAsset extends Asset {

	private final String url;
	private final String referenceName;
	private final FileAsset[] transcodes;

	public FileAsset(long id, String title, int version, String description, CreationContext creationContext,
			AssetMetadata assetMetadata, String url, String referenceName, FileAsset[] transcodes) {
		super(id, title, version, description, creationContext, assetMetadata);
		this.url = url;
		this.referenceName = referenceName;
		this.transcodes = transcodes;
	}

	public String getUrl() {
		return url;
	}

	public String getReferenceName() {
		return referenceName;
	}

	public FileAsset[] getTranscodes() {
		return transcodes;
	}

	public FileAsset getTranscodes(int index) {
		return transcodes[index];
	}
}
