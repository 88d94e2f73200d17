// Stand-in for the Asset of the Mio playout asset web service client: an asset (a group when not a FileAsset) and its metadata.
package tv.nativ.mioplayout.webservices._2_1;

public class Asset {

	private final long id;
	private final String title;
	private final int version;
	private final String description;
	private final CreationContext creationContext;
	private final AssetMetadata assetMetadata;

	public Asset(long id, String title, int version, String description, CreationContext creationContext,
			AssetMetadata assetMetadata) {
		this.id = id;
		this.title = title;
		this.version = version;
		this.description = description;
		this.creationContext = creationContext;
		this.assetMetadata = assetMetadata;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public CreationContext getCreationContext() {
		return creationContext;
	}

	public AssetMetadata getAssetMetadata() {
		return assetMetadata;
	}
}
