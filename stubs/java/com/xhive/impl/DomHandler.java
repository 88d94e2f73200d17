/*
 * Part of the stand-in for the X-Hive client (proprietary, not available): behind every X-Hive
 * node, node list and document proxy; DOM calls go to the JDK DOM object, X-Hive calls are
 * answered here or by the document's state.
 */
package com.xhive.impl;

import com.xhive.error.XhiveException;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.LSSerializer;

final class DomHandler implements InvocationHandler {

	private final Object target;
	private final Tx tx;
	/** Set for a document: its DOM can be replaced by a check-in. */
	private final DocState doc;

	DomHandler(Object target, Tx tx, DocState doc) {
		this.target = target;
		this.tx = tx;
		this.doc = doc;
	}

	Object target() {
		return doc != null ? doc.dom : target;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		Class<?> declaring = method.getDeclaringClass();
		if (declaring == Object.class) {
			if (name.equals("equals")) {
				return target() == Dom.unwrap(args[0]);
			}
			return name.equals("hashCode") ? System.identityHashCode(target()) : "X-Hive " + target();
		}
		if (declaring.getName().startsWith("com.xhive.")) {
			return xhive(name, args);
		}
		Object[] plain = null;
		if (args != null) {
			plain = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				plain[i] = Dom.unwrap(args[i]);
			}
		}
		try {
			return Dom.wrap(method.invoke(target(), plain), method.getReturnType(), tx);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private Object xhive(String name, Object[] args) {
		if (name.equals("getChildNodes")) {
			return Dom.wrap(((Node) target()).getChildNodes(), NodeList.class, tx);
		} else if (name.equals("item")) {
			return Dom.wrap(((NodeList) target()).item((Integer) args[0]), Node.class, tx);
		} else if (name.equals("executeXQuery")) {
			return new Query(tx, target(), (String) args[0]).execute();
		} else if (name.equals("createXQuery")) {
			return new Query(tx, target(), (String) args[0]);
		} else if (name.equals("toXml")) {
			if (args == null) {
				return Dom.toXml((Node) target());
			}
			return new StringReader(((LSSerializer) args[0]).writeToString((Node) target()));
		} else if (doc != null) {
			return doc.call(name, args);
		}
		throw new XhiveException(Driver.FAILED, name + " is not supported on this node by the stand-in");
	}
}
