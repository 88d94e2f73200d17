package com.gartebex.config.servlet;

import com.gartebex.config.ConfigurationFactory;
import com.gartebex.lib.StringUtils;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * A very basic servlet that displays the contents of the
 * "application-config.properties" configuration file from under
 * "/WEB-INF". Have this file as 'load on startup' (probably at boot time) and
 * access to it can be by any url.
 * 
 * The configuration file name can be overrided at init by specifying an
 * init-param of 'config-file'.
 * 
 * This servlet can display the configuration in a simple HTML page, or
 * optionally reload it from file.
 *              
 */
@Deprecated
public class ConfigurationServlet extends HttpServlet {

	private static final long serialVersionUID = 4881819258645409383L;

	private static final String APP_CONFIG_FILE_PATH = "/WEB-INF/application-config.properties";

	/**
	 * Static, so the last servlet instance to run init or reload decides what every caller of
	 * getConfigurationFactory sees.
	 */
	private static volatile ConfigurationFactory m_configurationFactory;

	private boolean m_reloadable = false;

	/** The file init read, so that reload reads the same one. */
	private String m_configFile;

	/**
	 * Reads the configuration properties.
	 */
	public void init() throws ServletException {

		// Load the configuration from the servlet init-param (or use the
		// default)
		String configFile = getInitParameter("config-file");
		// The default path goes through getRealPath, which can return null when the application is
		// not expanded on disk; the factory then logs a null file and stays empty.
		if (StringUtils.isNullOrBlank(configFile)) {

			// No file given, so use the default
			configFile = getServletContext().getRealPath(APP_CONFIG_FILE_PATH);
		}
		m_configFile = configFile;
		m_configurationFactory = new ConfigurationFactory(configFile);

		// Allowed to reload at run time?
		String reloadable = getInitParameter("reloadable");
		// Only the exact lowercase string "true" turns reloading on.
		if (reloadable != null && reloadable.equals("true")) {
			m_reloadable = true;
		} else {
			m_reloadable = false;
		}
	}

	/**
	 * Allow other servlets to access this objects' loaded configuration
	 * properties.
	 * 
	 * @return The configuration properties.
	 */
	public static ConfigurationFactory getConfigurationFactory() {
		return m_configurationFactory;
	}

	/**
	 * Basic 'servlet'.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String action = request.getParameter("action");
		String confirm = null;

		// General objects used
		ServletOutputStream out = response.getOutputStream();

		// Reload the properties?
		if ((action != null && action.equals("reload")) && m_reloadable) {
			// Reload reads the file init read.
			synchronized (getClass()) {
				m_configurationFactory = new ConfigurationFactory(m_configFile);
				confirm = "** Configuration file reloaded **";
			}
		}
		ConfigurationFactory factory = m_configurationFactory;
		Properties props = factory.getProperties();

		// Draw the table HTML for each property
		response.setContentType("text/html");
		out.println("<html>");
		out.println("<head>");
		out.println("</head>");
		out.println("<body>");
		out.println("<h2>Application Configuration</h2>");
		out.println("<p>");
		out.println("[<a href='" + request.getContextPath() + "/admin/ConfigurationServlet?ts="
				+ System.currentTimeMillis() + "'>" + "Refresh</a>]");

		if (m_reloadable) {
			out.println(" | ");
			out.println("[<a href='" + request.getContextPath() + "/admin/ConfigurationServlet?ts="
					+ System.currentTimeMillis() + "&action=reload'>" + "Reload configuration file</a>]");
		}

		out.println("</p>");
		if (confirm != null) {
			out.println("<p>" + confirm + "</p>");
		}
		out.println("<table border='1' cellpadding='2'>");
		out.println("<tr><th>Property</th><th>Value</th></tr>");

		// Display all properties
		for (Object k : props.keySet()) {
			// Keys and values are written without HTML escaping.
			String key = (String) k;
			out.println("<tr>");
			out.println("<td>" + key + "</td>");
			out.println("<td>" + factory.getProperty(key, "") + "</td>");
			out.println("</tr>");
		}

		out.println("</table>");
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}
}
