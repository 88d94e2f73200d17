// Stand-in for the fault of the Mio playout asset web service client: the service refused a request.
package tv.nativ.mioplayout.webservices._2_1;

public class MioPlayoutWebServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public MioPlayoutWebServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
