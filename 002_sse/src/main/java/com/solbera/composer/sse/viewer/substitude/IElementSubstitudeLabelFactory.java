/*
 * Provides the label node and inline style for a placeholder; null means the factory doesn't
 * apply.
 */
package com.solbera.composer.sse.viewer.substitude;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface IElementSubstitudeLabelFactory {

	Node createLabel(Document document, Node element);
	
	String createStyle(Node element);

}
