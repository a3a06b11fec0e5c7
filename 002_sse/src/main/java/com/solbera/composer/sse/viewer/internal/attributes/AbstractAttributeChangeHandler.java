package com.solbera.composer.sse.viewer.internal.attributes;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Base of the attribute change handlers: reads and writes the declarations of a style attribute.
 */
abstract class AbstractAttributeChangeHandler implements IAttributeChangeHandler {

	/**
	 * Parses the value of a style attribute.
	 * 
	 * @param style declarations like "color: red; text-align: center"
	 * @return a mutable map of each property name to its value (both trimmed), in their order
	 */
	protected Map parseStyle(String style) {
		Map result = new LinkedHashMap();
		// Example: "color: red;;x; text-align:center" gives {color=red, text-align=center}. Empty
		// pieces, pieces without ':' and empty names are dropped.
		StringTokenizer st = new StringTokenizer(style, ";"); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			String declaration = st.nextToken();
			int i = declaration.indexOf(':');
			if (i != -1) {
				String name = declaration.substring(0, i).trim();
				// A repeated name keeps its first position and takes its last value.
				if (name.length() != 0)
					result.put(name, declaration.substring(i + 1).trim());
			}
		}
		return result;
	}

	/**
	 * @param style a map of property names to values, as parseStyle gives
	 * @return the value of a style attribute with these declarations, "" for none
	 */
	protected String generateStyle(Map style) {
		StringBuffer result = new StringBuffer();
		for (Iterator it = style.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Example: {color=red, text-align=center} gives "color: red; text-align: center", with
			// no trailing ';'.
			if (result.length() != 0)
				result.append("; "); //$NON-NLS-1$
			result.append(entry.getKey()).append(": ").append(entry.getValue()); //$NON-NLS-1$
		}
		return result.toString();
	}
}
