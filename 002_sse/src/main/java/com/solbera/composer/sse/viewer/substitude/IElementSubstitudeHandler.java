/*
 * Converts elements to placeholders and back; in the shown implementations, encode and decode
 * return null when the node isn't handled.
 */
package com.solbera.composer.sse.viewer.substitude;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface IElementSubstitudeHandler {

	Node encode(Document document, Node node);

	Node decode(Document document, Node node);

	boolean isEncoded(Node node);

	boolean isToEncode(Node node);
	
	void setLabelFactory(IElementSubstitudeLabelFactory factory);

}
