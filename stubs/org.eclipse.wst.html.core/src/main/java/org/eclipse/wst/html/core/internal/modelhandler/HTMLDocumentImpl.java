/*
 * Stand-in for the HTML document of WST's HTML plug-in (org.eclipse.wst.html.core), which no
 * registry serves: WST XML's document, whose new empty elements are written without an end tag.
 */
package org.eclipse.wst.html.core.internal.modelhandler;

import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * The document of an HTML model: an element of HTML's empty elements made through the DOM is
 * written as "&lt;br /&gt;", not "&lt;br&gt;&lt;/br&gt;", which a browser reads as two breaks.
 */
class HTMLDocumentImpl extends DocumentImpl {

	HTMLDocumentImpl(IDOMModel model) {
		setModel(model);
	}

	public Element createElement(String tagName) throws DOMException {
		Element element = super.createElement(tagName);
		if (EmptyElementParserAdapter.isEmptyElement(element))
			((ElementImpl) element).setEmptyTag(true);
		return element;
	}
}
