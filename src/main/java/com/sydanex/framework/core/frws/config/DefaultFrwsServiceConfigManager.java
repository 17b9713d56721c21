/*
 * Fetches the file service configuration from a remote server over HTTP for the load and reload
 * steps of AbstractFrwsServiceConfigManager. It sends the sdk key as st to serverRootUrl plus
 * /rest/frws/server/getServerConfigInfo and expects JSON with a boolean status and a data field
 * holding the config as a JSON string.
 */
package com.sydanex.framework.core.frws.config;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.frws.obj.FrwsServiceConfigObj;
import com.sydanex.framework.httpclient.client.HttpRequestExecutor;
import com.sydanex.framework.json.jackson.JsonUtil;

import java.util.Map;

/**
 * 从远程服务端加载文件服务配置信息的默认配置管理器
 */
public class DefaultFrwsServiceConfigManager extends AbstractFrwsServiceConfigManager{

	/**
	 * 从服务端拉去配置信息
	 */
	@Override
	public FrwsServiceConfigObj loadServerConfig() {
		String serverRootUrl=PropertiesManager.getProp("frws.client.serverRootUrl","none");
		
		// The none default means no server is configured; returning null makes init start from an
		// empty config and its built-in defaults.
		if("none".equals(serverRootUrl)) {
			return null;
		}
		FrwsServiceConfigObj result=null;
		try{
			//调用rest接口从服务端获取配置信息
			String st=PropertiesManager.getProp("frws.sdk.key","");
			HttpRequestExecutor httpRequestExecutor=new HttpRequestExecutor();
			httpRequestExecutor.addRequestParameter("st", st);
			String responseJson=httpRequestExecutor.doGetRetrunString(
					new StringBuilder(serverRootUrl).append("/rest/frws/server/getServerConfigInfo").toString());
			Map<String,Object> resultMap=JsonUtil.getObjectFromJsonString(responseJson, Map.class);
			Boolean resultStatus=(Boolean)resultMap.get("status");
			//得到配置信息，将json字符串转化成实体对象
			if(resultStatus!=null&&resultStatus){
				result=JsonUtil.getObjectFromJsonString((String) resultMap.get("data"), FrwsServiceConfigObj.class);
			}
		}catch(Exception ex){
			// Every failure is wrapped in ProgramException, which init catches and logs while
			// keeping the previous config.
			throw new ProgramException(ex);
		}
		return result;
	}

}
