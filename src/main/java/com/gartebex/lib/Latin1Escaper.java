package com.gartebex.lib;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Useful for escaping unicode characters into ISO latin escaped Strings
 *
 */
@Deprecated
public class Latin1Escaper {

	/**
	 * Outputter used to escape a unicode String into a HTML / XML string that
	 * contains no bytes above 128
	 */
	private static XMLOutputter m_xmlo;

	/**
	 * Escape a unicode String into a escaped String that contains no bytes
	 * above 128 by replacing them with their HTML escaped values
	 *
	 * @param unicode
	 *            the unicode String
	 * @return the escaped String
	 */
	public static String escape(String unicode) {
		// The lock is on StringUtils.class, so it only coordinates with code that locks the same
		// class.
		synchronized (StringUtils.class) {
			if (m_xmlo == null) {
				m_xmlo = new XMLOutputter();
				Format f = m_xmlo.getFormat();
				f.setEncoding("ISO-8859-1");
				m_xmlo.setFormat(f);
			}
		}
		// The outputter is shared and used outside the lock once set up.
		return m_xmlo.escapeElementEntities(unicode);
	}
}
