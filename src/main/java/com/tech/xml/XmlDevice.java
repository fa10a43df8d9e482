/*
 * Builds and reads the XML messages exchanged with a device, where leaf elements carry text of the
 * form TYPE,attributes|value, for example S32,0,10|5 or STR,3|abc. Request builders start from an
 * empty Document, create the wanted element chains under Root with setXmlNodeValue or
 * setXmlNodeEmpty, usually end with an empty Err element and a DevId string, and serialize the
 * root through getXml into UTF-8 bytes without an XML declaration. Parsers take a Document from
 * parseInStreamToDoc and find elements with getNode and getNodeList, whose XPath becomes a
 * descendant search because an extra slash is prefixed. The value helpers split the text on the
 * pipe and on commas. List replies use Total, Offset, Ln and numbered rows L0, L1 and so on, and
 * the parsers that check Err treat the text 00 as success.
 */
package com.tech.xml;

import android.text.TextUtils;

import com.MaApplication;
import com.jalrino.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDevice {

	
	/**
	 * Returns a new empty Document from the default JAXP factory. Request builders start from it
	 * and create the Root element themselves through the setXmlNode helpers.
	 */
	public static Document getDocument() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return builder.newDocument();
	}

	/**
	 * Serializes the given node with an identity Transformer. The XML declaration is left out, so
	 * the output starts at the Root tag. Every exception is caught and printed, and the result is
	 * then null. The string comes from ByteArrayOutputStream.toString, which decodes with the
	 * platform default charset, and the callers then encode it again as UTF-8.
	 */
	private static String getXml(DOMSource domSource) {
		String xmlWriter = null;
		try {

			Properties properties = new Properties();
			properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer;
			transformer = transformerFactory.newTransformer();
			transformer.setOutputProperties(properties);
			OutputStream output = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);
			xmlWriter = output.toString();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlWriter;
	}

	/**
	 * Evaluates "/" + strPath as XPath for a single node. Callers pass paths that already begin
	 * with a slash, such as /Root/Host/X/Total, so the expression becomes //Root/Host/X/Total and
	 * matches the first such chain at any depth, in document order. Returns null when nothing
	 * matches or when the expression is not valid XPath.
	 */
	private static Node getNode(Document document, String strPath) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node node = null;
		String strCmd = "/" + strPath;
		try {
			node = (Node) xpath.evaluate(strCmd, document, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return node;
	}
	
	/**
	 * Parses the value after the pipe as an int, so S32,0,100|42 gives 42. A null node, an empty
	 * element, text without exactly one value part, and non-numeric text all give 0, so a real 0
	 * cannot be told apart from a failed read.
	 */
	public static int getResultValue(Node node) {
		String strValue = getResult(node);
		int s32Num = 0;
		if (strValue != null) {
			try {
				s32Num = Integer.parseInt(strValue);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return s32Num;
	}
	/**
	 * Finds the first node that matches "/" + strPath and returns that node's children, not the
	 * matches. A path to row L3 therefore yields the fields inside L3.
	 */
	private static NodeList getNodeList(Document document, String strPath){
		XPath xPath = XPathFactory.newInstance().newXPath();
		String strCmd = "/" + strPath;
		try {
			NodeList nodeList = (NodeList)xPath.evaluate(strCmd, document, XPathConstants.NODESET);
			// No match gives null. A matched element without children gives an empty list instead,
			// so callers can tell the two cases apart.
			if ((nodeList == null) || (nodeList.item(0)==null)) {
				return null;
			}
			return nodeList.item(0).getChildNodes();
		} 
		catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Makes sure every element on a slash-separated path exists, then puts strValue as the text of
	 * the last one. The path must start with a slash: the split leaves an empty first item and the
	 * loop starts at index 1, so /Root/A/B yields the steps Root, A and B. An existing chain is
	 * reused, so two calls with the same path overwrite the text instead of adding a second
	 * element.
	 */
	private static void setXmlNodeValue(Document document, String strPath,
			String strValue) {
		String arrayElement[] = strPath.split("/");
		Element eleParent = document.getDocumentElement();
		Element eleChild;
		XPath pathCheck=null;
		pathCheck= XPathFactory.newInstance().newXPath();
		String strCmd = "/";
		for(int i =1;i<arrayElement.length;i++)
		{
			// strCmd starts as a single slash, so the first step is //Root and later steps are
			// //Root/A and //Root/A/B. Each lookup is a descendant search, not a search anchored
			// at the document root.
			strCmd += "/" +  arrayElement[i];
			try
			{
			eleChild = (Element)pathCheck.evaluate(strCmd,document, XPathConstants.NODE);
			if(null==eleChild)
			{
				// A missing step gets a new element, and only the final step gets the text node.
				// The first step becomes the document element because a fresh Document has no root
				// yet. Every later step is appended under the element found or made for the step
				// before it.
				eleChild= document.createElement(arrayElement[i]);
				if(i+1==arrayElement.length)
					eleChild.appendChild(document.createTextNode(strValue));
				if(i==1)
					document.appendChild(eleChild);
				else
					eleParent.appendChild(eleChild);
				eleParent = eleChild;
			}
			else
			{
				// For an element that already exists, the value is written into its first child.
				// This expects that element to hold a text node from an earlier value write.
				if(i+1==arrayElement.length)
					eleChild.getFirstChild().setNodeValue(strValue);
				eleParent = eleChild;
			}
			}
			catch(XPathExpressionException e)
			{
				// When a step is not valid XPath, an element of that name is appended under the
				// current parent with no lookup and no text, and the walk continues below it.
				e.printStackTrace();
				eleChild = document.createElement(arrayElement[i]);
				eleParent.appendChild(eleChild);
				eleParent = eleChild;
			}
		}
	}
	/**
	 * Does the same walk as setXmlNodeValue but attaches no text, so the last element serializes
	 * as an empty tag such as Err. Existing steps are reused, so calling it for /Root/Host/X/Err
	 * after X is built adds only Err under X.
	 */
	private static void setXmlNodeEmpty(Document document, String strPath) {
		Element eleParent = document.getDocumentElement();
		Element eleChild;
		XPath pathCheck=null;
		pathCheck= XPathFactory.newInstance().newXPath();
		String strCmd = "/";
		String arrayElement[] = strPath.split("/");
		for(int i =1;i<arrayElement.length;i++)
		{
			strCmd += "/" +  arrayElement[i];
			try
			{
				eleChild = (Element)pathCheck.evaluate(strCmd, document, XPathConstants.NODE);
				if(null==eleChild)
				{
					eleChild= document.createElement(arrayElement[i]);
					if(i==1)
						document.appendChild(eleChild);
					else
						eleParent.appendChild(eleChild);
					eleParent = eleChild;
				}
				else
				{
					eleParent = eleChild;
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				eleChild = document.createElement(arrayElement[i]);
				eleParent.appendChild(eleChild);
				eleParent = eleChild;
			}
		}
	}

	/**
	 * Returns the value part of a TYPE,attrs|value string. STR,5|hello gives hello. STR,0| splits
	 * into a single item and ends with the pipe, so it gives an empty string. Null, empty text,
	 * text without a pipe, and text with a second pipe (three items) all give null.
	 */
	public static String getStrValue(String strLabel) {

		String arrayPara[];
		if (!TextUtils.isEmpty(strLabel)) {
			arrayPara = strLabel.split("\\|");

			if ((arrayPara.length == 2))
				return arrayPara[1];
			if ((arrayPara.length == 1) && (strLabel.endsWith("|")))
				return "";
		}
		return null;
	}

	/**
	 * Integer form of getStrValue, so S32,0,0|7 gives 7. A missing, empty or non-numeric value
	 * part gives 0. A number outside the int range raises NumberFormatException and also gives 0.
	 */
	public static int getS32Value(String value) {
		String strValue = getStrValue(value);
		int s32Num = 0;
		if (!TextUtils.isEmpty(strValue)) {
			try {
				s32Num = Integer.parseInt(strValue);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				s32Num = 0;
			}
		}
		return s32Num;
	}

	/**
	 * Long form of getS32Value, so S64,9,9|9 gives 9. A missing, empty or unparsable value part
	 * gives 0.
	 */
	public static long getS64Value(String value) {
		String strValue = getStrValue(value);
		long s64Num = 0;
		if (!TextUtils.isEmpty(strValue)) {
			try {
				s64Num = Long.parseLong(strValue);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				s64Num = 0;
			}
		}
		return s64Num;
	}

	/**
	 * Parses a bare number that has no TYPE| prefix. Null, empty or unparsable text gives 0.
	 */
	public static int changeStrToS32(String strValue) {
		int s32Num = 0;
		if (!TextUtils.isEmpty(strValue)) {
			try {
				s32Num = Integer.parseInt(strValue);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				s32Num = 0;
			}
		}
		return s32Num;
	}

	/**
	 * Long form of changeStrToS32, with the same fallback to 0.
	 */
	public static long changeStrToS64(String strValue) {
		long s64Num = 0;
		if (!TextUtils.isEmpty(strValue)) {
			try {
				s64Num = Long.parseLong(strValue);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				s64Num = 0;
			}
		}
		return s64Num;
	}

	public static String changeS32ToStr(int s32Num) {
		return String.valueOf(s32Num);
	}

	public static String changeS64ToStr(long s64Num) {
		return String.valueOf(s64Num);
	}

	/**
	 * Reads an element's text through getLabelResult and parses the value part as an int,
	 * returning 0 on any failure. getLabelResult reads only nodes whose runtime class is named
	 * ElementImpl, so a node of any other class also gives 0, and so does a null node.
	 */
	private static int getS32Result(Node node){
		String strValue = getLabelResult(node);
		if(!TextUtils.isEmpty(strValue)){
			try{
				return Integer.parseInt(strValue);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * Returns the part before the pipe, meaning the type and its attributes, so S32,0,10|5 gives
	 * S32,0,10. Text with one pipe or with none gives its first part. Text with two or more pipes
	 * gives null.
	 */
	public static String getXmlStrPrefix(String strLabel) {
		if (strLabel == null)
			return null;
		String arrayPara[] = strLabel.split("\\|");
		if ((arrayPara.length == 2) || (arrayPara.length == 1))
			return arrayPara[0];
		return null;
	}
	/**
	 * Splits the element's text on commas and pipes and takes the second item. S32,1,16|5 splits
	 * into S32, 1, 16 and 5, which gives 1. Three or four items are accepted, three when nothing
	 * follows the pipe; any other count gives 0, as does an element without a first child.
	 */
	private static int getResultMinValue(Node node) {

		int s32MinNum = 0;
		node = node.getFirstChild();
		if (node == null)
			return s32MinNum;
		String strValue = node.getNodeValue();
		if (strValue == null)
			return s32MinNum;
		String arrayPara[] = strValue.split(",|\\|");
		if ((arrayPara.length == 4) || (arrayPara.length == 3)) {
			s32MinNum = Integer.parseInt(arrayPara[1]);
		}
		return s32MinNum;
	}
	/**
	 * Uses the same split as getResultMinValue but takes the third item, so S32,1,16|5 gives 16.
	 */
	private static int getResultMaxValue(Node node) {

		int s32MaxNum = 0;
		node = node.getFirstChild();
		if (node == null)
			return s32MaxNum;
		String strValue = node.getNodeValue();
		if (strValue == null)
			return s32MaxNum;
		String arrayPara[] = strValue.split(",|\\|");
		if ((arrayPara.length == 4) || (arrayPara.length == 3)) {
			s32MaxNum = Integer.parseInt(arrayPara[2]);
		}
		return s32MaxNum;
	}
	/**
	 * Returns the value after the pipe as a string, so STR,5|hello gives hello. Unlike
	 * getStrValue, STR,0| gives null here rather than an empty string. A null node, an element
	 * without a child, empty text, and text with more than one pipe also give null.
	 */
	private static String getResult(Node node) {
		if(node == null)
			return null;
		node = node.getFirstChild();
		if (node == null)
			return null;
		String strValue = node.getNodeValue();
		if(TextUtils.isEmpty(strValue))
			return null;
		String arrayPara[] = strValue.split("\\|");
		if ((arrayPara.length == 2)) {
			String strLabel = arrayPara[1];
			return strLabel;
		}
		return null;
	}
	/**
	 * Reads the length attribute of a string element. STR,16|abc splits on commas and pipes into
	 * STR, 16 and abc, which gives 16. STR,16| splits into the two items STR and 16 and also gives
	 * 16. Any other item count gives 0.
	 */
	private static int getResultStrLen(Node node) {
		int s32MaxLen = 0;
		node = node.getFirstChild();
		if (node == null)
			return s32MaxLen;
		String strValue = node.getNodeValue();
		if (strValue == null)
			return s32MaxLen;
		String arrayPara[] = strValue.split(",|\\|");
		if ((arrayPara.length == 3) || (arrayPara.length == 2)) {
			s32MaxLen = Integer.parseInt(arrayPara[1]);
		}
		return s32MaxLen;
	}

	/**
	 * Accepts either a DOM element or a raw string and returns getStrValue of its text. The
	 * element case is picked by comparing the simple class name with ElementImpl, so any other
	 * object, including a Node of another class, gives null. An element without a first child
	 * raises an exception inside the try, which also gives null.
	 */
	public static String getLabelResult(Object object) {
		String strLabel = null;
		if(object == null)
			return null;
		String strType = object.getClass().getSimpleName();
		if("ElementImpl".equals(strType)){
			Node node = (Node)object;
			String strValue = null;
			try {
				strValue = node.getFirstChild().getNodeValue();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			 strLabel = getStrValue(strValue);
		}else if("String".equals(strType)){
			String strValue = (String)object;
			 strLabel = getStrValue(strValue);
		}
		return strLabel;
	}

	/**
	 * Returns up to three names: the document element, its first element child, and that child's
	 * first element child, for example Root, Host and GetWlsList. Text and other non-element nodes
	 * are skipped. Each path through the outer loop returns at the first element child, so later
	 * siblings are not looked at. Slots that cannot be filled stay null.
	 */
	public static String[] getXmlLabel(Document document) {
		String strLabel[] = new String[3];

		Element elementFirst = document.getDocumentElement();
		if (elementFirst != null) {
			strLabel[0] = elementFirst.getNodeName();
		} else {
			return strLabel;
		}
		if ((elementFirst.getChildNodes() == null)
				|| (elementFirst.getChildNodes().getLength() <= 0))
			return strLabel;

		Node nodeSecond;
		Element elementSecond;
		for (int i = 0; i < elementFirst.getChildNodes().getLength(); i++) {
			nodeSecond = elementFirst.getChildNodes().item(i);
			if (nodeSecond.getNodeType() == Node.ELEMENT_NODE) {
				elementSecond = (Element) nodeSecond;
				strLabel[1] = elementSecond.getNodeName();
			} else {
				continue;
			}
			if ((elementSecond.getChildNodes() == null)
					|| (elementSecond.getChildNodes().getLength() <= 0))
				return strLabel;

			for (int j = 0; j < elementSecond.getChildNodes().getLength(); j++) {
				Node nodeThird;
				nodeThird = elementSecond.getChildNodes().item(j);
				if (nodeThird.getNodeType() == Node.ELEMENT_NODE) {
					Element elementThird = (Element) nodeThird;
					strLabel[2] = elementThird.getNodeName();
					return strLabel;
				} else {
					continue;
				}
			}
			return strLabel;
		}
		return strLabel;
	}

	/**
	 * Produces the UTF-8 bytes of a bare Root element with no children.
	 */
	public static byte[] root() {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			XmlDevice.setXmlNodeEmpty(document, "/Root");
			cmd = XmlDevice.getXml(new DOMSource(document.getDocumentElement()))
					.getBytes("UTF8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}

	/**
	 * Builds a playback request under /Root/Client/Playback. FileName carries the byte length of
	 * the name in the platform default charset, so a.mp4 gives STR,5|a.mp4. Ctrl carries OpenV
	 * with value 0, and Err is left empty.
	 */
	public static byte[] playbackOpen(String fileName, int playPos) {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/FileName", "STR,"+fileName.getBytes().length+"|"+fileName);
			// The Offset attributes are fixed at 0,0 and only the value is playPos, so 30 gives
			// S32,0,0|30.
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/Offset","S32,0,0|"+playPos);
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP,OpenV|0");
			XmlDevice.setXmlNodeEmpty(document, "/Root/Client/Playback/Err");
			cmd = XmlDevice.getXml(new DOMSource(document.getDocumentElement()))
					.getBytes("UTF8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	/**
	 * Mirrors playbackOpen with an empty file name (STR,0|), offset 0, and the Ctrl text
	 * TYP,CloseV|1.
	 */
	public static byte[] playbackClose(){
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/FileName", "STR,0|");
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/Offset","S32,0,0|0");
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP,CloseV|1");
			XmlDevice.setXmlNodeEmpty(document, "/Root/Client/Playback/Err");
			cmd = XmlDevice.getXml(new DOMSource(document.getDocumentElement()))
					.getBytes("UTF8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	/**
	 * Collects pairs of name and raw text from the children of the root's first child's first
	 * child, such as the fields of Root/Host/X. item(0) and getFirstChild take the first node of
	 * any type, so this expects no whitespace text between elements. Children without a first
	 * child are skipped, and a repeated name keeps its last value.
	 */
	public static HashMap<String, String> parseThird(Document document) {
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		Element root = document.getDocumentElement();
		Node node = root.getChildNodes().item(0).getFirstChild();
		String strLabel, strValue;
		NodeList thirdList = node.getChildNodes();
		for (int i = 0; i < thirdList.getLength(); i++) {
			Node nodeItem = thirdList.item(i);
			if ((nodeItem == null) || (nodeItem.getFirstChild() == null))
				continue;
			strLabel = nodeItem.getNodeName();
			strValue = nodeItem.getFirstChild().getNodeValue();
			mapLabel.put(strLabel, strValue);
		}
		return mapLabel;
	}

	/**
	 * Builds /Root/secondLabel/thirdLabel/key for each map entry, then an empty Err, then a DevId
	 * string under Root when strDevId is not empty. Labels in arrayLabel that the map lacks are
	 * added with a null value and become empty elements, and this adds them to the caller's map.
	 * Elements follow HashMap iteration order, not the order of arrayLabel. Any exception is
	 * printed and gives null.
	 */
	public static byte[] setSimplePara(String strDevId, String secondLabel, String thirdLabel,HashMap<String, String> mapLabel,String[] arrayLabel){
		byte cmd[] = null;
        String strValue = null;
		try
		{
			Document document = XmlDevice.getDocument();
			if(arrayLabel!=null)
			{
				if(mapLabel!=null)
				{
					for(int i=0;i<arrayLabel.length;i++)
					{
						if(!mapLabel.containsKey(arrayLabel[i]))
							mapLabel.put( arrayLabel[i], null );
					}
				}
				else
				{
					mapLabel = new HashMap<String, String>();
					for(int i=0;i<arrayLabel.length;i++)
						mapLabel.put( arrayLabel[i], null );
				}
			}

			StringBuilder sbThirdPath = new StringBuilder();
			sbThirdPath.append("/Root");
			sbThirdPath.append("/");
			sbThirdPath.append(secondLabel);
			sbThirdPath.append("/");
			sbThirdPath.append(thirdLabel);
			sbThirdPath.append("/");
			String strThird = sbThirdPath.toString();
			if (mapLabel != null) {
				Set<Map.Entry<String, String>> set = mapLabel.entrySet();
				Iterator<Map.Entry<String, String>> iter = set.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String strKey = entry.getKey();
					strValue = entry.getValue();
					StringBuilder sb = new StringBuilder();
					sb.append(strThird);
					sb.append(strKey);
					// An empty string is treated like null and becomes an empty element, so blank
					// text cannot be sent as a value here.
					if(TextUtils.isEmpty(strValue))
					{
						setXmlNodeEmpty(document, sb.toString());
					}
					else
						setXmlNodeValue(document, sb.toString(), strValue);
				}
			}

			// Err is created after every field, so it is the last child of the third-level
			// element.
			sbThirdPath.append("Err");
			String strErr  = sbThirdPath.toString();
			XmlDevice.setXmlNodeEmpty(document,strErr);
			// Root already exists at this point, so DevId is appended to Root as a sibling after
			// the secondLabel element.
			if(!TextUtils.isEmpty(strDevId))
				setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = XmlDevice.getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cmd;
	}

	
	/**
	 * Resolves labelArrayId to a string array through the application resources and delegates with
	 * no device id.
	 */
	public static byte[] setSimplePara(String secondLabel, String thirdLabel,HashMap<String, String> mapLabel,int labelArrayId){
		return setSimplePara(null,secondLabel,thirdLabel,mapLabel,MaApplication.getContext().getResources().getStringArray(labelArrayId));
	}

	/**
	 * Uses only the map's own keys, with no label array and no device id.
	 */
	public static byte[] setSimplePara(String secondLabel, String thirdLabel,HashMap<String, String> mapLabel){
		return setSimplePara(null,secondLabel,thirdLabel,mapLabel,null);
	}

	/**
	 * Every label from the resource array becomes an empty element, because no map is given.
	 */
	public static byte[] setSimplePara(String secondLabel, String thirdLabel,int labelArrayId){
		return setSimplePara(null,secondLabel,thirdLabel,null,MaApplication.getContext().getResources().getStringArray(labelArrayId));
	}

	public static byte[] setSimplePara(String strDevId, String secondLabel, String thirdLabel,HashMap<String, String> mapLabel,int labelArrayId){
		return setSimplePara(strDevId,secondLabel,thirdLabel,mapLabel,MaApplication.getContext().getResources().getStringArray(labelArrayId));
	}
	public static byte[] setSimplePara(String strDevId, String secondLabel, String thirdLabel, HashMap<String, String> mapLabel){
		return setSimplePara(strDevId,secondLabel,thirdLabel,mapLabel,null);
	}
	public static byte[] setSimplePara(String strDevId, String secondLabel, String thirdLabel){
		return setSimplePara(strDevId,secondLabel,thirdLabel,null,null);
	}

	/**
	 * Every label in arrayLabel becomes an empty element, because the map is null.
	 */
	public static byte[] setSimplePara(String strDevId, String secondLabel, String thirdLabel, String[] arrayLabel){
		return setSimplePara(strDevId,secondLabel,thirdLabel,null,arrayLabel);
	}
	public static byte[] setSimplePara(String strDevId, String secondLabel,String thirdLabel,int labelArrayId) {
		return setSimplePara(strDevId,secondLabel,thirdLabel,null,MaApplication.getContext().getResources().getStringArray(labelArrayId));
	}

	/**
	 * Parses a reply stream into a DOM Document. A null stream gives null, and any parse failure
	 * is printed and also gives null. A parser that does not know the DOCTYPE feature is still
	 * used, with entity reference expansion turned off.
	 */
	public static Document parseInStreamToDoc(InputStream inStream) {
		if (inStream == null)
			return null;
		Document document = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations so no external entities get resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support the feature
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * Writes the value as both attributes and as the value, so 7 gives U32,7,7|7.
	 */
	public static String setU32Value(int s32Value) {
		return "U32" + "," + s32Value + "," + s32Value + "|" + s32Value;
	}

	/**
	 * Signed form of setU32Value, so -3 gives S32,-3,-3|-3.
	 */
	public static String setS32Value(int s32Value) {
		return "S32" + "," + s32Value + "," + s32Value + "|" + s32Value;
	}
	/**
	 * Writes the two attributes in the order init, default, ahead of the value, so setS32Value(5,
	 * 0, 10) gives S32,0,10|5.
	 */
	public static String setS32Value(int s32Value, int s32Init, int s32DefVal) {
		return "S32" + "," + s32Init + "," + s32DefVal + "|" + s32Value;
	}
	/**
	 * Long form, so 9 gives S64,9,9|9.
	 */
	public static String setS64Value(long s64Value) {
		return "S64" + "," + s64Value + "," + s64Value + "|" + s64Value;
	}

	/**
	 * Prefixes the text with its byte length in the platform default charset, so abc gives
	 * STR,3|abc, and null or empty gives STR,0|. A character that takes several bytes adds more
	 * than one to the count.
	 */
	public static String setStrValue(String strInput) {
		String strOutput = null;
		if (TextUtils.isEmpty(strInput)) 
			strOutput = "STR,0|";
		else 
			strOutput = "STR," + strInput.getBytes().length + "|" + strInput;
		return strOutput;
	}

	/**
	 * Uses the caller's length instead of measuring, so (abc, 32) gives STR,32|abc. Empty input
	 * still gives STR,0|.
	 */
	public static String setStrValue(String strInput, int s32Len) {
		String strOutput = null;
		if (TextUtils.isEmpty(strInput)) {
			strOutput = "STR,0|";

		} else {
			strOutput = "STR," + s32Len + "|" + strInput;
		}
		return strOutput;
	}
	/**
	 * Same byte-length pattern as setStrValue with the type DTA, so abc gives DTA,3|abc.
	 */
	public static String setDtaValue(String strInput) {
		String strOutput = null;
		if (TextUtils.isEmpty(strInput)) {
			strOutput = "DTA,0|";
		} else {
			strOutput = "DTA," + strInput.getBytes().length + "|" + strInput;
		}
		return strOutput;
	}

	/**
	 * Same byte-length pattern with the type HMA, and empty input gives HMA,0|.
	 */
	public static String setHmaValue(String strInput) {
		String strOutput = null;
		if (TextUtils.isEmpty(strInput)) {
			strOutput = "HMA,0|";
		} else {
			strOutput = "HMA," + strInput.getBytes().length + "|" + strInput;
		}
		return strOutput;
	}

	/**
	 * Same byte-length pattern with the type IPA, built in a StringBuilder. Empty input gives
	 * IPA,0|.
	 */
	public static String setIpValue(String strInput) {
		StringBuilder sb = new StringBuilder();

		sb.append("IPA,");
		if (!TextUtils.isEmpty(strInput)) {
			sb.append(strInput.getBytes().length);
			sb.append("|");
			sb.append(strInput);
		} else {
			sb.append("0|");
		}
		return sb.toString();
	}

	/**
	 * True only when the value part is T in either case. BOL|T and BOL|t give true. BOL|F, BOL|
	 * and null give false.
	 */
	public static boolean getBolValue(String strInput) {
		String strValue = getStrValue(strInput);
		return "T".equalsIgnoreCase(strValue);
	}

	/**
	 * Writes the number in binary together with its digit count, so 5 gives BIT,3|101 and 0 gives
	 * BIT,1|0. A negative number gives its 32-digit two's complement form.
	 */
	public static String setBitValue(int s32Value) {
		String strValue = Integer.toBinaryString(s32Value);
		return "BIT," + strValue.length() + "|" + strValue;
	}

	public static String setBolValue(boolean flag) {
		return flag ? "BOL|T" : "BOL|F";
	}

	/**
	 * Same byte-length pattern with the type PWD, so abc gives PWD,3|abc. Null or empty gives
	 * PWD,0|.
	 */
	public static String setPwdValue(String strInput) {
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(strInput)) 
			sb.append("PWD,0|");
		else {
			sb.append("PWD,");
			sb.append(strInput.getBytes().length);
			sb.append("|");
			sb.append(strInput);
		}
		return sb.toString();
	}

	/**
	 * The type text is fixed, so 3 gives TYP,TYP|3.
	 */
	public static String setTypValue(int s32Value) {
		return "TYP,TYP" + "|" + s32Value;
	}


	/**
	 * Reads a list reply whose element path is given as labels, for example Root, Host and GetX
	 * give /Root/Host/GetX. Every child with text except Ln goes into the result as raw text. Ln
	 * gives the row count, and rows L0 to Ln-1 are read into maps of raw text. That list is stored
	 * under the key Ln, in place of the count.
	 */
	public static HashMap<String, Object> parseLnList(Document document,
			String[] arrayLabels) {
		int s32Ln = 0;
		StringBuilder sbPath = new StringBuilder();
		for (int i = 0; i < arrayLabels.length; i++) {
			sbPath.append("/");
			sbPath.append(arrayLabels[i]);
		}
		HashMap<String, Object> mapLabel = new HashMap<String, Object>();
		Node node = getNode(document, sbPath.toString());

		String strLabel, strValue;
		NodeList thirdList = node.getChildNodes();
		for (int i = 0; i < thirdList.getLength(); i++) {
			Node nodeItem = thirdList.item(i);
			if (nodeItem.getFirstChild() == null)
				continue;
			strLabel = nodeItem.getNodeName();
			strValue = nodeItem.getFirstChild().getNodeValue();
			// Ln may come after other fields, because its count is used only once this loop has
			// finished.
			if ("Ln".equals(strLabel)) {
				s32Ln = getS32Value(strValue);
			} else {
				mapLabel.put(strLabel, strValue);
			}
		}

		// The path becomes a format pattern, so with Ln 2 the rows read are .../L0 and .../L1.
		// Locale.ENGLISH keeps the digits ASCII.
		sbPath.append("/L%d");

		List<HashMap<String, Object>> listHm = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < s32Ln; i++) {
			HashMap<String, Object> mapLabelLn = null;
			mapLabelLn = new HashMap<String, Object>();
			Node nodeLn = getNode(document,
					String.format(Locale.ENGLISH, sbPath.toString(), i));
			NodeList nodeList = nodeLn.getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node nodeItem = nodeList.item(j);
				if (nodeItem.getFirstChild() == null)
					continue;
				strLabel = nodeItem.getNodeName();
				strValue = nodeItem.getFirstChild().getNodeValue();
				mapLabelLn.put(strLabel, strValue);
			}
			listHm.add(mapLabelLn);
		}
		mapLabel.put("Ln", listHm);
		return mapLabel;
	}

	/**
	 * Walks like parseLnList, but each stored value goes through getStrValue. S32,0,0|5 is stored
	 * as 5, and text that getStrValue rejects is stored as null.
	 */
	public static HashMap<String, Object> parseLnListNoType(Document document,
			String[] arrayLabels) {
		int s32Ln = 0;
		StringBuilder sbPath = new StringBuilder();
		for (int i = 0; i < arrayLabels.length; i++) {
			sbPath.append("/");
			sbPath.append(arrayLabels[i]);
		}
		HashMap<String, Object> mapLabel = new HashMap<String, Object>();
		Node node = getNode(document, sbPath.toString());

		String strLabel, strValue;
		NodeList thirdList = node.getChildNodes();
		for (int i = 0; i < thirdList.getLength(); i++) {
			Node nodeItem = thirdList.item(i);
			if (nodeItem.getFirstChild() == null)
				continue;
			strLabel = nodeItem.getNodeName();
			strValue = nodeItem.getFirstChild().getNodeValue();
			if ("Ln".equals(strLabel)) {
				s32Ln = getS32Value(strValue);
			} else {
				mapLabel.put(strLabel, getStrValue(strValue));
			}
		}

		sbPath.append("/L%d");

		List<HashMap<String, Object>> listHm = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < s32Ln; i++) {
			HashMap<String, Object> mapLabelLn = null;
			mapLabelLn = new HashMap<String, Object>();
			Node nodeLn = getNode(document,
					String.format(Locale.ENGLISH, sbPath.toString(), i));
			NodeList nodeList = nodeLn.getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node nodeItem = nodeList.item(j);
				if (nodeItem.getFirstChild() == null)
					continue;
				strLabel = nodeItem.getNodeName();
				strValue = nodeItem.getFirstChild().getNodeValue();
				mapLabelLn.put(strLabel, getStrValue(strValue));
			}
			listHm.add(mapLabelLn);
		}
		mapLabel.put("Ln", listHm);
		return mapLabel;
	}

	/**
	 * Reads a two-level list: rows L0 to Ln-1 under the labelled path, and inside each row an
	 * optional Sn count with sub-rows S0 to Sn-1. Each row map holds its raw field texts, plus a
	 * list of sub-row maps under Sn when Sn is above 0. Rows are keyed by the value part of their
	 * strLabelKey field. Rows with the same key overwrite each other, and a row without that field
	 * is stored under a null key.
	 */
	public static HashMap<String, Object> parseLnSnList(Document document,
			String[] arrayLabels, String strLabelKey) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arrayLabels.length; i++) {
			sb.append("/");
			sb.append(arrayLabels[i]);
		}
		StringBuilder sbLn = new StringBuilder();
		sbLn.append(sb.toString());
		sbLn.append("/Ln");
		Node node = getNode(document, sbLn.toString());
		// getS32Result gives 0 for a missing Ln element, so no rows are read then and the map
		// stays empty.
		int s32Ln = getS32Result(node);
		sb.append("/L%d");
		String strLnThird = sb.toString();

		HashMap<String, Object> mapLabel = new HashMap<String, Object>();
		for (int i = 0; i < s32Ln; i++) {
			HashMap<String, Object> mapLabelLn = null;
			mapLabelLn = new HashMap<String, Object>();
			String strLnPath = String.format(Locale.ENGLISH, strLnThird, i);
			Node nodeLn = getNode(document, strLnPath);
			NodeList nodeLnList = nodeLn.getChildNodes();

			String strLabel;
			String strValue;
			int s32Sn = 0;
			for (int j = 0; j < nodeLnList.getLength(); j++) {
				Node nodeLnItem = nodeLnList.item(j);
				if (nodeLnItem.getFirstChild() == null)
					continue;
				strLabel = nodeLnItem.getNodeName();
				strValue = nodeLnItem.getFirstChild().getNodeValue();
				if ("Sn".equals(strLabel)) {
					s32Sn = getS32Value(strValue);
				} else {
					mapLabelLn.put(strLabel, strValue);
				}
			}

			if (s32Sn > 0) {
				StringBuilder sbSn = new StringBuilder();
				sbSn.append(strLnPath);
				// Sub-row paths nest under their row's path, for example .../L1/S0 and .../L1/S1.
				sbSn.append("/S%d");
				String strSnThird = sbSn.toString();
				List<HashMap<String, String>> listHm = new ArrayList<HashMap<String, String>>();
				for (int j = 0; j < s32Sn; j++) {
					HashMap<String, String> mapLabelSn = null;
					mapLabelSn = new HashMap<String, String>();
					Node nodeSn = getNode(document,
							String.format(Locale.ENGLISH, strSnThird, j));
					NodeList nodeSnList = nodeSn.getChildNodes();
					for (int k = 0; k < nodeSnList.getLength(); k++) {
						Node nodeSnItem = nodeSnList.item(k);
						if (nodeSnItem.getFirstChild() == null)
							continue;
						strLabel = nodeSnItem.getNodeName();
						strValue = nodeSnItem.getFirstChild().getNodeValue();
						mapLabelSn.put(strLabel, strValue);
					}
					listHm.add(mapLabelSn);
				}
				mapLabelLn.put("Sn", listHm);
			}
			mapLabel.put(getStrValue((String) mapLabelLn.get(strLabelKey)), mapLabelLn);
		}
		return mapLabel;
	}

	public static byte[] setSimpleParaOrderly(String secondLabel,
			String thirdLabel, HashMap<String, String> mapLabel,
			String[] arrayLabel) {
		// Delegates with no device id, so no DevId element is written.
		return setSimpleParaOrderly(null, secondLabel, thirdLabel, mapLabel,
				arrayLabel);
	}

	public static byte[] setSimpleParaOrderly(String secondLabel,
			String thirdLabel, HashMap<String, String> mapLabel,
			int resStringArrayLabel) {
		// Resolves the resource id to a label array and delegates with no device id.
		return setSimpleParaOrderly(null, secondLabel, thirdLabel, mapLabel,
				MaApplication.getContext().getResources().getStringArray(resStringArrayLabel));
	}

	public static byte[] setSimpleParaOrderly(String strDevId,
			String secondLabel, String thirdLabel, String[] arrayLabel) {
		return setSimpleParaOrderly(strDevId, secondLabel, thirdLabel, null,
				arrayLabel);
	}

	public static byte[] setSimpleParaOrderly(String strDevId,
			String secondLabel, String thirdLabel, int resStringArrayLabel) {
		return setSimpleParaOrderly(strDevId, secondLabel, thirdLabel, null,
				MaApplication.getContext().getResources().getStringArray(resStringArrayLabel));
	}

	public static byte[] setSimpleParaOrderly(String strDevId,
			String secondLabel, String thirdLabel,
			HashMap<String, String> mapLabel, int resStringArrayLabel) {
		return setSimpleParaOrderly(strDevId, secondLabel, thirdLabel,
				mapLabel, MaApplication.getContext().getResources().getStringArray(
						resStringArrayLabel));
	}

	/**
	 * Writes one element per label in arrayLabel order. A label takes the map's value when that
	 * value is not null and becomes an empty element otherwise. Map keys that are not in
	 * arrayLabel are not written, and with a null map every label is empty. arrayLabel is required
	 * in both branches. Err and an optional DevId follow, as in setSimplePara.
	 */
	public static byte[] setSimpleParaOrderly(String strDevId,
			String secondLabel, String thirdLabel,
			HashMap<String, String> mapLabel, String[] arrayLabel) {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			StringBuilder sb = new StringBuilder();
			sb.append("/Root/");
			sb.append(secondLabel);
			sb.append("/");
			sb.append(thirdLabel);
			sb.append("/");
			String strThird = null;

			if (mapLabel != null) {
				for (int i = 0; i < arrayLabel.length; i++) {
					StringBuilder sbThird = new StringBuilder();
					sbThird.append(sb.toString());
					sbThird.append(arrayLabel[i]);
					strThird = sbThird.toString();
					// Only null picks the empty element here, so unlike setSimplePara an empty
					// string is written as a text value.
					if (mapLabel.get(arrayLabel[i]) != null) {
						setXmlNodeValue(document, strThird,
								mapLabel.get(arrayLabel[i]));
					} else {
						setXmlNodeEmpty(document, strThird);
					}
				}
			} else {
				for (int i = 0; i < arrayLabel.length; i++) {
					setXmlNodeEmpty(document, sb.toString()+arrayLabel[i]);
				}
			}

			sb.append("Err");
			setXmlNodeEmpty(document, sb.toString());
			
			if(!TextUtils.isEmpty(strDevId))
				setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));

			cmd = getXml(new DOMSource(document.getDocumentElement()))
					.getBytes("UTF8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}

	/**
	 * Requests one page of a list under /Root/Host/name. Total, Ln and Err are empty, and Offset
	 * is the S32 form of offSet, so 20 gives S32,20,20|20. DevId is written even when strDevId is
	 * empty, as STR,0|.
	 */
	public static byte[] getList(String strDevId, int offSet,
			String strThirdNodeName) {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeEmpty(document, "/Root/Host/" + strThirdNodeName
					+ "/Total");
			setXmlNodeValue(document, "/Root/Host/" + strThirdNodeName
					+ "/Offset", setS32Value(offSet));
			setXmlNodeEmpty(document, "/Root/Host/" + strThirdNodeName + "/Ln");
			setXmlNodeEmpty(document, "/Root/Host/" + strThirdNodeName + "/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));

			cmd = getXml(new DOMSource(document.getDocumentElement()))
					.getBytes("UTF8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}

	/**
	 * Builds the same page request under any second label. The labels from the resource array are
	 * created first as empty elements, ahead of Total, Offset, Ln and Err.
	 */
	public static byte[] getList(String strDevId, int offSet, String secondNodeName,
			String strThirdNodeName, int formatLabelArrayId) {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();

			String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(formatLabelArrayId);
			for (int i = 0; i < arrayLabel.length; i++) {
				setXmlNodeEmpty(document, "/Root/" + secondNodeName + "/"
						+ strThirdNodeName + "/" + arrayLabel[i]);
			}

			setXmlNodeEmpty(document, "/Root/" + secondNodeName + "/"
					+ strThirdNodeName + "/Total");
			setXmlNodeValue(document, "/Root/" + secondNodeName + "/"
					+ strThirdNodeName + "/Offset", setS32Value(offSet));
			setXmlNodeEmpty(document, "/Root/" + secondNodeName + "/"
					+ strThirdNodeName + "/Ln");
			setXmlNodeEmpty(document, "/Root/" + secondNodeName + "/"
					+ strThirdNodeName + "/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));

			cmd = getXml(new DOMSource(document.getDocumentElement()))
					.getBytes("UTF8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}

	/**
	 * bEnable is appended after BOL| exactly as given, so T gives BOL|T. Pos uses the S32 form of
	 * s32Pos.
	 */
	public static byte[] setByway(String strDevId, int s32Pos, String bEnable) {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeValue(document, "/Root/Host/SetByWay/Pos",
					setS32Value(s32Pos));
			setXmlNodeValue(document, "/Root/Host/SetByWay/En", "BOL|" + bEnable);
			setXmlNodeEmpty(document, "/Root/Host/SetByWay/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = XmlDevice.getXml(new DOMSource(document.getDocumentElement()))
					.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;

	}

	/**
	 * Fills a StructMuxList from /Root/second/third: Total and Offset through getResultValue, one
	 * string per row L0 to Ln-1, and Err as its value part. Row strings are the raw text, TYPE
	 * prefix included. Missing rows are skipped, so the list can be shorter than Ln, and a row
	 * with no text adds an empty string. Returns null when any argument is null.
	 */
	public static StructMuxList parseListDataThirdLabel(Document doc,
			String secondLabel, String thirdLabel) {
		if (doc == null || secondLabel == null || thirdLabel == null)
			return null;
		
		StructMuxList stData = new StructMuxList();
		StringBuilder sb = new StringBuilder();
		sb.append("/Root/");
		sb.append(secondLabel);
		sb.append("/");
		sb.append(thirdLabel);

		String strThird = sb.toString();
		Node nodeTotal = getNode(doc, strThird + "/Total");
		if (nodeTotal != null)
			stData.setTotal(getResultValue(nodeTotal));

		Node nodeOffset = getNode(doc, strThird + "/Offset");
		if (nodeOffset != null)
			stData.setOffset(getResultValue(nodeOffset));

		Node nodeLn = getNode(doc, strThird + "/Ln");
		if (nodeLn != null) {
			int s32Count = getResultValue(nodeLn);
			// With Ln 3 the rows read are .../L0, .../L1 and .../L2, found by name and not by
			// child position.
			for (int i = 0; i < s32Count; i++) {
				Node node = getNode(doc, strThird + "/L" + i);
				if (node == null)
					continue;
				String strValue = "";
				if (node.getFirstChild() != null)
					strValue = node.getFirstChild().getNodeValue();
				stData.getStringData().add(strValue);
			}
		}

		Node nodeErr = getNode(doc, strThird + "/Err");
		if (nodeErr != null)
			stData.setErrNum(getResult(nodeErr));
		return stData;
	}

	
	/**
	 * Reads rows that hold child fields instead of text. Each row's Flag text goes to
	 * getStringData and its Name text to getStringName, both raw. The two lists stay index-aligned
	 * only while every row has both fields, and other fields are ignored.
	 */
	public static StructMuxList parseListDataThirdLabelEx(Document doc,
			String secondLabel, String thirdLabel) {
		if (doc == null || secondLabel == null || thirdLabel == null)
			return null;
		
		StructMuxList stData = new StructMuxList();
		Node nodeTotal = getNode(doc, "/Root/" + secondLabel + "/" + thirdLabel
				+ "/Total");
		if (nodeTotal != null)
			stData.setTotal(getResultValue(nodeTotal));

		Node nodeOffset = getNode(doc, "/Root/" + secondLabel + "/"
				+ thirdLabel + "/Offset");
		if (nodeOffset != null)
			stData.setOffset(getResultValue(nodeOffset));

		Node nodeLn = getNode(doc, "/Root/" + secondLabel + "/" + thirdLabel
				+ "/Ln");
		if (nodeLn != null) {
			int s32Count = getResultValue(nodeLn);
			for (int i = 0; i < s32Count; i++) {
				NodeList nodeList = getNodeList(doc, "/Root/" + secondLabel
						+ "/" + thirdLabel + "/L" + i);
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node node = nodeList.item(j);
					if (node.getNodeName().equals("Flag")) {
						String strValue = node.getFirstChild().getNodeValue();
						stData.getStringData().add(strValue);
					} else if (node.getNodeName().equals("Name")) {
						String strValueName = node.getFirstChild().getNodeValue();
						stData.getStringName().add(strValueName);
					}
				}
			}
		}

		Node nodeErr = getNode(doc, "/Root/" + secondLabel + "/" + thirdLabel
				+ "/Err");
		if (nodeErr != null)
			stData.setErrNum(getResult(nodeErr));
		return stData;
	}

	/**
	 * Reads a /Root/Host/thirdLabel list into a StructMutilList: Total and Offset as numbers
	 * through getS32Result, one map per row from parseNodeList, and Err as its value part. Rows
	 * whose element is missing are left out. setList is called only when an Ln element exists.
	 */
	public static StructMutilList parseMultilList(Document document,String thirdLabel) {

		StructMutilList stList = new StructMutilList();
		List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();
		Node nodeTotal = getNode(document, "/Root/Host/"+ thirdLabel +"/Total");

		if (nodeTotal != null)
			stList.setTotal(getS32Result(nodeTotal));

		Node nodeOffset = getNode(document, "/Root/Host/"+ thirdLabel +"/Offset");
		if (nodeOffset != null)
			stList.setOffset(getS32Result(nodeOffset));
		
		Node listN = getNode(document, "/Root/Host/"+ thirdLabel +"/Ln");
		if(listN != null ){
			int s32Count = getS32Result(listN);
			for(int i = 0;i < s32Count;i++)
			{
				NodeList nodeList = getNodeList(document,"/Root/Host/"+ thirdLabel +"/L"+i);
				if(nodeList!=null){
					HashMap<String, String> mapLabel = parseNodeList(nodeList);
					listZone.add(mapLabel);
				}
					
			}
			stList.setList(listZone);
		}
		Node nodeErr = getNode(document, "/Root/Host/"+ thirdLabel +"/Err");
		if(nodeErr != null){
			stList.setErrNo(getResult(nodeErr));
		}
		return stList;
	}

	/**
	 * Maps each child's node name to its first child's raw text, or to null when it has none.
	 * Every node in the list is included, so whitespace text between elements, if present, appears
	 * under the name #text.
	 */
	private static HashMap<String, String> parseNodeList(NodeList nodelist){
		
		HashMap<String, String> mapLabel = new HashMap<String,String>();
		for (int i = 0; i < nodelist.getLength(); i++) {
			String strLabel = nodelist.item(i).getNodeName();
			String strValue = null;
			if(nodelist.item(i).getFirstChild() != null)
			   strValue = nodelist.item(i).getFirstChild().getNodeValue();
			mapLabel.put(strLabel, strValue);
		}
		return mapLabel;
	}

	/**
	 * Returns the option names of an enum string, so ENU,Off,On|On gives Off and On. Null or empty
	 * text, text without exactly one value part after the pipe (ENU,Off,On| included), a type
	 * other than ENU, or a type with no options gives null.
	 */
	public static String[] getEnumResultArray(String xmlInput) {
		if (xmlInput == null || xmlInput.equals(""))
			return null;

		String[] arrayPara = xmlInput.split("\\|");
		if (arrayPara.length == 2) {

			String[] arrayEnum = arrayPara[0].split(",");
			if (arrayEnum.length > 1)
			{
				if (arrayEnum[0] != null && arrayEnum[0].equals("ENU")) {
					String[] RetString = new String[arrayEnum.length - 1];
					for (int i = 0; i < RetString.length; i++) {
						RetString[i] = arrayEnum[i + 1];
					}
					return RetString;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the zero-based position of the selected value among the options, so ENU,Off,On|On
	 * gives 1. An unknown selection, a type other than ENU, or malformed text gives -1. When
	 * option names repeat, the first match wins.
	 */
	public static int getEnumSelectPos(String xmlInput) {
		if (xmlInput == null || xmlInput.equals(""))
			return -1;

		String[] arrayPara = xmlInput.split("\\|");
		if (arrayPara.length == 2) {
			String SelectString = arrayPara[1];
			String[] arrayEnum = arrayPara[0].split(",");
			if (SelectString != null && arrayEnum.length > 1)
			{
				if (arrayEnum[0] != null && arrayEnum[0].equals("ENU")) {
					for (int i = 1; i < arrayEnum.length; i++) {
						if (arrayEnum[i] != null
								&& arrayEnum[i].equals(SelectString)) 
							return i - 1;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Builds the Err path from the labels, so Root, Host and Reset give /Root/Host/Reset/Err.
	 * Reports success only when the Err value is exactly 00, so a missing Err element or any other
	 * code counts as failure.
	 */
	public static boolean parseReqIsSuccess(Document document, String[] arrayLabels)
	{
		StringBuilder sbPath = new StringBuilder();
		for(int i=0; i<arrayLabels.length; i++)
		{
			sbPath.append("/");
			sbPath.append(arrayLabels[i]);
		}
		sbPath.append("/");
		sbPath.append("Err");
		
		Node nodeErr =  getNode(document, sbPath.toString());
		String strLabel = getResult(nodeErr);
		boolean bIsSuccess = "00".equals(strLabel);
		return bIsSuccess;
	}
	
	/**
	 * Shows the shared success tip or failure tip, depending on parseReqIsSuccess.
	 */
	public static void showXmlResultToastTips(Document document, String[] arrayLabels)
	{
		boolean bIsSuccess = parseReqIsSuccess(document, arrayLabels);
		ToastUtil.showTips(bIsSuccess? R.string.all_ctrl_success : R.string.all_ctrl_fail);
	}
	
	/**
	 * Reads one page of a string list under /Root/Host/name. Returns null for an empty name or
	 * when that element is missing. After the page, Offset holds where the next request starts.
	 * With Total 20, Offset 0 and Ln 8, the continue flag is set and Offset becomes 8. With Offset
	 * 16 and Ln 4 the sum reaches 20, so the flag is cleared and Offset stays 16. Each row adds
	 * its value part or null, and Err goes through getErrNo.
	 */
	public static StructSettingListString parseGetListType(Document doc, String strThirdNodeName){
		if (strThirdNodeName == null || strThirdNodeName.length() == 0)
			return null;
		
		StructSettingListString stSettingListString = null;
		Node listN = getNode(doc, "/Root/Host/" + strThirdNodeName);
		if(listN != null){
			stSettingListString = new StructSettingListString();
			Node Total = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Total");
			if(Total != null)
				stSettingListString.setTotal(getS32Result(Total));
			Node Offset = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Offset");
			int s32PosOffset = 0;
			if(Offset != null){
				s32PosOffset = getS32Result(Offset);
			}
			stSettingListString.setOffset(s32PosOffset);
			Node Ln = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Ln");
			if(Ln != null){
				int s32Count = getS32Result(Ln);
				if(s32Count + s32PosOffset < stSettingListString.getTotal()){
					stSettingListString.setM_bReqContinue(true);
					stSettingListString.setOffset(s32PosOffset+s32Count);
				}
				else
					stSettingListString.setM_bReqContinue(false);
				for(int i=0; i<s32Count; i++){
					Node node = getNode(doc, "/Root/Host/" + strThirdNodeName + "/L" + i);
					String strContent = getResult(node);
					stSettingListString.getList().add(strContent);
				}
			}
			Node nodeErr = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Err");
			if(nodeErr != null){
				stSettingListString.setErrNum(getErrNo(nodeErr));
			}
		}
		return stSettingListString;
	}
	
	/**
	 * Reads a paged wireless list with the same continuation rule as parseGetListType, but Offset
	 * is stored only when present. In the default mode each row adds its value part, and the row's
	 * min and max attributes overwrite the struct's limits, so the last row's limits remain. With
	 * bIsWifiSwitchScan, each row's Num and Mac fields go to addWifiSwitch, and a missing field
	 * passes 0 or null. Err is stored as a number.
	 */
	public static StructSettingWireless parseWireless(Document doc, String strThirdNodeName, boolean bIsWifiSwitchScan){
		if (strThirdNodeName == null)
			return null;
		
		StructSettingWireless wireless = null;
		Node listN = getNode(doc, "/Root/Host/" + strThirdNodeName);
		if (listN != null) {
			wireless = new StructSettingWireless();
			Node Total = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Total");
			if(Total != null)
				wireless.setTotal(getS32Result(Total));
			Node Offset = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Offset");
			int s32PosOffset = 0;
			if(Offset != null){
				s32PosOffset = getS32Result(Offset);
				wireless.setOffset(s32PosOffset);
			}
			Node Ln = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Ln");
			if(Ln != null){
				int s32Count = getS32Result(Ln);
				if(s32Count + s32PosOffset < wireless.getTotal()){
					wireless.setIsReqContinue(true);
					wireless.setOffset(s32PosOffset+s32Count);
				}
				else
					wireless.setIsReqContinue(false);
				for(int i=0; i<s32Count; i++){
					if(!bIsWifiSwitchScan){
						Node node = getNode(doc, "/Root/Host/" + strThirdNodeName + "/L" + i);
						if(node != null){
							wireless.getList().add(getResult(node));
							wireless.setNumMaxLen(getResultMaxValue(node));
							wireless.setNumMinLen(getResultMinValue(node));
						}
					}
					else{
						NodeList nodeList = getNodeList(doc, "/Root/Host/" + strThirdNodeName + "/L" + i);
						if(nodeList != null){
							int s32Position = 0;
							String strMacAddr = null;
							for(int j=0; j<nodeList.getLength(); j++){
								if(nodeList.item(j).getNodeName().equals("Num")){
									s32Position = getS32Result(nodeList.item(j));
								}
								else if(nodeList.item(j).getNodeName().equals("Mac")){
									strMacAddr = getResult(nodeList.item(j));
								}
							}
							wireless.addWifiSwitch(strMacAddr, s32Position);										
						}
					}
				}
			}
			Node nodeErr = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Err");
			if(nodeErr != null){
				wireless.setErrNo(getS32Result(nodeErr));
			}
		}
		return wireless;
	}

	/**
	 * Reads the learning result under /Root/Host/WlsStudy: Type and Num as ints, and Code as its
	 * value part together with the declared length from getResultStrLen, so STR,16|abc gives the
	 * code abc and a maximum length of 16. Returns null when WlsStudy is missing.
	 */
	public static StructSettingWirelessAutoCode parseWlsStudy(Document doc){
		StructSettingWirelessAutoCode code = null;
		Node listN = getNode(doc, "/Root/Host/WlsStudy");
		if(listN != null){
			code = new StructSettingWirelessAutoCode();
			Node Type = getNode(doc, "/Root/Host/WlsStudy/Type");
			if(Type != null)
				code.setType(getS32Result(Type));
			Node Num = getNode(doc, "/Root/Host/WlsStudy/Num");
			if(Num != null)
				code.setPosition(getS32Result(Num));
			Node Code = getNode(doc, "/Root/Host/WlsStudy/Code");
			if(Code != null){
				code.setCode(getResult(Code));
				code.setCodeMaxLen(getResultStrLen(Code));
			}
			Node nodeErr = getNode(doc, "/Root/Host/WlsStudy/Err");
			if(nodeErr != null){
				code.setErrNo(getS32Result(nodeErr));
			}
		}
		return code;
	}

	/**
	 * Returns Err as an int. A missing parent or missing Err gives 0, and so does the text 00, so
	 * success and a missing Err look the same.
	 */
	public static int parseErrNo(Document doc, String secondLabel,
			String thirdLabel) {
		int s32ErrNo = 0;
		Node listN = getNode(doc, "/Root/" + secondLabel + "/" + thirdLabel);
		if (listN != null) {
			Node nodeErr = getNode(doc, "/Root/" + secondLabel + "/" + thirdLabel + "/Err");
			if (nodeErr != null) {
				s32ErrNo = getS32Result(nodeErr);
			}
		}
		return s32ErrNo;
	}
	
	/**
	 * Maps 00 to 0 and any other value to its int form through getS32Result, where non-numeric or
	 * empty values also become 0. Only a null node gives -1.
	 */
	private static int getErrNo(Node nodeErr){
		if(nodeErr == null)
			return -1;
		String strValue = getResult(nodeErr);
		if("00".equals(strValue)){
			return 0;
		}
		return getS32Result(nodeErr);
	}
	
	/**
	 * Sends a learned device under /Root/Host/WlsSave with the fixed Type text TYP,NO and Num
	 * attributes 1,1. The Code length here is String.length, a character count, whereas
	 * setStrValue counts bytes, so the two agree only for single-byte text. Code is left out when
	 * it is null.
	 */
	public static byte[] setWirelessSave(String strDevId,StructSettingWirelessAutoCode stWirelessAutoCode){
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeValue(document, "/Root/Host/WlsSave/Type", "TYP,NO|"+stWirelessAutoCode.getType());
			setXmlNodeValue(document, "/Root/Host/WlsSave/Num", "S32,1,1|"+stWirelessAutoCode.getPosition());
			if(stWirelessAutoCode.getCode() != null){
				setXmlNodeValue(document, "/Root/Host/WlsSave/Code", "STR,"+stWirelessAutoCode.getCode().length()+"|"+stWirelessAutoCode.getCode());
			}
			setXmlNodeEmpty(document, "/Root/Host/WlsSave/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    return cmd;
	}
	
	/**
	 * Builds /Root/Host/name with Pos and an optional Code, where Code uses the character count as
	 * its length. Returns null without building anything when name is null.
	 */
	public static byte[] setWireless(String strDevId,String name,int s32Pos,String code){
		byte cmd[] = null;
		if(name==null)
			return  null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeValue(document, "/Root/Host/" + name + "/Pos",  "S32,1,1|"+s32Pos);
			if(code!=null){
				setXmlNodeValue(document, "/Root/Host/" + name + "/Code",  "STR,"+code.length()+"|"+code);
			}
			setXmlNodeEmpty(document,  "/Root/Host/" + name + "/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = XmlDevice.getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	/**
	 * Writes each label from the GetSendby resource array as an empty element, except Cid, which
	 * carries the given id when that id is not null. If the array also lists Err, the later Err
	 * call reuses that element instead of adding a second one.
	 */
	public static byte[] getSendby(String strDevId, String cid){
		byte cmd[] = null;
		try {
			String []arrayLabel = MaApplication.getContext().getResources().getStringArray(
					R.array.GetSendbyLabel);
			Document document = XmlDevice.getDocument();
			for (int i = 0; i < arrayLabel.length; i++) {
				if(arrayLabel[i].equals("Cid") && cid != null){
					setXmlNodeValue(document,"/Root/Host/GetSendby/Cid", "STR,"+cid.length()+"|"+cid);
				}else{
					setXmlNodeEmpty(document,"/Root/Host/GetSendby/"+arrayLabel[i]);
				}
			}
			setXmlNodeEmpty(document,"/Root/Host/GetSendby/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	/**
	 * Sends a Reset request whose Ret is BOL|T, together with an empty Err.
	 */
	public static byte[] reqRebootHost(String strDevId){
		byte cmd[] = null;
		try{
			Document document = XmlDevice.getDocument();
			setXmlNodeValue(document, "/Root/Host/Reset/Ret", "BOL|T");
			setXmlNodeEmpty(document, "/Root/Host/Reset/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	
	/**
	 * The request holds only an empty Err. The SwScan element still exists, because
	 * setXmlNodeEmpty creates every step on the path.
	 */
	public static byte[] scanWirelessSwitch(String strDevId){
		byte cmd[] = null;
		try{
			Document document = XmlDevice.getDocument();
			setXmlNodeEmpty(document, "/Root/Host/SwScan/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	
	/**
	 * bEnable becomes BOL|T or BOL|F, the same text setBolValue gives.
	 */
	public static byte[] startFskWirelessStudy(String strDevId, boolean bEnable){
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeValue(document, "/Root/Host/FskStudy/Study", "BOL|"+(bEnable? "T":"F"));
			setXmlNodeEmpty(document, "/Root/Host/FskStudy/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	
	/**
	 * Reads a paged list under /Root/Host/GetWlsList with the continuation rule of
	 * parseGetListType, keeping the next offset in S32ReqOffset. Each row's Num, Code and Type
	 * fields go to addFskWirelessDev, with -1, null and 0 when a field is missing. Err is stored
	 * as its value part. Returns null when GetWlsList is missing.
	 */
	public static StructFskWirelessDev parseFskWirelessDevList(Document doc){
		StructFskWirelessDev dev = null;
		Node listN = getNode(doc, "/Root/Host/GetWlsList");
		if(listN != null){
			dev = new StructFskWirelessDev();
			Node Total = getNode(doc, "/Root/Host/GetWlsList/Total");
			if(Total != null)
				dev.setS32total(getS32Result(Total));
			Node Offset = getNode(doc, "/Root/Host/GetWlsList/Offset");
			int s32PosOffset = 0;
			if(Offset != null){
				s32PosOffset = getS32Result(Offset);
				dev.setS32ReqOffset(s32PosOffset);
			}
			Node Ln = getNode(doc, "/Root/Host/GetWlsList/Ln");
			if(Ln != null){
				int s32Count = getS32Result(Ln);
				if(s32Count + s32PosOffset < dev.getS32total()){
					dev.setbReqContinue(true);
					dev.setS32ReqOffset(s32PosOffset+s32Count);
				}
				else
					dev.setbReqContinue(false);
				for(int i=0; i<s32Count; i++){
					int s32Type = 0;
					int s32Pos = -1;
					String strCode = null;
					NodeList nodeList = getNodeList(doc, String.format(Locale.ENGLISH, "/Root/Host/GetWlsList/L%d", i));
					for(int j=0; j<nodeList.getLength(); j++){
						if(nodeList.item(j).getNodeName().equals("Num")){
							s32Pos = getS32Result(nodeList.item(j));
						}
						else if(nodeList.item(j).getNodeName().equals("Code")){
							strCode = getResult(nodeList.item(j));
						}
						else if(nodeList.item(j).getNodeName().equals("Type")){
							s32Type = getS32Result(nodeList.item(j));
						}
					}
					dev.addFskWirelessDev(s32Type, strCode, s32Pos);
				}
			}
			Node nodeErr = getNode(doc, "/Root/Host/GetWlsList/Err");
			if(nodeErr != null){
				dev.setStrErrNo(getResult(nodeErr));
			}
		}
		return dev;
	}
	/**
	 * Reads like parseWlsStudy and adds Status, but Err is reduced to 0 for 00 and to -1 for
	 * anything else, a missing Err included.
	 */
	public static StructSettingWirelessAutoCode parseFskWlsStudy(Document doc){
		StructSettingWirelessAutoCode code = null;
		Node listN = getNode(doc, "/Root/Host/FskStudy");
		if (listN != null) {
			code = new StructSettingWirelessAutoCode();
			Node Status = getNode(doc, "/Root/Host/FskStudy/Status");
			if(Status != null)
				code.setStatus(getS32Result(Status));
			Node Type = getNode(doc, "/Root/Host/FskStudy/Type");
			if(Type != null)
				code.setType(getS32Result(Type));
			Node Num = getNode(doc, "/Root/Host/FskStudy/Num");
			if(Num != null)
				code.setPosition(getS32Result(Num));
			Node Code = getNode(doc, "/Root/Host/FskStudy/Code");
			if(Code != null){
				code.setCode(getResult(Code));
				code.setCodeMaxLen(getResultStrLen(Code));
			}
			Node nodeErr = getNode(doc, "/Root/Host/FskStudy/Err");
			if(nodeErr != null && "00".equals(getResult(nodeErr)))
				code.setErrNo(0);
			else
				code.setErrNo(-1);
		}
		return code;
	}
	/**
	 * Identifies the device by position in S32 form, so 3 gives S32,3,3|3.
	 */
	public static byte[] deleteFskWirelessDev(String strDevId, int s32Pos){
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeValue(document, "/Root/Host/DelWlsDev/Num",  setS32Value(s32Pos));
			setXmlNodeEmpty(document, "/Root/Host/DelWlsDev/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	/**
	 * The request holds only an empty Err under ShutDown, plus DevId.
	 */
	public static byte[] hostShutDown(String strDevId){
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeEmpty(document, "/Root/Host/ShutDown/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	/**
	 * Sends Num as the S32 form of the position, with Bat, Tamp, Status and Err as empty elements.
	 */
	public static byte[] getFskSingleDevStatus(String strDevId, int s32Pos){
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeValue(document, "/Root/Host/GetWlsStatus/Num",  setS32Value(s32Pos));
			setXmlNodeEmpty(document, "/Root/Host/GetWlsStatus/Bat");
			setXmlNodeEmpty(document, "/Root/Host/GetWlsStatus/Tamp");
			setXmlNodeEmpty(document, "/Root/Host/GetWlsStatus/Status");
			setXmlNodeEmpty(document, "/Root/Host/GetWlsStatus/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	/**
	 * Returns a new map holding only the labels in saveLabel that the input contains, each value
	 * passed through trimXmlTextLen. A null value is dropped. A null saveLabel gives an empty map,
	 * and the input map is not changed.
	 */
	public static HashMap<String, String> trimXmlData(
			HashMap<String, String> hmDataInput, String[] saveLabel) {
		HashMap<String, String> hmDataOut = new HashMap<String, String>();
		String strXmlVal;
		if (saveLabel != null) {
			for (int i = 0; i < saveLabel.length; i++) {
				if (hmDataInput.containsKey(saveLabel[i])) {
					strXmlVal = hmDataInput.get(saveLabel[i]);
					strXmlVal = trimXmlTextLen(strXmlVal);
					if (strXmlVal != null) {
						hmDataOut.put(saveLabel[i], strXmlVal);
					}
				}
			}
		}
		return hmDataOut;
	}

	/**
	 * Resets the length attribute of text types to the real byte length of the value, so
	 * STR,32|abc becomes STR,3|abc and STR,32| becomes STR,0|. Only MAC, IPA, STR, PWD, GBA and
	 * UTF are rewritten, and any further attributes after the type are dropped. Other types, and
	 * text with more than one pipe, are returned unchanged.
	 */
	private static String trimXmlTextLen(String strXmlInput) {
		if (strXmlInput == null)
			return strXmlInput;
		String arrayPara[] = strXmlInput.split("\\|");
		String strModifyUseXml[] = new String[2];
		// A single item means there is no pipe or nothing after it, so the value counts as empty.
		// STR,32 with no pipe also comes out as STR,0|.
		if (arrayPara.length == 1) {
			strModifyUseXml[0] = arrayPara[0];
			strModifyUseXml[1] = "";
		} else if (arrayPara.length == 2) {
			strModifyUseXml[0] = arrayPara[0];
			strModifyUseXml[1] = arrayPara[1];
		} else {
			return strXmlInput;
		}
		String arrayType[] = strModifyUseXml[0].split(",");
		if (arrayType.length>0) {
			String strOut = strXmlInput;
			if (arrayType[0].equals("MAC")
					|| arrayType[0].equals("IPA")
					|| arrayType[0].equals("STR")
					|| arrayType[0].equals("PWD")
					|| arrayType[0].equals("GBA")
					|| arrayType[0].equals("UTF")) {
				strOut = arrayType[0] + ","
						+ strModifyUseXml[1].getBytes().length + "|"
						+ strModifyUseXml[1];
			}
			return strOut;
		}
		return strXmlInput;
	}
	
	/**
	 * Works like the Host-only parseMultilList but under any second label. parseNodeList never
	 * returns null, so every row element that is found is added.
	 */
	public static StructMutilList parseMultilList(Document document,
			String strSecondLabel, String strThirdLabel) {

		StructMutilList stList = new StructMutilList();
		List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();
		Node nodeTotal = getNode(document, "/Root/" + strSecondLabel + "/"
				+ strThirdLabel + "/Total");

		if (nodeTotal != null)
			stList.setTotal(getS32Result(nodeTotal));

		Node nodeOffset = getNode(document, "/Root/" + strSecondLabel + "/"
				+ strThirdLabel + "/Offset");
		if (nodeOffset != null)
			stList.setOffset(getS32Result(nodeOffset));

		Node listN = getNode(document, "/Root/" + strSecondLabel + "/"
				+ strThirdLabel + "/Ln");
		if (listN != null) {
			int s32Count = getS32Result(listN);
			for (int i = 0; i < s32Count; i++) {
				NodeList nodeList = getNodeList(document, "/Root/"
						+ strSecondLabel + "/" + strThirdLabel + "/L" + i);
				if (nodeList != null) {
					HashMap<String, String> mapLabel = parseNodeList(nodeList);
					if(mapLabel!=null)
						listZone.add(mapLabel);
				}
			}
			stList.setList(listZone);
		}
		Node nodeErr = getNode(document, "/Root/" + strSecondLabel + "/"
				+ strThirdLabel + "/Err");
		if (nodeErr != null) {
			stList.setErrNo(getResult(nodeErr));
		}
		return stList;
	}
	
	/**
	 * Reads Total, Offset and rows of child fields into a StructMuxList, each row as a map from
	 * parseNodeList. The extra label map comes from parseThird, which walks from the root's first
	 * child and does not use secondLabel or thirdLabel.
	 */
	public static StructMuxList parseListDataFourLabel(Document doc,
			String secondLabel, String thirdLabel) {
		
		if (doc == null || secondLabel == null || thirdLabel == null)
			return null;
		List<HashMap<String,String>> listZone = new ArrayList<HashMap<String,String>>();
		StructMuxList stData = new StructMuxList();
		Node nodeTotal = getNode(doc, "/Root/" + secondLabel + "/" + thirdLabel
				+ "/Total");
		if (nodeTotal != null)
			stData.setTotal(getResultValue(nodeTotal));

		Node nodeOffset = getNode(doc, "/Root/" + secondLabel + "/"
				+ thirdLabel + "/Offset");
		if (nodeOffset != null)
			stData.setOffset(getResultValue(nodeOffset));
		stData.setMapLabel(parseThird(doc));

		HashMap<String, String> mapLabel;
		Node nodeLn = getNode(doc, "/Root/" + secondLabel + "/" + thirdLabel
				+ "/Ln");
		if (nodeLn != null) {
			int s32Count = getResultValue(nodeLn);
			for (int i = 0; i < s32Count; i++) {

				NodeList nodeList = getNodeList(doc, "/Root/" + secondLabel + "/" + thirdLabel + "/L" + i);
				mapLabel = parseNodeList(nodeList);
				listZone.add(mapLabel);
			}
			stData.setLabelData(listZone);
		}

		Node nodeErr = getNode(doc, "/Root/" + secondLabel + "/" + thirdLabel
				+ "/Err");
		if (nodeErr != null)
			stData.setErrNum(getResult(nodeErr));
		return stData;
	}
	
	/**
	 * Reads /Root/Home/label. Returns null when DevNo is missing. Otherwise it adds one action per
	 * row L0 to Ln-1 from the row's Fun, DevActionNo, SubDevSel, StatusInt and StatusStr fields,
	 * which default to null, -1, 0, -1 and null, with an empty record type. Ln is parsed from its
	 * value part with Integer.parseInt.
	 */
	public static StructDeviceAction parseDeviceInfoList(Document doc,String strThirdLabel){
		StructDeviceAction stDeviceAction = new StructDeviceAction();
		Node nodeDeviceNo = getNode(doc, "/Root/Home/" + strThirdLabel + "/DevNo");
		int devNum = getS32Result(nodeDeviceNo);
		if(nodeDeviceNo != null){
			stDeviceAction.setmDevNo(devNum);
			Node listN = getNode(doc, "/Root/Home/" + strThirdLabel + "/Ln");
			if(listN != null){
				String strCount = getResult(listN);
				if(strCount != null){
					int s32Count = Integer.parseInt(strCount);
					for(int i=0; i<s32Count; i++){
						NodeList nodeList = getNodeList(doc, "/Root/Home/" + strThirdLabel + "/L" + i);
						String name = null;
						int cmd = -1;
						int s32Status = -1;
						String strStatus = null;
						String recordType = "";
						int SubDevSel = 0;

						for(int j=0; j<nodeList.getLength(); j++){
							if(nodeList.item(j).getNodeName().equals("Fun")){
								name = getResult(nodeList.item(j));
							} else if(nodeList.item(j).getNodeName().equals("DevActionNo")){
								cmd = getS32Result(nodeList.item(j));
							}
							else if(nodeList.item(j).getNodeName().equals("SubDevSel")){
								SubDevSel = getS32Result(nodeList.item(j));
							}else if(nodeList.item(j).getNodeName().equals("StatusInt")){
								s32Status = getS32Result(nodeList.item(j));
							} else if(nodeList.item(j).getNodeName().equals("StatusStr")){
								strStatus = getResult(nodeList.item(j));
							}
						}
					
						stDeviceAction.addDeviceAction(devNum, name, cmd, s32Status, strStatus, recordType);
						// SubDevSel is set on the last entry of getActionList, which expects
						// addDeviceAction to append the new action at the end.
						stDeviceAction.getActionList().get(stDeviceAction.getActionList().size()-1).setMultiPointSel(SubDevSel);
					}
				}
			}
			Node nodeErr = getNode(doc, "/Root/Home/" + strThirdLabel + "/Err");
			if(nodeErr != null){
				stDeviceAction.setErrNo(getResult(nodeErr));
			}
		}else{
			stDeviceAction = null;
		}
		return stDeviceAction;
	}
	
	/**
	 * Walks like parseLnList, but each row map is typed String to String, and the rows are still
	 * stored under the key Ln.
	 */
	public static HashMap<String, Object> parseLnListLabel(Document document,String[] arrayLabels)
	{
		StringBuilder sbPath = new StringBuilder();
		for(int i=0; i<arrayLabels.length; i++)
		{
			sbPath.append("/");
			sbPath.append(arrayLabels[i]);
		}

		Node node =  getNode(document, sbPath.toString());
		String strLabel,strValue;
		NodeList thirdList = node.getChildNodes();
		int s32Ln = 0;
		HashMap<String, Object> mapLabel = new HashMap<String, Object>();
		for(int i=0; i<thirdList.getLength(); i++){
			Node nodeItem = thirdList.item(i);
			if(nodeItem.getFirstChild() == null)
				continue;
			strLabel = nodeItem.getNodeName();
			strValue = nodeItem.getFirstChild().getNodeValue();
			if("Ln".equals(strLabel)){
				s32Ln = getS32Value(strValue);
			}else{
				mapLabel.put(strLabel, strValue);
			}
		}
		
		sbPath.append("/L%d");
		String strPathThird = sbPath.toString();
		List<HashMap<String, String>> listHm = new ArrayList<HashMap<String, String>>();
		for(int i=0; i<s32Ln; i++)
		{
			HashMap<String, String> mapLabelLn = null;
			mapLabelLn = new HashMap<String, String>();
			Node nodeLn = getNode(document,String.format(Locale.ENGLISH, strPathThird, i));
			NodeList nodeList = nodeLn.getChildNodes();
			for(int j=0; j<nodeList.getLength(); j++){
				Node nodeItem = nodeList.item(j);
				if(nodeItem.getFirstChild() == null)
					continue;
				strLabel = nodeItem.getNodeName();
				strValue = nodeItem.getFirstChild().getNodeValue();
				mapLabelLn.put(strLabel, strValue);
			}
			listHm.add(mapLabelLn);
		}
		mapLabel.put("Ln", listHm);
		return mapLabel;
	}
	/**
	 * Builds the same page request as the three-argument getList, but under /Root/Client.
	 */
	public static byte[] getWifiList(String strDevId, int offSet,String strThirdNodeName) {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName+ "/Total");
			setXmlNodeValue(document, "/Root/Client/" + strThirdNodeName+ "/Offset", setS32Value(offSet));
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Ln");
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}

	/**
	 * Writes Ssid and Pwd with fixed declared lengths of 32 and 64 instead of measured ones, so an
	 * Ssid of abc gives STR,32|abc. AuthMode, Mask, Dns1, GateWay, Dhcp, Ip, Mac and Dns2 are
	 * written as empty elements. A null Ssid or Pwd is concatenated as the text null.
	 */
	public static byte[] setSettingWifiCtrl(String strDevId, String Ssid, String Pwd,
			String strThirdNodeName) {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			setXmlNodeValue(document, "/Root/Client/" + strThirdNodeName+ "/Ssid", "STR,32|" + Ssid );
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/AuthMode");
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Mask");
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Dns1");
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/GateWay");
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Dhcp");
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Ip");
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Mac");
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Dns2");
			setXmlNodeValue(document, "/Root/Client/" + strThirdNodeName + "/Pwd","PWD,64|" + Pwd );
			setXmlNodeEmpty(document, "/Root/Client/" + strThirdNodeName + "/Err");
			setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cmd;
	}


	/**
	 * Map entries become /Root/second/third/key in HashMap order. For a list of n items, an Ln
	 * element holds the S32 form of n, and one element Li per item holds that item's entries. With
	 * two items, Ln is S32,2,2|2 and the fields go under .../L0/ and .../L1/. Null values become
	 * empty elements, Err and an optional DevId follow, and exceptions are printed and give null.
	 */
	public static byte[] setSimpleParaLn(String devId, String secondLabel,
			String thirdLabel, HashMap<String, String> mapLabel,
			List<HashMap<String, String>> subListLabel) {
		byte cmd[] = null;
		try {
			Document document = XmlDevice.getDocument();
			StringBuilder sb = new StringBuilder();
			sb.append("/Root/");
			sb.append(secondLabel);
			sb.append("/");
			sb.append(thirdLabel);
			sb.append("/");
			String strThird = null;

			String strKey, strValue;
			if (mapLabel != null) {
				Set<Map.Entry<String, String>> set = mapLabel.entrySet();
				Iterator<Map.Entry<String, String>> iter = set.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					strKey = entry.getKey();
					strValue = entry.getValue();
					
					StringBuilder sbThird = new StringBuilder();
					sbThird.append(sb.toString());
					sbThird.append(strKey);
					strThird = sbThird.toString();
					if (strValue != null) {
						setXmlNodeValue(document, strThird,strValue);
					} else {
						setXmlNodeEmpty(document, strThird);
					}
				}
			}

			// A null or empty list writes no Ln element at all, rather than an Ln of 0.
			if(subListLabel!=null	&& subListLabel.size() > 0){
				int s32Ln = subListLabel.size();
				setXmlNodeValue(document, sb.toString()+"Ln", setS32Value(s32Ln));
				StringBuilder sbSn = new StringBuilder();
				sbSn.append(sb.toString());
				sbSn.append("L");
				String strSnPath = null;
				for(int i=0;i<s32Ln;i++){
					StringBuilder sbLn = new StringBuilder();
					sbLn.append(sbSn.toString());
					sbLn.append(i);
					sbLn.append("/");
					strSnPath = sbLn.toString();
					HashMap<String, String> mapSwitchItem = subListLabel.get(i);
					Set<Map.Entry<String, String>> set = mapSwitchItem.entrySet();
					Iterator<Map.Entry<String, String>> iter = set.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						strKey = entry.getKey();
						strValue = entry.getValue();
						StringBuilder sb1 = new StringBuilder();
						sb1.append(strSnPath);
						sb1.append(strKey);
						if (strValue != null) {
							setXmlNodeValue(document, sb1.toString(),strValue);
						} else {
							setXmlNodeEmpty(document, sb1.toString());
						}
					}
				}
			}
			
			sb.append("Err");
			setXmlNodeEmpty(document, sb.toString());
			
			if(!TextUtils.isEmpty(devId))
			    setXmlNodeValue(document, "/Root/DevId", setStrValue(devId));
			cmd = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");

		} catch (Exception e) {
			e.printStackTrace();
		} 
		return cmd;
	}

	
}
