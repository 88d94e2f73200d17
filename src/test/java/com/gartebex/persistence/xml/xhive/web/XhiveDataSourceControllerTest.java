/*
 * Requests the example web app's X-Hive data source admin page and checks its statistics and which
 * location it marks as in use. The switchTo parameter then changes the data source, first to the
 * second source and then back. The provider bean read from the app follows each switch in
 * getDataSourceInUse.
 */
package com.gartebex.persistence.xml.xhive.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartebex.example.ExampleWebApp;
import com.gartebex.example.ExampleWebApp.Response;
import com.gartebex.persistence.failover.FailoverDataSourceProvider;
import com.gartebex.persistence.xml.xhive.BasicXhiveDataSource;
import com.xhive.XhiveDriverFactory;

import org.junit.Test;

/** X-Hive data source admin page of the example web app. */
public class XhiveDataSourceControllerTest {

	private static final String PAGE = "/admin/xhive-data-source.html";

	@Test
	public void showsStatisticsAndSwitchesDataSource() throws Exception {
		FailoverDataSourceProvider<?> provider = (FailoverDataSourceProvider<?>) ExampleWebApp.bean("xhiveDataSourceProvider");
		BasicXhiveDataSource first = (BasicXhiveDataSource) provider.getDataSourceList().get(0);
		Response page = ExampleWebApp.get(PAGE);
		assertEquals(200, page.status);
		assertTrue(page.body, page.body.contains("cache pages: 100"));
		// The first source's location cell is followed directly by the "in use" cell.
		assertTrue(page.body.contains(first.getLocation() + "</td>\n<td>in use"));

		// switchTo takes a 0-based index, while the page message counts from 1: index 1 reads
		// "switched to 2".
		Response switched = ExampleWebApp.get(PAGE, "switchTo", "1");
		assertTrue(switched.body, switched.body.contains("Data source switched to 2"));
		assertEquals(1, provider.getDataSourceInUse());
		// After the switch, the X-Hive driver for the first location is no longer initialized.
		assertFalse(XhiveDriverFactory.getDriver(first.getLocation()).isInitialized());

		assertTrue(ExampleWebApp.get(PAGE, "switchTo", "0").body.contains("Data source switched to 1"));
		assertEquals(0, provider.getDataSourceInUse());
	}
}
