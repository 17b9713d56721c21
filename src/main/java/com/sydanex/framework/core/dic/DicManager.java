package com.sydanex.framework.core.dic;

import com.sydanex.framework.core.data.set.PageDataResultSet;

import java.util.List;

/**
 * In DefaultDicManager each String argument may be either a mark or an id.
 */
public interface DicManager {
	public List<DicCatObj> getDicCatObjs();
	public DicCatObj getDicCatObj(String catMarkOrId);
	public List<DicObj> getDicObjs(String catMarkOrId);
	public DicObj getDicObj(String dicMarkOrId);
	public PageDataResultSet<DicCodeObj> getDicCodePageData(String dicMarkOrId, int page, int pageSize);
	public DicCodeObj getDicCodeObj(String dicMarkOrId, String codeMarkOrId);
}
