// Stand-in for the AssetType of the Mio playout asset web service client: file or group asset.
package tv.nativ.mioplayout.webservices._2_1;

public enum AssetType {

	FILE, GROUP;

	public static AssetType fromString(String value) {
		return valueOf(value);
	}
}
