/*
 * Stand-in for the HTML document of WST's HTML plug-in (org.eclipse.wst.html.core), which no
 * registry serves: WST XML's document, whose new empty elements are written without an end tag,
 * and whose document type adapter answers lower case for tag and attribute names.
 */
package org.eclipse.wst.html.core.internal.modelhandler;

import java.util.Locale;

import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.document.DocumentTypeAdapterImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * The document of an HTML model: an element of HTML's empty elements made through the DOM is
 * written as "&lt;br /&gt;", not "&lt;br&gt;&lt;/br&gt;", which a browser reads as two breaks.
 * Its DocumentTypeAdapter answers lower case for tag and attribute names, as WST HTML's does by
 * default; WST XML's source generator applies that case only to names that a content model
 * declares, and the stand-in has none, so the document gives every element and attribute it
 * makes ("P" of the composer's DOM) a lower-case name itself; WST XML's parser makes the page's
 * own through it too, whose text in the source stays as it is written.
 */
class HTMLDocumentImpl extends DocumentImpl {

	HTMLDocumentImpl(IDOMModel model) {
		setModel(model);
		addAdapter(new DocumentTypeAdapterImpl(this) {
			public int getTagNameCase() {
				return LOWER_CASE;
			}

			public int getAttrNameCase() {
				return LOWER_CASE;
			}
		});
	}

	public Element createElement(String tagName) throws DOMException {
		Element element = super.createElement(tagName.toLowerCase(Locale.ENGLISH));
		if (EmptyElementParserAdapter.isEmptyElement(element))
			((ElementImpl) element).setEmptyTag(true);
		return element;
	}

	public Attr createAttribute(String name) throws DOMException {
		return super.createAttribute(name.toLowerCase(Locale.ENGLISH));
	}
}
