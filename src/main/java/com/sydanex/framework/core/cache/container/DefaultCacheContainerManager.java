/*
 * Supplies the container collection to the abstract manager: the collection given to setCaches, or
 * an empty list if none was given.
 */
package com.sydanex.framework.core.cache.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @Description 默认容器管理器，未设置容器集合时加载空容器集合
 */
public class DefaultCacheContainerManager extends AbstractCacheContainerManager {

	private Collection<? extends CacheContainer> caches;

	public void setCaches(Collection<? extends CacheContainer> caches) {
		this.caches = caches;
	}

	@Override
	public Collection<? extends CacheContainer> loadCacheContainers() {
		List<CacheContainer> list = new ArrayList<CacheContainer>(0);
		// When nothing was set, the empty list is stored in the field, so later calls return that
		// same list.
		if (null == caches) {
			caches = list;
		}
		return caches;
	}

}
