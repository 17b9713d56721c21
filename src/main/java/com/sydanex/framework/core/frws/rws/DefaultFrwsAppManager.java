/*
 * Manager that adds no apps of its own, so init registers only the XML entries and, if none is
 * default, the built-in default.
 */
package com.sydanex.framework.core.frws.rws;

import java.util.Collection;

/**
 * 仅仅加载配置文档中的文件容器,不在程序中修改
 * 
 * 系统默认为使用该管理器,当spring容器中存在 名字为frwsAppManager的service bean或则spring容器中存在 FrwsAppManager的实现类(接口) 时优先使用spring中的 Bean
 *
 */
public  class DefaultFrwsAppManager  extends AbstractFrwsAppManager implements FrwsAppManager {

	@Override
	public Collection<FrwsAppObj> loadFrwsApps() {
		return null;
	}

}
