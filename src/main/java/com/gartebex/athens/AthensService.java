package com.gartebex.athens;

import com.gartebex.auth.exception.SourceSystemException;
import com.gartebex.utils.UTF8Encoder;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.athensams.client.Authenticated;
import net.athensams.client.InvalidTokenException;
import net.athensams.client.NoResourceAccessException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Classic Athens: the Athens auth point (authPointUrl) logs the user in and calls back with a
 * token ("ath_ttok"), which the Athens client checks with the auth point.
 */
public class AthensService {

	private static final Logger LOG = Logger.getLogger(AthensService.class);

	/**
	 * The request parameter in which the auth point sends back the token.
	 */
	private static final String TOKEN_PARAM = "ath_ttok";

	private String authPointUrl;
	private String dspId;

	/**
	 * This only logs the configuration, so both setters must have run before it.
	 */
	public void initialise() {
		LOG.info("Athens auth point " + authPointUrl + " for DSP " + dspId);
	}

	/**
	 * The user of the callback's token: uid, username and organisation ids; empty info when the
	 * request carries no known token.
	 */
	public AthensUserInfo parseAthensCallbackUrl(HttpServletRequest request) {
		String token = request.getParameter(TOKEN_PARAM);
		// A request without a token yields empty info, which isLoggedIn rejects.
		if (StringUtils.isBlank(token)) {
			return new AthensUserInfo();
		}
		try {
			// Checks the token with the auth point. An IOException becomes a
			// SourceSystemException, while a bad token does not.
			Authenticated user = new Authenticated(authPointUrl, token);
			AthensUserInfo athensUserInfo = new AthensUserInfo(user.getAttribute("username"));
			athensUserInfo.setAthensUid(user.getAttribute("uid"));
			// no organisation ids from the auth point leaves them null
			if (user.getAttribute("orgIds") != null) {
				Set<Integer> orgIds = new HashSet<Integer>();
				// orgIds is a comma-separated list, so "12, 34" gives {12, 34}. Empty entries are
				// dropped, and an entry that is not a number throws NumberFormatException out of
				// this method.
				for (String orgId : StringUtils.split(user.getAttribute("orgIds"), ',')) {
					orgIds.add(Integer.valueOf(orgId.trim()));
				}
				athensUserInfo.setAthensOrgIds(orgIds);
			}
			return athensUserInfo;
		} catch (InvalidTokenException e) {
			// An unknown or expired token counts as no login, not as an error.
			LOG.info(e.getMessage());
			return new AthensUserInfo();
		} catch (IOException e) {
			throw new SourceSystemException("Athens auth point " + authPointUrl + " failed", e);
		}
	}

	public boolean isLoggedIn(AthensUserInfo athensUserInfo) {
		// Only the uid decides: empty info, as from a refused token, is logged out.
		return StringUtils.isNotBlank(athensUserInfo.getAthensUid());
	}

	/**
	 * Checks the callback's token with the auth point: the cause of the AthensException is an
	 * InvalidTokenException for an expired token, a NoResourceAccessException when the user may use
	 * none of the resources.
	 */
	public Authenticated checkAuthorisation(AthensUserInfo athensUserInfo, HttpServletRequest request, String[] resources)
			throws AthensException {
		try {
			// The request must still carry the token, because it is read again here rather than
			// taken from the user info.
			Authenticated user = new Authenticated(authPointUrl, request.getParameter(TOKEN_PARAM));
			user.checkAccess(resources);
			return user;
		} catch (InvalidTokenException e) {
			throw new AthensException("Athens token of " + athensUserInfo.getAthensUid() + " refused", e);
		} catch (NoResourceAccessException e) {
			throw new AthensException("Athens user " + athensUserInfo.getAthensUid() + " refused", e);
		} catch (IOException e) {
			throw new AthensException("Athens auth point " + authPointUrl + " failed", e);
		}
	}

	/** The auth point's page that logs the user in again after the token expired, then returns to the URL. */
	public String getTokenExpiredUrl(String returnUrl) {
		// The return URL is encoded so that its own query stays one ath_returl value.
		return authPointUrl + "/?ath_action=expired&ath_returl=" + UTF8Encoder.encodeUrl(returnUrl) + "&ath_dspid=" + dspId;
	}

	public String getAthensLoginUrl(String returnUrl) {
		return authPointUrl + "/?ath_returl=" + UTF8Encoder.encodeUrl(returnUrl) + "&ath_dspid=" + dspId;
	}

	public String getLogoutUrl() {
		return getLogoutUrl(dspId);
	}

	/**
	 * Builds a logout URL for a DSP id other than the configured one.
	 */
	public String getLogoutUrl(String dspId) {
		return authPointUrl + "/?ath_action=logout&ath_dspid=" + dspId;
	}

	public void setDspId(String dspId) {
		this.dspId = dspId;
	}

	public void setAuthPointUrl(String authPointUrl) {
		this.authPointUrl = authPointUrl;
	}
}
