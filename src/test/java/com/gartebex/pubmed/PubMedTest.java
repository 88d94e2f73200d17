package com.gartebex.pubmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.gartebex.openurl.BMJSid;
import com.gartebex.openurl.pubmed.PubMedOpenURLGenerator;

import stubs.eutils.EUtilsStandIn;

/** PubMed E-utilities queries against the stand-in, and the offline reader. */
public class PubMedTest {

	private static EUtilsStandIn eutils;
	private static PubMedESearchQuery search;
	private static PubMedESummaryQuery summary;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() throws Exception {
		eutils = new EUtilsStandIn();
		eutils.start();
		search = new PubMedESearchQuery();
		search.setPubMedESearchUrl(eutils.getBaseUrl() + "esearch.fcgi");
		summary = new PubMedESummaryQuery();
		summary.setPubMedESummaryURL(eutils.getBaseUrl() + "esummary.fcgi");
		// Without this the search query could return ids only, not PubMedRecord objects.
		search.setPubMedESummaryQuery(summary);
	}

	@AfterClass
	public static void stopStandIn() {
		eutils.stop();
	}

	private static List<String> ids(List<PubMedRecord> records) {
		List<String> ids = new ArrayList<String>();
		for (PubMedRecord record : records) ids.add(((PubMedJournalArticle) record).getId());
		return ids;
	}

	@Test
	public void searchGivesCountAndIds() throws Exception {
		PubMedESearchResult result = search.getPubMedESearchResult("asthma", false);
		assertEquals(3, result.getCount());
		assertEquals(Arrays.asList("90000004", "90000003", "90000001"), result.getIdList());
		assertNull(result.getHistory());
		// The third argument caps the id list: 2 of the 3 hits.
		assertEquals(Arrays.asList("90000004", "90000003"), search.getPubMedESearchResult("asthma", false, 2).getIdList());
		assertEquals(0, search.getPubMedESearchResult("zebra", false).getCount());
	}

	@Test
	public void searchPlusSummariesKeepsTheTopHit() throws Exception {
		List<PubMedRecord> records = search.getPubMedRecordsFromESearch("children");
		assertEquals(Arrays.asList("90000004", "90000002", "90000001"), ids(records));
		PubMedJournalArticle top = (PubMedJournalArticle) records.get(0);
		assertEquals(Arrays.asList("Okafor CN Jr", "Lindqvist M", "Barros PH"), top.getAuthors());
		assertEquals("1234-56", top.getPages());
		// No hits gives an empty list, not null.
		assertTrue(search.getPubMedRecordsFromESearch("zebra").isEmpty());
	}

	@Test
	public void summariesByIds() throws Exception {
		// Records come back in the order of the requested ids.
		assertEquals(Arrays.asList("90000002", "90000004"), ids(summary.getPubMedRecordsFromIdList(Arrays.asList("90000002", "90000004"))));
		PubMedJournalArticle article = summary.getPubMedRecordFromId("90000003");
		assertEquals("Exercise and asthma control in adults", article.getTitle());
		assertEquals("2008 Jan 2", article.getEPubDate());
		// An unknown id answers null rather than throwing.
		assertNull(summary.getPubMedRecordFromId("12345"));
	}

	@Test
	public void offlineReader() {
		// The reader looks up a file named after the id in this directory, as the test below shows
		// by writing 7.xml for id 7.
		PubMedXMLFileReader reader = new PubMedXMLFileReader("stubs/data/pubmed");
		PubMedJournalArticle article = reader.getPubMedRecordFromId("90000004");
		assertEquals("Gartebex medical journal", article.getFullJournalName());
		assertEquals("2009 Mar 14", article.getPubDate());
		// This file has a print date but no electronic one, so getEPubDate is null.
		assertNull(article.getEPubDate());
		assertEquals(3, article.getAuthors().size());
		assertNull(reader.getPubMedRecordFromId("12345"));
	}

	@Test
	public void readerGivesNullForAFileWithoutRecord() throws Exception {
		// A file that exists but holds no record still gives null, not an exception.
		FileUtils.writeStringToFile(new File(tmp.getRoot(), "7.xml"), "<eSummaryResult/>", "UTF-8");
		assertNull(new PubMedXMLFileReader(tmp.getRoot().getPath()).getPubMedRecordFromId("7"));
	}

	@Test
	public void cdataTextIsKept() {
		PubMedJournalArticle article = new PubMedXMLFileReader("stubs/data/pubmed").getPubMedRecordFromId("90000001");
		// The CDATA title keeps its '&' and angle brackets as literal text.
		assertEquals("Diet & asthma: <Food> diaries of children", article.getTitle());
	}

	@Test
	public void searchWithinHistorySendsQueryKey() throws Exception {
		// true makes the search keep a history. The second search, limited to that history with
		// start 0 and at most 20 ids, returns only the asthma hits that also match "children".
		PubMedHistory history = search.getPubMedESearchResult("asthma", true).getHistory();
		PubMedESearchResult within = search.getPubMedESearchResult("children", history, 0, 20);
		assertEquals(Arrays.asList("90000004", "90000001"), within.getIdList());
	}

	@Test
	public void searchParametersUseHistoryAndQueryKey() throws Exception {
		PubMedESearchParameters params = new PubMedESearchParameters();
		params.setTerm("asthma");
		params.setUseHistory(true);
		PubMedXMLParser parser = new PubMedXMLParser();
		String url = eutils.getBaseUrl() + "esearch.fcgi";
		// The same history request built by hand: the parameters go to the connector as the query,
		// and the parser reads the history from the returned XML.
		PubMedHistory history = parser.parsePubMedESearchXML(new CommonsHttpConnector().executeXmlHttpRequest(url, params.getParameters()).getDocument()).getHistory();
		assertNotNull(history);
		params.setTerm("children");
		params.setHistory(history);
		// Changing the term and setting the history restricts the search to the earlier results,
		// giving 2.
		PubMedESearchResult within = parser.parsePubMedESearchXML(new CommonsHttpConnector().executeXmlHttpRequest(url, params.getParameters()).getDocument());
		assertEquals(2, within.getCount());
	}

	@Test
	public void nonOkAnswerIsAnError() throws Exception {
		PubMedESummaryQuery broken = new PubMedESummaryQuery();
		broken.setPubMedESummaryURL(eutils.getBaseUrl() + "nosuch.fcgi");
		try {
			broken.getPubMedRecordFromId("90000004");
			fail();
		} catch (PubMedException e) {
			assertEquals("The HTTP request failed with status 404", e.getMessage());
		}
		PubMedOpenURLGenerator generator = new PubMedOpenURLGenerator("http://resolver.example/", "0.1", "90000004", BMJSid.Learning);
		generator.setPubMedArticleFetcher(broken);
		// The generator over the failing fetcher answers null instead of throwing.
		assertNull(generator.generateOpenUrl());
	}

	/** One query, so one connector, used on several threads at once. */
	@Test
	public void summariesFetchedOnSeveralThreads() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<?>> fetches = new ArrayList<Future<?>>();
		for (int i = 0; i < 4; i++) {
			// Four tasks each fetch the same record 10 times. The lambda returns null so it is a
			// Callable, and get() below rethrows any assertion failure.
			fetches.add(threads.submit(() -> {
				for (int j = 0; j < 10; j++) {
					assertEquals("2008 Jan 2", summary.getPubMedRecordFromId("90000003").getEPubDate());
				}
				return null;
			}));
		}
		for (Future<?> fetch : fetches) {
			fetch.get();
		}
		threads.shutdown();
	}
}
