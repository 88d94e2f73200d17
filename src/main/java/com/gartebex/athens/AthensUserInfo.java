package com.gartebex.athens;

import java.io.Serializable;
import java.util.Set;

/**
 * An Athens user as Athens reports them: the username given at login, the Athens uid and the
 * Athens ids of the user's organisations.
 */
public class AthensUserInfo implements Serializable {

	private static final long serialVersionUID = -4626343402380233466L;

	/**
	 * Every field may be null. The no-argument constructor makes the empty info that stands for no
	 * login.
	 */
	private String givenAthensUsername;
	private String athensUid;
	private Set<Integer> athensOrgIds;

	public AthensUserInfo() {
	}

	public AthensUserInfo(String givenAthensUsername) {
		this.givenAthensUsername = givenAthensUsername;
	}

	public String getGivenAthensUsername() {
		return givenAthensUsername;
	}

	public String getAthensUid() {
		return athensUid;
	}

	public void setAthensUid(String athensUid) {
		this.athensUid = athensUid;
	}

	/**
	 * This is null, not empty, when Athens reported no organisations.
	 */
	public Set<Integer> getAthensOrgIds() {
		return athensOrgIds;
	}

	public void setAthensOrgIds(Set<Integer> athensOrgIds) {
		this.athensOrgIds = athensOrgIds;
	}
}
