/*
 * Keeps HTML color attributes and CSS color properties from conflicting on elements listed in
 * CSSHTMLColorsHelper.HTML_COLOR_TAGS. CSSHTMLColorsHelper entry types link an attribute name to
 * the style property names of the same kind. Setting a valid color attribute strips the inline
 * properties of that type. Setting a color property to a valid new value strips the element's
 * first attribute of that type. A value is valid when CSSColorsHelper.parseRGB does not return -1;
 * a style value may instead have the rgb(r, g, b) form.
 */
package com.solbera.composer.sse.viewer.internal.attributes;

import com.solbera.composer.sse.css.CSSColorsHelper;
import com.solbera.composer.sse.css.CSSHTMLColorsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * color attributes handler
 *
 */
class ColorChangeHandler extends AbstractAttributeChangeHandler {
	public AttributeChangeResult changeAttribute(Element element,
			String attributeName, String oldValue, String newValue) {
		// Stays null unless a property was actually removed, so an untouched style is not
		// reported.
		AttributeChangeResult result = null;
		String styleValue = element.getAttribute("style");
		if (styleValue != null) {
			int entryType = CSSHTMLColorsHelper
					.getHTMLAttributeType(attributeName);
			boolean changed = false;

			Map style = parseStyle(styleValue);
			// Entries are removed through the iterator; removing from the map directly during the
			// loop would fail with a ConcurrentModificationException.
			for (Iterator it = style.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				if (entryType == CSSHTMLColorsHelper
						.getEntryTypeByPropertyName(key)) {
					it.remove();
					changed = true;
				}
			}
			if (changed) {
				styleValue = generateStyle(style);
				if (!"".equals(styleValue.trim())) {
					element.setAttribute("style", styleValue);
				} else {
					element.removeAttribute("style");
				}
				result = new AttributeChangeResult(element, "style");
			}
		}
		return result;
	}

	public AttributeChangeResult changeStyle(Element element,
			String attributeName, String oldValue, String newValue) {
		// Null old or new values become empty maps, so a style created from nothing or cleared
		// entirely still compares.
		Map oldStyle = (oldValue != null) ? parseStyle(oldValue)
				: new HashMap();
		Map newStyle = (newValue != null) ? parseStyle(newValue)
				: new HashMap();

		// Only properties present in the new style are examined.
		for (Iterator it = newStyle.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			int entryType = CSSHTMLColorsHelper.getEntryTypeByPropertyName(key);
			if (entryType == CSSHTMLColorsHelper.TYPE_UNKNOWN) {
				continue;
			}
			String oldStyleValue = (String) oldStyle.get(key);
			String newStyleValue = (String) entry.getValue();
			// equals on the new value also covers an absent old value, because equals(null) is
			// false and the property counts as changed.
			if (newStyleValue.equals(oldStyleValue) || !isValidStyle(newStyleValue)) {
				continue; // no change for this property or not valid value
			} else {
				// different value was selected for attribute
				NamedNodeMap map = element.getAttributes();
				// Returns right after the first removal, so the shift in the live attribute map
				// never affects the loop.
				for (int i = 0; i < map.getLength(); i++) {
					Node item = map.item(i);
					String elementAttributeName = item.getNodeName();
					if (entryType == CSSHTMLColorsHelper
							.getHTMLAttributeType(elementAttributeName)) {
						element.removeAttribute(elementAttributeName);
						return new AttributeChangeResult(element,
								elementAttributeName);
					}
				}
			}
		}
		return null;
	}

	public boolean isChangeAttribute(Element element, String attributeName,
			String oldValue, String newValue) {
		// The lower-cased node name selects the array of color attribute names allowed on that
		// element.
		String[] attributes = (String[]) CSSHTMLColorsHelper.HTML_COLOR_TAGS
				.get(element.getNodeName().toLowerCase());
		if (attributes != null && newValue != null) {
			for (int i = 0; i < attributes.length; i++) {
				if (attributes[i].equals(attributeName)) {
					// The answer depends only on whether the new value is a valid color, not on
					// the old value.
					return isValid(newValue);
				}
			}
		}
		return false;
	}

	public boolean isChangeStyle(Element element, String attributeName,
			String oldValue, String newValue) {
		// Unlike isChangeAttribute, the node name is looked up without lower-casing.
		if ("style".equals(attributeName)
				&& CSSHTMLColorsHelper.HTML_COLOR_TAGS.containsKey(element
						.getNodeName())) {
			Map oldStyle = (oldValue != null) ? parseStyle(oldValue)
					: new HashMap();
			Map newStyle = (newValue != null) ? parseStyle(newValue)
					: new HashMap();

			for (Iterator it = newStyle.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				if (CSSHTMLColorsHelper.getEntryTypeByPropertyName(key) == CSSHTMLColorsHelper.TYPE_UNKNOWN) {
					continue;
				}
				String oldStyleValue = (String) oldStyle.get(key);
				String newStyleValue = (String) entry.getValue();
				if (newStyleValue.equals(oldStyleValue) || !isValidStyle(newStyleValue)) {
					continue; // no change for this property  or not valid value
				} else {
					// True here does not guarantee changeStyle returns a result: that still needs
					// an attribute of the same type on the element.
					return true; // color changed
				}
			}
		}
		return false;
	}

    private boolean isValid(String newValue) {
        if (CSSColorsHelper.parseRGB(newValue) != -1) {
            return true;
        }
        return false;
    }
    
    /**
     * Tracing "rgb(255, 0, 0)": strip "rgb", check the parentheses, split "255, 0, 0" into three
     * valid tokens, no fourth token, so true. "rgb(1,2,3,4)" fails the last check, and "rgba(...)"
     * fails the parenthesis check.
     */
    private boolean isValidStyle(String newValue) {
    	int value = CSSColorsHelper.parseRGB(newValue);
    	
    	if(value != -1)
    		return true;
    	
    	// look for rgb(r, g, b), where r, g, b - number, or number followed by %
    	newValue = newValue.trim();
    	
    	if(!newValue.startsWith("rgb"))
    		return false;
    	
    	newValue = newValue.substring(3).trim();
    	
    	if(!(newValue.startsWith("(") && newValue.endsWith(")")) )
    		return false;
    	
    	newValue = newValue.substring(1, newValue.length() - 1);
    	
    	StringTokenizer st = new StringTokenizer(newValue, ",");
    	
    	for(int i = 0; i < 3; i++) {
    		if(!st.hasMoreTokens())
    			return false;
    		
    		if(!isValidStyleToken(st.nextToken()))
    			return false;
    	}
    	
    	return !st.hasMoreTokens();
    }
    
    /**
     * "50%" is accepted with a limit of 100; "120%", "256", "-1" and "1.5" are rejected.
     */
    private boolean isValidStyleToken(String token) {
    	int max;
    	
    	token = token.trim();
    	
    	if(token.endsWith("%")) { 
    		token = token.substring(0, token.length() - 1);
    		max = 100;
    	} else {
    		max = 255;
    	}
    	
    	try {
    		int value = Integer.parseInt(token);
    		
    		return value >= 0 && value <= max;
    	} catch(NumberFormatException e) {
    		return false;
    	}
    }
}
