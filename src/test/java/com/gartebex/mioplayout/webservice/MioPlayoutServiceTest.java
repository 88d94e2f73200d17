/*
 * Runs MioPlayoutService against a local XML file given as its service URL, so asset queries,
 * details and a change of URL are checked without a live service. Each test first calls
 * service(...). That helper stores a Properties holding only mioplayout.service.url in the factory
 * and then asks the factory for a service. The ids helper reduces a result list to asset ids in
 * the order returned, so the assertions also check ordering.
 */
package com.gartebex.mioplayout.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class MioPlayoutServiceTest {

	/**
	 * A file: URI of the stub asset list, used in place of the service's endpoint URL.
	 */
	private static final String ASSETS = new File("stubs/data/mioplayout-assets.xml").toURI().toString();

	private static Properties url(String url) {
		Properties properties = new Properties();
		properties.setProperty("mioplayout.service.url", url);
		return properties;
	}

	/**
	 * setProperties must come before getMioPlayoutService so the returned service reads the URL
	 * just given.
	 */
	private static MioPlayoutService service(String url) throws Throwable {
		MioPlayoutServiceFactory.setProperties(url(url));
		return MioPlayoutServiceFactory.getMioPlayoutService();
	}

	private static List<Long> ids(List<MioAsset> assets) {
		List<Long> ids = new ArrayList<Long>();
		for (MioAsset asset : assets) {
			ids.add(asset.getId());
		}
		return ids;
	}

	/** Queries through the factory's service, then one asset's details. */
	@Test
	public void queriesAndAssetDetails() throws Throwable {
		MioPlayoutService service = service(ASSETS);
		assertEquals(Arrays.asList(101L, 102L, 201L), ids(service.getAllAssets()));

		MioAssetQueryCriteria byTitle = MioAssetQueryCriteria.newInstance();
		byTitle.setTitle("heart");
		assertEquals(Arrays.asList(101L), ids(service.searchAssetsByQuery(byTitle)));
		// Adding asset type GROUP to the same criteria narrows the "heart" matches from 101 to the
		// group 201.
		byTitle.setAssetType("GROUP");
		assertEquals(Arrays.asList(201L), ids(service.searchAssetsByQuery(byTitle)));

		MioAssetQueryCriteria byMetadata = MioAssetQueryCriteria.newInstance();
		byMetadata.setProductType("BMJ");
		byMetadata.setKeywords("heart");
		// The filter text built from product type and keywords matches 101 and 201. Combining it
		// with the same object's query criteria leaves only 101.
		assertEquals(Arrays.asList(101L, 201L), ids(service.searchAssetsByFilter(byMetadata.getFilterText())));
		assertEquals(Arrays.asList(101L),
				ids(service.searchAssetsByQueryAndFilter(byMetadata, byMetadata.getFilterText())));

		MioFileAsset asset = (MioFileAsset) service.getAsset(101);
		assertEquals(BmjProductType.BMJ, asset.getBmjProductType());
		assertEquals(Arrays.asList("heart", "cardiology"), asset.getKeywords());
		assertEquals("12 mins", asset.getDurationAsString());
		assertEquals(MioFormatType.MP4, asset.getFormat());
		assertEquals("h264", asset.getCodec());
		assertEquals("http://127.0.0.1/img/101.jpg", asset.getImageURL().toString());
		assertEquals(320, asset.getImageWidth());
		assertEquals(1, asset.getTranscodeCount());
		assertEquals(VideoDeviceType.IPAD, asset.getTranscode(0).getVideoDeviceType());
		assertEquals("ipad_wifi", asset.getTranscodes().get(0).getReferenceName());
		// An id that is not in the data answers null rather than throwing.
		assertNull(service.getAsset(999));
	}

	@Test
	public void newServiceUrlIsRead() throws Throwable {
		// The file does not exist, so the first read must throw MioPlayoutServiceException.
		MioPlayoutService service = service(new File("stubs/data/missing.xml").toURI().toString());
		try {
			service.getAllAssets();
			fail("read a missing endpoint");
		} catch (MioPlayoutServiceException expected) {
		}
		// setServiceProperties moves the same service instance to the asset file, after which all
		// three assets are read.
		service.setServiceProperties(url(ASSETS));
		assertEquals(3, service.getAllAssets().size());
	}

	/** A thumbnail found by the fall-back is answered the first time; an unset duration; imageFileAtIndex. */
	@Test
	public void thumbnailDurationAndImageFileReads() throws Throwable {
		MioPlayoutService service = service(ASSETS);
		// The image URL for 102 is found by the fall-back on the first call, not only on a
		// repeated one.
		assertEquals("http://127.0.0.1/img/102.jpg", String.valueOf(((MioFileAsset) service.getAsset(102)).getImageURL()));
		// A second, separate fetch of 102 for its image height and its unset duration.
		MioFileAsset unset = (MioFileAsset) service.getAsset(102);
		assertEquals(90, unset.getImageHeight());
		assertNull(unset.getDurationAsString());
		// The first file of asset 101's second image.
		assertEquals("http://127.0.0.1/img/101.jpg", ((MioFileAsset) service.getAsset(101)).getImages().get(1).imageFileAtIndex(0).getUrl());
	}

	/** Asset dates read on several threads at once. */
	@Test
	public void datesReadOnSeveralThreads() throws Throwable {
		MioPlayoutService service = service(ASSETS);
		// Reference date read once on the test thread, then compared with the reads on each worker
		// thread.
		final Date date = service.getAsset(101).getProductionDate();
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<?>> reads = new ArrayList<Future<?>>();
		for (int i = 0; i < 4; i++) {
			// Each of the four tasks gets its own getAsset(101) result and reads its date 300
			// times.
			final MioAsset asset = service.getAsset(101);
			reads.add(threads.submit(() -> {
				for (int j = 0; j < 300; j++) {
					try {
						assertEquals(date, asset.getProductionDate());
					} catch (MioPlayoutXMLDataException e) {
						// MioPlayoutXMLDataException is checked, so it is wrapped in
						// AssertionError to fail the task from inside the lambda.
						throw new AssertionError(e);
					}
				}
			}));
		}
		// Future.get rethrows a task's failure as ExecutionException, which fails the test.
		for (Future<?> read : reads) {
			read.get();
		}
		threads.shutdown();
	}
}
