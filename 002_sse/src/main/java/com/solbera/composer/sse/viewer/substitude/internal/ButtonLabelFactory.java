/*
 * Builds the placeholder label as a new button element in the target document, filled from the
 * original element through DOMCopier; it returns null for any other tag.
 */
package com.solbera.composer.sse.viewer.substitude.internal;

import com.solbera.composer.sse.viewer.substitude.IElementSubstitudeLabelFactory;
import com.solbera.ui.util.DOMCopier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ButtonLabelFactory implements IElementSubstitudeLabelFactory {

	public Node createLabel(Document document, Node element) {
		if ("button".equalsIgnoreCase(element.getNodeName())) {
			Element button = document.createElement("button");
			DOMCopier copier = new DOMCopier(document);
			copier.copy(element, button);
			return button;
		}
		return null;
	}

	/**
	 * With no style, the adapter's encode adds no style attribute to a button placeholder.
	 */
	public String createStyle(Node element) {
		return null;
	}

}
