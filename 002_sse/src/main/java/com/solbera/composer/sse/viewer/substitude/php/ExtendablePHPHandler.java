/*
 * Sends PHP substitution through contributed handlers before falling back to the built-in
 * PHPHandler logic. Each method walks the shared handler array from PHPHandlerExtension in
 * registration order. The first handler that returns a non-null node, or true, decides the
 * outcome.
 */
package com.solbera.composer.sse.viewer.substitude.php;

import com.solbera.composer.sse.viewer.substitude.IElementSubstitudeHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ExtendablePHPHandler extends PHPHandler {

	public Node decode(Document doc, Node node) {
		IElementSubstitudeHandler[] handlers = getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			Node result = handlers[i].decode(doc, node);
			if (result != null) {
				return result;
			}
		}
		// The fallback runs only when the base class itself recognizes the node. Calling super
		// skips asking the contributed handlers a second time, and null means no handler took the
		// node.
		return (super.isEncoded(node)) ? super.decode(doc, node) : null;
	}

	public Node encode(Document doc, Node node) {
		IElementSubstitudeHandler[] handlers = getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			Node result = handlers[i].encode(doc, node);
			if (result != null) {
				return result;
			}
		}
		return (super.isToEncode(node)) ? super.encode(doc, node) : null;
	}

	public boolean isEncoded(Node node) {
		IElementSubstitudeHandler[] handlers = getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			if (handlers[i].isEncoded(node)) {
				return true;
			}

		}
		return super.isEncoded(node);
	}

	public boolean isToEncode(Node node) {
		IElementSubstitudeHandler[] handlers = getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			if (handlers[i].isToEncode(node)) {
				return true;
			}

		}
		return super.isToEncode(node);
	}

	/**
	 * The array is fetched on every call, so handlers added or removed later take effect on the
	 * next invocation.
	 */
	protected IElementSubstitudeHandler[] getHandlers() {
		return PHPHandlerExtension.getInstance().getHandlers();
	}

}
