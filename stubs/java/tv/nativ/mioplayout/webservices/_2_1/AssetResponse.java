// Stand-in for the AssetResponse of the Mio playout asset web service client: an entry that holds no asset, with the reason.
package tv.nativ.mioplayout.webservices._2_1;

public class AssetResponse {

	private final String reason;

	public AssetResponse(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return reason;
	}
}
