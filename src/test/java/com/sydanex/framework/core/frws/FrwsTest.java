/*
 * Checks file storage and file service routing in the running application. It covers the default
 * directory storage, storages added at run time, a root directory derived from the class path, and
 * upload and visit contexts built from the FRWS config server and frwsapp-init.xml. The last test
 * edits the live config manager's group map and restores it in a finally block, because the other
 * routing tests read the same groups.
 */
package com.sydanex.framework.core.frws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.frws.config.AbstractFrwsServiceConfigManager;
import com.sydanex.framework.core.frws.config.FrwsServiceConfigManager;
import com.sydanex.framework.core.frws.config.FrwsServiceConfigManagerFactory;
import com.sydanex.framework.core.frws.obj.FrwsStorageGroupInfoObj;
import com.sydanex.framework.core.frws.rws.FrwsAppManager;
import com.sydanex.framework.core.frws.rws.FrwsAppManagerFactory;
import com.sydanex.framework.core.frws.rws.FrwsAppRouting;
import com.sydanex.framework.core.frws.storage.DefaultDirFileStorage;
import com.sydanex.framework.core.frws.storage.FileStorage;
import com.sydanex.framework.core.frws.storage.StorageInfoObj;
import com.sydanex.framework.core.frws.storage.StorageManager;
import com.sydanex.framework.core.frws.storage.StorageManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File storages from storage-init.xml, and file service routing from the FRWS config server
 * (its stand-in) and frwsapp-init.xml, as the started application has them.
 */
public class FrwsTest {

	/**
	 * Service key sent with every context request; an unknown key gets no context, as the routing
	 * tests show.
	 */
	private static final String ST = "frws-demo-key";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void storagesKeepReadAndDeleteFilesAndAreAddedAndRemoved() throws Exception {
		StorageManager manager = StorageManagerFactory.getStorageManager();
		FileStorage storage = manager.getStorage(StorageManager.DEFAULT_STORAGE_NAME);
		storage.upload("/frws-test/a.txt", "bytes".getBytes(StandardCharsets.UTF_8));
		storage.uploadStream("/frws-test/b.txt", new ByteArrayInputStream("stream".getBytes(StandardCharsets.UTF_8)));
		assertEquals("bytes", new String(storage.download("/frws-test/a.txt"), StandardCharsets.UTF_8));
		try (InputStream in = storage.downloadStream("/frws-test/b.txt")) {
			assertEquals("stream", IOUtils.toString(in, StandardCharsets.UTF_8));
		}
		storage.delete("/frws-test/a.txt");
		assertFalse(new File(storage.getRootDir(), "/frws-test/a.txt").exists());
		// Downloading a deleted file gives an empty array, not null.
		assertEquals(0, storage.download("/frws-test/a.txt").length);
		// Deleting the directory path removes what is left of the test folder.
		storage.delete("/frws-test");

		StorageInfoObj info = new StorageInfoObj();
		info.setMark("storage-added");
		// A frws-dir storage writes under rootDir, so c.txt appears directly in the temporary
		// folder.
		info.setType("frws-dir");
		info.setRootDir(dir.getRoot().getPath());
		manager.addStorage(info).upload("c.txt", new byte[] { 1 });
		assertArrayEquals(new byte[] { 1 }, manager.getStorage("storage-added").download("c.txt"));
		assertTrue(new File(dir.getRoot(), "c.txt").isFile());
		assertTrue(manager.getStorageNames().contains("storage-added"));
		manager.removeStorage("storage-added");
		assertFalse(manager.getStorageNames().contains("storage-added"));
	}

	@Test
	public void theDefaultRootIsTheClasspathDirectoryWithASpaceInItsPath() throws Exception {
		// The folder name "web app" holds a space, which a file URL carries as %20; the root must
		// still resolve to the real folder.
		File classes = dir.newFolder("web app", "classes");
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		// A loader holding only that folder, with no parent, becomes the context loader, so
		// DefaultDirFileStorage must put its root at upload inside it.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, null)) {
			Thread.currentThread().setContextClassLoader(loader);
			assertEquals(new File(classes, "upload"), new File(new DefaultDirFileStorage().getRootDir()));
		} finally {
			// Puts the previous context loader back so later tests on this thread are not
			// affected.
			Thread.currentThread().setContextClassLoader(previous);
		}
	}

	@Test
	public void anUnknownStorageMarkFindsNoStorage() {
		assertNull(StorageManagerFactory.getStorageManager().getStorage("storage-unknown"));
	}

	@Test
	public void uploadAndVisitContextsComeFromTheConfigServerAndAppsFromTheInitFile() {
		FrwsServiceConfigManager configManager = FrwsServiceConfigManagerFactory.getFrwsServiceConfigManager();
		// An upload context is chosen from the key, a business id (b1) and a biz type; order-2024
		// lands in group-order with app-demo and storage-order.
		FrwsContext upload = configManager.getUploadFrwsContext(ST, "b1", "order-2024");
		assertEquals("app-demo", upload.getAppInfo().getMark());
		assertEquals("group-order", upload.getGroupInfo().getMark());
		assertEquals("storage-order", upload.getStorageInfo().getMark());
		assertEquals("http://127.0.0.1:8080", upload.getClientInfo().getClientRootUrl());
		// A visit context is named outright by app, client, storage and group, and the storage
		// root comes from the config server.
		FrwsContext visit = configManager.getVisitFrwsContext(ST, "app-demo", "client-local", "storage-order", "group-order");
		assertEquals("target/frws-order", visit.getStorageInfo().getRootDir());

		FrwsAppManager appManager = FrwsAppManagerFactory.getFrwsAppManager();
		assertEquals("storage-default", appManager.getDefault().getStorages());
		// frws-app-org matches 32 and 33, so 3201, which begins with 32, routes to it, while 4401
		// matches no app and routes to null.
		assertEquals("32,33", appManager.getFrwsApp("frws-app-org").getMatchValue());
		assertEquals("frws-app-org", ((FrwsAppRouting) appManager).route("3201").getMark());
		assertNull(((FrwsAppRouting) appManager).route("4401"));
	}

	@Test
	public void uploadsRouteByBizTypePrefixElseToTheDefaultGroupAndAnUnknownKeyGetsNone() {
		FrwsServiceConfigManager configManager = FrwsServiceConfigManagerFactory.getFrwsServiceConfigManager();
		// contract is routed to group-order, while invoice falls back to group-default.
		assertEquals("group-order", configManager.getUploadFrwsContext(ST, "b2", "contract").getGroupInfo().getMark());
		assertEquals("group-default", configManager.getUploadFrwsContext(ST, "b3", "invoice").getGroupInfo().getMark());
		// An unknown key gives null rather than a default context.
		assertNull(configManager.getUploadFrwsContext("no-such-key", "b4", "order"));
	}

	@Test
	public void uploadsGoToGroupsGrantedTheAppByItsWholeMarkAndAGroupWithoutClientsTakesTheDefaultOnes() {
		FrwsServiceConfigManager configManager = FrwsServiceConfigManagerFactory.getFrwsServiceConfigManager();
		Map<String, FrwsStorageGroupInfoObj> groups = ((AbstractFrwsServiceConfigManager) configManager)
				.getFrwsServiceConfigObj().getStorageGroupInfoMapper();
		// group-other claims invoice but grants only app-demo-2, of which app-demo is a prefix;
		// grants compare whole marks, so invoice must still go to group-default.
		FrwsStorageGroupInfoObj other = new FrwsStorageGroupInfoObj();
		other.setMark("group-other");
		other.setStorageList("storage-order");
		other.setClientList("client-local");
		other.setAuthAppList("app-demo-2");
		other.setMatchMode("bizType");
		other.setBeLongMatchStrs("invoice");
		groups.put(other.getMark(), other);
		// With no client list on group-order, the upload context must take the default clients,
		// here client-local.
		groups.get("group-order").setClientList(null);
		try {
			assertEquals("group-default", configManager.getUploadFrwsContext(ST, "b5", "invoice").getGroupInfo().getMark());
			assertEquals("client-local", configManager.getUploadFrwsContext(ST, "b6", "order").getClientInfo().getMark());
		} finally {
			// Undoes both edits on the shared config object so other tests see the original
			// groups.
			groups.remove(other.getMark());
			groups.get("group-order").setClientList("client-local");
		}
	}
}
