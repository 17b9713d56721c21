/*
 * Builds and keeps the file service configuration (apps, clients, storages and storage groups) and
 * answers context lookups from it. init loads the remote config through the subclass's
 * loadServerConfig, merges it with the storages of the StorageManagerFactory manager, and adds
 * default storage, client, app and group entries from PropertiesManager properties. It then starts
 * a timer that reruns init every three minutes. getUploadFrwsContext resolves the app from a
 * token, picks a storage group by matching rules, then picks a writable storage and a client at
 * random; getVisitFrwsContext rebuilds a context from stored marks. Every read and rebuild of
 * configObj happens while holding locker, so lookups wait while a reload runs.
 */
package com.sydanex.framework.core.frws.config;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.frws.FrwsContext;
import com.sydanex.framework.core.frws.obj.FrwsAppInfoObj;
import com.sydanex.framework.core.frws.obj.FrwsClientInfoObj;
import com.sydanex.framework.core.frws.obj.FrwsServiceConfigObj;
import com.sydanex.framework.core.frws.obj.FrwsStorageGroupInfoObj;
import com.sydanex.framework.core.frws.storage.AbstractStorageManager;
import com.sydanex.framework.core.frws.storage.StorageInfoObj;
import com.sydanex.framework.core.frws.storage.StorageManagerFactory;
import com.sydanex.framework.core.frws.storage.StorageTypeObj;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.util.PatternMatchUtils;

/**
 * 分布式文件服务配置管理器抽象实现
 */
public abstract class AbstractFrwsServiceConfigManager implements FrwsServiceConfigManager{
	
	private static Logger logger = LoggerFactory.getLogger(AbstractFrwsServiceConfigManager.class);

	/**
	 * Guards configObj: init holds it for the whole reload, including the remote call, and the
	 * lookups below take it before reading the maps.
	 */
	private final Object locker=new Object();
	/**
	 * Replaced on each init; it stays null until the first init runs, which
	 * getFrwsServiceConfigObj uses as its trigger for lazy loading.
	 */
	private FrwsServiceConfigObj configObj;
	
	/**
	 * Set once the first timer is scheduled, so later init calls, including those from the timer
	 * itself, start no further timers.
	 */
	private boolean isStartLoadServerConfigTask=false;
	
	/**
	 * Package-private and final; it is called by FrwsServiceConfigManagerFactory, by
	 * getFrwsServiceConfigObj when nothing is loaded yet, and by the reload timer.
	 */
	final void init() {
		
		synchronized (locker) {
			//step 1 ：加载配置信息实体对象
			try{
				//从服务端加载配置信息
				this.configObj=this.loadServerConfig();
			}catch(Exception ex){
				// If the load throws, the assignment never happens and configObj keeps its
				// previous value; if it returns null, the check below starts from an empty config
				// instead.
				logger.error("加载服务端配置失败：{}", ex.getMessage());
			}
			if(this.configObj==null){
				this.configObj=new FrwsServiceConfigObj();
			}
			
			//加载系统默认配置参数
			//1、使用StorageManagerFactory创建的存储管理器初始化报错系统配置信息
			AbstractStorageManager storageManager=(AbstractStorageManager)StorageManagerFactory.getStorageManager();
			if(storageManager!=null){
				// The storage manager is re-initialised on each reload before the server's
				// storages are added to it.
				storageManager.init();
				Map<String, StorageInfoObj> serverStorageMapper=this.configObj.getStorageInfoMapper();
				for(Entry<String, StorageInfoObj> entry:serverStorageMapper.entrySet()) {
					storageManager.addStorage(entry.getValue());
				}
				// After merging, the config's storage map is replaced by the manager's full set,
				// so it also holds storages the manager already knew, not only those sent by the
				// server.
				this.configObj.setStorageInfoMapper(storageManager.getStorageInfos());
			}
			//2、如果没有存储器信息，创建一个默认的存储器信息记录
			if(this.configObj.getStorageInfoMapper().size()==0) {
				StorageTypeObj def=storageManager.getSupportStorages().get("storage-type-default");

				String descDef=def.getDesc();
				if(StringUtils.isEmpty(descDef)) {
					descDef=new StringBuilder("系统默认文件容器类型，实现类:").append(def.getImpClass()).toString();
				}
				StorageInfoObj defaultStorageInfoObj=new StorageInfoObj();
				defaultStorageInfoObj.setName("系统默认文件容器");
				defaultStorageInfoObj.setMark("storage-default");
				defaultStorageInfoObj.setType("storage-type-default");
				defaultStorageInfoObj.setDesc(descDef);
				
				// The root directory falls back to /home/fileStorage when the property is not set.
				String rootDir=PropertiesManager.getProp("frws.default.storage.rootDir","/home/fileStorage");
				defaultStorageInfoObj.setRootDir(rootDir);
				
				String storageExtra=PropertiesManager.getProp("frws.default.storage.extra", "");
				if(StringUtils.isNotEmpty(storageExtra)) {
					Map<String, String> extraMap=new HashMap<>(0);
					String[] kvArr=null;
					// The property is a comma list of key:value pairs; for example a:1,b,c:2:3,:x
					// yields only {a=1}, since b has one part, c:2:3 has three and :x has an empty
					// key.
					for(String extraPair:storageExtra.split(",")) {
						if(StringUtils.isEmpty(extraPair)) {
							continue;
						}
						kvArr=extraPair.split(":");
						if(kvArr.length!=2||StringUtils.isEmpty(kvArr[0])) {
							continue;
						}
						extraMap.put(kvArr[0], kvArr[1]);
					}
					// Extra params are set only when at least one pair survived, so an all-invalid
					// property leaves them unset.
					if(extraMap.size()>0) {
						defaultStorageInfoObj.setExtraParams(extraMap);
					}
				}
				storageManager.addStorage(defaultStorageInfoObj);
				this.configObj.getStorageInfoMapper().put("storage-default", defaultStorageInfoObj);
			}
			
			//3、加载一个默认的客户端服务信息
			//如果客户端rootUrl不为空
			if(StringUtils.isNotEmpty(PropertiesManager.getProp("frws.default.client.rootUrl",""))){
				//在已经加载的配置里获取客户端标识为client-default的客户端信息
				Map<String, FrwsClientInfoObj> frwsClientMapper=this.configObj.getClientInfoMapper();
				// A client-default entry from the server wins over the property; the property only
				// fills the gap.
				if(!frwsClientMapper.containsKey("client-default")){
					//如果没有，则将默认的客户端配置信息添加进去
					FrwsClientInfoObj defaultFrwsClientInfoObj=new FrwsClientInfoObj();
					defaultFrwsClientInfoObj.setMark("client-default");
					defaultFrwsClientInfoObj.setName(defaultFrwsClientInfoObj.getMark());
					defaultFrwsClientInfoObj.setClientRootUrl(PropertiesManager.getProp("frws.default.client.rootUrl"));
					frwsClientMapper.put(defaultFrwsClientInfoObj.getMark(),defaultFrwsClientInfoObj);
				}
			}
		
			//4、加载一个默认的授权请求appMark
			if(StringUtils.isNotEmpty(PropertiesManager.getProp("frws.sdk.key",""))) {
				boolean isMatched=false;
				Map<String, FrwsAppInfoObj> frwsAppMapper=this.configObj.getAppInfoMapper();
				for(Entry<String, FrwsAppInfoObj> entry:frwsAppMapper.entrySet()) {
					// Matches when an app key is the sdk key or holds it as a ":" separated part,
					// so a default app is only added if no configured key names it.
					if(this.isAppKeyMatched(entry.getKey(), PropertiesManager.getProp("frws.sdk.key"))) {
						isMatched=true;
						break;
					}
				}
				if(!isMatched) {
					FrwsAppInfoObj defaultFrwsAppInfoObj=new FrwsAppInfoObj();
					defaultFrwsAppInfoObj.setMark("app-default");
					defaultFrwsAppInfoObj.setName(defaultFrwsAppInfoObj.getMark());
					defaultFrwsAppInfoObj.setCode(PropertiesManager.getProp("frws.sdk.key"));
					// The default app is keyed app-default:<sdk key>, so isAppKeyMatched finds it
					// by either its mark or the sdk key.
					frwsAppMapper.put(new StringBuilder(defaultFrwsAppInfoObj.getMark()).append(":")
							.append(defaultFrwsAppInfoObj.getCode()).toString(), defaultFrwsAppInfoObj);
				}
			}
			
			//5、添加默认的存储组信息
			List<String> frwsAppList=new ArrayList<>(0);

			// Collects each distinct app mark; these become the default group's authorised app
			// list, which getUploadFrwsContext checks against the caller's app mark.
			for(Entry<String, FrwsAppInfoObj> entry:this.configObj.getAppInfoMapper().entrySet()) {
				if(!frwsAppList.contains(entry.getValue().getMark())) {
					frwsAppList.add(entry.getValue().getMark());
				}
			}
			
			List<String> clientList=new ArrayList<>(0);
			for(Entry<String, FrwsClientInfoObj> entry:this.configObj.getClientInfoMapper().entrySet()) {
				if(!clientList.contains(entry.getValue().getMark())) {
					clientList.add(entry.getValue().getMark());
				}
			}
			
			Map<String, FrwsStorageGroupInfoObj> frwsGroupMapper=this.configObj.getStorageGroupInfoMapper();
			// Built only if absent, so a server-supplied group-default keeps its own lists; a
			// built one lists every storage name of the storage manager, every client mark and
			// every app mark, comma separated.
			if(!frwsGroupMapper.containsKey("group-default")){
				FrwsStorageGroupInfoObj defaultFrwsStorageGroupInfoObj=new FrwsStorageGroupInfoObj();
				defaultFrwsStorageGroupInfoObj.setMark("group-default");
				defaultFrwsStorageGroupInfoObj.setName(defaultFrwsStorageGroupInfoObj.getMark());
				defaultFrwsStorageGroupInfoObj.setStorageList(
						StringUtils.arrayToString(storageManager.getStorageNames().toArray(new String[0]), ","));
				defaultFrwsStorageGroupInfoObj.setClientList(
						StringUtils.arrayToString(clientList.toArray(new String[0]), ","));
				defaultFrwsStorageGroupInfoObj.setAuthAppList(
						StringUtils.arrayToString(frwsAppList.toArray(new String[0]), ","));
				frwsGroupMapper.put(defaultFrwsStorageGroupInfoObj.getMark(), defaultFrwsStorageGroupInfoObj);
			}
			
			//启动定时任务，定时加载服务端配置
			this.startLoadServerConfigTask();
		}
	}
	
	/**
	 * 获取上传上下文信息
	 */
	@Override
	public FrwsContext getUploadFrwsContext(String st,Object...params) {
		
		//根据st获取授权appObj
		FrwsAppInfoObj frwsAppInfo=this.getFrwsAppInfoObj(st);
		// An empty or unknown token yields null before any group is examined.
		if(frwsAppInfo==null) {
			return null;
		}
		
		String bizId="";
		String bizType="";
		String matchString="";
		
		// params are read by position as bizId, bizType and matchString; missing ones stay empty.
		if(params.length>0) {
			bizId=(String)params[0];
		}
		if(params.length>1) {
			bizType=(String)params[1];
		}
		if(params.length>2) {
			matchString=(String)params[2];
		}
		
		FrwsStorageGroupInfoObj groupInfo=null;
		List<String> enableWriteStorageList=new ArrayList<>(0);
		
		//根据参数获取存储组
		synchronized (locker){
			// Fetched up front so the fallback is available even when the matching loop breaks
			// before reaching group-default.
			FrwsStorageGroupInfoObj defaultGroupInfo=this.configObj.getStorageGroupInfoMapper().get("group-default");
			
			for(Entry<String, FrwsStorageGroupInfoObj> entry:this.configObj.getStorageGroupInfoMapper().entrySet()) {
				FrwsStorageGroupInfoObj tempGroupInfo=entry.getValue();
				
				if("group-default".equals(tempGroupInfo.getMark())) {
					defaultGroupInfo=tempGroupInfo;
				}
				
				// The app's mark must be one of the comma list's marks, so mark "app" does not match
				// a list holding "app2".
				if(StringUtils.isEmpty(tempGroupInfo.getAuthAppList())||!Arrays.asList(tempGroupInfo.getAuthAppList().split(",")).contains(frwsAppInfo.getMark())) {
					continue;
				}
				
				String matchPatten=tempGroupInfo.getBeLongMatchStrs();
				if(StringUtils.isEmpty(matchPatten)) {
					continue;
				}
				
				// Turns the comma list into prefix patterns: img,doc becomes img*,doc*, so a
				// bizType of imgAvatar matches through PatternMatchUtils.simpleMatch.
				matchPatten=matchPatten.replaceAll(",", "*,");
				matchPatten=new StringBuilder(matchPatten).append("*").toString();
				
				// bizType mode matches the bizType argument; matchString mode needs a non-empty
				// matchString that matches; any other mode never selects the group. The first
				// group in map iteration order that passes every check is used.
				if("bizType".equals(tempGroupInfo.getMatchMode())) {
					if(!PatternMatchUtils.simpleMatch(matchPatten.split(","), bizType)) {
						continue;
					}
				}else if(!"matchString".equals(tempGroupInfo.getMatchMode())|| 
						!(StringUtils.isNotEmpty(matchString)&& PatternMatchUtils.simpleMatch(matchPatten.split(","), matchString))) {
					continue;
				}
				
				//匹配成功
				groupInfo=tempGroupInfo;
				break;
			}
			
			//没有匹配到存储组
			if(groupInfo==null) {
				// No group matched, so fall back to group-default.
				groupInfo=defaultGroupInfo;
			}
			
			//最终还是没有存储组
			if(groupInfo==null) {
				return null;
			}
			
			String storageListString=groupInfo.getStorageList();
			if(StringUtils.isEmpty(storageListString)) {
				return null;
			}
			
			// Only storages that exist in the config and whose rwMode contains w become
			// candidates; unknown names in the list are skipped.
			for(String storage:storageListString.split(",")) {
				StorageInfoObj storageInfoObj=this.configObj.getStorageInfoMapper().get(storage);
				if(storageInfoObj!=null&&storageInfoObj.getRwMode().contains("w")) {
					//可读写的存储容器添加到列表中
					enableWriteStorageList.add(storage);
				}
			}
			
			// A group with no clients borrows the default group's list; this writes into the
			// stored group object, so the borrowed list stays on it until a reload replaces
			// configObj.
			if(StringUtils.isEmpty(groupInfo.getClientList())&&defaultGroupInfo!=null) {
				groupInfo.setClientList(defaultGroupInfo.getClientList());
				if(StringUtils.isEmpty(groupInfo.getClientList())) {
					return null;
				}
			}
		}
		
		// nextInt rejects a zero bound, so an empty candidate list must return before the random
		// pick.
		if(enableWriteStorageList.size()<1) {
			logger.error("没有可读写的存储容器");
			return null;
		}
		
		//按照负载均衡随机分配使用的存储容器
		String selectedStorage=enableWriteStorageList.get(this.getRandomInt(0,enableWriteStorageList.size()));
		
		//随机选择一个客户端
		String[] clientList = groupInfo.getClientList().split(",");
		// The client and the storage are picked independently of each other.
		String selectedClient=clientList[this.getRandomInt(0,clientList.length)];
		// getFrwsContext looks every mark up again under the lock before building the context.
		return this.getFrwsContext(frwsAppInfo.getMark(), selectedClient, selectedStorage, groupInfo.getMark());
	}
	
	/**
	 * 获取文件访问上下文信息
	 */
	@Override
	public final FrwsContext getVisitFrwsContext(String st, Object ...params) {
		//根据st获取授权appObj
		FrwsAppInfoObj frwsApp=this.getFrwsAppInfoObj(st);
		if(frwsApp==null) {
			return null;
		}
		
		// With fewer than four preset marks, a visit gets a fresh upload context with new random
		// choices and no bizType or matchString.
		if(params.length<4) {
			return this.getUploadFrwsContext(st);
		}
		
		// The marks come from params, not from the token; st only has to resolve to some app, and
		// getFrwsContext resolves params[0] on its own.
		String appMark=(String)params[0];
		String clientMark=(String)params[1];
		String storageMark=(String)params[2];
		String groupMark=(String)params[3];
		
		return this.getFrwsContext(appMark, clientMark, storageMark, groupMark);
	}

	/**
	 * Returns the app of the first entry whose key matches appMark through isAppKeyMatched, in the
	 * map's iteration order; null for an empty mark or no match.
	 */
	private FrwsAppInfoObj getFrwsAppInfoObj(String appMark) {
		FrwsAppInfoObj result=null;
		if(StringUtils.isEmpty(appMark)){
			return result;
		}
		
		synchronized (locker) {
			for(Entry<String, FrwsAppInfoObj> entry:this.configObj.getAppInfoMapper().entrySet()) {
				if(this.isAppKeyMatched(entry.getKey(), appMark)) {
					result=entry.getValue();
					break;
				}
			}
		}
		return result;
	}

	private boolean isAppKeyMatched(String key, String appMark) {
		if(key==null) {
			return false;
		}
		if(key.equals(appMark)) {
			return true;
		}
		for(String part:key.split(":")) {
			if(part.equals(appMark)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a context only when all four marks resolve; any mark that is not found gives null.
	 */
	private FrwsContext getFrwsContext(String appMark, String clientMark, String storageMark, String groupMark) {
		//根据appMark获取授权appObj
		FrwsAppInfoObj frwsApp=this.getFrwsAppInfoObj(appMark);
		if(frwsApp==null) {
			return null;
		}
		
		FrwsContext result=null;
		synchronized (locker){
			FrwsClientInfoObj frwsClient=this.configObj.getClientInfoMapper().get(clientMark);
			if(frwsClient==null) {
				return null;
			}
			
			StorageInfoObj storage=this.configObj.getStorageInfoMapper().get(storageMark);
			if(storage==null) {
				return null;
			}
			
			FrwsStorageGroupInfoObj group=this.configObj.getStorageGroupInfoMapper().get(groupMark);
			if(group==null) {
				return null;
			}
			
			result=new FrwsContext();
			result.setAppInfo(frwsApp);
			result.setClientInfo(frwsClient);
			result.setStorageInfo(storage);
			result.setGroupInfo(group);
		}
		return result;
	}
	
	/**
	 * 获取随机数
	 */
	protected int getRandomInt(int min,int max) {
		Random random=new Random();
		// Maps nextInt(max) into range with a modulo; for min 0 and max 3 nextInt gives 0 to 2 and
		// modulo 4 leaves it unchanged, so the result is a valid index from 0 to 2.
		return random.nextInt(max)%(max-min+1) + min;
	}
	
	/**
	 * 加载配置信息
	 */
	public abstract FrwsServiceConfigObj loadServerConfig();
	
	/**
	 * 获取服务配置策略对象
	 */
	public final FrwsServiceConfigObj getFrwsServiceConfigObj() {
		// A null configObj means init has not run yet, so it is run here first.
		if(configObj==null) {
			this.init();
		}
		return this.configObj;
	}
	
	/**
	 * 启动加载服务端配置信息线程
	 */
	void startLoadServerConfigTask() {
		if(this.isStartLoadServerConfigTask) {
			return;
		}
		// Timer runs the task on its own background thread; the first reload comes 180000 ms
		// (three minutes) from now, then every three minutes.
		Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				AbstractFrwsServiceConfigManager.this.init();
			}
			
		}, new Date(new Date().getTime()+180000), 180000);
		this.isStartLoadServerConfigTask=true;
	}
}
