package com.gartebex.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.gartebex.example.ExampleWebApp;

/** Log4j start-up and the audit filter in the example web app: its log4j.xml writes target/example.log and target/audit.log. */
public class LoggingTest {

	@Test
	public void loggingIsConfiguredFromTheServlet() throws Exception {
		assertEquals(200, ExampleWebApp.get("/index.html").status);
		String log = FileUtils.readFileToString(new File("target/example.log"), "UTF-8");
		assertTrue(log, log.contains("com.gartebex.logging.servlet.LoggingInitServlet - Log4j initialized"));
	}

	@Test
	public void auditedResponseBodyGoesToTheAuditLog() throws Exception {
		// The value's CR and LF each appear as an underscore in the audit entry ("auditor__1"), so
		// the value stays on one line.
		ExampleWebApp.Response response = ExampleWebApp.get("/index.html", "audituser", "auditor\r\n1");
		assertEquals(200, response.status);
		assertTrue(response.body.contains("gartebex example web app"));
		// the filter logs after the body has gone out to the client
		String expected = "AUDIT: \nauditor__1\n/index.html\n" + response.body;
		String audit = "";
		// The entry is written after the response, so poll up to 50 times at 100 ms, about five
		// seconds, before failing.
		for (int i = 0; i < 50 && !audit.contains(expected); i++) {
			Thread.sleep(100);
			audit = FileUtils.readFileToString(new File("target/audit.log"), "UTF-8");
		}
		assertTrue(audit, audit.contains(expected));
	}
}
