/*
 * Holds the process's named cache containers and builds them at startup from the classpath file
 * framework/cache/cache-init.xml plus whatever the subclass's loadCacheContainers returns. init
 * reads the file's connector-list, handing each connector to the connector manager, then its
 * container-list, turning each container element into a ContainerInfoObj. addCacheContainer then
 * resolves that object to a connector and a container class and instantiates it. Two concurrent
 * maps keyed by container name, one for instances and one for their descriptions, are kept in
 * step, and the name list is read from the description map. Lookups try the name directly and
 * otherwise ask a route strategy, which defaults to this manager and returns the matcher
 * unchanged.
 */
package com.sydanex.framework.core.cache.container;

import com.sydanex.framework.core.cache.connector.CacheConnector;
import com.sydanex.framework.core.cache.connector.CacheConnectorInfoObj;
import com.sydanex.framework.core.cache.connector.CacheConnectorManagerFactory;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractCacheContainerManager implements CacheContainerManager,ContainerRouteStrategy,DistributedCacheContainerManager{
	
	private static Logger logger  = LoggerFactory.getLogger(AbstractCacheContainerManager.class);
	
	/**
	 * Container instances by name; every add and remove touches this map together with
	 * containersInfoMap, and the name list and removal checks go through that map.
	 */
	private final ConcurrentMap<String, CacheContainer> containerMap = new ConcurrentHashMap<String, CacheContainer>(0);
	
	private final ConcurrentMap<String, ContainerInfoObj> containersInfoMap = new ConcurrentHashMap<String, ContainerInfoObj>(0);
	
	/**
	 * Null until first read; getContainerRouter then falls back to this manager itself.
	 */
	private ContainerRouteStrategy containerRouter;
	
	/**
	 * 初始化
	 */
	final void init(){
		// The "Map" container type is registered only when absent, so a class registered earlier
		// for "Map" is kept.
		Class<? extends CacheContainer> defaultMapContainerClass = ContainerTypeManager.getInstance().getContainerTypeByConnObjType("Map");
		if(defaultMapContainerClass == null){
			ContainerTypeManager.getInstance().registContainerTypeByConnObjType("Map", DefaultMapCacheContainer.class);
		}
		containerMap.clear();
		containersInfoMap.clear();
		// Order matters: XML connectors must exist before XML containers look them up, and
		// subclass containers loaded afterwards replace any XML container of the same name.
		analysInitXml();
		Collection<? extends CacheContainer> caches = loadCacheContainers();
		if(caches != null){
			for(CacheContainer cache : caches){
				addCacheContainer(cache);
			}
		}
		ContainerInfoObj  infoObj = null;
		boolean hasDefault = false;
		for(Map.Entry<String, ContainerInfoObj> entry:containersInfoMap.entrySet()){
			String cacheName = entry.getKey();
			if(CacheContainerManager.DEFAULT_CACHE_CONTAINER_NAME.equals(cacheName)){
				hasDefault = true;
				infoObj = entry.getValue();
				break;
			}
		}
		if(hasDefault){
			// A default declared without a display name gets the built-in one; nothing else about
			// it changes.
			if(StringUtils.isEmpty(infoObj.getName())){
				infoObj.setName("系统默认缓存容器");
			}
		}else{
			// With no default declared, one is built on the connector "default-cache-connector";
			// its "map" type is overwritten by the connector's cache type, and if that connector
			// is not registered addCacheContainer returns without adding it, leaving the manager
			// with no default container.
			infoObj = new ContainerInfoObj();
			infoObj.setName("系统默认缓存容器");
			infoObj.setMark(CacheContainerManager.DEFAULT_CACHE_CONTAINER_NAME);
			infoObj.setType("map");
			infoObj.setConnMark("default-cache-connector");
			addCacheContainer(infoObj);
		}
	}
	
	/**
	 * Registers a ready-made container from loadCacheContainers; its description is built from the
	 * name alone, with no connector mark, type or class, and an existing entry of that name is
	 * removed first.
	 */
	private void addCacheContainer(CacheContainer cache){
		if(containersInfoMap.containsKey(cache.getName())){
			removeCacheContainer(cache.getName());
		}
		containerMap.put(cache.getName(), cache);
		ContainerInfoObj obj = new ContainerInfoObj();
		obj.setName(cache.getName());
		obj.setMark(cache.getName());
		obj.setDesc(cache.getName());
		containersInfoMap.put(cache.getName(), obj);
	}

	/**
	 * Any early exit (empty mark, unknown connector, no class found, failed instantiation) leaves
	 * both maps unchanged; only class-loading and instantiation errors are logged.
	 */
	public final void addCacheContainer(ContainerInfoObj infoObj) {
		if(infoObj == null || StringUtils.isEmpty(infoObj.getMark())){
			return;
		}
		String cacheName = infoObj.getMark();
		String connectorMark = infoObj.getConnMark();
		CacheConnector connector = CacheConnectorManagerFactory.getcacheConnectorManager().getCacheConnector(connectorMark);
		if(connector == null){
			return;
		}
		// The connector's cache type overrides whatever the XML type element said, including the
		// "map" default from buildContainerInfoObj.
		infoObj.setType(connector.getCacheConnectorInfoObj().getCacheType());
		@SuppressWarnings("unchecked")
		Class<? extends CacheContainer> clz = null;
		if(StringUtils.isNotEmpty(infoObj.getImplClass())){
			try {
				// A class that fails to load is logged and then ignored, so the fallback by
				// connection-object type below still applies.
				clz =(Class<? extends CacheContainer>) Class.forName(infoObj.getImplClass());
			} catch (Exception e) {
				logger.error("加载类"+infoObj.getImplClass()+"失败:{}",e.getMessage());
				e.printStackTrace();
			}
		}
		if(clz == null && StringUtils.isNotEmpty(connector.getConnectionObjType())){
			clz = ContainerTypeManager.getInstance().getContainerTypeByConnObjType(connector.getConnectionObjType());
		}
		if(clz == null){
			return;
		}
		//对于containerMap对象，这里的加入操作可能不被其他客户端所能看到
		CacheContainer container = null;
		try {
			container = clz.newInstance();
			// Name and connMark are set only on AbstractCacheContainer subclasses; setName also
			// registers the class with ContainerTypeManager, and other implementations are stored
			// as constructed.
			if(container instanceof AbstractCacheContainer){
				AbstractCacheContainer abstractContainer = (AbstractCacheContainer)container;
				abstractContainer.setName(cacheName);
				abstractContainer.setConnMark(infoObj.getConnMark());
			}
		} catch (Exception e) {
			logger.error("通过"+clz.getSimpleName()+"创建缓存容器失败:{}",e.getMessage());
			e.printStackTrace();
		}
		if(container != null){
			// Replacing only drops the old instance and description from the maps; the old
			// container is not cleared here.
			if(containerMap.containsKey(cacheName)){
				removeCacheContainer(cacheName);
			}
			containerMap.put(cacheName, container);
			containersInfoMap.put(cacheName, infoObj);
		}
	}

	/**
	 * Example: with containers "cache-default" and "user", matcher "user" returns that container
	 * directly; matcher "user:1" goes to the router, the default router returns "user:1"
	 * unchanged, no container has that name, so null comes back.
	 */
	public final CacheContainer getCacheContainer(String matcher,Object... keys) {
		String containerName = matcher;
		// The name check goes through getCacheContainerNames, which builds a new list of all names
		// on each call.
		if(StringUtils.isNotEmpty(containerName) && getCacheContainerNames().contains(containerName)){
			return containerMap.get(containerName);
		}
		ContainerRouteStrategy strategy = getContainerRouter();
		if(strategy != null){
			// A custom router may map any matcher and key set to a container name; a null or empty
			// result means no container.
			containerName = strategy.route(matcher, keys);
		}
		if(StringUtils.isEmpty(containerName)){
			return null;
		}
		return containerMap.get(containerName);
	}
	
	/**
	 * Skips routing entirely and returns null for an unknown name.
	 */
	public final CacheContainer getCacheContainerDirect(String name){
		return containerMap.get(name);
	}

	public final Collection<String> getCacheContainerNames() {
		List<String> cacheNames = new ArrayList<String>(0);
		for(Map.Entry<String, ContainerInfoObj> entry:containersInfoMap.entrySet()){
			cacheNames.add(entry.getKey());
		}
		return cacheNames;
	}

	public final void removeCacheContainer(String name) {
		// An unknown name is a no-op; a known one is removed from both maps.
		if(containersInfoMap.containsKey(name)){
			containerMap.remove(name);
			containersInfoMap.remove(name);
		}
	}

	private void analysInitXml(){
		try {
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
		    // 不解析外部实体
		    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    dbFactory.setExpandEntityReferences(false);
		    DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
		    Resource resource = new ClassPathResource("/framework/cache/cache-init.xml");
		    // A missing file is not an error; init then continues with subclass containers and the
		    // default container.
		    if(!resource.exists()){
		    	return;
		    }
		    String initFilePath = resource.getURL().toString();
		    Document doc = dbBuilder.parse(initFilePath);
		    analysConnectorNode(doc);
		    analysContainerListNode(doc);
		} catch (Exception e) {
		    // Any parse or configuration failure, including a ProgramException from building a
		    // connector, is rewrapped here, so init fails as a whole.
		    throw new ProgramException("读取缓存初始化文件/framework/cache/cache-init.xml失败", e);
		}
	}
	
	private void analysConnectorNode(Document doc){
		// Only the first connector-list element is read, and it is found wherever it sits in the
		// document.
		Element connectorListNode = (Element)doc.getElementsByTagName("connector-list").item(0);
		if(connectorListNode != null){
			NodeList connectorNodes = connectorListNode.getElementsByTagName("connector");
			for(int k = 0;k < connectorNodes.getLength();k ++){
				CacheConnectorInfoObj obj = buildCacheConnectorObj((Element)connectorNodes.item(k));
				if(obj != null){
					CacheConnectorManagerFactory.getcacheConnectorManager().addCacheConnector(obj);
				}
			}
		}
	}
	
	private CacheConnectorInfoObj buildCacheConnectorObj(Element node){
		if(node == null){
			return null;
		}
		Map<String,String> connectorMap = null;
		// The "*" search returns all descendant elements, not only direct children, and each is
		// keyed by its tag name, so a repeated tag keeps its last text.
		NodeList childNodes = node.getElementsByTagName("*");
		if(childNodes != null && childNodes.getLength() > 0){
			connectorMap = new HashMap<String,String>(0);
			for(int k = 0;k < childNodes.getLength();k ++){
				Element childNode = (Element)childNodes.item(k);
				// An element whose first child is missing or has empty text is skipped, leaving
				// that property unset.
				if(childNode.getFirstChild() != null && StringUtils.isNotEmpty(childNode.getFirstChild().getNodeValue())){
					connectorMap.put(childNode.getNodeName(), childNode.getFirstChild().getNodeValue());
				}
			}
		}
		CacheConnectorInfoObj connObj = null;
		if(connectorMap != null && connectorMap.size() > 0){
			connObj = new CacheConnectorInfoObj();
			try {
				PropertyUtil.copyObjectKeyValue(connectorMap, connObj);
			} catch (Exception e) {
				// A copy failure aborts the whole XML load through the rewrapping in
				// analysInitXml.
				throw new ProgramException(e);
			}
		}
		if(connObj != null){
			// A connector without a mark is dropped, since containers look connectors up by mark.
			if(StringUtils.isEmpty(connObj.getMark())){
				return null;
			}
			// With neither implClass nor connObjType, cacheType picks the type: "map" gives "Map",
			// "redis" gives "RedisTemplate"; any other non-empty cacheType leaves connObjType
			// empty and the connector is still returned.
			if(StringUtils.isEmpty(connObj.getImplClass()) && StringUtils.isEmpty(connObj.getConnObjType())){
				if(StringUtils.isEmpty(connObj.getCacheType())){
					return null;
				}
				if("map".equals(connObj.getCacheType())){
					connObj.setConnObjType("Map");
				}else if("redis".equals(connObj.getCacheType())){
					connObj.setConnObjType("RedisTemplate");
				}
			}
		}
		return connObj;
	}
	
	private void analysContainerListNode(Document doc){
		Element containerListNode = (Element)doc.getElementsByTagName("container-list").item(0);
		if(containerListNode != null){
			NodeList containerNodes = containerListNode.getElementsByTagName("container");
			for(int k = 0;k < containerNodes.getLength();k ++){
				ContainerInfoObj obj = buildContainerInfoObj((Element)containerNodes.item(k));
				if(obj != null){
					addCacheContainer(obj);
				}
			}
		}
	}
	
	private ContainerInfoObj buildContainerInfoObj(Element node){
		if(node == null){
			return null;
		}
		// mark is required and becomes the container's name and map key; a container element
		// without text in it is skipped.
		Element markNode = (Element)node.getElementsByTagName("mark").item(0);
		if(markNode == null || markNode.getFirstChild() == null || StringUtils.isEmpty(markNode.getFirstChild().getNodeValue())){
			return null;
		}
		String mark = markNode.getFirstChild().getNodeValue();
		String type = "";
		Element typeNode = (Element)node.getElementsByTagName("type").item(0);
		if(typeNode != null && typeNode.getFirstChild() != null && !StringUtils.isEmpty(typeNode.getFirstChild().getNodeValue())){
			type = typeNode.getFirstChild().getNodeValue();
		}else{
			type = "map";
		}
		ContainerInfoObj obj = new ContainerInfoObj();
		obj.setMark(mark);
		obj.setType(type);
		Element nameNode = (Element)node.getElementsByTagName("name").item(0);
		if(nameNode != null && nameNode.getFirstChild() != null){
			obj.setName(nameNode.getFirstChild().getNodeValue());
		}
		Element descNode = (Element)node.getElementsByTagName("desc").item(0);
		if(descNode != null && descNode.getFirstChild() != null){
			obj.setDesc(descNode.getFirstChild().getNodeValue());
		}
		Element enableClearNode = (Element)node.getElementsByTagName("enableClear").item(0);
		if(enableClearNode != null && enableClearNode.getFirstChild() != null){
			// Only the exact text "true" enables clearing; "TRUE" or " true" count as false.
			boolean enableClear = "true".equals(enableClearNode.getFirstChild().getNodeValue());
			obj.setEnableClear(enableClear);
		}
		Element connMarkNode = (Element)node.getElementsByTagName("connMark").item(0);
		if(connMarkNode != null && connMarkNode.getFirstChild() != null){
			obj.setConnMark(connMarkNode.getFirstChild().getNodeValue());
		}else{
			// Both a missing connMark and the shorthand "default" resolve to
			// "default-cache-connector", the connector the built-in default container uses.
			obj.setConnMark("default-cache-connector");
		}
		if("default".equals(obj.getConnMark())){
			obj.setConnMark("default-cache-connector");
		}
		Element implClassNode = (Element)node.getElementsByTagName("implClass").item(0);
		if(implClassNode != null && implClassNode.getFirstChild() != null){
			obj.setImplClass(implClassNode.getFirstChild().getNodeValue());
		}
		Element extraNode = (Element)node.getElementsByTagName("extra").item(0);
		if(extraNode != null){
			NodeList childNodes = extraNode.getElementsByTagName("*");
			if(childNodes != null && childNodes.getLength() > 0){
				Map<String,String> extraMap = new HashMap<String,String>(0);
				for(int k = 0;k < childNodes.getLength();k ++){
					Element extraChildNode = (Element)childNodes.item(k);
					if(extraChildNode.getFirstChild() != null && StringUtils.isNotEmpty(extraChildNode.getFirstChild().getNodeValue())){
						extraMap.put(extraChildNode.getNodeName(), extraChildNode.getFirstChild().getNodeValue());
					}
				}
				// An extra element with no non-empty children leaves extraParams unset rather than
				// setting an empty map.
				if(extraMap.size() > 0){
					obj.setExtraParams(extraMap);
				}
			}
		}
		return obj;
	}

	/**
	 * Each description is passed through PropertyUtil.cloneObject rather than handed out directly;
	 * an entry whose clone throws is silently left out of the result.
	 */
	public final Map<String,ContainerInfoObj> getContainerInfos(){
		Map<String,ContainerInfoObj> result = new ConcurrentHashMap<String,ContainerInfoObj>(0);
		for(Map.Entry<String, ContainerInfoObj> entry:containersInfoMap.entrySet()){
			try{
				result.put(entry.getKey(), (ContainerInfoObj)PropertyUtil.cloneObject(entry.getValue()));
			}catch(Exception e){
				//不做处理
			}
		}
		return result;
	}

	/**
	 * Lazy fallback: with no router set, this manager's own route is used.
	 */
	public ContainerRouteStrategy getContainerRouter() {
		if(containerRouter == null){
			containerRouter = this;
		}
		return containerRouter;
	}

	/**
	 * Passing null brings back the default router on the next read.
	 */
	public void setContainerRouter(ContainerRouteStrategy containerRouter) {
		this.containerRouter = containerRouter;
	}
	
	public abstract Collection<? extends CacheContainer> loadCacheContainers();

	/**
	 * 执行容器名称的路由，这是一个默认的实现，即不做任何转换，直接返回matcher。如果有必要，可以重新这个实现
	 */
	public String route(String matcher, Object... keys) {
		return matcher;
	}

	/**
	 * The name goes through getCacheContainer, so the router applies when it is not a container
	 * name; an empty name or command, no container, or one that is not a DistributedCacheContainer
	 * makes the call a silent no-op.
	 */
	public final void sync(String containerName, String cmd, Object... args) {
		if(StringUtils.isEmpty(containerName) || StringUtils.isEmpty(cmd)){
			return;
		}
		CacheContainer container = getCacheContainer(containerName);
		if(container == null || !(container instanceof DistributedCacheContainer)){
			return;
		}
		DistributedCacheContainer dc = (DistributedCacheContainer)container;
		dc.sync(cmd, args);
		// Logged only after dc.sync returns; an exception from it propagates without this message.
		logger.info("容器{}的{}操作同步成功",containerName,cmd);
	}
}
