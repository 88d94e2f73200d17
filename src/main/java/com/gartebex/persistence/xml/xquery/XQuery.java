package com.gartebex.persistence.xml.xquery;

/**
 * Encapsulates a XQuery query. This could be a fixed string, a query to 
 * represent a single parameter, or a query built from several named
 * parameters.
 */
public class XQuery {

	public static final String XQUERY_ELEMENT = "xquery-result";
	
	private String header;
	private String body;
	
	/**
	 * Constructor taking only an XQuery body. The header is set to null.
	 */
	public XQuery(String body) {
		this.body = body;
		header = null;
	}
	
	/**
	 * Constructor that takes a header and a body.
	 */
	public XQuery(String body, String header) {
		this.body = body;
		this.header = header;
	}

	/**
	 * Get a single string representing this XQuery. This may have to operate in
	 * a different manner depending on what subclass of XQuery is used.
	 */
	public String getXQuery() { 
		StringBuffer sb = new StringBuffer();
		// A null header is skipped, but the leading newline is still written.
		if (header != null) {
			sb.append(header);
		}
		sb.append("\n");
		// The body is wrapped in one xquery-result element with enclosed braces, so a multi-item
		// result still has a single root. For header H and body B this gives
		// "H\n<xquery-result>\n{\nB\n}\n</xquery-result>".
		sb.append(getElementTag(XQUERY_ELEMENT, false));
		sb.append("\n{\n");
		sb.append(body);
		sb.append("\n}\n");
		sb.append(getElementTag(XQUERY_ELEMENT, true));
		return sb.toString();
	}
	
	/**
	 * Get an element tag for the given tag. 
	 */
	protected String getElementTag(String tagName, boolean isClosing) {
		// For "a" this returns "<a>", or "</a>" when closing. No attributes are written and the
		// name is not escaped.
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		if (isClosing) {
			sb.append("/");
		}
		sb.append(tagName);
		sb.append(">");
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return getXQuery();
	}

	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}
	
}
