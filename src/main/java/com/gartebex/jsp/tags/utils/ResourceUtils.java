package com.gartebex.jsp.tags.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Logger;
import org.springframework.util.FileCopyUtils;

public class ResourceUtils {

	private static Logger LOG = Logger.getLogger(ResourceUtils.class);
	
	/**
	 * Load a resource as a string
	 * @param resourceName the resource minus the /resources path
	 * @return resource as string
	 * @throws JspTagException if the resource cannot be read
	 */
	public static String loadResource(String resourceName) throws JspTagException {
		// The name is resolved against the classpath root under /resources; getResource returns
		// null when nothing matches.
		URL resource = ResourceUtils.class.getResource("/resources/"+resourceName);
		if (resource == null) {
			LOG.warn("Could not find resource /resources/"+resourceName);
			throw new JspTagException("Could not load resource /resources/"+resourceName);
		}
		// Read through the URL, so the resource may be a file or an entry inside a jar.
		try {
			return FileCopyUtils.copyToString(new InputStreamReader(resource.openStream(), "UTF-8"));
		} catch (FileNotFoundException e) {
			LOG.warn("Could not find resource "+resource.toString(), e);
			throw new JspTagException("Could not load resource "+resource.toString());
		} catch (IOException e) {
			LOG.warn("Could not load resource "+resource.toString(), e);
			throw new JspTagException("Could not load resource "+resource.toString());
		}
	}
	
}
