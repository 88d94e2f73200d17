package com.gartebex.openurl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.gartebex.openurl.kev.KEVJournal;
import com.gartebex.openurl.kev.KEVJournal.KEVJOURNAL_MTX;
import com.gartebex.openurl.kev.openurl01.KEVOpenURL01Generator;
import com.gartebex.openurl.kev.openurl01.KEVReferent01;
import com.gartebex.openurl.kev.openurl01.KEVReferrer01;
import com.gartebex.openurl.kev.openurl10.KEVOpenURL10Generator;
import com.gartebex.openurl.kev.openurl10.KEVReferent10;
import com.gartebex.openurl.kev.openurl10.KEVReferrer10;
import com.gartebex.openurl.pubmed.PubMedOpenURLGenerator;
import com.gartebex.pubmed.PubMedESummaryQuery;

import stubs.eutils.EUtilsStandIn;

/** OpenURL links from journal metadata and from a PubMed id. */
public class OpenURLTest {

	/**
	 * Resolver base that starts every expected URL.
	 */
	private static final String RESOLVER = "http://resolver.example/openurl";

	/** W3CDTF date-time, URL-encoded: "Z" or "+hh:mm". */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\dT\\d\\d%3A\\d\\d%3A\\d\\d(Z|(%2B|-)\\d\\d%3A\\d\\d)";

	/**
	 * Gives two ids, two authors and two date values. The second date, added by plain key "date",
	 * replaces the first: both outputs carry only 2009.
	 */
	private static KEVJournal journal() {
		KEVJournal journal = new KEVJournal();
		journal.addId("info:pmid/90000004");
		journal.addId("urn:isbn:0000000000");
		journal.addMetadata(KEVJOURNAL_MTX.genre, "article");
		journal.addMetadata(KEVJOURNAL_MTX.au, "Okafor CN");
		journal.addMetadata(KEVJOURNAL_MTX.au, "Barros PH");
		journal.addMetadata(KEVJOURNAL_MTX.date, "2008");
		journal.addMetadata("date", "2009");
		journal.addMetadata(KEVJOURNAL_MTX.atitle, "Asthma & children");
		return journal;
	}

	@Test
	public void openUrl01FromJournalMetadata() {
		KEVOpenURL01Generator generator = new KEVOpenURL01Generator(RESOLVER);
		generator.setReferent(new KEVReferent01(journal()));
		generator.setReferrer(new KEVReferrer01(BMJSid.BestPractice));
		// Version 0.1 keeps only the pmid id, written without its "info:" prefix and with the ISBN
		// dropped. Spaces become '+' and '&' becomes %26; authors stay repeated in order.
		assertEquals(RESOLVER + "?sid=gartebex.com%3ABestPractice&id=pmid%3A90000004"
				+ "&genre=article&au=Okafor+CN&au=Barros+PH&date=2009&atitle=Asthma+%26+children", generator.generateOpenUrl());
	}

	@Test
	public void openUrl10FromJournalMetadataWithW3cdtfTimes() {
		KEVOpenURL10Generator generator = new KEVOpenURL10Generator(RESOLVER);
		generator.setReferent(new KEVReferent10(journal()));
		generator.setReferrer(new KEVReferrer10(BMJSid.BestPractice));
		// Version 1.0 keeps both ids as rft_id and prefixes each metadata key with "rft.". It also
		// adds url_ver, the context format, rft_val_fmt, rfr_id and ctx_enc.
		assertEquals(RESOLVER + "?url_ver=Z39.88-2004&url_ctx_fmt=info%3Aofi%2Ffmt%3Akev%3Amtx%3Actx&url_tim=TIME"
				+ "&rft_id=info%3Apmid%2F90000004&rft_id=urn%3Aisbn%3A0000000000&rft_val_fmt=info%3Aofi%2Ffmt%3Akev%3Amtx%3Ajournal"
				+ "&rft.genre=article&rft.au=Okafor+CN&rft.au=Barros+PH&rft.date=2009&rft.atitle=Asthma+%26+children"
				+ "&rfr_id=info%3Asid%2Fgartebex.com%3ABestPractice&ctx_enc=info%3Aofi%2Fenc%3AUTF-8&ctx_tim=TIME",
				generator.generateOpenUrl().replaceAll(TIME, "TIME"));
	}

	@Test
	public void pubMedOpenUrlFromAPubMedId() throws Exception {
		// Started before the queries and stopped in the finally block, so the server is stopped
		// even when an assertion fails.
		EUtilsStandIn eutils = new EUtilsStandIn();
		eutils.start();
		try {
			PubMedESummaryQuery summary = new PubMedESummaryQuery();
			summary.setPubMedESummaryURL(eutils.getBaseUrl() + "esummary.fcgi");
			// The version string "0.1" selects the 0.1 form, and the generator gets its article
			// data only from the fetcher set next.
			PubMedOpenURLGenerator generator = new PubMedOpenURLGenerator(RESOLVER, "0.1", "90000004", BMJSid.Learning);
			generator.setPubMedArticleFetcher(summary);
			// From the first author, which has a suffix, come aulast, auinit, auinit1, aufirst and
			// ausuffix. Pages "1234-56" become spage 1234 and an epage of 1256, with its leading
			// digits filled in.
			assertEquals(RESOLVER + "?sid=gartebex.com%3ALearning&id=pmid%3A90000004&genre=article"
					+ "&au=Okafor+CN+Jr&au=Lindqvist+M&au=Barros+PH&aulast=Okafor&auinit=CN&auinit1=C&aufirst=CN&ausuffix=Jr"
					+ "&issn=0000-0019&volume=338&issue=7695&pages=1234-56&spage=1234&epage=1256"
					+ "&jtitle=Gartebex+medical+journal&title=Gartebex+medical+journal&stitle=Gartebex+Med+J"
					+ "&atitle=Inhaled+corticosteroids+for+asthma+in+children%3A+a+cohort+study&date=2009", generator.generateOpenUrl());
			// The same summary query serves a 1.0 generator for another id.
			generator = new PubMedOpenURLGenerator(RESOLVER, "1.0", "90000003", BMJSid.Learning);
			generator.setPubMedArticleFetcher(summary);
			// Here pages "e12-e15" split into spage e12 and epage e15, and the only id is the
			// pmid.
			assertEquals(RESOLVER + "?url_ver=Z39.88-2004&url_ctx_fmt=info%3Aofi%2Ffmt%3Akev%3Amtx%3Actx&url_tim=TIME"
					+ "&rft_id=info%3Apmid%2F90000003&rft_val_fmt=info%3Aofi%2Ffmt%3Akev%3Amtx%3Ajournal&rft.genre=article"
					+ "&rft.au=Haddad+R&rft.aulast=Haddad&rft.auinit=R&rft.auinit1=R&rft.aufirst=R&rft.issn=0000-0027&rft.volume=12"
					+ "&rft.issue=1&rft.pages=e12-e15&rft.spage=e12&rft.epage=e15&rft.jtitle=Respiratory+practice&rft.title=Respiratory+practice"
					+ "&rft.stitle=Resp+Pract&rft.atitle=Exercise+and+asthma+control+in+adults&rft.date=2008"
					+ "&rfr_id=info%3Asid%2Fgartebex.com%3ALearning&ctx_enc=info%3Aofi%2Fenc%3AUTF-8&ctx_tim=TIME",
					generator.generateOpenUrl().replaceAll(TIME, "TIME"));
		} finally {
			eutils.stop();
		}
	}
}
