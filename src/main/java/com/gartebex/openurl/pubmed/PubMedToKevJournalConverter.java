/*
 * Maps a fetched PubMed journal article onto KEV journal metadata. convert adds a PubMed
 * identifier and genre article, then copies each non-null field, sending pages, authors and dates
 * through helpers that derive extra keys. Absent fields are skipped, so the holder carries only
 * what the article supplied. Values go in as given, apart from the year cut, the page expansion
 * and the author split.
 */
package com.gartebex.openurl.pubmed;

import com.gartebex.openurl.OpenURLConstants;
import com.gartebex.openurl.kev.KEVJournal;
import com.gartebex.openurl.kev.KEVJournal.KEVJOURNAL_MTX;
import com.gartebex.openurl.kev.KEVJournal.KEVJOURNAL_MTX_GENRE;
import com.gartebex.pubmed.PubMedJournalArticle;

import java.util.List;

/**
 * Utility class that takes a PubMedJournalArticle object and returns a
 * KEVJournal instance.
 * 
 */
public class PubMedToKevJournalConverter {

        public KEVJournal convert(PubMedJournalArticle article) {

                // A fresh holder is made on each call, so one converter can be reused across
                // articles.
                KEVJournal journal = new KEVJournal();

                // The id is stored with the PubMed namespace prefix in front of it, not bare.
                if (article.getId() != null) {
                        journal.addId(OpenURLConstants.INFO_NAMESPACE_PUBMEDID
                                        + article.getId());
                }

                // The genre is always article, whatever kind of PubMed record this is.
                journal.addMetadata(KEVJOURNAL_MTX.genre,
                                KEVJOURNAL_MTX_GENRE.article.name());

                // An empty list is skipped as well as null, because addAuthorInfo reads the first
                // element unconditionally.
                if (article.getAuthors() != null && article.getAuthors().size() > 0) {
                        addAuthorInfo(article.getAuthors(), journal);
                }

                if (article.getIssn() != null) {
                        journal.addMetadata(KEVJOURNAL_MTX.issn, article.getIssn());
                }

                if (article.getEissn() != null) {
                        journal.addMetadata(KEVJOURNAL_MTX.eissn, article.getEissn());
                }

                if (article.getVolume() != null) {
                        journal.addMetadata(KEVJOURNAL_MTX.volume, article.getVolume());
                }

                if (article.getIssue() != null) {
                        journal.addMetadata(KEVJOURNAL_MTX.issue, article.getIssue());
                }

                if (article.getPages() != null) {
                        addPagesInfo(journal, article.getPages());
                }

                // The full journal name fills both jtitle and title.
                if (article.getFullJournalName() != null) {
                        journal.addMetadata(KEVJOURNAL_MTX.jtitle, article
                                        .getFullJournalName());
                        journal.addMetadata(KEVJOURNAL_MTX.title, article
                                        .getFullJournalName());
                }

                if (article.getSource() != null) {
                        journal.addMetadata(KEVJOURNAL_MTX.stitle, article.getSource());
                }

                if (article.getTitle() != null) {
                        journal.addMetadata(KEVJOURNAL_MTX.atitle, article.getTitle());
                }

                // Called only when at least one date is present, which addDateInfo relies on,
                // since it dereferences whichever date it picks.
                if (article.getPubDate() != null
                                || article.getEPubDate() != null) {
                        addDateInfo(journal, article.getPubDate(), article
                                        .getEPubDate());
                }

                return journal;

        }

        /**
         * Used to get date info from PubDate or EPubDate. If both exist
         * PubDate is used.
         * 
         * @param journal
         * @param pubDate
         * @param ePubDate
         */
        protected void addDateInfo(KEVJournal journal, String pubDate,
                        String ePubDate) {
                // PubDate wins when both exist, and rawDate is non-null because convert checks
                // that at least one is set.
                String rawDate = (pubDate != null ? pubDate : ePubDate);
                String year = null;

                // Only the leading four digits are kept: "2004 Mar 1" gives date 2004, while a
                // date that does not start with four digits adds no date at all.
                if (rawDate.matches("^\\d\\d\\d\\d.*")) {
                        year = rawDate.substring(0, 4);
                }

                if (year != null) {
                        journal.addMetadata(KEVJOURNAL_MTX.date, year);
                }
        }

        /**
         * used to add page info to a KEVJournal object.
         * 
         * @param journal
         * @param pages
         */
        protected void addPagesInfo(KEVJournal journal, String pages) {
                // The raw range is stored unchanged before splitting, so pages keeps forms like
                // 100-1 even when epage is expanded.
                journal.addMetadata(KEVJOURNAL_MTX.pages, pages);

                // Split on hyphens; "-5" yields an empty first piece, so neither spage nor epage
                // is added.
                String[] pieces = pages.split("-");
                if (pieces.length >= 1) {
                        String spage = pieces[0];
                        if (spage.length() > 0) {
                                // spage is added whenever the first piece is non-empty, even for a
                                // single page with no hyphen, such as 215.
                                journal.addMetadata(KEVJOURNAL_MTX.spage, spage);
                                if (pieces.length > 1) {
                                String epage = pieces[1];
                                // A shorter end page borrows the missing leading digits of the
                                // start page: 100-1 gives epage 101, and 1234-56 gives 1256.
                                if (epage.length() < spage.length()) {// e.g. 100-1
                                        // prepend
                                        // the
                                        // difference
                                        // to 1
                                        epage = spage.substring(0, spage.length()
                                                        - epage.length())
                                                        + epage;
                                }
                                // numeric end pages are only added when after the start page
                                try {
                                        int spageInt = Integer.parseInt(spage);
                                        int epageInt = Integer.parseInt(epage);
                                        // Numeric end pages equal to or below the start page, such
                                        // as 5-5 or 120-110, are dropped.
                                        if (epageInt > spageInt) {
                                                journal.addMetadata(KEVJOURNAL_MTX.epage, epage);
                                        }
                                } catch (NumberFormatException e) {
                                        // Non-numeric pieces such as e12-e15 keep the end page
                                        // without any ordering check.
                                        journal.addMetadata(KEVJOURNAL_MTX.epage, epage);
                                }

                                }
                        }
                }
        }

        /**
         * Used to add author related info to a KEVJournal Object.
         * 
         * @param authors
         * @param journal
         */
        protected void addAuthorInfo(List<String> authors, KEVJournal journal) {
                //add them all as authors.
                for(String author : authors) {
                        // Each author string is added under au, in list order.
                        journal.addMetadata(KEVJOURNAL_MTX.au, author);
                }

                //add the first author to the authorlast, firstinitial etc
                String firstAuthor = authors.get(0);
                // The first author is split on runs of spaces and taken as surname first: "Smith JA
                // Jr" gives aulast Smith, auinit JA, auinit1 J, aufirst JA, ausuffix Jr.
                String[] pieces = firstAuthor.split(" +");
                if (pieces.length > 0) {
                        // The first word is taken as the surname, so a single-word author such as
                        // a group name sets only aulast.
                        journal.addMetadata(KEVJOURNAL_MTX.aulast, pieces[0]);
                        if (pieces.length > 1) {
                                journal.addMetadata(KEVJOURNAL_MTX.auinit,
                                                pieces[1]);
                                journal.addMetadata(KEVJOURNAL_MTX.auinit1, pieces[1]
                                                .substring(0, 1));
                                journal.addMetadata(KEVJOURNAL_MTX.aufirst, pieces[1]);

                                // Any words after the third are ignored.
                                if (pieces.length > 2) {
                                        journal.addMetadata(KEVJOURNAL_MTX.ausuffix,
                                                        pieces[2]);
                                }
                        }
                }
        }

}
