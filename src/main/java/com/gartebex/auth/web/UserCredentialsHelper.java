package com.gartebex.auth.web;

import com.gartebex.auth.CredentialSource;
import com.gartebex.auth.UserCredentials;
import com.gartebex.auth.UserSession;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

import sun.net.util.IPAddressUtil;

public class UserCredentialsHelper {
	
	private static final Logger LOG = Logger.getLogger(UserCredentialsHelper.class);
	private LoginCookieManager loginCookieManager;
	@Autowired
	private UserSession userSession;
	// this variable holds the N3 router IP; requests from it carry the
	// real user IP address in the X-Forwarded-For header.
	private String n3RouterIP = "203.0.113.41";
	// this variable names the header holding the real IP address if the hits are
	// coming through the CDN
	private String CDN_HEADER_STRING = "X-BMJ-Original-Req-IP";
	// the addresses of the CDN; only requests from them are read for that header
	private String[] cdnIPs = {};

	/**
	 * Sources are tried in order: request parameters, Basic Authorization header, then the
	 * remember-me cookie. The first that yields credentials wins. Never returns null: an empty
	 * UserCredentials stands in when none is found. An IP lookup failure is only logged, and the
	 * credentials are still returned.
	 */
	public UserCredentials getUserCredentials(HttpServletRequest request) {
		UserCredentials userCredentials = getCredentialsFromRequestParams(request);
		if (userCredentials == null) {
			userCredentials = getCredentialsFromAuthHeader(request);
		}
		if (userCredentials == null) {
			String username = loginCookieManager.getUsernameFromLoginCookie(request);
			String password = loginCookieManager.getPasswordFromLoginCookie(request);
			// The cookie is used only when both username and password are non-blank.
			if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)) {
				userCredentials = new UserCredentials(username, password);
				if (userSession.getCredentialSource() != null) {
					userSession.addCredentialSource(CredentialSource.REMEMBERME);
				}
			}
		}
		if (userCredentials == null) {
			userCredentials = new UserCredentials();
		}
		try {
			if(request.getRemoteAddr()!=null){
				userCredentials.setIpAddress(getIP(request)); //this takes care of IP addresses if they come from N3 or CD Network.
			}
		}
		catch(Exception e) {
			LOG.error("UserCredentials: Unable to set obtain IP address",e);
		}

		return userCredentials;
	}
	//This method checks for the request IP against the n3RouterIP variable and if there's a match,
	//it returns the first valid IP address from the x-forwarded-for header as the real
	//user IP address. Otherwise, for a request from a CDN address, the CDN header is used when it holds a valid IP address.
	public String getIP(HttpServletRequest request) {
		InetAddress inetAddress = null;
		try{
			inetAddress = InetAddress.getByName( request.getRemoteAddr() );
		}
		catch(UnknownHostException e){
			LOG.debug("Unable to obtain user ip address: "+ e.getMessage());
		}
		String ip = inetAddress.getHostAddress();

		if(ip.equalsIgnoreCase(n3RouterIP)) {
			LOG.debug("Request received from N3 Network.");
			String xForwardedForIPs = request.getHeader("X-Forwarded-For");
			LOG.debug("X-Forwarded-For: "+ xForwardedForIPs);
			// Entries are split on a comma plus one space. The first one that is an IPv4 or IPv6
			// literal wins. If none is, the router address is kept.
			String[] ipArray = xForwardedForIPs.split(", ");
			for(String ipAddr: ipArray) {

				if(IPAddressUtil.isIPv4LiteralAddress(ipAddr) || IPAddressUtil.isIPv6LiteralAddress(ipAddr)) {
					ip = ipAddr;
					break;
				}
			}
			LOG.debug("N3 request received from ip: "+ ip);
		}
		else if(ArrayUtils.contains(cdnIPs, ip) && !StringUtils.isBlank(request.getHeader(CDN_HEADER_STRING))) {
			String CDNHeader = request.getHeader(CDN_HEADER_STRING);
			LOG.debug("Request received via CDNetworks.");
			if(IPAddressUtil.isIPv4LiteralAddress(CDNHeader) || IPAddressUtil.isIPv6LiteralAddress(CDNHeader)) {
				ip = CDNHeader;
				LOG.debug("CDNetworks request received from ip: "+ ip);
			}
			else{
				LOG.debug("CDNHeader is not ipV4 or ipv6: "+ CDNHeader);
			}
		}
		else{
			LOG.debug("Request is NOT from N3 Network or CDNetworks. Incoming ip is: "+ip);
		}
		return ip;
	}

	private UserCredentials getCredentialsFromRequestParams(HttpServletRequest request) {
		String username = request.getParameter("username");
		String pwd = request.getParameter("password");
		String hl7Username = request.getParameter("holder.assignedEntity.n");
		String hl7Password = request.getParameter("holder.assignedEntity.certificateText");

		// The username/password pair wins over the HL7 pair. Each pair is used only when both of
		// its values are non-blank.
		if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(pwd)) {
			if (userSession.getCredentialSource() != null) {
				userSession.addCredentialSource(CredentialSource.INDIVIDUAL);
			}
			return new UserCredentials(username, pwd);
		} else if (StringUtils.isNotBlank(hl7Username) && StringUtils.isNotBlank(hl7Password)) {
			if (userSession.getCredentialSource() != null) {
				userSession.addCredentialSource(CredentialSource.INDIVIDUAL);
			}
			return new UserCredentials(hl7Username, hl7Password);
		} else {
			return null;
		}
	}

	private UserCredentials getCredentialsFromAuthHeader(HttpServletRequest request) {
		UserCredentials userCredentials = null;
		String authorisationHeader = request.getHeader("Authorization");
		if (StringUtils.isNotEmpty(authorisationHeader)) {
			userCredentials = decodeCredentials(authorisationHeader);
		}
		return userCredentials;
	}

	private UserCredentials decodeCredentials(final String authorisationHeader) {
		if (!authorisationHeader.toUpperCase().startsWith("BASIC")) {
			return null;
		}
		// substring(5) drops the "Basic" prefix whatever its case. Example: "Basic dXNlcjpwYXNz"
		// decodes to "user:pass", giving user "user" and password "pass".
		final String userpassEncoded = authorisationHeader.substring(5).trim();
		final String userpassDecoded = new String(Base64.decodeBase64(userpassEncoded.getBytes()));
		// split at the first colon only, so the password may itself contain colons
		final String[] userpass = userpassDecoded.split(":", 2);
		// A decoded value with no colon gives null, so credentials then come from the login
		// cookie.
		return userpass.length < 2 ? null : new UserCredentials(userpass[0], userpass[1]);
	}

	public void setLoginCookieManager(LoginCookieManager loginCookieManager) {
		this.loginCookieManager = loginCookieManager;
	}

	public void setN3RouterIP(final String routerIP) {
		this.n3RouterIP = routerIP;
	}

	public void setCdnIPs(final String[] cdnIPs) {
		this.cdnIPs = cdnIPs;
	}
}
