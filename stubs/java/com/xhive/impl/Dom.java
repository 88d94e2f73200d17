/*
 * Part of the stand-in for the X-Hive client (proprietary, not available): DOM and DOM LS from
 * the JDK, the XHTML DTDs served offline by xmlresolver's catalog, and the proxies that make
 * plain DOM nodes X-Hive nodes.
 */
package com.xhive.impl;

import com.xhive.dom.interfaces.XhiveNodeIf;
import com.xhive.dom.interfaces.XhiveNodeListIf;
import com.xhive.error.XhiveException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSSerializer;
import org.xmlresolver.Resolver;

final class Dom {

	static final DOMImplementationLS LS;
	private static final DocumentBuilderFactory FACTORY = DocumentBuilderFactory.newInstance();
	/** Finds the XHTML DTDs and entity sets in xmlresolver's data jar, so no parse goes online. */
	private static final Resolver RESOLVER = new Resolver();
	/** The W3C interface of each node type, by type number. */
	private static final Class<?>[] TYPES = { null, Element.class, Attr.class, Text.class, CDATASection.class,
			EntityReference.class, Entity.class, ProcessingInstruction.class, Comment.class, Document.class,
			DocumentType.class, DocumentFragment.class, Notation.class };

	static {
		FACTORY.setNamespaceAware(true);
		LS = (DOMImplementationLS) newDocument().getImplementation();
	}

	private Dom() {
	}

	static Document newDocument() {
		try {
			return FACTORY.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A namespace-aware parser that resolves DTDs offline and expands entity references. */
	static LSParser parser() {
		LSParser parser = LS.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, null);
		parser.getDomConfig().setParameter("resource-resolver", RESOLVER);
		parser.getDomConfig().setParameter("entities", false);
		return parser;
	}

	static Document parse(File file) {
		LSInput input = LS.createLSInput();
		input.setSystemId(file.toURI().toString());
		return parser().parse(input);
	}

	/** The node as XML text without an XML declaration. */
	static String toXml(Node node) {
		LSSerializer serializer = LS.createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", false);
		return serializer.writeToString(node);
	}

	static void write(Node node, File file) {
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				LSOutput output = LS.createLSOutput();
				output.setEncoding("UTF-8");
				output.setByteStream(out);
				LS.createLSSerializer().write(node, output);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new XhiveException(8001, "Cannot write " + file, e);
		}
	}

	/** Gives a DOM value X-Hive's interfaces, chosen by the type the DOM method declares. */
	static Object wrap(Object value, Class<?> declared, Tx tx) {
		if (value == null || Proxy.isProxyClass(value.getClass())) {
			return value;
		}
		if (NodeList.class.isAssignableFrom(declared)) {
			return proxy(new DomHandler(value, tx, null), XhiveNodeListIf.class);
		}
		if (Node.class.isAssignableFrom(declared)) {
			if (value instanceof Document) {
				return DocState.of((Document) value, tx).proxy;
			}
			return proxy(new DomHandler(value, tx, null), XhiveNodeIf.class, TYPES[((Node) value).getNodeType()]);
		}
		if (NamedNodeMap.class.isAssignableFrom(declared) || LSParser.class.isAssignableFrom(declared)) {
			return proxy(new DomHandler(value, tx, null), declared);
		}
		return value;
	}

	static Object unwrap(Object value) {
		if (value != null && Proxy.isProxyClass(value.getClass())) {
			InvocationHandler handler = Proxy.getInvocationHandler(value);
			return handler instanceof DomHandler ? ((DomHandler) handler).target() : handler;
		}
		return value;
	}

	static Object proxy(InvocationHandler handler, Class<?>... types) {
		return Proxy.newProxyInstance(Dom.class.getClassLoader(), types, handler);
	}
}
