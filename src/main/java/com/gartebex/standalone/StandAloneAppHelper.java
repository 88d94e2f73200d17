/*
 * Checks that a path names an existing directory before a batch job uses it, logging and throwing
 * StandAloneAppException otherwise.
 */
package com.gartebex.standalone;

import java.io.File;

import org.apache.log4j.Logger;

public class StandAloneAppHelper {
	private static Logger LOG = Logger.getLogger(StandAloneAppHelper.class);
	
	public static File checkAndGetDir(String path) throws StandAloneAppException {
		File dir = new File(path);
		// Existence is checked first, so a missing path gets its own message rather than the
		// not-a-directory one.
		if(!dir.exists()) {
			LOG.error(path + " does not exist.");
			throw new StandAloneAppException(path + " does not exist.");
		}
		if(!dir.isDirectory()) {
			LOG.error(path + " is not a valid directory.");
			throw new StandAloneAppException(path + " is not a valid directory.");
		}
		return dir;
	}
}
