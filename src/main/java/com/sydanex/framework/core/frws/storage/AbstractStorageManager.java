/*
 * Keeps a registry of storage types, each mapping a type mark to an implementation class, plus the
 * named storages built from them. The type registry is static, so all manager instances share it
 * and init() does not clear it; the per-instance maps keep each live storage and its configuration
 * under the same name. init() lets a subclass register types, applies the configured default type,
 * then parses /framework/frws/storage-init.xml: its type-def entries go into the registry and its
 * storage entries go through addStorage, which looks up the type, builds the class by reflection
 * and configures it. Types must be registered before any storage that names them is added.
 */
package com.sydanex.framework.core.frws.storage;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;
import com.sydanex.framework.spring.utils.ClassUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractStorageManager implements StorageManager {

	/**
	 * Live storage instances by storage name. addStorage writes this map and storagesInfoMap under
	 * the same key, and removeStorage removes from both.
	 */
	private final ConcurrentMap<String, FileStorage> storageMap = new ConcurrentHashMap<String, FileStorage>(0);

	private final ConcurrentMap<String, StorageInfoObj> storagesInfoMap = new ConcurrentHashMap<String, StorageInfoObj>(0);

	public static final String STORAGE_SUPPORT_DEFAULT = "storage-type-default";

	private static final String STORAGE_SUPPORT_DEFAULT_CLASS = "com.sydanex.framework.core.frws.storage.DefaultDirFileStorage";

	/**
	 * Shared by every manager instance and never cleared, so types registered by one instance, or
	 * by the XML, stay visible to all later calls.
	 */
	private static final Map<String, StorageTypeObj> SUPPORT_STORAGES = new ConcurrentHashMap<String, StorageTypeObj>(0);

	static {
		StorageTypeObj obj = new StorageTypeObj();
		obj.setName("系统默类型");
		obj.setDesc("系统默认文件容器类型，实现类:" + STORAGE_SUPPORT_DEFAULT_CLASS);
		obj.setMark(STORAGE_SUPPORT_DEFAULT);
		obj.setImpClass(STORAGE_SUPPORT_DEFAULT_CLASS);
		SUPPORT_STORAGES.put(STORAGE_SUPPORT_DEFAULT, obj);

		// The same object is stored under both keys, so "frws-dir" and STORAGE_SUPPORT_DEFAULT
		// resolve to one class until initDefaultSupportStoragesType rebinds the default key.
		SUPPORT_STORAGES.put("frws-dir", obj);

	}

	/**
	 * Order matters: the subclass hook and the default-type choice run before the XML, so storages
	 * declared there can name those types, and loadStorages runs last, after the XML storages
	 * exist. Its return value is ignored here.
	 */
	final public void init() {
		storageMap.clear();
		storagesInfoMap.clear();

		initSupportStoragesType();
		initDefaultSupportStoragesType();

		analysInitXml(); // 解析配置文件

		loadStorages();
	}

	/**
	 * Returns null without throwing when the info is null, lacks a mark or type, names an
	 * unregistered type, or the type has no class; throws ProgramException when the class cannot
	 * be loaded or instantiated. Example: mark "default" with type "frws-dir" is stored as
	 * "storage-default" backed by DefaultDirFileStorage.
	 */
	final public FileStorage addStorage(StorageInfoObj infoObj) {
		FileStorage result = null;
		if (infoObj == null || StringUtils.isEmpty(infoObj.getMark()) || StringUtils.isEmpty(infoObj.getType())) {
			return result;
		}
		String storageName = infoObj.getMark();
		if ("default".equals(storageName)) {
			storageName = "storage-default";
		}
		storageMap.remove(storageName);

		StorageTypeObj typeObj = SUPPORT_STORAGES.get(infoObj.getType());
		if (typeObj == null) {
			return result;
		}
		String className = typeObj.getImpClass();
		if (StringUtils.isEmpty(className)) {
			return result;
		}

		FileStorage storage = null;
		try {
			Class<?> clz = Class.forName(className);
			storage = (FileStorage) clz.newInstance();
			// Only AbstractFileStorage subclasses receive the name, root directory and extra
			// parameters; any other FileStorage is stored as constructed.
			if (storage instanceof AbstractFileStorage) {
				AbstractFileStorage abstractStorage = (AbstractFileStorage) storage;

				abstractStorage.setName(storageName);
				abstractStorage.setRootDir(infoObj.getRootDir());
				abstractStorage.setExtraParams(infoObj.getExtraParams());
			}
		} catch (Exception e) {
			throw new ProgramException("通过" + className + "创建文件容器失败", e);
		}

		if (storage != null) {
			if (storageMap.containsKey(storageName)) {
				removeStorage(storageName);
			}
			storageMap.put(storageName, storage);
			this.storagesInfoMap.put(storageName, infoObj);
			result = storage;
		}
		return result;
	}

	/**
	 * On a miss, loadStorages() is called once and the lookup retried. The loadStorages of this class
	 * and of DefaultStorageManager return null without loading anything.
	 */
	public FileStorage getStorage(String name) {
		FileStorage result = getStorageOnece(name);
		if (result == null) {
			loadStorages();
			result = getStorageOnece(name);
		}
		return result;
	}

	/**
	 * Looks up the exact name first, then checks each configuration's comma-separated proxy list
	 * for an exact entry, with no trimming. Example: if "storage-default" has proxy list "a,b",
	 * asking for "b" returns that storage. The map's iteration order is unspecified, so if several
	 * configurations list the same name, any one of them may win.
	 */
	private FileStorage getStorageOnece(String name) {
		FileStorage result = storageMap.get(name);
		if (result == null) {
			StorageInfoObj infoObj;
			boolean isMatched = false;
			for (Entry<String, StorageInfoObj> entry : storagesInfoMap.entrySet()) {
				infoObj = entry.getValue();
				String proxyStorageList = infoObj.getProxyStorageList();
				if (StringUtils.isNotEmpty(proxyStorageList)) {
					String[] proxyStoragesArr = proxyStorageList.split(",");
					for (String proxyStorage : proxyStoragesArr) {
						if (proxyStorage.equals(name)) {
							isMatched = true;
							break;
						}
					}

					if (isMatched) {
						result = storageMap.get(entry.getKey());
						if (result != null) {
							break;
						}
						// The flag is reset when the matched configuration has no live instance;
						// otherwise the next configuration would count as matched without its list
						// being checked.
						isMatched = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns a new list built from the configuration map, so callers can modify it without
	 * affecting the manager.
	 */
	final public Collection<String> getStorageNames() {
		List<String> storageNames = new ArrayList<String>(0);
		for (Entry<String, StorageInfoObj> entry : storagesInfoMap.entrySet()) {
			storageNames.add(entry.getKey());
		}
		return storageNames;
	}

	/**
	 * Unknown names are ignored. A configuration marked local cannot be removed and raises
	 * ProgramException.
	 */
	final public void removeStorage(String name) {
		if (storagesInfoMap.containsKey(name)) {
			StorageInfoObj obj = storagesInfoMap.get(name);
			if (obj.getIsLocal()) {
				throw new ProgramException("系统缓存不能删除");
			}
			storageMap.remove(name);
			storagesInfoMap.remove(name);
		}
	}

	@SuppressWarnings("unchecked")
	private void analysInitXml() {
		// External entities and external DTD loading are turned off before the builder is created.
		// Only the first resource found is parsed. Any exception is printed and swallowed, so init
		// still goes on to loadStorages with whatever was registered before the failure.
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Resource[] resourceArr = ClassUtil.scanResources(new String[] { "/framework/frws/storage-init.xml" });
			if (resourceArr == null || resourceArr.length == 0) {
				return;
			}
			Resource resource = resourceArr[0];

			Document doc = docBuilder.parse(resource.getInputStream());

			// Type definitions are read before storages so that storages in the same file can name
			// those types.
			analysSupportNode(doc);

			analysStorageListNode(doc);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void analysSupportNode(Document doc) {
		// getElementsByTagName searches all descendants; only the first storage-support element is
		// used.
		Element supportNode = (Element) doc.getElementsByTagName("storage-support").item(0);
		if (supportNode != null) {
			NodeList typeNodes = supportNode.getElementsByTagName("type-def");
			StorageTypeObj obj;
			for (int k = 0; k < typeNodes.getLength(); k++) {
				obj = buildStorageTypeObj((Element) typeNodes.item(k));
				if (obj != null) {
					// Unlike addSupportStorageType, this overwrites an existing mark, so a
					// type-def with mark "default" replaces the configured default type.
					SUPPORT_STORAGES.put(obj.getMark(), obj);
				}
			}
		}
	}

	/**
	 * Returns null unless both the mark and class text are non-empty. Text comes from the first
	 * child node and is not trimmed. The mark "default" becomes STORAGE_SUPPORT_DEFAULT.
	 */
	private StorageTypeObj buildStorageTypeObj(Element node) {
		if (node == null) {
			return null;
		}
		Element markNode = (Element) node.getElementsByTagName("mark").item(0);
		if (markNode == null || markNode.getFirstChild() == null || StringUtils.isEmpty(markNode.getFirstChild().getNodeValue())) {
			return null;
		}

		String mark = markNode.getFirstChild().getNodeValue();
		if ("default".equals(mark)) {
			mark = STORAGE_SUPPORT_DEFAULT;
		}

		Element classNode = (Element) node.getElementsByTagName("class").item(0);
		if (classNode == null || classNode.getFirstChild() == null || StringUtils.isEmpty(classNode.getFirstChild().getNodeValue())) {
			return null;
		}

		String impClass = classNode.getFirstChild().getNodeValue();

		StorageTypeObj obj = new StorageTypeObj();
		obj.setMark(mark);
		obj.setImpClass(impClass);

		Element nameNode = (Element) node.getElementsByTagName("name").item(0);
		if (nameNode != null && nameNode.getFirstChild() != null) {
			obj.setName(nameNode.getFirstChild().getNodeValue());
		}

		Element descNode = (Element) node.getElementsByTagName("desc").item(0);
		if (descNode != null && descNode.getFirstChild() != null) {
			obj.setDesc(descNode.getFirstChild().getNodeValue());
		}

		return obj;
	}

	@SuppressWarnings("unchecked")
	private void analysStorageListNode(Document doc) {
		Element storageListNode = (Element) doc.getElementsByTagName("storage-list").item(0);
		if (storageListNode != null) {
			NodeList storageNodes = storageListNode.getElementsByTagName("storage");
			StorageInfoObj obj;
			for (int k = 0; k < storageNodes.getLength(); k++) {
				obj = buildStorageInfoObj((Element) storageNodes.item(k));
				if (obj != null) {
					addStorage(obj);
				}
			}
		}
	}

	/**
	 * Mark and type are required; otherwise the method returns null and the storage is skipped.
	 * The mark "default" becomes "storage-default" and the type "default" becomes
	 * STORAGE_SUPPORT_DEFAULT, matching the names addStorage and the registry use.
	 */
	private StorageInfoObj buildStorageInfoObj(Element node) {
		if (node == null) {
			return null;
		}
		Element markNode = (Element) node.getElementsByTagName("mark").item(0);
		if (markNode == null || markNode.getFirstChild() == null || StringUtils.isEmpty(markNode.getFirstChild().getNodeValue())) {
			return null;
		}

		String mark = markNode.getFirstChild().getNodeValue();
		if ("default".equals(mark)) {
			mark = "storage-default";
		}

		Element typeNode = (Element) node.getElementsByTagName("type").item(0);
		if (typeNode == null || typeNode.getFirstChild() == null || StringUtils.isEmpty(typeNode.getFirstChild().getNodeValue())) {
			return null;
		}

		String type = typeNode.getFirstChild().getNodeValue();
		if ("default".equals(type)) {
			type = STORAGE_SUPPORT_DEFAULT;
		}

		StorageInfoObj obj = new StorageInfoObj();
		obj.setMark(mark);
		obj.setType(type);

		Element nameNode = (Element) node.getElementsByTagName("name").item(0);
		if (nameNode != null && nameNode.getFirstChild() != null) {
			obj.setName(nameNode.getFirstChild().getNodeValue());
		}

		Element descNode = (Element) node.getElementsByTagName("desc").item(0);
		if (descNode != null && descNode.getFirstChild() != null) {
			obj.setDesc(descNode.getFirstChild().getNodeValue());
		}

		Element rootDirNode = (Element) node.getElementsByTagName("root-dir").item(0);
		if (rootDirNode != null && rootDirNode.getFirstChild() != null) {
			obj.setRootDir(rootDirNode.getFirstChild().getNodeValue());
		}

		Element extraNode = (Element) node.getElementsByTagName("extra").item(0);
		if (extraNode == null) {
			return obj;
		}
		// "*" matches every descendant element, nested ones included. Each element is keyed by its
		// tag name, so a later duplicate tag overwrites an earlier one, and elements with empty
		// text are skipped. Example: <extra><bucket>x</bucket></extra> gives {bucket=x}. If
		// nothing qualifies, extraParams stays unset.
		NodeList childNodes = extraNode.getElementsByTagName("*");
		if (childNodes == null || childNodes.getLength() <= 0) {
			return obj;
		}

		Map<String, String> extraMap = new HashMap<String, String>(0);
		Element extraChildNode;
		for (int k = 0; k < childNodes.getLength(); k++) {
			extraChildNode = (Element) childNodes.item(k);
			if (extraChildNode.getFirstChild() == null || StringUtils.isEmpty(extraChildNode.getFirstChild().getNodeValue())) {
				continue;
			}
			extraMap.put(extraChildNode.getNodeName(), extraChildNode.getFirstChild().getNodeValue());
		}
		if (extraMap.size() > 0) {
			obj.setExtraParams(extraMap);
		}
		return obj;
	}

	/**
	 * Hands out copies made by PropertyUtil.cloneObject in a new map; an entry whose clone throws
	 * is left out of the result.
	 */
	final public Map<String, StorageTypeObj> getSupportStorages() {
		Map<String, StorageTypeObj> result = new ConcurrentHashMap<String, StorageTypeObj>(0);
		for (Entry<String, StorageTypeObj> entry : SUPPORT_STORAGES.entrySet()) {
			try {
				result.put(entry.getKey(), (StorageTypeObj) PropertyUtil.cloneObject(entry.getValue()));
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Copies configurations the same way as getSupportStorages, so a caller editing the result
	 * does not change stored state.
	 */
	final public Map<String, StorageInfoObj> getStorageInfos() {
		Map<String, StorageInfoObj> result = new ConcurrentHashMap<String, StorageInfoObj>(0);
		for (Entry<String, StorageInfoObj> entry : this.storagesInfoMap.entrySet()) {
			try {
				result.put(entry.getKey(), (StorageInfoObj) PropertyUtil.cloneObject(entry.getValue()));
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Registers a type only under a mark not already present; an existing mark keeps its class.
	 * The mark must not be null, because ConcurrentHashMap rejects null keys.
	 */
	final public void addSupportStorageType(StorageTypeObj storageType) {
		if (storageType == null || StringUtils.isEmpty(storageType.getImpClass())) {
			return;
		}
		StorageTypeObj typeObj = SUPPORT_STORAGES.get(storageType.getMark());
		if (typeObj == null) {
			SUPPORT_STORAGES.put(storageType.getMark(), storageType);
		} else if (typeObj.getImpClass().equals(storageType.getImpClass())) {
		}
	}

	/**
	 * Reads frws.default.storage.type, which defaults to "frws-dir". "frws-dir", the default mark
	 * or the default class name keep the built-in type. Any other value is used as a registered
	 * mark; failing that, a type is built whose class comes from
	 * frws.default.storage.type.implClass, falling back to the value itself. That type is then
	 * bound to STORAGE_SUPPORT_DEFAULT. Example: a fully qualified class name with no implClass
	 * property becomes both the mark and the class.
	 */
	private void initDefaultSupportStoragesType() {

		String storageType = PropertiesManager.getProp("frws.default.storage.type", "frws-dir");
		if ("frws-dir".equals(storageType)) {
			return;
		}
		if (STORAGE_SUPPORT_DEFAULT.equals(storageType)) {
			return;
		}
		if (STORAGE_SUPPORT_DEFAULT_CLASS.equals(storageType)) {
			return;
		}
		StorageTypeObj obj = SUPPORT_STORAGES.get(storageType);
		if (obj == null) {
			String storageTypeImplClass = PropertiesManager.getProp("frws.default.storage.type.implClass", storageType);

			obj = new StorageTypeObj();
			obj.setName("系统默类型");
			obj.setDesc("系统默认文件容器类型，实现类:" + storageTypeImplClass);
			obj.setMark(storageType);
			obj.setImpClass(storageTypeImplClass);

			addSupportStorageType(obj);
		}
		SUPPORT_STORAGES.put(STORAGE_SUPPORT_DEFAULT, obj);
		return;
	}

	/**
	 * Hook for subclasses to register types. init calls it before the default type is chosen, so
	 * its types can be selected as the default.
	 */
	public void initSupportStoragesType() {

	}

	/**
	 * Hook that init calls after the XML storages are added.
	 */
	public Collection<? extends FileStorage> loadStorages() {
		return null;
	}

}
