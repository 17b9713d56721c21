/*
 * Keeps a registry of file container apps keyed by their mark in a concurrent map and fills it in
 * a fixed order. init clears the map, reads entries from the frwsapp-init.xml resource, then adds
 * whatever the subclass's loadFrwsApps returns. Finally it creates a built-in default if none was
 * registered under the default mark. Entries from the XML file and the built-in default are marked
 * local, and local entries cannot be removed or replaced.
 */
package com.sydanex.framework.core.frws.rws;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.utils.ClassUtil;
import com.sydanex.framework.web.WebContext;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 用来管理文件容器
 *
 */
public abstract class AbstractFrwsAppManager implements FrwsAppManager {

	/**
	 * Key the default app is stored under; a mark of "default" is rewritten to it both when
	 * parsing XML and in addFrwsApp.
	 */
	private static final String DEFAULT_FRWS_APP_NAME = "frws-app-default";
	
	public static final String STORE_MODE_CONCENTRATE = "concentrate";
	
	public static final String STORE_MODE_DISTRIBUTE = "distribute";
	
	private  ConcurrentMap<String,FrwsAppObj>  frwsAppMap = new ConcurrentHashMap<String,FrwsAppObj>(0) ;
	
	/**
	 * Starts as concentrate; the setter accepts any string.
	 */
	private String fileInfoStoreMode = STORE_MODE_CONCENTRATE;
	
	/**
	 * Package-private: FrwsAppManagerFactory runs it after choosing the manager. Clearing first
	 * makes a rerun rebuild from scratch. Because the XML step goes first, a subclass app that
	 * reuses a local mark makes removeFrwsApp throw out of init.
	 */
	void init(){
		frwsAppMap.clear();
		
		//先处理文件中的初始节点信息
		analysInitXml();
		
		//再处理扩展的文件容器管理器
		Collection<FrwsAppObj> apps = loadFrwsApps();
		if(apps!=null){
			for(FrwsAppObj app:apps){
				addFrwsApp(app);
			}
		}
		
		//如果默认容器仍旧为空,则添加一个默认容器
		FrwsAppObj defaultApp = getDefault();
		// Reached when neither source supplied the mark frws-app-default or "default"; the
		// fallback points both root URLs at WebContext.REQUEST_ROOT_PATH and is local.
		if(defaultApp==null){
			defaultApp = new FrwsAppObj();
			defaultApp.setName("默认文件容器");
			defaultApp.setMark(DEFAULT_FRWS_APP_NAME);
			defaultApp.setDesc("系统默认文件容器");
			defaultApp.setClientRootUrl(WebContext.REQUEST_ROOT_PATH);
			defaultApp.setServerRootUrl(WebContext.REQUEST_ROOT_PATH);
			defaultApp.setIsLocal(true);
			addFrwsApp(defaultApp);
		}
	}
	
	public void addFrwsApp(FrwsAppObj frwsApp){
		// Null apps and blank marks are ignored silently rather than rejected.
		if(frwsApp==null || StringUtils.isEmpty(frwsApp.getMark())){
			return;
		}
		String mark = frwsApp.getMark();
		if("default".equals(mark)){
			mark= DEFAULT_FRWS_APP_NAME;
		}
		frwsApp.setMark(mark);
		
		// Replacing goes through removeFrwsApp, so re-adding a mark whose current entry is local
		// throws ProgramException and leaves the old entry in place.
		if(frwsAppMap.containsKey(frwsApp.getMark())){
			removeFrwsApp(frwsApp.getMark());
		}
		frwsAppMap.put(frwsApp.getMark(), frwsApp);
	}
	
	public FrwsAppObj getFrwsApp(String name){
		return frwsAppMap.get(name);
	}
	
	
	public void removeFrwsApp(String name){
		// Unknown names are ignored; a local entry raises ProgramException instead of being
		// removed.
		if(frwsAppMap.containsKey(name)){
			FrwsAppObj obj = frwsAppMap.get(name);
			if(obj.getIsLocal()){
				throw new ProgramException("系统文件存取服务不能删除");
			}
			frwsAppMap.remove(name);
		}
	}
	
	private void analysInitXml(){
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Resource[] resourceArr = ClassUtil.scanResources(new String[]{"/framework/frws/frwsapp-init.xml"});
			// No resource found means no XML apps. Any parse or I/O error, or an exception from
			// addFrwsApp, is printed and ends XML loading for the remaining nodes.
			if(resourceArr == null || resourceArr.length==0){
				return;
			}
			Resource resource = resourceArr[0];
			Document doc = docBuilder.parse(resource.getInputStream());

			analysFrwsappListNode(doc);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void analysFrwsappListNode(Document doc){
		// Only the first frwsapp-list element is used, and getElementsByTagName also matches
		// nested descendants.
		Element frwsAppListNode = (Element)doc.getElementsByTagName("frwsapp-list").item(0);
		if(frwsAppListNode == null){
			return;
		}
		NodeList frwsAppNodes = frwsAppListNode.getElementsByTagName("frwsapp");
		for(int k=0;k<frwsAppNodes.getLength();k++){
			FrwsAppObj obj = buildFrwsAppObj((Element)frwsAppNodes.item(k));
			if(obj!=null){
				addFrwsApp(obj);
			}
		}
	}
	
	private FrwsAppObj buildFrwsAppObj(Element node){
		
		if(node == null){
			return null;
		}
		Element markNode = (Element)node.getElementsByTagName("mark").item(0);
		// Each field is the value of the element's first child node, so an element with no text,
		// or whose first child is not text, yields nothing.
		if(markNode==null || markNode.getFirstChild()==null || StringUtils.isEmpty(markNode.getFirstChild().getNodeValue())){
			return null;
		}
		String mark = markNode.getFirstChild().getNodeValue();
		if("default".equals(mark)){
			mark= DEFAULT_FRWS_APP_NAME;
		}
		String clientRootUrl = "";
		Element clientNode = (Element)node.getElementsByTagName("client-root-url").item(0);
		if(clientNode!=null && clientNode.getFirstChild()!=null ){
			clientRootUrl = clientNode.getFirstChild().getNodeValue();
		}
		String serverRootUrl = "";
		Element serverNode = (Element)node.getElementsByTagName("server-root-url").item(0);
		if(serverNode!=null && serverNode.getFirstChild()!=null ){
			serverRootUrl = serverNode.getFirstChild().getNodeValue();
		}
		
		String storages = "";
		Element storagesNode = (Element)node.getElementsByTagName("storages").item(0);
		if(storagesNode!=null && storagesNode.getFirstChild()!=null ){
			storages = storagesNode.getFirstChild().getNodeValue();
		}

		// An entry needs both root URLs or a storages value. With the client URL and storages
		// "a,b" set but no server URL, it is kept; with the client URL set and both server URL and
		// storages missing, it is dropped.
		if((StringUtils.isEmpty(clientRootUrl)  || StringUtils.isEmpty(serverRootUrl)) && StringUtils.isEmpty(storages)){
			return null;
		}
		
		FrwsAppObj obj = new FrwsAppObj();
		obj.setMark(mark);
		obj.setClientRootUrl(clientRootUrl);
		obj.setServerRootUrl(serverRootUrl);
		obj.setStorages(storages);
		obj.setIsLocal(true);
		
		Element nameNode = (Element)node.getElementsByTagName("name").item(0);
		if(nameNode!=null &&  nameNode.getFirstChild()!=null ){
			obj.setName(nameNode.getFirstChild().getNodeValue());
		}
		
		Element descNode = (Element)node.getElementsByTagName("desc").item(0);
		if(descNode!=null && descNode.getFirstChild()!=null ){
			obj.setDesc(descNode.getFirstChild().getNodeValue());
		}
		
		Element routeTypeNode = (Element)node.getElementsByTagName("route-type").item(0);
		if(routeTypeNode!=null && routeTypeNode.getFirstChild()!=null && StringUtils.isNotEmpty(routeTypeNode.getFirstChild().getNodeValue()) ){
			obj.setRouteType(routeTypeNode.getFirstChild().getNodeValue());
		}
		
		Element matchValueNode = (Element)node.getElementsByTagName("match-value").item(0);
		if(matchValueNode!=null && matchValueNode.getFirstChild()!=null ){
			obj.setMatchValue(matchValueNode.getFirstChild().getNodeValue());
		}
		return obj;
	}
	
	
	/**
	 * Returns a fresh ConcurrentHashMap copy, so callers can iterate or change it without touching
	 * the registry.
	 */
	public Map<String, FrwsAppObj> getFrwsAppInfos(){
		Map<String, FrwsAppObj> result = new ConcurrentHashMap<String,FrwsAppObj>(0);
		for(Map.Entry<String, FrwsAppObj> entry:frwsAppMap.entrySet()){
			try{
				result.put(entry.getKey(), entry.getValue());
			}catch(Exception e){}
		}
		return result;
	}
	
	
	@Override
	public FrwsAppObj getDefault(){
		return frwsAppMap.get(DEFAULT_FRWS_APP_NAME);
	}	
	
	
	/**
	 * 加载frws信息,由子类实现
	 * @return
	 */
	public abstract Collection<FrwsAppObj> loadFrwsApps();


	public String getFileInfoStoreMode() {
		return fileInfoStoreMode;
	}

	public void setFileInfoStoreMode(String fileInfoStoreMode) {
		this.fileInfoStoreMode = fileInfoStoreMode;
	}

}
