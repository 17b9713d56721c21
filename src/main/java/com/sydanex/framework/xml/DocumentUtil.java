/*
 * Creates, parses, serializes and merges W3C DOM documents through JAXP. The parse methods print
 * the error and return null instead of throwing, so callers must check for null. The byte-array
 * and String overloads feed into the InputStream parser and share its entity settings; strings are
 * first encoded as UTF-8. Serialization uses an identity Transformer with indentation. The merge
 * methods import deep copies, so the source documents are left unchanged.
 */
package com.sydanex.framework.xml;

import com.sydanex.framework.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>标题: XML文档工具类 </p>
 */
public class DocumentUtil {
	
	/**
	 * Returns a new empty document, or null with a printed stack trace if the builder cannot be
	 * created.
	 */
	public static Document createDocument(){
		try{
	        DocumentBuilderFactory factory=
	        	DocumentBuilderFactory.newInstance(); 
	        // Keeps whitespace-only text nodes between elements rather than dropping them.
	        factory.setIgnoringElementContentWhitespace(false);
	        DocumentBuilder builder=factory.newDocumentBuilder();   
	        return builder.newDocument();
		}catch(Exception e){
			 e.printStackTrace();
		 }
		return null;
	}
    public static Document createDocument(InputStream inp){
    	 // A null stream returns null without creating a factory.
    	 if(inp==null) return null;
    	try{
             DocumentBuilderFactory factory=
             	DocumentBuilderFactory.newInstance(); 
             // 禁止解析外部实体
             factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
             factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             // This is a parser-specific feature; if the parser does not support it, setFeature
             // throws, which is caught below and yields null.
             factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
             DocumentBuilder builder=factory.newDocumentBuilder();   
             return builder.parse(inp);
    	}catch(Exception e){
    		 e.printStackTrace();
    	 }
		return null;
    }
	/**
	 * The argument is resolved as a URI by the parser. Unlike the stream overload, errors are
	 * reported as a single line on standard output.
	 */
	public static Document createDocument(String url) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder domBuilder = factory.newDocumentBuilder();
			Document doc = domBuilder.parse(url);
			// Merges adjacent text nodes and removes empty ones, so callers see one text node per
			// run of character data.
			doc.normalize();
			return doc;
		} catch (Exception e) {
			System.out.println(" an error occurred in SCXMLUtils: " + e);
		}
		return null;
	}
    public static Document createDocument(byte[] bt){
    	// A null array throws NullPointerException here instead of returning null.
    	return createDocument(new ByteArrayInputStream(bt));
    }
    public static Document createDocumentByString(String inStr){
    	try {
			// UTF-8 is always supported, so the catch only satisfies the checked exception.
			byte[] bt = inStr.getBytes("UTF-8");
			return createDocument(bt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
    }
    /**
     * Serializes doc with an identity transform. A null or blank encoding keeps the transformer's
     * default. Returns null if the transform fails.
     */
    public static byte[] getDocumentByteStream(String encoding,Document doc){
    	ByteArrayOutputStream byout = new ByteArrayOutputStream();
    	try {
			TransformerFactory tfactory = TransformerFactory.newInstance();
			Transformer transformer = tfactory.newTransformer();
			// The transformer returns a copy of its properties, so the edits only take effect
			// through the setOutputProperties call below.
			Properties outputProperties = transformer.getOutputProperties();
			if(!StringUtils.isNullBlank(encoding))
				outputProperties.setProperty(OutputKeys.ENCODING, encoding);
			outputProperties.setProperty(OutputKeys.METHOD, "xml");
			outputProperties.setProperty(OutputKeys.VERSION, "1.0");
			outputProperties.setProperty(OutputKeys.INDENT, "yes");
			outputProperties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperties(outputProperties);
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(byout);
			transformer.transform(source,result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
    	return byout.toByteArray();
    }
    public static byte[] getDocumentByteStream(Document doc){
    	// Example: getDocumentByteStream(doc) writes indented XML with a UTF-8 declaration.
    	return getDocumentByteStream("UTF-8",doc);
    }
    /**
     * Builds a new document whose root is named unionRootTagName. It appends a deep copy of each
     * input root, in array order. An empty array gives a bare root.
     */
    public static Document unionDocument(String unionRootTagName,Document[] docs){
    	Document unionDoc = createDocument();
    	Element root = unionDoc.createElement(unionRootTagName);
    	unionDoc.appendChild(root);
    	for(int i=0;i<docs.length;i++){
    		Node inserNode = docs[i].getDocumentElement();
    		Node newOneToMove = unionDoc.importNode(inserNode, true);
    	   	root.appendChild(newOneToMove);
    	}
    	return unionDoc;
    }
    /**
     * Modifies resultDoc in place. Only element children of importNodesDoc's root are copied, so
     * text and comments between them are skipped.
     */
    public static void unionDocument(Document importNodesDoc,Document resultDoc){
    	Element root = resultDoc.getDocumentElement();
    	NodeList nodelist = importNodesDoc.getDocumentElement().getChildNodes();
    	// The length is read once. Importing copies into another document leaves the source list
    	// unchanged, so the count stays valid.
    	int importRecordNum=nodelist.getLength();
    	Node cnode; 
    	for(int j=0;j<importRecordNum;j++){
            cnode= nodelist.item(j);
            if (cnode.getNodeType() == Node.ELEMENT_NODE) {
	            Node newOneToMove = resultDoc.importNode(cnode, true );
	            if(newOneToMove!=null)
	            	root.appendChild(newOneToMove);
            }
    	}
    }
}
