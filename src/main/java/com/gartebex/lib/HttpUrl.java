package com.gartebex.lib;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Separate a URL into its component parts. The <code>java.net.URL</code> class
 * is final, so this class wraps that and provides some extras.
 * 
 */
public class HttpUrl {

	private final static Logger logger = Logger.getLogger(HttpUrl.class);

	private URL m_url;
	private Map<String, String> m_parameters = new HashMap<String, String>();

	public HttpUrl(String spec) throws MalformedURLException {
		m_url = new URL(spec);

		String query = m_url.getQuery();
		if (query == null) {
			return;
		}

		// Later duplicate parameter names overwrite earlier ones.
		String[] parameters = query.split("&");
		try {
			for (int i = 0; i < parameters.length; i++) {
				String parameter = parameters[i];
				// Split at the first "=" only, so an "=" inside the value is kept; a name with
				// no "=" gets the empty string.
				String[] parameterParts = parameter.split("=", 2);
				if (parameterParts.length == 2) {
					m_parameters.put(URLDecoder.decode(parameterParts[0],
							"UTF-8"), URLDecoder.decode(parameterParts[1],
							"UTF-8"));
				} else {
					m_parameters.put(URLDecoder.decode(parameterParts[0],
							"UTF-8"), "");
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch is not reached in practice.
			logger.error(e, e);
		}
	}

	public String getParameter(String parameter) {
		return m_parameters.get(parameter);
	}
}
