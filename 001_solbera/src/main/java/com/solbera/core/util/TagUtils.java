/*
 * Holds HTML tag and attribute name constants and static helpers over DOM elements: finding an
 * anchor or image from an editor selection, reading the href of a stylesheet LINK, testing whether
 * a tag is block-level, and reading or writing attributes. Attribute reads trim the value and fall
 * back to a default when it is blank. Writes remove the attribute when the trimmed value equals
 * the trimmed default. With "" as the default, getAttribute and setOrRemoveAttribute therefore
 * agree: a blank attribute and a missing one are treated the same.
 */
package com.solbera.core.util;

import com.solbera.swt.composer.ISelection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TagUtils {

	private TagUtils(){}

	public static final String CONTENT_TYPE_TEXT_CSS = "text/css";

	public static final String LINK_REL_STYLESHEET = "stylesheet";

	public static final String ANCHOR_TAG = "A";
	public static final String IMAGE_TAG = "IMG";
	public static final String SRC = "src";
	public static final String HREF = "href";
	public static final String LINK_HREF = "href";
	public static final String LINK_TYPE = "type";
	public static final String LINK_REL = "rel";
	public static final String LINK =	"LINK";
	public static final String HTML_TAG = "HTML";
	public static final String BODY_TAG = "BODY";
	public static final String DIV_TAG = "DIV";
	public static final String ID = "id";
	public static final String CLASS = "class";
	public static final String NAME = "NAME";
	
	/**
	 * Return the anchor element if it is the single selected element.
	 * @param selection
	 * @return anchor element or null
	 */
	
	public static Element findAnchor(ISelection selection) {
		Element selected = DomUtils.getSingleSelectedElement(selection);
		if (selected != null) {
			// The tag name is compared case-sensitively against "A", so an element whose tag name
			// is a lowercase "a" gives null.
			if (ANCHOR_TAG.equals(selected.getTagName())) {
				return selected;
			}
		}
		return null;
	}

	/**
	 * Return the selected image element, or for a collapsed selection
	 * the image next to the caret.
	 * @param selection
	 * @return image element or null
	 */
	
	public static Element findImage(ISelection selection) {
		Element selected = DomUtils.getSingleSelectedElement(selection);
		if (selected != null) {
			if (IMAGE_TAG.equals(selected.getTagName())) {
				return selected;
			}
		} else if (selection.isCollapsed()) {
			Element node = DomUtils.getPrecedingElement(selection);
			Element prev = null;
			if(node != null) {
				prev = DomUtils.findAncestorByTag(node, IMAGE_TAG);
			}
			if (prev != null) {
				return prev;
			}

			node = DomUtils.getSucceedingElement(selection);
			Element next = null;
			if(node != null) {
				next = DomUtils.findAncestorByTag(node, IMAGE_TAG);
			}
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Returns the href of a stylesheet link element, or null if the element has no rel=stylesheet,
	 * has a type other than text/css, or has an empty href.
	 * @param element
	 * @return
	 */
	public static String getLinkedStylesheetHref(Element element) {
		String rel = element.getAttribute(LINK_REL);
		// The whole rel value is compared, ignoring case. "StyleSheet" matches, but a multi-word
		// value such as "alternate stylesheet" does not.
		if (rel != null && rel.equalsIgnoreCase(LINK_REL_STYLESHEET)) {
			String type = element.getAttribute(LINK_TYPE);
			// treat the type as optional
			if (type == null || type.length() == 0 || type.equalsIgnoreCase(CONTENT_TYPE_TEXT_CSS)) {
				String href = element.getAttribute(LINK_HREF);
				if (href != null && href.length() != 0) {
					return href;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns href of LINK node, if node is link tag or null otherwise
	 * @param node
	 * @return
	 */
	public static String getLinkedStylesheetHref(Node node) {
		// Non-element nodes return null before the cast to Element.
		if (node.getNodeType() != Node.ELEMENT_NODE ) return null;
		Element el = (Element)node;
		// Unlike findAnchor, this tag check ignores case, so both "link" and "LINK" pass.
		if (!LINK.equalsIgnoreCase(el.getTagName())) return null;
		return getLinkedStylesheetHref(el);
	}
	
	/**
	 * Entries are lowercase because isBlockElement lower-cases its argument before the lookup.
	 */
	private final static String[] BLOCK_TAGS = new String[] { 
		"html", 
		"address", "blockquote", "body", "dd", "div","dl", "dt", "fieldset"
		 , "form", "frame", "frameset" , "h1","h2", "h3", "h4", "h5", "h6", "noframes",
		"ol", "p", "ul", "center", "dir", "hr", "menu" , "pre", "body",
		"table", "thead", "tbody", "tfoot", "tr", "td", "th"
	};
	
	public static final String TR_TAG = "TR";

	public static final String TD_TAG = "TD";

	public static final String HEAD_TAG = "HEAD";

	public static final String TABLE_TAG = "TABLE";

	public static final String LI_TAG = "LI";

	public static final String STYLE = "style";
	
	
	/**
	 * Built lazily from BLOCK_TAGS on the first isBlockElement call and reused after that.
	 */
	private static Set blockTagsCache; 
	
	public static boolean isBlockElement(String tagName) {
		if(blockTagsCache == null) {
			blockTagsCache = new HashSet();
			blockTagsCache.addAll(Arrays.asList(BLOCK_TAGS));
		}
		// For example, "TD" becomes "td" and returns true, while "SPAN" returns false.
		return blockTagsCache.contains(tagName.toLowerCase());
	}
	
	public static boolean hasNonEmptyAttribute(Element element, String attr) {
		String value = element.getAttribute(attr);
		// Whitespace-only values count as empty, so "  " returns false.
		if (value != null && value.trim().length() >0 ) return true;
		return false;
	}	
	
	public static String getAttribute(Element element, String attr) {
		return getAttributeWithDefault(element, attr, "");
	}
	
	public static String getAttributeWithDefault(Element element, String attr, String dflt) {
		String value = element.getAttribute(attr);
		if (value == null) return dflt;
		value = value.trim();
		// For example, "  x " returns "x", while "   " returns dflt.
		if (value.length() >0 ) return value;
		return dflt;
	}

	public static void setOrRemoveAttribute(Element element, String attr, String value) {
		setOrRemoveAttributeWithDefault(element, attr, value, "");
	}
	
	public static void setOrRemoveAttributeWithDefault(Element element, String attr, String value, String dflt) {
		// A null value or default is treated as "", and both are trimmed before they are compared.
		if (value == null) value = "";
		else value = value.trim();
		if (dflt == null) dflt = "";
		else dflt = dflt.trim(); 
		// For example, value " 0 " with default "0" removes the attribute, and "" with the default
		// "" removes it as well. Any other value is stored trimmed.
		if (dflt.equals(value)) 
			element.removeAttribute(attr);
		else
			element.setAttribute(attr, value);
	}
}
