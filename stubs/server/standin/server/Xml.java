/*
 * Stand-in cloud server (part of standin.server.CloudServer): reads the app's XML requests
 * (Root/<Second>/<Third>/fields, optional Root/DevId) and writes replies in the form the app
 * parses: no declaration, no whitespace between tags, the second label first under Root, DevId
 * after it, typed values "TYPE,args|value".
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xml {

	static final Charset UTF8 = Charset.forName("UTF-8");

	private Xml() {
	}

	static final class Request {
		String m_strRoot = "";
		String m_strSecond = "";
		String m_strThird = "";
		/** Root/DevId without its type, "" when absent. */
		String m_strDevId = "";
		/** The third level's children in order: label -> content as XML (text escaped). */
		final Map<String, String> m_mapField = new LinkedHashMap<String, String>();

		/** The raw typed text of a field, null when absent or empty. */
		String typed(String strLabel) {
			String strInner = m_mapField.get(strLabel);
			return strInner == null || strInner.length() == 0 ? null : unescape(strInner);
		}

		/** A field's value without its type ("S32,0,0|5" gives "5"), null when absent or empty. */
		String value(String strLabel) {
			return valueOf(typed(strLabel));
		}

		int s32(String strLabel, int s32Default) {
			try {
				return Integer.parseInt(value(strLabel).trim());
			} catch (RuntimeException e) {
				return s32Default;
			}
		}

		/** The request's own fields, Err left out, to build the reply on. */
		Map<String, String> echo() {
			Map<String, String> map = new LinkedHashMap<String, String>(m_mapField);
			map.remove("Err");
			return map;
		}
	}

	static Request parse(byte[] xml) throws Exception {
		// The JDK's own parser: the app's process names Android's factory in a system property.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new ByteArrayInputStream(xml));
		Request request = new Request();
		Element root = document.getDocumentElement();
		request.m_strRoot = root.getNodeName();
		Element second = null;
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if ("DevId".equals(node.getNodeName())) {
				String strDevId = valueOf(node.getTextContent());
				request.m_strDevId = strDevId == null ? "" : strDevId;
			} else if (second == null) {
				second = (Element) node;
			}
		}
		if (second == null) {
			return request;
		}
		request.m_strSecond = second.getNodeName();
		Element third = firstElement(second);
		if (third == null) {
			return request;
		}
		request.m_strThird = third.getNodeName();
		for (Node node = third.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				request.m_mapField.put(node.getNodeName(), inner(node));
			}
		}
		return request;
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) node;
			}
		}
		return null;
	}

	/** An element's content as XML: its text (escaped), or its child elements, blanks between dropped. */
	private static String inner(Node element) {
		if (firstElement(element) == null) {
			String strText = element.getTextContent();
			return strText == null ? "" : escape(strText);
		}
		StringBuilder sb = new StringBuilder();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				sb.append('<').append(node.getNodeName()).append('>').append(inner(node))
						.append("</").append(node.getNodeName()).append('>');
			}
		}
		return sb.toString();
	}

	/** The part after the single '|' of a typed value, as XmlDevice.getStrValue reads it. */
	static String valueOf(String strTyped) {
		if (strTyped == null) {
			return null;
		}
		int s32Bar = strTyped.indexOf('|');
		if (s32Bar < 0 || strTyped.indexOf('|', s32Bar + 1) >= 0) {
			return null;
		}
		return strTyped.substring(s32Bar + 1);
	}

	/**
	 * The default of a typed value whose value was left out: the type kept, numbers their minimum,
	 * an enumeration its first choice, a flag false, text empty. A field with no type at all is
	 * answered as empty text.
	 */
	static String typedDefault(String strTyped) {
		if (strTyped == null || strTyped.length() == 0) {
			return "STR,0|";
		}
		int s32Bar = strTyped.indexOf('|');
		if (s32Bar < 0) {
			return "STR,0|";
		}
		if (s32Bar < strTyped.length() - 1) {
			return strTyped;
		}
		String strPrefix = strTyped.substring(0, s32Bar);
		String[] arrayPart = strPrefix.split(",");
		String strType = arrayPart[0];
		if ("S32".equals(strType) || "U32".equals(strType) || "S64".equals(strType)) {
			return strPrefix + "|" + (arrayPart.length > 1 ? arrayPart[1] : "0");
		}
		if ("ENU".equals(strType)) {
			return strPrefix + "|" + (arrayPart.length > 1 ? arrayPart[1] : "");
		}
		if ("BOL".equals(strType)) {
			return "BOL|F";
		}
		if ("TYP".equals(strType)) {
			return strPrefix + "|0";
		}
		return strTyped;
	}

	static String s32(long s64Value) {
		return "S32,0,0|" + s64Value;
	}

	static String s64(long s64Value) {
		return "S64,0,0|" + s64Value;
	}

	static String str(String strValue) {
		if (strValue == null || strValue.length() == 0) {
			return "STR,0|";
		}
		return "STR," + strValue.getBytes(UTF8).length + "|" + strValue;
	}

	static String bol(boolean bValue) {
		return bValue ? "BOL|T" : "BOL|F";
	}

	/** A reply to the request's own path; fields: label -> content as XML. */
	static byte[] reply(Request request, Map<String, String> mapField, String strErr) {
		return reply(request.m_strSecond, request.m_strThird, mapField, strErr, request.m_strDevId);
	}

	static byte[] reply(String strSecond, String strThird, Map<String, String> mapField, String strErr,
			String strDevId) {
		StringBuilder sb = new StringBuilder();
		sb.append("<Root><").append(strSecond).append("><").append(strThird).append('>');
		for (Map.Entry<String, String> entry : mapField.entrySet()) {
			if ("Err".equals(entry.getKey())) {
				continue;
			}
			sb.append('<').append(entry.getKey()).append('>');
			sb.append(entry.getValue() == null ? "" : entry.getValue());
			sb.append("</").append(entry.getKey()).append('>');
		}
		if (strErr != null) {
			sb.append("<Err>").append(escape(s32Err(strErr))).append("</Err>");
		}
		sb.append("</").append(strThird).append("></").append(strSecond).append('>');
		if (strDevId != null && strDevId.length() > 0) {
			sb.append("<DevId>").append(escape(str(strDevId))).append("</DevId>");
		}
		sb.append("</Root>");
		return sb.toString().getBytes(UTF8);
	}

	private static String s32Err(String strErr) {
		return "S32,0,0|" + strErr;
	}

	/** A leaf's content for a typed value (escaped). */
	static String leaf(String strTyped) {
		return escape(strTyped);
	}

	/** A list row: fields label -> typed value. */
	static String row(Map<String, String> mapTyped) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mapTyped.entrySet()) {
			sb.append('<').append(entry.getKey()).append('>').append(escape(entry.getValue()))
					.append("</").append(entry.getKey()).append('>');
		}
		return sb.toString();
	}

	static String escape(String strText) {
		if (strText == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(strText.length());
		for (int i = 0; i < strText.length(); i++) {
			char c = strText.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	static String unescape(String strXml) {
		return strXml.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}
