/*
 * Contract for the handlers: changeAttribute is meant to follow a true isChangeAttribute,
 * changeStyle a true isChangeStyle, and the change methods may return null when they edited
 * nothing.
 */
package com.solbera.composer.sse.viewer.internal.attributes;

import org.w3c.dom.Element;

/**
 * Interface for attributes and styles update handlers.
 *
 */
public interface IAttributeChangeHandler {
    public AttributeChangeResult changeAttribute(Element element, String attributeName, String oldValue, String newValue);
    public AttributeChangeResult changeStyle(Element element, String attributeName, String oldValue, String newValue);
    public boolean isChangeAttribute(Element element, String attributeName, String oldValue, String newValue);
    public boolean isChangeStyle(Element element, String attributeName, String oldValue, String newValue);
}
