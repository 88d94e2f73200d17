/*
 * Turns the encrypted OpenAthens callback into an OpenAthensUserInfo, then answers login and
 * authorisation questions about that user. parseAthensCallbackUrlResponse decrypts the request's
 * "result" parameter with the OpenAthensEncryptor, retrying once on a URL-decoded copy, and reads
 * the decrypted JSON. A non-success result becomes an OpenAthensException; otherwise the first
 * username, first userId, the org ids, the entitlements and the optional resource are copied into
 * the user info. isLoggedIn and checkAuthorisation then read those fields. initialise must run
 * before parsing, because the encryptor is only created there; the URL fields come from the
 * setters.
 */
package com.gartebex.athens;

import com.gartebex.auth.exception.OpenAthensException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAthensService extends AthensService {

	private static final Logger LOG = Logger.getLogger(OpenAthensService.class);

	/**
	 * The constant ends with the dspid query parameter, so a DSP id is appended directly to it
	 * with no separator.
	 */
	private static final String AUTH_ATHENSAMS_LOGOUT_URI = "http://auth.athensams.net/?ath_action=logout&ath_dspid=BMJ.";

	private String dspId;
	private String athensurl;
	private String productPrefix;

	/**
	 * Stays null until initialise runs, so parsing before then throws NullPointerException at the
	 * first decrypt.
	 */
	private OpenAthensEncryptor openAthensEncryptor;

	@Override
	public void initialise() {
		openAthensEncryptor = new OpenAthensEncryptor();
	}

	public OpenAthensUserInfo parseAthensCallbackUrlResponse(HttpServletRequest request) {
		LOG.debug("OpenathensService invoked for product " + productPrefix + " with dsp id " + dspId);
		// A blank or absent parameter skips all decryption and returns an empty
		// OpenAthensUserInfo.
		String result = request.getParameter("result");
		LOG.debug("Encrypted Map recieved from Auth gateway: " + result);
		if (StringUtils.isNotBlank(result)) {
			try {
				String decrypted = null;
				try {
					decrypted = openAthensEncryptor.decrypt(result);
				} catch (OpenAthensException e) {
					// An OpenAthensException from the encryptor is rethrown unchanged, with no
					// second attempt, and none of the outer catches handle it.
					LOG.error(e);
					throw e;
				} catch (Exception e) {
					// This may be because the data has been double encoded.
					LOG.debug("Attempting second decryption - may have double-encoded data");
					String unencodedResult = null;
					try {
						// Any other decrypt failure is retried on a URL-decoded copy, so "%2B" in
						// the parameter becomes "+" before the second attempt.
						unencodedResult = URLDecoder.decode(result, "UTF-8");
					} catch (UnsupportedEncodingException uee) {
						// Every Java platform must support UTF-8, so this branch does not run in
						// practice; if it did, the raw value would be retried unchanged.
						unencodedResult = result;
					}
					LOG.debug("Result: " + result);
					LOG.debug("Unencoded result: " + unencodedResult);
					// Try decrypting again - if this throws an exception then we rethrow it to be handled below
					decrypted = openAthensEncryptor.decrypt(unencodedResult);
				}
				// Malformed decrypted text raises JSONException, which is logged and wrapped
				// below.
				JSONObject jsonObject = new JSONObject(decrypted);
				String requestResult = (String) jsonObject.get("result");
				// The comparison ignores case, so "SUCCESS" passes, while a value such as
				// "failure" takes the error path.
				if (!StringUtils.equalsIgnoreCase(requestResult, "success")) {
					LOG.debug("Its an exception");
					JSONArray errorMessageArray = (JSONArray) jsonObject.get("errorMessage");
					List<String> errorMessageList = convertJsonArrayToList(errorMessageArray);
					// Only the first error message becomes the exception text; the rest are
					// dropped.
					throw new OpenAthensException(errorMessageList.get(0));
				}

				// All four keys must be present as arrays, or get throws JSONException.
				JSONArray entitlementArray = (JSONArray) jsonObject.get("entitlement");
				JSONArray orgIdArray = (JSONArray) jsonObject.get("orgId");
				JSONArray uIdsArray = (JSONArray) jsonObject.get("userId");
				JSONArray userNameArray = (JSONArray) jsonObject.get("username");

				List<String> personEntitlement = convertJsonArrayToList(entitlementArray);
				List<String> uids = convertJsonArrayToList(uIdsArray);
				List<String> userNames = convertJsonArrayToList(userNameArray);
				// A set drops repeats, so orgId [12, 12, 40] becomes {12, 40}.
				Set<Integer> athensOrgIds = convertJsonArrayToSetInteger(orgIdArray);

				LOG.debug("personEntitlement " + personEntitlement);
				LOG.debug("uids " + uids);
				LOG.debug("orgs " + athensOrgIds);

				// Only the first username and the first userId are kept when the arrays hold
				// several.
				OpenAthensUserInfo openAthensUserInfo = new OpenAthensUserInfo(userNames.get(0));
				openAthensUserInfo.setAthensUid(uids.get(0));
				openAthensUserInfo.setAthensOrgIds(athensOrgIds);
				openAthensUserInfo.setAthensEntitlements(personEntitlement);

				// resource is optional; without it resourceAccessed stays unset, and
				// checkAuthorisation with no resources then grants nothing.
				if (jsonObject.has("resource")) {
					String resources = (String) jsonObject.get("resource");
					LOG.debug("Resource as  " + resources);
					openAthensUserInfo.setResourceAccessed(resources);
				}
		
				return openAthensUserInfo;
			} catch (InvalidKeyException e) {
				LOG.error(e);
				throw new OpenAthensException(e);
			} catch (NoSuchAlgorithmException e) {
				LOG.error(e);
				throw new OpenAthensException(e);
			} catch (InvalidKeySpecException e) {
				LOG.error(e);
				throw new OpenAthensException(e);
			} catch (NoSuchPaddingException e) {
				LOG.error(e);
				throw new OpenAthensException(e);
			} catch (InvalidAlgorithmParameterException e) {
				LOG.error(e);
				throw new OpenAthensException(e);
			} catch (IllegalBlockSizeException e) {
				LOG.error(e);
				throw new OpenAthensException(e);
			} catch (BadPaddingException e) {
				LOG.error(e);
				throw new OpenAthensException(e);
			} catch (JSONException e) {
				LOG.error(e);
				throw new OpenAthensException(e);
			}
		}
		return new OpenAthensUserInfo();
	}

	/**
	 * Reads each element with getInt; the HashSet loses the array order.
	 */
	private Set<Integer> convertJsonArrayToSetInteger(final JSONArray jsonArray) throws JSONException {
		Set<Integer> resultSet = new HashSet<Integer>();
		for (int i = 0; i < jsonArray.length(); i++) {
			resultSet.add(jsonArray.getInt(i));
		}
		return resultSet;
	}

	/**
	 * Keeps array order and duplicates, unlike the integer set above.
	 */
	private List<String> convertJsonArrayToList(final JSONArray jsonArray) throws JSONException {
		List<String> resultList = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			resultList.add(jsonArray.getString(i));
		}
		return resultList;
	}

	@Deprecated
	public void populateAthensUserInfo(OpenAthensUserInfo athensUserInfo) {

	}

	@Override
	public boolean isLoggedIn(AthensUserInfo athensUserInfo) {
		Set<Integer> athensOrgIds = athensUserInfo.getAthensOrgIds();
		String athensUid = athensUserInfo.getAthensUid();

		// Needs at least one org id, a non-blank uid and a non-empty username; a username of " "
		// still passes, because only its length is checked.
		if (athensOrgIds == null || athensOrgIds.size() <= 0 || StringUtils.isBlank(athensUid)
				|| athensUserInfo.getGivenAthensUsername() == null || athensUserInfo.getGivenAthensUsername().length() <= 0) {
			return false;
		}
		return true;
	}

	public void checkAuthorisation(AthensUserInfo athensUserInfo, String[] athensResource) throws AthensException {
		
		OpenAthensUserInfo openAthensUserInfo = (OpenAthensUserInfo) athensUserInfo;
		// Reset first so that an earlier true does not survive a failed check.
		openAthensUserInfo.setAuthorised(false);

		if (athensResource.length == 0) {
			String resourceAccessed = openAthensUserInfo.getResourceAccessed();
			// With no resources requested, access depends only on the callback's resource being
			// "BMJ" in any case.
			if (StringUtils.isNotBlank(resourceAccessed) && StringUtils.equalsIgnoreCase(resourceAccessed, "BMJ")) {
				openAthensUserInfo.setAuthorised(true);		
			}
		} else {
			
			List<String> athensEntitlements = openAthensUserInfo.getAthensEntitlements();
			for (String resource : athensResource) {
				// Matching is exact and case-sensitive; entitlements ["a","b"] and resources
				// ["c","b"] authorise through "b".
				if (athensEntitlements.contains(resource)) {
					openAthensUserInfo.setAuthorised(true);
				}
			}
		}	
	}

	public String getAthensLoginUrl() {
		// athensurl "A" and prefix "P" give "A/P/authenticate.html"; a trailing slash on athensurl
		// is not removed.
		return athensurl + "/" + productPrefix + "/authenticate.html";
	}

	@Override
	public String getLogoutUrl() {
		return AUTH_ATHENSAMS_LOGOUT_URI + dspId;
	}

	@Override
	public String getLogoutUrl(String dspId) {
		// The parameter shadows the field, so the caller's DSP id replaces the configured one.
		return AUTH_ATHENSAMS_LOGOUT_URI + dspId;
	}

	public void setAthensurl(String athensurl) {
		this.athensurl = athensurl;
	}

	public void setProductPrefix(String productPrefix) {
		this.productPrefix = productPrefix;
	}

	@Override
	public void setDspId(String dspId) {
		this.dspId = dspId;
	}

}
