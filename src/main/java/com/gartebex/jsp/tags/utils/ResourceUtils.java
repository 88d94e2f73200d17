package com.gartebex.jsp.tags.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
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
		// null when nothing matches, so resource is assumed non-null here.
		URL resource = ResourceUtils.class.getResource("/resources/"+resourceName);
		// Reading through File works only while the resource is a plain file on disk, not an entry
		// inside a jar.
		File js = new File(resource.getFile());
		try {
			return FileCopyUtils.copyToString(new FileReader(js));
		} catch (FileNotFoundException e) {
			LOG.warn("Could not find resource "+resource.toString(), e);
			throw new JspTagException("Could not load resource "+resource.toString());
		} catch (IOException e) {
			LOG.warn("Could not load resource "+resource.toString(), e);
			throw new JspTagException("Could not load resource "+resource.toString());
		}
	}
	
}
