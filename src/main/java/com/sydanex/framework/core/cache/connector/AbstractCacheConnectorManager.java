/*
 * Keeps cache connectors in a concurrent map keyed by mark and builds connectors from
 * CacheConnectorInfoObj settings. Its init step registers the default map connector class, adds
 * whatever loadCacheConnectors returns, and creates a map-backed default connector if none of
 * those carries the default mark. Building resolves the class from implClass, falling back to the
 * class registered for connObjType. It then instantiates the class and hands abstract connectors
 * their settings.
 */
package com.sydanex.framework.core.cache.connector;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 抽象的 连接管理器 统一管理一组连接器
 */
public abstract class AbstractCacheConnectorManager implements
		CacheConnectorManager {

	private static Logger logger = LoggerFactory
			.getLogger(AbstractCacheConnectorManager.class);

	/**
	 * One connector per mark; adding another with the same mark replaces the earlier one.
	 */
	private final ConcurrentMap<String, CacheConnector> connectorMap = new ConcurrentHashMap<String, CacheConnector>(
			0);

	@Override
	public final CacheConnector getCacheConnector(String connectorMark) {
		if (StringUtils.isEmpty(connectorMark)) {
			return null;
		}
		return connectorMap.get(connectorMark);
	}

	@Override
	public final void addCacheConnector(CacheConnector conn) {
		// The mark must be non-null, because ConcurrentHashMap rejects null keys.
		connectorMap.put(conn.getConnectorMark(), conn);
	}

	@Override
	public final void removeCacheConnector(String connectorMark) {
		if (StringUtils.isNotEmpty(connectorMark)) {
			connectorMap.remove(connectorMark);
		}
	}

	/**
	 * 初始化加载所有连接信息和连接器
	 */
	void init() {
		// 注册默认连接对象实体
		ConnectorTypeManager.getInstance().registConnectorTypeByConnObjType(
				ConnectorCons.CONNOBJ_TYPE_MAP,
				DefaultMapCacheConnector.class);
		// 注册连接器
		boolean hasDefault = false;
		// Subclasses supply connectors by overriding loadCacheConnectors; the base version returns
		// null, which leaves only the built-in default.
		Collection<? extends CacheConnector> cacheConnectors = loadCacheConnectors();
		if (cacheConnectors != null) {
			for (CacheConnector conn : cacheConnectors) {
				addCacheConnector(conn);
				if (!hasDefault) {
					if (ConnectorCons.DEFAULT_CONNECTOR_NAME.equals(conn
							.getConnectorMark())) {
						hasDefault = true;
					}
				}
			}
		}
		if (!hasDefault) {
			// 如果没有默认连接器，则创建
			CacheConnectorInfoObj connectorObj = new CacheConnectorInfoObj();
			connectorObj.setCacheType(ConnectorCons.CONNECTOR_CACHE_TYPE_MAP);
			connectorObj.setMark(ConnectorCons.DEFAULT_CONNECTOR_NAME);
			connectorObj
					.setName("系统默认缓存连接器");
			connectorObj.setConnObjType(ConnectorCons.CONNOBJ_TYPE_MAP);
			// Goes through buildCacheConnector, which finds DefaultMapCacheConnector through the
			// "Map" type registered at the start of init; that is why the registration must come
			// first.
			addCacheConnector(connectorObj);
		}
	}

	public Collection<? extends CacheConnector> loadCacheConnectors() {
		return null;
	}

	/**
	 * 新增一个缓存连接器
	 * 
	 * @param connObj
	 *            新增的连接信息对象
	 */
	@Override
	public final void addCacheConnector(CacheConnectorInfoObj connObj) {
		CacheConnector connector = null;
		if (connObj == null) {
			return;
		}
		connector = buildCacheConnector(connObj);
		if (connector != null) {
			connectorMap.put(connector.getConnectorMark(), connector);
		}
	}

	/**
	 * 通过 CacheConnectorInfoObj 对象创建 对应的 CacheConnector 对象
	 * 
	 * @param connObj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public final CacheConnector buildCacheConnector(
			CacheConnectorInfoObj connObj) {
		if (connObj == null) {
			return null;
		}
		Class<? extends CacheConnector> clz = null;// 连接器的操作类
		// 连接信息对象中，指定了对应的操作类
		if (StringUtils.isNotEmpty(connObj.getImplClass())) {
			try {
				// A class that fails to load is only logged; resolution then falls back to
				// connObjType.
				clz = (Class<? extends CacheConnector>) Class.forName(connObj
						.getImplClass());
			} catch (Exception e) {
				logger.error("加载类" + connObj.getImplClass() + "失败:{}",
						e.getMessage());
				e.printStackTrace();
			}
		}
		// 连接器操作类未找到，则根据连接器的ConnObjType确定操作类
		if (clz == null && StringUtils.isNotEmpty(connObj.getConnObjType())) {
			clz = ConnectorTypeManager.getInstance()
					.getConnectorTypeByConnObjType(connObj.getConnObjType());
		}
		if (clz == null) {
			return null;
		}
		// 通过本方法并进行连接信息设置。
		CacheConnector connector = null;
		try {
			// Needs a public no-argument constructor. An exception after instantiation, for
			// example from test(), is logged, but the connector already created is still returned;
			// only a failed newInstance yields null.
			connector = clz.newInstance();
			if (connector instanceof AbstractCacheConnector) {//抽象父类自动进行连接信息对象的设置
				AbstractCacheConnector abstractConnector = (AbstractCacheConnector) connector;
				abstractConnector.setCacheConnectorInfoObj(connObj);
				abstractConnector.test();//连接信息对象设置后，测试连接
			}
		} catch (Exception e) {
			logger.error("通过" + clz.getSimpleName() + "创建缓存连接器器失败", e);
			e.printStackTrace();
		}
		return connector;
	}
}
