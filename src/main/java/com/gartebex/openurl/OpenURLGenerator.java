package com.gartebex.openurl;

/**
 * Base of the OpenURL generators: holds the resolver address the generated URL starts with.
 */
public abstract class OpenURLGenerator {

	private String serverAddress;

	/**
	 * The address is kept as given; null and trailing slashes are not checked.
	 */
	public OpenURLGenerator(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public abstract String generateOpenUrl();
}
