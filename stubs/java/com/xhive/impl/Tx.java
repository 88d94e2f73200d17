/*
 * Stand-in for an X-Hive transaction (proprietary, not available). Layout of a database folder:
 * a library is a folder, a document a file of its name; a library's .xhive folder holds each
 * document's metadata (NAME.properties) and version history (NAME.versions/).
 */
package com.xhive.impl;

import com.xhive.dom.interfaces.XhiveLibraryIf;
import com.xhive.error.XhiveException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

final class Tx {

	private final Driver driver;
	private final int opened;
	final boolean readOnly;
	/** The folder read and written: the database itself when read-only, else this transaction's copy. */
	private final File dir;
	private boolean active = true;
	/** Documents read or stored in this transaction, by library path + "/" + name. */
	final Map<String, DocState> docs = new HashMap<String, DocState>();

	Tx(Driver driver, int opened, File database, boolean readOnly) {
		this.driver = driver;
		this.opened = opened;
		this.readOnly = readOnly;
		if (readOnly) {
			dir = database;
		} else {
			try {
				dir = Files.createTempDirectory(database.getParentFile().toPath(), "." + database.getName() + ".tx").toFile();
				FileUtils.copyDirectory(database, dir, true);
			} catch (IOException e) {
				throw new XhiveException(8001, "Location unreachable: " + database, e);
			}
		}
	}

	void check() {
		if (!active) {
			throw new XhiveException(Driver.FAILED, "The transaction is over");
		}
		driver.check(opened);
	}

	void checkWritable() {
		check();
		if (readOnly) {
			throw new XhiveException(Driver.FAILED, "The session is in read-only mode");
		}
	}

	XhiveLibraryIf library(String path) {
		return (XhiveLibraryIf) Proxy.newProxyInstance(Tx.class.getClassLoader(), new Class<?>[] { XhiveLibraryIf.class },
				new Library(this, path));
	}

	File file(String library, String name) {
		return new File(new File(dir, library), name);
	}

	File meta(String library, String name) {
		return new File(new File(dir, library), ".xhive/" + name + ".properties");
	}

	File versions(String library, String name) {
		return new File(new File(dir, library), ".xhive/" + name + ".versions");
	}

	DocState load(String library, String name) {
		String key = library + "/" + name;
		DocState doc = docs.get(key);
		if (doc == null) {
			doc = DocState.of(Dom.parse(file(library, name)), this);
			doc.library = library;
			doc.name = name;
			doc.metadata.putAll(load(meta(library, name)));
			doc.saved();
			docs.put(key, doc);
		}
		return doc;
	}

	/** Writes the changed documents, then puts this copy in the database's place. */
	void commit(File database) {
		if (readOnly) {
			return;
		}
		for (DocState doc : docs.values()) {
			doc.flush();
		}
		File old = new File(database.getParentFile(), "." + database.getName() + ".old");
		FileUtils.deleteQuietly(old);
		if (!database.renameTo(old) || !dir.renameTo(database)) {
			throw new XhiveException(8001, "Location unreachable: " + database);
		}
		FileUtils.deleteQuietly(old);
	}

	void discard() {
		active = false;
		if (!readOnly) {
			FileUtils.deleteQuietly(dir);
		}
	}

	static boolean isName(String name) {
		return name != null && name.length() > 0 && !name.startsWith(".") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	static Map<String, String> load(File file) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (file.isFile()) {
			Properties properties = new Properties();
			try {
				InputStream in = new FileInputStream(file);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new XhiveException(8001, "Cannot read " + file, e);
			}
			for (String key : properties.stringPropertyNames()) {
				map.put(key, properties.getProperty(key));
			}
		}
		return map;
	}

	static void store(Map<String, String> map, File file) {
		Properties properties = new Properties();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// a metadata key set to null is stored as absent
			if (entry.getValue() != null) {
				properties.put(entry.getKey(), entry.getValue());
			}
		}
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new XhiveException(8001, "Cannot write " + file, e);
		}
	}
}
