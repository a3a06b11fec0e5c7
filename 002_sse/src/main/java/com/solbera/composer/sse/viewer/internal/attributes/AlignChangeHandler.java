/*
 * Stops a div's align attribute and the text-align property in its inline style from both being
 * set. When align gets a recognised value, text-align is dropped from the style. When the style's
 * text-align changes, the align attribute is dropped. Each is* predicate decides whether its
 * matching change* method applies, and that method edits the element and names the attribute it
 * rewrote.
 */
package com.solbera.composer.sse.viewer.internal.attributes;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * align attributes handler
 *
 */
class AlignChangeHandler extends AbstractAttributeChangeHandler {
    /**
     * Accepted alignment keywords: an align value outside this set makes isChangeAttribute false,
     * so the style is left alone.
     */
    private static Set POSSIBLE_VALUES = new HashSet();
    static {
        POSSIBLE_VALUES.add("left");
        POSSIBLE_VALUES.add("center");
        POSSIBLE_VALUES.add("right");
        POSSIBLE_VALUES.add("justify");
    }
    
    /**
     * Node names are compared as reported, so only elements whose name is exactly "div" are
     * handled.
     */
    private static Set TEXT_ALIGN_ELEMENTS = new HashSet();
    static {
        TEXT_ALIGN_ELEMENTS.add("div");
    }
    
    /**
     * Removes text-align so the new align attribute decides the alignment; returns a result naming
     * "style" whenever the style value is non-null, even if it held no text-align, and null
     * otherwise.
     */
    public AttributeChangeResult changeAttribute(Element element, String attributeName, String oldValue, String newValue) {
        String styleValue = element.getAttribute("style");
        if (styleValue != null) {
            Map style = parseStyle(styleValue);
            style.remove("text-align");
            styleValue = generateStyle(style);
            
            // A style left empty after the removal is dropped entirely rather than kept as an
            // empty attribute.
            if (!"".equals(styleValue.trim())) {
                element.setAttribute("style", styleValue);
            } else {
                element.removeAttribute("style");
            }
            return new AttributeChangeResult(element, "style");
        }
        return null;
    }

    /**
     * Removing align lets the inline text-align govern; null means the element had no align
     * attribute to remove.
     */
    public AttributeChangeResult changeStyle(Element element, String attributeName, String oldValue, String newValue) {
        if (element.hasAttribute("align")) {
            element.removeAttribute("align");
            return new AttributeChangeResult(element, "align");
        }
        return null;
    }

    public boolean isChangeAttribute(Element element, String attributeName, String oldValue, String newValue) {
        // For example align="center" on a div is true, while align="middle" or any align on a span
        // is false.
        if ("align".equals(attributeName) && TEXT_ALIGN_ELEMENTS.contains(element.getNodeName()) && newValue != null && POSSIBLE_VALUES.contains(newValue)) {
            return true;
        }
        return false;
    }

    public boolean isChangeStyle(Element element, String attributeName, String oldValue, String newValue) {
        if ("style".equals(attributeName) && TEXT_ALIGN_ELEMENTS.contains(element.getNodeName())) {
            String oldAlign = oldValue != null ? (String) parseStyle(oldValue).get("text-align") : null;
            String newAlign = newValue != null ? (String) parseStyle(newValue).get("text-align") : null;
            // True when text-align is added or removed, whatever its value, or when it changes to
            // one of POSSIBLE_VALUES; old "left" to new "middle" is false.
            if ((oldAlign == null && newAlign != null) || (oldAlign != null && newAlign == null) || (oldAlign != null && newAlign != null && !oldAlign.equals(newAlign) && POSSIBLE_VALUES.contains(newAlign))) {
                return true;
            }
        }
        return false;
    }
}
