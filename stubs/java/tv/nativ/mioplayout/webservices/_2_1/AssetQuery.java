// Stand-in for the AssetQuery of the Mio playout asset web service client: asset type and title to search for.
package tv.nativ.mioplayout.webservices._2_1;

public class AssetQuery {

	private AssetType assetType;
	private String title;

	public AssetType getAssetType() {
		return assetType;
	}

	public void setAssetType(AssetType assetType) {
		this.assetType = assetType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
