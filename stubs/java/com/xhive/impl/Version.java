/*
 * Part of the stand-in for the X-Hive client (proprietary, not available): a document's versions,
 * kept in the library's .xhive/NAME.versions folder as ID.xml (content) and ID.properties (date,
 * previous version, check-out mark, metadata as meta.KEY); ids count up from 1.
 */
package com.xhive.impl;

import com.xhive.dom.interfaces.XhiveDocumentIf;
import com.xhive.dom.interfaces.XhiveLibraryChildIf;
import com.xhive.error.XhiveException;
import com.xhive.versioning.interfaces.XhiveVersionIf;
import com.xhive.versioning.interfaces.XhiveVersionSpaceIf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;

final class Version implements XhiveVersionIf {

	/** The stored document the versions belong to. */
	private final DocState doc;
	private final String id;

	private Version(DocState doc, String id) {
		this.doc = doc;
		this.id = id;
	}

	/** The latest version, or null when the document is not versionable. */
	static Version current(DocState doc) {
		int last = last(doc.versions());
		return last == 0 ? null : new Version(doc, String.valueOf(last));
	}

	private static int last(File folder) {
		int last = 0;
		String[] names = folder.list();
		if (names != null) {
			for (String name : names) {
				if (name.matches("[0-9]+\\.properties")) {
					last = Math.max(last, Integer.parseInt(name.substring(0, name.indexOf('.'))));
				}
			}
		}
		return last;
	}

	/** Writes the content and metadata of a document as version id. */
	static void record(DocState content, DocState of, String id, String previous) {
		Dom.write(content.dom, new File(of.versions(), id + ".xml"));
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("date", String.valueOf(System.currentTimeMillis()));
		if (previous != null) {
			properties.put("previous", previous);
		}
		for (Map.Entry<String, String> entry : content.metadata.entrySet()) {
			properties.put("meta." + entry.getKey(), entry.getValue());
		}
		Tx.store(properties, new File(of.versions(), id + ".properties"));
	}

	private Map<String, String> properties() {
		doc.tx.check();
		return Tx.load(new File(doc.versions(), id + ".properties"));
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Date getDate() {
		return new Date(Long.parseLong(properties().get("date")));
	}

	@Override
	public XhiveLibraryChildIf getAsLibraryChild() {
		return getAsDocument();
	}

	/** A detached copy of the version's content and metadata. */
	@Override
	public XhiveDocumentIf getAsDocument() {
		Map<String, String> properties = properties();
		DocState copy = DocState.of(Dom.parse(new File(doc.versions(), id + ".xml")), doc.tx);
		copy.name = doc.name;
		copy.date = new Date(Long.parseLong(properties.get("date")));
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			if (entry.getKey().startsWith("meta.")) {
				copy.metadata.put(entry.getKey().substring(5), entry.getValue());
			}
		}
		return copy.proxy;
	}

	@Override
	public Iterator<XhiveVersionIf> getNextVersions() {
		List<XhiveVersionIf> next = new ArrayList<XhiveVersionIf>();
		for (int i = Integer.parseInt(id) + 1; i <= last(doc.versions()); i++) {
			Version version = new Version(doc, String.valueOf(i));
			if (id.equals(version.properties().get("previous"))) {
				next.add(version);
			}
		}
		return next.iterator();
	}

	@Override
	public XhiveVersionIf getPreviousVersion() {
		String previous = properties().get("previous");
		return previous == null ? null : new Version(doc, previous);
	}

	@Override
	public XhiveVersionSpaceIf getVersionSpace() {
		return new XhiveVersionSpaceIf() {
			@Override
			public XhiveVersionIf getVersionById(String wanted) {
				doc.tx.check();
				boolean known = wanted != null && wanted.matches("[0-9]+")
						&& new File(doc.versions(), wanted + ".properties").isFile();
				return known ? new Version(doc, wanted) : null;
			}

			@Override
			public void remove() {
				doc.tx.checkWritable();
				try {
					FileUtils.deleteDirectory(doc.versions());
				} catch (IOException e) {
					throw new XhiveException(8001, "Cannot remove " + doc.versions(), e);
				}
			}
		};
	}

	@Override
	public void checkOut() {
		doc.tx.checkWritable();
		Map<String, String> properties = properties();
		if (properties.containsKey("checkedOut")) {
			throw new XhiveException(Driver.FAILED, "Version " + id + " of " + doc.name + " is already checked out");
		}
		properties.put("checkedOut", "true");
		Tx.store(properties, new File(doc.versions(), id + ".properties"));
	}

	@Override
	public void checkIn(Document document) {
		doc.tx.checkWritable();
		Map<String, String> properties = properties();
		if (properties.remove("checkedOut") == null) {
			throw new XhiveException(Driver.FAILED, "Version " + id + " of " + doc.name + " is not checked out");
		}
		DocState content = DocState.of((Document) Dom.unwrap(document), doc.tx);
		String next = String.valueOf(last(doc.versions()) + 1);
		record(content, doc, next, id);
		Tx.store(properties, new File(doc.versions(), id + ".properties"));
		doc.replace(Dom.parse(new File(doc.versions(), next + ".xml")), new LinkedHashMap<String, String>(content.metadata));
	}
}
