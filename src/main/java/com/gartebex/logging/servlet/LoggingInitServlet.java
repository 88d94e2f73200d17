package com.gartebex.logging.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Initializes Log4j logging. To use, add an entry to the web.xml file.
 * <p>
 * After initializing, if logging is working, there should be an entry in the console log.
 * If not working, no entry.
 */
@Deprecated
public class LoggingInitServlet extends HttpServlet {

	private static final long serialVersionUID = -5148871802248655138L;

	/**
	 * The servlet calls DOMConfigurator only when the deployer sets
	 * a <init-param> value for it:
	 * 
	 * <code><pre>
	 *     &lt;init-param>
	 *        &lt;param-name>log4j-init-file&lt;/param-name>
	 *        &lt;param-value>WEB-INF/classes/log4j.xml&lt;/param-value>
	 *    &lt;/init-param>
	 * </pre></code>
	 *    
	 * there is an optional parameter reflected in the init parameter watch
	 * this is used to invoke DOMConfigurator.configureAndWatch() method
	 * 
	 * <code><pre>
	 * &lt;init-param>
	 *      &lt;param-name>watch&lt;/param-name>
	 *      &lt;param-value>true&lt;/param-value>
	 * &lt;/init-param>
	 * </pre></code>
	 * 
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
	   // The container needs the config stored before getServletContext is used below; skipping
	   // this leaves getServletConfig returning null.
	   super.init(config);
	   
	   // getRealPath can return null when the web application is not expanded on disk, which lands
	   // in the error branch below.
	   String filePath = config.getServletContext().getRealPath(config.getInitParameter("log4j-init-file"));
	   
	   if(filePath != null && filePath.length() != 0) {
		   String watch = config.getInitParameter("watch");
		   System.err.println("LOG4J: Using configuration file: " + filePath);
		   // Any value other than "true", ignoring case, including a missing parameter, configures
		   // once without watching.
		   if(watch != null && watch.equalsIgnoreCase("true")) {
			   DOMConfigurator.configureAndWatch(filePath);
		   } else {
			   DOMConfigurator.configure(filePath);
		   }
		   // Logged only after configuration so the message goes through the new appenders and
		   // shows the setup works.
		   Logger log = Logger.getLogger(LoggingInitServlet.class);
		   log.info("Log4j initialized");
	   } else {
		   System.err.println("LOG4J: Cannot read the configuration file. Please check the " +
		   		"path of the log4j-init-file parameter in web.xml");
		   // Failing init keeps the servlet out of service, so a bad path is reported at startup.
		   throw new ServletException("Cannot read configuration file named:" + "<br>" + filePath);
	   }

	}

	@Override
	public void destroy() {
	   super.destroy();
	}
}
