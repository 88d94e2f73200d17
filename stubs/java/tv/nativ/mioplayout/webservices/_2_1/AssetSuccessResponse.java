// Stand-in for the AssetSuccessResponse of the Mio playout asset web service client: an entry holding the asset found.
package tv.nativ.mioplayout.webservices._2_1;

public class AssetSuccessResponse extends AssetResponse {

	private final Asset asset;

	public AssetSuccessResponse(Asset asset) {
		super("asset " + asset.getId());
		this.asset = asset;
	}

	public Asset getAsset() {
		return asset;
	}
}
