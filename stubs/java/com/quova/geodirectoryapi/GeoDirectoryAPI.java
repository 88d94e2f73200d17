// Stand-in for the Quova GeoDirectory API client: instead of asking a server it looks addresses up in
// an IP-range table read from <stubs.data>/quova-ip-ranges.csv (system property stubs.data, default
// stubs/data), one row per range: start,end,country,state,region,routing type.
package com.quova.geodirectoryapi;

import com.quova.common.QuovaReturnCode;
import com.quova.util.QuovaException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GeoDirectoryAPI {

	private List<String[]> ranges = new ArrayList<String[]>();

	public GeoDirectoryAPI(Properties properties) throws QuovaException {
		String server = properties.getProperty("PRIMARY_SERVER_IP");
		if (server == null || server.trim().isEmpty()) {
			throw new QuovaException("PRIMARY_SERVER_IP is not set");
		}
		try {
			Integer.parseInt(properties.getProperty("PRIMARY_SERVER_PORT"));
		} catch (NumberFormatException e) {
			throw new QuovaException("PRIMARY_SERVER_PORT is not a number: " + properties.getProperty("PRIMARY_SERVER_PORT"));
		}
		File table = new File(System.getProperty("stubs.data", "stubs/data"), "quova-ip-ranges.csv");
		try {
			for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					ranges.add(line.split(",", -1));
				}
			}
		} catch (IOException e) {
			throw new QuovaException("cannot read the IP-range table " + table + ": " + e);
		}
	}

	public QuovaResponse getIPInfo(String ipAddress) throws QuovaException {
		if (ranges == null) {
			throw new QuovaException("closed");
		}
		long ip = toNumber(ipAddress);
		List<IPInfo> infos = new ArrayList<IPInfo>();
		for (String[] range : ranges) {
			if (ip >= 0 && ip >= toNumber(range[0]) && ip <= toNumber(range[1])) {
				infos.add(new IPInfo(QuovaReturnCode.SUCCESS, range));
			}
		}
		if (infos.isEmpty()) {
			infos.add(new IPInfo(QuovaReturnCode.NOT_FOUND, null));
		}
		return new QuovaResponse(infos);
	}

	public void close() throws QuovaException {
		ranges = null;
	}

	/** A dotted IPv4 address as a number, or -1 for anything else. */
	private static long toNumber(String address) {
		String[] parts = address == null ? new String[0] : address.trim().split("\\.", -1);
		if (parts.length != 4) {
			return -1;
		}
		long number = 0;
		for (String part : parts) {
			try {
				int octet = Integer.parseInt(part);
				if (octet < 0 || octet > 255) {
					return -1;
				}
				number = number * 256 + octet;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return number;
	}
}
