/*
 * Keeps a three-level dictionary in memory (categories, their dictionaries, and each dictionary's
 * codes), loaded by init from an XML file on the class path. Each level is indexed by id and by
 * mark, so every lookup accepts either one. A reference dictionary keeps no codes in memory. Its
 * codes are read from a database table on each request, using SQL built from the dictionary's
 * column settings. Parent-to-child id lists keep load order. The add methods keep these lists free
 * of duplicates, and the remove methods cascade downward and unhook the child from its parent's
 * list.
 */
package com.sydanex.framework.core.dic;

import com.sydanex.framework.core.data.set.DbDataResultSet;
import com.sydanex.framework.core.data.set.PageDataResultSet;
import com.sydanex.framework.core.db.AbstractDataSourceManager;
import com.sydanex.framework.core.db.DataSourceManagerFactory;
import com.sydanex.framework.core.db.DataSourceObj;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.DbOperUtil;
import com.sydanex.framework.core.utils.StringUtils;

import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 应用系统字典管理类，功能：基本字典维护（查询、增、删）
 */
public final class DefaultDicManager implements DicManager{
	/*------------------------------------------系统字典管理初始化部分--------------------------------------------*/
	private Map<String, DicCatObj> catMap;
	private Map<String, String> catMarkIdMap;
	/**
	 * Category id to the ids of its dictionaries, in the order they were added.
	 */
	private Map<String, List<String>> catDicListMap;
	
	/**
	 * Dictionary id to dictionary, for plain and reference dictionaries alike; dicMarkIdMap maps a
	 * mark to this id.
	 */
	private Map<String, DicObj> dicMap;
	private Map<String, String> dicMarkIdMap;
	/**
	 * Dictionary id to the ids of its codes; reference dictionaries have no entry here.
	 */
	private Map<String, List<String>> dicCodeListMap;
	
	/**
	 * Code id to code object; shared by every plain dictionary.
	 */
	private Map<String, DicCodeObj> codeMap;
	private Map<String, String> dicCodeCodeIdMap;//键为dicId+codeMark
	
	/**
	 * All maps start empty; within this class only init fills them, because the add methods are
	 * private.
	 */
	public DefaultDicManager(){
		this.catMap = new HashMap<String, DicCatObj>(0);
		this.catMarkIdMap = new HashMap<String, String>(0);
		this.catDicListMap = new HashMap<String, List<String>>(0);
		
		this.dicMap = new HashMap<String, DicObj>(0);
		this.dicMarkIdMap = new HashMap<String, String>(0);
		this.dicCodeListMap = new HashMap<String, List<String>>(0);
		
		this.codeMap = new HashMap<String, DicCodeObj>(0);
		this.dicCodeCodeIdMap = new HashMap<String, String>(0);
	}
	
	/**
	 * Collects the non-null categories; when there are none, it returns one blank DicCatObj, so
	 * callers always get at least one element.
	 */
	public List<DicCatObj> getDicCatObjs(){
		List<DicCatObj> result = new ArrayList<DicCatObj>(0);
		DicCatObj cat = null;
		for(Map.Entry<String, DicCatObj> entry : catMap.entrySet()){
			cat = entry.getValue();
			if(null != cat)result.add(cat);
		}
		if(0 == result.size()){
			cat = new DicCatObj();
			result.add(cat);
		}
		return result;
	}
	
	/**
	 * The argument is first treated as a mark and mapped to an id; if no mark matches, it is used
	 * directly as an id.
	 */
	public DicCatObj getDicCatObj(String catMarkOrId){
		DicCatObj result = null;
		if(StringUtils.isEmpty(catMarkOrId)){
			return result;
		}
		String catId = catMarkIdMap.get(catMarkOrId);
		if(StringUtils.isEmpty(catId))catId = catMarkOrId;
		result = catMap.get(catId);
		return result;
	}
	
	/**
	 * Resolves the category by mark or id, then maps each stored dictionary id through dicMap,
	 * keeping category order; an unknown category gives an empty list.
	 */
	public List<DicObj> getDicObjs(String catMarkOrId){
		List<DicObj> result = new ArrayList<DicObj>(0);
		DicCatObj catObj = getDicCatObj(catMarkOrId);
		if(null == catObj)return result;
		String catId = catObj.getId();
		List<String> dicIdList = catDicListMap.get(catId);
		if(null == dicIdList)dicIdList = new ArrayList<String>(0);
		DicObj dicObj = null;
		for(String dicId : dicIdList){
			dicObj = dicMap.get(dicId);
			if(null != dicObj)result.add(dicObj);
		}
		return result;
	}
	
	/**
	 * Same mark-then-id resolution as getDicCatObj, applied to dictionaries.
	 */
	public DicObj getDicObj(String dicMarkOrId){
		DicObj result = null;
		if(StringUtils.isEmpty(dicMarkOrId)){
			return result;
		}
		String dicId = dicMarkIdMap.get(dicMarkOrId);
		if(StringUtils.isEmpty(dicId))dicId = dicMarkOrId;
		result = dicMap.get(dicId);
		return result;
	}
	
	/**
	 * An unknown dictionary gives an empty result set; reference dictionaries are paged by the
	 * database, and plain ones are paged here over the in-memory code list.
	 */
	public PageDataResultSet<DicCodeObj> getDicCodePageData(String dicMarkOrId,
			int page, int pageSize){
		PageDataResultSet<DicCodeObj> result = new PageDataResultSet<DicCodeObj>();
		DicObj dic = getDicObj(dicMarkOrId);
		if(null == dic)return result;
		String dicId = dic.getId();
		if(dic instanceof RefDicObject){
			result = getRefDicCodePageData((RefDicObject)dic, page, pageSize);
		}else{
			List<DicCodeObj> codeList = getDicCodeObjs(dicId);
			int total = codeList.size();
			if(total > 0){
				result.setTotal(total);
				List<DicCodeObj> data = new ArrayList<DicCodeObj>(0);
				// A page or pageSize of zero or less returns all codes on one unpaged result.
				if(page > 0 && pageSize > 0){
					result.setCurrentPage(page);
					result.setPageSize(pageSize);
					int totalPage = result.getTotalPage();
					// For example, with 25 codes, pageSize 10 and page 7, the total-page count
					// from the result set is used instead of 7.
					if(page > totalPage)result.setCurrentPage(totalPage);//容错处理，页码不能大于总页数
					int startIndex = result.getCurrentPageStartPos(), endIndex = startIndex + pageSize;
					// With 25 codes and pageSize 10, a start of 20 gives endIndex 30, which is cut
					// to 25; subList is a view of the fresh list built by getDicCodeObjs.
					if(endIndex > total)endIndex = total;
					data = codeList.subList(startIndex, endIndex);
				}else{
					data = codeList;
				}
				result.setData(data);
			}
		}
		return result;
	}
	
	/**
	 * Uses the dictionary's named data source, or the default one when sourceMark is empty; if no
	 * source is found, it returns an empty result set.
	 */
	private PageDataResultSet<DicCodeObj> getRefDicCodePageData(RefDicObject refDic,
			int page, int pageSize){
		PageDataResultSet<DicCodeObj> result = new PageDataResultSet<DicCodeObj>();
		String sourceMark = refDic.getSourceMark();
		DataSource dataSource = null;
		if(StringUtils.isEmpty(sourceMark)){
			dataSource = DataSourceManagerFactory.getDataSourceManager().getDefault();
		}else{
			dataSource = DataSourceManagerFactory.getDataSourceManager().getDataSource(sourceMark);
		}
		if(null == dataSource)return result;
		// The page is asked in the syntax of the source's database type ("1" MySQL, "3" PostgreSQL).
		AbstractDataSourceManager manager = (AbstractDataSourceManager) DataSourceManagerFactory.getDataSourceManager();
		DataSourceObj sourceObj = StringUtils.isEmpty(sourceMark) ? manager.getDefaultDataSourceObj() : manager.getDataSourceObj(sourceMark);
		Connection conn = null;
		PageDataResultSet<Map<String,Object>> pageResult = new PageDataResultSet<Map<String,Object>>();
		try {
			conn = dataSource.getConnection();
			String sql = buildRefDicQuerySql(refDic, null);
			// The query has no where clause of its own; only the dictionary's filterRule restricts
			// it. DbOperUtil adds the paging for the given database type.
			pageResult = DbOperUtil.getPageDataBySql(conn, sql, null, page, pageSize, sourceObj.getDbType());
		} catch (Exception e) {
			// Any failure while connecting or querying is rethrown as ProgramException; the
			// finally block still closes the connection.
			throw new ProgramException(e);
		}finally{
			if(null != conn){
				try {conn.close();} catch (Exception e) {}
			}
		}
		List<DicCodeObj> data = new ArrayList<DicCodeObj>(0);
		List<Map<String,Object>> resultData = pageResult.getData();
		// Rows are read by the aliases set in buildRefDicQuerySql; a column that was not selected
		// comes back null.
		for(Map<String,Object> codeObjMap : resultData){
			DicCodeObj codeObj = new DicCodeObj();
			codeObj.setCode((String)codeObjMap.get("code"));
			codeObj.setName((String)codeObjMap.get("name"));
			codeObj.setSpy((String)codeObjMap.get("spy"));
			codeObj.setFpy((String)codeObjMap.get("fpy"));
			codeObj.setId((String)codeObjMap.get("id"));
			codeObj.setDicId(refDic.getId());
			data.add(codeObj);
		}
		// Page and pageSize are copied unchanged; the total comes from the database query.
		result.setCurrentPage(page);
		result.setPageSize(pageSize);
		result.setTotal(pageResult.getTotal());
		result.setData(data);
		return result;
	}
	
	/**
	 * Takes a mark or id, resolves the dictionary, and maps its code ids through codeMap, keeping
	 * load order and skipping missing entries.
	 */
	private List<DicCodeObj> getDicCodeObjs(String dicMarkOrId){
		List<DicCodeObj> result = new ArrayList<DicCodeObj>(0);
		if(StringUtils.isEmpty(dicMarkOrId)){
			return result;
		}
		DicObj dic = getDicObj(dicMarkOrId);
		if(null == dic)return result;
		String dicId = dic.getId();
		List<String> codeIdList = dicCodeListMap.get(dicId);
		if(null == codeIdList)codeIdList = new ArrayList<String>(0);
		DicCodeObj codeObj = null;
		for(String codeId : codeIdList){
			codeObj = codeMap.get(codeId);
			if(null != codeObj)result.add(codeObj);
		}
		return result;
	}
	
	/**
	 * For a plain dictionary, the second argument is taken as a code id if it is in this
	 * dictionary's list, otherwise as a code looked up by the dicId+code key.
	 */
	public DicCodeObj getDicCodeObj(String dicMarkOrId, String codeMarkOrId){
		DicObj dicObj = getDicObj(dicMarkOrId);
		if(null == dicObj)return null;
		DicCodeObj result = null;
		if(dicObj instanceof RefDicObject){
			result = getRefDicCodeObj((RefDicObject)dicObj, codeMarkOrId);
		}else{
			String dicId = dicObj.getId();
			String codeId = "";
			List<String> codeIdList = dicCodeListMap.get(dicId);
			if(null == codeIdList){
				codeIdList = new ArrayList<String>(0);
			}
			if(codeIdList.contains(codeMarkOrId)){
				codeId = codeMarkOrId;
			}else{
				// For example, dictionary id "d1" and code "01" give the key "d101", as stored by
				// addDicCodeObj.
				codeId = dicCodeCodeIdMap.get(dicId+codeMarkOrId);
			}
			if(StringUtils.isEmpty(codeId)) return null;
			result = codeMap.get(codeId);
		}
		return result;
	}
	
	/**
	 * Looks up one row of the referenced table by code, and also by primary key when fpk is set.
	 */
	private DicCodeObj getRefDicCodeObj(RefDicObject dicObj, String codeMarkOrId){
		DicCodeObj result = null;
		String sourceMark = dicObj.getSourceMark();
		DataSource dataSource = null;
		if(StringUtils.isEmpty(sourceMark)){
			dataSource = DataSourceManagerFactory.getDataSourceManager().getDefault();
		}else{
			dataSource = DataSourceManagerFactory.getDataSourceManager().getDataSource(sourceMark);
		}
		if(null == dataSource)return null;
		Connection conn = null;
		DbDataResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			List<Map<String,Object>> resultData = new ArrayList<Map<String,Object>>(0);
			//单引号转义，防止SQL注入
			String codeValue = null == codeMarkOrId ? null : codeMarkOrId.replace("'", "''");
			// For example, fcode CODE, fpk ID and value A1 give (CODE='A1' or ID='A1').
			String where = dicObj.getFcode()+"='"+codeValue+"'";
			if(StringUtils.isNotEmpty(dicObj.getFpk())){
				where = "("+where+" or "+dicObj.getFpk()+"='"+codeValue+"')";
			}
			String sql = buildRefDicQuerySql(dicObj, where);
			rs = DbOperUtil.getDataBySql(conn, sql, null);
			while(rs.next()){
				resultData.add(rs.getRowData());
			}
			// Only the first matching row is used; with no match, the method returns null.
			if(resultData.size() > 0){
				Map<String,Object> codeObjMap = resultData.get(0);
				result = new DicCodeObj();
				result.setCode((String)codeObjMap.get("code"));
				result.setName((String)codeObjMap.get("name"));
				result.setSpy((String)codeObjMap.get("spy"));
				result.setFpy((String)codeObjMap.get("fpy"));
				result.setId((String)codeObjMap.get("id"));
				result.setDicId(dicObj.getId());
			}
			return result;
		} catch (Exception e) {
			throw new ProgramException("获取数据库连接异常", e);
		}finally{
			try {
				if(null != rs)rs.close();
				if(null != conn)conn.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Builds the select for a reference dictionary: columns are aliased to name, code, fpy, spy
	 * and id, and the table comes from tableMark.
	 */
	private String buildRefDicQuerySql(RefDicObject dicObj, String where){
		String tableName = dicObj.getTableMark();
		String nameField = dicObj.getFname();
		String codeField = dicObj.getFcode();
		String fpyField = dicObj.getFfpy();
		String spyField = dicObj.getFspy();
		String orderBy = dicObj.getOrders();
		String pkField = dicObj.getFpk();
		String filterRule = dicObj.getFilterRule();
		String filterSql = where;
		// A given where clause is joined to filterRule with "and"; with no where clause,
		// filterRule alone is used.
		if(StringUtils.isEmpty(filterSql)){
			filterSql = filterRule;
		}else{
			if(StringUtils.isNotEmpty(filterRule))filterSql += " and "+filterRule;
		}
		// With fname NAME, fcode CODE, tableMark T and nothing else set, the result is: select
		// NAME as name,CODE as code from T order by CODE asc,NAME asc.
		String sql = "select "+nameField+" as name,"+codeField+" as code"
			+(StringUtils.isEmpty(fpyField)?"":(","+fpyField+" as fpy"))
			+(StringUtils.isEmpty(spyField)?"":(","+spyField+" as spy"))
			+(StringUtils.isEmpty(pkField)?"":(","+pkField+" as id"))
			+" from "+tableName;
		if(StringUtils.isNotEmpty(filterSql)){
			sql += " where "+filterSql;
		}
		String orderSql = codeField+" asc,"+nameField+" asc";
		// A non-empty orders value replaces the default order completely.
		if(StringUtils.isNotEmpty(orderBy))orderSql = orderBy;
		sql += " order by "+orderSql;
		return sql;
	}
	
	/**
	 * A later category with the same id or mark overwrites the earlier entry.
	 */
	private void addDicCatObj(DicCatObj dicCat){
		catMap.put(dicCat.getId(), dicCat);
		catMarkIdMap.put(dicCat.getCatMark(), dicCat.getId());
	}
	
	/**
	 * Dictionaries without a category id or mark are dropped without notice.
	 */
	private void addDicObj(DicObj dic){
		if(StringUtils.isEmpty(dic.getCatId()) 
				|| StringUtils.isEmpty(dic.getDicMark()))return;
		String dicId = dic.getId();
		dicMap.put(dicId, dic);
		dicMarkIdMap.put(dic.getDicMark(), dicId);
		List<String> dicIdList = catDicListMap.get(dic.getCatId());
		if(null == dicIdList)dicIdList = new ArrayList<String>(0);
		if(!dicIdList.contains(dicId))dicIdList.add(dicId);
		catDicListMap.put(dic.getCatId(), dicIdList);
	}
	
	/**
	 * Codes without a dictionary id or code value are skipped.
	 */
	private void addDicCodeObj(DicCodeObj dicCode){
		String codeId = dicCode.getId(),code = dicCode.getCode();
		String dicId = dicCode.getDicId();
		if(StringUtils.isEmpty(dicId) || StringUtils.isEmpty(code))return;
		DicObj dic = getDicObj(dicId);
		// Reference dictionaries are not given stored codes, because their codes are queried from
		// the database.
		if(dic instanceof RefDicObject){
			return;
		}
		codeMap.put(codeId, dicCode);
		List<String> codeIdList = dicCodeListMap.get(dicId);
		if(null == codeIdList)codeIdList = new ArrayList<String>(0);
		if(!codeIdList.contains(codeId))codeIdList.add(codeId);
		dicCodeListMap.put(dicId, codeIdList);
		// Indexes the code under dicId+code so getDicCodeObj can find it by its code value.
		dicCodeCodeIdMap.put(dicId+code, codeId);
	}
	
	/**
	 * Removes the category together with every dictionary in it, and each of their codes.
	 */
	void removeDicCatObj(String catMarkOrId){
		DicCatObj catObj = getDicCatObj(catMarkOrId);
		if(null == catObj)return;
		String catId = catObj.getId(), catMark = catObj.getCatMark();
		List<String> dicIdList = catDicListMap.get(catId);
		if(null != dicIdList){
			//removeDicObj会修改原列表，故遍历副本
			for(String dicId : new ArrayList<String>(dicIdList)){
				removeDicObj(dicId);
			}
			catDicListMap.remove(catId);
		}
		catMarkIdMap.remove(catMark);
		catMap.remove(catId);
	}
	
	/**
	 * Clears the dictionary's codes from all code maps first, then its own entries, then removes
	 * its id from its category's list.
	 */
	void removeDicObj(String dicMarkOrId){
		DicObj dicObj = getDicObj(dicMarkOrId);
		if(null == dicObj)return;
		String dicId = dicObj.getId();
		List<String> codeIdList = dicCodeListMap.get(dicId);
		if(null != codeIdList){
			for(String codeId : codeIdList){
				// codeId is in this dictionary's list, so getDicCodeObj resolves it as an id; it
				// is needed to rebuild the dicId+code key.
				DicCodeObj dicCode = getDicCodeObj(dicId, codeId);
				dicCodeCodeIdMap.remove(dicId+dicCode.getCode());
				codeMap.remove(codeId);
			}
			dicCodeListMap.remove(dicId);
		}
		dicMarkIdMap.remove(dicObj.getDicMark());
		dicMap.remove(dicId);
		List<String> dicList = catDicListMap.get(dicObj.getCatId());
		if(null != dicList && dicList.contains(dicId)){
			dicList.remove(dicId);
			catDicListMap.put(dicObj.getCatId(), dicList);
		}
	}
	
	/**
	 * For a reference dictionary, the lookup queries the database, but the code found is in none
	 * of these maps, so nothing changes.
	 */
	void removeDicCodeObj(String dicMarkOrId, String codeMarkOrId){
		DicCodeObj dicCode = getDicCodeObj(dicMarkOrId, codeMarkOrId);
		if(null == dicCode)return;
		String dicId = dicCode.getDicId(), codeId = dicCode.getId();
		List<String> dicCodeList = dicCodeListMap.get(dicId);
		if(null != dicCodeList && dicCodeList.contains(codeId)){
			dicCodeList.remove(codeId);
			dicCodeListMap.put(dicId, dicCodeList);
		}
		dicCodeCodeIdMap.remove(dicId+dicCode.getCode());
		codeMap.remove(codeId);
	}
	
	/**
	 * Loads framework/dic/dic-source.xml from the class path. A missing file leaves the
	 * manager empty. Exceptions are only printed, so entries added before a failure stay loaded.
	 */
	protected void init(){
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			//禁止解析外部实体
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
			URL initFile = Thread.currentThread().getContextClassLoader().getResource("framework/dic/dic-source.xml");
			if(null == initFile)return;
			// A missing file returns early and leaves the manager empty.
			Document doc = dbBuilder.parse(initFile.toString());
			NodeList catObjNodes = doc.getElementsByTagName("catObj");
			for(int i = 0; i < catObjNodes.getLength(); i++){
				Element catNode = (Element)catObjNodes.item(i);
				DicCatObj catObj = buildDicCatObj(catNode);
				if(null != catObj){
					// A category's id is taken from getId here, which assigns an id on first read,
					// so child dictionaries then copy that same id.
					addDicCatObj(catObj);
					NodeList dicObjNodes = catNode.getElementsByTagName("dicObj");
					for(int j = 0; j < dicObjNodes.getLength(); j++){
						Element dicObjNode = (Element)dicObjNodes.item(j);
						DicObj dicObj = buildDicObj(dicObjNode);
						if(null != dicObj){
							dicObj.setCatId(catObj.getId());
							dicObj.setCatMark(catObj.getCatMark());
							// The dictionary is registered before its codes, because addDicCodeObj
							// looks the dictionary up to check whether it is a reference
							// dictionary.
							addDicObj(dicObj);
							// getElementsByTagName searches all descendants, and only the first
							// codeObjList under the dictionary element is read.
							Element codeListNode = (Element)dicObjNode.getElementsByTagName("codeObjList").item(0);
							if(null != codeListNode){
								NodeList codeNodes = codeListNode.getElementsByTagName("codeObj");
								for(int k = 0; k < codeNodes.getLength(); k++){
									DicCodeObj codeObj = buildDicCodeObj((Element)codeNodes.item(k));
									if(null != codeObj){
										codeObj.setDicId(dicObj.getId());
										addDicCodeObj(codeObj);
									}
								}
							}
						}
					}
					// Reference dictionaries are read after the plain ones in each category, so
					// they come later in that category's dictionary list.
					NodeList refDicObjNodes = catNode.getElementsByTagName("refDicObj");
					for(int n = 0; n < refDicObjNodes.getLength(); n++){
						RefDicObject refDicObj = buildRefDicObj((Element)refDicObjNodes.item(n));
						if(null != refDicObj){
							refDicObj.setCatId(catObj.getId());
							refDicObj.setCatMark(catObj.getCatMark());
							addDicObj(refDicObj);
						}
					}
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Returns null when the mark is empty, so the category is skipped together with everything
	 * inside it.
	 */
	private DicCatObj buildDicCatObj(Element node){
		String catName = getNodeAttr(node, "name");
		String catMark = getNodeAttr(node, "mark");
		if(StringUtils.isEmpty(catMark))return null;
		String catDesc = getNodeAttr(node, "desc");
		DicCatObj catObj = new DicCatObj();
		catObj.setCatName(catName);
		catObj.setCatMark(catMark);
		catObj.setCatDesc(catDesc);
		return catObj;
	}
	
	private DicObj buildDicObj(Element node){
		String dicName = getNodeAttr(node, "name");
		String dicMark = getNodeAttr(node, "mark");
		if(StringUtils.isEmpty(dicMark))return null;
		String dicDesc = getNodeAttr(node, "desc");
		DicObj dic = new DicObj();
		dic.setDicDesc(dicDesc);
		dic.setDicName(dicName);
		dic.setDicMark(dicMark);
		return dic;
	}
	
	/**
	 * Requires name, mark, tableMark, fcode and fname; if any of these is empty, it returns null
	 * and the entry is skipped.
	 */
	private RefDicObject buildRefDicObj(Element node){
		String dicName = getNodeAttr(node, "name");
		if(StringUtils.isEmpty(dicName))return null;
		String dicMark = getNodeAttr(node, "mark");
		if(StringUtils.isEmpty(dicMark))return null;
		String dicDesc = getNodeAttr(node, "desc");
		String tableMark = getNodeAttr(node, "tableMark");
		if(StringUtils.isEmpty(tableMark))return null;
		String fcode = getNodeAttr(node, "fcode");
		if(StringUtils.isEmpty(fcode))return null;
		String fname = getNodeAttr(node, "fname");
		if(StringUtils.isEmpty(fname))return null;
		String fspy = getNodeAttr(node, "fspy");
		String ffpy = getNodeAttr(node, "ffpy");
		String orders = getNodeAttr(node, "orders");
		String sourceName = getNodeAttr(node, "sourceName");
		String sourceMark = getNodeAttr(node, "sourceMark");
		String tableName = getNodeAttr(node, "tableName");
		String fpk = getNodeAttr(node, "fpk");
		String filterRule = getNodeAttr(node, "filterRule");
		RefDicObject dic = new RefDicObject();
		dic.setDicDesc(dicDesc);
		dic.setDicName(dicName);
		dic.setDicMark(dicMark);
		dic.setFcode(fcode);
		dic.setFname(fname);
		dic.setFfpy(ffpy);
		dic.setFspy(fspy);
		dic.setFpk(fpk);
		dic.setSourceName(sourceName);
		dic.setSourceMark(sourceMark);
		dic.setTableName(tableName);
		dic.setTableMark(tableMark);
		dic.setOrders(orders);
		dic.setFilterRule(filterRule);
		return dic;
	}
	
	/**
	 * Both code and name must be present; the dictionary id is set by the caller.
	 */
	private DicCodeObj buildDicCodeObj(Element node){
		String code = getNodeAttr(node, "code");
		String name = getNodeAttr(node, "name");
		if(StringUtils.isEmpty(code) || StringUtils.isEmpty(name))return null;
		String fpy = getNodeAttr(node, "fpy");
		String spy = getNodeAttr(node, "spy");
		DicCodeObj dicCode = new DicCodeObj();
		dicCode.setCode(code);
		dicCode.setName(name);
		dicCode.setFpy(fpy);
		dicCode.setSpy(spy);
		return dicCode;
	}
	
	/**
	 * The value comes from the attribute, or else from the text of the first descendant element
	 * with that name. For example, both <codeObj code="01"/> and
	 * <codeObj><code>01</code></codeObj> give "01". A missing value gives "" rather than null.
	 */
	private String getNodeAttr(Element node, String attrName){
		if(null == node)return "";
		String attrValue = node.getAttribute(attrName);
		if(StringUtils.isEmpty(attrValue)){
			Element attrNode = (Element)node.getElementsByTagName(attrName).item(0);
			if(null != attrNode && null != attrNode.getFirstChild()){
				attrValue = attrNode.getFirstChild().getNodeValue();
			}
		}
		return attrValue==null?"":attrValue;
	}
}
