/*
 * Callbacks for DOMUtil.accept's depth-first walk; returning false from any of them stops the
 * walk.
 */
package com.solbera.ui.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public interface INodeVisitor {

	boolean visitDocument(Document document);

	boolean exitDocument(Document document);

	boolean visitElement(Element element);

	boolean exitElement(Element element);

	boolean visitTextNode(Text text);

}
