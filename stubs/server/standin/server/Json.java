/*
 * Stand-in cloud server (part of standin.server.CloudServer): just enough JSON to read the app's
 * device JSON requests and write the replies (objects keep their key order; numbers stay Long or
 * Double), so the server needs no outside library.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String m_strText;
	private int m_s32Pos;

	private Json(String strText) {
		m_strText = strText;
	}

	static Object parse(String strText) {
		Json json = new Json(strText);
		Object value = json.value();
		json.blank();
		if (json.m_s32Pos != strText.length()) {
			throw new IllegalArgumentException("trailing text at " + json.m_s32Pos);
		}
		return value;
	}

	private void blank() {
		while (m_s32Pos < m_strText.length() && Character.isWhitespace(m_strText.charAt(m_s32Pos))) {
			m_s32Pos++;
		}
	}

	private char peek() {
		blank();
		if (m_s32Pos >= m_strText.length()) {
			throw new IllegalArgumentException("unexpected end");
		}
		return m_strText.charAt(m_s32Pos);
	}

	private void expect(char c) {
		if (peek() != c) {
			throw new IllegalArgumentException("expected '" + c + "' at " + m_s32Pos);
		}
		m_s32Pos++;
	}

	private Object value() {
		char c = peek();
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			m_s32Pos++;
			if (peek() == '}') {
				m_s32Pos++;
				return map;
			}
			while (true) {
				blank();
				String strKey = string();
				expect(':');
				map.put(strKey, value());
				if (peek() == ',') {
					m_s32Pos++;
					continue;
				}
				expect('}');
				return map;
			}
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			m_s32Pos++;
			if (peek() == ']') {
				m_s32Pos++;
				return list;
			}
			while (true) {
				list.add(value());
				if (peek() == ',') {
					m_s32Pos++;
					continue;
				}
				expect(']');
				return list;
			}
		}
		if (c == '"') {
			return string();
		}
		if (m_strText.startsWith("true", m_s32Pos)) {
			m_s32Pos += 4;
			return Boolean.TRUE;
		}
		if (m_strText.startsWith("false", m_s32Pos)) {
			m_s32Pos += 5;
			return Boolean.FALSE;
		}
		if (m_strText.startsWith("null", m_s32Pos)) {
			m_s32Pos += 4;
			return null;
		}
		int s32Start = m_s32Pos;
		// Any run of these characters counts as a number, so a leading + is accepted although the
		// JSON grammar forbids it; a malformed run such as 1-2, or an integer beyond long range,
		// makes valueOf throw NumberFormatException.
		while (m_s32Pos < m_strText.length() && "+-0123456789.eE".indexOf(m_strText.charAt(m_s32Pos)) >= 0) {
			m_s32Pos++;
		}
		String strNumber = m_strText.substring(s32Start, m_s32Pos);
		if (strNumber.length() == 0) {
			throw new IllegalArgumentException("unexpected '" + c + "' at " + s32Start);
		}
		if (strNumber.indexOf('.') < 0 && strNumber.indexOf('e') < 0 && strNumber.indexOf('E') < 0) {
			return Long.valueOf(strNumber);
		}
		return Double.valueOf(strNumber);
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = m_strText.charAt(m_s32Pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				char e = m_strText.charAt(m_s32Pos++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(m_strText.substring(m_s32Pos, m_s32Pos + 4), 16));
					m_s32Pos += 4;
					break;
				default:
					// Any other escaped character is kept as written, so \x gives x, where JSON
					// allows only the listed escapes and \", \\ and \/.
					sb.append(e);
					break;
				}
			} else {
				sb.append(c);
			}
		}
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean bIsFirst = true;
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				if (!bIsFirst) {
					sb.append(',');
				}
				bIsFirst = false;
				write(sb, entry.getKey());
				sb.append(':');
				write(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean bIsFirst = true;
			for (Object item : (List<Object>) value) {
				if (!bIsFirst) {
					sb.append(',');
				}
				bIsFirst = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (value instanceof String) {
			String strValue = (String) value;
			sb.append('"');
			for (int i = 0; i < strValue.length(); i++) {
				char c = strValue.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			// A Double NaN or Infinity is written by toString as NaN or Infinity, which JSON
			// cannot express.
			sb.append(value.toString());
		}
	}
}
