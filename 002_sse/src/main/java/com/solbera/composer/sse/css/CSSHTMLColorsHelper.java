/*
 * Classifies color-bearing CSS properties and HTML attributes into integer type codes. It also
 * lists, for each HTML tag, the attributes that can hold a color. The two classifier methods are
 * independent static lookups, and neither reads the tag map.
 */
package com.solbera.composer.sse.css;

import java.util.HashMap;
import java.util.Map;

public class CSSHTMLColorsHelper {
	/**
	 * The type codes are distinct powers of two (1, 2, 4, 8, 16), so each occupies its own bit and
	 * they can be combined with bitwise OR.
	 */
	public static final int TYPE_UNKNOWN = 1;
	public static final int TYPE_FOREGROUND = 2;
	public static final int TYPE_BACKGROUND = 4;
	public static final int TYPE_BORDERPROP = 8;
	public static final int TYPE_BLACKWHITE = 16;
	
	/**
	 * Keys are lowercase tag names and values are String arrays of attribute names; for example,
	 * body maps to bgcolor, text, link, alink and vlink. Lookups with other casing miss because
	 * HashMap keys are case-sensitive.
	 */
	public static Map HTML_COLOR_TAGS;
	
	static {
		HTML_COLOR_TAGS = new HashMap();
		HTML_COLOR_TAGS.put("font", new String[] { "color" });
		HTML_COLOR_TAGS.put("hr", new String[] { "color" });
		HTML_COLOR_TAGS.put("body", new String[] { "bgcolor", "text", "link", "alink", "vlink" });
		HTML_COLOR_TAGS.put("basefont", new String[] { "color" });
		HTML_COLOR_TAGS.put("table", new String[] { "bgcolor", "bordercolor", "bordercolorlight", "bordercolordark" });
		HTML_COLOR_TAGS.put("td", new String[] { "bgcolor", "bordercolor", "bordercolorlight", "bordercolordark" });
		HTML_COLOR_TAGS.put("th", new String[] { "bgcolor" });
		HTML_COLOR_TAGS.put("th", new String[] { "bgcolor" });
		HTML_COLOR_TAGS.put("tr", new String[] { "bgcolor" });
		HTML_COLOR_TAGS.put("col", new String[] { "bgcolor" });
		HTML_COLOR_TAGS.put("colgroup", new String[] { "bgcolor" });
		HTML_COLOR_TAGS.put("thead", new String[] { "bgcolor" });
		HTML_COLOR_TAGS.put("tbody", new String[] { "bgcolor" });
		HTML_COLOR_TAGS.put("tfoot", new String[] { "bgcolor" });
	}

	/**
	 * Matches case-insensitively against fixed names, so Border-Top yields TYPE_BORDERPROP, while
	 * an unlisted property such as border-width falls through to TYPE_UNKNOWN; a null name throws
	 * NullPointerException.
	 */
	public static int getEntryTypeByPropertyName(String propertyName) {
		if (propertyName.equalsIgnoreCase("color")) {
			return TYPE_FOREGROUND;
		} else if (propertyName.equalsIgnoreCase("background-color")) {
			return TYPE_BACKGROUND;
		} else if (propertyName.equalsIgnoreCase("background")) {
			return TYPE_BACKGROUND;
		} else if (propertyName.equalsIgnoreCase("border")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-color")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-top")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-top-color")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-right")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-right-color")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-bottom")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-bottom-color")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-left")) {
			return TYPE_BORDERPROP;
		} else if (propertyName.equalsIgnoreCase("border-left-color")) {
			return TYPE_BORDERPROP;
		} 
		return TYPE_UNKNOWN;
	}
	
	/**
	 * Unlike the CSS lookup, this is case-sensitive and never returns TYPE_UNKNOWN:
	 * bordercolorlight gives TYPE_BORDERPROP, bgcolor gives TYPE_BACKGROUND, and every other name,
	 * including text or link, gives TYPE_FOREGROUND.
	 */
	public static int getHTMLAttributeType(String name) {
		if (name.startsWith("border"))
			return TYPE_BORDERPROP;
		if (name.equals("bgcolor"))
			return TYPE_BACKGROUND;
		return TYPE_FOREGROUND;
	}
}
