/*
 * Final manager whose loadStorages adds no storages, so only init's XML configuration and
 * addStorage populate it.
 */
package com.sydanex.framework.core.frws.storage;

import java.util.Collection;

/**
 * @see StorageManager
 */
public final class DefaultStorageManager extends AbstractStorageManager {

	@Override
	public Collection<? extends FileStorage> loadStorages() {
		return null;
	}
}
