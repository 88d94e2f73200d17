/*
 * Unit-tests how UserCredentialsHelper picks a client IP from a mocked request whose remote
 * address is stubbed to one fixed value. The cases show that the first valid entry in
 * X-Forwarded-For wins and that "unknown" entries are skipped. The remote address is used when the
 * header is empty or has no valid entry. A separate original-request IP header is honoured only
 * when the remote address is registered with setCdnIPs.
 */
package com.gartebex.tests.auth;

import com.gartebex.auth.web.UserCredentialsHelper;

import javax.servlet.http.HttpServletRequest;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class UserCredentialsHelperTest  {

	private UserCredentialsHelper userCredentialsHelper;
	private HttpServletRequest request;

	@Before
	public void setUp() throws Exception {
		userCredentialsHelper = new UserCredentialsHelper();
		
		request = Mockito.mock(HttpServletRequest.class);
		// This stubbed remote address is the expected fallback in every case that rejects the
		// header.
		Mockito.stub(request.getRemoteAddr()).toReturn("203.0.113.41");
	}

	@Test
	public void testGetIPNullHeader() {
		String sampleHeader = "";
		Mockito.stub(request.getHeader("X-Forwarded-For")).toReturn(sampleHeader);

		String ip = userCredentialsHelper.getIP(request);
		Assert.assertEquals("203.0.113.41", ip);
	}

	@Test
	public void testGetIPValidHeaderSingleForwardedIP() {
		String sampleHeader = "10.10.10.10";
		Mockito.stub(request.getHeader("X-Forwarded-For")).toReturn(sampleHeader);

		String ip = userCredentialsHelper.getIP(request);
		Assert.assertEquals("10.10.10.10", ip);
	}

	@Test
	public void testGetIPInValidHeaderSingleForwardedIP() {
		// A non-numeric octet makes the only entry invalid, so the fallback is returned.
		String sampleHeader = "10a.10.10.10";
		Mockito.stub(request.getHeader("X-Forwarded-For")).toReturn(sampleHeader);

		String ip = userCredentialsHelper.getIP(request);
		Assert.assertEquals("203.0.113.41", ip);
	}

	@Test
	public void testGetIPValidHeaderMultipleForwardedIP() {
		// With two valid entries, the first one listed is returned.
		String sampleHeader = "10.10.10.10, 20.20.20.20";
		Mockito.stub(request.getHeader("X-Forwarded-For")).toReturn(sampleHeader);

		String ip = userCredentialsHelper.getIP(request);
		Assert.assertEquals("10.10.10.10", ip);
	}

	@Test
	public void testGetIPWithSingleUnknown() {
		String sampleHeader = "unknown";
		Mockito.stub(request.getHeader("X-Forwarded-For")).toReturn(sampleHeader);

		String ip = userCredentialsHelper.getIP(request);
		Assert.assertEquals("203.0.113.41", ip);
	}

	@Test
	public void testGetIPWithUnknownAndValidIP() {
		// The "unknown" entry is skipped and the next entry, which is valid, is taken.
		String sampleHeader = "unknown, 10.10.10.10";
		Mockito.stub(request.getHeader("X-Forwarded-For")).toReturn(sampleHeader);

		String ip = userCredentialsHelper.getIP(request);
		Assert.assertEquals("10.10.10.10", ip);
	}

	@Test
	public void testGetIPCdnHeaderOnlyFromCdn() {
		// Overrides the remote address so that it can be registered as a CDN address later in this
		// test.
		Mockito.stub(request.getRemoteAddr()).toReturn("198.51.100.7");
		Mockito.stub(request.getHeader("X-BMJ-Original-Req-IP")).toReturn("10.10.10.10");
		// Before any CDN addresses are set, the original-request header is ignored and the remote
		// address is returned.
		Assert.assertEquals("198.51.100.7", userCredentialsHelper.getIP(request));
		// Once the remote address is registered as a CDN address, the header value is returned
		// instead.
		userCredentialsHelper.setCdnIPs(new String[] { "198.51.100.7" });
		Assert.assertEquals("10.10.10.10", userCredentialsHelper.getIP(request));
	}

	@Test
	public void testGetIPWithUnknownAndInvalidIP() {
		// Neither entry is usable ("unknown" and a malformed address), so the remote address is
		// returned.
		String sampleHeader = "unknown, 10x.10.10.10";
		Mockito.stub(request.getHeader("X-Forwarded-For")).toReturn(sampleHeader);

		String ip = userCredentialsHelper.getIP(request);
		Assert.assertEquals("203.0.113.41", ip);
	}

}
