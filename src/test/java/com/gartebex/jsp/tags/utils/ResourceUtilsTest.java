/*
 * Builds a jar from target/classes holding only ResourceUtils and one script. It loads
 * ResourceUtils in a class loader that cannot see the test class path, so both the class and the
 * script must come from that jar. loadResource is then called by reflection for a script that
 * exists and for one that does not.
 */
package com.gartebex.jsp.tags.utils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.servlet.jsp.JspTagException;

import org.junit.Test;

import org.apache.log4j.Logger;
import org.springframework.util.FileCopyUtils;

/** The tags' scripts are read from the library's jar; a missing one is a JspTagException. */
public class ResourceUtilsTest {

	private static URL jarOf(Class<?> c) {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}

	@Test
	public void loadsScriptFromJar() throws Exception {
		File jar = File.createTempFile("library", ".jar");
		jar.deleteOnExit();
		// The script is stored below resources/, while loadResource is given only the path beneath
		// it.
		String[] entries = { "com/gartebex/jsp/tags/utils/ResourceUtils.class", "resources/javascript/datepicker.js" };
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String entry : entries) {
				out.putNextEntry(new JarEntry(entry));
				out.write(Files.readAllBytes(Paths.get("target/classes", entry)));
			}
		}
		// The log4j, Spring and JSP API jars let ResourceUtils link to those libraries inside the
		// isolated loader.
		URL[] path = { jar.toURI().toURL(), jarOf(Logger.class), jarOf(FileCopyUtils.class), jarOf(JspTagException.class) };
		// The parent is above the system loader, so classes on the test class path stay out of
		// reach.
		try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getSystemClassLoader().getParent())) {
			Method load = loader.loadClass(ResourceUtils.class.getName()).getMethod("loadResource", String.class);
			assertTrue(((String) load.invoke(null, "javascript/datepicker.js")).contains("function CalendarDateSelect("));
			try {
				load.invoke(null, "javascript/missing.js");
				fail();
			} catch (InvocationTargetException e) {
				// The class is compared by name because JspTagException here comes from the
				// isolated loader and is a different class from the test's own.
				assertTrue(e.getCause().getClass().getName(), e.getCause().getClass().getName().endsWith("JspTagException"));
			}
		}
	}
}
