/*
 * Routes a match string to the first registered app whose comma-separated matchValue holds a
 * prefix of it; loadFrwsApps adds nothing, so candidates come from the XML file and the default.
 */
package com.sydanex.framework.core.frws.rws;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;

import java.util.Collection;
import java.util.Map;

/**
 * 路由(通过匹配项前缀)文件容器服务管理器
 *
 */
public class StrStartsWithRouteFrwsAppManager extends AbstractFrwsAppManager implements FrwsAppRouting {

	private Logger logger = LoggerFactory.getLogger(StrStartsWithRouteFrwsAppManager.class);
	
	@Override
	public Collection<FrwsAppObj> loadFrwsApps() {
		return null;
	}

	@Override
	public final FrwsAppObj route(Object... params) {
		// The first argument must be a non-empty String; a non-String value fails the cast with a
		// ClassCastException.
		if (params == null || params.length == 0 || StringUtils.isEmpty((String) params[0])) {
			logger.error("匹配字符串不能为空");
			throw new ProgramException("匹配字符串不能为空");
		}

		String matchString = (String) params[0];

		FrwsAppObj result = null;
		FrwsAppObj app = null;
		//循环配置的文件容器,找到第一个匹配值为匹配字符串前缀的容器
		for (Map.Entry<String, FrwsAppObj> entry : this.getFrwsAppInfos().entrySet()) {
			app = entry.getValue();
			if (StringUtils.isEmpty(app.getMatchValue())) {
				continue;
			}
			boolean isMatched = false;
			// For example, matchValue "12,34" and match string "3456" match via "34"; empty items
			// such as those from ",," are skipped. No match returns null.
			String[] matchValues = app.getMatchValue().split(",");
			for (String matchValue : matchValues) {
				if (StringUtils.isNotEmpty(matchValue) && matchString.startsWith(matchValue)) {
					isMatched = true;
					break;
				}
			}
			if (isMatched) {
				result = app;
				break;
			}
		}

		return result;
	}

}
