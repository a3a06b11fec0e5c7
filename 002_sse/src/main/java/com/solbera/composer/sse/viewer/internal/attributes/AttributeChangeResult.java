/*
 * Records which attribute of which element a handler rewrote, as a list of ElementAttribute pairs.
 * update copies one such attribute from one element onto another.
 */
package com.solbera.composer.sse.viewer.internal.attributes;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Result of update, info of new HTML elements
 */
public class AttributeChangeResult {
    /**
     * Non-static inner class, so each pair also holds a reference to the result that created it.
     */
    public class ElementAttribute {
        public Element element;
        public String attribute;
        public ElementAttribute(Element element, String attribute) {
            this.element = element;
            this.attribute = attribute;
        }
    }
    
    /**
     * Raw list of ElementAttribute; the handler-facing constructor adds exactly one entry.
     */
    private List elements = new ArrayList();
    
    AttributeChangeResult() {
        
    }
    
    AttributeChangeResult(Element element, String changedAttribute) {
        this();
        elements.add(new ElementAttribute(element, changedAttribute));
    }
    
    public List getElements() {
        return elements;
    }
    
    /**
     * A null, empty or whitespace-only value in src removes the attribute from dst instead of
     * writing a blank value.
     */
    public static void update(Element src, Element dst, String changedAttribute) {
        String value = src.getAttribute(changedAttribute);
        
        if (value != null && !"".equals(value.trim())) {
            dst.setAttribute(changedAttribute, value);
        } else {
            dst.removeAttribute(changedAttribute);
        }
    }
}
