/*
 * Queries QuovaService on local port 7000 for addresses from reserved test ranges and checks the
 * geographic fields returned, once with a QuovaCache and once without one.
 */
package com.gartebex.quova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

public class QuovaServiceTest {

	/** An address in the table, one outside it, and the cache answering the second time. */
	@Test
	public void looksUpThroughTheCache() throws Exception {
		// With a cache; closed in finally even when an assertion fails.
		QuovaService service = new QuovaService("127.0.0.1", 7000, new QuovaCache());
		try {
			InetAddress address = InetAddress.getByName("192.0.2.10");
			QuovaInfoData info = service.queryInetAddress(address);
			assertEquals("gb", info.getCountryCode());
			assertEquals("england", info.getState());
			assertEquals("England", info.getSubCountry());
			assertEquals("GB-ENG", info.getSubCountryCode());
			assertFalse(info.isSatellite());
			// An address outside the table answers null.
			assertNull(service.queryInetAddress(InetAddress.getByName("198.18.0.1")));
			// The repeated query returns the very same object from the cache, while false as the
			// second argument skips the cache and gives a new object.
			assertSame(info, service.queryInetAddress(address));
			assertNotSame(info, service.queryInetAddress(address, false));
		} finally {
			service.close();
		}
	}

	@Test
	public void spacedStateAndSatelliteRouting() throws Exception {
		// No cache here; the service is closed before the fields are checked.
		QuovaService service = new QuovaService("127.0.0.1", 7000);
		QuovaInfoData info = service.queryInetAddress(InetAddress.getByName("198.51.100.7"));
		service.close();
		// The state is compared in its lower-case form without a space, while the sub-country code
		// is GB-NIR.
		assertEquals("northernireland", info.getState());
		assertEquals("GB-NIR", info.getSubCountryCode());
		assertTrue(info.isSatellite());
	}
}
