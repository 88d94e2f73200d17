/*
 * Part of the stand-in for the X-Hive client (proprietary, not available): a document with its
 * name, library, metadata and, for a version's copy, the version date.
 */
package com.xhive.impl;

import com.xhive.dom.interfaces.XhiveDocumentIf;
import com.xhive.dom.interfaces.XhiveNodeIf;
import com.xhive.dom.interfaces.XhiveTreeWalkerIf;
import com.xhive.error.XhiveException;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

final class DocState {

	private static final String KEY = DocState.class.getName();

	Tx tx;
	Document dom;
	/** Path of the library holding the document, or null while it is in none. */
	String library;
	String name;
	Map<String, String> metadata = new LinkedHashMap<String, String>();
	/** Set on a version's copy. */
	Date date;
	final XhiveDocumentIf proxy;
	private String savedXml;
	private Map<String, String> savedMetadata;

	private DocState(Document dom, Tx tx) {
		this.dom = dom;
		this.tx = tx;
		proxy = (XhiveDocumentIf) Dom.proxy(new DomHandler(null, tx, this), XhiveDocumentIf.class);
	}

	static DocState of(Document dom, Tx tx) {
		DocState doc = (DocState) dom.getUserData(KEY);
		if (doc == null) {
			doc = new DocState(dom, tx);
			dom.setUserData(KEY, doc, null);
		}
		return doc;
	}

	String key() {
		return library + "/" + name;
	}

	/** Notes the stored state, against which flush() finds changes. */
	void saved() {
		if (!tx.readOnly) {
			savedXml = Dom.toXml(dom);
			savedMetadata = new LinkedHashMap<String, String>(metadata);
		}
	}

	void store() {
		Dom.write(dom, tx.file(library, name));
		Tx.store(metadata, tx.meta(library, name));
		saved();
	}

	void flush() {
		if (library != null && (!Dom.toXml(dom).equals(savedXml) || !metadata.equals(savedMetadata))) {
			store();
		}
	}

	/** Takes new content (a check-in) and stores it. */
	void replace(Document content, Map<String, String> newMetadata) {
		dom.setUserData(KEY, null, null);
		dom = content;
		dom.setUserData(KEY, this, null);
		metadata = newMetadata;
		store();
	}

	File versions() {
		return tx.versions(library, name);
	}

	Object call(String method, Object[] args) {
		if (method.equals("getName")) {
			return name;
		} else if (method.equals("setName")) {
			if (library != null) {
				throw new XhiveException(Driver.FAILED, "Renaming a stored document is not supported by the stand-in");
			}
			name = (String) args[0];
			return null;
		} else if (method.equals("getFullPath")) {
			return library == null ? null : Library.fullPath(library + "/" + name);
		} else if (method.equals("getOwnerLibrary")) {
			return library == null ? null : tx.library(library);
		} else if (method.equals("getLastModified")) {
			if (date != null || library == null) {
				return date;
			}
			tx.check();
			return new Date(tx.file(library, name).lastModified());
		} else if (method.equals("getMetadata")) {
			return metadata;
		} else if (method.equals("makeVersionable")) {
			if (library == null) {
				throw new XhiveException(Driver.FAILED, "Only a document in a library can be made versionable");
			}
			tx.checkWritable();
			if (!versions().isDirectory()) {
				Version.record(this, this, "1", null);
			}
			return null;
		} else if (method.equals("getXhiveVersion")) {
			if (library == null) {
				return null;
			}
			tx.check();
			return Version.current(this);
		} else if (method.equals("getElementsByTagNameWalker")) {
			final String tag = (String) args[0];
			return new XhiveTreeWalkerIf() {
				@Override
				public XhiveNodeIf firstNode() {
					return (XhiveNodeIf) Dom.wrap(dom.getElementsByTagName(tag).item(0), Node.class, tx);
				}
			};
		}
		throw new XhiveException(Driver.FAILED, method + " is not supported on a document by the stand-in");
	}
}
