// Stand-in for the client proxy of the Mio playout asset web service: reads the assets it serves
// from the endpoint URL (a java.beans.XMLDecoder document holding an Asset[]), answers id look-ups,
// type and title queries, and filters (name:"value" terms joined by AND / NOT) matched against each
// asset's <bmjmetadata> XML.
package tv.nativ.mioplayout.webservices._2_1;

import java.beans.XMLDecoder;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AssetServiceProxy {

	/** One filter term: an optional AND, an optional NOT, then name:"value" (\\ and \" escaped in the value). */
	private static final Pattern TERM = Pattern.compile("\\s*(AND\\s+)?(NOT\\s+)?(\\w+):\"((?:[^\"\\\\]|\\\\.)*)\"\\s*");

	private final String endpoint;

	public AssetServiceProxy(String endpoint) {
		this.endpoint = endpoint;
	}

	public Response getAllAssets() throws MioPlayoutWebServiceException, RemoteException {
		return searchAssetsByQueryAndFilter(null, null);
	}

	public Response getAssets(long[] ids) throws MioPlayoutWebServiceException, RemoteException {
		Asset[] assets = readAssets();
		AssetResponse[] responses = new AssetResponse[ids.length];
		for (int i = 0; i < ids.length; i++) {
			responses[i] = new AssetResponse("no asset with id " + ids[i]);
			for (Asset asset : assets) {
				if (asset.getId() == ids[i]) {
					responses[i] = new AssetSuccessResponse(asset);
				}
			}
		}
		return new Response(responses);
	}

	public Response searchAssetsByQuery(AssetQuery query) throws MioPlayoutWebServiceException, RemoteException {
		return searchAssetsByQueryAndFilter(query, null);
	}

	public Response searchAssetsByFilter(String filter) throws MioPlayoutWebServiceException, RemoteException {
		return searchAssetsByQueryAndFilter(null, filter);
	}

	public Response searchAssetsByQueryAndFilter(AssetQuery query, String filter)
			throws MioPlayoutWebServiceException, RemoteException {
		List<String[]> terms = parseFilter(filter == null ? "" : filter.trim());
		List<AssetResponse> found = new ArrayList<AssetResponse>();
		for (Asset asset : readAssets()) {
			if (matchesQuery(asset, query) && matchesFilter(asset, terms)) {
				found.add(new AssetSuccessResponse(asset));
			}
		}
		return new Response(found.toArray(new AssetResponse[found.size()]));
	}

	private Asset[] readAssets() throws RemoteException {
		final Exception[] failure = new Exception[1];
		try {
			InputStream in = new URL(endpoint).openStream();
			XMLDecoder decoder = new XMLDecoder(in, null, e -> failure[0] = e, getClass().getClassLoader());
			try {
				Asset[] assets = (Asset[]) decoder.readObject();
				if (failure[0] == null) {
					return assets;
				}
			} finally {
				decoder.close();
			}
		} catch (Exception e) {
			failure[0] = e;
		}
		throw new RemoteException("cannot read the assets at " + endpoint, failure[0]);
	}

	private static boolean matchesQuery(Asset asset, AssetQuery query) {
		if (query == null) {
			return true;
		}
		if (query.getAssetType() != null
				&& (asset instanceof FileAsset) != (query.getAssetType() == AssetType.FILE)) {
			return false;
		}
		return query.getTitle() == null || contains(asset.getTitle(), query.getTitle());
	}

	/** Each term is {NOT or null, field name, value}. */
	private static List<String[]> parseFilter(String filter) throws MioPlayoutWebServiceException {
		List<String[]> terms = new ArrayList<String[]>();
		Matcher m = TERM.matcher(filter);
		int at = 0;
		while (at < filter.length()) {
			m.region(at, filter.length());
			// the first term takes no AND; every later one needs AND or NOT
			if (!m.lookingAt() || (terms.isEmpty() ? m.group(1) != null : m.group(1) == null && m.group(2) == null)) {
				throw new MioPlayoutWebServiceException("cannot parse the filter at: " + filter.substring(at), null);
			}
			terms.add(new String[] { m.group(2), m.group(3), m.group(4).replaceAll("\\\\(.)", "$1") });
			at = m.end();
		}
		return terms;
	}

	private static boolean matchesFilter(Asset asset, List<String[]> terms) throws MioPlayoutWebServiceException {
		Document metadata = null;
		if (!terms.isEmpty() && asset.getAssetMetadata() != null
				&& asset.getAssetMetadata().getBusinessMetadataXml() != null) {
			try {
				metadata = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
						new InputSource(new StringReader(asset.getAssetMetadata().getBusinessMetadataXml())));
			} catch (Exception e) {
				throw new MioPlayoutWebServiceException("bad metadata of asset " + asset.getId(), e);
			}
		}
		for (String[] term : terms) {
			String field = null;
			if (metadata != null) {
				NodeList nodes = metadata.getElementsByTagName(term[1]);
				field = nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
			}
			if (contains(field, term[2]) == (term[0] != null)) {
				return false;
			}
		}
		return true;
	}

	private static boolean contains(String text, String part) {
		return text != null && text.toLowerCase().contains(part.toLowerCase());
	}
}
