/*
 * Selects button elements, with the tag name compared case-insensitively, for the inherited
 * placeholder encoding and decoding, which needs a label factory set first.
 */
package com.solbera.composer.sse.viewer.substitude.internal;

import com.solbera.composer.sse.viewer.substitude.ElementSubstitudeAdapter;

import org.w3c.dom.Node;

public class ButtonHandler extends ElementSubstitudeAdapter {

	@Override
	public boolean isToEncode(Node node) {
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE &&
				"button".equalsIgnoreCase(node.getNodeName())) {
				return true;
		}
		return false;
	}	
	
}
