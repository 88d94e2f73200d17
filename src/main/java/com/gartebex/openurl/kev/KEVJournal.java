package com.gartebex.openurl.kev;

import com.gartebex.openurl.OpenURLConstants;

import java.util.List;

/**
 * KEV Journal is the basic descriptor used for KEV for journal.
 */
public class KEVJournal extends SAP1KEVHolder {

	/**
	 * Options from the Keys allowed into the metadata set for a KEV Journal Context Object.
	 * All valid entries are defined in the NISO spec for KEV for Journals.
	 */
	public static enum KEVJOURNAL_MTX {
		aulast,
		aufirst,
		auinit,
		auinit1,
		auinitm,
		ausuffix,
		au,
		aucorp,
		atitle,
		title,
		jtitle,
		stitle,
		date,
		chron,
		ssn,
		quarter,
		volume,
		part,
		issue,
		spage,
		epage,
		pages,
		artnum,
		issn,
		eissn,
		isbn,
		coden,
		sici,
		genre
	}

	/**
	 * Allowed Genres for KEV Journal.
	 */
	public static enum KEVJOURNAL_MTX_GENRE {
		journal,
		issue,
		article,
		proceeding,
		conference,
		preprint,
		unknown
	}

	public KEVJournal() {
		super();
	}
	
	/**
	 * Overloads with enum keys avoid a bad-key IllegalArgumentException at run time.
	 */
	public void addMetadata(KEVJOURNAL_MTX key, String value) {
		addMetadata(key.name(), value);
	}

	public List<KEV> getMetadataWithKey(KEVJOURNAL_MTX key) {
		return getMetadataWithKey(key.name());
	}
	
	public String getFirstMetadataValueWithKey(KEVJOURNAL_MTX key) {
		return getFirstMetadataValueWithKey(key.name());
	}
	
	/**
	 * Add a piece of journal metadata.
	 * <p>
	 * Any existing value for the key is replaced, except for "au" which may occur several times.
	 * <p>
	 * The key and value may not be null and must be compatible with this context object type.
	 * 
	 * @throws IllegalArgumentException The key is not a valid and defined key for this context object type,
	 * or the genre value is not an allowed genre.
	 */
	public void addMetadata(String key, String value) throws IllegalArgumentException {
		KEVJOURNAL_MTX keyTerm;
		
		// valueOf throws IllegalArgumentException for an unknown key and NullPointerException for
		// a null one; this is what restricts keys to the journal vocabulary.
		keyTerm = KEVJOURNAL_MTX.valueOf(key);
		
		if (keyTerm == KEVJOURNAL_MTX.genre) {
			// Called only to validate: an unknown genre throws IllegalArgumentException and
			// nothing is stored.
			KEVJOURNAL_MTX_GENRE.valueOf(value);
		}

		// Every key except "au" is single-valued, so the old value is removed before the new one
		// is added; adding "au" twice keeps both authors.
		if (keyTerm != KEVJOURNAL_MTX.au) {
			removeMetadata(keyTerm.name());
		}
		
		super.addMetadata(keyTerm.name(), value);
	}

	@Override
	public String getFormat() {
		return OpenURLConstants.INFO_FORMAT_KEVJOURNAL;
	}
}
