/*
 * Stand-in for NCBI E-utilities (esearch.fcgi and esummary.fcgi): a loopback HTTP server answering
 * from ESummary-shaped "<pmid>.xml" record files, with search histories kept in memory.
 */
package stubs.eutils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs esearch and esummary on a loopback HTTP server with a free port, answering only from the
 * DocSum records loaded from the data folder at start. Unlike E-utilities, which covers all of
 * PubMed, any id without a record file is unknown here, and search histories are kept in memory
 * only.
 */
public class EUtilsStandIn {

	private static final Logger logger = Logger.getLogger(EUtilsStandIn.class);

	private final String dataDir = "stubs/data/pubmed";
	private HttpServer server;
	/** DocSum elements by PubMed id, newest (highest) id first, as searches list them. */
	private final Map<String, Element> records = new TreeMap<String, Element>(new Comparator<String>() {
		public int compare(String a, String b) {
			return Long.valueOf(b).compareTo(Long.valueOf(a));
		}
	});
	/** Saved id lists by "WebEnv#query_key". */
	private final Map<String, List<String>> histories = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, AtomicInteger> queryKeys = new ConcurrentHashMap<String, AtomicInteger>();
	private final AtomicInteger webEnvs = new AtomicInteger();

	public void start() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		File[] files = new File(dataDir).listFiles();
		for (File f : files != null ? files : new File[0]) {
			if (!f.getName().endsWith(".xml")) continue;
			NodeList docSums = db.parse(f).getElementsByTagName("DocSum");
			for (int i = 0; i < docSums.getLength(); i++) {
				Element docSum = (Element) docSums.item(i);
				records.put(docSum.getElementsByTagName("Id").item(0).getTextContent().trim(), docSum);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				int status = 200;
				String body;
				try {
					Map<String, String> parameters = params(ex);
					body = ex.getHttpContext().getPath().equals("/esearch.fcgi") ? esearch(parameters) : esummary(parameters);
				} catch (Exception e) {
					logger.warn("Bad E-utilities request " + ex.getRequestURI(), e);
					status = 400;
					body = "<ERROR>" + e + "</ERROR>";
				}
				byte[] bytes = body.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				ex.sendResponseHeaders(status, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		};
		server.createContext("/esearch.fcgi", handler);
		server.createContext("/esummary.fcgi", handler);
		server.start();
		logger.info("E-utilities stand-in on " + getBaseUrl() + " with " + records.size() + " records");
	}

	public void stop() {
		if (server != null) server.stop(0);
	}

	private String esearch(Map<String, String> parameters) {
		List<String> words = new ArrayList<String>();
		// Unlike esearch, which parses Entrez query syntax, the stub lowercases the term, splits
		// it on spaces and parentheses, and drops a trailing field tag and the word and. A record
		// matches when its whole text contains every remaining word, so OR and NOT count as plain
		// words and field tags restrict nothing.
		for (String word : (parameters.containsKey("term") ? parameters.get("term") : "").toLowerCase().split("[\\s()]+")) {
			word = word.replaceAll("\\[.*\\]$", "");
			if (word.length() > 0 && !word.equals("and")) words.add(word);
		}
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, Element> record : records.entrySet()) {
			String text = record.getValue().getTextContent().toLowerCase();
			boolean all = true;
			for (String word : words) all &= text.contains(word);
			if (all) ids.add(record.getKey());
		}
		String webEnv = parameters.get("WebEnv");
		if (parameters.containsKey("query_key")) {
			List<String> saved = histories.get(webEnv + "#" + parameters.get("query_key"));
			ids.retainAll(saved != null ? saved : Collections.<String>emptyList());
		}
		StringBuilder xml = new StringBuilder("<eSearchResult><Count>" + ids.size() + "</Count>");
		if ("y".equals(parameters.get("usehistory"))) {
			if (webEnv == null || !queryKeys.containsKey(webEnv)) {
				webEnv = "NCID_1_" + webEnvs.incrementAndGet();
				queryKeys.put(webEnv, new AtomicInteger());
			}
			int key = queryKeys.get(webEnv).incrementAndGet();
			histories.put(webEnv + "#" + key, ids);
			xml.append("<QueryKey>" + key + "</QueryKey><WebEnv>" + webEnv + "</WebEnv>");
		}
		xml.append("<IdList>");
		for (String id : page(ids, parameters)) xml.append("<Id>" + id + "</Id>");
		return xml.append("</IdList></eSearchResult>").toString();
	}

	private String esummary(Map<String, String> parameters) throws Exception {
		List<String> ids;
		if (parameters.containsKey("id")) {
			ids = Arrays.asList(parameters.get("id").split(","));
		} else {
			List<String> saved = histories.get(parameters.get("WebEnv") + "#" + parameters.get("query_key"));
			ids = page(saved != null ? saved : Collections.<String>emptyList(), parameters);
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("eSummaryResult"));
		for (String id : ids) {
			Element docSum = records.get(id.trim());
			if (docSum != null) root.appendChild(doc.importNode(docSum, true));
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	/** The retstart (from 0) / retmax (default 20) slice of an id list. */
	private List<String> page(List<String> ids, Map<String, String> parameters) {
		int start = parameters.containsKey("retstart") ? Integer.parseInt(parameters.get("retstart")) : 0;
		int max = parameters.containsKey("retmax") ? Integer.parseInt(parameters.get("retmax")) : 20;
		return ids.subList(Math.min(start, ids.size()), Math.min(start + max, ids.size()));
	}

	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query != null ? query.split("&") : new String[0]) {
			int eq = pair.indexOf('=');
			if (eq > 0) parameters.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return parameters;
	}

	/** The bound port, a free one. */
	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}
}
