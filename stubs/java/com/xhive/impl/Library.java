/*
 * Part of the stand-in for the X-Hive client (proprietary, not available): a library, which is a
 * folder of the transaction's copy of the database ("" is the root library).
 */
package com.xhive.impl;

import com.xhive.dom.interfaces.XhiveLibraryChildIf;
import com.xhive.error.XhiveException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;

final class Library implements InvocationHandler {

	/** Not a W3C node type: a library is neither a document nor an element. */
	private static final short LIBRARY_NODE = 101;

	private final Tx tx;
	private final String path;

	Library(Tx tx, String path) {
		this.tx = tx;
		this.path = path;
	}

	static String fullPath(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}

	private File folder() {
		return tx.file(path, "");
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) {
				Object other = Dom.unwrap(args[0]);
				return other instanceof Library && ((Library) other).tx == tx && ((Library) other).path.equals(path);
			}
			return name.equals("hashCode") ? path.hashCode() : "X-Hive library " + fullPath(path);
		}
		tx.check();
		if (name.equals("get")) {
			return get((String) args[0]);
		} else if (name.equals("getByPath")) {
			Object child = proxy;
			for (String part : ((String) args[0]).split("/")) {
				if (part.length() > 0) {
					Object handler = child == null ? null : Proxy.getInvocationHandler(child);
					child = handler instanceof Library ? ((Library) handler).get(part) : null;
				}
			}
			return child;
		} else if (name.equals("getChildren")) {
			return children();
		} else if (name.equals("createLSParser")) {
			return Dom.wrap(Dom.parser(), org.w3c.dom.ls.LSParser.class, tx);
		} else if (name.equals("createLSInput")) {
			return Dom.LS.createLSInput();
		} else if (name.equals("createLSSerializer")) {
			return Dom.LS.createLSSerializer();
		} else if (name.equals("appendChild")) {
			return append(args[0]);
		} else if (name.equals("removeChild")) {
			return remove(args[0]);
		} else if (name.equals("getName")) {
			return path.substring(path.lastIndexOf('/') + 1);
		} else if (name.equals("getFullPath")) {
			return fullPath(path);
		} else if (name.equals("getNodeType")) {
			return LIBRARY_NODE;
		} else if (name.equals("executeXQuery")) {
			return new Query(tx, this, (String) args[0]).execute();
		} else if (name.equals("createXQuery")) {
			return new Query(tx, this, (String) args[0]);
		}
		// Every method not matched above ends here, so Node calls such as getParentNode or
		// getFirstChild fail in this stub, whereas an X-Hive library is itself a DOM node and
		// answers them.
		throw new XhiveException(Driver.FAILED, name + " is not supported on a library by the stand-in");
	}

	XhiveLibraryChildIf get(String name) {
		if (!Tx.isName(name)) {
			return null;
		}
		File file = tx.file(path, name);
		if (file.isDirectory()) {
			return tx.library(path.length() == 0 ? name : path + "/" + name);
		}
		return file.isFile() ? tx.load(path, name).proxy : null;
	}

	private List<XhiveLibraryChildIf> children() {
		List<XhiveLibraryChildIf> children = new ArrayList<XhiveLibraryChildIf>();
		String[] names = folder().list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				XhiveLibraryChildIf child = get(name);
				if (child != null) {
					children.add(child);
				}
			}
		}
		return children;
	}

	/** The documents of this library and the libraries below it: the context of a query here. */
	List<Document> documents() {
		List<Document> documents = new ArrayList<Document>();
		for (XhiveLibraryChildIf child : children()) {
			Object plain = Dom.unwrap(child);
			if (plain instanceof Library) {
				documents.addAll(((Library) plain).documents());
			} else {
				documents.add((Document) plain);
			}
		}
		return documents;
	}

	private Object append(Object child) {
		tx.checkWritable();
		Object plain = Dom.unwrap(child);
		// Only documents can be appended here, whereas X-Hive also lets a library made by the
		// library API be appended as a child of another library; in this stub any node other than
		// a Document ends in this exception.
		if (!(plain instanceof Document)) {
			throw new XhiveException(Driver.FAILED, "The stand-in adds and removes only documents in a library");
		}
		DocState doc = DocState.of((Document) plain, tx);
		if (doc.library != null) {
			throw new XhiveException(Driver.FAILED, "Document " + doc.name + " is already stored");
		}
		if (!Tx.isName(doc.name) || get(doc.name) != null) {
			throw new XhiveException(Driver.FAILED, "Name " + doc.name + " is not free in library " + fullPath(path));
		}
		doc.tx = tx;
		doc.library = path;
		doc.date = null;
		doc.store();
		tx.docs.put(doc.key(), doc);
		return doc.proxy;
	}

	private Object remove(Object child) throws IOException {
		tx.checkWritable();
		Object plain = Dom.unwrap(child);
		if (plain instanceof Document) {
			DocState doc = DocState.of((Document) plain, tx);
			if (doc.tx == tx && path.equals(doc.library)) {
				FileUtils.forceDelete(tx.file(path, doc.name));
				FileUtils.deleteQuietly(tx.meta(path, doc.name));
				FileUtils.deleteDirectory(doc.versions());
				tx.docs.remove(doc.key());
				doc.library = null;
				return child;
			}
		}
		throw new XhiveException(Driver.FAILED, "Not a child of library " + fullPath(path));
	}
}
