package com.gartebex.ics.net;

import com.gartebex.ics.IcsException;
import com.gartebex.ics.model.Id;

import java.io.Serializable;

/**
 * A session on the ICS server, holding the identities authenticated in it.
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 7104553236372310871L;

	private Id id;
	private String icsUrl;
	/**
	 * Transient, so the client is not serialised with the session; icsUrl is kept to rebuild it.
	 */
	private transient IcsApi icsApi;

	/**
	 * Package-level, so code outside the package gets a Session only through IcsApi.
	 */
	Session(Id id, IcsApi icsApi) {
		this.id = id;
		this.icsApi = icsApi;
		this.icsUrl = icsApi.getUrl();
	}

	public Id getId() {
		return id;
	}

	/**
	 * Ends the session on the ICS server.
	 */
	public void terminate() throws IcsException {
		if (icsApi == null) {
			// not kept through serialisation
			icsApi = new IcsApi(icsUrl);
		}
		icsApi.terminateSession(this);
	}
}
