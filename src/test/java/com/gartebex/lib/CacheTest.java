/*
 * Checks that Cache entries expire according to their cache class. A properties file in a temp
 * file gives class Short a 20 ms limit. ConfigurationFactory reads that file through a mocked
 * servlet config and context. Entries of classes Short and Other are then compared after a 50 ms
 * sleep.
 */
package com.gartebex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

/** Cached objects expire after their class's CACHE_TIME_LIMIT, five minutes without one. */
public class CacheTest {

	@Test
	public void expiresPerClassTimeLimit() throws Exception {
		File props = File.createTempFile("cache", ".properties");
		props.deleteOnExit();
		try (FileWriter w = new FileWriter(props)) {
			w.write("Short.CACHE_TIME_LIMIT=20\n");
		}
		ServletConfig config = mock(ServletConfig.class);
		ServletContext context = mock(ServletContext.class);
		// The config-file init parameter is a web path, and the mocked context's getRealPath maps
		// it to the temp file, so init reads the line written above.
		when(config.getInitParameter("config-file")).thenReturn("/WEB-INF/config.properties");
		when(config.getServletContext()).thenReturn(context);
		when(context.getRealPath("/WEB-INF/config.properties")).thenReturn(props.getPath());
		// Loading the configuration happens before any put, so the Short limit is already set when
		// the first entry is added.
		new ConfigurationFactory().init(config);

		Cache cache = Cache.getInstance();
		cache.putObjInCache("short", "s", "Short");
		cache.putObjInCache("long", "l", "Other");
		assertEquals("s", cache.getCachedObject("short"));
		// Fifty ms is more than Short's 20 ms limit but far below the five minutes of the class
		// without its own limit. So only "short" should be gone.
		Thread.sleep(50);
		assertNull(cache.getCachedObject("short"));
		assertEquals("l", cache.getCachedObject("long"));
		// For class Other the gap between the date added and the expiry date is 5 × 60 × 1000 =
		// 300000 ms.
		assertEquals(5 * 60 * 1000, cache.getExpiryDate("long").getTime() - cache.getDateWhenAdded("long").getTime());
	}
}
