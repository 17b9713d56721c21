package com.sydanex.framework.config.datarange;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.utils.ClassUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DataRangeDaoHolder {
	private static Logger logger = LoggerFactory.getLogger(DataRangeDaoHolder.class);
	private static Map<String, DataRangeDaoObj> dataRangeDaosMap = new HashMap<String, DataRangeDaoObj>(
			0);
	private static boolean isInit = false;
	// 内部支持的数据权限范围类型
	private static List<String> supportList = new ArrayList<String>(0);

	static {
		// These five are the only values accepted as a default range type; any other type named in
		// the XML is ignored.
		supportList.add(DataRangeDaoObj.RANGE_TYPE_USER);
		supportList.add(DataRangeDaoObj.RANGE_TYPE_ORG);
		supportList.add(DataRangeDaoObj.RANGE_TYPE_REG);
		supportList.add(DataRangeDaoObj.RANGE_TYPE_CITY);
		supportList.add(DataRangeDaoObj.RANGE_TYPE_PROVINCE);
	}

	public static void init() {
		if (isInit) {
			return;
		}
		// When the scan returns null, init returns with nothing loaded.
		Resource[] resourceArr = ClassUtil
				.scanResources(new String[] { "/config/**/data-range.xml" });
		if (resourceArr == null) {
			return;
		}

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// These features are set before the builder is created, so the parser resolves no
			// external entities and loads no external DTD.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			// The one builder is reused for each file in turn.
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			for (Resource resource : resourceArr) {
				InputStream in = null;
				// A file that fails to read or parse is logged and skipped, and the rest still load.
				try {
					in = resource.getInputStream();
					analyXml(docBuilder, in);
				} catch (Exception e) {
					logger.error(e, "数据范围配置文件{}读取失败:{}", resource.getDescription(), e.getMessage());
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			// Only a failure while setting up the factory or builder is meant to reach here,
			// because per-file read and parse errors are caught inside the loop.
			e.printStackTrace();
		}
	}

	/**
	 * Reads every dao element in the document, at any depth, and looks at its direct child
	 * elements by name. A dao is dropped when a name or mark element is present with blank text. A
	 * later dao with the same mark replaces an earlier one, including one from another file.
	 */
	private static void analyXml(final DocumentBuilder docBuilder,
			final InputStream in) throws Exception {
		Document doc = docBuilder.parse(in);
		NodeList daoNodeList = doc.getElementsByTagName("dao");
		for (int i = 0; i < daoNodeList.getLength(); i++) {
			Element node = (Element) daoNodeList.item(i);
			NodeList valueList = node.getChildNodes();
			boolean verifyFlag = true;
			DataRangeDaoObj dao = new DataRangeDaoObj();
			for (int j = 0; j < valueList.getLength(); j++) {
				Node value = valueList.item(j);
				if (value.getNodeType() == Node.ELEMENT_NODE) {
					// Empty text becomes "", and any other text is trimmed.
					String nodeContent = (StringUtils.isEmpty(value
							.getTextContent())) ? "" : value.getTextContent()
							.trim();
					if (value.getNodeName().equals("name")) {
						if (StringUtils.isEmpty(nodeContent)) {
							verifyFlag = false;
							// break leaves the child loop at once, so the later children of this
							// dao are not read and the dao is not stored.
							break;
						} else {
							dao.setName(nodeContent);
						}
					}
					if (value.getNodeName().equals("mark")) {
						if (StringUtils.isEmpty(nodeContent)) {
							verifyFlag = false;
							break;
						} else {
							dao.setMark(nodeContent);
						}
					}
					if (value.getNodeName().equals("desc")) {
						dao.setDesc(nodeContent);
					}
					if (value.getNodeName().equals("rangeField")) {
						dao.setRangeField(nodeContent);
					}
					// defaultRange holds its own type and rangeField children. A missing type
					// means user, and an unsupported type such as dept leaves the current default
					// as it was.
					if (value.getNodeName().equals("defaultRange")) {
						String type = "";
						String rangeField = "";
						NodeList childNodeList = value.getChildNodes();
						for (int k = 0; k < childNodeList.getLength(); k++) {
							Node childNode = childNodeList.item(k);
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								String childNodeContent = (StringUtils
										.isEmpty(childNode.getTextContent())) ? ""
										: childNode.getTextContent().trim();
								if ("type".equals(childNode.getNodeName())) {
									type = childNodeContent;
								}
								if ("rangeField".equals(childNode.getNodeName())) {
									rangeField = childNodeContent;
								}
							}
						}
						if (StringUtils.isEmpty(type))
							type = "user";
						if (supportList.contains(type))
							dao.setDefaultRangeType(type);
						if (StringUtils.isNotEmpty(rangeField)) {
							dao.setDefaultRangeField(rangeField);
						}
					}
					// Each range-* element stores its text under the matching type key, for
					// example range-org text under org. An empty element adds nothing, and a
					// repeated element overwrites the earlier text.
					if ("range-user".equals(value.getNodeName())
							&& StringUtils.isNotEmpty(nodeContent)) {
						dao.addDataRangeString("user", nodeContent);
					}
					if ("range-org".equals(value.getNodeName())
							&& StringUtils.isNotEmpty(nodeContent)) {
						dao.addDataRangeString("org", nodeContent);
					}
					if ("range-reg".equals(value.getNodeName())
							&& StringUtils.isNotEmpty(nodeContent)) {
						dao.addDataRangeString("reg", nodeContent);
					}
					if ("range-city".equals(value.getNodeName())
							&& StringUtils.isNotEmpty(nodeContent)) {
						dao.addDataRangeString("city", nodeContent);
					}
					if ("range-province".equals(value.getNodeName())
							&& StringUtils.isNotEmpty(nodeContent)) {
						dao.addDataRangeString("province", nodeContent);
					}
					// range-default first resets the type to user and then applies its text only
					// if that text is a supported type, so range-default with text dept ends as
					// user. Because children are read in order, whichever of defaultRange and
					// range-default comes later decides the type.
					if ("range-default".equals(value.getNodeName())) {
						dao.setDefaultRangeType("user");
						if (StringUtils.isNotEmpty(nodeContent)) {
							if (supportList.contains(nodeContent)) {
								dao.setDefaultRangeType(nodeContent);
							}
						}
					}
				}
			}
			if (verifyFlag) {
				// A non-user default type that has no field of its own borrows rangeField: type
				// org with rangeField orgSysCode gets orgSysCode. A user default is left with no
				// default field unless one was given.
				if (StringUtils.isEmpty(dao.getDefaultRangeField())
						&& !"user".equals(dao.getDefaultRangeType())) {
					dao.setDefaultRangeField(dao.getRangeField());
				}
				dataRangeDaosMap.put(dao.getMark(), dao);
			}
		}
	}

	/**
	 * Builds a new list on each call, in HashMap iteration order, which is unspecified; the dao
	 * objects in it are the ones held in the map.
	 */
	public static List<DataRangeDaoObj> getAllDataRangeDaoObjs() {
		List<DataRangeDaoObj> result = new ArrayList<DataRangeDaoObj>(0);
		Iterator<Entry<String, DataRangeDaoObj>> iter = dataRangeDaosMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, DataRangeDaoObj> entry = iter.next();
			result.add(entry.getValue());
		}
		return result;
	}

	/**
	 * Returns null for an empty mark or for a mark that was never loaded.
	 */
	public static DataRangeDaoObj getDataRangeDaoObj(String daoMark) {
		DataRangeDaoObj result = null;
		if (StringUtils.isNotEmpty(daoMark)) {
			result = dataRangeDaosMap.get(daoMark);
		}
		return result;
	}

	/**
	 * An empty mark never matches.
	 */
	public static boolean matchDao(String daoMark) {
		boolean result = false;
		if (StringUtils.isNotEmpty(daoMark)) {
			result = dataRangeDaosMap.containsKey(daoMark);
		}
		return result;
	}

}
