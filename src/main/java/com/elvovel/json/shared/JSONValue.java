/*
 * Parses JSON text through the parser that JSONParserFactory holds, and writes Java values as JSON
 * text, either compact or indented. Both toJSONString and writeJSONString lead into write, which
 * chooses a form by the value's type. For containers, write recurses through writeMap and
 * writeCollection and passes a depth counter along. newLine is the only place that emits line
 * breaks and indentation, and it does nothing when indent is null. Strings, map keys and the
 * toString text of other objects all pass through escape.
 */
package com.elvovel.json.shared;

import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Static helpers to parse JSON text and to write Java values (maps, lists, strings, numbers,
 * booleans, null and JSONAware/JSONStreamAware beans) as JSON text.
 */
public class JSONValue {

	/**
	 * Parses JSON text with the installed parser. Malformed text gives null.
	 */
	public static Object parse(String s) {
		try {
			// With the default parser a null text also raises ParseException, so parse(null)
			// returns null. Literal JSON null text returns null too, so a null result alone does
			// not show that the text was malformed.
			return JSONParserFactory.getParser().parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A JSONAware value that is not stream-aware supplies its own text. Stream-aware values go
	 * through write instead, which calls their writeJSONString with a null indent.
	 */
	public static String toJSONString(Object value) {
		if (value instanceof JSONAware && !(value instanceof JSONStreamAware))
			return ((JSONAware) value).toJSONString();
		StringWriter out = new StringWriter();
		try {
			writeJSONString(value, out, null);
		} catch (IOException e) {
			// The checked IOException comes only from the Writer signature; it is wrapped so
			// callers need no throws clause.
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	/**
	 * Writes value as JSON. A null indent writes compact text; otherwise nested containers go on
	 * new lines, each level indented by one more copy of indent.
	 */
	public static void writeJSONString(Object value, Writer out, String indent) throws IOException {
		// Output starts at depth 0, so the outermost container's closing bracket is not indented.
		write(value, out, indent, 0);
	}

	/**
	 * Branch order matters. JSONObject and JSONArray are tested before the JSONStreamAware and
	 * JSONAware branches, so nested JSON containers are laid out by writeMap and writeCollection
	 * at the current depth. Stream-aware values are tested before plain JSONAware ones, so they
	 * receive the indent.
	 */
	static void write(Object value, Writer out, String indent, int depth) throws IOException {
		if (value == null) {
			out.write("null");
		} else if (value instanceof String) {
			out.write('"');
			out.write(escape((String) value));
			out.write('"');
		} else if (value instanceof Double || value instanceof Float) {
			// A Float NaN or infinity is widened here and also becomes null; finite values keep
			// their own toString, so 1.5f writes 1.5.
			double d = ((Number) value).doubleValue();
			// JSON has no NaN or infinity
			out.write(Double.isNaN(d) || Double.isInfinite(d) ? "null" : value.toString());
		} else if (value instanceof Number || value instanceof Boolean) {
			out.write(value.toString());
		} else if (value instanceof JSONObject) {
			writeMap((Map<?, ?>) value, out, indent, depth);
		} else if (value instanceof JSONArray) {
			writeCollection((Collection<?>) value, out, indent, depth);
		} else if (value instanceof JSONStreamAware) {
			((JSONStreamAware) value).writeJSONString(out, indent);
		} else if (value instanceof JSONAware) {
			out.write(((JSONAware) value).toJSONString());
		} else if (value instanceof Map) {
			writeMap((Map<?, ?>) value, out, indent, depth);
		} else if (value instanceof Collection) {
			writeCollection((Collection<?>) value, out, indent, depth);
		} else if (value instanceof Object[]) {
			// Only reference arrays take this branch. An int[] is not an Object[], so it falls
			// through to the quoted toString branch.
			writeCollection(java.util.Arrays.asList((Object[]) value), out, indent, depth);
		} else {
			// Any other object is written as the quoted, escaped text of its toString.
			out.write('"');
			out.write(escape(value.toString()));
			out.write('"');
		}
	}

	/**
	 * A comma goes before every entry except the first, and each entry starts on a new line at
	 * depth + 1. The closing line is written only when there was at least one entry, so an empty
	 * map stays {} even when indented. Example with indent of two spaces at depth 0: {"a": 1} is
	 * written as {, a newline, two spaces, "a": 1, a newline, then }. A null key is written as the
	 * string "null".
	 */
	static void writeMap(Map<?, ?> map, Writer out, String indent, int depth) throws IOException {
		out.write('{');
		boolean first = true;
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (!first)
				out.write(',');
			first = false;
			newLine(out, indent, depth + 1);
			out.write('"');
			out.write(escape(String.valueOf(entry.getKey())));
			// Compact output has no space after the colon; indented output has one.
			out.write(indent == null ? "\":" : "\": ");
			write(entry.getValue(), out, indent, depth + 1);
		}
		if (!first)
			newLine(out, indent, depth);
		out.write('}');
	}

	/**
	 * Uses the same comma and line layout as writeMap, with no key part.
	 */
	static void writeCollection(Collection<?> list, Writer out, String indent, int depth) throws IOException {
		out.write('[');
		boolean first = true;
		for (Object element : list) {
			if (!first)
				out.write(',');
			first = false;
			newLine(out, indent, depth + 1);
			write(element, out, indent, depth + 1);
		}
		if (!first)
			newLine(out, indent, depth);
		out.write(']');
	}

	/**
	 * When indent is null, nothing is written, which keeps compact output on a single line.
	 */
	private static void newLine(Writer out, String indent, int depth) throws IOException {
		if (indent == null)
			return;
		out.write('\n');
		for (int i = 0; i < depth; i++)
			out.write(indent);
	}

	/**
	 * Escapes quotes, backslashes, control characters and the line separators U+2028/U+2029.
	 */
	public static String escape(String s) {
		// write never reaches this with null: null values are handled first, and keys pass through
		// String.valueOf.
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (ch < 0x20 || (ch >= '\u007F' && ch <= '\u009F') || ch == '\u2028' || ch == '\u2029') {
						sb.append(String.format("\\u%04X", (int) ch));
					} else {
						sb.append(ch);
					}
			}
		}
		return sb.toString();
	}
}
