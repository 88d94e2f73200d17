// Stand-in for the CreationContext type of the Mio playout asset web service client: where an asset came from.
package tv.nativ.mioplayout.webservices._2_1;

public class CreationContext {

	private final String value;

	public CreationContext(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
