// Stand-in for the Response of the Mio playout asset web service client: one entry per asset answered.
package tv.nativ.mioplayout.webservices._2_1;

public class Response {

	private final AssetResponse[] assetResponses;

	public Response(AssetResponse[] assetResponses) {
		this.assetResponses = assetResponses;
	}

	public AssetResponse[] getAssetResponses() {
		return assetResponses;
	}
}
