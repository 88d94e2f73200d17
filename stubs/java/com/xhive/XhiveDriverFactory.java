/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive;

import com.xhive.core.interfaces.XhiveDriverIf;
import com.xhive.impl.Driver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class XhiveDriverFactory {

	private static final Map<String, Driver> DRIVERS = new HashMap<String, Driver>();

	/** One driver per location: a folder holding one sub-folder per database. */
	public static synchronized XhiveDriverIf getDriver(String location) {
		Driver driver = DRIVERS.get(location);
		if (driver == null) {
			driver = new Driver(new File(location));
			DRIVERS.put(location, driver);
		}
		return driver;
	}
}
