// Stand-in for the Format type of the Mio playout asset web service client: a media format name.
package tv.nativ.mioplayout.webservices._2_1;

public class Format {

	private final String value;

	public Format(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
