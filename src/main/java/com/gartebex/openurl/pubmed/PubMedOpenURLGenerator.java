package com.gartebex.openurl.pubmed;

import com.gartebex.openurl.BMJSid;
import com.gartebex.openurl.OpenURLConstants;
import com.gartebex.openurl.OpenURLGenerator;
import com.gartebex.openurl.kev.KEVJournal;
import com.gartebex.openurl.kev.openurl01.KEVOpenURL01Generator;
import com.gartebex.openurl.kev.openurl01.KEVReferent01;
import com.gartebex.openurl.kev.openurl01.KEVReferrer01;
import com.gartebex.openurl.kev.openurl10.KEVOpenURL10Generator;
import com.gartebex.openurl.kev.openurl10.KEVReferent10;
import com.gartebex.openurl.kev.openurl10.KEVReferrer10;
import com.gartebex.pubmed.PubMedESummaryQuery;
import com.gartebex.pubmed.PubMedException;
import com.gartebex.pubmed.PubMedJournalArticle;
import com.gartebex.pubmed.PubMedJournalArticleFetcher;

import org.apache.log4j.Logger;

public class PubMedOpenURLGenerator extends OpenURLGenerator {

	private static final Logger logger = Logger.getLogger(PubMedOpenURLGenerator.class);
	
	private String pmid;	

	private String version;

	private BMJSid sid;

	// the object that contacts pubmed to fetch records for
	// OpenURL generation.
	private PubMedJournalArticleFetcher pubMedArticleFetcher;


	/**
	 * @param serverAddress
	 *            The address to use for the base of the OpenURL.
	 */
	@Deprecated
	public PubMedOpenURLGenerator(String serverAddress, String version,
			String pmid) {
		// The deprecated constructor defaults the referring service to ClinicalEvidence.
		this(serverAddress, version, pmid, BMJSid.ClinicalEvidence);
	}

	/**
	 * @param serverAddress
	 *            The address to use for the base of the OpenURL.
	 * @param sid  The service doing the referring
	 */
	public PubMedOpenURLGenerator(String serverAddress, String version,
			String pmid, BMJSid sid) {
		super(serverAddress);
		this.pmid = pmid;
		this.sid = sid;
		// check the version is valid
		if (!OpenURLConstants.SUPPORTED_OPENURL_VERSIONS.contains(version)) {
			throw new IllegalArgumentException("Unsupported OpenURL version: " + version);
		}
		this.version = version;
		// The default fetcher queries PubMed ESummary; setPubMedArticleFetcher can swap it, for
		// example in tests.
		pubMedArticleFetcher = new PubMedESummaryQuery();
	}
	
	/**
	 * @see OpenURLGenerator#generateOpenUrl()
	 */
	@Override
	public String generateOpenUrl() {

		String openURL = null;
		// Get the PubMed Document info for our article...
		PubMedJournalArticle pubMedRecord = getPubMedRecord();

		// A fetch failure or missing record yields null rather than an exception, so callers must
		// handle a null URL.
		if (pubMedRecord != null) {

			KEVJournal kevJournal = new PubMedToKevJournalConverter()
					.convert(pubMedRecord);
			// now we know which version we use build the OpenURL generator
			if (version.equals("0.1")) {
				KEVReferent01 referent = new KEVReferent01();
				referent.setMetadataHolder(kevJournal);
				KEVReferrer01 referrer = new KEVReferrer01(sid);
				KEVOpenURL01Generator generator = new KEVOpenURL01Generator(
						getServerAddress());
				generator.setReferent(referent);
				generator.setReferrer(referrer);

				openURL = generator.generateOpenUrl();
			} else if (version.equals("1.0")) {
				// build the OpenURL 1.0 generator here.
				KEVReferent10 referent = new KEVReferent10(kevJournal);
				KEVReferrer10 referrer = new KEVReferrer10(sid);
				KEVOpenURL10Generator generator = new KEVOpenURL10Generator(
						getServerAddress());
				generator.setReferent(referent);
				generator.setReferrer(referrer);

				openURL = generator.generateOpenUrl();
			}
		}

		return openURL;
	}

	/**
	 * Fetch the pubmed record using the stored pmid.
	 * 
	 * @return The PubMed record or null if none found.
	 */
	private PubMedJournalArticle getPubMedRecord() {
			
		PubMedJournalArticle pubMedArticle = null;
		try {						
			// PubMedException is logged and swallowed, giving null; other runtime exceptions still
			// propagate.
			pubMedArticle = pubMedArticleFetcher.getPubMedRecordFromId(pmid);
		} catch (PubMedException e) {
			logger.error("Error fetching PubMed info for OpenURL generation", e);
		}

		return pubMedArticle;
	}

	/*
	 * Allow the actual fetcher of records to change.
	 */
	public void setPubMedArticleFetcher(
			PubMedJournalArticleFetcher pubMedArticleFetcher) {
		this.pubMedArticleFetcher = pubMedArticleFetcher;
	}

}
