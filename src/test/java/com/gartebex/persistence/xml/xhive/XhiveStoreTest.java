/*
 * Runs XhiveDao, pooled X-Hive sessions, session invalidation and data source failover against
 * copies of the example X-Hive data. The copies live in a temporary folder, so each test changes
 * only its own data. The helpers build one chain: location copies the data, pool wraps a data
 * source in an XhiveSessionFactory inside a GenericObjectPool with testOnBorrow, and manager puts
 * an XhiveSessionManager over that pool. The provider helper puts several BasicXhiveDataSource
 * locations under a FailoverDataSourceProvider. Sessions are borrowed through a manager and handed
 * back by closeSession.
 */
package com.gartebex.persistence.xml.xhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.gartebex.email.AdminEmailer;
import com.gartebex.example.ExampleWebApp;
import com.gartebex.persistence.failover.FailoverDataSourceListExhaustedException;
import com.gartebex.persistence.failover.FailoverDataSourceProvider;
import com.gartebex.persistence.xml.xquery.XQuery;
import com.icegreen.greenmail.util.GreenMail;
import com.xhive.dom.interfaces.XhiveDocumentIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jakarta.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.ls.LSInput;

/** The X-Hive store as a caller's code uses it, on copies of the example web app's X-Hive data. */
public class XhiveStoreTest {

	/**
	 * A new folder for every test, deleted after it.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Each name gives a separate copy, so tests and failover steps can delete or change one copy
	 * without touching another.
	 */
	private String location(String name) throws Exception {
		File copy = new File(temp.getRoot(), name);
		FileUtils.copyDirectory(new File("example/data/xhive/one"), copy);
		return copy.getPath();
	}

	/**
	 * Every session the factory makes opens database "content" with these credentials;
	 * testOnBorrow makes the pool validate a session before lending it.
	 */
	private GenericObjectPool pool(XhiveDataSource source) {
		XhiveSessionFactory factory = new XhiveSessionFactory();
		factory.setXhiveDataSource(source);
		factory.setUsername("Administrator");
		factory.setPassword("xhive");
		factory.setDatabaseName("content");
		GenericObjectPool pool = new GenericObjectPool(factory);
		pool.setTestOnBorrow(true);
		return pool;
	}

	private GenericObjectPool pool(String location) {
		BasicXhiveDataSource source = new BasicXhiveDataSource(location, 10, 1000);
		// The source is initialised here, before the pool can ask it for sessions.
		source.initialise();
		return pool(source);
	}

	private XhiveSessionManager manager(GenericObjectPool pool, boolean readOnly) throws Exception {
		XhiveSessionManager manager = new XhiveSessionManager(readOnly);
		manager.setXhiveSessionPool(pool);
		return manager;
	}

	private XhiveLibraryIf articles(XhiveSessionManager manager) {
		// Looked up on the manager's current session, so each call uses whatever session that
		// manager holds.
		return (XhiveLibraryIf) manager.getSession().getDatabase().getRoot().getByPath("articles");
	}

	private FailoverDataSourceProvider<XhiveDataSource> provider(String... locations) {
		List<XhiveDataSource> sources = new ArrayList<XhiveDataSource>();
		for (String location : locations) {
			sources.add(new BasicXhiveDataSource(location, 10, 1000));
		}
		FailoverDataSourceProvider<XhiveDataSource> provider = new FailoverDataSourceProvider<XhiveDataSource>(sources);
		// One retry, a 1 ms retry delay and no switch delay keep the failover test fast.
		provider.setNumberOfRetries(1);
		provider.setRetryDelayMillis(1);
		provider.setSwitchDelayTimeMillis(0);
		return provider;
	}

	@Test
	public void daoQueriesLibraryAndDocumentWithBoundVariable() throws Exception {
		XhiveSessionManager manager = manager(pool(location("a")), true);
		XhiveDao dao = new XhiveDao();
		dao.setXhiveSessionManager(manager);

		// Runs over every document in the library; only the 2010 article matches.
		XQuery of2010 = new XQuery("//article[year = 2010]/title/text()");
		assertEquals("Walking and heart health", dao.executeXQueryOnLibrary(of2010, "/articles").getTextContent());
		// The second argument declares the external variable, and the map below binds it to "a1".
		XQuery byId = new XQuery("/article[@id = $id]/title/text()", "declare variable $id external;");
		Map<String, String> a1 = Collections.singletonMap("id", "a1");
		assertEquals("Screening for raised blood pressure",
				dao.executeXQueryOnDocumentWithParameters(byId, "articles", "a1.xml", a1).getTextContent());
		// no match answers null, as executeXQuery does, not the empty <xquery-result/>
		assertNull(dao.executeXQueryOnDocumentWithParameters(byId, "articles", "a2.xml", a1));
		try {
			// A missing document and a missing library each raise their own exception type.
			dao.executeXQueryOnDocument(of2010, "articles", "a9.xml");
			fail();
		} catch (XhiveDocumentNotFoundException expected) {
		}
		try {
			dao.executeXQueryOnLibrary(of2010, "/journals");
			fail();
		} catch (XhiveLibraryNotFoundException expected) {
		}
		// Hands the session back to the pool.
		manager.closeSession();
	}

	/**
	 * Parses a string into a document with the library's LSParser, names it and appends it to
	 * articles. The three articles(...) calls all go through the same manager.
	 */
	private void store(XhiveSessionManager manager, String name) {
		LSInput input = articles(manager).createLSInput();
		input.setStringData("<article id='" + name + "'/>");
		XhiveDocumentIf document = (XhiveDocumentIf) articles(manager).createLSParser().parse(input);
		document.setName(name);
		articles(manager).appendChild(document);
	}

	@Test
	public void pooledSessionCommitsAndInvalidatedOneRollsBack() throws Exception {
		GenericObjectPool pool = pool(location("a"));
		XhiveSessionManager writer = manager(pool, false);
		// Closing the writer's session makes "kept" visible to the later reader.
		store(writer, "kept");
		writer.closeSession();

		XhiveSessionManager failing = manager(pool, false);
		store(failing, "dropped");
		XhiveSessionInvalidator invalidator = new XhiveSessionInvalidator();
		invalidator.setSessionManager(failing);
		// afterCompletion with an exception invalidates the session, so the work done through it
		// is rolled back: the reader below finds no "dropped".
		invalidator.afterCompletion(null, null, null, new IllegalStateException("handler failed"));
		failing.closeSession();

		XhiveSessionManager reader = manager(pool, true);
		assertNotNull(articles(reader).get("kept"));
		assertNull(articles(reader).get("dropped"));
		reader.closeSession();
		// After three sequential borrows only one idle session is left in the pool.
		assertEquals(1, pool.getNumIdle());
	}

	@Test
	public void secondCloseIsRefusedAndLeavesThePoolAsItWas() throws Exception {
		GenericObjectPool pool = pool(location("a"));
		XhiveSessionManager manager = manager(pool, true);
		manager.closeSession();
		try {
			// A second close on the same manager throws IllegalStateException and does not return
			// the session twice. Afterwards the pool has no active and one idle session.
			manager.closeSession();
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals(0, pool.getNumActive());
		assertEquals(1, pool.getNumIdle());
	}

	@Test
	public void failsOverWhenFirstLocationIsMissingAtStartOrDisappears() throws Exception {
		// The SMTP server bean from the example web app receives the failover mail sent by
		// AdminEmailer.
		GreenMail smtp = (GreenMail) ExampleWebApp.bean("smtpServer");
		AdminEmailer emailer = new AdminEmailer();
		emailer.setMailSmtpServer("127.0.0.1");
		emailer.setMailFrom("store@example.org");
		emailer.setMailTo("admin@failover.example.org");
		// The first location does not exist, so initialise moves to index 1. It sends exactly one
		// mail with the failed-over subject.
		FailoverDataSourceProvider<XhiveDataSource> atStart = provider(temp.getRoot() + "/missing", location("b"));
		atStart.setEmailer(emailer);
		atStart.initialise();
		assertEquals(1, atStart.getDataSourceInUse());
		MimeMessage[] mails = smtp.getReceivedMessagesForDomain("failover.example.org");
		assertEquals(1, mails.length);
		assertEquals("DATA SOURCE FAILED OVER", mails[0].getSubject());

		String first = location("c");
		String second = location("d");
		// Two fresh copies for a provider that starts on a working first location;
		// FailoverXhiveDataSource gets its current source from it.
		FailoverDataSourceProvider<XhiveDataSource> running = provider(first, second);
		running.initialise();
		FailoverXhiveDataSource source = new FailoverXhiveDataSource();
		source.setDataSourceProvider(running);
		GenericObjectPool pool = pool(source);
		// A borrow and close opens a session on the first source, which stays in use at index 0.
		manager(pool, true).closeSession();
		assertEquals(0, running.getDataSourceInUse());

		// With the first copy deleted, the next borrow moves the provider to index 1, where a1.xml
		// is still found.
		FileUtils.deleteDirectory(new File(first));
		XhiveSessionManager manager = manager(pool, true);
		assertEquals(1, running.getDataSourceInUse());
		assertNotNull(articles(manager).get("a1.xml"));
		manager.closeSession();

		// With both copies gone, a borrow throws FailoverDataSourceListExhaustedException.
		FileUtils.deleteDirectory(new File(second));
		try {
			manager(pool, true);
			fail();
		} catch (FailoverDataSourceListExhaustedException expected) {
		}
	}
}
