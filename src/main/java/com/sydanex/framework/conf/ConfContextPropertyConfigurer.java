/*
 * Extends the Spring placeholder configurer so that, before placeholders are replaced, properties
 * are pulled from a remote configuration server or, failing that, from a local mirror file.
 * processProperties calls initContextProperties, which copies the supplied properties into the
 * shared staticProps and reads the app name, common app name and mode from them. On the first call
 * only, it fills the static dynamicProps through loadConfigCenterData. That method uses the mirror
 * file alone, or tries loadServerConfig (loadXxlServerConfig in mode jdone/conf) and falls back to
 * loadMirrorConfig when no server entries arrive. resolvePlaceholder then tries each name under
 * app-scoped and common-scoped keys, while the static refresh and remove methods change
 * dynamicProps at run time and rewrite the mirror file.
 */
package com.sydanex.framework.conf;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.PropertiesUtil;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.httpclient.client.HttpRequestExecutor;
import com.sydanex.framework.httpclient.util.BasicHttpUtil;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.spring.ContextPropertyConfigurer;
import com.sydanex.framework.spring.utils.ApplicationUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Description: 配置中心属性加载类.包括opsview、config以及jdone/conf的配置 <br>
 */
public class ConfContextPropertyConfigurer extends ContextPropertyConfigurer {

	private static Logger logger = LoggerFactory
			.getLogger(ConfContextPropertyConfigurer.class);

	/**
	 * @Fields adminAddressPropName : 获取配置中心地址属性名称
	 */
	private String adminAddressPropName = "conf.admin.address";
	/**
	 * @Fields accessTokenPropName : 获取配置中心AccessToken属性名称
	 */
	private String accessTokenPropName = "conf.access.token";
	/**
	 * @Fields envPropName : 获取环境属性名称
	 */
	private String envPropName = "conf.env";
	/**
	 * @Fields appNamePropName : 获取应用名称属性
	 */
	private String appNamePropName = "conf.appname";
	/**
	 * @Fields mirrorfilePropName : 本地镜像文件路径属性名称
	 */
	private String mirrorfilePropName = "conf.mirrorfile";
	/**
	 * @Fields mirrorfileOnlyPropName : 是否只从本地镜像文件获取配置
	 */
	private String mirrorfileOnlyPropName = "conf.mirrorfile.only";
	/**
	 * @Fields commonAppNamePropName : 公用属性应用名称
	 */
	private String commonAppNamePropName = "conf.common.appname";
	/**
	 * @Fields modePropName : 配置的模式属性名称（opsview、config、jdone/conf）
	 */
	private String modePropName = "conf.mode";
	/**
	 * @Fields mode : 配置的模式 （opsview、config、jdone/conf）
	 */
	private String mode = "config";
	/**
	 * @Fields appName : 服务名称
	 */
	private String appName = "";
	/**
	 * @Fields commonAppName : 公用配置服务名称
	 */
	private String commonAppName = "common";
	/**
	 * @Fields isloadedServerProperties : 是否已加载了服务信息到属性中
	 */
	private static boolean isloadedServerProperties = false;

	/**
	 * Shared by all instances: filled by the server or mirror load, rewritten to the mirror file
	 * by refreshProperties and removeDynamicProperties, and merged into each property set that is
	 * processed.
	 */
	static Properties dynamicProps = new Properties();

	/**
	 * 从配置中心获取应用配置信息的API
	 */
	private static final String API_URL_GET_APP_KEYS = "/rest/conf/key/getEnvAppKeys";
	/**
	 * 从jdone/conf配置中心获取应用配置信息的API
	 */
	private static final String XXL_CONF_API_URL_GET_APP_KEYS = "/conf/ext/find";
	
    /**
     * initContextProperties runs first so that super.processProperties resolves placeholders
     * against props already merged with server or mirror values; with the two calls swapped those
     * values would not be seen.
     */
    @Override
    protected void processProperties(ConfigurableListableBeanFactory beanFactoryToProcess, Properties props)
        throws BeansException {

        initContextProperties(props);

        super.processProperties(beanFactoryToProcess, props);

    }

    /**
     * @Title: resolvePlaceholder 
     * @Description: 重写属性
     * @param placeholder
     * @param props
     * @param systemPropertiesMode
     * @return String
     */
    @Override
    public String resolvePlaceholder(String placeholder, Properties props, int systemPropertiesMode) {
        // Keys are tried until one gives a non-empty value: the placeholder itself, then
        // appName.placeholder.appId, then appName.placeholder, then commonAppName.placeholder.
        // Each try goes through customResolvePlaceholder, so system values come first at every
        // step, and null is returned when nothing matches.
        String result = null;
        if (StringUtils.isEmpty(placeholder)) {
            return result;
        }

        //若存在jvm系统属性和环境变量属性，先解析属性
        result = customResolvePlaceholder(placeholder, props, systemPropertiesMode);
        if (StringUtils.isNotEmpty(result)) {
            return result;
        }
        //按照属性名称,在当前应用配置属性中解析

        //module.appNameId
        String appId = customResolvePlaceholder(getAppName()+"."+"id", props, systemPropertiesMode);
        if(StringUtils.isEmpty(appId)){
        	appId = customResolvePlaceholder("cid", props, systemPropertiesMode);
        }
        
        // Turns the id into a key suffix: with appName order and order.id=2, placeholder db.url is
        // tried as order.db.url.2; with no id the suffix is empty and the key is order.db.url.
        if(StringUtils.isNotEmpty(appId)){
        	appId = "."+appId;
        }else{
        	appId = "";
        }
        
        String realPropName = getAppName() + "." + placeholder +appId;


        result = customResolvePlaceholder(realPropName, props, systemPropertiesMode);
        if (StringUtils.isNotEmpty(result)) {
            return result;
        }


        //module.placeholder
        realPropName = getAppName() + "." + placeholder;

        // Only needed when a suffix was used; with no appId the previous step already tried this
        // exact key.
        if(StringUtils.isNotEmpty(appId)){
			result = customResolvePlaceholder(realPropName, props, systemPropertiesMode);
			if (StringUtils.isNotEmpty(result)) {
				return result;
			}
        }

        //commonServiceName.placeholder
        realPropName = getCommonAppName() + "." + placeholder;

        // Last fallback: with the default common app name, db.url is looked up as common.db.url,
        // and null comes back if that is absent too.
        result = customResolvePlaceholder(realPropName, props, systemPropertiesMode);

        return result;
    }

    /**
     * @Title: getAdminAddressPropName 
     * @Description: 获取配置中心地址属性名称
     * @return String
     */
    public String getAdminAddressPropName() {
        return adminAddressPropName;
    }

    /**
     * @Title: setAdminAddressPropName 
     * @Description:  设置配置中心地址属性名称
     * @param adminAddressPropName
     * @return void
     */
    public void setAdminAddressPropName(String adminAddressPropName) {
        this.adminAddressPropName = adminAddressPropName;
    }

    /**
     * @Title: getAccessTokenPropName 
     * @Description: 获取配置中心AccessToken属性名
     * @return String
     */
    public String getAccessTokenPropName() {
        return accessTokenPropName;
    }
    

    /**
     * @Title: setAccessTokenPropName 
     * @Description: 设置配置中心AccessToken属性名
     * @param accessTokenPropName
     * @return void
     */
    public void setAccessTokenPropName(String accessTokenPropName) {
        this.accessTokenPropName = accessTokenPropName;
    }

    /**
     * @Title: getEnvPropName 
     * @Description: 获取环境属性名称
     * @return String
     */
    public String getEnvPropName() {
        return envPropName;
    }

    /**
     * @Title: setEnvPropName 
     * @Description: 设置环境属性名称
     * @param envPropName
     * @return void
     */
    public void setEnvPropName(String envPropName) {
        this.envPropName = envPropName;
    }

    /**
     * @Title: getAppNamePropName 
     * @Description: 获取应用名称属性
     * @return String
     */
    public String getAppNamePropName() {
        return appNamePropName;
    }

    /**
     * @Title: setAppNamePropName 
     * @Description: 设置应用名称属性
     * @param appNamePropName
     * @return void
     */
    public void setAppNamePropName(String appNamePropName) {
        this.appNamePropName = appNamePropName;
    }

    /**
     * @Title: getAppName 
     * @Description: 获取应用服务名
     * @return String
     */
    private String getAppName() {
        return appName;
    }

    /**
     * @Title: setAppName 
     * @Description: 设置应用服务名
     * @param appName
     * @return void
     */
    private void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @Title: getMirrorfilePropName 
     * @Description: 获取本地镜像文件属性
     * @return String
     */
    public String getMirrorfilePropName() {
        return mirrorfilePropName;
    }

    /**
     * @Title: setMirrorfilePropName 
     * @Description: 设置本地镜像文件属性
     * @param mirrorfilePropName
     * @return void
     */
    public void setMirrorfilePropName(String mirrorfilePropName) {
        this.mirrorfilePropName = mirrorfilePropName;
    }

    /**
     * @Title: getMirrorfileOnlyPropName 
     * @Description: 获取是否仅仅使用本地配置文件属性
     * @return String
     */
    public String getMirrorfileOnlyPropName() {
        return mirrorfileOnlyPropName;
    }

    /**
     * @Title: setMirrorfileOnlyPropName 
     * @Description: 设置是否仅仅使用本地配置文件属性 
     * @param mirrorfileOnlyPropName
     * @return void
     */
    public void setMirrorfileOnlyPropName(String mirrorfileOnlyPropName) {
        this.mirrorfileOnlyPropName = mirrorfileOnlyPropName;
    }

    /**
     * @Title: getCommonAppNamePropName 
     * @Description: 获取共用配置应用属性名称
     * @return String
     */
    public String getCommonAppNamePropName() {
        return commonAppNamePropName;
    }

    /**
     * @Title: setCommonAppNamePropName 
     * @Description: 设置共用配置应用属性名称
     * @param commonAppNamePropName
     * @return void
     */
    public void setCommonAppNamePropName(String commonAppNamePropName) {
        this.commonAppNamePropName = commonAppNamePropName;
    }

    /**
     * @Title: getCommonAppName 
     * @Description: 获取共公配置应用名称
     * @return String
     */
    public String getCommonAppName() {
        return commonAppName;
    }

    /**
     * @Title: setCommonAppName 
     * @Description: 设置共公配置应用名称，为空时使用common
     * @param commonAppName
     * @return void
     */
    private void setCommonAppName(String commonAppName) {
        // Empty or null input falls back to common, so the common-scoped lookup and the common
        // server request always have a prefix.
        this.commonAppName = commonAppName;
        if (StringUtils.isEmpty(this.commonAppName)) {
            this.commonAppName = "common";
        }
    }

    /**
     * @Title: getModePropName 
     * @Description: 获取模式属性名称（opsview、config、jdone/conf）
     * @return String
     */
    public String getModePropName() {
        return modePropName;
    }

    /**
     * @Title: setModePropName 
     * @Description: 设置模式属性名称
     * @param modePropName
     * @return void
     */
    public void setModePropName(String modePropName) {
        this.modePropName = modePropName;
    }

    public String getMode() {
        return mode;
    }

    /**
     * initContextProperties replaces this with the value under modePropName (default config), and
     * loadServerConfig may replace it again from the admin address.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * @Title: loadConfigCenterData 
     * @Description: 加载配置中心数据
     * @param props
     * @return void
     */
    private void loadConfigCenterData(Properties props) {

        //获取本地镜像文件路径
        String mirrorFile = staticProps.getProperty(getMirrorfilePropName(), "");
        // The default path is stored back into staticProps so the server save and the mirror read
        // use the same file.
        if (StringUtils.isEmpty(mirrorFile)) {
            mirrorFile = getDefaultMirrorFilePath() + "/" + "application.properties";
            staticProps.put(getMirrorfilePropName(), mirrorFile);
        }

        //判断是否只从本地加载配置信息
        String mirrorfileOnly = staticProps.getProperty(getMirrorfileOnlyPropName(), "");
        // Only the exact string true skips the server; any other value, TRUE included, tries the
        // server first.
        if ("true".equals(mirrorfileOnly)) {
            loadMirrorConfig(props);
            return;
        }

        //首先从配置中心加载
        boolean loadServerResult = loadServerConfig(props);
        // The mirror is read only when the server step returns false, that is when address, app
        // name or env is missing or no entries came back.
        if (!loadServerResult) {
            //加载服务配置信息失败，则从本地镜像文件中加载
            loadMirrorConfig(props);
        }
    }


    /**
     * @Title: loadServerConfig 
     * @Description: 从服务器加载配置信息
     * @param props
     * @return boolean
     */
    private boolean loadServerConfig(Properties props) {
        String adminAddress = staticProps.getProperty(getAdminAddressPropName(), "");
        // A configured address picks the mode from its path; an address matching none of the three
        // keeps the mode set by initContextProperties.
        if (StringUtils.isNotEmpty(adminAddress)) {
        	//根据配置中心地址确定模式
        	if(adminAddress.contains("/config")){
        		setMode("config");
        	}else if(adminAddress.contains("/opsview")){
        		setMode("opsview");
        	}else if(adminAddress.contains("/jdone/conf")){
        		setMode("jdone/conf");
        	}

        }
        if (StringUtils.isEmpty(adminAddress)) {
            String opsviewServerHost = resolveSystemProperty("REMOTE_SERVER_HOST");
            opsviewServerHost = StringUtils.isEmpty(opsviewServerHost) ? "" : opsviewServerHost;
            String basicServiceIp = resolveSystemProperty("BASIC_SERVICE_IP");
            basicServiceIp = StringUtils.isEmpty(basicServiceIp) ? "" : basicServiceIp;
            String configServerHost = StringUtils.isNotEmpty(basicServiceIp) ? basicServiceIp : opsviewServerHost;
            if (StringUtils.isNotEmpty(configServerHost)) {
                adminAddress = "http://" + configServerHost + "/" + getMode();
                staticProps.put(getAdminAddressPropName(), adminAddress);
            }
        }
        
        //jdone/conf模式单独加载
        if("jdone/conf".equals(getMode())){
        	return loadXxlServerConfig(props);
        }

        String accessToken = staticProps.getProperty(getAccessTokenPropName(), "");
        String env = staticProps.getProperty(getEnvPropName(), "");

        // All three of address, app name and env must be present; otherwise nothing is requested
        // and the caller falls back to the mirror.
        if (StringUtils.isEmpty(adminAddress)) {
            logger.error("加载服务端配置信息失败：配置中心地址不能为空");
            return false;
        }

        if (StringUtils.isEmpty(appName)) {
            logger.error("加载服务端配置信息失败：应用名称不能为空");
            return false;
        }
        if (StringUtils.isEmpty(env)) {
            logger.error("加载服务端配置信息失败：环境标识不能为空");
            return false;
        }

        // Entries from both requests gather here in order; the app's reply is read second, so its
        // keys overwrite same-named common keys.
        Map<String, Object> serverConfigData = new LinkedHashMap<String, Object>(0);

        // One executor serves both requests; the query map only has its appName changed between
        // them.
        HttpRequestExecutor requestExecutor = new HttpRequestExecutor();
        Map<String, Object> queryParam = new LinkedHashMap<String, Object>(0);
        queryParam.put("accessToken", accessToken);
        queryParam.put("env", env);

        String commonAppName = getCommonAppName();
        if (StringUtils.isNotEmpty(commonAppName)) {
            queryParam.put("appName", commonAppName);
            //加载公用配置参数
            try {
                requestExecutor.addRequestParameters(queryParam);
                String responseBody = "";
                // An opsview address is queried by GET, any other by POST, on the same path.
                if (adminAddress.contains("/opsview")) {
                	responseBody = requestExecutor.doGetRetrunString(adminAddress + API_URL_GET_APP_KEYS);
				}else {
					responseBody = requestExecutor.doPostRetrunString(adminAddress + API_URL_GET_APP_KEYS);
				}
                Map<String, Object> result = JsonUtil.jsonStringToMap(responseBody);
                // Only the data object of the JSON reply is used; when it is absent nothing is
                // added.
                Map<String, Object> resultData = (Map<String, Object>) result.get("data");
                if (resultData != null) {
                    for (Map.Entry<String, Object> entry : resultData.entrySet()) {
                        String key = entry.getKey();
                        String value = (String) entry.getValue();
                        // Empty values are skipped, so they never overwrite a value already in
                        // props.
                        if (StringUtils.isNotEmpty(value)) {
                            serverConfigData.put(key, value);
                            // 替换 default和active属性
                            if (key.endsWith("spring.profiles.default") || key.endsWith("spring.profiles.active")) {
                                // A profile key is also stored without its prefix:
                                // common.spring.profiles.active=dev adds
                                // spring.profiles.active=dev, which the app's own profile key,
                                // read later, can override.
                                serverConfigData.put(key.replaceFirst(commonAppName + "\\.", ""), value);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failed common request is only logged; the app request still runs.
                logger.error("加载" + commonAppName + "应用的配置信息失败：" + e.getMessage());
            }
        }

        //加载应用服务的参数配置信息
        queryParam.put("appName", getAppName());
        try {
            requestExecutor.addRequestParameters(queryParam);
            String responseBody = "";
            if (adminAddress.contains("/opsview")) {
                responseBody = requestExecutor.doGetRetrunString(adminAddress + API_URL_GET_APP_KEYS);
			}else {
				responseBody = requestExecutor.doPostRetrunString(adminAddress + API_URL_GET_APP_KEYS);
			}

            Map<String, Object> result = JsonUtil.jsonStringToMap(responseBody);
            Map<String, Object> resultData = (Map<String, Object>) result.get("data");
            if (resultData != null) {
                for (Map.Entry<String, Object> entry : resultData.entrySet()) {
                    String key = entry.getKey();
                    String value = (String) entry.getValue();
                    if (StringUtils.isNotEmpty(value)) {
                        serverConfigData.put(key, value);
                        // 替换 default和active属性
                        if (key.endsWith("spring.profiles.default") || key.endsWith("spring.profiles.active")) {
                            // Same prefix stripping with the app name, done after the common
                            // entries, so the app's profile wins.
                            serverConfigData.put(key.replaceFirst(getAppName() + "\\.", ""), value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("加载" + getAppName() + "应用的配置信息失败：" + e.getMessage());
        }

        //如果获取到服务端的配置信息，则加载到属性中
        if (null != serverConfigData && serverConfigData.size() > 0) {
            props.putAll(serverConfigData);
            //同步服务端配置文件到本地镜像文件中
            PropertiesUtil.saveProperties(props, staticProps.getProperty(getMirrorfilePropName(), ""));
            return true;
        }
        // False makes loadConfigCenterData read the mirror file instead.
        return false;
    }
    
    /**
     * Same checks, merge order, profile-key stripping and success rule as loadServerConfig, but
     * each request is the query map sent as a JSON body by BasicHttpUtil.postBody to the
     * /conf/ext/find path, with 30 as its last argument, and failures also print a stack trace.
     */
    private boolean loadXxlServerConfig(Properties props) {
    	String adminAddress = staticProps.getProperty(getAdminAddressPropName(), "");
    	String accessToken = staticProps.getProperty(getAccessTokenPropName(), "");
    	String env = staticProps.getProperty(getEnvPropName(), "");
    	
    	if (StringUtils.isEmpty(adminAddress)) {
    		logger.error("加载服务端配置信息失败：配置中心地址不能为空");
    		return false;
    	}
    	
    	if (StringUtils.isEmpty(appName)) {
    		logger.error("加载服务端配置信息失败：应用名称不能为空");
    		return false;
    	}
    	if (StringUtils.isEmpty(env)) {
    		logger.error("加载服务端配置信息失败：环境标识不能为空");
    		return false;
    	}
    	
    	Map<String, Object> serverConfigData = new LinkedHashMap<String, Object>(0);
    	
    	Map<String, Object> queryParam = new LinkedHashMap<String, Object>(0);
    	queryParam.put("accessToken", accessToken);
    	queryParam.put("env", env);
    	
    	String commonAppName = getCommonAppName();
    	if (StringUtils.isNotEmpty(commonAppName)) {
    		queryParam.put("appName", commonAppName);
    		//加载公用配置参数
    		try {
    			String responseBody = BasicHttpUtil.postBody(adminAddress + XXL_CONF_API_URL_GET_APP_KEYS, JsonUtil.getJsonString(queryParam), 30);
    			Map<String, Object> result = JsonUtil.jsonStringToMap(responseBody);
    			Map<String, Object> resultData = (Map<String, Object>) result.get("data");
    			if (resultData != null) {
    				for (Map.Entry<String, Object> entry : resultData.entrySet()) {
    					String key = entry.getKey();
    					String value = (String) entry.getValue();
    					if (StringUtils.isNotEmpty(value)) {
    						serverConfigData.put(key, value);
    						// 替换 default和active属性
    						if (key.endsWith("spring.profiles.default") || key.endsWith("spring.profiles.active")) {
    							serverConfigData.put(key.replaceFirst(commonAppName + "\\.", ""), value);
    						}
    					}
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			logger.error("加载" + commonAppName + "共用配置信息失败：" + e.getMessage());
    		}
    	}
    	
    	//加载应用服务的参数配置信息
    	queryParam.put("appName", getAppName());
    	try {
    		// Reuses the query map with appName now set to the app, so accessToken and env are
    		// sent again unchanged.
    		String responseBody = BasicHttpUtil.postBody(adminAddress + XXL_CONF_API_URL_GET_APP_KEYS, JsonUtil.getJsonString(queryParam), 30);
    		Map<String, Object> result = JsonUtil.jsonStringToMap(responseBody);
    		Map<String, Object> resultData = (Map<String, Object>) result.get("data");
    		if (resultData != null) {
    			for (Map.Entry<String, Object> entry : resultData.entrySet()) {
    				String key = entry.getKey();
    				String value = (String) entry.getValue();
    				if (StringUtils.isNotEmpty(value)) {
    					serverConfigData.put(key, value);
    					// 替换 default和active属性
    					if (key.endsWith("spring.profiles.default") || key.endsWith("spring.profiles.active")) {
    						serverConfigData.put(key.replaceFirst(getAppName() + "\\.", ""), value);
    					}
    				}
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		logger.error("加载" + getAppName() + "的配置信息失败：" + e.getMessage());
    	}
    	
    	//如果获取到服务端的配置信息，则加载到属性中
    	if (null != serverConfigData && serverConfigData.size() > 0) {
    		props.putAll(serverConfigData);
    		//同步服务端配置文件到本地镜像文件中
    		PropertiesUtil.saveProperties(props, staticProps.getProperty(getMirrorfilePropName(), ""));
    		return true;
    	}
    	return false;
    }

    /**
     * @Title: loadMirrorConfig
     * @Description: 获取本地镜像文件中的配置信息
     * @param props
     * @return void
     */
    private void loadMirrorConfig(Properties props) {
        // Starts empty so a missing or unreadable file adds nothing; the error is logged and
        // loading carries on with what props already hold.
        Map<String, String> mirrorConfData = new LinkedHashMap<String, String>(0);
        try {
            String mirrorFile = staticProps.getProperty(getMirrorfilePropName(), "");
            if (StringUtils.isEmpty(mirrorFile)) {
                mirrorFile = getDefaultMirrorFilePath() + File.separator + "application.properties";
                staticProps.put(getMirrorfilePropName(), mirrorFile);
            }
            mirrorConfData = PropertiesUtil.getProperties(mirrorFile);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("读取本地镜像文件失败：" + e.getMessage());
        }

        if (null != mirrorConfData) {
            props.putAll(mirrorConfData);
        }
    }

    /**
     * Returns the framework folder under the web app config home, creating it when absent; on any
     * exception it returns an empty string, so the default file in loadConfigCenterData becomes
     * /application.properties.
     */
    private static String getDefaultMirrorFilePath() {

        String path = "";
        try {
            String configHome = ApplicationUtil.getWebAppConfigHome();
            File dir = new File(configHome, File.separator + "framework");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            path = dir.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * @Title: customResolvePlaceholder
     * @Description: 优化属性
     * @param key
     * @param props
     * @param systemPropertiesMode
     * @return String
     */
    private String customResolvePlaceholder(String key, Properties props, int systemPropertiesMode) {
        // A system value wins; otherwise the superclass resolves the key only when props holds it,
        // and a missing key gives null.
        String result = null;
        if (StringUtils.isEmpty(key)) {
            return result;
        }

        //若存在jvm系统属性和环境变量属性，先解析属性
        result = resolveSystemProperty(key);
        if (StringUtils.isNotEmpty(result)) {
            return result;
        }

        //按照属性名称查找
        if (props.containsKey(key)) {
            result = super.resolvePlaceholder(key, props, systemPropertiesMode);
        }

        return result;
    }


    /**
     * Description:删除指定的属性值<br>
     *
     * @param key
     * @return void
     * @Title: removeDynamicProperties
     */
    public static final void removeDynamicProperties(String key) {
        // Removes the key from the shared dynamic and all-properties sets, then rewrites the
        // mirror file from dynamicProps. The path comes from the literal key conf.mirrorfile, not
        // mirrorfilePropName, since a static method has no instance; when staticProps lacks that
        // key the default path under the framework folder is used.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        dynamicProps.remove(key);
        allProps.remove(key);

        PropertiesUtil.saveProperties(dynamicProps, staticProps.getProperty("conf.mirrorfile", getDefaultMirrorFilePath() + File.separator + "application.properties"));
    }


    /**
     * Description:刷新配置信息<br>
     *
     * @param key
     * @param value
     * @return void
     * @Title: refreshProperties
     */
    public static void refreshProperties(String key, String value) {
        // 1.若系统属性文件存在此属性，则不允许改动
        if (StringUtils.isEmpty(key) || staticProps.containsKey(key)) {
            // Keys present in the locally supplied staticProps are never changed at run time;
            // other keys go into dynamicProps and allProps, and the mirror file is rewritten as in
            // removeDynamicProperties.
            return;
        }

        dynamicProps.put(key, value);
        allProps.put(key, value);

        PropertiesUtil.saveProperties(dynamicProps, staticProps.getProperty("conf.mirrorfile", getDefaultMirrorFilePath() + File.separator + "application.properties"));

        return;

    }


    /**
     * staticProps is filled first because every later read (app name, mode, mirror path, server
     * address) goes through it.
     */
    public void initContextProperties(Properties props) {
        staticProps.putAll(props);

        //1.获取应用服务名称
        setAppName(staticProps.getProperty(getAppNamePropName(), ""));
        //2.获取共用属性名称
        setCommonAppName(staticProps.getProperty(getCommonAppNamePropName(), "common"));
        //3.获取配置的模式
        setMode(staticProps.getProperty(getModePropName(), "config"));

        // 4.将必须参数加载到dynamicProps中
        dynamicProps.put("spring.application.name", staticProps.getProperty("spring.application.name", ""));

        // Seeded before loading, so a server or mirror value for the same key replaces these.
        dynamicProps.put("conf.appname", getAppName());


        //5.若未加载远程服务配置信息，则从远程配置中心获取配置信息
        if (!isloadedServerProperties) {
            //5.2从远程配置中心或者本地镜像文件获取配置信息
            loadConfigCenterData(dynamicProps);

            // Set even when server and mirror gave nothing, so later calls from any instance reuse
            // dynamicProps without a new request.
            isloadedServerProperties = true;
        }

        // Merged last, so server or mirror values replace local values with the same key in the
        // properties Spring then processes.
        props.putAll(dynamicProps);


    }
}
