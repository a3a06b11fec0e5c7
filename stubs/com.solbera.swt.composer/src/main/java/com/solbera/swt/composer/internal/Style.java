/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes the declarations of a <code>style</code> attribute.
 */
final class Style {

	private Style() {
	}

	static Map<String, String> parse(String style) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (style == null)
			return map;
		for (String declaration : style.split(";")) { //$NON-NLS-1$
			int colon = declaration.indexOf(':');
			if (colon > 0)
				map.put(declaration.substring(0, colon).trim().toLowerCase(Locale.ENGLISH), declaration.substring(colon + 1).trim());
		}
		return map;
	}

	static String format(Map<String, String> map) {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (out.length() > 0)
				out.append(' ');
			out.append(entry.getKey()).append(": ").append(entry.getValue()).append(';'); //$NON-NLS-1$
		}
		return out.toString();
	}
}
