// Stand-in for the Codec type of the Mio playout asset web service client: a video codec name.
package tv.nativ.mioplayout.webservices._2_1;

public class Codec {

	private final String value;

	public Codec(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
