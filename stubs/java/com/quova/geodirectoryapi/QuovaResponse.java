// Stand-in for the Quova GeoDirectory client's response: one IPInfo per matching IP range, or one NOT_FOUND.
package com.quova.geodirectoryapi;

import java.util.List;

public class QuovaResponse {

	private final List<IPInfo> infos;

	QuovaResponse(List<IPInfo> infos) {
		this.infos = infos;
	}

	public int getSize() {
		return infos.size();
	}

	public IPInfo getIPInfo(int index) {
		return infos.get(index);
	}
}
